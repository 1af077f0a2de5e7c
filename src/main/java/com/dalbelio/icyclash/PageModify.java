/*
 * Rewrites an HTML page so images, stylesheet links and input images point at local files, adding
 * every referenced file not yet present to the caller's vector. changeImagePath runs changePath
 * once per tag kind, in the order images, stylesheets, inputs, and each pass builds a new buffer
 * from the one before. changeImagePath2 then rewrites inline background-image urls. Each modify
 * method appends its rewritten tag and returns where copying resumes, or -1 to leave the rest of
 * the page untouched. The vector is cleared once and then shared by all passes.
 */
package com.dalbelio.icyclash;

import android.content.Context;

import java.util.Map;
import java.util.Vector;

public class PageModify {

	int TAG_IMG = 0;
	int TAG_CSS = 1;
	int TAG_INPUT = 2;
	/**
	 * Indexed by TAG_IMG, TAG_CSS and TAG_INPUT; the stylesheet pass keys on the type value rather
	 * than on a tag name.
	 */
	String[] TAGS = {"<img ", "text/css", "<input"};
	String IMAGE_SRC_TAG = " src";
	String IMAGE_CSS_LINK_TAG = "href";
	Context m_context;
	Vector<String> m_currPageImage;
	Map<String, ImageInfo> m_imageHash = null;
	
	PageModify(Context context, Vector<String> currPageImage, Map<String, ImageInfo> imageHash) {
		m_context = context;
		m_currPageImage = currPageImage;
		m_imageHash = imageHash;
	}

	public StringBuffer changeImagePath(String page) {
		m_currPageImage.clear();
		StringBuffer source = new StringBuffer(page.length());
		source.append(page);

		source = changePath(source, TAG_IMG);
		source = changePath(source, TAG_CSS);
		source = changePath(source, TAG_INPUT);
		
		source = changeImagePath2(source);
		
		return source;
	}
	
