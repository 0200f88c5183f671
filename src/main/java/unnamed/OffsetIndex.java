package unnamed;

/**
	Maps logical packets in a DictionaryReader to the offsets where they can be read.
*/

interface OffsetIndex
{
	/**
		Return the number of packets.
	*/
	int count();
	
	/**
		Return the offset of the nth packet.
	*/
	long offsetOf(int pos);
	
	/**
		Return the length of the nth packet.
	*/
	int lengthOf(int pos);
}
