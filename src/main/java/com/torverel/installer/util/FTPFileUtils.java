package com.torverel.installer.util;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One FTP connection used to push firmware packages, one blocking upload at a time.
 * FTP_STATE: 0 idle, 1 begin (set by setFtpBegin before the upload thread starts),
 * 2 uploading, 3 upload success. Errors are negative; UpgradeMainActivity shows string
 * "ftpUploadError" + (-FTP_STATE):
 *  -1 could not connect or log in
 *  -2 not connected when the upload started
 *  -3 local file missing
 *  -4 server refused binary mode
 *  -5 server refused the file (getReplyCode() tells why)
 *  -6 connection or file error during the transfer
 */
public class FTPFileUtils {
    private static final String TAG = "FTPFileUtils";
    public volatile int FTP_STATE = 0;
    private FTPClient ftpClient = new FTPClient();

    /** Connects and logs in; true on success. */
    public boolean initFTPSetting(String host, int port, String user, String password) {
        try {
            ftpClient.setConnectTimeout(10000);
            ftpClient.connect(host, port);
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(user, password)) {
                return true;
            }
            Log.v(TAG, "login refused: " + ftpClient.getReplyString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        FTP_STATE = -1;
        closeFtp();
        return false;
    }

    public void setFtpBegin() {
        FTP_STATE = 1;
    }

    /** Sends localPath as remoteName (binary, passive mode); blocks until done. */
    public void uploadFile(String localPath, String remoteName) {
        if (!ftpClient.isConnected()) {
            FTP_STATE = -2;
            return;
        }
        File file = new File(localPath);
        if (!file.isFile()) {
            FTP_STATE = -3;
            return;
        }
        InputStream in = null;
        try {
            if (!ftpClient.setFileType(FTP.BINARY_FILE_TYPE)) {
                FTP_STATE = -4;
                return;
            }
            ftpClient.enterLocalPassiveMode();
            in = new FileInputStream(file);
            FTP_STATE = 2;
            FTP_STATE = ftpClient.storeFile(remoteName, in) ? 3 : -5;
            Log.v(TAG, remoteName + ": " + ftpClient.getReplyString());
        } catch (IOException e) {
            e.printStackTrace();
            FTP_STATE = -6;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean ifFtpBegin() {
        return FTP_STATE == 1;
    }

    public boolean ifFtpUploading() {
        return FTP_STATE == 2;
    }

    public boolean ifFtpUploadSuccess() {
        return FTP_STATE == 3;
    }

    public int getReplyCode() {
        return ftpClient.getReplyCode();
    }

    public void closeFtp() {
        try {
            if (ftpClient.isConnected()) {
                ftpClient.logout();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
