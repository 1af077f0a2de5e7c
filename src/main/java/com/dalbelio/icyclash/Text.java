/*
 * Draws strings with a Font on an Android Canvas and splits text into lines that fit a width. The
 * main word-wrap method walks a string one character at a time and sums glyph widths. At each
 * overflow or newline it hands a slice to the helper, which clips the slice to a character budget,
 * may center it, draws it and returns its width. Widths go back to the caller through one-element
 * arrays. makeVector splits text into a list of lines by Paint measurement, and draw renders such
 * a list centered with scaled spacing.
 */
package com.dalbelio.icyclash;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalbelio.icyclash.bank.Font;
import com.dalbelio.icyclash.bank.ofRectangle;

import java.util.Vector;

public class Text {

	/**
	 * Draws theLength characters from theOffset and returns the drawn width, or -1 when the
	 * theMaxChars budget leaves nothing, which makes callers stop wrapping. A slice that runs past
	 * the budget is cut: offset 8, length 5 and budget 10 draw 2 characters, while offset 10
	 * returns -1.
	 */
	static int	WriteWordWrappedHelper(Canvas canvas,Font theFont,
			String theString,int theX,int theY,int theWidth,int theJustification,
			boolean drawString,int theOffset,int theLength,int theMaxChars,Vector<String> strings) 
	{
		if (theOffset+theLength > theMaxChars) {
			theLength = theMaxChars-theOffset;
			if (theLength <= 0) {
				return -1;
			}
		}

		final String aString = theString.substring(theOffset, theOffset + theLength);

		// Justification 0 centers the slice in theWidth: x 10, width 200 and text 80 wide give 10
		// + 100 - 40 = 70. Any other value keeps theX.
		if (theJustification == 0) {
			final float aStrLen = theFont.stringWidth2(aString);
			theX = (int) (theX + theWidth / 2 - aStrLen / 2);
		}

		theFont.drawString(canvas, aString, 0.5f+theX, theY);
		
		if(strings != null)
			strings.add(aString);

		return theFont.stringWidth2(aString);
	}

	/**
	 * Draws lines that were split earlier, top to bottom from the rectangle's corner, each one
	 * line spacing lower. The character budget applies to each line separately, counted from that
	 * line's start.
	 */
	public static void WriteWordWrapped(Canvas canvas, Font aFont,ofRectangle theRect,
			Vector<String> strings,
			int theLineSpacing, int theJustification, int[] theMaxWidth, int theMaxChars, int[] theLastWidth) {
		final int count = strings.size();
		int xx = (int) theRect.x;
		int yy = (int) theRect.y;
		for (int i = 0; i < count; i++) {
			String s = strings.elementAt(i);
			WriteWordWrappedHelper(canvas,aFont, s, xx, yy,(int) theRect.width, theJustification, true, 0,
					s.length(), theMaxChars,null);
			yy += theLineSpacing;
		}

	}

