/*
 * Shows a loading bar inside the web view itself. An 8-pixel-high horizontal ProgressBar is added
 * as a child view, a WebChromeClient updates it as pages load, and onScrollChanged keeps it at the
 * top of the visible area.
 */
package com.torverel.installer.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torverel.home.R;

public class ProgressWebView extends WebView {
	
	private ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mProgressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 8));
		Drawable drawable = context.getResources().getDrawable(R.drawable.web_progress_bar_states);

		
		mProgressBar.setProgressDrawable(drawable);
		
		addView(mProgressBar);

		setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条随页面滚动保持在可见区域顶部
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
		// Moving the bar to the scroll offset (l, t) keeps it pinned to the visible top edge;
		// after scrolling down 300 px it sits at y = 300 in page coordinates.
		lp.x = l;
		lp.y = t;
		mProgressBar.setLayoutParams(lp);

		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; a later load reporting, say, 10 makes it visible again
			// before the value is set.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				if (mProgressBar.getVisibility() == View.GONE)
					mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
