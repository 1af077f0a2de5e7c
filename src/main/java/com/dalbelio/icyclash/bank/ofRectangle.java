/*
 * An axis-aligned rectangle stored as a float origin and size, used for hit testing touch points.
 */
package com.dalbelio.icyclash.bank;

public class ofRectangle {
    public float x;
    public float y;
    public float width;
    public float height;

    public ofRectangle() {
    }

    public ofRectangle(float _x, float _y, float _width, float _height) {
        x = _x;
        y = _y;
        width = _width;
        height = _height;
    }

    public ofRectangle(int _x, int _y, int _width, int _height) {
        x = _x;
        y = _y;
        width = _width;
        height = _height;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    /**
     * The test is inclusive on every edge. For example, with x=10 and width=20, any _x from 10
     * through 30 is a hit.
     */
    public boolean pick(int _x, int _y) {
        boolean r = false;

        if (_x >= x && _x <= x + width && _y >= y && _y <= y + height) {
            r = true;
        }

        return r;
    }


}
