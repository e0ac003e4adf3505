/*
 * Owns one RefreshHeader and feeds it from raw touch events: moves while the header row is at the
 * top grow or shrink it, and a release for which releaseAction returns true calls onRefresh. The
 * caller ends the refresh with refreshComplete. WrapAdapter puts the header at position 0 and
 * passes every other call and data change on to the caller's adapter, shifted by one, so counts
 * and positions in this view include the header.
 */
package com.jallanex.libcore.view.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear RecyclerView with pull-to-refresh. setAdapter wraps the adapter so that one
 * refresh-header row comes first: its item i is row i + 1.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();
    }

    private final RefreshHeader mRefreshHeader;
    private LoadingListener mLoadingListener;
    private OnScrollCallback mScrollCallback;
    /**
     * -1 means no previous position: it is set on the first event of a gesture and cleared when
     * the gesture ends.
     */
    private float mLastY = -1;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeader = new RefreshHeader(context);
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter is passed through unwrapped, which removes the header row too.
        super.setAdapter(adapter == null ? null : new WrapAdapter(adapter));
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setOnScrollCallback(OnScrollCallback callback) {
        mScrollCallback = callback;
    }

    public boolean isRefreshing() {
        return mRefreshHeader.getState() == BaseRefreshHeader.STATE_REFRESHING;
    }

    public void refreshComplete() {
        // Does nothing unless a refresh is running, so it never closes a header the user is still
        // pulling.
        if (isRefreshing()) mRefreshHeader.refreshComplete();
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The last row shows while not every row fits.
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int count = manager.getItemCount();
        // Needs a callback from setOnScrollCallback before any scroll. count includes the header,
        // so 10 items give 11 rows; the flag is true when row 10 is visible and there are more
        // rows than attached children.
        mScrollCallback.callback(state, manager.findLastVisibleItemPosition() >= count - 1 && count > manager.getChildCount());
    }

    /** At the top: the header row shows from the list's top (canScrollVertically skips a 0-px header). */
    private boolean canPull() {
        // A header row scrolled away and detached has no parent, so no pull can start until it is
        // back at the top.
        return mRefreshHeader.getParent() != null && mRefreshHeader.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastY == -1) mLastY = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                if (canPull()) {
                    // Half the finger's distance; while the header shows, the pull moves it, not the list.
                    mRefreshHeader.onMove(deltaY / 2);
                    // Returning false skips RecyclerView's own handling, so the list stays still
                    // while the header grows; during a refresh the list scrolls as usual.
                    if (mRefreshHeader.getVisibleHeight() > 0 && !isRefreshing()) return false;
                }
                break;
            default:
                // Up, cancel and every other masked action land here, including a second finger
                // going down, and each of them ends the gesture.
                mLastY = -1;
                // onRefresh runs only when this release starts a refresh, and it needs a listener
                // from setLoadingListener.
                if (canPull() && mRefreshHeader.releaseAction()) mLoadingListener.onRefresh();
                break;
        }
        return super.onTouchEvent(e);
    }

    /** The refresh header at position 0, then the wrapped adapter's rows. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class WrapAdapter extends Adapter<ViewHolder> {
        // Position 0 always reports this type, so the wrapped adapter must not use the same value
        // for its own rows.
        private static final int TYPE_REFRESH_HEADER = 0x7f0fffff;

        private final Adapter mAdapter;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                // Each inner position p becomes row p + 1 here; e.g. a change at item 3 of the
                // caller's adapter updates row 4.
                notifyItemRangeChanged(start + 1, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + 1, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + 1, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyItemMoved(from + 1, to + 1);
            }
        };

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_REFRESH_HEADER : mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_REFRESH_HEADER ? new ViewHolder(mRefreshHeader) {
            } : mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position 0 has nothing to bind, because the header's content follows its own state.
            if (position > 0) mAdapter.onBindViewHolder(holder, position - 1);
        }

        /** Called on setAdapter, and its opposite when the adapter is replaced or removed. */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Registering here and unregistering on detach means the inner adapter's changes are
            // forwarded only while this wrapper is attached.
            mAdapter.registerAdapterDataObserver(mObserver);
            mAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
