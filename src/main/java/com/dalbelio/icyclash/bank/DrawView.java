/*
 * Draws and drives a scrollable shop screen of hint packs: a vertical list of rows, a price panel
 * for the selected row, a toolbar, and a modal dialog with a wait animation. The list holds two
 * free offer rows, then paid rows read from a config file, then two social-page rows. The
 * constructors call setup, whose init loads saved state, builds the list and starts a handler
 * loop; each turn of that loop runs update, which moves the scroll offset mPos and then
 * invalidates so draw repaints. Touches go through StartDrag, Drag and EndDrag, and a short, still
 * tap becomes click, which handles toolbar navigation, pay or Select. A sale is active while
 * m_actionTime lies in the future, and the m_action flag it sets changes labels, layout and the
 * top margin MIN_Y.
 */
package com.dalbelio.icyclash.bank;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalbelio.icyclash.Debug;
import com.dalbelio.icyclash.ImageCache;
import com.dalbelio.icyclash.StringParser;
import com.dalbelio.icyclash.Text;
import com.dalbelio.icyclash.Toolbar;
import com.dalbelio.icyclash.Utils;
import com.dalbelio.icyclash.VikingsActivity;
import com.dalbelio.icyclash.billing.DalbeLioBilling;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Vector;

/**
 * Receives its own touch input and the offer-points callbacks that tapjoyUpdate requests.
 */
