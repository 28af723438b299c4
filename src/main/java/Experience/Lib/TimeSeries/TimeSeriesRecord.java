/*
 * Data holder for one stored series: the key fields (reference date, section, procedure, scenario,
 * gateway and the two timestamps) plus the compressed image and its uncompressed size. The
 * constructor only assigns, and the public fields stay freely writable afterwards.
 */
package Experience.Lib.TimeSeries;

/**
 * Una riga della tabella "Dati" di un archivio di TimeSeries, con l'immagine compressa della serie.
 */
public class TimeSeriesRecord
{
	public int m_iDateRef;
	public String m_sNomeSezione;
	public String m_sNomeProcedura;
	public String m_sNomeScenario;
	public int m_iTimestamp;
	public int m_iTimestampInsertion;
	public String m_sGateway;
	public byte[] m_abComprImage;
	public int m_iUncompressSize;

	public TimeSeriesRecord(int iDateRef, String sNomeSezione, String sNomeProcedura, String sNomeScenario, int iTimestamp,
		int iTimestampInsertion, String sGateway, byte[] abComprImage, int iUncompressSize)
	{
		m_iDateRef = iDateRef;
		m_sNomeSezione = sNomeSezione;
		m_sNomeProcedura = sNomeProcedura;
		m_sNomeScenario = sNomeScenario;
		m_iTimestamp = iTimestamp;
		m_iTimestampInsertion = iTimestampInsertion;
		m_sGateway = sGateway;
		// The array is stored by reference, not copied, so later changes by the caller show
		// through.
		m_abComprImage = abComprImage;
		m_iUncompressSize = iUncompressSize;
	}
}
