/*
 * Wraps a native station library, loaded through JNI, that serves station and sensor registry
 * lookups, gridded and irregular map interpolation, data imports and time-series reads. A static
 * block loads the library and declares the same twelve settings for two databases. It reads them
 * from configuration files chosen by whether the folder c:\StationLib_WIN32 exists, then runs
 * native initialisation. Each instance copies one database's settings into its fields.
 * GetSensorData fetches raw native samples chunk by chunk and resamples them onto a fixed-step
 * timeline. Public callbacks such as AddValue, AddStation, AddSensor and SetError let the native
 * side push results and errors back into instance state.
 */
package Experience.NativeInterfaces.StationLibDrops4;

import Experience.Corba.StructuresDefinition.DatabaseStationService;
import Experience.Corba.StructuresDefinition.FilterData;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.StationAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Corba.StructuresDefinition.SupplierAnag;
import Experience.Data.ExpDate;
import Experience.Data.GeoRef.GeoWindow;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Services.StationService.SensorClass;
import Experience.Lib.Suppliers.Drops.V3_5.ExtractLinksFromURL;
import Experience.Lib.Util.GeneralAttributes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import org.omg.CORBA.IntHolder;

public class StationLibDrops4{

	
	
	/**
	 * Settings for the CF database, shared by all instances and filled once in the static block;
	 * m_SettingDrops4 below holds the same keys for DROPS4.
	 */
	static GeneralAttributes m_SettingCF = new GeneralAttributes();
	static GeneralAttributes m_SettingDrops4 = new GeneralAttributes();

	static {
		// Loaded first so that every native method, including staticNativeInit at the end of this
		// block, can bind.
		System.loadLibrary("StationLibDrops4");

		// Each key must be declared with its type before readFile runs, so the file's values have
		// a typed slot to land in.
		m_SettingDrops4.addStringProperty("DBFolder");
		m_SettingDrops4.addStringProperty("pathAnag");
		m_SettingDrops4.addBooleanProperty("CheckBLOB");
		m_SettingDrops4.addBooleanProperty("Exec");
		m_SettingDrops4.addStringProperty("ExecCommand");
		m_SettingDrops4.addBooleanProperty("SavePGM");
		m_SettingDrops4.addBooleanProperty("PerformanceOutput");
		m_SettingDrops4.addIntProperty("RainfallHourlyLimit");
		m_SettingDrops4.addStringProperty("PostgresServer");
		m_SettingDrops4.addStringProperty("PostgresDBName");
		m_SettingDrops4.addStringProperty("PostgresUser");
		m_SettingDrops4.addStringProperty("PostgresPassword");


		m_SettingCF.addStringProperty("DBFolder");
		m_SettingCF.addStringProperty("pathAnag");
		m_SettingCF.addBooleanProperty("CheckBLOB");
		m_SettingCF.addBooleanProperty("Exec");
		m_SettingCF.addStringProperty("ExecCommand");
		m_SettingCF.addBooleanProperty("SavePGM");
		m_SettingCF.addBooleanProperty("PerformanceOutput");
		m_SettingCF.addIntProperty("RainfallHourlyLimit");
		m_SettingCF.addStringProperty("PostgresServer");
		m_SettingCF.addStringProperty("PostgresDBName");
		m_SettingCF.addStringProperty("PostgresUser");
		m_SettingCF.addStringProperty("PostgresPassword");
		

		// Without the folder c:\StationLib_WIN32, the files under /usr/local/bin/Experience/etc
		// are read; with it, the files under c:\Acrotec are read instead.
		if(!(new File("c:\\StationLib_WIN32")).exists()){
			m_SettingCF.readFile("/usr/local/bin/Experience/etc/expSens.conf");
			m_SettingDrops4.readFile("/usr/local/bin/Experience/etc/expSens40.conf");
		}else{
			m_SettingCF.readFile("c:\\Acrotec\\expSensoriDB.conf");
			m_SettingDrops4.readFile("c:\\Acrotec\\expSens40.conf");
		}
		
        // Runs only after both settings objects have been filled.
        staticNativeInit();
	}
		
	/**
	 * Selects which settings set an instance copies, and converts to and from the CORBA
	 * DatabaseStationService values.
	 */
	public enum Database {
    	CF,DROPS4;

