/*
 * Mutable width and height pair whose public fields the constructor sets.
 */
package com.obvora.ui;

public class Size {
    public int width, height;

    public Size (int width, int height) {
        this.width = width;
        this.height = height;
    }
}
