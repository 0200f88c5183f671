package unnamed;

/**
 * Folds Latin-1 text to upper-case letters and digits; characters with no table entry are dropped.
 */
public final class AccentFolder
{
	private static char[] alphabet;
	private static final char[] foldTable = new char[256];
	
	static {
		
		// digits and plain latin letters map to themselves
		for (char ch = '0'; ch <= '9'; ch++) {
			foldTable[ch] = ch;
		}
		
		for (char ch = 'A'; ch <= 'Z'; ch++) {
			foldTable[ch] = ch;
			// Lower-case letters sit 32 above upper case, so 'a' (97) folds to 'A' (65).
			foldTable[ch + 32] = ch;
		}	
		
		// A with accents
		for (char ch = 192; ch <= 197; ch++) {
			foldTable[ch] = 'A';
			foldTable[ch + 32] = 'A';
		}
		// 198 folds to itself, so it becomes a letter of the alphabet alongside A to Z.
		foldTable[198] = 198;
		foldTable[230] = 198;
		
		// c cedilla
		foldTable[199] = 'C';
		foldTable[231] = 'C';
	
		// E with accents
		for (char ch = 200; ch <= 203; ch++) {
			foldTable[ch] = 'E';
			foldTable[ch + 32] = 'E';
		}
		
		// I with accents
		for (char ch = 204; ch <= 207; ch++) {
			foldTable[ch] = 'I';
			foldTable[ch + 32] = 'I';
		}
		
		// d with dash, n with tilda
		foldTable[208] = 'D';
		foldTable[240] = 'D';
		foldTable[209] = 'N';
		foldTable[241] = 'N';
		
		// O with accents
		for (char ch = 210; ch <= 214; ch++) {
			foldTable[ch] = 'O';
			foldTable[ch + 32] = 'O';
		}
		
		// U with accents
		for (char ch = 217; ch <= 220; ch++) {
			foldTable[ch] = 'U';
			foldTable[ch + 32] = 'U';
		}
		
		// Y with accents
		foldTable[221] = 'Y';
		foldTable[253] = 'Y';
		foldTable[255] = 'Y';

		// now compute the alphabet from the fold table. 0 is not a character
		// so we start at 32.

		char[] charList = new char[256];
		int counter = 0;

		// The alphabet holds every character from 32 to 255 that folds to itself: digits, A to Z
		// and 198.
		for (char ch = 32; ch <= 255; ch++) {
			if (ch == foldTable[ch]) {
				charList[counter++] = ch;
			}
		}

		alphabet = new char[counter];
		System.arraycopy(charList, 0, alphabet, 0, counter);
	}
	
	/**
	 * Returns how many folded characters follow the prefix, for example 4 for "Abcde" with prefix
	 * "A", or Integer.MAX_VALUE for no match.
	 */
	public final int matchPrefix(String s, char[] prefix)
	{
		// null matches zero
		if (prefix == null)
			return 0;
		
		// if we're folding to null, then it won't match prefix (which
		// can't be null) or anything.
		
		String folded = fold(s);
		// Text with no foldable characters folds to null, and null never matches a prefix.
		if (folded == null)
			return Integer.MAX_VALUE;
		
		String prefixString = new String(prefix);	
		if (folded.startsWith(prefixString)) {
			return folded.length() - prefixString.length();
		}		
		else {
			return Integer.MAX_VALUE;
		}
	}
	
	public final char[] foldChars(String s)
	{
		String folded = fold(s);
		if (folded == null)
			return null;
		
		return folded.toCharArray();
	}
	
	private static String fold(String s)
	{
		char[] ascii = new char[s.length()];
		int asciiLength = 0;
		
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			// Characters above 255 are outside the table and are dropped, as are those whose entry
			// is 0.
			if (ch >= 0 && ch <= 255) {
				char folded = foldTable[ch];
				if (folded != 0) {
					ascii[asciiLength++] = folded;
				}
			}
		}
		
		if (asciiLength != 0) {
			return new String(ascii, 0, asciiLength);
		}
		else {
			return null;
		}
		
	}
	
	public final char[] getAlphabet() 
	{
		return alphabet;
	}
}
