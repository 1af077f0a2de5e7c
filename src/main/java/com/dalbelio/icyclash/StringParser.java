/*
 * Splits text on a token one field at a time; pos marks where the next field starts.
 */
package com.dalbelio.icyclash;

public class StringParser {
	int pos = 0;
	int index = -1;
	String m_text = "";
	String m_token = "";
	
	public StringParser(String text, String token) {
		pos = 0;
		index = -1;
		m_text = text;
		m_token = token;
	}
	
	/**
	 * For "a,,b" split on ",", calls return "a", "", "b", and then "" from then on. The last field
	 * takes the rest and moves pos to the end.
	 */
	public String next() {
		String result = "";
		if(pos >= m_text.length()) return "";
		String rest = m_text.substring(pos);
		index = rest.indexOf(m_token);
		if(index >= 0) {
			result = rest.substring(0, index);
			pos += index + m_token.length();
		} else {
			if(pos < m_text.length())
				result = rest;
				pos = m_text.length();
		}
		return result;
	}
	
	/**
	 * Returns the unread rest without consuming it.
	 */
	public String end() {
		if(pos >= m_text.length()) return "";
		
		return m_text.substring(pos);
	}
}
