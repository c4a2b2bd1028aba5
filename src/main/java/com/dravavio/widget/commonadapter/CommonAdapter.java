package com.dravavio.widget.commonadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses name the item view and fill it per item;
 * the list is copied, so later changes to the caller's list do not show until setItemList.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    private List<T> itemList = new ArrayList<>();

    public CommonAdapter() {
    }

    public CommonAdapter(List<T> list) {
        itemList = new ArrayList<>(list);
    }

    /**
     * Answers a layout id (Integer), inflated into the RecyclerView, or a ready View.
     */
    protected abstract Object getItemView(int viewType);

    /**
     * Called once per holder right after it is created, before any convert.
     */
    protected void onItemViewCreated(CommonViewHolder holder) {
    }

    protected abstract void onItemViewConvert(CommonViewHolder holder, T item, int position);

    /**
     * Replaces every item and redraws the whole list.
     */
    public void setItemList(List<T> list) {
        itemList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Object itemView = getItemView(viewType);
        View view = itemView instanceof Integer
                ? LayoutInflater.from(parent.getContext()).inflate((Integer) itemView, parent, false)
                : (View) itemView;
        CommonViewHolder holder = new CommonViewHolder(view);
        onItemViewCreated(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        onItemViewConvert(holder, itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
