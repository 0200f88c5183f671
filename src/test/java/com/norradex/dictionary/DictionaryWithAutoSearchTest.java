/*
 * Runs the same user-level checks against DictionaryWithAutoSearch, an English and German variant
 * whose search runs on its searchThread. Typed text is searched only after a quiet spell. The
 * tests check that a direction command picked later searches in its own language, that settings
 * switch the direction at once and are kept across a restart with file stores, and that Exit ends
 * the thread.
 */
package com.norradex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static unnamed.Phone.awaitShown;
import static unnamed.Phone.current;
import static unnamed.Phone.pick;
import static unnamed.Phone.startToMainForm;
import static unnamed.Phone.type;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Phone;

public class DictionaryWithAutoSearchTest
{
	private static final String NAME = "com.norradex.dictionary.DictionaryWithAutoSearch";
	
	@Test
	public void startsToTheSplashFormAndOkShowsTheMainForm()
		throws Exception
	{
		Phone.start(NAME, "memory");
		assertEquals(3, ((Form)current()).size());
		pick("Ok");
		assertEquals("Sample Lexicon", current().getTitle());
		assertEquals(Arrays.asList("English->German", "German->English", "Settings", "About", "Exit"), Phone.commands());
	}
	
	@Test
	public void typingShowsTheEntriesThatBeginWithTheTextOnceTypingPauses()
		throws Exception
	{
		startToMainForm(NAME);
		type("schoo");
		assertEquals("", Phone.shown());
		assertEquals("school Schule schoolboy Schüler", awaitShown("school Schule schoolboy Schüler"));
	}
	
	@Test
	public void theDirectionCommandsSearchInTheirLanguage()
		throws Exception
	{
		startToMainForm(NAME);
		type("kuche");
		// kuche finds nothing in the English field even after the wait. German->English then finds
		// Küche, since ü folds like u.
		Thread.sleep(1500);
		assertEquals("", Phone.shown());
		pick("German->English");
		assertEquals("Küche kitchen", awaitShown("Küche kitchen"));
		// picked while the typed text waits for its quiet second
		type("ki");
		pick("English->German");
		// ki begins both king and kitchen in the English field.
		assertEquals("king König kitchen Küche", awaitShown("king König kitchen Küche"));
	}
	
	@Test
	public void settingsSwitchTheDirectionAtOnceAndAreReadBackAtTheNextStart()
		throws Exception
	{
		Phone.start(NAME, "file");
		pick("Ok");
		pick("Settings");
		((ChoiceGroup)((Form)current()).get(1)).setSelectedIndex(1, true);
		((ChoiceGroup)((Form)current()).get(2)).setSelectedFlags(new boolean[] {true, false});
		// Ok applies the second direction at once, so ol finds Öl in the German field.
		pick("Ok");
		type("ol");
		assertEquals("Öl oil", awaitShown("Öl oil"));
		
		// The restart opens on the main form with German->English kept, so bru finds Brücke and
		// Bruder.
		Phone.start(NAME, "file");
		assertEquals("Sample Lexicon", current().getTitle());
		type("bru");
		assertEquals("Brücke bridge Bruder brother", awaitShown("Brücke bridge Bruder brother"));
	}
	
	@Test
	public void aboutShowsTheSplashFormAndExitEndsTheSearchThreadAndTheMidlet()
		throws Exception
	{
		DictionaryWithAutoSearch dictionary = (DictionaryWithAutoSearch)startToMainForm(NAME);
		pick("About");
		assertEquals(3, ((Form)current()).size());
		pick("Ok");
		assertEquals("Sample Lexicon", current().getTitle());
		
		Field searchThread = DictionaryWithAutoSearch.class.getDeclaredField("searchThread");
		searchThread.setAccessible(true);
		Thread thread = (Thread)searchThread.get(dictionary);
		pick("Exit");
		// Exit must end the search thread within two seconds.
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertNotSame(dictionary, MIDletBridge.getCurrentMIDlet());
	}
}
