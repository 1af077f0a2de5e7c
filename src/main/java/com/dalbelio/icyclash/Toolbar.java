/*
 * Keeps one shared bottom toolbar. init loads the background sprite and sizes the label text for
 * the screen, and addBotton appends a button and lays all buttons out again. draw renders the bar
 * and its buttons, pick maps a touch to a button id, and click highlights a button and opens a
 * page in the hosting activity. init must run before buttons are added, because Button loads its
 * sprites through the stored context and the layout needs the screen width and bar top. Every
 * button label uses the toolbar's one Paint.
 */
package com.dalbelio.icyclash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dalbelio.icyclash.bank.Sprite;

import java.util.Vector;

public class Toolbar {
	
	/**
	 * Created lazily by getInstance and shared from then on; the constructor is private.
	 */
	static Toolbar m_instance = null;
	
	/**
	 * Ids given to addBotton and returned by pick. click acts on HOME_BUT, BATTLE_BUT and REC_BUT
	 * only.
	 */
	public static final int HOME_BUT = 0;
	public static final int BATTLE_BUT = 1;
	public static final int SHOP_BUT = 2;
	public static final int REC_BUT = 3;
	public static final int BACK_BUT = 4;
	
	/**
	 * Top of the bar in screen pixels: the screen height minus the background height.
	 */
	float m_yt;
	float m_scr_w;
	float m_scale = 0.0f;
	
	Paint m_paint = new Paint();
	Context m_context;	
	Vector<Button> m_buttons = new Vector<Button>();
	Sprite m_toolbarBkg;
	
	private Toolbar() { }
	
	public static Toolbar getInstance()
	{
		if ( m_instance == null )
		{
			m_instance = new Toolbar();
		}
		return m_instance;		
	}
	
	void init( Context context, String bkg, int scr_w, int scr_h )
	{
		m_context = context;
		m_scr_w = scr_w;
		
		m_toolbarBkg = new Sprite( m_context, bkg );
		
		m_yt = scr_h - m_toolbarBkg.getHeight();
		
		// Sizes are scaled against a 320-pixel-wide layout, so a 480-wide screen gives scale 1.5
		// and 15-pixel label text.
		m_scale = m_scr_w / 320.0f;
		
		m_paint.setAntiAlias( true );
		m_paint.setARGB( 255, 255, 255, 255 );
		float fs = 10.0f * m_scale;
		m_paint.setTextSize(fs);			
		
		// Clearing the list lets init run again without keeping the old buttons.
		m_buttons.clear();
	}
	
	void addBotton( String filenameSepia, String filenameColor, int id, String txt )
	{
		Button but = new Button( filenameSepia, filenameColor, id, txt );
		m_buttons.add( but );
		
		recalcPos();
	}
	
	/**
	 * Splits the screen width into equal slots, one per button, and centers each button in its
	 * slot using the first button's size for all of them. With 480 pixels and 3 buttons of width
	 * 64, slots are 160 wide and x = 160*i + 48. Each button is centered vertically in the bar and
	 * then moved down by 10*scale. At least one button must exist.
	 */
	void recalcPos()
	{
		int count = m_buttons.size();
		int stepw = (int)(m_scr_w / count);
		
		int bw = m_buttons.elementAt(0).getWidth();
		
		int th = 0;
		if ( m_toolbarBkg != null )
		{
			th = m_toolbarBkg.getHeight();
		}
		
		int bh = m_buttons.elementAt(0).getHeight();
		
		float div = 10.0f * m_scale;
		
		for ( int i = 0; i < count; i++)
		{
			int x = stepw * i + (stepw - bw) / 2;
			int y = (int)(m_yt + (th - bh) / 2 + div);
			
			m_buttons.elementAt(i).setPos( x, y );			
		}
	}
		
	public void draw( Canvas c )
	{
		if ( m_toolbarBkg != null )
		{
			m_toolbarBkg.onDraw( c, 0, m_yt );	
		}
		
		int count = m_buttons.size();
		for ( int i = 0; i < count; i++)
		{
			m_buttons.elementAt(i).draw( c );
		}
	}
	
	/**
	 * Draws the bar at another top, such as during a slide, then restores m_yt so that picking and
	 * later draws use the laid-out place.
	 */
	public void draw( Canvas c, int y )
	{
		float tmp = m_yt;
		m_yt = y;
		
		if ( m_toolbarBkg != null )
		{
			m_toolbarBkg.onDraw( c, 0, m_yt );	
		}
		
		int count = m_buttons.size();
		for ( int i = 0; i < count; i++)
		{
			// each button keeps its place within the bar
			m_buttons.elementAt(i).draw( c, m_buttons.elementAt(i).m_y - (int)tmp + y );
		}
		
		m_yt = tmp;
	}
	
