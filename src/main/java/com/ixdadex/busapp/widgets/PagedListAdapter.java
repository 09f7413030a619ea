/*
 * Base for lists whose data rows may be followed by one trailer row: either a spinner or a
 * load-more row. The subclass chooses the data layout, binds data items and fetches the next page.
 * The trailers are two shared sentinel objects stored in the same list as the data, and each show
 * method removes the other sentinel first, so the list ends in at most one trailer.
 */
package com.ixdadex.busapp.widgets;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixdadex.busapp.tatlann.R;

import java.util.List;

/**
 * A list of data rows that may end in a loading row or a load-more row. Tapping load-more turns it
 * into the loading row and asks for the next page.
 */
abstract class PagedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Matched by identity in getItemViewType, and by equals in remove and contains, which for a
     * plain Object is identity too.
     */
    static final Object LOADING = new Object();
    static final Object LOAD_MORE = new Object();
    private static final int TYPE_DATA = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_LOAD_MORE = 2;

    final Activity activity;
    final List<Object> items;

    PagedListAdapter(Activity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    abstract int getDataLayout();

    abstract void bindData(View view, Object item);

    abstract void onLoadMore();

    public List getItems() {
        return items;
    }

    /**
     * The contains check stops a second tap from adding a second spinner.
     */
    public void showLoading() {
        items.remove(LOAD_MORE);
        if (!items.contains(LOADING)) {
            items.add(LOADING);
        }
        notifyDataSetChanged();
    }

    public void hideLoading() {
        items.remove(LOADING);
        notifyDataSetChanged();
    }

    public void showLoadMore() {
        items.remove(LOADING);
        if (!items.contains(LOAD_MORE)) {
            items.add(LOAD_MORE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Anything that is not one of the two sentinels counts as data and is passed to bindData.
        return item == LOADING ? TYPE_LOADING : item == LOAD_MORE ? TYPE_LOAD_MORE : TYPE_DATA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_LOADING ? R.layout.item_loading
                : viewType == TYPE_LOAD_MORE ? R.layout.item_load_more : getDataLayout();
        return new RecyclerView.ViewHolder(activity.getLayoutInflater().inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Loading rows need no binding; their layout alone is the spinner.
        if (type == TYPE_LOAD_MORE) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner goes in before the request. A page delivered from inside
                    // onLoadMore then removes the spinner, instead of having the spinner added
                    // after it.
                    showLoading();
                    onLoadMore();
                }
            });
        } else if (type == TYPE_DATA) {
            bindData(holder.itemView, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