    	public DatabaseStationService toCorba() throws ExpException{
    		switch(this){
    		case CF:
    			return DatabaseStationService.CF;
    		case DROPS4:
    			return DatabaseStationService.DROPS4;
    		}
    		// Reached only if a constant is added to the enum without a matching case above.
    		throw new ExpException("Database Unknown");
    	}
    	
    	public static Database fromCorba(DatabaseStationService db){
    		switch(db.value()){
    		case DatabaseStationService._CF:
    			return CF;
    		case DatabaseStationService._DROPS4:
    			return DROPS4;
    		}
    		// Thrown for any CORBA value other than _CF or _DROPS4; unlike toCorba, this exception
    		// is unchecked.
    		throw new RuntimeException("Unknown");
    	}
    };


	/**
	 * Per-station series appended by AddValue_arr; it starts as null, so it must be given at least
	 * as many vectors as the values passed to AddValue_arr before that callback runs.
	 */
	private Vector<Float> m_afValues_arr[] = null;
	/**
	 * Filled by the native callbacks; m_aiDates gets one entry for each AddValue or AddValue_arr
	 * call, so it stays aligned with these values.
	 */
	private Vector<Float> m_afValues = new Vector<Float>();
	private Vector<Integer> m_aiDates = new Vector<Integer>();
	private Vector<StationAnag> m_aoStationAnag = new Vector<StationAnag>();
	private Vector<SensorAnag> m_aoSensorAnag = new Vector<SensorAnag>();
	/**
	 * Written by SetError from native code and read by CheckError; EraseError resets only the
	 * code, and the message is shown only alongside a nonzero code.
	 */
	private int m_iErrorCode = 0;
	private String m_sErrorMessage = "";
	
	  private String m_sDBFolder;
	  private String m_spathAnag;
	  private boolean m_bCheckBLOB;
	  private boolean m_bExec;
	  private String m_sExecCommand;
	  private boolean m_bSavePGM;
	  private boolean m_bPerformanceOutput;
	  private int m_iRainfallHourlyLimit;
	  private String m_sPostgresServer;
	  private String m_sPostgresDBName;
	  private String m_sPostgresUser;
	  private String m_sPostgresPass;
	  
	  /**
	   * Copies one database's settings into the fields. The try block stops at the first failed
	   * lookup, which is only printed, so fields after it keep their defaults of null, false or 0.
	   */
	  public StationLibDrops4(final Database db){
		  	switch(db){
		  	case DROPS4:
		  		try {
		  		    m_sDBFolder = m_SettingDrops4.getStringProperty("DBFolder");
					m_spathAnag = m_SettingDrops4.getStringProperty("pathAnag");
					m_bCheckBLOB = m_SettingDrops4.getBooleanProperty("CheckBLOB");
					m_bExec = m_SettingDrops4.getBooleanProperty("Exec");
					m_sExecCommand = m_SettingDrops4.getStringProperty("ExecCommand");
					m_bSavePGM = m_SettingDrops4.getBooleanProperty("SavePGM");
					m_bPerformanceOutput = m_SettingDrops4.getBooleanProperty("PerformanceOutput");
					m_iRainfallHourlyLimit = m_SettingDrops4.getIntegerProperty("RainfallHourlyLimit");
					m_sPostgresServer = m_SettingDrops4.getStringProperty("PostgresServer");
					m_sPostgresDBName = m_SettingDrops4.getStringProperty("PostgresDBName");
					m_sPostgresUser = m_SettingDrops4.getStringProperty("PostgresUser");
					m_sPostgresPass = m_SettingDrops4.getStringProperty("PostgresPassword");
				} catch (ExpException e) {
					e.printStackTrace();
				}
		  		break;
		  	case CF:
		  		try {
		  		    m_sDBFolder = m_SettingCF.getStringProperty("DBFolder");
					m_spathAnag = m_SettingCF.getStringProperty("pathAnag");
					m_bCheckBLOB = m_SettingCF.getBooleanProperty("CheckBLOB");
					m_bExec = m_SettingCF.getBooleanProperty("Exec");
					m_sExecCommand = m_SettingCF.getStringProperty("ExecCommand");
					m_bSavePGM = m_SettingCF.getBooleanProperty("SavePGM");
					m_bPerformanceOutput = m_SettingCF.getBooleanProperty("PerformanceOutput");
					m_iRainfallHourlyLimit = m_SettingCF.getIntegerProperty("RainfallHourlyLimit");
					m_sPostgresServer = m_SettingCF.getStringProperty("PostgresServer");
					m_sPostgresDBName = m_SettingCF.getStringProperty("PostgresDBName");
					m_sPostgresUser = m_SettingCF.getStringProperty("PostgresUser");
					m_sPostgresPass = m_SettingCF.getStringProperty("PostgresPassword");
				} catch (ExpException e) {
					e.printStackTrace();
				}
		  	}	  
	  }
	  
