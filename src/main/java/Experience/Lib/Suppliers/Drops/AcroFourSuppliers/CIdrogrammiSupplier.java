/*
 * Reads, writes and deletes hydrograph time series through the TimeSeries service component. Each
 * public method looks the service up again: it asks GetServiceIOR for the "TimeSeries" IOR, turns
 * that into a component with CMediatore.GetComponent, and uses it only if it implements
 * ITimeSeriesOperations, so no service reference is kept between calls. When the lookup or the
 * remote call fails, the read methods return empty arrays. The array-based InsertIdrogramma
 * overloads all end in the nine-argument version, which builds a TimeSeriesIrr from a
 * step-by-hydrograph matrix, attaches bookmarks, and inserts the series in string form together
 * with the local host name.
 */
package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import Experience.Corba.ExpService.IExpService;
import Experience.Corba.Services.TimeSeries.ITimeSeriesOperations;
import Experience.Corba.Services.TimeSeries.TimeSeriesPrimaryKey;
import Experience.Data.ExpDate;
import Experience.Lib.API.CMediatore;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.TimeSeries.TimeSeriesIrr;
import Experience.Lib.Util.O;
import Experience.NativeInterfaces.Utils;

public class CIdrogrammiSupplier extends CDropsAcroFourSupplier
{
	//-------------------------------------------------------------------------------------------
	public CIdrogrammiSupplier() throws ExpException
	//-------------------------------------------------------------------------------------------
	{
	}
	//-------------------------------------------------------------------------------------------

