package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

/**
 * Una mappa interpolata: valori [y * m_iDimX + x] e stazioni usate.
 */
public class SensorMapDrops
{
	public float[] m_afMap;
	public int m_iDimX;
	public int m_iDimY;
	public int m_iNumTotalStations;
	public int m_iNumValidStations;
}
