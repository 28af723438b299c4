package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Data.ExpDate;
import Experience.Lib.Util.O;

import java.util.Vector;

public class CObservationDatas_TUTTI
{
	// ++ Vettore delle reference_time 	
	public Vector<ExpDate> m_aoReferenceTimes = new Vector<ExpDate>();
	// ++ Station Anagrafica info
	public Vector<StationAnagEx> m_aoDataStation = new Vector<StationAnagEx>();

	// i_datbas
	public int m_a1iDB[];
	// i_id_sensor
	public int m_a1iSensorID[];
	// i_id_sensor_merged
	public int m_a1iMergedSensorID[];

	/**
	 * Indexed as [station][reference time], in the same order as m_aoDataStation and
	 * m_aoReferenceTimes.
	 */
	public double m_adObservations[][];
	
	/**
	 * Se gli indici iStationIndex e iTimeIndex sono minori del numero di stazioni e
	 * di reference time restituisce il dato, altrimenti torna -9999.
	 * 
	 * @param iStationIndex indice della stazione
	 * @param iTimeIndex indice della reference time
	 * @return il dato osservato o -9999
	 */
	public double GetObservation(int iStationIndex, int iTimeIndex)
	{
		double val = -9999;
		// Only the upper bounds are checked, and against the vector sizes rather than the array,
		// so a negative index still throws.
		if(iStationIndex<m_aoDataStation.size()&&iTimeIndex<m_aoReferenceTimes.size()) val = m_adObservations[iStationIndex][iTimeIndex];
		else O.log("Indici ["+iStationIndex+" , "+iTimeIndex+"] Fuori dai limiti. Torno -9999");
		
		return val;
	}
};
