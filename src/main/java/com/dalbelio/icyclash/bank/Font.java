/*
 * Wraps a single anti-aliased Paint, white and fully opaque by default, that both measures text by
 * its tight glyph bounds and draws it. Because drawing and measuring share the Paint, a color
 * change affects every later draw, and a size set at construction fixes all measurements.
 */
package com.dalbelio.icyclash.bank;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Font {
    Paint m_paint = new Paint();

    Font(int size) {
        m_paint.setTextSize(size);
        m_paint.setAntiAlias(true);
        m_paint.setARGB(255, 255, 255, 255);
    }

    /**
     * The boolean argument is never read, so this builds exactly the same font as the
     * single-argument constructor.
     */
    Font(int size, boolean flag) {
        m_paint.setTextSize(size);
        m_paint.setAntiAlias(true);
        m_paint.setARGB(255, 255, 255, 255);
    }

    int stringWidth(String text) {
        Rect tBounds = new Rect();
        m_paint.getFontMetrics();
        m_paint.getTextBounds(text, 0, text.length(), tBounds);
        return tBounds.width();
    }

    public int stringWidth2(String text) {
        Rect tBounds = new Rect();
        m_paint.getTextBounds(text, 0, text.length(), tBounds);
        return tBounds.width();
    }

    public int stringHeight(String text) {
        Rect tBounds = new Rect();
        m_paint.getTextBounds(text, 0, text.length(), tBounds);
        return tBounds.height();
    }

    int getLabelHeight(String text) {
        Rect tBounds = new Rect();
        m_paint.getTextBounds(text, 0, text.length(), tBounds);
        return tBounds.height();
    }

    /**
     * Alpha is forced to 255, so this overload always gives a fully opaque color.
     */
    void setColor(int r, int g, int b) {
        m_paint.setARGB(255, r, g, b);
    }

    void setColor(int r, int g, int b, int a) {
        m_paint.setARGB(a, r, g, b);
    }

    public void drawString(Canvas g, String text, float x, float y) {
        // Canvas.drawText takes a baseline, so adding the bounds height makes y act as the top of
        // the text. For example, text with a bounds height of 20 drawn at y=100 gets its baseline
        // at 120.
        float height = stringHeight(text);
        g.drawText(text, x, y + height, m_paint);
    }
}
