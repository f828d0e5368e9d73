/*
 * A plain holder for integer start and end coordinates, x and y scale factors, and a flags value
 * that starts at 0.
 */
package com.drasatro.common.components.draw;

public class SpriteParams {
    public int startX, startY, endX, endY;
    public float scaleX, scaleY;
    public int flags = 0;
}
