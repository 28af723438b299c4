package Experience.Lib;

import Experience.Corba.StructuresDefinition.CGUID;

import java.io.ByteArrayOutputStream;

/**
 * Una sezione di una CSorgente: il codice del tipo serializzato e i suoi byte.
 */
public class CDataSection
{
	public CGUID m_GUID = new CGUID();
	private ByteArrayOutputStream m_oBuffer = new ByteArrayOutputStream();

	public byte[] GetBuffer()
	{
		return m_oBuffer.toByteArray();
	}

	public void AddBytesToBuffer(byte[] abBytes)
	{
		m_oBuffer.write(abBytes, 0, abBytes.length);
	}
}
