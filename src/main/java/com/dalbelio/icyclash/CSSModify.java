/*
 * Rewrites the image urls in one stylesheet's text so they point at local copies, and records the
 * relative ones not yet stored so they can be fetched. changeImagePath clears the caller's list
 * and then runs changePath. changePath walks from one "background:url" match to the next, copying
 * each gap and letting modifyImageTag write the url and return where copying resumes. The list and
 * the image map belong to the caller and are filled in place.
 */
package com.dalbelio.icyclash;

import android.content.Context;

import java.util.Map;
import java.util.Vector;

public class CSSModify {
	
	String css_url = "";
	String css_dir = "";
	int TAG_IMG = 0;
	String[] TAGS = {"background:url"};
	Context m_context;
	Map<String, ImageInfo> m_imageHash = null;
	Vector<String> m_currPageImage;

	/**
	 * css_dir keeps the given folder as it is, while css_url drops its last segment, so "/a/b"
	 * gives "/a/b" and "/a". A value with no slash after its first character is kept whole in
	 * both.
	 */
	CSSModify(Context context, Vector<String> currPageImage, String _css_url, Map<String, ImageInfo> imageHash) {
		css_url = _css_url;
		css_dir = _css_url;
		m_imageHash = imageHash;
		int index = css_url.lastIndexOf("/");
		if(index > 0)
			css_url = css_url.substring(0, index);
		m_context = context;
		m_currPageImage = currPageImage;
	}
	
	public StringBuffer changeImagePath(String page) {
		m_currPageImage.clear();
		StringBuffer source = new StringBuffer(page.length());
		source.append(page);
		StringBuffer new_page = new StringBuffer(page.length()+2000);

		changePath(source, new_page, TAG_IMG);
		
		return new_page;
	}
	
	public StringBuffer changePath(StringBuffer page, StringBuffer new_page, int teg) {
		int index = 0;
		int last_index = 0;
		do {
			index = page.indexOf(TAGS[teg], last_index);
			if (index > 0) {
				int mark = new_page.length();
				new_page.append(page.subSequence(last_index, index));
				if(teg == TAG_IMG) {
					index = modifyImageTag(page, new_page, index);
				} 
				if (index < 0) {
					// a url that can't be read stays as it is, and so does the rest of the stylesheet
					new_page.setLength(mark);
					return new_page.append(page.subSequence(last_index, page.length()));
				}
				last_index = index;
			} else {
				new_page.append(page.subSequence(last_index, page.length()));
			}
		} while(index > 0);
		
		return new_page;
	}
	
	/**
	 * Returns the index just past the consumed source text, or -1 when a quote is missing. For
	 * "background:url('img/a.png')", the text up to ":url" is copied and s becomes
	 * ":url('img/a.png". A relative url is replaced by ":url('<local path>') " and skipped through
	 * end_index + 2, past its closing quote and bracket. An absolute url is copied through its
	 * closing quote only, which leaves its bracket to the next gap.
	 */
	public int modifyImageTag(StringBuffer page, StringBuffer new_page, int index) {
		int src_pos_tag = page.indexOf(":url", index);
		int ret_index = -1;
		if(src_pos_tag > 0) {
			new_page.append(page.subSequence(index, src_pos_tag));
			int end_index = findOpen(page, src_pos_tag);
			if(end_index < 0) return -1;
			end_index = findChar(page, end_index + 1);
			if (end_index < 0) return -1;

			String s = page.substring(src_pos_tag, end_index);
			
			ret_index = end_index + 1;
			if(!s.contains("http:") && !s.contains("https:")) {
				// relative url: point it at the local copy and queue the download if missing
				ret_index = end_index + 2;
				int slashIndex = s.indexOf("/");
				// a bare file name is taken as one in the stylesheet's own folder
				String path = Utils.getAttributePath(s);

				String filename = ":url('" + Utils.makeImagePath(m_context, path, m_imageHash)  + "') ";
				if(!Utils.ifImagePresents(m_context, path, m_imageHash)) {
					m_currPageImage.add((slashIndex < 0 ? css_dir : css_url) + path);
				}
					
				Debug.i("img_path: " + path + " filename:" + filename);
				Debug.i("");
				new_page.append(filename);
			} else {
				new_page.append(page.subSequence(src_pos_tag, end_index + 1));
			}
		}
		return ret_index;
	}

	
	/**
	 * This scan and findChar both return the first single or double quote at or after startIndex,
	 * or -1 when there is none.
	 */
	int findOpen(StringBuffer page, int startIndex) {
		int len = page.length();
		for(int i = startIndex; i < len; i++) {
			if(page.charAt(i) == '\'' || page.charAt(i) == '"')
				return i;
		}
		return -1;
	}

	int findChar(StringBuffer page, int startIndex) {
		int len = page.length();
		for(int i = startIndex; i < len; i++) {
			if(page.charAt(i) == '\'' || page.charAt(i) == '"')
				return i;
		}
		return -1;
	}

}
