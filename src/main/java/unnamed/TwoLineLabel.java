/*
 * Draws a row's two strings, chosen by setKeys, word-wrapped on a white background. The first is
 * bold; the second is plain and starts on the line where the first ended, in the room left there.
 * The two alignments swap when the first key is arabic.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TwoLineLabel
{
	private Font boldFont;
	private Font plainFont;
	
	private String firstKey;
	private String secondKey;
	
	public TwoLineLabel(Display display, Font baseFont)
	{
		setBaseFont(baseFont);
	}
	
	public final void setKeys(String firstKey_, String secondKey_)
	{
		firstKey = firstKey_;
		secondKey = secondKey_;
	}
	
	// alignment: 0 draws left-aligned, 2 draws right-aligned
	private static Rect drawWrapped(String input, Graphics g, Rect bounds, int alignment, int firstWidth)
	{
		// The first line gets only firstWidth, at the left or right edge by alignment; later lines
		// get the full bounds width.
		Font font = g.getFont();
		
		int startChar = 0;
		int endChar   = 0;
		
		int x = alignment == 0 ? bounds.x : bounds.x + bounds.width - firstWidth;
		int y = bounds.y;
		
		int width = firstWidth;
		
		g.setColor(0xFFFFFF);
		int fillX = alignment == 0 ? 0 : bounds.width - firstWidth;
		g.fillRect(fillX, y, firstWidth, font.getHeight());
	
		while (true) {
			g.setColor(0);
			int lineWidth = 0;
			while (endChar < input.length()) {
				int spacePos = input.indexOf(' ', endChar + 1);
				if (spacePos == -1) {
					spacePos = input.length();
				}
				int bitStart = endChar;
				int bitEnd   = spacePos;
				int bitWidth = font.stringWidth(input.substring(bitStart, bitEnd));
				// Each bit after the first on a line starts with its space, and it must be
				// strictly narrower than the room left.
				if (bitWidth + lineWidth < width) {
					endChar = spacePos;
					lineWidth += bitWidth;
				}
				else if (lineWidth == 0 && width == bounds.width) {
					// A word wider than a whole line is cut where its share of the width ends.
					endChar += Math.max(1, (bitEnd - bitStart) * width / bitWidth - 1);
					// For example, a 20-character word 200 pixels wide on a 100-pixel line
					// advances max(1, 20*100/200-1) = 9 characters.
					lineWidth = font.substringWidth(input, bitStart, endChar - bitStart);
					break;
				}
				else {
					// Otherwise the bit waits for the next line, which can leave a short first
					// line empty.
					break;
				}
			}
		
			if (alignment == 2) {
				// Right-aligned text ends at the span's right edge, so x does not advance.
				g.drawSubstring(input, startChar, endChar - startChar, x + width - lineWidth, y, 0);
			}
			else {
				g.drawSubstring(input, startChar, endChar - startChar, x, y, 0);
				x += lineWidth;
			}
			
			// Skips the space that ended the line, so the next line starts at the following word;
			// a first line too short for any word, or a cut word, skips nothing.
			if (endChar < input.length() && input.charAt(endChar) == ' ')
				endChar += 1;
			startChar = endChar;
		
			if (endChar >= input.length()) {
				// The width returned is the room left on the last line, on the text's free side;
				// for example, bounds width 100 and left-aligned text ending at 70 give 30.
				return new Rect(x, y, alignment == 0 ? (bounds.width - x) : (x + width - lineWidth), font.getHeight());
			}
			
			y += font.getHeight();
			x = bounds.x;
			width = bounds.width;
			
			g.setColor(0xFFFFFF);
			g.fillRect(0, y, bounds.width, font.getHeight());
		}
	}
	
	public final int drawLabel(RecordTable row, Graphics g, int width, int height)
	{
		String firstText  = (String)row.get(firstKey);
		String secondText = (String)row.get(secondKey);
		
		boolean flipped = firstKey.toLowerCase().equals("arabic");

		g.setFont(boldFont);
		Rect firstRect = drawWrapped(firstText, g, new Rect(0, 0, width, height), flipped ? 2 : 0, width);
		
		g.setFont(plainFont);
		Rect secondRect = drawWrapped(secondText, g, new Rect(0, firstRect.y, width, height), flipped ? 0 : 2, firstRect.width);

		return secondRect.y + boldFont.getHeight();
	}
	
	public final Font getBoldFont()
	{
		return boldFont;
	}

	public final void setBaseFont(Font font)
	{
		boldFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
		plainFont = Font.getFont(font.getFace(), Font.STYLE_PLAIN, font.getSize());
	}
	
	public final int measureHeight(RecordTable row, int width)
	{
		String firstText  = (String)row.get(firstKey);
		String secondText = (String)row.get(secondKey);
		String fullText = firstText + secondText + "xxx";
		int pixels = boldFont.stringWidth(fullText);
		// Estimates the line count from the bold width of both strings plus padding: 250 pixels in
		// width 100 gives 3 lines.
		return boldFont.getHeight() * (pixels / width + 1);
	}
}
