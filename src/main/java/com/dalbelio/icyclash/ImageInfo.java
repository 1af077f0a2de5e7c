/*
 * Holds one image entry's file name, md5 value and in-assets flag.
 */
package com.dalbelio.icyclash;

public class ImageInfo {
	String m_filename = "";
	long m_md5 = 0;
	boolean m_inAssets = true;
}
