/*
 * Pins down how AccentFolder folds text and matches prefixes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AccentFolderTest
{
	private final AccentFolder folder = new AccentFolder();
	
	@Test
	public void foldsLatin1ToUpperCaseLettersAndDigitsAndDropsTheRest()
	{
		assertEquals("ELEVECA2", new String(folder.foldChars("Élève ça, 2")));
		// ß and œ fold to nothing, and æ folds to Æ. Text with no letter or digit gives null.
		assertEquals("STRAEUF", new String(folder.foldChars("Straße œuf")));
		assertEquals("ÆONYY", new String(folder.foldChars("æÖñýÿ")));
		assertNull(folder.foldChars(" ?!"));
	}
	
	@Test
	public void matchPrefixCountsTheFoldedCharactersAfterThePrefix()
	{
		// The result is the number of folded characters left after the prefix: ABCDE after A
		// leaves 4. MAX_VALUE means no match, and a null prefix gives 0.
		assertEquals(4, folder.matchPrefix("Abcde", new char[] {'A'}));
		assertEquals(1, folder.matchPrefix("école", folder.foldChars("ecol")));
		assertEquals(Integer.MAX_VALUE, folder.matchPrefix("école", folder.foldChars("col")));
		assertEquals(0, folder.matchPrefix("école", null));
		assertEquals(Integer.MAX_VALUE, folder.matchPrefix("?!", new char[] {'A'}));
	}
	
	@Test
	public void theAlphabetIsTheDigitsTheLettersAndAe()
	{
		assertEquals("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZÆ", new String(folder.getAlphabet()));
	}
}
