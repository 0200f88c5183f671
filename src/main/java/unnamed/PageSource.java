package unnamed;

import java.io.IOException;

/**
	A sequence of pages, each a RecordTable or null, as a lookup returns them.
*/

public interface PageSource
{
	/**
	 * index runs from 0 to size() - 1; the result is null where no page stands.
	 */
	RecordTable page(int index)
		throws IOException;
	
	int size();
}