	/**
	 * Returns the y offset of the last line drawn, relative to theRect.y: three lines at spacing
	 * 20 leave aYOffset at 60 and return 40. A negative theMaxChars means no limit, and spacing -1
	 * takes the font height of the whole string.
	 */
	public static int WriteWordWrapped(Canvas canvas,Font aFont,ofRectangle theRect,String theLine,
			int theLineSpacing, int theJustification, int[] theMaxWidth, int theMaxChars, int[] theLastWidth,
			Vector<String> strings) 
	{
		if (theMaxChars < 0)
			theMaxChars = theLine.length();

		int aYOffset = 0;
		if (theLineSpacing == -1)
			theLineSpacing = aFont.stringHeight(theLine);

		int aCurPos = 0;
		int aLineStartPos = 0;
		int aCurWidth = 0;
		char aCurChar = 0;

		int aSpacePos = -1;	// Last space position
		int aMaxWidth = 0;

		int anIndentX = 0;
		int aCurrentLineMaxWidth = 0;
		
		int aLineMaxWidth = 0;

		// theLastWidth carries the width already used on the current line, so the first line
		// starts indented by it and later lines start at the left edge.
		if (theLastWidth!=null) 
		{
			aCurWidth = theLastWidth[0];
			anIndentX = aCurWidth;
		}
		while (aCurPos < theLine.length()) 
		{
			aCurChar = theLine.charAt(aCurPos);
			if (aCurChar == ' ') 
			{
				// Holds the width up to, not including, the last space, which becomes this line's
				// width if it breaks there.
				aSpacePos = aCurPos;
				aCurrentLineMaxWidth = aCurWidth;
			}
			else if (aCurChar == '\n') 
			{
				// Pretend like the line was exceeded
				aCurrentLineMaxWidth = aCurWidth;
				aCurWidth = (int) theRect.width + 1;				
				// Making the newline the break point sends the code into the space branch below,
				// which writes the text before the newline and resumes on the next character.
				aSpacePos = aCurPos;	
				aCurPos++;		
			}

			aCurWidth += aFont.stringWidth2(String.valueOf(aCurChar));
		      
			if (aCurWidth > theRect.width) {
				int aWrittenWidth=0;
				if (aSpacePos != -1) {
					aWrittenWidth = WriteWordWrappedHelper(canvas,aFont, theLine,
							(int) theRect.x + anIndentX,
							(int) theRect.y + aYOffset,
							(int) theRect.width, theJustification, true,
							aLineStartPos,
							aSpacePos - aLineStartPos, theMaxChars,strings);
					
					if (aWrittenWidth<0)
						break;
					
					aCurPos = aSpacePos + 1;

					// Spaces after a wrap are dropped, but after an explicit newline they are kept
					// as leading indentation.
					if (aCurChar != '\n')
					{
						while ((aCurPos < theLine.length()) && (theLine.charAt(aCurPos) == ' '))
							aCurPos++;
					}
				}
				else
				{
					// With no space on the line the slice ends before the overflowing character,
					// but it always takes at least one character, so a glyph wider than the box
					// still moves the scan forward.
					if (aCurPos <	(aLineStartPos+1))
						aCurPos++;

					aWrittenWidth = WriteWordWrappedHelper(canvas,aFont, theLine,
							(int) theRect.x + anIndentX,
							(int) theRect.y + aYOffset, (int) theRect.width,
							theJustification, true, aLineStartPos,
							aCurPos - aLineStartPos, theMaxChars,strings);

					if (aWrittenWidth<0)
						break;	

					aCurrentLineMaxWidth = aWrittenWidth;

					// theMaxWidth[0] is overwritten after the loop with the widest line, so this
					// running update is seen only if the caller reads the array while drawing is
					// in progress.
					if((theMaxWidth != null) && (aWrittenWidth > theMaxWidth[0]))
						theMaxWidth[0] = aWrittenWidth;

					if (theLastWidth!=null)
						theLastWidth[0] = aWrittenWidth;
				}

				if (aWrittenWidth > aMaxWidth)
				{
					aMaxWidth = aWrittenWidth;
					if (aCurrentLineMaxWidth == 0)
						aCurrentLineMaxWidth = aWrittenWidth;
				}

				// The next line starts where scanning resumes, and the carried indent applies to
				// the first line only.
				aLineStartPos = aCurPos;
				aSpacePos = -1;

				aCurWidth = anIndentX = 0;
				aYOffset += theLineSpacing;
				aLineMaxWidth = Math.max(aLineMaxWidth, aCurrentLineMaxWidth);
				aCurrentLineMaxWidth = 0;
			}
			else {
				aCurPos++;
			}
		}

		// Writes the text left after the last break. If the budget ran out, the helper returns -1
		// and neither y nor the widths advance.
		if (aLineStartPos < theLine.length()) 
		{
			int aWrittenWidth = WriteWordWrappedHelper(canvas,aFont, theLine,
					(int) theRect.x + anIndentX, (int) theRect.y + aYOffset,
					(int) (theRect.width), theJustification, true, aLineStartPos,
					theLine.length() - aLineStartPos, theMaxChars,strings);

			if (aWrittenWidth>=0) 
			{
				aLineMaxWidth = Math.max(aLineMaxWidth, aWrittenWidth);
				if((theMaxWidth != null) && (aWrittenWidth > theMaxWidth[0]))
					theMaxWidth[0] = aWrittenWidth;

				if (theLastWidth != null)
					theLastWidth[0] = aWrittenWidth;

				aYOffset += theLineSpacing;
			}
		}
		else if ((aCurChar == '\n')) 
		{
			aYOffset += theLineSpacing;
			if (theLastWidth != null)
				theLastWidth[0] = 0;
		}

		// When no line width was recorded, the width summed since the last break is reported
		// instead.
		if (aLineMaxWidth == 0)
			aLineMaxWidth = aCurWidth;

		if (theMaxWidth != null)
			theMaxWidth[0] = aLineMaxWidth;
		
		return aYOffset - theLineSpacing;
	}
	
	String FormatLine(Font aFont,String theLine, int aWidth)
	{
		return "";
	}
	
	public static void makeVector(Paint aPaint, String str,Vector<String> m_strings,int w){
		int lastPos = 0;
		int startPos = 0;
		int lenStr = str.length();
		int i = 0;
		// A wrapped line keeps the characters up to its last space, with the space at its end. A
		// line with no space of its own breaks before the character that overflows, taking at
		// least one.
		// Width runs from line start through the current character and is rounded up, so 99.2
		// counts as 100.
		for(;i<lenStr;i++){
			char c = str.charAt(i);
			// A newline ends a line without being kept in it, and the next line starts after it.
			if(c == '\n')
			{
				String s = str.substring(startPos, i);
				m_strings.add(s);
				startPos = i+1;
			}
			else if ( c == ' ') {
				lastPos = i+1;
			}
			String ss = str.substring(startPos, i+1);
			int ww = (int) Math.ceil(aPaint.measureText(ss));
			if(ww > w){
				if(lastPos <= startPos)
					lastPos = Math.max(i, startPos + 1);
				String s = str.substring(startPos, lastPos);
				m_strings.add(s);
				i = lastPos;
				startPos = lastPos;
			}
		}
		// adding last piece of text in string
		if((lenStr > 0)&&(i != startPos)){
			String s = str.substring(startPos);
			m_strings.add(s);
		}
	}

	/**
	 * Each line is centered in w, and the next one starts lower by 1.2 times this line's font
	 * height times scale: height 20 at scale 1 steps 24 pixels.
	 */
	public static void draw(Canvas canvas,Font font,int x,int y,int w,Vector<String> m_strings, float scale){
		int yy = y;
		for(int i=0;i<m_strings.size();i++){
			String str = m_strings.elementAt(i);
			int ww = font.stringWidth2(str);
			int xx = x + (w - ww)/2;
			float hh = font.stringHeight(str);
			hh *= 1.2f*scale;
			font.drawString(canvas, str, xx, yy);
			yy += hh;
		}
	}
}
