/*
 * Checks SettingsForm's font-size popup and direction popup by themselves, without the MIDlet's
 * command flow.
 */
package com.norradex.dictionary;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Phone;

public class SettingsFormTest
{
	@BeforeClass
	public static void startTheHost()
		throws Exception
	{
		// fonts come from the host's device
		Phone.start("com.norradex.dictionary.Dictionary", "memory");
	}
	
	@Test
	public void theFontSizePopupFollowsTheFontAndGivesTheFontOfTheChosenSize()
	{
		SettingsForm form = new SettingsForm("English", "French");
		ChoiceGroup sizes = (ChoiceGroup)form.get(0);
		form.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
		// The popup index follows the size: SIZE_LARGE selects 2, SIZE_MEDIUM selects 1, and index
		// 0 gives SIZE_SMALL.
		assertEquals(2, sizes.getSelectedIndex());
		form.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		assertEquals(1, sizes.getSelectedIndex());
		
		sizes.setSelectedIndex(0, true);
		// getFont keeps the face and style of the font last set and takes only the size from the
		// popup.
		Font font = form.getFont();
		assertEquals(Font.SIZE_SMALL, font.getSize());
		assertEquals(Font.FACE_MONOSPACE, font.getFace());
		assertEquals(Font.STYLE_BOLD, font.getStyle());
	}
	
	@Test
	public void theDirectionPopupGivesTheLanguageSearchedFromAndInto()
	{
		SettingsForm form = new SettingsForm("English", "French");
		form.setDirection("French");
		assertEquals("French", form.getDirection());
		// getOtherDirection is whichever of the two constructor languages is not chosen.
		assertEquals("English", form.getOtherDirection());
		form.setDirection("English");
		assertEquals("English", form.getDirection());
		assertEquals("French", form.getOtherDirection());
	}
}
