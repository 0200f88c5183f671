/*
 * Checks TwoLineLabel's layout through Phone.Drawing, which records each string with its place and
 * font style. The first key's value is drawn bold from one side and the second key's plain, flush
 * to the other side. Text wraps at spaces or inside an over-long word, and an arabic first key
 * swaps the sides. draw also checks that the returned height ends one bold line below the last
 * string drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TwoLineLabelTest
{
	private static Font bold;
	private static Font plain;
	private TwoLineLabel label;
	
	@BeforeClass
	public static void startTheHost()
		throws Exception
	{
		// fonts come from the host's device
		Phone.start("com.norradex.dictionary.Dictionary", "memory");
		bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}
	
	private static RecordTable row(String english, String french)
	{
		RecordTable row = new RecordTable();
		row.put("english", english);
		row.put("french", french);
		return row;
	}
	
	private Phone.Drawing draw(String firstKey, String secondKey, RecordTable row, int width)
	{
		label = new TwoLineLabel(Display.getDisplay(Phone.midlet), plain);
		label.setKeys(firstKey, secondKey);
		Phone.Drawing g = new Phone.Drawing();
		assertEquals(bold.getHeight(), label.drawLabel(row, g, width, 100) - g.places.lastElement()[1]);
		return g;
	}
	
	@Test
	public void theFirstKeysTextIsBoldOnTheLeftAndTheSecondPlainOnTheRightOfTheSameLine()
	{
		Phone.Drawing g = draw("english", "french", row("school", "école"), 200);
		assertEquals("school école", g.texts.toString().trim());
		assertEquals(0, g.places.get(0)[0]);
		assertEquals(Font.STYLE_BOLD, g.places.get(0)[2]);
		// x plus the plain width of école equals 200, so école ends flush with the right edge.
		assertEquals(200, g.places.get(1)[0] + plain.stringWidth("école"));
		assertEquals(Font.STYLE_PLAIN, g.places.get(1)[2]);
		assertEquals(g.places.get(0)[1], g.places.get(1)[1]);
	}
	
	@Test
	public void longTextsWrapAtSpacesOntoTheLinesBelow()
	{
		String english = "the house at the end of the street";
		// The room fits "the house at the" plus four pixels, so the rest moves to a second line at
		// y equal to the bold height, starting at x 0. maison shares that line.
		int width = bold.stringWidth("the house at the") + 4;
		Phone.Drawing g = draw("english", "french", row(english, "maison"), width);
		assertEquals("the house at the end of the street  maison", g.texts.toString().trim());
		assertEquals(bold.getHeight(), g.places.get(1)[1]);
		assertEquals(0, g.places.get(1)[0]);
		assertEquals(g.places.get(1)[1], g.places.get(2)[1]);
	}
	
	@Test
	public void anArabicFirstKeyPutsTheFirstTextOnTheRightAndTheSecondOnTheLeft()
	{
		RecordTable row = row("school", "école");
		row.put("arabic", "madrasa");
		Phone.Drawing g = draw("arabic", "english", row, 200);
		assertEquals("madrasa school", g.texts.toString().trim());
		// madrasa ends at the right edge and school starts at the left.
		assertEquals(200, g.places.get(0)[0] + bold.stringWidth("madrasa"));
		assertEquals(0, g.places.get(1)[0]);
		assertEquals(g.places.get(0)[1], g.places.get(1)[1]);
	}
	
	@Test
	public void aWordWiderThanTheLabelIsCutAcrossLinesWithNoLetterLost()
	{
		String word = "internationalisation";
		// Half the word's width forces a cut; with the spaces removed, every letter appears once
		// in order.
		Phone.Drawing g = draw("english", "french", row(word, "x"), bold.stringWidth(word) / 2);
		assertEquals(word + "x", g.texts.toString().replace(" ", ""));
	}
	
	@Test
	public void measureHeightCountsLinesOfTheBoldWidthOfBothTextsAndSomeSpare()
	{
		draw("english", "french", row("school", "école"), 200);
		// measureHeight estimates rather than lays out. It takes the bold width of both texts plus
		// xxx as spare, divides by the width and adds one line: at 40 pixels that is pixels / 40 +
		// 1 lines.
		int pixels = bold.stringWidth("schoolécolexxx");
		assertEquals(bold.getHeight() * (pixels / 40 + 1), label.measureHeight(row("school", "école"), 40));
	}
}
