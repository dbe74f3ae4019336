/*
 * Touch handling drives one header whose height follows the drag: onTouchEvent resizes it while
 * the list is at its top, and on release either starts a refresh, holding the header at its full
 * layout height until stopRefresh, or collapses it to zero. mPullRefreshing and mPullLoading block
 * repeat callbacks until the matching stop call. The footer is added once through the setAdapter
 * override and only its hint is shown or hidden.
 */
package com.torverel.installer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torverel.home.R;

/**
 * ListView with pull-to-refresh: pulling the top down past the header's height and releasing
 * calls onRefresh; the header stays open until stopRefresh. With pull-load enabled a "load more"
 * footer calls onLoadMore when tapped.
 */
public class XListView extends ListView {

    /**
     * Drag distance is divided by this, so a 90 px pull opens the header by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    private float mLastY = -1;
    private IXListViewListener mListViewListener;

    private View mHeaderView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * Full header height from the layout; release beyond it starts a refresh, and the header is
     * held at it while refreshing.
     */
    private int mHeaderHeight;
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private TextView mFooterHint;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mFooterAdded = false;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        setHeaderHeight(0);
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // An empty list still shows the header, so a pull works before any data is set.
        setAdapter(null);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Adds the footer only on the first call, which init makes, so later adapters never add a
        // second one.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            // Disabling also drops a pending load so a later enable can start one.
            mPullLoading = false;
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void stopRefresh() {
        // No-op when no refresh is running, so it does not collapse a header being pulled.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
    }

    private void startLoadMore() {
        // Taps are ignored while disabled or until stopLoadMore ends the current load.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHint.setText(R.string.xlistview_footer_hint_loading);
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }

    private int getHeaderHeight() {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    private void setHeaderHeight(int height) {
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Math.max(0, height)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // When no ACTION_DOWN was seen, the first move only records its Y.
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Only at the top, and either the header is already open or the finger moves down, so
            // dragging up shrinks an open header instead of scrolling.
            if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                int height = getHeaderHeight() + (int) (deltaY / OFFSET_RATIO);
                setHeaderHeight(height);
                if (!mPullRefreshing) {
                    // With mHeaderHeight 60, a height of 61 shows the ready hint and 60 or less
                    // the normal one.
                    mHeaderHint.setText(height > mHeaderHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                }
                // Keeps the header pinned as the first row; returning true stops the list from
                // scrolling with the finger.
                setSelection(0);
                return true;
            }
            break;
        default:
            // Up, cancel and any other action end the gesture alike.
            mLastY = -1;
            if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                // Starts a refresh only once, and only when released beyond the full height;
                // released at 80 with a full height of 60, the header is then set back to 60.
                if (!mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
                    mPullRefreshing = true;
                    mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                    mHeaderProgress.setVisibility(View.VISIBLE);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                }
                setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