	/**
	 * Each call scans the whole page for one tag kind and returns a fresh buffer, which the next
	 * pass takes as its input.
	 */
	public StringBuffer changePath(StringBuffer page, int teg) {
		int index = 0;
		int last_index = 0;
		StringBuffer new_page = new StringBuffer(page.length()+2000);

		do {
			index = page.indexOf(TAGS[teg], last_index);
			if (index > 0) {
				int mark = new_page.length();
				new_page.append(page.subSequence(last_index, index));
				if(teg == TAG_IMG) {
					index = modifyImageTag(page, new_page, index);
				} else if(teg == TAG_CSS) { 
				    index = modifyCSSTag(page, new_page, index);
				} else if(teg == TAG_INPUT) { 
				    index = modifyInputTag(page, new_page, index);
				}
				if (index < 0) {
					// a tag that can't be read stays as it is, and so does the rest of the page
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
	 * s runs from " src" to just before the closing quote, as in " src=\"img/a.png". A relative
	 * path is replaced by src='<local path>' and is queued when missing, while an absolute one is
	 * copied through its closing quote. Either way copying resumes past that quote.
	 */
	public int modifyImageTag(StringBuffer page, StringBuffer new_page, int index) {
		int src_pos_tag = page.indexOf(IMAGE_SRC_TAG, index);
		int ret_index = -1;
		if(src_pos_tag > 0) {
			new_page.append(page.subSequence(index, src_pos_tag));
			int end_index = findOpen(page, src_pos_tag);
			if(end_index < 0) return -1;
			end_index = findOpen(page, end_index + 1);
			if (end_index < 0) return -1;

			String s = page.substring(src_pos_tag, end_index);
			
			ret_index = end_index + 1;
			if(!s.contains("http:") && !s.contains("https:")) {
				String path = Utils.getAttributePath(s);

				String filename = " src='" + Utils.makeImagePath(m_context, path, m_imageHash) + "' ";
				if(!Utils.ifImagePresents(m_context, path, m_imageHash)) {
					m_currPageImage.add(path);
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

	public int modifyCSSTag(StringBuffer page, StringBuffer new_page, int index) {
			// the href is the one in the tag that holds the type, before or after it
			int tag_end = page.indexOf(">", index);
			int href_pos_tag = page.indexOf(IMAGE_CSS_LINK_TAG, page.lastIndexOf("<", index));
			int ret_index = -1;
			if(href_pos_tag > 0 && href_pos_tag < tag_end) {
				if(href_pos_tag < index)
					new_page.setLength(new_page.length() - (index - href_pos_tag));
				else
					new_page.append(page.subSequence(index, href_pos_tag));
				int end_index = findOpen(page, href_pos_tag);
				if(end_index < 0) return -1;
				end_index = findOpen(page, end_index + 1);
				if(end_index < 0) return -1;
				String s = page.substring(href_pos_tag, end_index);
				ret_index = end_index + 1;
				String path = Utils.getAttributePath(s);
				s = path.substring(path.lastIndexOf("/") + 1);
				String filename = " href='file://" + Utils.getImagesPath(m_context) + "/" + s + "' ";
				int lastSlashInPath = path.lastIndexOf("/");
				String fileName = path;
				if(lastSlashInPath > 0)
					fileName = fileName.substring(lastSlashInPath + 1);
				if(!Utils.ifImagePresents(m_context, fileName, m_imageHash))
					m_currPageImage.add(path);
				
				Debug.i("css_path: " + path + " filename:" + filename);
				new_page.append(filename);
				if(ret_index <= tag_end) {
					new_page.append(page.subSequence(ret_index, tag_end + 1));
					ret_index = tag_end + 1;
				}
			} else if(tag_end > 0) {
				// a tag with no href of its own, such as a style block, stays as it is
				new_page.append(page.subSequence(index, tag_end + 1));
				ret_index = tag_end + 1;
			}
			return ret_index;
		}

	/**
	 * An input without " src" is copied through '>' unchanged. Otherwise its src is rewritten as
	 * in modifyImageTag, with absolute urls rewritten too, and copying resumes past the closing
	 * quote.
	 */
	public int modifyInputTag(StringBuffer page, StringBuffer new_page, int index) {
		int closeIndex = page.indexOf(">", index);
		String tagText = page.substring(index, closeIndex);
		int ret_index = -1;
		
		if(!tagText.contains(IMAGE_SRC_TAG)) {
			new_page.append(page.subSequence(index, closeIndex + 1));
			ret_index = closeIndex + 1;
		} else {
			
			int src_pos_tag = page.indexOf(IMAGE_SRC_TAG, index);
			if(src_pos_tag > 0) {
				new_page.append(page.subSequence(index, src_pos_tag));
				int end_index = findOpen(page, src_pos_tag);
				if(end_index < 0) return -1;
				end_index = findOpen(page, end_index + 1);
				if (end_index < 0) return -1;
	
				String s = page.substring(src_pos_tag, end_index);
				
				ret_index = end_index + 1;
				String path = Utils.getAttributePath(s);
	
				String filename = " src='" + Utils.makeImagePath(m_context, path, m_imageHash) + "' ";
				if(!Utils.ifImagePresents(m_context, path, m_imageHash)) {
					m_currPageImage.add(path);
				}
					
				Debug.i("img_path: " + path + " filename:" + filename);
				Debug.i("");
				new_page.append(filename);
			}
		}
		
		return ret_index;
	}

	/**
	 * For background-image:url('/img/a.png'), the text through "url" is copied and the path
	 * becomes "/img/a.png", running from the first '/' to the closing quote. "(<local path>)" is
	 * then written and copying resumes past the ')', so the original bracket and quotes are
	 * replaced.
	 */
	StringBuffer changeImagePath2(StringBuffer page) {
		String TAG = "background-image:url";
		StringBuffer new_page = new StringBuffer(page.length()+2000);
		int index = 0;
		int last_index = 0;
		
		do {
			index = page.indexOf(TAG, last_index);
			if(index > 0) {
				new_page.append(page.subSequence(last_index, index + TAG.length()));
				last_index = index + TAG.length();
				// the image path runs from the first '/' to the quote or bracket that ends the url
				int pathStart = page.indexOf("/", last_index);
				int closeIndex = findClose(page, pathStart);
				String path = page.substring(pathStart, closeIndex);
				if(!Utils.ifImagePresents(m_context, path, m_imageHash)) {
					m_currPageImage.add(path);
				}
				String s = "(" + Utils.makeImagePath(m_context, path, m_imageHash) + ")";
				new_page.append(s);
				last_index = findClose2(page, closeIndex) + 1;
			} else {
				new_page.append(page.subSequence(last_index, page.length()));
			}
		} while(index > 0);
		return new_page;
	}
	
	/**
	 * Returns the text after the last '/', or the whole path when it has no slash.
	 */
	String getFileName(String path) {
		int lastSlash = path.lastIndexOf("/");
		String filename = path.substring(lastSlash + 1);
		return filename;
	}
	
	int findOpen(StringBuffer page, int startIndex) {
		int len = page.length();
		for(int i = startIndex; i < len; i++) {
			if(page.charAt(i) == '\'' || page.charAt(i) == '"')
				return i;
		}
		return -1;
	}

	/**
	 * findClose ends the path at a bracket or a quote, while findClose2 finds only the ')' that
	 * closes the url, so a quoted url is skipped whole.
	 */
	int findClose(StringBuffer page, int startIndex) {
		int len = page.length();
		for(int i = startIndex; i < len; i++) {
			if(page.charAt(i) == ')' || page.charAt(i) == '\'' || page.charAt(i) == '"')
				return i;
		}
		return -1;
	}
	
	int findClose2(StringBuffer page, int startIndex) {
		int len = page.length();
		for(int i = startIndex; i < len; i++) {
			if(page.charAt(i) == ')')
				return i;
		}
		return -1;
	}
}
