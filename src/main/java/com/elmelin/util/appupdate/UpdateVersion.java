/*
 * Holds the update data taken from one service reply. createUpdateVersion reads the "result_data"
 * object and returns null when the body isn't JSON or lacks that object. Missing version numbers
 * become 0, and links are kept only with the expected scheme, so a rejected link stays null.
 */
package com.elmelin.util.appupdate;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersion {
    private Integer versionCode;
    private Integer minVersionCode;
    private Uri url; // 网页url
    private Uri appStoreUrl; // 应用市场的url
    private String funDescription; // 新功能描述, 若funDescription 以“http”开头，则使用该url

    public Integer getVersionCode() { return versionCode; }

    public Integer getMinVersionCode() {
        return minVersionCode;
    }

    public Uri getUrl() {
        return url;
    }

    public Uri getAppStoreUrl() {
        return appStoreUrl;
    }

    public String getFunDescription() {
        return funDescription;
    }

    public static UpdateVersion createUpdateVersion(String response) {
        JSONObject resultData = null;
        try {
            // A parse error leaves resultData null, giving a null result and an onFailed callback.
            resultData = new JSONObject(response).optJSONObject("result_data");
        } catch (JSONException e) {
        }
        if (resultData == null)
            return null;

        UpdateVersion up = new UpdateVersion();
        up.versionCode = resultData.optInt("version_code");
        // A missing minimum becomes 0, so every installed version meets it and the dialog stays
        // cancellable.
        up.minVersionCode = resultData.optInt("min_version_code");

        up.funDescription = resultData.optString("fun_description", "");
        String link = resultData.optString("url");
        if (!TextUtils.isEmpty(link)) {
            if (link.startsWith("http")) {
                up.url = Uri.parse(link);
            }
        }
        link = resultData.optString("app_store_url");
        if (!TextUtils.isEmpty(link)) {
            if (link.startsWith("market://")) {
                up.appStoreUrl = Uri.parse(link);
            }
        }

        return up;
    }
}
