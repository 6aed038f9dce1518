/*
 * Holds two private float offsets, both starting at zero, with no methods to read or change them.
 */
package com.zalvorio.enwepoker.utils;

public class Offset {
    private float offsetX = 0;
    private float offsetY = 0;
}
