package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
	Reads a dictionary resource: UTF-8 text whose first line names the fields and whose other
	lines are one entry each, the fields separated by a tab. An entry's offset is where its line
	starts in the text.
*/

public final class DictionaryReader
{
	private String text;
	private String[] fields;
	
	public DictionaryReader(String resource)
		throws IOException
	{
		InputStream in = ResourceLoader.instance.openResource(resource);
		if (in == null)
			throw new IOException("no resource " + resource);
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		
		// Decoded as UTF-8, so entry offsets are character positions in text, not byte positions
		// in the resource.
		text = new String(bytes.toByteArray(), "UTF-8");
		// The header line sits at offset 0 and gives the field names, in the same order as each
		// entry's values.
		fields = valuesAt(0);
	}
	
	/**
	 * Returns the entries whose value in the field begins with the term, both folded.
	 */
	public final PageSource lookup(String field, String term, AccentFolder folder)
	{
		int column = 0;
		while (column < fields.length && !fields[column].equals(field)) {
			column++;
		}
		// A term that folds to nothing gives a null prefix, which matchPrefix treats as matching
		// every entry.
		char[] prefix = folder.foldChars(term);
		
		ByteArrayOutputStream packets = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(packets);
		try {
			// Starts after the header; each start is the offset of an entry line.
			for (int start = lineAfter(0); start < text.length(); start = lineAfter(start)) {
				if (folder.matchPrefix(valuesAt(start)[column], prefix) != Integer.MAX_VALUE) {
					// Each match is written as one 8-byte long, so match n sits at byte position
					// 8n in the packets.
					out.writeLong(start);
				}
			}
		}
		catch (IOException e) {
			Log.logError(e);
		}
		return new IndexedEntries(this, new PacketIndex(packets.toByteArray()));
	}
	
	public final RecordTable getDocument(long offset)
		throws IOException
	{
		String[] values = valuesAt((int)offset);
		RecordTable document = new RecordTable();
		for (int i = 0; i < fields.length; i++) {
			document.put(fields[i], values[i]);
		}
		return document;
	}
	
	private int lineAfter(int start)
	{
		int end = text.indexOf('\n', start);
		return end == -1 ? text.length() : end + 1;
	}
	
	private String[] valuesAt(int start)
	{
		// trim also drops the line's newline.
		String line = text.substring(start, lineAfter(start)).trim();
		Vector values = new Vector();
		// A line with n tabs gives n + 1 values.
		for (int tab; (tab = line.indexOf('\t')) != -1; line = line.substring(tab + 1)) {
			values.addElement(line.substring(0, tab));
		}
		values.addElement(line);
		
		String[] result = new String[values.size()];
		values.copyInto(result);
		return result;
	}
}
