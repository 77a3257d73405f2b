/*
 * Holds a mutable width and height pair.
 */
package com.obvora.menu;

public class Size {
    public int width, height;
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
