/*
 * Mutable holder of an integer index and two float scale values, filled through setters after the
 * no-argument constructor; each field stays 0 until it is set.
 */
package com.zalvorio.enwepoker.model;

/**
 * One slice of a pie chart: colour, share and total.
 */
public class ScaleConfig {

    private int index;
    private float scaleX;
    private float scaleY;

    public ScaleConfig() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
}