	  public native void FillStationAnag(StationAnag oAnag) throws ExpException;

	  public native void FillStationAnagByName(StationAnag oAnag) throws ExpException;


	  /**
	  @param aiStationId array degli id centrali richiesti
	  @return SensorAnag[][] array di array di anagrafiche degli stazioni
	  rispettivamente per ogni centralina richiesta
	  @exception ExpException
	  */
	  public SensorAnag[][] GetSensors(int[] aiStationId)
	    throws ExpException {

			// Thin wrapper over the native GetSensorList; any failure surfaces as the ExpException
			// that the native side throws.
			return GetSensorList(aiStationId);
	  }

	  public Experience.Corba.StructuresDefinition.StationAnag[] GetAllStations(int[] aiSupplier, int[] aiSensorClass, String sRaggr)
			    throws ExpException {
		// Goes through the private overload, which passes -9999 for all four bounds, whereas
		// GetAllStationsEx passes -1.
		return GetStations(aiSupplier, aiSensorClass, sRaggr);
	  }
	 
	  public Experience.Corba.StructuresDefinition.StationAnagEx[]  GetAllStationsEx(int[] aiSupplier,int[] aiSensorClass,String sRaggr)
	    throws ExpException {
		  // Passes -1 for each bound to the native GetStationsEx in place of a geographic window.
		  return GetStationsEx(-1.0f, -1.0f, -1.0f, -1.0f, aiSupplier, aiSensorClass, sRaggr);
	  }
	  
	  public Experience.Corba.StructuresDefinition.StationAnag[] GetAllStations(float fLonLeft, float fLatBottom,
	  float fLonRight, float fLatTop, int[] aiSupplier,
	  int[] aiSensorClass, String sRaggr)
	    throws ExpException {
		return GetStations(fLonLeft, fLatBottom, fLonRight, fLatTop, aiSupplier, aiSensorClass, sRaggr);
	  }

	  public Experience.Corba.StructuresDefinition.StationAnagEx[] GetAllStationsEx(float fLonLeft, float fLatBottom,
	  float fLonRight, float fLatTop, int[] aiSupplier,
	  int[] aiSensorClass, String sRaggr)
	    throws ExpException {
		return GetStationsEx(fLonLeft, fLatBottom, fLonRight, fLatTop, aiSupplier, aiSensorClass, sRaggr);
	  }
	  
