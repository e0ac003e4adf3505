package com.jallanex.libcore.view.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView (linear by default) with pull-to-refresh. setAdapter wraps the given adapter so
 * that one refresh-header row comes first: the wrapped adapter's item i is row i + 1, and
 * getAdapter() returns the wrapper. Scroll states are reported through an OnScrollCallback
 * together with whether the last row is showing.
 */
public class XRecyclerView extends RecyclerView {

    /** Called when a pull (or refresh()) starts a refresh. */
    public interface LoadingListener {
        void onRefresh();
    }

    /** The pulled distance is divided by this, so the header moves slower than the finger. */
    private static final float DRAG_RATE = 2f;

    private final RefreshHeader mRefreshHeader;
    private Adapter mInnerAdapter;
    private LoadingListener mLoadingListener;
    private OnScrollCallback mScrollCallback;
    private boolean mPullRefreshEnabled = true;
    private float mLastY = -1;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter wrapper = getAdapter();
            if (wrapper != null) wrapper.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            Adapter wrapper = getAdapter();
            if (wrapper != null) wrapper.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            Adapter wrapper = getAdapter();
            if (wrapper != null) wrapper.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Adapter wrapper = getAdapter();
            if (wrapper != null) wrapper.notifyItemRangeInserted(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            Adapter wrapper = getAdapter();
            if (wrapper != null) wrapper.notifyItemRangeRemoved(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            Adapter wrapper = getAdapter();
            if (wrapper == null) return;
            for (int i = 0; i < itemCount; i++) {
                wrapper.notifyItemMoved(fromPosition + 1 + i, toPosition + 1 + i);
            }
        }
    };

    public XRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public XRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new RefreshHeader(context);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mScrollCallback != null) {
                    mScrollCallback.callback(newState, isLastItemVisible());
                }
            }
        });
    }

    /**
     * Shows adapter below the refresh header; null removes it.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mInnerAdapter = adapter;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        super.setAdapter(new WrapAdapter(adapter));
        adapter.registerAdapterDataObserver(mDataObserver);
    }

    /** The adapter given to setAdapter (getAdapter() returns its wrapper). */
    @Nullable
    public Adapter getWrappedAdapter() {
        return mInnerAdapter;
    }

    public RefreshHeader getRefreshHeader() {
        return mRefreshHeader;
    }

    public void setLoadingListener(@Nullable LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setOnScrollCallback(@Nullable OnScrollCallback callback) {
        mScrollCallback = callback;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public boolean isRefreshing() {
        return mRefreshHeader.getState() == BaseRefreshHeader.STATE_REFRESHING;
    }

    /** Starts a refresh as a pull would: the header shows refreshing and the listener is called. */
    public void refresh() {
        if (!mPullRefreshEnabled || mLoadingListener == null || isRefreshing()) return;
        scrollToPosition(0);
        mRefreshHeader.startRefreshing();
        mLoadingListener.onRefresh();
    }

    /** Ends a running refresh: the header says done and closes. */
    public void refreshComplete() {
        if (isRefreshing()) {
            mRefreshHeader.refreshComplete();
        }
    }

    /**
     * Whether the last row is on screen while not every row fits, i.e. the list is scrolled to its
     * end.
     */
    public boolean isLastItemVisible() {
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) return false;
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int count = layoutManager.getItemCount();
        return last != NO_POSITION && last >= count - 1 && count > layoutManager.getChildCount();
    }

    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null && !canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                if (mPullRefreshEnabled && mLoadingListener != null && isOnTop()) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0
                            && mRefreshHeader.getState() != BaseRefreshHeader.STATE_REFRESHING) {
                        // The pull moves the header, not the list.
                        return false;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (mPullRefreshEnabled && mLoadingListener != null && isOnTop()
                        && mRefreshHeader.releaseAction()) {
                    mLoadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Puts the refresh header at position 0 and forwards everything else to the wrapped adapter,
     * calling its onCreateViewHolder/onBindViewHolder directly.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class WrapAdapter extends Adapter<ViewHolder> {
        private static final int TYPE_REFRESH_HEADER = 0x7f0fffff;

        private final Adapter mAdapter;

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
        }

        private boolean isHeader(ViewHolder holder) {
            return holder.itemView == mRefreshHeader;
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_REFRESH_HEADER : mAdapter.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new ViewHolder(mRefreshHeader) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position == 0) return;
            mAdapter.onBindViewHolder(holder, position - 1);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (position == 0) return;
            mAdapter.onBindViewHolder(holder, position - 1, payloads);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            mAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (!isHeader(holder)) mAdapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!isHeader(holder)) mAdapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!isHeader(holder)) mAdapter.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            return !isHeader(holder) && mAdapter.onFailedToRecycleView(holder);
        }
    }
}
