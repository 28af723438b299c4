/*
 * Fetches sensor observations and gridded maps from the SrvDROPS service and packs the replies
 * into result objects. The GetByDataStations* methods first build an int code array: either the
 * first sensor of the requested class at each station, or IDs the caller supplies. They then call
 * a SrvDROPS data function, which fills CORBA holder objects as out-parameters, and copy those
 * holders into CObservationDatas, CObservationDatas_TUTTI or a caller's DataOut. The map and
 * interpolation methods pass a bounding box or point arrays straight to the service and record the
 * grid size it reports. The one field declared here is created in the constructor, and its null
 * check gates the GetByDataStations* methods.
 */
package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import Experience.Corba.StructuresDefinition.FloatArrayArrayHolder;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Data.ExpDate;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Services.StationService.SensorClass;
import Experience.Lib.Suppliers.Drops.EObservationType;
import Experience.Lib.Suppliers.Drops.SrvDROPS;

import java.util.Vector;

import org.omg.CORBA.IntHolder;

// =============================================== Observations provider
// ================================================

/*
 * CLASS <tt>CObservationSupplier</tt>
 */
public class CObservationSupplier extends CDropsAcroFourSupplier {
	/**
	 * Created by the constructor. The four GetByDataStations* methods return null or -1 when it is
	 * null, and nothing else in this class reads it.
	 */
	CDataStationSupplier m_oDataStationSupplier = null;

	// CONSTRUCTORS

	public CObservationSupplier() throws ExpException {
		m_oDataStationSupplier = new CDataStationSupplier();
	}
	
	/**
	 * Builds a station-by-time matrix for one observation type. The result holds the caller's own
	 * station Vector as m_aoDataStation, so row i of m_adObservations belongs to
	 * aoDataStations.get(i). If the service returns nonzero, the result still comes back with
	 * stations set, but the observations and times are not filled here.
	 */
	public CObservationDatas GetByDataStations(ExpDate dtFrom, ExpDate dtTo, int iStep, Vector<StationAnagEx> aoDataStations, EObservationType ObservationType) throws ExpException {
		if (m_oDataStationSupplier == null) return null;
		
		CObservationDatas retValue = new CObservationDatas();
		
		retValue.m_aoDataStation = aoDataStations;
		// A null list yields null before any service call. An empty list sends a zero-length code
		// array to the service.
		if (retValue.m_aoDataStation == null) return null;
				
		int[] aiStationCodes = new int[aoDataStations.size()];

		// The observation type maps to one sensor class number, which is used both to pick sensors
		// and as the service's class argument.
		int iSensorClass = ObservationType.ToSensorClass().getSensorClass();
		
		// per ogni stazione prendo il codice del primo sensore della classe richiesta
		for (int iStations = 0; iStations < retValue.m_aoDataStation.size(); iStations++){
			SensorAnag[] aoSensors = (retValue.m_aoDataStation.get(iStations)).m_arrSensorsAnag;
			if (aoSensors != null){
				for (int iSensors = 0; iSensors < aoSensors.length; iSensors++){
					// The first sensor whose class matches wins, and its m_iStationId is the code
					// sent for this station. Stations with a null sensor array or no match keep
					// the default 0, so the array keeps one slot per station and index i stays
					// aligned with station i.
					if (aoSensors[iSensors].m_iClass == iSensorClass){
						aiStationCodes[iStations] = aoSensors[iSensors].m_iStationId;
						break;
					}
				}
			}
		}
		
		//richiedo i dati a DROPS per ogni stazione rilevata dal servizio di anagrafiche
		LongArrayHolder alDates = new LongArrayHolder();
		FloatArrayArrayHolder aafValues = new FloatArrayArrayHolder();
		// The holders are out-parameters filled by the service: alDates gets one long timestamp
		// per time step, and aafValues gets one float row per requested code. Dates go over as
		// ExpDate strings, and iStep is passed through unchanged.
		int iRetFunction = SrvDROPS.GetSensorData_arr(SrvDROPS.getStationServiceDataSource(), iSensorClass, 
			aiStationCodes, dtFrom.GetString(), dtTo.GetString(), iStep, 
			aafValues, alDates);

		if (iRetFunction == 0){
			if (retValue.m_adObservations == null){
				// The matrix is stations × timestamps, so 3 stations and 24 returned dates give a
				// 3×24 array. Each timestamp becomes an ExpDate in m_aoReferenceTimes, in the same
				// order as the columns.
				retValue.m_adObservations = new double[retValue.m_aoDataStation.size()][alDates.value.length];
				retValue.m_aoReferenceTimes = new Vector<ExpDate>();
				for (int iTimes = 0; iTimes < alDates.value.length; iTimes++){
					ExpDate dtTempDate = new ExpDate(alDates.value[iTimes]);
					retValue.m_aoReferenceTimes.add(dtTempDate);
				}
			}
			
			for (int iStation = 0; iStation < retValue.m_aoDataStation.size(); iStation++){
				// The loop bound is each returned row's own length, and values are widened from
				// float to double. This relies on no row being longer than alDates, since the
				// columns were sized from the date count.
				for (int iValues = 0; iValues < aafValues.value[iStation].length; iValues++){
					retValue.m_adObservations[iStation][iValues] = aafValues.value[iStation][iValues];
				}
			}
			
			return retValue;
		}

		return retValue;
	}
	
