package com.jallanex.libcore.view.loading;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Covers the view beneath it (a list) with a loading, empty, error or network-error state;
 * dismissLoading hides it. It starts hidden. A tap on the empty state calls the empty listener, a
 * tap on either error state the retry listener.
 */
public class LoadingView extends FrameLayout implements LoadingInterface {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_NETWORK_ERROR = 4;

    /** Told every state change. */
    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    private ProgressBar mProgressBar;
    private TextView mMessageView;
    private CharSequence mEmptyText = "暂无数据";
    private int mState = STATE_HIDDEN;
    private LoadingInterface.OnClickListener mEmptyClickListener;
    private LoadingInterface.OnClickListener mRetryClickListener;
    private OnStateChangeListener mStateChangeListener;

    public LoadingView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (getBackground() == null) {
            // Opaque, so the list beneath does not show through.
            TypedValue value = new TypedValue();
            boolean found = context.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
            if (found && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && value.type <= TypedValue.TYPE_LAST_COLOR_INT && Color.alpha(value.data) == 0xff) {
                setBackgroundColor(value.data);
            } else {
                setBackgroundColor(Color.WHITE);
            }
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgressBar = new ProgressBar(context);
        content.addView(mProgressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));
        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessageView.setTextColor(Color.GRAY);
        mMessageView.setGravity(Gravity.CENTER);
        int padding = dp(12);
        mMessageView.setPadding(padding, padding, padding, padding);
        content.addView(mMessageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clickable, so touches do not reach the list beneath.
        setOnClickListener(v -> onTap());
        setVisibility(View.GONE);
    }

    /** The text of the empty state (default 暂无数据). */
    public void setEmptyText(@Nullable CharSequence text) {
        mEmptyText = text == null ? "" : text;
        if (mState == STATE_EMPTY) {
            mMessageView.setText(mEmptyText);
        }
    }

    public void setOnEmptyClickListener(@Nullable LoadingInterface.OnClickListener listener) {
        mEmptyClickListener = listener;
    }

    public void setOnRetryClickListener(@Nullable LoadingInterface.OnClickListener listener) {
        mRetryClickListener = listener;
    }

    public void setOnStateChangeListener(@Nullable OnStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    /** One of the STATE_ constants. */
    public int getState() {
        return mState;
    }

    /** The text shown now. */
    public CharSequence getMessage() {
        return mMessageView.getText();
    }

    @Override
    public void showLoading() {
        show(STATE_LOADING, "加载中...", true);
    }

    @Override
    public void showEmpty() {
        show(STATE_EMPTY, mEmptyText, false);
    }

    @Override
    public void showError() {
        show(STATE_ERROR, "加载失败，点击重试", false);
    }

    @Override
    public void showNetworkError() {
        show(STATE_NETWORK_ERROR, "网络错误，点击重试", false);
    }

    @Override
    public void dismissLoading() {
        setVisibility(View.GONE);
        setState(STATE_HIDDEN);
    }

    private void show(int state, CharSequence message, boolean progress) {
        mProgressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        mMessageView.setText(message);
        setVisibility(View.VISIBLE);
        setState(state);
    }

    private void setState(int state) {
        mState = state;
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateChanged(state);
        }
    }

    private void onTap() {
        if (mState == STATE_EMPTY && mEmptyClickListener != null) {
            mEmptyClickListener.onClick();
        } else if ((mState == STATE_ERROR || mState == STATE_NETWORK_ERROR) && mRetryClickListener != null) {
            mRetryClickListener.onClick();
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
