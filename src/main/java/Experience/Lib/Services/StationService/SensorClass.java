/*
 * Sensor classes with their numeric codes, for example 2 for rain gauges.
 */
package Experience.Lib.Services.StationService;

public enum SensorClass
{
	PLUVIOMETRO(2),
	TERMOMETRO(3),
	IGROMETRO(4);

	private final int m_iSensorClass;

	private SensorClass(int iSensorClass)
	{
		m_iSensorClass = iSensorClass;
	}

	public int getSensorClass()
	{
		return m_iSensorClass;
	}
}
