/*
 * Serves record pages by reading them at offsets from an offset index, and only indices divisible
 * by eight yield a page.
 */
package unnamed;

import java.io.IOException;

final class IndexedEntries
	implements PageSource
{
	private DictionaryReader reader;
	private OffsetIndex    offsetIndex;
	
	public IndexedEntries(DictionaryReader reader_, OffsetIndex offsets_)
	{
		reader     = reader_;
		offsetIndex = offsets_;
	}
	
	public final RecordTable page(int index)
		throws IOException
	{
		// only indices that are multiples of 8 have a page
		if ((index & 7) != 0)
			return null;
		
		return reader.getDocument(offsetIndex.offsetOf(index));
	}
	
	public final int size()
	{
		// Counts every offset, including indices that return no page.
		return offsetIndex.count();
	}
}
