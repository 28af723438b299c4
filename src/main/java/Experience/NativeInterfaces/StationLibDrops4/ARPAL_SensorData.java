package Experience.NativeInterfaces.StationLibDrops4;

/**
 * Un file di dati ARPAL: il nome del file senza estensione e le sue righe.
 */
public class ARPAL_SensorData
{
	public String m_sName;
	public String[] m_asLines;

	public ARPAL_SensorData(String sName, String[] asLines)
	{
		m_sName = sName;
		m_asLines = asLines;
	}
}
