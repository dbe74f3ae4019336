// Stand-in for ShareSDK's OnekeyShare: keeps the share content and only logs it on show; nothing is shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

/**
 * Stores the share content; show only logs title, text and url, where ShareSDK's class shows a
 * share dialog.
 */
public class OnekeyShare {
	private String title, titleUrl, text, imagePath, url, comment, site, siteUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "share not available: " + title + " " + text + " " + url);
	}
}