public class DrawView extends View implements View.OnTouchListener, TapjoyNotifier
//=====================================================================================
{
    Context m_context;
    LayoutBuyCredits m_activity;
    
    static int num_dots = 1;
    
    ImageCache m_cache;
    Font m_font,m_fontSmall,m_fontMedium,m_fontBig;
    
    public Sprite arrow,bonus_border,button_buy_free,button_buy_price;
	public Sprite button_buy_select,button_sub_buy,button_sub_facebook,button_sub_twitter;
	public Sprite chain_and_bkg,end_price,for_sale_line;
	public Sprite old_price,real_money_plashka,button_sub_buy_real;
	public Sprite facebook,twitter;
	public Sprite line_crossed;
	Toolbar m_toolbar;
	/**
	 * Frames of the wait animation, loaded in init; drawWait picks one by truncating m_waitStep.
	 */
	Vector<Sprite> m_waitCrystal;

    //--- touch
	
    int		mDragX, mDragY;
    /**
     * Touch-down point; EndDrag treats a release within 15 pixels of it as a tap rather than a
     * drag.
     */
    int		mStartDragX, mStartDragY;
    /**
     * mDist is the vertical delta of the last move event only, and it is added to mPos; mTotalDist
     * accumulates the deltas over the whole drag.
     */
    int		mDist, mTotalDist;
	/**
	 * mTimer grows in update while a finger is down; mLastTimer holds its value at the last move
	 * and is the divisor for the fling speed.
	 */
	float	mLastTimer,mTimer;
	/**
	 * Pixels added to mPos per update while its magnitude is above 2.
	 */
	float 	mVelocity;
	boolean	mDragged;
	boolean	mScrolling;
	
	/**
	 * Last known offer-point total, persisted under the TAPJOY key; only increases above it are
	 * rewarded.
	 */
	int mTapPoints = 0;
	
	ofRectangle m_butRect[];
	/**
	 * Hit rectangle of the buy button. It is empty until the first drawBuyButton and is rebuilt on
	 * every frame, so click always tests the latest layout.
	 */
	ofRectangle button_green_rect;
	public String 	m_facebookURL = "www.facebook.com/examplegame";
    public String  	m_twitterURL = "https://www.twitter.com/examplestudio";
    /**
     * Time of the first rewarded press. 0 means not rewarded yet, and both values are persisted by
     * saveConfig.
     */
    public long m_lastFacebookPress = 0;
    public long m_lastTwitterPress = 0;
    
    /**
     * True while the sale runs; setup and every update recompute it from m_actionTime.
     */
    public boolean	m_action = true;
	public long		m_actionTime = 0;
    
	/**
	 * Rows in display order; m_currPay and every row index used by drawList, Select and pay refer
	 * to this vector.
	 */
	public Vector<PayBut> m_payBut = new Vector<PayBut>();
	
	int FPS = 60;
	/**
	 * One animation step, 1/60, added per update to mTimer (doubled) and mShowFace.
	 */
	float ANIM_UPDATE = 1f / FPS;
	Paint m_paint = new Paint();

    /**
     * These start as defaults; init resets LOG_LINE_H from the free-button image and recomputes
     * LOG_H and ELEMENT_SZ from it, and it drops MAX_LOG_ROWS to 5 on 320-pixel-wide screens.
     */
    int		MAX_LOG_ROWS = 6;
    int 	LOG_LINE_H = 70;
    int 	LOG_H = MAX_LOG_ROWS*LOG_LINE_H;
    int 	ELEMENT_SZ = LOG_LINE_H;
    /**
     * Top margin of the list in pixels: 30 during a sale, 10 otherwise. update sets it, and it
     * also bounds how far the list may overscroll upward.
     */
    int		MIN_Y = 10;
    /**
     * Scroll offset: row i is drawn at i*LOG_LINE_H + MIN_Y - mPos, so a larger mPos moves the
     * rows up.
     */
    float 	mPos;

    static float		mShowFace = 0f;

    /**
     * State of the selection easing: the target offset, the easing phase from 0 to 1, and the
     * distance still left to travel.
     */
    float 	mPosWhenSelected = 0;
    float	mSelectTime = 0;
    float	m_selDiff = 0;
    
    long m_updateTime = 0;
    
    /**
     * Screen width divided by 320; all layout constants are written for a 320-wide screen and
     * multiplied by this.
     */
    float m_scale = 1f;
    
    /**
     * Recomputed on each draw; SCR_H excludes the toolbar height.
     */
    int SCR_W = 320;
    int SCR_H = 480;
    
    /**
     * Index of the selected row, or -1 for none; draw paints the price panel and buy button only
     * when it is 0 or more.
     */
    public int m_currPay = -1;
	   
	//=================================================================
    public PayBut IN_APP_FACE[] = {
	         new PayBut("facebook","Facebook",5,0,0,true,"Like us on Facebook to get more amount FREE."),
	         new PayBut("twitter","Twitter",5,0,0,true,"Follow us on Twitter to get more amount FREE.")
	         };
    
    /**
     * Free offer rows placed at the head of the list; pay sends them by their ids "tapjoy" and
     * "circle".
     */
    public PayBut IN_APP_FREE[] = {
            new PayBut("tapjoy","Free",5,0,0,true,"Get as much Free hints as you can eat!"),
            new PayBut("circle","Free+",1,0,0,true,"Get as much Free hints as you can and even more!")
            };

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves the event unhandled here; all touch handling is done in
		// onTouchEvent.
		return false;
	}
	
	/**
	 * All three standard View constructors run the same setup, so inflating the view from a layout
	 * and creating it in code give the same state.
	 */
	public DrawView(Context context,AttributeSet attrs,int defStyle) 
    //=============================================================
	{
		super(context,attrs,defStyle);
		m_context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setup();
	}

    //=============================================================    	
	public DrawView(Context context,AttributeSet attrs) 
    //=============================================================
	{
		super(context,attrs);
		m_context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setup();
	}

	 
    //=============================================================    	
	public DrawView(Context context) 
    //=============================================================
	{
		super(context);
		m_context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setup();
	}

    //=============================================================    	
    public void setActivity(LayoutBuyCredits a)
    //=============================================================
    {
    	// Must be set before a toolbar tap, because click calls finish and setResult on this
    	// activity.
    	m_activity = a;
    }
    //================================================
    void drawBonusText(Canvas canvas,String txt,float x,float y,float w,float h)
    //================================================
    {
    	   m_font.setColor(255, 255, 255);
    	   // Wrapped lines are cached in m_strings. The frame that finds the cache empty only
    	   // fills it with lines at most w pixels wide and draws nothing; later frames draw the
    	   // cached lines. AnimateSelect empties the cache, so each new selection is wrapped once.
    	   if(m_strings.size() == 0)
    	   {
    		   Text.makeVector(m_font.m_paint, txt, m_strings, (int)w);
    	   }
    	   else
    	   {
               Text.draw(canvas, m_font, (int)x, (int)y, (int)w, m_strings, m_scale);
    	   }
    }


    //================================================    
	@Override
	public void draw(Canvas gl)
	//================================================
	{
    	// Size is read on every frame rather than once, so the layout follows the current view
    	// size.
    	SCR_W = getWidth();
    	SCR_H = getHeight() - m_toolbar.getHeight();
    	
    	// For example, a 480-pixel-wide screen gives 1.5, so the 20-point base font becomes 30.
    	m_scale = myGetWidth1() / 320f;
        
    	// The fonts are created only on the first draw, with the scale in force at that time;
    	// later scale changes do not resize them.
    	if(m_font == null)
    	{
    		m_fontSmall = new Font((int)(15*m_scale));
    		m_font = new Font((int)(20*m_scale));
    		m_fontMedium = new Font((int)(25*m_scale));
    		m_fontBig = new Font((int)(28*m_scale));

    	}
    	
        // Paint order matters: background, chain strip, list, panel, toolbar over the list,
        // description panel and text, then the dialog overlay last so it covers everything.
        m_cache.draw(gl,"bank/bkg.png",0,0);        
        m_font.setColor(255,255,255,255);
        
        drawChain(gl);        
        drawList(gl,mPos,mDragged||mScrolling);
        
        if(m_currPay >= 0)
        {
            PayBut pb = m_payBut.elementAt(m_currPay);	
            drawBonusAndPrice(gl,pb);
            drawBuyButton(gl,pb);
            
            // Without a sale this prompt fills the top line; during a sale, drawBonus puts the
            // countdown at the same y instead.
            if(!m_action)
            {
		        String get_hints = "Get the Extra Hints now!";
		    	int w = m_font.stringWidth2(get_hints);
		    	
		    	m_font.setColor(255,255,255,255);
		    	
		    	float x = (SCR_W-w)/2;
		    	m_font.setColor(255, 255, 255,255);
		    	m_font.drawString(gl, get_hints,x,  25 - 5*m_scale);
            }
        }
        
        m_toolbar.draw(gl);
        
        // Fixed paper panel behind the description of the selected row, drawn whether or not a row
        // is selected.
        drawDlg(gl,(int)(130 * m_scale),(int)(220 * m_scale),(int)(180 * m_scale),(int)(100 * m_scale));
        if(m_currPay >= 0)
        {
	      	 PayBut pb = m_payBut.elementAt(m_currPay);
	         drawBonusText(gl, pb.m_text,150*m_scale,240*m_scale,150*m_scale,80*m_scale);
        }
        
        drawWait(gl);        
	} // draw
    //================================================
    void drawActionTime(Canvas gl)
    //================================================
    {
    	// Remaining sale time in whole seconds. Days fold into the hours: 90061 s gives s=1,
    	// m=1501, h=25, d=1, then m=1 and h=1+24, which shows "25 : 01 : 01".
    	long dif = m_actionTime-System.currentTimeMillis();
    	dif/=1000;
    	
    	int s = (int)(dif%60);
    	int m = (int)(dif/60);
    	int h = m/60;
    	int d = h/24;
    	
    	m%= 60;
    	h%=24;
    	h += d*24;
    	
       	String oldPrice1 = "Limited time offer: ";
       	String oldPrice2 = String.format("%02d : %02d : %02d",h,m,s); 
       	// A fixed-width template used only for centring, so the line does not shift as the digits
       	// change.
       	String oldPrice3 = "00 : 00 : 00";
       	
    	int w1 = m_font.stringWidth2(oldPrice1);
    	float w2 = m_font.stringWidth2(oldPrice2);
    	float w = m_font.stringWidth2(oldPrice3);
    	
    	float x = (SCR_W - (w1+w))/2f;
    	float y = 25 - 5*m_scale;
    	
    	m_font.setColor(255,255,255,255);
    	m_font.drawString(gl, oldPrice1, x, y);
    	m_font.drawString(gl, oldPrice2, x+w1+10, y);
    }
    //================================================
    void drawChain(Canvas gl)
    //================================================
    {
    	// Tiles the strip down the right edge, shifted by mPos so it scrolls with the list. With
    	// tiles 100 high and mPos 250, pp is 50 and tiles start at -150, -50, 50 and so on.
    	int hs = getHeight();
    	int st = hs / chain_and_bkg.getHeight();
    	int hc = chain_and_bkg.getHeight();
    	float pp = mPos % chain_and_bkg.getHeight();
        int ww = chain_and_bkg.getWidth();
    	// Starting at -1 and ending at st+1 covers the partly visible tiles at both ends.
    	for(int i=-1;i<st+2;i++)
        {
        	 chain_and_bkg.onDraw(gl,SCR_W-ww,i*hc - pp);
        }
    }
    //================================================
    void drawBuyButton(Canvas gl,PayBut pb)
    //================================================
    {
    	
       	float h_str;
       	
    	int h = 0;
    	int hb;
    	
    	int wb;
    	int xb;
    	float yb;
    	
    	// Free rows get the social-styled button and an icon chosen by id; paid rows get the plain
    	// buy button with the real-money icon.
    	if(pb.free)
    	{
    		hb = button_sub_facebook.getHeight();
    		wb = button_sub_facebook.getWidth();
    		xb = SCR_W - wb;
    		yb = SCR_H - h - button_sub_facebook.getHeight();
    		button_sub_facebook.onDraw(gl, xb, yb);
    		
    		int div = hb - facebook.getHeight();
    		if(pb.m_id.compareTo("facebook") == 0)
    			facebook.onDraw(gl, xb, div+yb);
    		else 
    		if(pb.m_id.compareTo("twitter") == 0)
    			twitter.onDraw(gl, xb, div+yb);
    		else
    		{
    			button_sub_buy_real.onDraw(gl, xb, div+yb);
    		}
    		
    	}
    	else
    	{
    		hb = button_sub_buy.getHeight();
    		wb = button_sub_buy.getWidth();
    		xb = SCR_W - wb;
    		yb = SCR_H - h - button_sub_buy.getHeight();
    		button_sub_buy.onDraw(gl, xb, yb);

    		int div = hb - button_sub_buy_real.getHeight();
    		button_sub_buy_real.onDraw(gl, xb, div+yb);
    		
    	}

    	// Rebuilt on every frame so that click hit-tests the button as last drawn.
    	button_green_rect = new ofRectangle(xb,yb,wb,hb);
    	
    	String buy = "Buy";
    	if(pb.free)
    		buy = "Get";
   		float w = m_fontBig.stringWidth2(buy);
   		
   		// The label is centred in an area 90*scale wide that starts 80*scale into the button. At
   		// scale 1, a 40-pixel-wide "Buy" starts at xb+80+25.
   		float xx = 80*m_scale;
   		float www = 90*m_scale;

   		xx = xb + xx + (www - w)/2;
   		h_str = m_fontBig.stringHeight(buy);
   		m_fontBig.drawString(gl, buy, xx, yb + (hb - h_str)/2 - 5*m_scale);
    }
    //================================================
    void drawBonusAndPrice(Canvas gl, PayBut pb)
    //================================================
    {
		String txt;

		float xx;
		int w;
		
    	// Stores the panel geometry in the shared x_end_price, y_end_price, w_end_price and
    	// h_end_price fields, which drawHint reads, so this must run before drawHint.
    	w_end_price = end_price.getWidth();
    	h_end_price = end_price.getHeight();
    	
    	y_end_price = (int)(120 * m_scale);
    	x_end_price = 160 * m_scale;
    	
    	int div = getDivBonus();

    	// The bonus border sits a quarter of the panel width to the right and getDivBonus below
    	// the panel.
    	float x_bonus_border = x_end_price + w_end_price/4;

    	bonus_border.onDraw(gl, x_bonus_border, y_end_price + div);
    	
    	end_price.onDraw(gl, x_end_price, y_end_price);
    	
    	
    	float x_old_price = x_end_price + getDivOldPrice();
    	
    	// The crossed-out old price and the sale banner appear only during a sale.
    	if(m_action)
    	{
        	old_price.onDraw(gl,x_old_price,y_end_price);
    	}
    	
    	if(m_action)
    	{
        	drawBonus(gl,pb);
        	drawOldPrice(gl,pb,x_old_price);
    	}

    	
    	// Free offer rows show a range "hint...bonus1". Every other row shows the total that
    	// getInAppMoney would grant: hint+bonus1, plus bonusAction during a sale.
    	if(pb.free && pb.m_id.compareTo("facebook") != 0 && pb.m_id.compareTo("twitter") != 0)
			txt = "" + pb.m_hint + "..." + pb.m_bonus1;
    	else
			if(m_action)
	    		txt = "" + (pb.m_hint + pb.m_bonus1 + pb.m_bonusAction);
			else
				txt = "" + (pb.m_hint + pb.m_bonus1);
    		
    	drawHint(gl,txt);

    	// -----Bonus border--------------------
    	
    	if(pb.free)
			txt = "Exclusive!";
    	else
    		txt = "Bonus  " + pb.m_bonus1;

      	// Centres the bonus caption horizontally and vertically inside the border image.
      	w = m_font.stringWidth2(txt);
      	int fh;
    	xx = x_bonus_border + (bonus_border.getWidth() - w)/2;
    	m_font.setColor(255, 255, 255);
    	fh = m_font.getLabelHeight("A");
    	m_font.drawString(gl,txt,xx,y_end_price + div + (bonus_border.getHeight() - fh)/2);
    	
    }
    //================================================
    void drawBonus(Canvas gl, PayBut pb)
    //================================================
    {
		int w;
		float xx,yy,h_str;
		int ww;
		String txt;

	  	h_str = m_fontMedium.stringHeight("A");

      	// Sale extras: a banner at the top, a plate with "+bonusAction" and an arrow beside it,
      	// then the countdown line.
      	m_cache.draw(gl,"bank/time_sale.png",0,-5*m_scale);
      	
  		ww = m_cache.getWidth("bank/sale_score.png");
      	yy = 46*m_scale;
      	
      	xx = 170*m_scale;
      	m_cache.draw(gl,"bank/sale_score.png",xx,yy);
      	
      	int aw = m_cache.getWidth("bank/arrow.png");
      	m_cache.draw(gl,"bank/arrow.png",xx - aw,yy + m_cache.getHeight("bank/sale_score.png")/2  + 20*m_scale);

    	
		txt = "+ " + pb.m_bonusAction;
      	w = m_fontMedium.stringWidth2(txt);
      	
      	// Casting to int keeps the text on whole pixels when it is centred on the plate.
      	float xt = (int)((ww -w)/2 + xx);
      	float yt = (int)((m_cache.getHeight("bank/sale_score.png") - h_str)/2 + yy);
    	m_fontMedium.setColor(255, 255, 255,255);
    	m_fontMedium.drawString(gl,txt,xt,yt - 3*m_scale);
    	
    	// draw real money plashka
    	
    	xx = (int)(xx + 17*m_scale);
    	// Centres the currency icon vertically on the plate, 17*scale in from its left edge.
    	yy = (m_cache.getHeight("bank/sale_score.png") - real_money_plashka.getHeight())/2 + yy - 3*m_scale;
    	
    	real_money_plashka.onDraw(gl, xx, yy);
    	
    	drawActionTime(gl);
    	
    }
    //================================================
    void drawHint(Canvas gl, String txt)
    //================================================
    {
		float xx,yy;
    	
		// Uses the panel geometry stored by drawBonusAndPrice: the icon sits 34*scale into the
		// panel and the text 15*scale after the icon.
		xx = x_end_price + 34*m_scale;
    	yy = y_end_price + (h_end_price - real_money_plashka.getHeight())/2;
    	real_money_plashka.onDraw(gl, xx, yy);
      	
      	xx += real_money_plashka.getWidth();
    	
    	xx = xx + 15*m_scale;
    	yy = y_end_price + (h_end_price - m_font.getLabelHeight("A")) /2;
    	
    	m_font.setColor(255,255,255);
    	m_font.drawString(gl,txt,xx,yy);
    }
    //================================================
    void drawOldPrice(Canvas gl, PayBut pb, float x_old_price)
    //================================================
    {
		float xx,yy;
		int w;
		String txt;
    	// Same label rule as the panel, without the sale bonus, because this is the price before
    	// the discount.
    	if(pb.free && pb.m_id.compareTo("facebook") != 0 && pb.m_id.compareTo("twitter") != 0)
			txt = "" + pb.m_hint + "..." + pb.m_bonus1;
    	else
			txt = "" + pb.m_hint;
      	
    	w = m_fontSmall.stringWidth2(txt);
    	
    	xx = (int)((old_price.getWidth() - w)/2 + x_old_price);
    	m_fontSmall.setColor(255,255,255);
    	yy = y_end_price + m_fontSmall.getLabelHeight("A") - 2*m_scale;
    	
    	m_fontSmall.drawString(gl,txt,xx,yy);
    	// Shifts left by half of the line's overhang beyond the text, so the strike line is
    	// centred on the text.
    	xx-=(line_crossed.getWidth() - w)/2;
    	line_crossed.onDraw(gl, xx, yy);
    	
    }
    //================================================    
    int getDivBonus()
    //================================================
    {
    	// Panel offsets in 320-wide units, scaled to the screen.
    	return (int)(51 * m_scale);
    }

    //================================================    
    int getDivOldPrice()
    //================================================
    {
    	return (int)(70 * m_scale);
    }
    //================================================

	@Override
	public boolean onTouchEvent(MotionEvent event) 
    //================================================
    	{
    		int x = (int)event.getX();
    		int y = (int)event.getY();
    		
    		// A down event starts a drag, up ends it, and move scrolls. Each event repaints and is
    		// consumed.
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			StartDrag(x,y);
    		}
    		else 
        	if(event.getAction() == MotionEvent.ACTION_UP)
    		{
        		EndDrag(x,y);
    		}
        	
    		if(event.getAction() == MotionEvent.ACTION_MOVE)
    		{
    			Drag(x,y);
    		}

    		invalidate();
    		return true;
    	}

    //================================================    	
	public void setup()
    //================================================
    	{
    		// Resets scrolling state, builds everything in init, then sets the initial offset and
    		// the sale flag.
    		mVelocity = 0;
    		mPos = 0;
    		mShowFace = 0;
    		init();
    		// Offset from the row count minus 100 rows, passed to Utils.ofClamp with 0 as the
    		// lower bound.
    		mPos = (m_payBut.size() - 100) * LOG_LINE_H;
    		mPos = Utils.ofClamp(mPos,0,mPos);
    		
    		Utils.LogEvent("BuyCreditsScr");
    		
    		// The sale flag is set here as well as in update, so drawing that happens before the
    		// first update already uses the right layout.
    		long dif = m_actionTime - System.currentTimeMillis();
    		if(dif >= 0 && m_actionTime != 0)
    			m_action = true;
            else
            	m_action = false;
    		
    		// Scrolls with easing toward the row that init preselected.
    		if(m_currPay >= 0)
    			AnimateSelect(m_currPay);
    	}
    
    //=========================================================
    void init()
    //=========================================================    
	{
		// Loads persisted press times and points before the list is built.
		loadConfig();
		
		// Clearing first keeps a repeated init from duplicating rows.
		m_payBut.clear();
		
		m_payBut.add(IN_APP_FREE[0]);
		m_payBut.add(IN_APP_FREE[1]);
		
		// Paid rows from the config file go between the free rows and the social rows.
		loadAndParseConfig();
		
		{
			m_payBut.add(IN_APP_FACE[0]);
			m_payBut.add(IN_APP_FACE[1]);
		}
		
		m_waitCrystal = new Vector<Sprite>();
        // Loads frames numbered 1 to 6.
        for(int i = 1;i < 7;i++)
        {
	        Sprite spr = new Sprite(m_context,"wait/waiting_anim_0" + i + ".png",Utils.getScreenWidth(m_context));
	        m_waitCrystal.add(spr);
        }
        
		
		m_toolbar = Toolbar.getInstance();

		{
			m_cache = ImageCache.getInstance();
			
		    arrow = new Sprite(m_context,"bank/arrow.png");
		    
			bonus_border = new Sprite(m_context,"bank/bonus_border.png");
			
			button_buy_free = new Sprite(m_context,"bank/button_buy_free.png");
			button_buy_price = new Sprite(m_context,"bank/button_buy_price.png");
			button_buy_select = new Sprite(m_context,"bank/button_buy_select.png");
			
			button_sub_buy = new Sprite(m_context,"bank/button_sub_buy.png");
			button_sub_facebook = new Sprite(m_context,"bank/button_sub_facebook.png");
			button_sub_twitter = new Sprite(m_context,"bank/button_sub_twitter.png");
			
			chain_and_bkg = new Sprite(m_context,"bank/chain_and_bkg.png");
			end_price = new Sprite(m_context,"bank/end_price.png");
			for_sale_line = new Sprite(m_context,"bank/for_sale_line.png");
			
			old_price = new Sprite(m_context,"bank/old_price.png");
			real_money_plashka = new Sprite(m_context,"bank/real_money_plashka.png");
			button_sub_buy_real = new Sprite(m_context,"bank/button_sub_buy_real.png");
			
			button_green_rect = new ofRectangle(0,0,0,0);
			facebook = new Sprite(m_context,"bank/button_sub_facebook_icon.png");
			twitter = new Sprite(m_context,"bank/button_sub_twitter_icon.png");
			line_crossed = new Sprite(m_context,"bank/line_crossed.png");
		}
		
		if(Utils.getScreenWidth(m_context) == 320)
			MAX_LOG_ROWS = 5;
		
        // Row height is the free-button image height plus a 20-pixel gap; LOG_H and ELEMENT_SZ
        // depend on it, so they are recomputed after it.
        LOG_LINE_H = button_buy_free.getHeight()+20;
        LOG_H = MAX_LOG_ROWS*LOG_LINE_H;
        ELEMENT_SZ = LOG_LINE_H;
		// Preselects index 2, which is the first config row, or the Facebook row when the config
		// adds none.
		if(m_payBut.size() > 2) 
			m_currPay = 2;
			
		// Starts the update loop; the toolbar paths in click stop it before finishing the
		// activity.
		startTimer();
        m_isInit = true;
        
         
	} // init    

   //=========================================================
	public void update()
    //=========================================================
	{
		
    	// Advances the dialog and wait animations before the scroll logic runs.
    	UpdateDlg();
		{
			long dif = m_actionTime - System.currentTimeMillis();

			if(dif >= 0 && m_actionTime != 0)
           	 {
           		m_action = true;
           	 }
             else
             {
             	m_action = false;
             }
           	
           	if(m_action)
           	{
           		MIN_Y = 30;
           	}
           	else
           		MIN_Y = 10;
		}
           	
			
		// While a finger is down, mTimer grows by 2/60 per update; EndDrag divides by it.
		if(mDragged)
		{
			mTimer += ANIM_UPDATE * 2;
		}
		
		mScrolling = false;
		// update never reduces mVelocity; it is zeroed only by StartDrag or by the springback
		// branches below.
		if(Math.abs(mVelocity) > 2)
		{
			mPos += mVelocity;
			mScrolling = true;
		}

		// Bottom limit y1. With 8 rows, LOG_LINE_H 100, LOG_H 600 and scale 1.5: y=800,
		// y-LOG_H=200, clamped to 0..700 stays 200, then +100+75 gives 375.
		float y = m_payBut.size()*LOG_LINE_H;
		float y1 = y - LOG_H;
		y1 = Utils.ofClamp(y1, 0, y-LOG_LINE_H) + 100 + 50 * m_scale;

		if(mPos < MIN_Y*-1)
		{
			// For example, mPos -50 becomes -50+5+1 = -44, then closes in on 0 over the next
			// updates.
			mPos += -mPos/10 + 1;					// return to TOP position
			mPos = Utils.ofClamp(mPos, mPos, 0);
			mVelocity = 0;
		}
		else
		if(mPos > 0)
		{
		 	if(mPos > y1)
		 	{
		 		// For example, mPos 400 with y1 375 becomes 400-(2.5+1) = 396.5.
		 		mPos -= (mPos - y1)/10 + 1;		// return to BOTTOM position
		 		mPos = Utils.ofClamp(mPos,y1,mPos);
		 		mVelocity = 0;
		 	}
		}

		// Fades in over about 60 updates and stops at 1.
		if(mShowFace < 1) mShowFace += ANIM_UPDATE;
		
		// Each update moves mPos by sin(phase) times the distance left, and the phase rises by
		// 0.02 per update up to 1. The first step moves nothing, since sin(0) is 0, and the easing
		// lasts about 50 updates.
		if(mSelectTime < 1 && mPos != mPosWhenSelected)
		{
			float diff = (float)Math.sin(mSelectTime) * m_selDiff;
			m_selDiff -= diff;
			mPos += diff;
		}
		mSelectTime += 0.02f;
		mSelectTime = Utils.ofClamp(mSelectTime, 0, 1);

		//--- draw ---
		invalidate();
		
	} // update
    //=================================================
    void drawList(Canvas gl, float aPos, boolean aScroller)
    //=================================================
    {   	   	
		// Draws only the rows that fall within the visible window plus one row above and one
		// below, so partly visible rows appear while scrolling.
		int start = 0;
		int end = 0;
		
		end = m_payBut.size();
		
		float minY,maxY, x,y,s;
		minY = MIN_Y; // top border	
		maxY = minY + (MAX_LOG_ROWS-1) * LOG_LINE_H; // bottom border
		
		for(int i=start;i < end;i++)
		{
			x = -5*m_scale;
			// The same row-position formula that update, Select and calcPos rely on.
			y = i*LOG_LINE_H + minY - aPos;  
			if(y < minY - LOG_LINE_H || y > maxY + LOG_LINE_H)
	        		 continue;
			
	         s = 1;
	         int alfa = (int)(255*s);
			
	         PayBut pb = m_payBut.elementAt(i);
			 drawLine(gl,pb,x,y,s,alfa);
			
			 // The highlight is drawn over the selected row after the row itself.
			 if(i == m_currPay)
			 	 button_buy_select.onDraw(gl, x, y);
		}		
    }
    
    //=================================================
    void drawLine(Canvas gl,PayBut pb,float x, float y, float s,float alfa)
    //=================================================
    {
		
    	int hb;
    	
    	if(pb.free)
    	{
    		button_buy_free.onDraw(gl, x, y);
    		hb = button_buy_free.getHeight();
    	}
    	else
    	{
    		button_buy_price.onDraw(gl, x, y);
    		hb = button_buy_price.getHeight();
    	}
    		
       	
    	int w;
	    float h_str;
	    String pr;

    	if(pb.free)
    	{
    	   	// Free rows show their price text, which is the row's label, centred on the button.
    	   	w = m_font.stringWidth2(pb.price);
    	   	
           	float xx = x + (button_buy_free.getWidth() - w)/2;
           	h_str = m_font.stringHeight("A");
           	
           	m_font.drawString(gl, pb.price, xx, y + (hb - h_str)/2.f- 3 * m_scale);
           	
    	}
    	else
    	{
    		pr = "$" + pb.price;
           	w = m_fontBig.stringWidth2(pr);
           	// The paid label is centred using the free-button width and gets a "$" prefix.
           	float xx = (int)((button_buy_free.getWidth() - w)/2 + x);
           	
   			float yy;
           	// During a sale the label is raised by 22*scale to leave room for the "Discount!"
           	// caption.
           	if(m_action)
           	{
               	h_str = m_fontBig.stringHeight(pr);
               	yy = y + (hb - 22 * m_scale - h_str)/2.f;
           	}
           	else
           	{
               	h_str = m_fontBig.stringHeight(pr);
               	yy = y + (hb - h_str)/2.f;
           	}
           	
           	m_fontBig.drawString(gl, pr,xx,yy);
    	}
    	
    	if(m_action)
    	{

    		// Sale banner and caption, drawn over every row during a sale.
    		for_sale_line.onDraw(gl, x, y - 4 * m_scale);
    		
    		String act = "Discount!";

    		w = m_fontSmall.stringWidth2(act);
    		float xx = (int)((for_sale_line.getWidth() - w)/2 + x);
    		
    		m_fontSmall.drawString(gl, act, xx, y + 47*m_scale);
    	}
    }
    //==========================================
    public boolean StartDrag(int x, int y)
    //==========================================
    {
                   // stop scrolling from touch
       if(IsDlg())
       {
       		// A touch-down while the dialog is shown only hides it; mDragged stays false, so the
       		// matching move and up events are ignored.
       		HideDlg();
       }
       else      	   
       {    		            	
              	mDragged	=true;

              	mDragX		=x; 
              	mStartDragX	=x; 
              	mDragY		=y;
              	mStartDragY	=y;

              	mDist		=0;
              	mTotalDist	=0;						// stop scrolling *****	
              	mVelocity   =0;
              	// Zeroing the timers means a new fling speed is measured only from this drag.
              	mLastTimer = mTimer = 0;
       }
       return true;
    }

    //================================================
    public boolean Drag(int x, int y)
    //================================================
    {
	    	if(!mDragged)
	    		return false;
    		
    	// Moves to the right of the list column do not scroll, so touches on the price panel leave
    	// the list in place.
    	if(x > button_buy_price.getWidth())
    		return false;
    	
    	// Moving the finger up gives a positive delta, which raises mPos and moves the rows up
    	// with the finger.
    	mDist = mDragY-y;	
 	    mPos += mDist; 

        mTotalDist += mDist;
    	
    	mDragX = x;
    	mDragY = y;

    	mLastTimer = mTimer;

    	return true;
    } // Drag
    public boolean EndDrag(int x,int y)
    //========================================================
    {
    	if(!mDragged)  return false;
    	
    	// Fling speed comes from the last move delta only. A 12-pixel last move after mTimer
    	// reached 0.1 gives 12/0.1/60*2 = 4 pixels per update.
    	if(mDist != 0 && mLastTimer != 0) 
	    	{
	       		mVelocity = mDist / mLastTimer / FPS * 2;
	       		mTimer = 0;
	    	}
       	mDragged = false;
       	// A tap is a release with a fling speed under 2 that landed within 15 pixels of the
       	// touch-down point.
       	if(Math.abs(mVelocity) < 2 && Utils.ofDist(mStartDragX, mStartDragY, x, y) < 15)
       	{
       		click(x,y);
       	}
       	else 
       		m_updateTime = System.currentTimeMillis();
       	
        	return true;
    }
    //================================================
    public boolean click(int x,int y)
    //================================================
    {
      // While the wait dialog is up, as during a purchase, taps do not close it; a plain message
      // dialog closes on any tap.
      if(IsDlg())
      {
      	  if(!m_showWait)
      	  	HideDlg();
      }
      else
      {
	      // toolbar button index
	      int butClick = m_toolbar.pick(x,y);
	      // BACK closes the screen without a result. HOME, REC and BATTLE return a page code to
	      // the caller.
	      if(butClick == Toolbar.BACK_BUT)
	      {
	    	  stopTimer();
	    	  m_activity.finish();
	      }
	      else
	      {
		      if(butClick == Toolbar.HOME_BUT) 
		      {
		    	  m_toolbar.setColor(Toolbar.HOME_BUT,true);
		    	  stopTimer();
		    	  m_activity.setResult(VikingsActivity.RELOADHOME_PAGE);
		    	  m_activity.finish();
		      }
		      else if(butClick == Toolbar.REC_BUT) 
		      {
		    	  m_toolbar.setColor(Toolbar.REC_BUT,true);
		    	  stopTimer();
		    	  m_activity.setResult(VikingsActivity.RELOADREC_PAGE);
		    	  m_activity.finish();
		      }
		      else if(butClick == Toolbar.BATTLE_BUT) 
		      {
		    	  m_toolbar.setColor(Toolbar.BATTLE_BUT,true);
		    	  stopTimer();
		    	  m_activity.setResult(VikingsActivity.RELOADBATTLE_PAGE);
		    	  m_activity.finish();
		      }
	      
	          // Every toolbar result except BACK, including HOME, REC and BATTLE, still goes on to
	          // the buy-button and row hit tests.
	          if(button_green_rect.pick(x, y))
             {
             	pay(m_currPay);
             }
             else
             	Select(mPos,x,y);
          }
      }
      return true;
    } // click
    //=================================================
    void Select(float aPos,float xx, float yy)
    //=================================================
    {
 	   float y;
 	   float minY,maxY;
 	   
 	   // Only rows lying wholly inside the window can be picked, and the first row whose band
 	   // contains the touch y is chosen.
 	   minY = MIN_Y; // top border
       maxY = minY + (MAX_LOG_ROWS-1) * ELEMENT_SZ; // bottom border
       
       for(int i=0;i<m_payBut.size();i++)
       {
	   		y = i*ELEMENT_SZ + minY - aPos;  
	        if(y < minY || y > maxY)
	        		continue;
	         		 
	      	 if(yy > y && yy < y + ELEMENT_SZ)     
	         {       		
	             	AnimateSelect(i);
	             	break;
	         }
      }
      
    }
    //=================================================
    void AnimateSelect(int i)
    //=================================================
    {
      // Sets the easing target for the row and the distance to cover, and clears the wrapped-text
      // cache so the new description is wrapped again.
      mPosWhenSelected = calcPos(i);
      m_currPay = i;
      
      m_strings.clear();
      mSelectTime = 0;

      m_selDiff = mPosWhenSelected - mPos;
    	
    }
    //=================================================
    void pay(int idx)
    //=================================================
    {
    	// Free rows are sent to their action by id, and any other free id does nothing. Paid rows
    	// show a wait dialog that taps cannot dismiss, then request the purchase.
    	if(m_payBut.elementAt(idx).free)
    	{
    		PayBut b = m_payBut.elementAt(idx);
    		if(b.m_id.compareTo("circle") == 0)
    		{
    			openAppCircle();
    		}
    		else if(b.m_id.compareTo("tapjoy") == 0)
    		{
    			tapjoyShowOffers();
    		}
    		else if(b.m_id.compareTo("facebook")==0)
    			facebookLike();
    		else if(b.m_id.compareTo("twitter")==0)
    			openTwitterPage();
    	}
    	else
    	{
    		showDlg("Wait...", true);
    		purchaseCredits(idx);
    		
    		String buf = "BuyCreditsBtn: " + m_payBut.elementAt(idx).m_id;
    		Utils.LogEvent(buf);
    	}
    }
    //=================================================
    float calcPos(int i)
    //=================================================
    {
    	// Target offset that places row i about 200 pixels below the top, clamped between -MIN_Y
    	// and a bottom limit. With LOG_LINE_H 100 and MIN_Y 10, row 3 gives 300+10-200 = 110. An
    	// index beyond the list returns the last row's raw value.
    	float y=0;
 	    float minY;
 	   
 	   minY = MIN_Y; // top border
 	   
 		   for(int j = 0;j < m_payBut.size();j++)
 		   {
 			   y = j*LOG_LINE_H + minY - 200;  
 			   if(j == i)
 			   {
 				   if(y < MIN_Y*-1)y = MIN_Y*-1;
	        		 
        		   // Bottom limit: total height minus the visible rows, plus MIN_Y, 100 and
        		   // 50*scale.
        		   float m = m_payBut.size()*LOG_LINE_H - MAX_LOG_ROWS*LOG_LINE_H + MIN_Y + 100;
        		  
        		   m+= 50 * m_scale;
        		   
        		   if(y > m) y=m;
 				   break;
 			   }
 		   }	

    	return y;
    }

    //================================================
    void openAppCircle()
    //================================================
    {
    }
    
  //================================================
    void tapjoyShowOffers()
    //================================================
    {
    	// Shows the offers, then asks for the current point total; the answer arrives through the
    	// notifier callbacks.
    	TapjoyConnect.getTapjoyConnectInstance().showOffers();
    	tapjoyUpdate();
    }
    
    @Override
	public void getUpdatePoints(String currencyName, int pointTotal) 
	{
		Debug.i("-----------------------------------");
		Debug.i("getUpdatePoints");
		Debug.i("currencyName: " + currencyName);
		Debug.i("pointTotal: " + pointTotal);
		try
		{
			// Only growth is rewarded. If the stored total is 25 and the service reports 40, 15
			// hints are added and 40 is saved. The new total is saved before the reward, and any
			// exception is swallowed.
			int diff = pointTotal - mTapPoints;
			if(diff > 0)
			{
				mTapPoints = pointTotal;
				saveConfig();
				AddExtraHints(diff);
				Utils.LogEvent("TapPoints: " + mTapPoints);
			}
		}
		catch(Exception e)
		{
			
		}
		
		Debug.i("-----------------------------------");
	}

	@Override
	public void getUpdatePointsFailed(String error) 
	{
		Debug.i("-----------------------------------");
		Debug.i("getUpdatePointsFailed");
		Debug.i(error);
		Debug.i("-----------------------------------");
	}
    
    //================================================
    void tapjoyUpdate()
    //================================================
    {
    	Debug.i("-----------------------------------");
    	Debug.i("tapjoyUpdate");
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
        // the result arrives in getUpdatePoints() or getUpdatePointsFailed()
        Debug.i("-----------------------------------");    	
    }
  //=========================================================
    final String FACEBOOK_PRESS = "facebook_press";
    final String TWITTER_PRESS = "twitter_press";
    final String TAPJOY = "tapjoy";

    
    void saveConfig()
    //=========================================================
	{

		// Writes all three values together; commit writes synchronously.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_context);
        SharedPreferences.Editor editor = settings.edit();

        
        editor.putLong(FACEBOOK_PRESS, m_lastFacebookPress);
        editor.putLong(TWITTER_PRESS, m_lastTwitterPress);
        editor.putInt(TAPJOY, mTapPoints);
        editor.commit();
	}
    //=========================================================
	void loadConfig()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_context);	        
		
        // Missing keys default to 0, which means not yet pressed and no points.
        m_lastFacebookPress = settings.getLong(FACEBOOK_PRESS, 0);
        m_lastTwitterPress = settings.getLong(TWITTER_PRESS, 0);
        mTapPoints = settings.getInt(TAPJOY, 0);
	}
    //=========================================================
	public int getInAppMoney(String id)
	{
		// Returns the grant of the first row with a matching id (hint+bonus1, plus bonusAction
		// during a sale), or -1 when no row matches.
		for(int i = 0; i < m_payBut.size(); i++)
		{
			PayBut b = m_payBut.elementAt(i);
			
			if(b.m_id.compareTo(id) == 0)
			{ 
				if(m_action)
					return b.m_hint + b.m_bonus1 + b.m_bonusAction;
				else
					return b.m_hint + b.m_bonus1;
			}
		}
		return -1;
	}
    //================================================
    void facebookLike()
    //================================================
    {
		// reward only the first press
		if(m_lastFacebookPress == 0)
		{
			Utils.LogEvent("Open facebook");
			
			int hints = getInAppMoney("facebook");
			
			// The press time is stored and saved before the reward, so later presses are not
			// rewarded again.
			m_lastFacebookPress = System.currentTimeMillis();
			saveConfig();
			AddExtraHints(hints);
		}

		Utils.openURL(m_context, m_facebookURL);
    }
  //================================================
    void openTwitterPage()
    //================================================
    {
    	// reward only the first press
    	if(m_lastTwitterPress == 0)
    	{
			Utils.LogEvent("Open twitter");
			
			int hints = getInAppMoney("twitter");

			m_lastTwitterPress = System.currentTimeMillis();
			saveConfig();
			AddExtraHints(hints);
			// After its reward the Twitter row leaves the list; the Facebook row stays.
			removeInapp("twitter");
			
    	}
		
		Utils.openURL(m_context, m_twitterURL);
    }
    //================================================
    void removeInapp(String but)
    //================================================
    {
    	for(int i = 0; i < m_payBut.size(); i++)
    	{
    		PayBut b = m_payBut.elementAt(i);
    		if(b.m_id.compareTo(but) == 0)
    		{
    			// After a removal the selection moves to the middle index; for example, 5
    			// remaining rows select index 2.
    			m_payBut.remove(i);
    			m_currPay = m_payBut.size() / 2;
    			break;
    		}
    	}
    }
    //================================================
    void purchaseCredits(int idx)
    //================================================
    {
    	// The product id is the row id; in debug builds it becomes Android billing's static test
    	// product, which always reports a purchase.
    	String item = m_payBut.elementAt(idx).m_id;
    	
    	if(Debug.debugEnable)
    		item = "android.test.purchased";
    	
    	// The context must be a LayoutBuyCredits, since it is cast to one to reach the billing
    	// service.
    	DalbeLioBilling billing = ((LayoutBuyCredits)m_context).getBillingService();
    	
    	String developerPayload = "";
    	
    	billing.mBillingService.requestPurchase(item, developerPayload);
    }
	
    //================================================
    void AddExtraHints(int h)
    // empty here
    //================================================
    {
    	
    }

	boolean m_isInit = false;
	/**
	 * Cache of the selected row's description, wrapped into lines by drawBonusText.
	 */
	Vector<String> m_strings = new Vector<String>(); 
	
    //================================================
    void testInApp()
      {
      }
    //=========================================================
	boolean m_showWait = false;
    boolean m_dlg = false;    
    float	mDlgAnim = 0;
	String m_dlgMsg = "";
    /**
     * A Handler built with no looper binds to the looper of the thread that constructs this view,
     * so UPDATE messages run update on that thread.
     */
    private Handler mHandler = new Handler()
    //===========================================================
    {
            @Override
            public void handleMessage(Message msg) 
            {
                    switch (msg.what)
                    {
                    case UPDATE:
                            update();
                            break;
                    default:
                            // handle system messages
                            super.handleMessage(msg);
                    }
            }
    };    
	//=========================================================
    static final int UPDATE = 1;
    //===========================================================
    boolean IsDlg()
    //===========================================================
    {
        return(m_dlg);
    }
    //---------------------------------------------------
    void showDlg(String msg,boolean wait)
    //---------------------------------------------------
    {
    	m_dlgMsg = msg;
    	m_showWait = wait;
    	m_dlg=true;
    	// Starts the dialog animation at 1; UpdateDlg counts it down.
    	mDlgAnim = 1;
    }
    //---------------------------------------------------
    void showDlg(boolean ret)
    //---------------------------------------------------
    {
    	String msg = "";
    	// Reads m_currPay without a range check, so a row must be selected. Only paid rows get the
    	// crystal-count text; free rows leave the message empty.
    	PayBut pb = m_payBut.elementAt(m_currPay);
    	if(!pb.free)
		if(m_action)
			msg = "add " + (pb.m_bonus1 + pb.m_hint + pb.m_bonusAction) + " crystals";
		else
			msg = "add " + (pb.m_bonus1 + pb.m_hint) + " crystals";
    	// ret chooses between the success text and the failure text.
    	if(ret)
    		showDlg(msg,false);
    	else
    		showDlg("No fucking crystals!", false);
    }
    //---------------------------------------------------
    public void HideDlg()
    //---------------------------------------------------
    {
        m_dlg = false;
    }
    //---------------------------------------------------
    void ClickDlg(int x,int y)
    //---------------------------------------------------
    {
    	if(m_dlg)
            HideDlg();
    }

    //=========================================================
    public void UpdateDlg()
    //=========================================================
    {
        if(m_dlg)
        {
             // Falls by 5/60 per update, which takes about 12 updates to reach 0.
             if(mDlgAnim > 0) mDlgAnim -= 5.f / FPS;
             else
                     mDlgAnim = 0;

             // Advances 10/60 of a frame per update, so the frame changes every 6 updates and
             // wraps after the last frame.
             m_waitStep += 10.f / FPS;
             if(m_waitStep >= m_waitCrystal.size())
             	m_waitStep = 0;
        }
    }
	float m_waitStep = 0;
    //=========================================================
    void startTimer()
    //=========================================================
    {
        // Removing before posting leaves only one chain of the update task queued.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
        Debug.i("start timer");
    }
    //=========================================================
    void stopTimer()
    //=========================================================
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
        Debug.i("stop timer");
    }
    //=========================================================
    private Runnable mUpdateTimeTask = new Runnable()
    {
             @Override
             public void run()
             {
                     // Posts UPDATE so that update runs inside the handler.
                     Message m = new Message();
                     m.what = UPDATE;
                     
                     mHandler.sendMessage(m);

                     // Reposting itself repeats the task each time the looper reaches it again;
                     // stopTimer ends the chain by removing the queued runnable.
                     mHandler.post(this);
             }
    }; 
    //=========================================================
    void loadAndParseConfig()
    //=========================================================
    {
    	// The config file is read from the app's path returned by Utils.getAppPath.
    	String fname = Utils.getAppPath(m_context) + "/";
    	
		fname+="config.txt";
    	
    	try
		{

    		FileInputStream fs= new FileInputStream(fname);
            DataInputStream das = new DataInputStream(fs);
	    	String str;
        
	    	// Header line: the second comma-separated field is the sale end time in seconds.
	    	str = das.readLine();
	    	
	    	if(str != null && str.length() > 0)
	    	{

	    		StringParser sp = new StringParser(str,",");
				sp.next();

				String endTime = sp.next();

                long sysT;

                try
                {
                    sysT = System.currentTimeMillis();

                    // Seconds are converted to milliseconds, so 90 becomes 90000. A parse failure
                    // leaves m_actionTime unchanged.
                    m_actionTime = 1000 * Long.parseLong(endTime.trim());
                    long diff = m_actionTime-sysT;

                    Debug.i("" + diff);

                }
                catch(Exception e)
                {
                }

	    		// Reads one row per line until the first empty line or the end of the file.
	    		while(true)
		    	{
			    	str = das.readLine();
			    	if(str == null || str.length() == 0)
			    		break;
	
					sp = new StringParser(str,",");
					// Row fields in order: id, hints, bonus, sale bonus, price, then the rest of
					// the line as the description.
					String id = sp.next();
					String cred = sp.next();
					String bonusCred = sp.next();
					String actionBonus = sp.next();
					String price = sp.next();
					String text = sp.end();
					
					// Rows from the config are always paid rows.
					PayBut pb = new PayBut(id,price,cred,bonusCred,actionBonus,false,text);
					m_payBut.add(pb);
		    	}
	    	}
	    	// Errors are swallowed. A missing file adds no paid rows and leaves m_actionTime at 0,
	    	// so there is no sale.
	    	das.close();
		}
		catch(Exception e)
		{
			
		}
    	
    } // loadAndParseConfig()
    //=========================================================
	
	public int myGetWidth1()
    //=========================================================
    {
		// Screen width from Utils, not the view width.
		return Utils.getScreenWidth(m_context);
    }   

    //=========================================================	
    int 	y_end_price;
    float 	x_end_price;
    int 	w_end_price,h_end_price;

    //=========================================================
    void drawDlg(Canvas c,int x,int y,int w,int h)
    //=========================================================
    {
    	// Nine-slice box: corner images, edges tiled along each side, and the centre tiled in a
    	// grid, all taken from the image cache.
    	int wtl = m_cache.getWidth("bank/paper/border3_01.png");
    	int wtc = m_cache.getWidth("bank/paper/border3_02.png");
    	int wtr = m_cache.getWidth("bank/paper/border3_03.png");
    	int wl = m_cache.getWidth("bank/paper/border3_04.png");
    	int wc = m_cache.getWidth("bank/paper/border3_05.png");
    	int wr = m_cache.getWidth("bank/paper/border3_06.png");
    	
    	int htl = m_cache.getHeight("bank/paper/border3_01.png");
    	int hl = m_cache.getHeight("bank/paper/border3_04.png");
    	int hc = m_cache.getHeight("bank/paper/border3_05.png");
    	int hbl = m_cache.getHeight("bank/paper/border3_07.png");
		
		// Tile count, rounded up by one. For example, w=180 with 20-pixel corners and 30-pixel
		// edge tiles gives 140/30+1 = 5 tiles.
		int wcount = (w - (wtl+wtr))/wtc + 1;
		int hcount = (h - (htl+hbl))/hc + 1;
		
		m_cache.draw(c, "bank/paper/border3_01.png", x, y);		
		for(int i = 0;i < wcount;i++)
			m_cache.draw(c, "bank/paper/border3_02.png", x + wtl + wtc*i, y);
		m_cache.draw(c, "bank/paper/border3_03.png", x + w - wtr, y);
		
		for(int j = 0;j < hcount;j++)
		{
			m_cache.draw(c, "bank/paper/border3_04.png", x, y + htl + hl*j);
			for(int i = 0;i < wcount;i++)
				m_cache.draw(c, "bank/paper/border3_05.png", x + wl + wc*i, y + htl + hl*j);
			m_cache.draw(c, "bank/paper/border3_06.png", x + w - wr, y + htl + hl*j);
		}

		m_cache.draw(c, "bank/paper/border3_07.png", x, y + h - hbl);		
		for(int i = 0;i < wcount;i++)
			m_cache.draw(c, "bank/paper/border3_08.png", x + wtl + wtc*i, y + h - hbl);
		m_cache.draw(c, "bank/paper/border3_09.png", x + w - wtr, y + h - hbl);
    }
    //=========================================================
    void drawWait(Canvas gl)
    //=========================================================
    {
    	if(m_dlg)
        {
    			m_paint.setARGB(200, 0, 0, 0);
	        	// Dims the whole screen, toolbar included, at alpha 200 before drawing the dialog.
	        	gl.drawRect(0,0,SCR_W,Utils.getScreenHeight(m_context),m_paint);

	        	float w = 250 * m_scale;
	        	float h = 150 * m_scale;
	        	
	        	float x = (SCR_W - w)/2;
	        	float y = (SCR_H - h)/2;
	        	
	        	drawDlg(gl, (int)x, (int)y, (int)w, (int)h);
	        	
	        	if(m_showWait)
	        	{
		        	// Uses the truncated m_waitStep as the frame index, so it stays within 0 to 5.
		        	Sprite spr = m_waitCrystal.elementAt((int)m_waitStep);
		        	int ws = spr.getWidth();
		        	int hs = spr.getHeight();
		        	
		        	spr.onDraw(gl, x + w - ws, (h - hs)/2 + y);
	        	}
	        	
	        	int wt = m_font.stringWidth(m_dlgMsg);
	        	int ht = m_font.getLabelHeight(m_dlgMsg);
    		
	    	    // Centres the message in the 250x150 dialog, scaled.
	    	    x+=(w - wt)/2;
	    	    y+=(h - ht)/2;

	    		m_font.setColor(0, 0, 0,255);
	    		m_font.drawString(gl, m_dlgMsg,  x, y);	        	
        }
    }
}