	  /**
	   * Builds the result by formatting year, month and day followed by 0000, then parsing that
	   * string with ExpDate; a month of 12 becomes 13 and is reset to 1 with the year increased.
	   */
	  private ExpDate GetNextMonthFirstInstant(ExpDate dt) throws ExpException{
		  ExpDate dtRet;
		  int iDay = 1;
		  int iMonth = dt.GetMonth()+1;
		  int iYear = dt.GetYear();
		  if(iMonth == 13){
			  iMonth = 1;
			  iYear++;
	  	  }
		  String sFirstDayOfMonth = String.format("%d%02d%02d0000",iYear,iMonth+1,iDay);
		  dtRet = new ExpDate(sFirstDayOfMonth);
		  return dtRet;
	  }
	  
	 

	  
	  /**
	  @param iSensorClass classe di sensore
	  @param iStationId array delle stazioni richieste
	  @param sDt1 prima data richiesta
	  @param sDt2 ultima data richiesta
	  @param iStep passo temporale richiesto
	  @param afValues array (per riga si ha una stazione, ogni elemento è la
	  pioggia a quella distanza dalla sessione
	  @param aiDates array di date, necessario
	  @exception ExpException
	  */
	   public void GetSensorData(int iSensorClass, int[] iStationId,
	         String sDt1, String sDt2, int iStep, Vector<Float>[] afValues,
	         Vector<Integer> aiDates)
	         throws ExpException {
	    		
		   	// The start instant as an ExpDate integer time, which becomes every station's initial
		   	// cursor.
		   	int iBeginTime = (new ExpDate(sDt1)).GetTime();
		   	(new ExpDate(sDt2)).GetTime();
		   	
	    		
		   	/*
		   	 * Array di Begin time per le stazioni.
		   	 */
		   	int iBegin[] = new int[iStationId.length];boolean bInserted;
		   	// iBegin[i] is station i's cursor, the time of the next slot to append to afValues[i];
		   	// every branch below advances it by iStep for each value it adds.
		   	for(int i=0;i<iBegin.length;i++)
		   		iBegin[i] = iBeginTime;
		   	
			int tBeg = (new ExpDate(sDt1)).GetTime();
			int tEnd = (new ExpDate(sDt2)).GetTime();

			int tDate1 = tBeg;
			// Splits the request into chunks: each native call spans from tDate1 to the earlier of
			// tEnd and the GetNextMonthFirstInstant result.
			int tDate2 = Math.min(GetNextMonthFirstInstant(new ExpDate(tDate1)).GetTime(),tEnd);
			
			// Counts chunks; it gates the leading fill so that fill happens in the first chunk
			// only.
			int k = 0;
			
			while(tDate1 <= tEnd){
				Drops4_Data_NEW dataOut;
				int iIdxDataout;
				int iSens;
				// A fresh output for each chunk; the native call fills a2fData, a1iTimeStep and
				// a1iStartTime, indexed like iStationId.
				dataOut = new Drops4_Data_NEW();

				this.GetSensorDataDrops4_NEW (iSensorClass,iStationId,(new ExpDate(tDate1)).GetString(),(new ExpDate(tDate2)).GetString(),dataOut,false);

				/*
				 * Saranno passati dei dati globali con quesro
				 * Controllo che per ogni sensore acquisuto abbia i dati almeno partendo
				 * dallo start time iniziale.
				 */
				for( iSens=0;iSens<iBegin.length;iSens++){
					// In the first chunk only, fills the gap before each station's first native sample
					// with -9998, so every series still starts at sDt1. Later chunks go on from the cursor.
					while(k == 0 && iBegin[iSens] < dataOut.a1iStartTime[iSens]) {
						afValues[iSens].add(-9998.0F);
						iBegin[iSens]+= iStep;	
					}
				}

				// Non-rain sensors use exact-time sampling: for each cursor slot up to tDate2,
				// native samples are searched from just past the last match for one at
				// start+idx*step equal to the cursor, and a slot with no match gets -9998.
				// Example: start 0, native step 600, iStep 1200; cursor 0 takes idx 0, and cursor
				// 1200 takes idx 2, skipping idx 1.
				if(iSensorClass != SensorClass.PLUVIOMETRO.getSensorClass()){
					for( iSens=0;iSens<iStationId.length;iSens++){

						// Reset for each chunk, because each chunk's dataOut is indexed from that
						// chunk's own start.
						iIdxDataout = 0;
						while(iBegin[iSens] <= tDate2){
							bInserted = false;
							for(int iIdx = iIdxDataout;iIdx < dataOut.a2fData[iSens].length;iIdx++){
								int tTimeRef = dataOut.a1iStartTime[iSens] + iIdx*dataOut.a1iTimeStep[iSens];
								if(tTimeRef == iBegin[iSens]){
									iIdxDataout = iIdx;
									afValues[iSens].add(dataOut.a2fData[iSens][iIdxDataout++]);
									bInserted = true;
									break;
								}
							}
							if(bInserted == false)
								afValues[iSens].add(-9998.0F);
							iBegin[iSens]+= iStep;
						}
					}

				}else{
					for( iSens=0;iSens<iStationId.length;iSens++){
						
						iIdxDataout = 0;
						// Rain gauges with a native step no larger than iStep: each slot holds the
						// sum of valid, not yet consumed samples at or before the cursor, and
						// values at or below -9998 are skipped. Example: native step 600, iStep
						// 1800, start 0; slot 0 sums idx 0, and slot 1800 sums idx 1 to 3. A slot
						// with no valid sample gets -9998.
						if(dataOut.a1iTimeStep[iSens] <= iStep){
							/*
							 * Se i dati dei sensori hanno avuto raffittimenti faccio la sommatoria!
							 */
							while(iBegin[iSens] <= tDate2){
								float fSum = 0f;
								boolean bSomeData = false;
								while(iIdxDataout < dataOut.a2fData[iSens].length && dataOut.a1iStartTime[iSens] + iIdxDataout*dataOut.a1iTimeStep[iSens] <= iBegin[iSens]){
									if(dataOut.a2fData[iSens][iIdxDataout] > -9998.0F){
										fSum+=dataOut.a2fData[iSens][iIdxDataout];
										bSomeData = true;
									}
									iIdxDataout++;
								}
								
								if(bSomeData){
									afValues[iSens].add(fSum);
								}else{
									afValues[iSens].add(-9998.0F);
								}
								iBegin[iSens]+= iStep;
							}
						}else{
							// Native step coarser than iStep: each valid sample is split evenly
							// over the k1 slots whose cursor is at or before its time. Example:
							// iStep 600, native step 1800, cursor 600, sample at 1800; slots 600,
							// 1200 and 1800 each get value/3. Invalid samples are copied unchanged
							// into each such slot.
							for(;iIdxDataout < dataOut.a2fData[iSens].length;iIdxDataout++){
								int tTimeRef = dataOut.a1iStartTime[iSens] + iIdxDataout*dataOut.a1iTimeStep[iSens];
								int k1;
								if(dataOut.a2fData[iSens][iIdxDataout] > -9998.0F){
									k1 = 0;
		
									while(iBegin[iSens] <= tTimeRef){
										iBegin[iSens] += iStep;
										k1++;
									}
									// Rewinds the cursor to where counting began, so the next loop
									// appends exactly k1 values.
									iBegin[iSens] -= k1*iStep;
									
									while(iBegin[iSens] <= tTimeRef){
										afValues[iSens].add(dataOut.a2fData[iSens][iIdxDataout]/k1);
										iBegin[iSens] += iStep;
									}
								}else{
								
									k1 = 0;
		
									while(iBegin[iSens] <= tTimeRef){
										afValues[iSens].add(dataOut.a2fData[iSens][iIdxDataout]);
										iBegin[iSens] += iStep;
										k1++;
									}
									
								}
							}
							// Pads with -9998 until the series holds ((tDate2-tBeg)/iStep)+1
							// values, the slot count from the overall start through tDate2.
							// Example: tBeg 0, tDate2 3600, iStep 600 gives 7 slots.
							int iSize = afValues[iSens].size();
							for(int j=0;j<((tDate2-tBeg)/iStep)+1 - iSize;j++){
								afValues[iSens].add(-9998.0F);
								iBegin[iSens] += iStep;
							}
							
						}
							
					}
					
				}

				// The next chunk begins 60 past the previous chunk's end, so that end instant is
				// not requested twice.
				tDate1 = tDate2+60;
				tDate2 = Math.min(GetNextMonthFirstInstant(new ExpDate(tDate1)).GetTime(),tEnd);
				k++;
			}

			// The timeline is built apart from the values, from tBeg through tEnd in steps of
			// iStep.
			for(int iTimet=tBeg;iTimet <= tEnd;iTimet+=iStep){
				aiDates.add(iTimet);
			}
			
			// Only the first station's series length is compared with the timeline; other stations
			// are not checked here.
			if(aiDates.size() != afValues[0].size())
				throw new ExpException("Problema con la timeline di ritorno!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	  }
	  
	  /**
	   * Returns one native result as it is, with no monthly chunking and no resampling.
	   */
	  public void GetSensorData_Raw(int iSensorClass, int[] iStationId, String sDt1, String sDt2, Drops4_Data_NEW data, boolean bNoObservationData) throws ExpException{
		  this.GetSensorDataDrops4_NEW (iSensorClass,iStationId,sDt1,sDt2,data,bNoObservationData);
	  }

	  /**
	  Ritorna UNDEFINED per i dati sensori e GRIGLIA...
	  */
	  public float GetUndef() throws ExpException {
		  // Clears the code first so an earlier error cannot cause a throw; the native side
		  // reports failures through SetError, and CheckError then throws.
		  EraseError();
	 	  float fRet = GetUndefValue();
	 	  CheckError();
	 	  return fRet;
	  }

	  /**
	  Ritorna il valore NoData della libreria nativa.
	   */
	  public float GetNoData() throws ExpException{
		EraseError();
		float fRet = GetNoDataValue();
		CheckError();
		return fRet;
	  }

	// Native methods
	   
	   protected native static void staticNativeInit();
	   public native float GetHourlyRainfallLimit();
	   
	   // Restituiscono i valori NoData e UNDEFINED
	   private native float GetNoDataValue();
	   private native float GetUndefValue();

	   /**
	    * Runs php on station_data.php in sFolder and collects its output lines. It writes a copy
	    * to sFolder/log under a name built from the current ExpDate string, then returns the
	    * lines; any IOException yields an empty array instead.
	    */
	   private String[] FetchLIBANO_Data(String sFolder) {
		   try{
			   Process p = Runtime.getRuntime().exec(new String[] { "php", "-f", sFolder + "/station_data.php" });

			   BufferedReader input = new BufferedReader (new InputStreamReader(p.getInputStream()));
			   String line;
			   Vector<String> vctLines = new Vector<String>();
			   while ((line = input.readLine()) != null) {
				   vctLines.add(line);
			   }
			   input.close ();

			   String sFileName = sFolder + "/log/station_data_" + (new ExpDate()).GetString() + ".txt"; 
			   BufferedWriter output = new BufferedWriter(new FileWriter(sFileName));
			   for(String sLine:vctLines)
				output.write(sLine + System.getProperty("line.separator"));

			   output.close();

			   System.out.println(sFileName + " written");
			   
			   return vctLines.toArray(new String[vctLines.size()]);
		   } catch (IOException err) {
			   err.printStackTrace();
			   return new String[0];
		   }
	   }
	   
	   /**
	    * Downloads each link ending in .txt into one ARPAL_SensorData, named by the last path
	    * segment without its extension. Example: .../abc.txt becomes abc. A failed download is
	    * reported on stdout and skipped.
	    */
	   private ARPAL_SensorData[] FetchARPAL_Data(Vector<String> fileUrl) {
			Vector<ARPAL_SensorData> vctARPALData = new Vector<ARPAL_SensorData>();
		   	for(String sUrl:fileUrl) {
		   		if(!sUrl.endsWith(".txt") ) continue;
		   		
		   		Vector<String> vctLines = new Vector<String>();
		   		URL fURL;
				try {
					fURL = new URL(sUrl);
				    URLConnection connection = fURL.openConnection();
				    BufferedReader oReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				    String sLine;
				    while( (sLine=oReader.readLine()) != null)
				    	vctLines.add(sLine);
				    oReader.close();
				} catch (IOException ex) {
					System.out.println("Cannot open connection to " + sUrl);
					continue;
				} 

			    // fURL is assigned whenever this line is reached, because any failure in the try
			    // block jumps to continue.
			    String[] sSplit = fURL.getPath().split("/");
				String sFileName = sSplit[sSplit.length-1];
				sFileName = sFileName.substring(0,sFileName.lastIndexOf('.'));
				vctARPALData.add(new ARPAL_SensorData(sFileName,vctLines.toArray(new String[0])));
		   	}
		   	return vctARPALData.toArray(new ARPAL_SensorData[0]);
	   }
	   
	   /**
	    * Scrapes links from the page, fetches the linked text files, and hands them to the native
	    * importer under the source label ARPAL.
	    */
	   public void ImportaARPAL(String sURL) {
		   Vector<String> sFileUrl = ExtractLinksFromURL.GetAllLinks(sURL);
		   ARPAL_SensorData[] data = FetchARPAL_Data(sFileUrl);
		   ImportaDatiARPAL("ARPAL",data);
	   }

	   /**
	    * Runs the PHP export, then passes its raw lines to the native importer under the source
	    * label Libano.
	    */
	   public void ImportaLIBANO(String sFolder) {
		   String[] asLines = FetchLIBANO_Data(sFolder);
		   ImportaDatiLIBANO("Libano",asLines);
	   }

	   public native void ImportaDatiEx(String sPath, String sFormat, boolean bExec, int iBypass);

	   private native void ImportaDatiARPAL(String sSource, ARPAL_SensorData[] foData);
 	   private native void ImportaDatiLIBANO(String sSource, String[] aoStr);

	   private native void GetStationData(int iStationId);
	   private native void GetStationDataByName(String sName);
	   private native SensorAnag[][] GetSensorList(int[] aiStationId) throws ExpException;
	   private native Experience.Corba.StructuresDefinition.StationAnag[] GetStations(float fLonLeft, float fLatBottom, float fLonRight, float fLatTop, int[] aiSupplier, int[] aiSensorClass, String sRaggr);
	   private native Experience.Corba.StructuresDefinition.StationAnagEx[] GetStationsEx(float fLonLeft, float fLatBottom, float fLonRight, float fLatTop, int[] aiSupplier, int[] aiSensorClass, String sRaggr) throws ExpException;
	   private native Experience.Corba.StructuresDefinition.StationAnagEx[] GetStationsEx2(float fLonLeft, float fLatBottom, float fLonRight, float fLatTop, int[] aiSupplier, int[] aiSensorClass, String sRaggr, FilterData[] aoFilters) throws ExpException;
	   /**
	    * Uses -9999 for all four bounds in place of a geographic window.
	    */
	   private Experience.Corba.StructuresDefinition.StationAnag[] GetStations(int[] aiSupplier,int[] aiSensorClass,String strRaggruppamento){
		   return GetStations(-9999.0F,-9999.0F,-9999.0F,-9999.0F,aiSupplier,aiSensorClass,strRaggruppamento);
	   }
	   public native String[] GetStereotipiCentraline();
	   public native String[] GetStereotipiSensori();
	   public native String[] GetNomiByStereotipoCentraline(String sStereotipo);
	   public native String[] GetNomiByStereotipoSensori(String sStereotipo);
	   public native void DumpDrops4Data_NEW(int[] aiStationId,Drops4_Data_NEW data);
	   
       /**
        * Filled by the native GetSensorDataDrops4_NEW. Row i of a2fData holds station i's samples,
        * and GetSensorData treats sample j as taken at a1iStartTime[i] + j*a1iTimeStep[i].
        */
       public static class Drops4_Data_NEW {
    	   public float[][] a2fData;
    	   public int[] a1iTimeStep;
    	   public int[] a1iStartTime;
    	   public int i_mcm_TimeStep;
       }
		   
	   private native void GetSensorDataDrops4_NEW(int iSensorClass,int[] aiStationId,
				String sDt1, String sDt2,StationLibDrops4.Drops4_Data_NEW data, boolean bNoObservationData) throws ExpException;

	   private native void GetSensorDataDrops4_NEW_AT(int iSensorClass,int[] aiStationId,
				String sDt1, String sDt2,StationLibDrops4.Drops4_Data_NEW data, boolean bNoObservationData, int iReferenceTime) throws ExpException;
	   
	   public native float[] GetMap(GeoWindow oGeoWindow,float fLatStep, float fLonStep,String sDtBegin, String sDtEnd,float fRadius, IntHolder iDimX, IntHolder iDimY, int iSensorClass,String sRaggr);
	   public native float[] GetMapEx(GeoWindow oGeoWindow,float fLatStep, float fLonStep,String sDtBegin, String sDtEnd,float fRadius, IntHolder iDimX, IntHolder iDimY, float fUndefValue, IntHolder iNumValidStations, IntHolder iNumTotalStations,int iSensorClass,String sRaggr);
       public native float[] GetMapEx_Filtered_Ex(GeoWindow oGeoWindow, float fLatStep,
    			float fLonStep, String sDtBegin, String sDtEnd, float fRadius,
    			IntHolder iDimX, IntHolder iDimY, float fUndefValue,
    			IntHolder iNumValidStations, IntHolder iNumTotalStations,
    			int iSensorClass, String sRaggr, LongArrayHolder oSensorMatrix,
    			boolean bApplyFilter);
       /**
        * Calls the extended variant with a fresh LongArrayHolder and bApplyFilter set to false;
        * the holder is then dropped, so callers get only the map values.
        */
       public float[] GetMapEx_Filtered(GeoWindow pGeoWindow,
   			float pLatstep, float pLonStep, String pDtBegin,
   			String pDtEnd, float pRadius,
   			IntHolder iDimX, IntHolder iDimY,
   			float fUndefValue,
   			IntHolder iNumValidStations, IntHolder iNumTotalStations,
   			int iSensorClass, String sRaggr) {
  			LongArrayHolder oSensorMatrix = new LongArrayHolder();
  			
  			return GetMapEx_Filtered_Ex(pGeoWindow, pLatstep, pLonStep, pDtBegin, pDtEnd, pRadius, iDimX, iDimY, fUndefValue,
  				iNumValidStations, iNumTotalStations, iSensorClass, sRaggr, oSensorMatrix, false);
  		}
	   
	   public native float[] GetMapIrr(float[] afLons,float[] afLats,int iDimX,int iDimY,String sDtBegin, String sDtEnd,float fRadius,int iSensorClass, String sRaggr);
	   public native float[] GetMapIrrEx(float[] afLons,float[] afLats,int iDimX,int iDimY,String sDtBegin, String sDtEnd,float fRadius,int iSensorClass, String sRaggr, float fUndefValue, IntHolder iNumValidStations, IntHolder iNumTotalStations);
	   public native int GetAnagraficaLastModificationTime();
	   
	   // Metodi usati dalla libreria nativa per comunicare con la Java
	   public void AddValue(float fValue, int iDate){
	      // The value and the date are appended together, so both vectors grow in step.
	      m_afValues.add(Float.valueOf(fValue));
	      m_aiDates.add(Integer.valueOf(iDate));
	   }

	   /**
	    * Appends one value to each station vector for the same date; fValue.length must not exceed
	    * the length of m_afValues_arr.
	    */
	   public void AddValue_arr(float[] fValue, int iDate){
		  for(int i=0;i<fValue.length;i++)
			  m_afValues_arr[i].add(Float.valueOf(fValue[i]));
		  m_aiDates.add(Integer.valueOf(iDate));
	   }
	   
	   public void AddStation(String sName, String sCode, String sCity, String sDistrict, String sRegion, String sNation, float fLat, float fLon, int iAltitude, int iStationId) {
	      // Native callback that collects one station record; the results build up in
	      // m_aoStationAnag.
	      StationAnag oAnag = new StationAnag(sName, sCode, sCity, sDistrict, sRegion, sNation, fLat, fLon, iAltitude, iStationId);
	      m_aoStationAnag.add(oAnag);
	   }

	   public void AddSensor(int iClass, int iStationId, String sDescription, String sMeasureUnit) {
		  // Native callback that collects one sensor record into m_aoSensorAnag.
		  SensorAnag oAnag = new SensorAnag(iClass, iStationId, sDescription, sMeasureUnit);
		  m_aoSensorAnag.add(oAnag);
	   }

	   /**
	    * Native callback; a nonzero code makes the next CheckError throw.
	    */
	   public void SetError(int iCode, String sMessage) {
		  m_iErrorCode = iCode;
		  m_sErrorMessage = sMessage;
	   }

	   private void EraseError() {
		  m_iErrorCode = 0;
	   }
	   
	   private void CheckError()
	    throws ExpException {
		  // Zero means success; for any other code, the exception carries both the code and the
		  // message.
		  if (m_iErrorCode != 0) {
			 throw new ExpException("Errore dalla libreria: " + m_iErrorCode + " --> " + m_sErrorMessage);
		  }
	   }

	   public native SupplierAnag[] GetSupplierList();
	   public native int[] GetReferenceDatesBetween(int iDateBegin, int iDateEnd);
	   
	   public native StationlibRecord[] GetRecordData(int iRecordId);
	   public native int RestoreRecordData(StationlibRecord[] aoRecords);
	   
	public StationAnagEx[] GetAllStationsEx2(int[] aiSupplier, int[] aiSensorClass, String sRaggr, FilterData[] filters) throws ExpException {
		// Passes -1 for every bound, as GetAllStationsEx does, and adds the filters.
		return GetStationsEx2(-1.0F, -1.0F, -1.0F, -1.0F, aiSupplier, aiSensorClass, sRaggr, filters);
	}

	public StationAnagEx[] GetAllStationsEx2(float fLonLeft,
			float fLatBottom, float fLonRight, float fLatTop,
			int[] aiSupplier, int[] aiSensorClass, String sRaggr, FilterData[] filters)  throws ExpException{
		return GetStationsEx2(fLonLeft, fLatBottom, fLonRight, fLatTop, aiSupplier,
				aiSensorClass, sRaggr, filters);
	}

}
