package com.jallanex.libcore.view.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The pull-to-refresh row at the top of an XRecyclerView. Its visible height follows the pull;
 * past its full height it offers release, and a release there starts refreshing.
 */
public class RefreshHeader extends LinearLayout implements BaseRefreshHeader {

    private final LinearLayout mContainer;
    private final ProgressBar mProgressBar;
    private final TextView mStatusText;
    private final int mMeasuredHeight;
    private int mState = -1;
    private ValueAnimator mAnimator;

    public RefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMeasuredHeight = dp(56);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        int size = dp(20);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = dp(8);
        mContainer.addView(mProgressBar, progressParams);
        mStatusText = new TextView(context);
        mStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mStatusText.setTextColor(Color.GRAY);
        mContainer.addView(mStatusText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                mStatusText.setText("释放刷新");
                break;
            case STATE_REFRESHING:
                mStatusText.setText("正在刷新");
                break;
            case STATE_DONE:
                mStatusText.setText("刷新完成");
                break;
            default:
                mStatusText.setText("下拉刷新");
                break;
        }
        mState = state;
    }

    /** The status text shown ("下拉刷新", "释放刷新", "正在刷新" or "刷新完成"). */
    public CharSequence getStatusText() {
        return mStatusText.getText();
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        LayoutParams params = (LayoutParams) mContainer.getLayoutParams();
        params.height = Math.max(0, height);
        mContainer.setLayoutParams(params);
    }

    /** The height of the row while refreshing, in pixels. */
    public int getRefreshHeight() {
        return mMeasuredHeight;
    }

    @Override
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            cancelAnimation();
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (mState != STATE_REFRESHING) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        int height = getVisibleHeight();
        if (height == 0) {
            return false;
        }
        boolean startsRefresh = false;
        if (height > mMeasuredHeight && mState != STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            startsRefresh = true;
        }
        smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
        return startsRefresh;
    }

    /** Shows the row at full height in the refreshing state (a refresh not started by a pull). */
    public void startRefreshing() {
        cancelAnimation();
        setState(STATE_REFRESHING);
        setVisibleHeight(mMeasuredHeight);
    }

    @Override
    public void refreshComplete() {
        setState(STATE_DONE);
        smoothScrollTo(0);
    }

    private void smoothScrollTo(final int destHeight) {
        cancelAnimation();
        if (getVisibleHeight() == destHeight) {
            if (destHeight == 0 && mState == STATE_DONE) {
                setState(STATE_NORMAL);
            }
            return;
        }
        mAnimator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(animation -> {
            setVisibleHeight((Integer) animation.getAnimatedValue());
            if (destHeight == 0 && animation.getAnimatedFraction() >= 1f && mState == STATE_DONE) {
                setState(STATE_NORMAL);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
