/*
 * Implements BaseRefreshHeader by resizing an inner container whose height is the header's visible
 * height. onMove adds each pull delta; releaseAction decides whether refreshing starts and
 * animates either to the 56dp resting height or to 0; refreshComplete marks the header done and
 * closes it. The state selects the status text, and the spinner shows only while refreshing.
 * XRecyclerView drives these calls from its touch events.
 */
package com.jallanex.libcore.view.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The pull-to-refresh row of an XRecyclerView. Its visible height follows the pull; a release past
 * its full height starts refreshing.
 */
class RefreshHeader extends LinearLayout implements BaseRefreshHeader {

    private final LinearLayout mContainer;
    private final ProgressBar mProgressBar;
    private final TextView mStatusText;
    private final int mMeasuredHeight;
    /**
     * Holds -1 until the constructor's setState. Because setState uses the state as an index into
     * its four texts, every state must be 0 to 3.
     */
    private int mState = -1;
    private ValueAnimator mAnimator;

    RefreshHeader(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        float density = getResources().getDisplayMetrics().density;
        mMeasuredHeight = (int) (56 * density);
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = (int) (8 * density);
        mContainer.addView(mProgressBar, progressParams);
        mStatusText = new TextView(context);
        mStatusText.setTextColor(Color.GRAY);
        mContainer.addView(mStatusText);
        // Starts at height 0, so the header takes no space until pulled.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    int getState() {
        return mState;
    }

    private void setState(int state) {
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        String[] texts = {"下拉刷新", "释放刷新", "正在刷新", "刷新完成"};
        mStatusText.setText(texts[state]);
        mState = state;
    }

    int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        mContainer.getLayoutParams().height = Math.max(0, height);
        mContainer.requestLayout();
    }

    @Override
    public void onMove(float delta) {
        // Once the header is closed an upward delta is ignored, leaving the list free to scroll;
        // while any of it shows, both directions apply.
        if (getVisibleHeight() > 0 || delta > 0) {
            cancelAnimation();
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (mState != STATE_REFRESHING) {
                // At density 2, mMeasuredHeight is 112 px, so a header 113 px tall is
                // release-to-refresh and one 112 px tall is still normal.
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        int height = getVisibleHeight();
        if (height == 0) return false;
        // A header that is already refreshing returns false, so pulling again during a load starts
        // no second refresh; it still settles back to full height.
        boolean startsRefresh = height > mMeasuredHeight && mState != STATE_REFRESHING;
        if (startsRefresh) setState(STATE_REFRESHING);
        smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
        return startsRefresh;
    }

    @Override
    public void refreshComplete() {
        setState(STATE_DONE);
        smoothScrollTo(0);
    }

    /** Animates the height to destHeight; a done header closed back to 0 is normal again. */
    private void smoothScrollTo(int destHeight) {
        cancelAnimation();
        mAnimator = ValueAnimator.ofInt(getVisibleHeight(), destHeight).setDuration(250);
        mAnimator.addUpdateListener(animation -> {
            setVisibleHeight((Integer) animation.getAnimatedValue());
            // On the last frame of a close to 0, a done header returns to normal, ready for the
            // next pull.
            if (destHeight == 0 && animation.getAnimatedFraction() >= 1f && mState == STATE_DONE) {
                setState(STATE_NORMAL);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) mAnimator.cancel();
    }
}
