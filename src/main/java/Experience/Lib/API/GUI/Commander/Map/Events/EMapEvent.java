package Experience.Lib.API.GUI.Commander.Map.Events;

import Experience.Corba.StructuresDefinition.ExpApplicationRef;
import Experience.Lib.Exceptions.ExpException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Un evento della mappa in forma di byte: id dell'evento, nome del controllo e riferimento
 * all'applicazione (host, nome, istanza); le stringhe come lunghezza e byte UTF-8.
 */
public class EMapEvent
{
	private EventId m_eEventId = EventId.LayerChanged;
	private String m_sControlName = "";
	private ExpApplicationRef m_oAppRef = new ExpApplicationRef("", "", 0);

	protected EMapEvent()
	{
	}

	public EMapEvent(EventId eEventId, String sControlName, ExpApplicationRef oAppRef)
	{
		m_eEventId = eEventId;
		m_sControlName = sControlName;
		m_oAppRef = oAppRef;
	}

	public EventId getEventId()
	{
		return m_eEventId;
	}

	public String getControlName()
	{
		return m_sControlName;
	}

	public ExpApplicationRef getApplicationRef()
	{
		return m_oAppRef;
	}

	private static int Size(String s)
	{
		return Integer.BYTES + s.getBytes(StandardCharsets.UTF_8).length;
	}

	public int getSize()
	{
		return EventSize();
	}

	/** The size of this class's own fields, whatever a subclass adds to getSize. */
	private int EventSize()
	{
		return Integer.BYTES + Size(m_sControlName) + Size(m_oAppRef.m_sHostName) + Size(m_oAppRef.m_sApplicationName) + Integer.BYTES;
	}

	private static void Put(ByteBuffer oBuf, String s)
	{
		byte[] ab = s.getBytes(StandardCharsets.UTF_8);
		oBuf.putInt(ab.length).put(ab);
	}

	/** The buffer holds exactly the event's bytes, its position after the last. */
	public ByteBuffer toByteBuffer() throws ExpException
	{
		ByteBuffer oBuf = ByteBuffer.allocate(EventSize());
		oBuf.putInt(m_eEventId.ordinal());
		Put(oBuf, m_sControlName);
		Put(oBuf, m_oAppRef.m_sHostName);
		Put(oBuf, m_oAppRef.m_sApplicationName);
		oBuf.putInt(m_oAppRef.m_iInstanceId);
		return oBuf;
	}

	/** A string, or null when the buffer is cut short. */
	static String Get(ByteBuffer oBuf)
	{
		if (oBuf.remaining() < Integer.BYTES)
			return null;
		int iLength = oBuf.getInt();
		if (iLength < 0 || oBuf.remaining() < iLength)
			return null;
		byte[] ab = new byte[iLength];
		oBuf.get(ab);
		return new String(ab, StandardCharsets.UTF_8);
	}

	/** Reads the fields from the buffer's position; false, with the event unchanged, when the buffer is cut short. */
	public boolean fromByteBuffer(ByteBuffer oBuf) throws ExpException
	{
		if (oBuf.remaining() < Integer.BYTES)
			return false;
		int iEvent = oBuf.getInt();
		if (iEvent < 0 || iEvent >= EventId.values().length)
			throw new ExpException("Evento della mappa sconosciuto: " + iEvent);
		String sControl = Get(oBuf), sHost = Get(oBuf), sApp = Get(oBuf);
		if (sApp == null || oBuf.remaining() < Integer.BYTES)
			return false;
		m_eEventId = EventId.values()[iEvent];
		m_sControlName = sControl;
		m_oAppRef = new ExpApplicationRef(sHost, sApp, oBuf.getInt());
		return true;
	}
}
