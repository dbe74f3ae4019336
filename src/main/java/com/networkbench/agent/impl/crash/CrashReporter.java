/*
 * Acts as a crash listener that records each crash locally and, when an app key is configured,
 * sends it as diagnostics. On a crash it builds a CrashInfo and writes a CrashRecord properties
 * file into the app cache directory. It then packs the timestamp, reason, full stack trace, level
 * and app start time into a one-element JSON array. That array is uploaded on a helper thread
 * while the crashing thread waits. CrashRecord also has methods that compare a record with files
 * saved earlier and copy the fields of a recent match.
 */
package com.networkbench.agent.impl.crash;

import android.content.Context;
import android.util.Log;

import com.networkbench.agent.impl.AgentImpl;
import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogFactory;
import com.networkbench.agent.impl.connection.ConfigurationException;
import com.networkbench.agent.impl.connection.NetworkException;
import com.networkbench.agent.impl.connection.ServerException;
import com.networkbench.agent.impl.connection.UploadException;
import com.networkbench.agent.impl.util.DataSender;
import com.networkbench.agent.impl.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements CrashListener {
    private static final String TAG = "Gm"
            + CrashReporter.class.getSimpleName();
    private String sessionId;
    private static final AgentLog logger = AgentLogFactory.getLog();
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    /**
     * Only a JSONException from building the payload is caught here; other exceptions reach the
     * caller, and CrashHandler catches those per listener.
     */
    @Override
    public void onCrash(Thread thread, Throwable throwable,   long timestamp) {
        try {
             reportCrash(thread, throwable, timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Synchronized, so crashes on several threads at once are reported one after another on this
     * instance.
     */
    private synchronized void reportCrash(final Thread thread,   final Throwable throwable, long timestamp) throws JSONException {
          CrashInfo crashInfo = new CrashInfo(thread, throwable);
          final Context context = AgentImpl.getInstance().getContext();
          // The record is saved before any network work, so the crash is on disk even if the
          // upload fails; the file name uses the timestamp in seconds passed in by CrashHandler.
          new CrashRecord(crashInfo.getReason(), crashInfo.getLocation(), timestamp).save();
          
          final JSONArray jsonArray = new JSONArray();
          JSONObject jsonObject= new JSONObject();
          jsonObject.put("timestamp", timestamp);
          jsonObject.put("message", crashInfo.getReason());
          // Passing 0 selects the full cause chain rather than a short excerpt from the top of the
          // stack.
          jsonObject.put("log", crashInfo.buildStackTrace(0).toString());
          jsonObject.put("level", 3);
          jsonObject.put("appstart", AgentImpl.getInstance().getAppStartTime());
          jsonArray.put(jsonObject);
          final String  appKey= AgentImpl.getInstance().getAppKey();
          // Without an app key nothing is uploaded, and the method returns right after saving the
          // record.
          if (!StringUtils.isEmpty(appKey)) {  
                // the crash is handed on (and the process ends) only once the upload is done
                Thread upload = new Thread((new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each listed upload failure is printed and dropped; the thread then
                            // ends and the join below returns.
                            DataSender.getInstance(context).upload(context, DataSender.Type.mobileDiagnosticsData, appKey,  jsonArray.toString());
                        } catch (InterruptedIOException e) {
                            e.printStackTrace();
                        } catch (ServerException e) {
                            e.printStackTrace();
                        } catch (NetworkException e) {
                            e.printStackTrace();
                        } catch (UploadException e) {
                            e.printStackTrace();
                        } catch (ConfigurationException e) {
                            e.printStackTrace();
                        }

                    }
                }));
                upload.start();
                try {
                    // If the wait is interrupted, the exception is printed and the method returns
                    // without waiting further for the upload thread.
                    upload.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
             
          }
    }
        
       
    /**
     * A Properties map for one crash. It holds the reason, source line and timestamp, plus any
     * session id and event time copied from an earlier record, and it is stored as a file named
     * crashInstance.<timestamp> in the cache directory.
     */
    class CrashRecord extends Properties {
        private static final long serialVersionUID = 1L;
        private static final String FILE_PREFIX = "crashInstance.";

        private static final String KEY_REASON = "reason";
        private static final String KEY_SOURCE_LINE = "sourceLine";
        private static final String KEY_EVENT_TIME = "eventTime";
        private static final String KEY_TIMESTAMP = "timestamp";
        private static final String KEY_SESSION_ID = "sessionID";

        CrashRecord(String reason, String sourceLine, long timestamp) {
            setProperty(KEY_REASON, reason);
            setProperty(KEY_SOURCE_LINE, sourceLine);
            setProperty(KEY_TIMESTAMP, String.valueOf(timestamp));
        }

        /**
         * Used by readRecord to create an empty map that load then fills.
         */
        private CrashRecord() {
        }

        private File getCacheDirectory() {
            Context context = AgentImpl.getInstance().getContext();
            if (context == null) {
                return null;
            }
            return context.getCacheDir();
        }

        /**
         * Returns true when no saved record matches or the match was deleted for being too old.
         * Returns false when a recent match was found and its timestamp, session id and event time
         * were copied in. Only the first matching file counts, since the loop breaks after it.
         */
        boolean checkPendingCrash() {
            File cacheDir = getCacheDirectory();
            File[] files = cacheDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(
                            FILE_PREFIX);
                }
            });
            // A missing or empty listing counts as no pending crash.
            if ((files == null) || (files.length < 1)) {
                return true;
            }

            boolean noPendingCrash = true;
            for (int ol = 0; ol < files.length; ol++) {
                File f = files[ol];
                Log.d(TAG, "checking " + f.getAbsolutePath());
                CrashRecord oldCr = readRecord(f);
                if ((oldCr != null) && (matches(oldCr))) {
                    // a matching record older than a week is discarded, a recent one is taken over
                    if (isOverAWeek(getTimestamp(), oldCr.getTimestamp())) {
                        if (!f.delete()) {
                            Log.d(TAG, "Failed to delete "
                                    + f.getAbsolutePath());
                        }
                    } else {
                        setProperty(KEY_TIMESTAMP, oldCr.getProperty(KEY_TIMESTAMP));
                        setProperty(KEY_SESSION_ID,
                                oldCr.getProperty(KEY_SESSION_ID));
                        setProperty(KEY_EVENT_TIME,
                                oldCr.getProperty(KEY_EVENT_TIME));
                        noPendingCrash = false;
                    }
                    break;
                }
            }
            return noPendingCrash;
        }

        private long getTimestamp() {
            return getLongProperty(KEY_TIMESTAMP);
        }

        boolean isDuplicate(CrashRecord record) {
            if (!matches(record)) {
                return false;
            }
            return !isOverAWeek(getTimestamp(), record.getTimestamp());
        }

        /**
         * A null field on this record acts as a wildcard, so a record without a reason matches any
         * reason; the other record's null fields get no such treatment.
         */
        boolean matches(CrashRecord record) {
            if (record == null) {
                return false;
            }
            String reason = getProperty(KEY_REASON);
            if ((reason != null) && (!reason.equals(record.getProperty(KEY_REASON)))) {
                return false;
            }
            String sourceLine = getProperty(KEY_SOURCE_LINE);
            return (sourceLine == null) || (sourceLine.equals(record.getProperty(KEY_SOURCE_LINE)));

        }

        /**
         * Any failure to open or parse the file gives null, which matches then rejects.
         */
        private CrashRecord readRecord(File recordFile) {
            try {
                CrashRecord props = new CrashRecord();
                props.load(new FileInputStream(recordFile));
                return props;
            } catch (Exception ex) {
            }
            return null;
        }

        private boolean save() {
            File cacheDir = getCacheDirectory();
            try {
                // Two crashes with the same timestamp value write to the same file, and the later
                // one replaces the earlier.
                String filename = cacheDir.getAbsolutePath() + File.separator
                        + FILE_PREFIX + getProperty(KEY_TIMESTAMP);
                FileOutputStream fos = new FileOutputStream(filename);
                store(fos, null);
                return true;
            } catch (Exception ex) {
                Log.d(TAG, "Failed to save crash file", ex);
            }
            return false;
        }

        /**
         * A missing or non-numeric value reads as 0.
         */
        private long getLongProperty(String name) {
            long result = 0L;
            try {
                result = Long.parseLong(getProperty(name));
            } catch (Exception ex) {
            }
            return result;
        }

        /**
         * The order of the arguments makes no difference because the difference is made positive;
         * for example, 1,000 and 604,801,000 differ by exactly 604,800,000 and count as over,
         * while one less would not.
         */
        private boolean isOverAWeek(long timestamp1, long timestamp2) {
            long diff = timestamp1 - timestamp2;
            if (diff < 0L) {
                diff *= -1L;
            }
            return diff >= 604800000L;
        }
    }
}
