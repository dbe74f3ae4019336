/*
 * Help screen whose pages live in a SwitchLayout, with one ImageView indicator per page in a
 * LinearLayout. init pairs page i with indicator i, tags each indicator with its index, and marks
 * the current page by disabling its indicator. Tapping an indicator moves both the indicator and
 * the page. Swiping reports through onViewChange, which updates the indicator or, past the last
 * page, finishes the activity.
 */
package com.torverel.installer.activity.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverel.home.R;

public class HelpActivity extends Activity {

	private Button btnBack;
	SwitchLayout switchLayout;
	
	ImageView[] mImageView;
	int mViewCount;
	int mCurSel;
	// 定义我们相关的控件
	LinearLayout linearLayout;
	
	private TextView tvHead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		tvHead = (TextView) findViewById(R.id.tvHead);
		
		tvHead.setText(getString(R.string.help));

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		init();

	}

	private void init() {
		switchLayout = (SwitchLayout) findViewById(R.id.switchLayoutID);
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		mViewCount = switchLayout.getChildCount();
		mImageView = new ImageView[mViewCount];
		// Requires linearLayout to have at least as many children as switchLayout has pages, each
		// one an ImageView.
		for (int i = 0; i < mViewCount; i++) {
			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			mImageView[i].setEnabled(true);
			mImageView[i].setOnClickListener(new MOnClickListener());
			mImageView[i].setTag(i);
		}
		// Page 0 starts selected, and a disabled indicator marks the current page.
		mCurSel = 0;
		mImageView[mCurSel].setEnabled(false);
		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());
	}

	private void setCurPoint(int index) {

		// Out-of-range or unchanged indexes are ignored; with 3 pages, index -1 or 3 changes
		// nothing.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mImageView[mCurSel].setEnabled(true);
		mImageView[index].setEnabled(false);
		mCurSel = index;

	}

	private class MOnViewChangeListener implements OnViewChangeListener {

		@Override
		public void onViewChange(int view) {
			System.out.println("view:--" + view);
			if (view < 0 || mCurSel == view) {
				return;
			}

			// An index past the last page, such as 3 with 3 pages, closes help; setCurPoint then
			// ignores it.
			if (view > mViewCount - 1) {
				finish();
			}

			setCurPoint(view);
		}
	}

	private class MOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			System.out.println("pos:--" + pos);
			setCurPoint(pos);
			switchLayout.snapToScreen(pos);
		}
	}
}