	/**
	 * Makes the same request as GetByDataStations, but the codes come from a1dSensorID rather than
	 * from the stations' sensors, and the result also carries ID mappings. aoDataStations is only
	 * stored and null-checked; it plays no part in the request.
	 */
	public CObservationDatas_TUTTI GetByDataStations_TUTTI(ExpDate dtFrom, ExpDate dtTo, int iStep, Vector<StationAnagEx> aoDataStations, EObservationType ObservationType, double[] a1dSensorID) throws ExpException {
		if (m_oDataStationSupplier == null) return null;
		
		CObservationDatas_TUTTI retValue = new CObservationDatas_TUTTI();
		
		retValue.m_aoDataStation = aoDataStations;
		if (retValue.m_aoDataStation == null) return null;
						
		int iSensorClass = ObservationType.ToSensorClass().getSensorClass();
		int[] aiStationCodes = new int[a1dSensorID.length];
		
		// i codici dei sensori arrivano direttamente da a1dSensorID
		for (int k = 0; k < aiStationCodes.length; k++){
			// The cast truncates toward zero, so 1234.0 becomes 1234 and 7.9 becomes 7.
			aiStationCodes[k] = (int)(a1dSensorID[k]);
		}
		
		LongArrayHolder alDates = new LongArrayHolder();
		FloatArrayArrayHolder aafValues = new FloatArrayArrayHolder();
		int iRetFunction = SrvDROPS.GetSensorData_arr(SrvDROPS.getStationServiceDataSource(), iSensorClass, 
			aiStationCodes, dtFrom.GetString(), dtTo.GetString(), iStep, 
			aafValues, alDates);
		
		LongArrayHolder dbIDs = new LongArrayHolder();
		LongArrayHolder sensorsId = new LongArrayHolder();
		
		// For the same codes, fills one database id and one sensor id per code into two more
		// holders. This call and the three assignments below run before iRetFunction is checked,
		// so the ID arrays are set even when the data request returns nonzero. m_a1iMergedSensorID
		// shares the aiStationCodes array itself rather than a copy.
		SrvDROPS.GetOriginalSensorID(SrvDROPS.getStationServiceDataSource(), 
				aiStationCodes, dbIDs, sensorsId);
		
		retValue.m_a1iDB = dbIDs.value;
		retValue.m_a1iSensorID = sensorsId.value;
		retValue.m_a1iMergedSensorID = aiStationCodes;

		if (iRetFunction == 0){
			if (retValue.m_adObservations == null){
				// The service returns one row per requested code, so rows follow a1dSensorID
				// like the three ID arrays above, whatever the station count.
				retValue.m_adObservations = new double[aiStationCodes.length][alDates.value.length];
				retValue.m_aoReferenceTimes = new Vector<ExpDate>();
				for (int iTimes = 0; iTimes < alDates.value.length; iTimes++){
					ExpDate dtTempDate = new ExpDate(alDates.value[iTimes]);
					retValue.m_aoReferenceTimes.add(dtTempDate);
				}
			}
			
			for (int iStation = 0; iStation < aiStationCodes.length; iStation++){
				for (int iValues = 0; iValues < aafValues.value[iStation].length; iValues++){
					retValue.m_adObservations[iStation][iValues] = aafValues.value[iStation][iValues];
				}
			}
			
			
			
			return retValue;
		}

		return retValue;
	}
	
