/*
 * Implements LoadingInterface as a single overlay made of a spinner and a message line. mState
 * records which screen is up, so one click listener can choose between the empty and retry
 * callbacks. setup supplies the empty text and both callbacks, which are read only when showEmpty
 * runs or the view is tapped. Each show method goes through show, and dismissLoading hides the
 * view and clears the state.
 */
package com.jallanex.libcore.view.loading;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallanex.libcore.R;

/**
 * Covers the list beneath it with a loading, empty or error state until dismissLoading; it starts
 * hidden. A tap on the empty state calls onEmpty, on an error state onRetry.
 */
public class LoadingView extends FrameLayout implements LoadingInterface {

    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;

    private final ProgressBar mProgressBar;
    private final TextView mMessageView;
    /**
     * 0 before the first show and after dismissLoading; otherwise the STATE_ value last passed to
     * show.
     */
    private int mState;
    private CharSequence mEmptyText;
    private LoadingInterface.OnClickListener mOnEmpty;
    private LoadingInterface.OnClickListener mOnRetry;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opaque and clickable, so the list beneath neither shows nor gets touches.
        setBackgroundResource(R.color.page_bg);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        mProgressBar = new ProgressBar(context);
        content.addView(mProgressBar, size, size);
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.GRAY);
        mMessageView.setPadding(size / 3, size / 3, size / 3, size / 3);
        content.addView(mMessageView);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            // While loading, a tap runs no callback, but this view still consumes it.
            LoadingInterface.OnClickListener listener = mState == STATE_EMPTY ? mOnEmpty : mState == STATE_ERROR ? mOnRetry : null;
            if (listener != null) listener.onClick();
        });
        setVisibility(GONE);
    }

    public void setup(CharSequence emptyText, LoadingInterface.OnClickListener onEmpty, LoadingInterface.OnClickListener onRetry) {
        mEmptyText = emptyText;
        mOnEmpty = onEmpty;
        mOnRetry = onRetry;
    }

    @Override
    public void showLoading() {
        show(STATE_LOADING, "加载中...");
    }

    @Override
    public void showEmpty() {
        // Before setup, mEmptyText is null and the message line shows empty.
        show(STATE_EMPTY, mEmptyText);
    }

    @Override
    public void showError() {
        show(STATE_ERROR, "加载失败，点击重试");
    }

    @Override
    public void showNetworkError() {
        // Shares STATE_ERROR with showError, so a tap on either message calls onRetry.
        show(STATE_ERROR, "网络错误，点击重试");
    }

    @Override
    public void dismissLoading() {
        setVisibility(GONE);
        mState = 0;
    }

    private void show(int state, CharSequence message) {
        // Only the loading state shows the spinner; the empty and error states show the message
        // alone.
        mProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mMessageView.setText(message);
        setVisibility(VISIBLE);
        mState = state;
    }
}
