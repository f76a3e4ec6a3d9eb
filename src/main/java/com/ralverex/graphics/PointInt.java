/*
 * Mutable pair of integers used for sizes, positions and grid counts.
 */
package com.ralverex.graphics;

public class PointInt {
    public int X;
    public int Y;

    public PointInt(int x, int y) {
        X = x;
        Y = y;
    }
}
