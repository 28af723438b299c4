package Experience.Data.Thresholds;

import Experience.Lib.Exceptions.ExpException;

import java.util.Vector;

/**
 *
 * Raggruppa un insieme di soglie (oggetti di tipo Threshold) per un determinato 
 * bacino (espresso dall'id del bacino).
 * 
 */
public class DataThresholds
{
    /**
     * Separates the name prefix from the palette index, as in "<prefix>_<n>".
     */
    public static final String THR_NAME_SEPARATOR = "_";
    public static final String MAX_ID = "MAX";
    public static final int MAX_PALETTE_INDEX = 100;
    
	private int             m_iId             = -1;
	private int             m_iBasinId        = -1;
	/**
	 * Protected so that subclasses can fill the list directly, as SensorDataThresholds does when
	 * copying.
	 */
	protected Vector<Threshold> m_voThresholds;
    
    public DataThresholds(int id)
    {
        m_iId = id;
        this.m_voThresholds = new Vector<>();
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
	* Imposta l'identificativo del bacino al quale il threshold (o l'insieme 
	* di threshold) appartiene.
	* @param basinId Identificativo del bacino.
	*/
	public void setBasinId(int basinId)
	{
		this.m_iBasinId = basinId;
	}
	
	/**
	* Restituisce l'identificativo del bacino.
	*/
	public int getBasinId()
	{
		return this.m_iBasinId;
	}
	
	public int getId(){
		return this.m_iId;
	}
	/**
	* Permette di recuperare l'insieme di soglie associate al bacino.
	*/
	public Vector<Threshold> getThresholds()
	{
		// The internal vector is returned, so the caller's changes alter this object.
		return this.m_voThresholds;
	}
    
    /**
     * Restituisce l'indice della soglia specificata internamente alla lista
     * rispetto al valore passato.
     * @param fValue Valore sotto esame.
     */
    public int getThresholdIndex(float fValue)
    {
        Threshold oThr;
        String[] asSplit;
        int iThr;

        // Scorre la lista delle soglie a partire dall'indice maggiore
        for (int i = this.m_voThresholds.size() - 1; i >= 0; i--)
        {
            oThr = this.m_voThresholds.elementAt(i);

            // Controlla se al termine del nome della soglia c'e' l'indice

            // Splittando per THR_NAME_SEPARATOR dovrei ottenere 2 campi, o, eventualmente nel caso la soglia sia di tipo "MAX"
            asSplit = oThr.getName().split(DataThresholds.THR_NAME_SEPARATOR);
            // A name without the separator gives 0 and is skipped. A non-numeric second field
            // throws NumberFormatException out of this method.
            iThr = (asSplit.length > 1) ? Integer.parseInt(asSplit[1]) : 0;

            if (iThr > 0) 
            {
                // The scan starts at the last element, and the first indexed threshold the value
                // reaches wins, so the list is expected in ascending value order. With _1=10,
                // _2=20 and a value of 25 the result is 2.
                if (fValue >= oThr.getValue())
                {
                    return iThr;
                }
            }
        }

        // Scorre la lista delle soglie a partire dall'indice maggiore
        for (int i = this.m_voThresholds.size() - 1; i >= 0; i--)
        {
            // Reached only if no indexed threshold matched. A reached "MAX" threshold maps to
            // MAX_PALETTE_INDEX.
            oThr = this.m_voThresholds.elementAt(i);

            // Cerca la soglia di tipo "MAX"
            if (oThr.getName().startsWith(DataThresholds.MAX_ID))
            {
                if (fValue >= oThr.getValue())
                {
                    return DataThresholds.MAX_PALETTE_INDEX;
                }
            }
        }
        
        // 0 means no threshold was reached; this is also the result for an empty list.
        return 0;
    }
    
   /**
     * Restituisce l'insieme di soglie il cui nome contiene la stringa
     * specificata
     * @param pattern Stringa da cercare nel nome.
     */
    public Vector<Threshold> getThrsFilteredByName(String pattern)
    {
        Threshold oThr;
        Vector<Threshold> voThresholds = new Vector<>();

        for (int i = 0; i < this.m_voThresholds.size(); i++)
        {
            oThr = this.m_voThresholds.elementAt(i);
            // Case-sensitive substring match. A null pattern throws.
            if (oThr.getName().indexOf(pattern) >= 0)
            {
                    voThresholds.add(oThr);
            }
        }
        
        return voThresholds;
    }
}
