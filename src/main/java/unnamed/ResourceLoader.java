/*
 * Opens resources relative to this class through one shared instance, and compares byte arrays.
 */
package unnamed;

import java.io.InputStream;

/**
	Loads resources bundled with the application.
*/

public final class ResourceLoader
{
	public static final ResourceLoader instance = new ResourceLoader();
	
	private ResourceLoader()
	{
	}
	
	public final InputStream openResource(String path)
	{
		return this.getClass().getResourceAsStream(path);
	}
	
	public static boolean bytesEqual(byte[] lhs, byte[] rhs)
	{
		if (lhs.length != rhs.length) return false;
		
		int i = 0;
		for (; i < lhs.length; i++) {
			if (lhs[i] != rhs[i]) {
				break;
			}
		}
		
		// i reaches the length only if no byte differed, so empty arrays compare equal.
		return i == lhs.length;
	}
}
