/*
 * Tests TextToImage, which renders text to an RGBA byte array and reports the last bitmap's size
 * through GetBitmapWidth and GetBitmapHeight. NATIVE graphics mode makes Robolectric measure and
 * draw real glyphs. Expected widths are therefore measured here with the same font and size, plus
 * the padding the class adds: 15 for strings and 2 for chars. The drawn helper finds the leftmost
 * inked column and the count of inked pixels, which are used to compare alignment and boldness.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToImageTest extends GameHarness {
    private static Paint paint(int size, Typeface face) {
        Paint paint = new Paint();
        paint.setTypeface(face);
        paint.setTextSize(size);
        return paint;
    }

    private static int textWidth(String text, int size, Typeface face) {
        Rect bounds = new Rect();
        paint(size, face).getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * The asset font that TextToImage uses until SetFont changes it, loaded the same way to
     * measure expected widths.
     */
    private Typeface nanum() {
        return Typeface.createFromAsset(activity.getAssets(), "Common/nanum_b.ttf");
    }

    /** The left-most column with a drawn pixel, and the count of drawn pixels. */
    private int[] drawn(byte[] pixels, int width) {
        // left starts at width, so a blank image gives width and a count of 0.
        int left = width, count = 0;
        for (int i = 0; i < pixels.length; i += 4) {
            // Each pixel is 4 bytes; it counts as drawn when its first byte or its fourth (alpha)
            // byte is non-zero.
            if (pixels[i] != 0 || pixels[i + 3] != 0) {
                // i / 4 is the pixel number, and that modulo width is its column.
                left = Math.min(left, i / 4 % width);
                count++;
            }
        }
        return new int[]{left, count};
    }

    @Test
    public void stringBitmapsTakeOneLineOrWrap() {
        TextToImage text = activity._textToImage;
        // Arguments as used here: text, size, max width (0 for no limit), bold, a flag that
        // changes where lines break, alignment (-1 left, 0 centre, 1 right) and the line count.
        byte[] pixels = text.GetBitmapFromString("Hello world", 20, 0, 0, 0, -1, 1);
        assertEquals(textWidth("Hello world", 20, nanum()) + 15, text.GetBitmapWidth());
        // One line at size 20 is 23 pixels high.
        assertEquals(23, text.GetBitmapHeight());
        assertEquals(23 * text.GetBitmapWidth() * 4, pixels.length);
        assertTrue(drawn(pixels, text.GetBitmapWidth())[1] > 0);

        text.GetBitmapFromString("A line far too long to fit", 20, 80, 0, 0, -1, 1);
        // The width is held to the limit plus the 15 padding, yet is more than "..." alone would
        // take.
        assertTrue(text.GetBitmapWidth() <= 80 + 15);
        assertTrue(text.GetBitmapWidth() > textWidth("...", 20, nanum()) + 15);
        assertEquals(23, text.GetBitmapHeight());

        // A limit just wider than "wordy w" (the ceiling of its advance, plus 2) pushes the second
        // "wordy" onto another line.
        int width = (int) Math.ceil(paint(40, nanum()).measureText("wordy w")) + 2;
        text.GetBitmapFromString("wordy wordy", 40, width, 0, 0, -1, 2);
        // With the flag at 0, lines break between words, so the widest line is "wordy"; two lines
        // at size 40 are 86 high.
        assertEquals(textWidth("wordy", 40, nanum()) + 15, text.GetBitmapWidth());
        assertEquals(86, text.GetBitmapHeight());
        text.GetBitmapFromString("wordy wordy", 40, width, 0, 1, -1, 2);
        // With the flag at 1, a line fills up to the limit and takes "wordy w".
        assertEquals(textWidth("wordy w", 40, nanum()) + 15, text.GetBitmapWidth());
        text.GetBitmapFromString("one\ntwo\nthree", 20, 300, 0, 0, -1, 3);
        // The newlines give three lines of 23 each: 69.
        assertEquals(69, text.GetBitmapHeight());
        text.GetBitmapFromString("WW", 40, 5, 0, 0, -1, 2);
        // A width of 5 fits no glyph, yet the height is still two lines at size 40.
        assertEquals(86, text.GetBitmapHeight());
        text.GetBitmapFromString("", 20, 80, 0, 0, -1, 2);
        // Empty text gives only the 15 padding and one line's height.
        assertEquals(15, text.GetBitmapWidth());
        assertEquals(23, text.GetBitmapHeight());
    }

    @Test
    public void alignmentBoldAndFontChangeTheDrawing() {
        TextToImage text = activity._textToImage;
        int[] left = drawn(text.GetBitmapFromString("Mid", 20, 0, 0, 0, -1, 1), text.GetBitmapWidth());
        int[] centre = drawn(text.GetBitmapFromString("Mid", 20, 0, 0, 0, 0, 1), text.GetBitmapWidth());
        int[] right = drawn(text.GetBitmapFromString("Mid", 20, 0, 0, 0, 1, 1), text.GetBitmapWidth());
        // Left, centre and right alignment move the first inked column rightward, in that order.
        assertTrue(left[0] < centre[0] && centre[0] < right[0]);
        int[] bold = drawn(text.GetBitmapFromString("Mid", 20, 0, 1, 0, -1, 1), text.GetBitmapWidth());
        // Bold (fourth argument 1) inks more pixels.
        assertTrue(bold[1] > left[1]);

        text.SetFont("Serif");
        text.GetBitmapFromString("Hello world", 20, 0, 0, 0, -1, 1);
        // "Serif" switches to the default typeface, which a null typeface matches here.
        assertEquals(textWidth("Hello world", 20, null) + 15, text.GetBitmapWidth());
        // Checks that the two fonts measure differently, so the width checks can tell them apart.
        assertNotEquals(textWidth("Hello world", 20, null), textWidth("Hello world", 20, nanum()));
        // "NanumGothic" goes back to the asset font.
        text.SetFont("NanumGothic");
        text.GetBitmapFromString("Hello world", 20, 0, 0, 0, -1, 1);
        assertEquals(textWidth("Hello world", 20, nanum()) + 15, text.GetBitmapWidth());
    }

    @Test
    public void charBitmapsMatchTheirWidth() {
        TextToImage text = activity._textToImage;
        int width = text.GetCharWidth("W", 30, 0);
        // A char's width is its glyph bounds plus 2.
        assertEquals(textWidth("W", 30, nanum()) + 2, width);
        byte[] pixels = text.GetBitmapFromChar("W", 30, width, 0);
        assertEquals(width, text.GetBitmapWidth());
        // A char bitmap at size 30 is 35 high and exactly the width passed in.
        assertEquals(35, text.GetBitmapHeight());
        assertEquals(35 * width * 4, pixels.length);
        assertTrue(drawn(pixels, width)[1] > 0);
    }
}
