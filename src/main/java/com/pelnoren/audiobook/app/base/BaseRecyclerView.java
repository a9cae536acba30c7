/*
 * Wraps any adapter it is given in an inner adapter that adds at most one header view and one
 * footer view around the wrapped items. The wrapper reserves two view types at Integer.MIN_VALUE
 * for them and shifts positions by one when a header exists. It relays the wrapped adapter's
 * change notifications with the same shift. addHeaderView and addFooterView store the view and
 * notify the wrapper when one is set.
 */
package com.pelnoren.audiobook.app.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 说明：支持头部和尾部视图的RecyclerView
 */

public class BaseRecyclerView extends RecyclerView {

    private View mHeaderView;
    private View mFooterView;
    private BaseRecyclerViewAdapter mAdapter;

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public class BaseRecyclerViewAdapter extends Adapter<ViewHolder> {

        /**
         * Reserved type values, which wrapped adapters must not return from getItemViewType.
         */
        private int ITEM_TYPE_HEADER = Integer.MIN_VALUE;
        private int ITEM_TYPE_FOOTER =  Integer.MIN_VALUE + 1;
        private final Adapter mOriginalAdapter;

        BaseRecyclerViewAdapter(Adapter originalAdapter) {
            mOriginalAdapter = originalAdapter;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_HEADER) {
                // Header and footer holders are plain wrappers around the stored views.
                return new GloriousViewHolder(mHeaderView);
            }
            if (viewType == ITEM_TYPE_FOOTER) {
                return new GloriousViewHolder(mFooterView);
            }
            return mOriginalAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final int type = getItemViewType(position);
            // Header and footer receive no binding.
            if (type == ITEM_TYPE_HEADER || type == ITEM_TYPE_FOOTER) {
                return;
            }
            int realPosition = getRealItemPosition(position);
            //noinspection unchecked
            mOriginalAdapter.onBindViewHolder(holder, realPosition);
        }

        @Override
        public int getItemCount() {
            // For example, 5 wrapped items plus a header and a footer gives a count of 7.
            int count= mOriginalAdapter.getItemCount();
            if(mHeaderView != null)
                count++;
            if(mFooterView != null)
                count++;
            return   count;
        }

        @Override
        public int getItemViewType(int position) {
            if (mHeaderView != null && position == 0) {
                return ITEM_TYPE_HEADER;
            }
            // With a header, a footer and 5 items, position 6 is the footer and positions 1 to 5
            // map to wrapped items 0 to 4.
            if(mFooterView != null && position == getItemCount()-1){
                return ITEM_TYPE_FOOTER;
            }
            int realPosition = getRealItemPosition(position);
            return mOriginalAdapter.getItemViewType(realPosition);
        }

        private int getRealItemPosition(int position) {
            // For example, adapter position 3 with a header is wrapped item 2.
            return mHeaderView != null ? position - 1 : position;
        }

        private int getAdapterPosition(int realPosition) {
            return mHeaderView != null ? realPosition + 1 : realPosition;
        }

        /**
         * Passes the wrapped adapter's notifications on to this adapter's observers, with their
         * positions shifted past the header.
         */
        private final AdapterDataObserver mShiftingObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(getAdapterPosition(positionStart), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(getAdapterPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(getAdapterPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(getAdapterPosition(fromPosition), getAdapterPosition(toPosition));
            }
        };

        /**
         * The wrapped adapter is observed while this adapter has observers of its own.
         */
        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // The relay is registered only when the first observer arrives, so the wrapped adapter
            // never holds it twice.
            if (!hasObservers()) {
                mOriginalAdapter.registerAdapterDataObserver(mShiftingObserver);
            }
            super.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            // The relay is removed from the wrapped adapter once the last observer has left.
            super.unregisterAdapterDataObserver(observer);
            if (!hasObservers()) {
                mOriginalAdapter.unregisterAdapterDataObserver(mShiftingObserver);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mOriginalAdapter.onAttachedToRecyclerView(recyclerView);
        }

        class GloriousViewHolder extends ViewHolder {

            GloriousViewHolder(View itemView) {
                super(itemView);
            }

        }

    }

    public void  addHeaderView(View view) {
        mHeaderView = view;
        // Nothing is notified while there is no layout manager or no adapter. The header is still
        // counted once an adapter is set.
        if (getLayoutManager() != null && mAdapter != null) {
            mAdapter.notifyItemInserted(0);
        }
    }

    public void  addFooterView(View view) {
        mFooterView = view;
        if (getLayoutManager() != null && mAdapter != null) {
            // Notifies at the last position, which after the assignment above is the footer's
            // slot.
            mAdapter.notifyItemInserted(mAdapter.getItemCount()-1);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != null) {
           // Each non-null adapter is wrapped, so getAdapter returns the wrapper, not the adapter
           // that was passed in.
           mAdapter = new BaseRecyclerViewAdapter(adapter);
        } else {
           mAdapter = null;
        }
        super.setAdapter(mAdapter);
    }



}