	public TimeSeriesPrimaryKey[] Query(int _tFromDateref, int _tToDateref, String sNomeSezione, String sNomeProcedura, String sScenario)
	//-------------------------------------------------------------------------------------------
	{
		ITimeSeriesOperations oTimeSeriesSupplier = null;

		// ++ Inizializza valori di Default
		TimeSeriesPrimaryKey oRet[] = new TimeSeriesPrimaryKey[0];


		String sIor = this.GetServiceIOR("TimeSeries");
		// A null IOR skips the component lookup, and the method returns the empty default array.
		if(sIor != null)
		{
			// ++ Cerco l'IExpService (IOR)
			IExpService oService = CMediatore.GetComponent(sIor);

			// ++ Devo cercare un componente di tipo  ITimeSeriesOperations
			// ++ Controllo validita' del servizio
			if(oService instanceof ITimeSeriesOperations)
			{
				oTimeSeriesSupplier = (ITimeSeriesOperations) oService;
				O.log("Ottenuto ITimeSeriesOperations");
				
				try
				{
					// The service takes section, procedure and scenario first and the two
					// reference-time bounds last, which is the reverse of this method's parameter
					// order.
					oRet =  oTimeSeriesSupplier.Query(sNomeSezione,sNomeProcedura,sScenario,_tFromDateref,_tToDateref);
				}
				catch (Exception e)
				{
					// The exception is logged but not rethrown, so oRet keeps its empty default.
					O.log("Impossibile ottenere le chiavi delle Timeseries per: "+sNomeSezione+" - "+sNomeProcedura+" - "+sScenario+"!", e);
				}
			}
		}


        // This is an empty array when the IOR is missing, when the component is not an
        // ITimeSeriesOperations, or when the remote query threw.
        return oRet;
	}
	// --------------------------------------------------------------------------------------------------
    public TimeSeriesIrr[] GetTimeSeries(String sDateRef, String nomeSezione, String nomeProcedura, String scenario)
    //---------------------------------------------------------------------------------------------------
    {
    	ITimeSeriesOperations oTimeSeriesSupplier = null;

    	String sIor = this.GetServiceIOR("TimeSeries");
    	if(sIor != null)
    	{
    		// ++ Cerco l'IExpService (IOR)
    		IExpService oService = CMediatore.GetComponent(sIor);

    		// ++ Devo cercare un componente di tipo  ITimeSeriesOperations
    		// ++ Controllo validita' del servizio
    		if(oService instanceof ITimeSeriesOperations)
    		{
    			oTimeSeriesSupplier = (ITimeSeriesOperations) oService;
    			O.log("Ottenuto ITimeSeriesOperations");
    			
    			try
    			{
    				// sDateRef is parsed by ExpDate and sent as its integer GetTime value. The
    				// service answers with the series as a string, which is wrapped in a
    				// TimeSeriesIrr built from that string.
    				String sTS =  oTimeSeriesSupplier.Get(new ExpDate(sDateRef).GetTime(), nomeSezione, nomeProcedura, scenario);
    				// A null string falls through to the empty-array return, the same as a failed
    				// lookup.
    				if(sTS!=null) return new TimeSeriesIrr[]{new TimeSeriesIrr(sTS)};
    			}
    			catch (Exception e)
    			{
    				String sKey = sDateRef+" - "+nomeSezione+ " - "+nomeProcedura+ " - "+ scenario;
    				// Unlike Query, this log call leaves out the exception, so only the four key
    				// parts identify the failure.
    				O.log("Impossibile ottenere la Timeseries per: "+sKey+"!");
    			}
    		}
    	}


        return new TimeSeriesIrr[0];    	
    }
	//---------------------------------------------------------------------------------------------------
	public TimeSeriesIrr[] GetTimeSeries(TimeSeriesPrimaryKey oKey)
	//---------------------------------------------------------------------------------------------------
	{
		ITimeSeriesOperations oTimeSeriesSupplier = null;

		String sIor = this.GetServiceIOR("TimeSeries");
		if(sIor != null)
		{
			// ++ Cerco l'IExpService (IOR)
			IExpService oService = CMediatore.GetComponent(sIor);

			// ++ Devo cercare un componente di tipo  ITimeSeriesOperations
			// ++ Controllo validita' del servizio
			if(oService instanceof ITimeSeriesOperations)
			{
				oTimeSeriesSupplier = (ITimeSeriesOperations) oService;
				O.log("Ottenuto ITimeSeriesOperations");
				
				try
				{
					// Looks the series up by its full primary key instead of by date, section,
					// procedure and scenario. The result is handled the same way as in the
					// date-based overload.
					String sTS =  oTimeSeriesSupplier.GetByKey(oKey);
					if(sTS!=null) return new TimeSeriesIrr[]{new TimeSeriesIrr(sTS)};
				}
				catch (Exception e)
				{
					String sKey = oKey.dateRef+" - "+oKey.Scenario+ " - "+oKey.NomeProcedura+ " - "+ oKey.Nome;
					O.log("Impossibile ottenere la Timeseries per: "+sKey+"!");
				}
			}
		}
		
		
		return new TimeSeriesIrr[0];
	}
	//---------------------------------------------------------------------------------------------------
	public TimeSeriesPrimaryKey InsertIdrogramma(String sTimeSeriesSerialized)
	//---------------------------------------------------------------------------------------------------
	{
		ITimeSeriesOperations oTimeSeriesSupplier = null;
		
		String sIor = this.GetServiceIOR("TimeSeries");
		if(sIor != null)
		{
			// ++ Cerco l'IExpService (IOR)
			IExpService oService = CMediatore.GetComponent(sIor);
			
			// ++ Devo cercare un componente di tipo  ITimeSeriesOperations
			// ++ Controllo validita' del servizio
			
			if (oService instanceof ITimeSeriesOperations)
			{
				oTimeSeriesSupplier = (ITimeSeriesOperations) oService;
				O.log("Ottenuto ITimeSeriesOperations");
			}
		}
		// The serialized series is passed on unchanged, together with the local host name. Without
		// the service the caller gets the same invalid key as for inconsistent parameters.
		if (oTimeSeriesSupplier == null)
			return new TimeSeriesPrimaryKey("","","",-1,-1);
		return oTimeSeriesSupplier.Insert(sTimeSeriesSerialized,Utils.getHostName());
	}
	//---------------------------------------------------------------------------------------------------
	public void DeleteByKey(TimeSeriesPrimaryKey oKey)
	//---------------------------------------------------------------------------------------------------
	{
		ITimeSeriesOperations oTimeSeriesSupplier = null;
		
		String sIor = this.GetServiceIOR("TimeSeries");
		if(sIor != null)
		{
			// ++ Cerco l'IExpService (IOR)
			IExpService oService = CMediatore.GetComponent(sIor);
			
			// ++ Devo cercare un componente di tipo  ITimeSeriesOperations
			// ++ Controllo validita' del servizio
			
			if (oService instanceof ITimeSeriesOperations)
			{
				oTimeSeriesSupplier = (ITimeSeriesOperations) oService;
				O.log("Ottenuto ITimeSeriesOperations");
			}
		}
		oTimeSeriesSupplier.DeleteByKey(oKey);
	}
	// --------------------------------------------------------------------------------------------------
	public TimeSeriesPrimaryKey InsertIdrogramma(
			double[][] adTempi, 
			double[][] adIdrogrammi, 
			String sNomeBacino,
			String sNomeProcedura, 
			String sScenario, 
			String sDataRiferimento,
			int[] aiTypes
			)
	//----------------------------------------------------------------------------------------------------
	{
		// Passes no descriptions and no bookmarks. An empty description array makes the full
		// overload generate a default label for each hydrograph.
		return InsertIdrogramma(
				adTempi, 
				adIdrogrammi, 
				sNomeBacino, 
				sNomeProcedura, 
				sScenario, 
				sDataRiferimento,
				aiTypes,
				new String[0],
				new CIdrogrammiBookmark[0]);			
				

				
	}
	// --------------------------------------------------------------------------------------------------
	public TimeSeriesPrimaryKey InsertIdrogramma(
			double[][] adTempi, 
			double[][] adIdrogrammi, 
			String sNomeBacino,
			String sNomeProcedura, 
			String sScenario, 
			String sDataRiferimento,
			int[] aiTypes,
			CIdrogrammiBookmark bookmarks[]
			)
	//----------------------------------------------------------------------------------------------------
	{
		// Same as the overload above, but forwards the caller's bookmarks.
		return InsertIdrogramma(
				adTempi, 
				adIdrogrammi, 
				sNomeBacino, 
				sNomeProcedura, 
				sScenario, 
				sDataRiferimento,
				aiTypes,
				new String[0],
				bookmarks);			
				

				
	}
	// --------------------------------------------------------------------------------------------------
	public TimeSeriesPrimaryKey InsertIdrogramma(
			double[][] adTempi, // ore, colonna 0
			double[][] adIdrogrammi, 
			String sNomeBacino,
			String sNomeProcedura, 
			String sScenario, 
			String sDataRiferimento,
			int[] aiTypes,
			String[] asDescr,
			CIdrogrammiBookmark[] bookmarks
			)
	//----------------------------------------------------------------------------------------------------
	{
		ITimeSeriesOperations oTimeSeriesSupplier = null;

		String sIor = this.GetServiceIOR("TimeSeries");
		if(sIor != null)
		{
			// ++ Cerco l'IExpService (IOR)
			IExpService oService = CMediatore.GetComponent(sIor);

			// ++ Devo cercare un componente di tipo  ITimeSeriesOperations
			// ++ Controllo validita' del servizio

			if (oService instanceof ITimeSeriesOperations)
			{
				oTimeSeriesSupplier = (ITimeSeriesOperations) oService;
				O.log("Ottenuto ITimeSeriesOperations");
			}
		}

		// The lookup above only records the service. It is checked for null further down, after
		// the arrays are built, so inconsistent parameters are reported first.
		try
		{
			TimeSeriesIrr oTimeSeries;
			ExpDate oReferenceDate;
			int iDataRiferimento,iTimeStamp,iSteps,iNumIdrograms;
			int aiTimeline[];
			String asDescrizioni[];
			float afValues[][];
			TimeSeriesIrr.HYDROG_TYPE aeTypes[];
			boolean bDescriptions;

			// adIdrogrammi is indexed [step][hydrograph], so the column count of row 0 gives the
			// number of hydrographs.
			iNumIdrograms = adIdrogrammi[0].length;
			// adTempi needs one row per step, and aiTypes needs one code per hydrograph. asDescr
			// may be empty or exactly one entry per hydrograph. Example: 24 steps of 3 hydrographs
			// need 24 rows in adTempi, a 24x3 adIdrogrammi and an aiTypes of length 3.
			if(adTempi.length != adIdrogrammi.length || aiTypes.length != iNumIdrograms ||
					(asDescr.length > 0 && asDescr.length != iNumIdrograms))
				throw new ExpException("Parametri di chiamata non consistenti");
			
			
				
				oTimeSeries = new TimeSeriesIrr();
				
				oReferenceDate = new ExpDate(sDataRiferimento);
				// Every timeline point is offset from this integer reference time.
				iDataRiferimento = oReferenceDate.GetTime();
				
				// The insertion timestamp comes from the current time and is kept separate from
				// the reference date.
				iTimeStamp = ExpDate.Now().GetTime();
			 
				
				aiTimeline = new int[adTempi.length];
				
				asDescrizioni = new String[iNumIdrograms];
				aeTypes = new TimeSeriesIrr.HYDROG_TYPE[iNumIdrograms];
				// Values are stored transposed to [hydrograph][step], the reverse of the input
				// layout.
				afValues = new float[iNumIdrograms][adTempi.length];
				
				bDescriptions = asDescr.length > 0;
				
				for(int iIdrog=0;iIdrog<iNumIdrograms;iIdrog++)
				{
					// Without descriptions, each hydrograph gets a label made from its index, e.g.
					// Descrizione0, Descrizione1.
					asDescrizioni[iIdrog] = bDescriptions ? asDescr[iIdrog] : "Descrizione"+iIdrog;
					aeTypes[iIdrog] = TimeSeriesIrr.HYDROG_TYPE.fromInt( aiTypes[iIdrog] );
					// The shared timeline is filled only on the first hydrograph's pass. Hours in
					// column 0 of adTempi become seconds, truncated to int and added to the
					// reference time. Example: 1.5 h gives 5400 s after iDataRiferimento.
					for(iSteps=0;iSteps<adTempi.length;iSteps++)
					{
						// Each value is read as [step][hydrograph] and narrowed from double to
						// float.
						afValues[iIdrog][iSteps] = (float)adIdrogrammi[iSteps][iIdrog];
						
						// costruisco timeline
						if(iIdrog==0)
							aiTimeline[iSteps] = (int)(adTempi[iSteps][0]*3600) + iDataRiferimento;
					}
				}
				
				
				// A missing service and inconsistent parameters both leave through the same
				// ExpException handler, so both give the same returned key.
				if (oTimeSeriesSupplier == null)
					throw new ExpException("Servizio TimeSeries non disponibile");
				oTimeSeries.Set(sNomeBacino,
						sNomeProcedura,
						sScenario,
						iDataRiferimento,
						aiTimeline,
						iTimeStamp,
						asDescrizioni,
						aeTypes,
						afValues);

				// Bookmark type codes 1 and 2 map to the two BOOKMARK_TYPE values, and any other
				// code is passed to AddBookmark as null. Each bookmark date string goes through
				// ExpDate into the same integer time form as the reference date.
				for(int i=0;i<bookmarks.length;i++)
				{
					TimeSeriesIrr.BOOKMARK_TYPE type;
					switch(bookmarks[i].iType)
					{
					case 1:
						type = TimeSeriesIrr.BOOKMARK_TYPE.TIMESERIES_BOOKMARK_TYPE1;
						break;
					case 2:
						type = TimeSeriesIrr.BOOKMARK_TYPE.TIMESERIES_BOOKMARK_TYPE2;
						break;
					default:
						type = null;
					}
					oTimeSeries.AddBookmark(new ExpDate(bookmarks[i].sDate).GetTime(),type,bookmarks[i].sDescr);
				}
				
				
				// The series is sent in its toString form with the local host name, as in the
				// single-string overload.
				TimeSeriesPrimaryKey oKey = oTimeSeriesSupplier.Insert(oTimeSeries.toString(),Utils.getHostName());
				// Both branches return oKey unchanged, so a null key from the service reaches the
				// caller as null. The branches differ only in the log line.
				if(oKey!=null)
				{
					O.log("La chiave ottenuta è != null");
					return oKey;
				}
				else
				{
					O.log("La chiave ottenuta è null");
					return oKey;
				}
			
			
		}
		catch(ExpException e)
		{
			// Only ExpException is caught here. An index error from malformed arrays, such as an
			// adIdrogrammi with no rows, propagates to the caller.
			e.printStackTrace();
			// On inconsistent parameters or without the service the caller gets a key with empty
			// strings and -1 values, not null.
			return new TimeSeriesPrimaryKey("","","",-1,-1);
		}
	}
}
