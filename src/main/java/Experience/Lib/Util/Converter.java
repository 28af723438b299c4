/*
 * Converts a long to and from eight bytes in ByteBuffer's default big-endian order, so each method
 * undoes the other.
 */
package Experience.Lib.Util;

import java.nio.ByteBuffer;

public class Converter
{
	public static byte[] LongToBytes(long lValue)
	{
		return ByteBuffer.allocate(Long.BYTES).putLong(lValue).array();
	}

	public static long BytesToLong(byte[] abBytes)
	{
		return ByteBuffer.wrap(abBytes).getLong();
	}
}
