/*
 * Keeps one shared set of bank sprites keyed by asset path. init must run before drawing, loading
 * a Sprite for each listed name. draw and the size getters look a name up and do nothing, or
 * return 0, when the name is unknown or init has not run. Calling init again replaces every entry.
 */
package com.dalbelio.icyclash;

import android.content.Context;
import android.graphics.Canvas;

import com.dalbelio.icyclash.bank.Sprite;

import java.util.HashMap;
import java.util.Map;

public class ImageCache {
	static ImageCache m_instance = null;
	
	Map<String, Sprite> m_sprites = new HashMap<String, Sprite>();
	String[] m_name = {"bank/bkg.png", "bank/time_sale.png", "bank/sale_score.png", "bank/arrow.png",
			"bank/paper/border3_01.png", "bank/paper/border3_02.png", "bank/paper/border3_03.png",
			"bank/paper/border3_04.png", "bank/paper/border3_05.png", "bank/paper/border3_06.png",
			"bank/paper/border3_07.png", "bank/paper/border3_08.png", "bank/paper/border3_09.png"};

	/**
	 * Creates the instance on the first call; later calls return that same one.
	 */
	public static ImageCache getInstance() {
		if(m_instance == null)
			m_instance = new ImageCache();
		
		return m_instance;
	}
	
	void init(Context context) {
		for(int i = 0; i < m_name.length; i++) {
			Sprite spr = new Sprite(context, m_name[i]);
			m_sprites.put(m_name[i], spr);
		}
	}

	public void draw(Canvas c, String name, float x, float y) {
		Sprite spr = m_sprites.get(name);
		if(spr != null) {
			spr.onDraw(c, x, y);
		}
	}
	
	public int getWidth(String name) {
		Sprite spr = m_sprites.get(name);
		if(spr != null) {
			return spr.getWidth();
		}
		return 0;
	}

	public int getHeight(String name) {
		Sprite spr = m_sprites.get(name);
		if(spr != null) {
			return spr.getHeight();
		}
		return 0;
	}

}
