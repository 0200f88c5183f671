package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Hashtable whose keys are read as Strings by toString and whose equality is identity only.
 */
public final class RecordTable extends Hashtable
{
	/**
		Returns a string representation of this object as "key:value," pairs.
	*/
	public synchronized String toString()
	{
		String result = "";
		
		for (Enumeration keys = keys(); keys.hasMoreElements();) {
			String key = (String)keys.nextElement();
			result += key + ":" + get(key) + ",";
		}
		return result;
	}
	
	/**
	 * Two tables are equal only when they are the same object, even with the same entries.
	 */
	public synchronized boolean equals(Object other)
	{
		return this == other;
	}
}
