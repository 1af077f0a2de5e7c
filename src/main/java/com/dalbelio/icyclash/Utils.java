/*
 * Static helpers for the screen, local files and images, logging and URLs. The screen width is
 * normalized by getScreenWidth and used as a folder name. Images are looked up under res/<width>/
 * in assets first, then under images/<width>/ in the app's files directory. ifImagePresents and
 * makeImagePath record found images in a map owned by the caller, keyed by the path with its
 * iphone segment removed. Any Context that reaches getScreenWidth must be an Activity.
 */
package com.dalbelio.icyclash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.Display;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class Utils {
	
	/**
	 * 320, 480, 640 and 800 pass through unchanged. Other widths below 540 become 480, widths from
	 * 540 to 639 become 540, and wider ones stay: 600 gives 540, 360 gives 480 and 720 stays 720.
	 */
	public static int getScreenWidth(Context context)
	{
		
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated						
		
		if(width!=320&&width!=480&&width!=640&&width!=800)
		{
			if(width<540 ) width = 480;
			else if(width>=540 && width<640) width = 540;
		}
		return width;
	}
	
	public static int getScreenHeight( Context context )
	{
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		int h = display.getHeight();
		return h;
	}
	
	public static String getAppPath(Context context)
	{
		File path  = context.getFilesDir();
		return path.getAbsolutePath();
	}
	
	public static String getImagesPath(Context context)
	{
		File path  = context.getFilesDir();
		String paths = path.getAbsolutePath() + "/images/"+ getScreenWidth(context);
		return paths;
	}
	
	/**
	 * Creates images, images/<width> and font under the files directory. The mkdir results are not
	 * checked, so folders that already exist still give true; only an exception gives false.
	 */
	public static boolean createWorkDir(Context context)
	{		
		String path = getAppPath(context);
		path += "/images";
		
		boolean toRet = false;
		
		try
		{
			File file = new File( path );			
			file.mkdir();		
			
			path += "/" + getScreenWidth(context);
			file = new File( path );			
			file.mkdir();
			
			path = getAppPath(context);
			path	+= "/font";
			file = new File( path );			
			file.mkdir();
			
			toRet = true;
		}
		catch(Exception err){}
		
		return toRet;
	}
		
	/**
	 * filename may contain subfolders, and their folders under the images directory are made
	 * first. An existing file is overwritten, and any failure is printed and returns false.
	 */
	public static boolean saveFile( Context context, byte[] file, String filename )
	{
		String name = Utils.getImagesPath(context)+"/"+filename;
		
		try
		{
			createDirs( context, filename );
						
			FileOutputStream out = new FileOutputStream( name, false );
			int len = file.length;
			
			try {
				out.write( file, 0, len );
			} finally {
				out.close();
			}
			
			Debug.i("save file: " + name + " len: " + len );
			
			return true;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Only the part before the last '/' becomes folders: "textures/icons.jpg" makes
	 * images/<width>/textures. A name with no '/', or with only a leading one, makes nothing.
	 */
	public static void createDirs( Context context, String path )
	{
		int index = path.lastIndexOf('/');
			
		if ( index > 0 )
		{
			File f;
			String p = path.substring( 0, index );
			
			String root = getImagesPath(context);
			
			f = new File( root + "/" + p );
			f.mkdirs();
		}
	}
	
	public static boolean fileExist( Context context, String path)
	{
		return new File( path ).exists();
	}
	
	public static String byte2String( byte[] b )
	{
		String ret = null;
		try
		{
			ret = new String( b, "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean ifImagePresents(Context context, String path, Map<String, ImageInfo> imageHash){
		int w = getScreenWidth(context);
		
		path = removeIphonePath(path);

		ImageInfo img = imageHash.get(path);
		
		if( img == null )
		{
			img = new ImageInfo();
			boolean inAssets = Utils.testImageInAssets2(context, path );
			if ( inAssets )
			{
				img.m_inAssets = true;
				String ff = "file:///android_asset/" + "res/" + w + "/" + path;
				img.m_filename = ff;
				imageHash.put( path, img );
				return true;
			}
			else
			{
				Debug.i("file " + path + " not present in assets" );
				String s = getImagesPath(context) + "/" + path;
				File file = new File( s );
				if ( file.exists() )
				{
					Debug.i("file present in filesystem" );
					img.m_inAssets = false;
					img.m_filename = s;
					imageHash.put( path, img );
					return true;
				}
				else
				{
					Debug.i("file not present in filesystem: "+s );
					return false;
				}
			}
		}
		return true;
	}
		
	/**
	 * Opening and closing a descriptor tests whether the asset exists, and any IOException counts
	 * as absent.
	 */
	public static boolean testImageInAssets2( Context context, String path )
	{
		boolean ifAssets = false;
		int w = getScreenWidth(context);
		try
		{
			String ff = "res/" + w + "/" + path;
			context.getAssets().openFd( ff ).close();
			ifAssets = true;
			
		}
		catch( IOException e )
		{
		}
		return ifAssets;
	}
	
	public static String makeImagePath( Context context, String path, Map<String, ImageInfo> imageHash ){
		// path = textures/icons.jpg
		String s;
		path = removeIphonePath(path);
		ImageInfo img = imageHash.get(path);
		if(img == null){
			img = new ImageInfo();
			// if asset dir have local image						
			if(Utils.testImageInAssets2( context, path )){
				s = "file:///android_asset/" + "res/" + getScreenWidth(context) + "/"+ path;
				img.m_inAssets = true;
				img.m_filename = s;
				imageHash.put(path, img);
			}
			else{// or open from local storage
				s = "file://" + getImagesPath(context)+"/"+path;
			}
		}
		else{
			Debug.i("from hash: "+path);
			s = img.m_filename;
		}		
		return s;
	}
	
	/**
	 * Returns null after logging when loading throws or yields no bitmap.
	 */
	public static Bitmap loadBitmap( Context context, String filename )
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapUtil.getBitmapFromAsset( filename, context );
			Debug.i("load texture : "+filename );
		}
		catch ( Exception e)
		{
		}
		
		if ( bitmap == null )
		{
			Debug.e("load texture err: "+filename );
		}
		return bitmap;
	}
	
	/**
	 * A value below min gives min and one above max gives max: (5, 0, 3) gives 3.
	 */
	public static float ofClamp(float value, float min, float max){
		return (value < min) ? min : ((value > max) ? max : value);
	}
	
	public static float ofDist(float x1, float y1, float x2, float y2){
		return (float) Math.sqrt( ( x1-x2 ) * ( x1-x2 ) + ( y1-y2 ) * ( y1-y2 ) );
	}
	
	/**
	 * Always logs locally; events go to the analytics agent only when debugging is off.
	 */
	public static void LogEvent(String s)
	{
		Debug.i(s);
		
	if(!Debug.debugEnable)
		FlurryAgent.logEvent(s);
		
		
	}
	
	public static String getToolbarPath( Context context )
	{
		return getScreenWidth(context) + "/toolbar";
	}
	
	/**
	 * "-1" means no user id has been stored.
	 */
	public static String getUserId( Context context )
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String user_id = settings.getString( "user_id", "-1" );
		
		return user_id;
	}
	/**
	 * Drops everything up to and including "iphone" plus the one character after it:
	 * "gfx/iphone/btn.png" becomes "btn.png". A path without "iphone" comes back unchanged, and at
	 * least one character must follow "iphone".
	 */
	public static String removeIphonePath( String path )
	{
		String p;
		
		int index = path.indexOf( "iphone" );
		
		if ( index < 0 ) return path;		
				
		index += ("iphone".length() + 1);
		
		p = path.substring( index );	
		return p;
	}
	
	
	/**
	 * The path in an attribute's text up to its closing quote, such as ` src="/gfx/a.png`: from the
	 * first '/' on. A bare file name, with no '/', is taken as one at the root: "/a.png".
	 */
	public static String getAttributePath( String s )
	{
		int slashIndex = s.indexOf( "/" );
		// With no quote either, the index is -1 + 1 = 0, so the whole text follows the slash.
		if ( slashIndex < 0 )
			return "/" + s.substring( Math.max( s.indexOf( '\'' ), s.indexOf( '"' ) ) + 1 );
		return s.substring( slashIndex );
	}
	
	/**
	 * Starts WebPageView with the address in its PAGE_URL extra.
	 */
	public static void openURL( Context context, String url )
	{
		Intent intent = new Intent();
		intent.setClass( context, WebPageView.class );
		intent.putExtra( WebPageView.PAGE_URL, url);
		context.startActivity(intent);
	}
	
}
