/*
 * Loads a bitmap through Utils.loadBitmap and draws it at a given position. A null texture draws
 * nothing and reports a size of 0.
 */
package com.dalbelio.icyclash.bank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalbelio.icyclash.Utils;

public class Sprite {
    boolean m_textureFromData = false;
    protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];
    Bitmap texture;
    Paint paint = new Paint();
    String m_spriteName = "";
    Context m_context;

    public Sprite() {

    }

    public Sprite(Context context, String filename) {
        m_context = context;

        final int screenWidth = Utils.getScreenWidth(context);

        // The asset path is prefixed with the screen width as a folder. For example, on a
        // 720-pixel-wide screen "coin.png" is loaded from "720/coin.png".
        texture = Utils.loadBitmap(context, screenWidth + "/" + filename);
    }

    /**
     * Loads the plain filename and scales it as if the art were drawn for a 640-wide layout. For
     * example, width 320 gives a scale of 0.5, so a 200x100 image becomes 100x50. The casts
     * truncate fractional pixels.
     */
    public Sprite(Context context, String filename, int width) {
        m_context = context;

        Utils.getScreenWidth(context);

        texture = Utils.loadBitmap(context, filename);

        float scale = (float) width / 640;

        texture = Bitmap.createScaledBitmap(texture,
                (int) (texture.getWidth() * scale),
                (int) (texture.getHeight() * scale), true);


    }

    public void onDraw(Canvas g, float _x, float _y) {
        if (texture != null) {
            g.drawBitmap(texture, _x, _y, paint);
        }
    }

    public int getWidth() {
        return texture != null ? texture.getWidth() : 0;
    }

    public int getHeight() {
        return texture != null ? texture.getHeight() : 0;
    }
}
