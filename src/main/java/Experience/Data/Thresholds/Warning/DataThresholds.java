package Experience.Data.Thresholds.Warning;

import Experience.Data.Thresholds.Threshold;
import Experience.Lib.Exceptions.ExpException;

import java.util.Vector;

/**
 *
 * Raggruppa un insieme di soglie (oggetti di tipo Threshold) per un determinato 
 * bacino.
 * 
 */
public abstract class DataThresholds 
{    
    /**
     * These constants repeat those of Experience.Data.Thresholds.DataThresholds, but the two sets
     * are independent.
     */
    public static final String THR_NAME_SEPARATOR = "_";
    public static final String MAX_ID = "MAX";
    public static final int MAX_PALETTE_INDEX = 100;
    
    private Vector<Threshold> m_voThresholds = null;
    
    protected DataThresholds()
    {
        m_voThresholds = new Vector<Threshold>();
    }
    
    /**
	* Aggiunge una soglia al bacino.
	* @param thr Soglia da aggiungere.
	* @throws ExpException
	*/
	public void addThreshold(Threshold thr) throws ExpException
	{
		if (thr == null)
		{
			throw new ExpException("Soglia non valido: NULL!!!");
		}
		this.m_voThresholds.add(thr);
	}
        
    /**
	* Aggiunge un insieme di soglie al bacino.
     * Attenzione! Non viene effettuato nessun controllo sulla sovrapposizione
     * di soglie !!!
	* @param thresholds Insieme di soglie da aggiungere.
	* @throws ExpException
	*/
	public void addThresholds(Vector<Threshold> thresholds) throws ExpException
	{
		if (thresholds == null)
		{
			throw new ExpException("Insieme delle soglie non valido: NULL!!!");
		}
		// References are appended as given. A null element inside the vector is accepted here,
		// unlike in addThreshold.
		this.m_voThresholds.addAll(thresholds);
	}
	
	/**
	* Permette di recuperare l'insieme di soglie associate al bacino.
	*/
	public Vector<Threshold> getThresholds()
	{
		// The internal vector is returned, so the caller's changes alter this object.
		return this.m_voThresholds;
	}
}
