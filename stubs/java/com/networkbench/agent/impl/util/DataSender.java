// Stand-in for the APM agent's DataSender: posts a data batch for an app key to the collector.
package com.networkbench.agent.impl.util;

import android.content.Context;

import com.networkbench.agent.impl.connection.ConfigurationException;
import com.networkbench.agent.impl.connection.NetworkException;
import com.networkbench.agent.impl.connection.ServerException;
import com.networkbench.agent.impl.connection.UploadException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;

public class DataSender {
    private static final DataSender instance = new DataSender();

    public enum Type {
        mobileDiagnosticsData
    }

    public static DataSender getInstance(Context context) {
        return instance;
    }

    /**
     * Posts body to redirectHost/<type>?appkey=<appKey>. A timeout is thrown as is.
     */
    public void upload(Context context, Type type, String appKey, String body) throws InterruptedIOException,
            ServerException, NetworkException, UploadException, ConfigurationException {
        if (StringUtil.isEmpty(CollectorClient.redirectHost)) {
            throw new ConfigurationException("no collector host yet");
        }
        try {
            CollectorClient.post(CollectorClient.redirectHost + "/" + type.name() + "?appkey="
                    + URLEncoder.encode(appKey, "UTF-8"), body);
        } catch (InterruptedIOException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(e.toString());
        } catch (HttpException e) {
            if (e.getStatusCode() >= 500) {
                throw new ServerException(e.getMessage());
            }
            throw new UploadException(e.getMessage());
        }
    }
}
