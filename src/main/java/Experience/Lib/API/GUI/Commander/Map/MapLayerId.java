package Experience.Lib.API.GUI.Commander.Map;

import java.nio.ByteBuffer;

/**
 * L'id di un layer della mappa: la mappa che lo contiene e il suo numero, in byte come due interi.
 */
public class MapLayerId
{
	public int m_iMapId = -1;
	public int m_iLayerId = -1;

	public MapLayerId()
	{
	}

	public MapLayerId(int iMapId, int iLayerId)
	{
		m_iMapId = iMapId;
		m_iLayerId = iLayerId;
	}

	public int getSize()
	{
		return 2 * Integer.BYTES;
	}

	public ByteBuffer toByteBuffer()
	{
		return ByteBuffer.allocate(getSize()).putInt(m_iMapId).putInt(m_iLayerId);
	}

	/** False, with the id unchanged, when the buffer is cut short. */
	public boolean fromByteBuffer(ByteBuffer oBuf)
	{
		if (oBuf.remaining() < getSize())
			return false;
		m_iMapId = oBuf.getInt();
		m_iLayerId = oBuf.getInt();
		return true;
	}
}
