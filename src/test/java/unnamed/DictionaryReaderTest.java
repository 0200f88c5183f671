/*
 * Tests DictionaryReader on the dictionaryFr and dictionaryDe resources. lookup's result holds one
 * 8-byte packet per matching entry, so size counts bytes and only every eighth position holds a
 * page. The entries helper steps by 8 to list each match's english value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class DictionaryReaderTest
{
	private final AccentFolder folder = new AccentFolder();
	
	private static String entries(PageSource source)
		throws IOException
	{
		String text = "";
		for (int i = 0; i < source.size(); i += 8) {
			text += source.page(i).get("english") + " ";
		}
		return text.trim();
	}
	
	@Test
	public void lookupFindsTheEntriesWhoseFoldedFieldBeginsWithTheFoldedTerm()
		throws IOException
	{
		DictionaryReader reader = new DictionaryReader("/dictionaryFr");
		assertEquals("school schoolboy", entries(reader.lookup("english", "SCH", folder)));
		assertEquals("school", entries(reader.lookup("french", "ecole", folder)));
		// tê folds the same as te, so an accent in the term is ignored.
		assertEquals("head", entries(reader.lookup("french", "tê", folder)));
		assertEquals("", entries(reader.lookup("french", "xyz", folder)));
		
		DictionaryReader german = new DictionaryReader("/dictionaryDe");
		assertEquals("cheese", entries(german.lookup("german", "KAS", folder)));
	}
	
	@Test
	public void aTermThatFoldsToNothingFindsEveryEntry()
		throws IOException
	{
		DictionaryReader reader = new DictionaryReader("/dictionaryFr");
		// The empty term and ? fold to null, which matches every entry: 32 entries give 32 * 8
		// bytes.
		assertEquals(32 * 8, reader.lookup("english", "", folder).size());
		assertEquals(32 * 8, reader.lookup("french", "?", folder).size());
	}
	
	@Test
	public void pagesStandOnlyAtMultiplesOfEightAndAreTheEntriesByField()
		throws IOException
	{
		PageSource found = new DictionaryReader("/dictionaryFr").lookup("english", "sch", folder);
		// Two matches give 16 bytes. Positions inside a packet, such as 1 to 7 and 9, have no
		// page.
		assertEquals(16, found.size());
		assertEquals("école", found.page(0).get("french"));
		assertEquals("schoolboy", found.page(8).get("english"));
		for (int i = 1; i < 8; i++) {
			assertNull(found.page(i));
		}
		assertNull(found.page(9));
	}
	
	@Test(expected = IOException.class)
	public void aMissingResourceIsAnIOException()
		throws IOException
	{
		new DictionaryReader("/dictionaryEs");
	}
	
	@Test
	public void recordTablesPrintAsKeyValuePairsAndEqualOnlyThemselves()
	{
		RecordTable table = new RecordTable();
		table.put("english", "sun");
		RecordTable same = new RecordTable();
		same.put("english", "sun");
		assertEquals("english:sun,", table.toString());
		assertTrue(table.equals(table));
		// equals is identity, so a table with the same pairs is not equal.
		assertFalse(table.equals(same));
	}
}
