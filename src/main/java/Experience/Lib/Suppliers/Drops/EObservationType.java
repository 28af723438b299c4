/*
 * Observation types, each tied to the SensorClass of the sensor that measures it, for example
 * PIOGGIA to PLUVIOMETRO.
 */
package Experience.Lib.Suppliers.Drops;

import Experience.Lib.Services.StationService.SensorClass;

public enum EObservationType
{
	PIOGGIA(SensorClass.PLUVIOMETRO),
	TEMPERATURA(SensorClass.TERMOMETRO),
	UMIDITA(SensorClass.IGROMETRO);

	private final SensorClass m_eSensorClass;

	private EObservationType(SensorClass eSensorClass)
	{
		m_eSensorClass = eSensorClass;
	}

	public SensorClass ToSensorClass()
	{
		return m_eSensorClass;
	}
}