	/**
	 * Fetches data with a start time and time step per station instead of a common time axis,
	 * writing into the caller's DataOut. Codes are picked exactly as in GetByDataStations. On
	 * success it returns the step reported in TimeStep_mcm; otherwise it returns -1 and leaves
	 * DataOut untouched. aoDataStations must not be null here, since its size is read before any
	 * check.
	 */
	public int GetByDataStations_CompatibleTimeStep(ExpDate dtFrom, ExpDate dtTo, 
			Vector<StationAnagEx> aoDataStations, 
			EObservationType ObservationType, DataOut data) throws ExpException
	{
		if (m_oDataStationSupplier == null) return -1;
						
		int[] aiStationCodes = new int[aoDataStations.size()];
				
		int iSensorClass = ObservationType.ToSensorClass().getSensorClass();
		
		for (int iStations = 0; iStations < aoDataStations.size(); iStations++){
			SensorAnag[] aoSensors = (aoDataStations.get(iStations)).m_arrSensorsAnag;
			if (aoSensors != null){
				for (int iSensors = 0; iSensors < aoSensors.length; iSensors++){
					if (aoSensors[iSensors].m_iClass == iSensorClass){
						aiStationCodes[iStations] = aoSensors[iSensors].m_iStationId;
						break;
					}
				}
			}
		}
		
		IntHolder TimeStep_mcm = new IntHolder();
		//richiedo i dati a DROPS per ogni stazione rilevata dal servizio di anagrafiche
		LongArrayHolder aiStartTime = new LongArrayHolder();
		LongArrayHolder aiTimeStep = new LongArrayHolder();
		FloatArrayArrayHolder aafValues = new FloatArrayArrayHolder();
		// The only difference from GetByDataStations_Raw is calling the _Simulate service
		// function. Neither variant passes a step argument; the service reports the step through
		// TimeStep_mcm.
		int iRetFunction = SrvDROPS.GetSensoriData_Raw_Simulate(SrvDROPS.getStationServiceDataSource(), iSensorClass, 
			aiStationCodes, dtFrom.GetString(), dtTo.GetString(), 
			aafValues, aiStartTime, aiTimeStep, TimeStep_mcm);

		if (iRetFunction == 0){
			data.a1iStartTime = aiStartTime.value;
			data.a1iTimeStep = aiTimeStep.value;
			data.a2fData = aafValues.value;
			data.i_mcm_TimeStep = TimeStep_mcm.value;
			return TimeStep_mcm.value;
		}
		return -1;
	}
	
	/**
	 * Follows the same flow as GetByDataStations_CompatibleTimeStep but calls GetSensoriData_Raw.
	 * Success fills DataOut and returns the reported step; failure returns -1.
	 */
	public int GetByDataStations_Raw(ExpDate dtFrom, ExpDate dtTo, 
			Vector<StationAnagEx> aoDataStations, 
			EObservationType ObservationType, DataOut data) throws ExpException
	{
		if (m_oDataStationSupplier == null) return -1;
						
		int[] aiStationCodes = new int[aoDataStations.size()];
				
		int iSensorClass = ObservationType.ToSensorClass().getSensorClass();
		
		for (int iStations = 0; iStations < aoDataStations.size(); iStations++){
			SensorAnag[] aoSensors = (aoDataStations.get(iStations)).m_arrSensorsAnag;
			if (aoSensors != null){
				for (int iSensors = 0; iSensors < aoSensors.length; iSensors++){
					if (aoSensors[iSensors].m_iClass == iSensorClass){
						aiStationCodes[iStations] = aoSensors[iSensors].m_iStationId;
						break;
					}
				}
			}
		}
		
		IntHolder TimeStep_mcm = new IntHolder();
		//richiedo i dati a DROPS per ogni stazione rilevata dal servizio di anagrafiche
		LongArrayHolder aiStartTime = new LongArrayHolder();
		LongArrayHolder aiTimeStep = new LongArrayHolder();
		FloatArrayArrayHolder aafValues = new FloatArrayArrayHolder();
		int iRetFunction = SrvDROPS.GetSensoriData_Raw(SrvDROPS.getStationServiceDataSource(), iSensorClass, 
			aiStationCodes, dtFrom.GetString(), dtTo.GetString(), 
			aafValues, aiStartTime, aiTimeStep, TimeStep_mcm);

		if (iRetFunction == 0){
			data.a1iStartTime = aiStartTime.value;
			data.a1iTimeStep = aiTimeStep.value;
			data.a2fData = aafValues.value;
			data.i_mcm_TimeStep = TimeStep_mcm.value;
			return TimeStep_mcm.value;
		}
		return -1;
	}
	
/**
 * Asks the service for a regular grid over the lon/lat box at the given steps, for one sensor
 * class and time span; radius and raggr pass through unchanged. The service chooses the grid size
 * and reports it through the dimX and dimY holders. These are copied into the result so callers
 * know the shape of m_afMap.
 */
public SensorMapDrops GetMap(
											float lonLeft,float latBottom,float lonRight,float latTop,
											float latstep,float lonStep,String dtBegin,String dtEnd,float radius,int sensorClass, String raggr ) throws ExpException
											
