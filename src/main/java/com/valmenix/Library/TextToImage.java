/*
 * Draws a string in white with an asset typeface into an ARGB_8888 bitmap and returns the bitmap's
 * raw pixel bytes. Each render call stores the bitmap size in _currentWidth and _currentHeight,
 * for GetBitmapWidth and GetBitmapHeight to read, so callers read the size after each render.
 * SetFont picks typeface slot 0, loaded from assets, or slot 1, which holds null, so the paint
 * falls back to the default typeface. GetBitmapFromString handles alignment, wrapping and
 * truncation. GetBitmapFromChar and GetCharWidth measure and draw a string as one run, trimmed to
 * its ink bounds. The constructor registers the instance with native code.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;

public class TextToImage {

	public Activity _activity;
	public int _currentWidth = 0;
	public int _currentHeight = 0;
	public Rect _dotRect = null;
	
	private Typeface[] mFace = new Typeface[2];
	private int fontType = 0;
	
	public TextToImage(Activity activity)
	{
		_activity = activity;

		mFace[0] = Typeface.createFromAsset(_activity.getAssets(), "Common/nanum_b.ttf");
		mFace[1] = null;

		nativeTextToImageCallBack();
	}
	
	public int GetBitmapWidth()
	{
		return _currentWidth;
	}
	
	public int GetBitmapHeight()
	{
		return _currentHeight;
	}
	
	public int GetBreakText(Paint paint, String text, int width)
	{
		return 0;
	}
	
	public void SetFont(String fontName)
	{
		// Any name other than "NanumGothic" selects slot 1, the null typeface.
		if(fontName.equals("NanumGothic"))
			fontType = 0;
		else
			fontType = 1;

		System.out.println("font type : "+fontName+" id : "+fontType);
	}

	/**
	 * align -1, 0 and 1 mean left, centre and right. Any other value keeps the Paint's default
	 * alignment and draws from x 0. bold 1 turns on fake bold, and wordBreak 1 breaks lines at
	 * characters instead of at spaces.
	 */
	public byte[] GetBitmapFromString(String text, int size, int width, int bold, int wordBreak, int align, int multiLine)
	{
		Paint paint = new Paint();
		paint.setTypeface(mFace[fontType]);
		paint.setTextSize(size);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		if(align == -1)
			paint.setTextAlign(Paint.Align.LEFT);
		else if(align == 0)
			paint.setTextAlign(Paint.Align.CENTER);
		else if(align == 1)
			paint.setTextAlign(Paint.Align.RIGHT);

		if(bold==1)
			paint.setFakeBoldText(true);
		else
			paint.setFakeBoldText(false);
		
		_currentWidth = 0;
		_currentHeight = 0;
		
		Vector<String> vec = new Vector<String>();

		// Non-empty text wraps only when a width is given and more than one line is allowed.
		// Otherwise it is one line, at natural width when width <= 0 or cut to width and ended
		// with "...".
		if(width>0 && multiLine>1 && text.length()>0)
		{
			// Per-character advance widths, used to fill each line.
			float[] charWidth = new float[text.length()];
			paint.getTextWidths(text, charWidth);
			
			int pos = 0;
			do
			{
				int sum = 0;
				boolean bEnter = false;
				int len = 0;
				int cur = 0;
				
				// Collect characters until the line width is reached, remembering the last space or newline
				while(sum < width - charWidth[pos+cur])
				{
					// A character is taken only if it still fits. With width 100 and characters 30
					// wide, the sum goes 30, 60, 90, then 90 < 70 fails, so the line holds 3
					// characters.
					sum += charWidth[pos+cur];

					cur++;
					// The end of the text ends the line, and everything that is left forms the
					// line.
					if(pos + cur >= text.length())
					{
						len = cur;
						break;
					}

					if(text.charAt(pos+cur) == ' ')
					{
						len = cur;
					}
					
					if(text.charAt(pos+cur) == '\n')
					{
						// The line ends before the newline, and the pos++ below skips the newline
						// itself.
						len = cur;
						bEnter = true;
						cur++;
						break;
					}
				}
				
				// Without a newline the line ends at the last space seen. If there was no space,
				// or wordBreak is 1, it ends at the last character that fit, and a first character
				// wider than the line stands alone.
				if(bEnter == false)
				{
					// Forces progress by at least one character so that the outer loop cannot
					// stall.
					if(cur==0)
						cur = 1;

					if(len==0)
						len = cur;

					if(wordBreak==1)
						len = cur;
				}
				
				String cutText = text.substring(pos, pos + len);
				Rect rect = new Rect();
				
				paint.getTextBounds(cutText, 0, cutText.length(), rect);
				if(_currentWidth < rect.width())
					_currentWidth = rect.width();
				// Each line adds size+3 to the bitmap height, while drawing advances each line by
				// size+2.
				_currentHeight += size+3;

				vec.add(cutText);
				
				pos += len;
				if(bEnter)
					pos++;

				if(pos>=text.length())
					break;
				
				// Drops one space at the start of a wrapped line.
				if(text.charAt(pos) == ' ')
					pos++;

			}while(pos < text.length());
		}
		else
		{
			// The text is drawn as one line at its measured width, and newlines are not split.
			if(width<=0)
			{
				Rect rect = new Rect();
				paint.getTextBounds(text, 0, text.length(), rect);

				vec.add(text);
				_currentWidth = rect.width();
				_currentHeight = size+3;
			}
			else
			{
	            Rect rect = new Rect();
	            String dot = "...";
	            paint.getTextBounds(dot, 0, dot.length(), rect);

				// If the whole text does not fit, it is cut to the width minus the width of "..."
				// and then ends with "...". For example, with width 100 and "..." 12 wide, the
				// text is cut to fit 88.
				int newSize = paint.breakText(text, true, width, null);
				if(newSize < text.length())
				{
					newSize = paint.breakText(text, true, width - rect.width(), null);
					text = text.substring(0, newSize);
					text = text+"...";
				}
				
				Rect rect2 = new Rect();
				paint.getTextBounds(text, 0, text.length(), rect2);
	
				vec.add(text);
				_currentWidth = rect2.width();
				_currentHeight = size+3;
			}
		}
		
		// Adds 15 pixels of padding to every bitmap width.
		_currentWidth += 15;
		
		Bitmap b = Bitmap.createBitmap(_currentWidth, _currentHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas();
		c.setBitmap(b);
		
		int positionX = 0;
		// The x position follows the Paint alignment: centred text is placed around the middle,
		// and right-aligned text ends at the right edge.
		switch(align)
		{
		case 0:
			positionX = _currentWidth/2;
			break;
		case 1:
			positionX = _currentWidth;
			break;
		}
		
		int cutHeight = 0;
		for(int i=0;i<vec.size();i++)
		{
			String cutText = vec.elementAt(i);
			
			// ascent is negative, so subtracting it puts the top of the first line at y 0.
			c.drawText(cutText, positionX, cutHeight - paint.ascent(), paint);
			cutHeight += (size+2);
		}
		
		// copyPixelsToBuffer advances the buffer position, so the position is reset to 0 before
		// the bytes are read out.
		int bytes = b.getHeight() * b.getRowBytes();
		ByteBuffer buffer = ByteBuffer.allocateDirect(bytes); //Create a new buffer
		b.copyPixelsToBuffer(buffer); //Move the byte data to the buffer

		((Buffer) buffer).position(0);
		byte[] array = new byte[buffer.remaining()];
		buffer.get(array, 0, array.length); //Copy the buffer into a byte array
		return array;
	}
	
	public int GetCharWidth(String string, int size, int bold)
	{
		Paint paint = new Paint();
		paint.setTypeface(mFace[fontType]);
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		if(bold==1)
			paint.setFakeBoldText(true);
		else
			paint.setFakeBoldText(false);
		
		Rect rect = new Rect();
		paint.getTextBounds(string, 0, string.length(), rect);
		
		// Matches the bitmap width that GetBitmapFromChar produces for the same string and
		// settings.
		return rect.width()+2;
	}
	
	public byte[] GetBitmapFromChar(String string, int size, int width, int bold)
	{
		Paint paint = new Paint();
		paint.setTypeface(mFace[fontType]);
		paint.setTextSize(size);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		if(bold==1)
			paint.setFakeBoldText(true);
		else
			paint.setFakeBoldText(false);

		Rect rect = new Rect();
		paint.getTextBounds(string, 0, string.length(), rect);
		
		_currentWidth = rect.width()+2;
		// Uses a fixed height of size+5 whatever the glyph height is.
		_currentHeight = size+5;

		Bitmap b = Bitmap.createBitmap(_currentWidth, _currentHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas();
		c.setBitmap(b);
		// Shifting by -rect.left puts the leftmost ink at x 0, and the baseline sits at -ascent.
		c.drawText(string, -rect.left, -paint.ascent(), paint);
		
		int bytes = b.getHeight() * b.getRowBytes();
		ByteBuffer buffer = ByteBuffer.allocateDirect(bytes); //Create a new buffer
		b.copyPixelsToBuffer(buffer); //Move the byte data to the buffer

		((Buffer) buffer).position(0);
		byte[] array = new byte[buffer.remaining()];
		buffer.get(array, 0, array.length); //Copy the buffer into a byte array
		return array;
	}
	
	private native void nativeTextToImageCallBack();
}
