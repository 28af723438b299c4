package Experience.Lib.Suppliers.Data.Hydro;

/**
 * Una previsione della sezione: ietogramma (mm/h) e idrogramma (m^3/s) orari.
 */
public class SectionResultHistory
{
	private float[] m_afIetogram;
	private float[] m_afHydrogram;

	public SectionResultHistory(float[] afIetogram, float[] afHydrogram)
	{
		m_afIetogram = afIetogram;
		m_afHydrogram = afHydrogram;
	}

	public float[] getIetogram()
	{
		return m_afIetogram;
	}

	public float[] getHydrogram()
	{
		return m_afHydrogram;
	}
}
