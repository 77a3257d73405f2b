/*
 * Plain mutable rectangle: position and size held in public integer fields.
 */
package com.obvora.menu;

public class Bounds {
    public int x, y, width, height;

    public Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
