/*
 * Shows one tag view per TagAdapter item and keeps the selection in the adapter's set. setAdapter
 * registers this layout as the adapter's listener and builds the tags, and each notifyDataChanged
 * removes and rebuilds all of them, applying the stored selection again. A click toggles the tag
 * in that set, updates its view, reports a copy of the set to OnSelectListener, then calls
 * OnTagClickListener, whose return value is ignored.
 */
package com.zalvorio.enwepoker.customview.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.Set;

/**
 * 标签流式布局：标签由TagAdapter提供；点击标签切换其选中状态（setSelected），先报告新的选中集合，
 * 再回调OnTagClickListener
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * The adapter must not be null; the tags are built at once.
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        onChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged() {
        // Every old tag is dropped and the adapter is asked for a fresh view at each position.
        removeAllViews();
        Set<Integer> selected = adapter.getSelectedItems();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            addView(tag);
            setChecked(tag, selected.contains(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(tag, position);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    /**
     * The adapter keeps the selection, so a rebuild after notifyDataChanged shows it again.
     */
    private void toggle(View tag, int position) {
        Set<Integer> selected = adapter.getSelectedItems();
        // A position already in the set leaves it; one that is absent joins it.
        boolean checked = !selected.contains(position);
        if (checked) {
            selected.add(position);
        } else {
            selected.remove(position);
        }
        setChecked(tag, checked);
        if (onSelectListener != null) {
            // A copy is passed, so the listener cannot change the set the adapter keeps.
            onSelectListener.onSelected(new HashSet<Integer>(selected));
        }
    }

    private void setChecked(View tag, boolean checked) {
        tag.setSelected(checked);
        // Checkable views, such as a CheckBox, also get the checked state for their own drawables.
        if (tag instanceof Checkable) {
            ((Checkable) tag).setChecked(checked);
        }
    }
}
