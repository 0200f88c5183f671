package unnamed;

/**
	An OffsetIndex over 8-byte packets, each one long offset as DataOutputStream.writeLong writes
	it; positions and the count are in bytes.
*/

final class PacketIndex
	implements OffsetIndex
{
	private byte[] packets;
	
	public PacketIndex(byte[] packets_)
	{
		packets = packets_;
	}
	
	public final int count()
	{
		return packets.length;
	}
	
	/**
	 * pos must be the byte position where a packet starts; bytes are read most significant first.
	 */
	public final long offsetOf(int pos)
	{
		long offset = 0;
		for (int i = pos; i < pos + 8; i++) {
			// For example, bytes 0, 0, 0, 0, 0, 0, 1, 0 give 256.
			offset = (offset << 8) | (packets[i] & 0xFF);
		}
		return offset;
	}
	
	public final int lengthOf(int pos)
	{
		return 8;
	}
}