	public int	getHeight()
	{
		if ( m_toolbarBkg != null )
		{
			return m_toolbarBkg.getHeight();
		}
		return 0;
	}
	
	/**
	 * Returns the id of the first button whose image rectangle, edges included, holds the point,
	 * or -1.
	 */
	public int pick( int x, int y )
	{
		int count = m_buttons.size();
		for ( int i = 0; i < count; i++) {
			if ( m_buttons.elementAt(i).pick( x, y ))
				return m_buttons.elementAt(i).m_id;
		}
		return -1;
	}
	
	/**
	 * Highlights at most one button: the one with this id, while every other button goes back to
	 * sepia. An id that matches no button clears them all.
	 */
	public void setColor( int id, boolean c )
	{
		int count = m_buttons.size();
		for ( int i = 0; i < count; i++ )
		{
			if ( m_buttons.elementAt(i).m_id == id )
			{
				m_buttons.elementAt(i).m_showColor = c;
			}
			else
			{
				m_buttons.elementAt(i).m_showColor = false;
			}
		}		
	}

	/**
	 * SHOP_BUT and BACK_BUT do nothing here. The home address carries the normalized screen width,
	 * and the cast needs the stored context to be the hosting activity.
	 */
	public void click( int but )
	{
		if ( but == HOME_BUT )
		{
			setColor( HOME_BUT, true );
			String url = "http://game.example/?res="+Utils.getScreenWidth(m_context);			
			((VikingsActivity)m_context).loadEmptyPage( url, false );
		}		
		else if ( but == BATTLE_BUT )
		{
			setColor( BATTLE_BUT, true );
			String url = "http://game.example/fight";
			((VikingsActivity)m_context).loadEmptyPage( url, false );
		}
		else if ( but == REC_BUT )
		{
			setColor( REC_BUT, true );
			String url = "http://www.game.example/contacts";
			((VikingsActivity)m_context).loadEmptyPage( url, false );			
		}		
	}
		
	/**
	 * Size and hit area come from the sepia image. The color image, when there is one, is shown
	 * only while the button is highlighted.
	 */
	class Button
	{
		Sprite m_buttonSepia; // button sepia image
		Sprite m_buttonColor; // button color image
		
		boolean m_showColor = false;
		int m_x;
		int m_y;
		int m_id = -1;
		String m_txt = "";
		
		Button( String filenameSepia, String filenameColor, int id, String txt )
		{
			m_buttonSepia = new Sprite( m_context, filenameSepia );
			// A null or empty color file name leaves no color sprite, so draw falls back to sepia.
			if ( filenameColor != null && filenameColor.length() > 0 )
			{
				m_buttonColor = new Sprite( m_context, filenameColor );	
			}
			m_id = id;
			m_txt = txt;
		}
		
		void setPos( int x, int y )
		{
			m_x = x;
			m_y = y;
		}
		
		int getWidth()
		{
			if ( m_buttonSepia != null )
			{
				return m_buttonSepia.getWidth();
			}
			return 0;
		}
		
		int getHeight()
		{
			if ( m_buttonSepia != null )
			{
				return m_buttonSepia.getHeight();
			}
			return 0;
		}
		
		boolean pick( int x, int y )
		{
			return ( x >= m_x && x <= (m_x + getWidth()) && y >= m_y && y <= (m_y + getHeight()) );			
		}
		
		void draw( Canvas c )
		{			
			if ( m_showColor && m_buttonColor != null  )
			{
				m_buttonColor.onDraw( c, m_x, m_y );
			}
			else 
			{
				m_buttonSepia.onDraw( c, m_x, m_y );	
			}
			
			// Centers the label horizontally and puts its baseline on the button's bottom edge.
			Rect bounds = new Rect();
			m_paint.getTextBounds(m_txt, 0, m_txt.length(), bounds);
			int tx = (getWidth() - bounds.width())/2;
			c.drawText( m_txt, m_x + tx, m_y + getHeight(), m_paint );
		}
		
		/**
		 * Same as draw(Canvas), but at the given top y instead of m_y.
		 */
		void draw( Canvas c, int y )
		{			
			if ( m_showColor && m_buttonColor != null  )
			{
				m_buttonColor.onDraw( c, m_x, y );
			}
			else 
			{
				m_buttonSepia.onDraw( c, m_x, y );	
			}
			
			Rect bounds = new Rect();
			m_paint.getTextBounds(m_txt, 0, m_txt.length(), bounds);
			int tx = (getWidth() - bounds.width())/2;
			c.drawText( m_txt, m_x + tx, getHeight() + y, m_paint );
		}
	}
}
