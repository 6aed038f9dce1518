package com.zalvorio.enwepoker.customview.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tags of a TagFlowLayout. The list is kept by reference: callers change it, then call
 * notifyDataChanged to rebuild the tags.
 */
public abstract class TagAdapter<T> {

    private List<T> datas;
    private final Set<Integer> selectedItems = new HashSet<Integer>();
    private OnDataChangedListener onDataChangedListener;

    interface OnDataChangedListener {
        void onChanged();
    }

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    /**
     * Positions shown selected from now on; the tags are rebuilt with them at once.
     */
    public void setSelectedItems(Set<Integer> positions) {
        selectedItems.clear();
        if (positions != null) {
            selectedItems.addAll(positions);
        }
        notifyDataChanged();
    }

    Set<Integer> getSelectedItems() {
        return selectedItems;
    }
}
