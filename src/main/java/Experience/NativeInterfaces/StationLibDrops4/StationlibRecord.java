package Experience.NativeInterfaces.StationLibDrops4;

/**
 * I campioni di un sensore in una data di riferimento, per il salvataggio e il ripristino.
 */
public class StationlibRecord
{
	public int m_iReferenceDate;
	public int m_iSensorId;
	public int[] m_aiTimes;
	public float[] m_afValues;

	public StationlibRecord(int iReferenceDate, int iSensorId, int[] aiTimes, float[] afValues)
	{
		m_iReferenceDate = iReferenceDate;
		m_iSensorId = iSensorId;
		m_aiTimes = aiTimes;
		m_afValues = afValues;
	}
}
