/*
 * Drives the Dictionary MIDlet through Phone as a user would, using the splash form, the main
 * form's search field and result view, and the direction, Settings, About and Exit commands. Each
 * test starts a new MIDlet, most with record stores in memory. The settings test starts twice with
 * file stores to see its choices read back. Results are read by painting the result view, so
 * awaitShown polls until the delayed search has drawn.
 */
package com.norradex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.awaitShown;
import static unnamed.Phone.current;
import static unnamed.Phone.pick;
import static unnamed.Phone.startToMainForm;
import static unnamed.Phone.type;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.DocumentItem;
import unnamed.Phone;

public class DictionaryTest
{
	private static final String NAME = "com.norradex.dictionary.Dictionary";
	
	@Test
	public void startsToTheSplashFormAndOkShowsTheMainForm()
		throws Exception
	{
		Phone.start(NAME, "memory");
		// The splash form holds three items.
		assertEquals(3, ((Form)current()).size());
		pick("Ok");
		Form main = (Form)current();
		assertEquals("Sample Lexicon", main.getTitle());
		assertTrue(main.get(0) instanceof TextField);
		assertTrue(main.get(1) instanceof DocumentItem);
		assertEquals(Arrays.asList("English->French", "French->English", "Settings", "About", "Exit"), Phone.commands());
	}
	
	@Test
	public void typingShowsTheEntriesThatBeginWithTheTextOnceTypingPauses()
		throws Exception
	{
		startToMainForm(NAME);
		// Right after typing nothing is shown yet; the search waits for a pause, so its entries
		// are awaited.
		type("sch");
		assertEquals("", Phone.shown());
		assertEquals("school école schoolboy écolier", awaitShown("school école schoolboy écolier"));
	}
	
	@Test
	public void theDirectionCommandsSearchAtOnceInTheirLanguage()
		throws Exception
	{
		startToMainForm(NAME);
		type("ecole");
		// A direction command searches at once. ecole matches école in the French field, but
		// nothing in the English field begins with it.
		pick("French->English");
		assertEquals("école school", Phone.shown());
		pick("English->French");
		assertEquals("", Phone.shown());
	}
	
	@Test
	public void settingsAreAppliedSavedAndReadBackAtTheNextStart()
		throws Exception
	{
		Phone.start(NAME, "file");
		pick("Ok");
		pick("Settings");
		// Sets font size index 2, which reads back as SIZE_LARGE, picks the second direction, and
		// sets the first flag while clearing the second.
		Form settings = (Form)current();
		((ChoiceGroup)settings.get(0)).setSelectedIndex(2, true);
		((ChoiceGroup)settings.get(1)).setSelectedIndex(1, true);
		((ChoiceGroup)settings.get(2)).setSelectedFlags(new boolean[] {true, false});
		pick("Ok");
		
		// With the second flag cleared, the next start opens straight on the main form, so no Ok
		// is picked.
		Phone.start(NAME, "file");
		assertEquals("Sample Lexicon", current().getTitle());
		type("mer");
		// mer matches both mère and mer because folding drops the accent. Each French word is
		// drawn first, as the saved direction gives.
		assertEquals("mère mother mer sea", awaitShown("mère mother mer sea"));
		pick("Settings");
		settings = (Form)current();
		assertEquals(2, ((ChoiceGroup)settings.get(0)).getSelectedIndex());
		assertEquals(1, ((ChoiceGroup)settings.get(1)).getSelectedIndex());
		assertEquals(Font.SIZE_LARGE, ((SettingsForm)settings).getFont().getSize());
	}
	
	@Test
	public void autoSearchOffStopsTypingFromSearchingAndOnAgainResumesIt()
		throws Exception
	{
		startToMainForm(NAME);
		// Clearing the first flag stops typing from searching: two seconds pass with nothing
		// shown. Setting it again lets summer be found.
		pick("Settings");
		((ChoiceGroup)((Form)current()).get(2)).setSelectedFlags(new boolean[] {false, true});
		pick("Ok");
		type("sun");
		Thread.sleep(2000);
		assertEquals("", Phone.shown());
		
		pick("Settings");
		((ChoiceGroup)((Form)current()).get(2)).setSelectedFlags(new boolean[] {true, true});
		pick("Ok");
		type("summer");
		assertEquals("summer été", awaitShown("summer été"));
	}
	
	@Test
	public void aboutShowsTheSplashFormAndItsOkReturns()
		throws Exception
	{
		startToMainForm(NAME);
		pick("About");
		assertEquals(3, ((Form)current()).size());
		pick("Ok");
		assertEquals("Sample Lexicon", current().getTitle());
	}
	
	@Test
	public void theResultViewScrollsAndUpFromTheFirstEntryLeavesIt()
		throws Exception
	{
		startToMainForm(NAME);
		type("s");
		String all = "school école schoolboy écolier sea mer soon bientôt student étudiant summer été sun soleil";
		assertEquals(all, awaitShown(all));
		// The first DOWN only takes the focus, and the second moves top from school to schoolboy.
		// UP brings school back, and a second UP finds nothing above, so it returns false.
		assertTrue(Phone.key(Canvas.DOWN));
		assertTrue(Phone.key(Canvas.DOWN));
		assertTrue(Phone.shown().startsWith("schoolboy écolier sea mer"));
		assertTrue(Phone.key(Canvas.UP));
		assertEquals(all, Phone.shown());
		assertFalse(Phone.key(Canvas.UP));
	}
	
	@Test
	public void exitStopsTheWorkerAndEndsTheMidlet()
		throws Exception
	{
		Dictionary dictionary = (Dictionary)startToMainForm(NAME);
		Field workerField = Dictionary.class.getDeclaredField("worker");
		workerField.setAccessible(true);
		Thread worker = (Thread)workerField.get(dictionary);
		// the host pauses and resumes the midlet, as when its window is minimized and restored
		MIDletBridge.getMIDletAccess(dictionary).pauseApp();
		MIDletBridge.getMIDletAccess(dictionary).startApp();
		pick("Ok");
		pick("Exit");
		// Exit must end the worker even after a pause and a resume; the join waits at most two
		// seconds.
		worker.join(2000);
		assertFalse(worker.isAlive());
		assertNotSame(dictionary, MIDletBridge.getCurrentMIDlet());
	}
	
	@Test
	public void showErrorRaisesAnAlertWhoseOkEndsTheMidlet()
		throws Exception
	{
		Dictionary dictionary = (Dictionary)startToMainForm(NAME);
		// showError raises a modal alert that prefixes its text with "error message:". Its Ok ends
		// the MIDlet, and the sleep gives that time to happen before the check.
		dictionary.showError("index gone");
		Alert alert = (Alert)current();
		assertEquals("Error in command", alert.getTitle());
		assertEquals("error message:index gone", alert.getString());
		assertEquals(Alert.FOREVER, alert.getTimeout());
		pick("Ok");
		Thread.sleep(300);
		assertNotSame(dictionary, MIDletBridge.getCurrentMIDlet());
	}
}