	{		
		SensorMapDrops oRet = new SensorMapDrops();
		IntHolder dimX = new IntHolder();
		IntHolder dimY = new IntHolder();
		oRet.m_afMap = SrvDROPS.GetMap(SrvDROPS.getStationServiceDataSource(), 
									   lonLeft,latBottom,lonRight,latTop, 
									   latstep,lonStep,dtBegin, dtEnd, radius,dimX,dimY, sensorClass, raggr);
		    oRet.m_iDimX = dimX.value;
		    oRet.m_iDimY = dimY.value;
		
		return oRet;
		
    }

	/**
	 * Calls the filtered service function with undefValue. Besides the grid size, it records how
	 * many stations were counted in total and how many were valid.
	 */
	public SensorMapDrops GetMapEx_Filtered(
											float lonLeft,float latBottom,float lonRight,float latTop,
											float latstep,float lonStep,String dtBegin,String dtEnd,float radius, float undefValue, int sensorClass, String raggr ) throws ExpException
											
	{		
		SensorMapDrops oRet = new SensorMapDrops();
		IntHolder dimX = new IntHolder();
		IntHolder dimY = new IntHolder();
		IntHolder numValidStations = new IntHolder();
		IntHolder numTotalStations = new IntHolder();
		
		oRet.m_afMap = SrvDROPS.GetMapEx_Filtered(SrvDROPS.getStationServiceDataSource(), 
									   lonLeft,latBottom,lonRight,latTop, 
									   latstep,lonStep,dtBegin, dtEnd, radius,dimX,dimY,numValidStations,numTotalStations,undefValue, sensorClass, raggr);
		    oRet.m_iDimX = dimX.value;
		    oRet.m_iDimY = dimY.value;
		    oRet.m_iNumTotalStations = numTotalStations.value;
		    oRet.m_iNumValidStations = numValidStations.value;
		    
		return oRet;
		
    }
	
	/**
	 * Takes the same arguments and gives the same outputs as GetMapEx_Filtered, but calls the
	 * unfiltered GetMapEx service function.
	 */
	public SensorMapDrops GetMapEx(
			float lonLeft,float latBottom,float lonRight,float latTop,
			float latstep,float lonStep,String dtBegin,String dtEnd,float radius,float undefValue, int sensorClass, String raggr ) throws ExpException
			
		{		
			SensorMapDrops oRet = new SensorMapDrops();
			IntHolder dimX = new IntHolder();
			IntHolder dimY = new IntHolder();
			IntHolder numValidStations = new IntHolder();
			IntHolder numTotalStations = new IntHolder();
			oRet.m_afMap = SrvDROPS.GetMapEx(SrvDROPS.getStationServiceDataSource(), 
																	   lonLeft,latBottom,lonRight,latTop, 
																	   latstep,lonStep,dtBegin, dtEnd, radius,dimX,dimY,numValidStations,numTotalStations, undefValue, sensorClass, raggr);
				    oRet.m_iDimX = dimX.value;
				    oRet.m_iDimY = dimY.value;
				    oRet.m_iNumTotalStations = numTotalStations.value;
				    oRet.m_iNumValidStations = numValidStations.value;
				
			return oRet;
			
	    }
	
	 /**
	  * Maps onto caller-supplied point coordinates instead of a box. Here the caller fixes dimX
	  * and dimY, which are copied into the result rather than read back from the service.
	  */
	 public SensorMapDrops GetMapIrr(
	 		float[] afLon, float[] afLat,int dimX, int dimY,String dtBegin,String dtEnd,float radius, int sensorClass, String raggr ) throws ExpException
	 		
	 	{		
	 		SensorMapDrops oRet = new SensorMapDrops();
	 		
	 		oRet.m_afMap = SrvDROPS.GetMapIrr(SrvDROPS.getStationServiceDataSource(), afLon, afLat, dimX, dimY, 
	 				dtBegin, dtEnd, radius, sensorClass, raggr);
	 			   
	 		oRet.m_iDimX = dimX;
			oRet.m_iDimY = dimY;
	 		    
	 		return oRet;
	 		
	     }
	 
