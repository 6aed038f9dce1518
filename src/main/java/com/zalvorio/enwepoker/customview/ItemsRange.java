package com.zalvorio.enwepoker.customview;

/**
 * Range of wheel item indexes: count items starting at first.
 */
public class ItemsRange {

    private int first;
    private int count;

    public ItemsRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return first + count - 1;
    }

    public boolean contains(int index) {
        return index >= getFirst() && index <= getLast();
    }
}
