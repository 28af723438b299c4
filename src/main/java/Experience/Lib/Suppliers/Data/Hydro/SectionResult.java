/*
 * Holds a section's model output: three dates bounding the hyetogram and observation periods, a
 * list of forecast histories and an observed hydrogram. The dates are fixed at construction, while
 * the histories and hydrogram are public fields filled by the caller.
 */
package Experience.Lib.Suppliers.Data.Hydro;

import Experience.Data.ExpDate;

import java.util.Vector;

/**
 * Risultato del modello per una sezione: le previsioni e l'idrogramma osservato, orari dall'inizio
 * dello ietogramma.
 */
public class SectionResult
{
	private ExpDate m_dtStartIetogram;
	private ExpDate m_dtEndIetogram;
	private ExpDate m_dtEndObservation;
	public Vector<SectionResultHistory> m_histories = new Vector<SectionResultHistory>();
	public float[] m_observationHydrogram;

	public SectionResult(ExpDate dtStartIetogram, ExpDate dtEndIetogram, ExpDate dtEndObservation)
	{
		m_dtStartIetogram = dtStartIetogram;
		m_dtEndIetogram = dtEndIetogram;
		m_dtEndObservation = dtEndObservation;
	}

	public ExpDate getDtStartIetogram()
	{
		return m_dtStartIetogram;
	}

	public ExpDate getDtEndIetogram()
	{
		return m_dtEndIetogram;
	}

	public ExpDate getDtEndObservation()
	{
		return m_dtEndObservation;
	}
}