	 /**
	  * This irregular-point variant also passes undefValue and reports total and valid station
	  * counts through holders, as GetMapEx does.
	  */
	 public SensorMapDrops GetMapIrrEx(
		 		float[] afLon, float[] afLat,int dimX, int dimY,String dtBegin,String dtEnd,float radius, int sensorClass, String raggr, float undefValue ) throws ExpException
		 		
		 	{		
		 		SensorMapDrops oRet = new SensorMapDrops();
		 		
		 		IntHolder numValidStations = new IntHolder();
		 		IntHolder numTotalStations = new IntHolder();
		 		
		 		oRet.m_afMap = SrvDROPS.GetMapIrrEx(SrvDROPS.getStationServiceDataSource(), afLon, afLat, dimX, dimY, 
		 				dtBegin, dtEnd, radius, sensorClass, raggr, undefValue, numValidStations, numTotalStations);
				
		 		oRet.m_iDimX = dimX;
		 		oRet.m_iDimY = dimY;
		 		oRet.m_iNumTotalStations = numTotalStations.value;
		 		oRet.m_iNumValidStations = numValidStations.value;
				    		    
		 		return oRet;
		 		
		     }
	 
// ------------------------------------------------------------------------------------------------
//					Metodi di interpolazione
// ------------------------------------------------------------------------------------------------
	 
	public SensorMapDrops InterpolateWithLinearRegression(
												 	         int    iOperation, 
															 float  fLonLeft, 
															 float  fLatBottom, 
															 float  fLonRight, 
															 float  fLatTop, 
															 float  pLatstep, 
															 float  pLonStep,
															 String pDtBegin,
															 String pDtEnd,
															 float  pRadius
														  ) 
	{		
												
		IntHolder iDimX = new IntHolder();
		IntHolder iDimY = new IntHolder();
		
		SensorMapDrops oMap=new SensorMapDrops();
		
		// Uses the interpolator service with getDataSource() rather than the station-service
		// source used by the other methods. The sensor class is fixed to TERMOMETRO, and the grid
		// size comes back through the holders. Unlike the map methods, this one declares no
		// ExpException.
		oMap.m_afMap = SrvDROPS.getInterpolatorService().InterpolateWithLinearRegression(SrvDROPS.getDataSource(), 
																							SensorClass.TERMOMETRO.getSensorClass(),
									                                                        iOperation,
									   													    fLonLeft,
									   													    fLatBottom,
									   													    fLonRight,
									   													    fLatTop,
																							pLatstep,pLonStep,
																							pDtBegin,pDtEnd,pRadius,
																							iDimX,iDimY);
		oMap.m_iDimX = iDimX.value;
		oMap.m_iDimY = iDimY.value;
		    
		return oMap;
		
    }
	
	public SensorMapDrops InterpolateWithLinearRegressionHumidity(
	         int    iOperation, 
			 float  fLonLeft, 
			 float  fLatBottom, 
			 float  fLonRight, 
			 float  fLatTop, 
			 float  pLatstep, 
			 float  pLonStep,
			 String pDtBegin,
			 String pDtEnd,
			 float  pRadius
		  ) 
{		
						
IntHolder iDimX = new IntHolder();
IntHolder iDimY = new IntHolder();

SensorMapDrops oMap=new SensorMapDrops();

// Identical to InterpolateWithLinearRegression except that the sensor class is fixed to IGROMETRO.
oMap.m_afMap = SrvDROPS.getInterpolatorService().InterpolateWithLinearRegression(SrvDROPS.getDataSource(), 
																					SensorClass.IGROMETRO.getSensorClass(),
				                                                                    iOperation,
				   													    		    fLonLeft,
				   													    		    fLatBottom,
				   													    		    fLonRight,
				   													    		    fLatTop,
																					pLatstep,pLonStep,
																					pDtBegin,pDtEnd,pRadius,
																					iDimX,iDimY);
oMap.m_iDimX = iDimX.value;
oMap.m_iDimY = iDimY.value;
    
return oMap;

}
	 
// -------------------------------------------------------------------------------------------------------------
	 	
	public float GetNoDataValue() throws ExpException
	{		
		// Both marker values come straight from SrvDROPS on every call; nothing is cached in this
		// class.
		return SrvDROPS.GetNoDataValue();	
    }
	
public float GetUndefValue() throws ExpException
	{		
		return SrvDROPS.GetUndefValue();	
    }
	
}
