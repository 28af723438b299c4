/*
 * Stores and fetches irregular time series through a native library, with the Java side mostly
 * forwarding to native methods. Insert serializes a series to text, stamps it with the current
 * time in whole seconds and hands it to _Insert. It then turns the native return code into a
 * TimeSeries_PrimaryKey that is either the stored series' key or an invalid marker carrying a
 * reason. Get and GetLastAt pass a key's fields, or a default upper timestamp, to _GetLastAt.
 * Deletion, queries and record dump or restore go straight to native code.
 */
package Experience.NativeInterfaces.TimeSeriesSupplier;

import Experience.Corba.Services.TimeSeries.TimeSeriesPrimaryKey;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.TimeSeries.TimeSeriesASCIIReader;
import Experience.Lib.TimeSeries.TimeSeriesIrr;
import Experience.Lib.TimeSeries.TimeSeriesRecord;
import Experience.Lib.Util.O;

public class TimeSeriesSupplier {
	static{
		// The native methods below are bound only after this load succeeds; if the library cannot
		// be found, class initialization fails and no method of the class can be used.
		System.loadLibrary("TimeSeriesSupplier");
	}
	
    /**
     * Default upper timestamp bound: keys built without an explicit timestamp carry it, and the
     * key-less Get passes it to GetLastAt as at_t.
     */
    private static final int MAX_TIMESTAMP = 2147397247;

	

    /**
     * Identifies one stored series by name, procedure, scenario, reference date and timestamp; a
     * key whose Nome and NomeProcedura are both "#" is an invalid marker whose Scenario field
     * holds a failure reason instead of a scenario.
     */
    public static class TimeSeries_PrimaryKey
    {
        public String Nome;
        public String NomeProcedura;
        public String Scenario;
        public int dateRef;
        /**
         * Left at MAX_TIMESTAMP by every constructor except the copying one and the one taking an
         * explicit timestamp, so lookups through such a key use the widest bound.
         */
        protected int timestamp = MAX_TIMESTAMP;

        // costruttori

         TimeSeries_PrimaryKey()
        {
        	Nome = null;
        	NomeProcedura = null;
        	Scenario = null;
            dateRef = -1;
        }

        public TimeSeries_PrimaryKey(TimeSeriesPrimaryKey oKey)
        {
            Nome = oKey.Nome;
            NomeProcedura = oKey.NomeProcedura;
            Scenario = oKey.Scenario;
            dateRef = oKey.dateRef;
            timestamp = oKey.timestamp;
         }

        TimeSeries_PrimaryKey( String sNome, String sNomeProcedura,
                              String sScenario, int dateRef)
        {
            this.Nome = sNome;
            this.NomeProcedura = sNomeProcedura;
            this.Scenario = sScenario;
            this.dateRef = dateRef;
        }

        TimeSeries_PrimaryKey(String sNome, String sNomeProcedura,
                              String sScenario, int dateRef, int timestamp)
        {
        	this.Nome = sNome;
        	this.NomeProcedura = sNomeProcedura;
        	this.Scenario = sScenario;
            this.dateRef = dateRef;
            this.timestamp = timestamp;
        }

        public int GetTimestamp(){ return this.timestamp; }

        public static TimeSeries_PrimaryKey GetInvalidObj(String sReason)
        {
            // The reason text goes into Scenario, and dateRef 0 and the default timestamp fill the
            // rest; for example GetInvalidObj("x").toString() gives "#;#;x;0;2147397247".
            return new TimeSeries_PrimaryKey("#", "#", sReason, 0);
        }

        public boolean IsValid(){
            // Only the "#"/"#" pair marks invalidity; a key with just one of the two fields set to
            // "#" still counts as valid.
            if(this.Nome.equals("#") && this.NomeProcedura.equals("#"))
                return false;
            else
                return true;
        }
        
        @Override
        public String toString(){
            // Fields are joined by semicolons in declaration order; for example name A, procedure
            // P, scenario S, dateRef 20 and timestamp 100 give "A;P;S;20;100".
            return this.Nome + ";" + this.NomeProcedura + ";" + this.Scenario + ";" + this.dateRef + ";" + this.timestamp;
        }
    }
    
    public TimeSeriesSupplier.TimeSeries_PrimaryKey Insert(TimeSeriesIrr _Hg, String sGateway){
    	// Invalid input never reaches native code; the caller gets an invalid key rather than an
    	// exception.
    	if(_Hg.IsValid() == false)
          return TimeSeries_PrimaryKey.GetInvalidObj("Parametro Invalido");
    	
    	String sSerialized = _Hg.toString();
        // Seconds since the epoch truncated to int; this value becomes both the stored timestamp
        // and the returned key's timestamp, so passing that key to Get uses it as the upper bound.
        int iTimestamp = (int) (System.currentTimeMillis()/1000);

        if(sSerialized!=null){
			int iRetval = this._Insert(_Hg.GetDateRef(), _Hg.GetName(), _Hg.GetNomeProcedura(), _Hg.GetScenario(), iTimestamp, sGateway, sSerialized);
			// Native status codes: 0 is success, 5 matches SQLite's busy code and gets its own
			// reason, and any other value gets a generic failure reason.
			if(iRetval==0)
				return new TimeSeries_PrimaryKey(_Hg.GetName(), _Hg.GetNomeProcedura(), _Hg.GetScenario(), _Hg.GetDateRef(), iTimestamp);
			else if(iRetval == 5) // SQLITE_BUSY
				return TimeSeries_PrimaryKey.GetInvalidObj("Inserimento nel DB Timeseries fallito(SQLITE_BUSY)");
			else
				return TimeSeries_PrimaryKey.GetInvalidObj("Inserimento nel DB Timeseries fallito");
        }else
            return TimeSeries_PrimaryKey.GetInvalidObj("Problemi serializzando TimeSeries su stringa");
    }
    
    public TimeSeriesIrr Get(TimeSeries_PrimaryKey pPara){
    	// The key's timestamp becomes the bound at_t, so a key returned by Insert bounds the
    	// lookup at that insert's second.
    	return this.GetLastAt(pPara.dateRef, pPara.Nome, pPara.NomeProcedura, pPara.Scenario, pPara.timestamp);
    }
    
    public TimeSeriesIrr Get(int dateRef, final String NomeBacino, final String NomeProcedura, final String Scenario){
    	return this.GetLastAt(dateRef, NomeBacino, NomeProcedura, Scenario, MAX_TIMESTAMP);
    }
    
    public TimeSeriesIrr GetLastAt(int dateRef, String NomeBacino, String NomeProcedura, String Scenario, int at_t){
    	return _GetLastAt(dateRef, NomeBacino, NomeProcedura, Scenario, at_t);
    }
    
    public native TimeSeries_PrimaryKey[] Query(final String NomeSezione, final String NomeProcedura, final String Scenario, int _tFromDateref, int _tToDateref);
    
    public native int GetLatestDateRefAvailable(final String NomeSezione, final String Procedure, final String Scenario);

    private native int _Insert(int dateRef, final String NomeSezione, final String NomeProcedura,
                               final String Scenario, int timestamp, final String sGateway,  String sSerialized);

    private native TimeSeriesIrr _GetLastAt(int dateRef, final String NomeSezione, final String Procedure, final String sScenario, int at_timestamp);
    
    /**
     * Rebuilds a TimeSeriesIrr from serialized text plus stored metadata. If the reader rejects
     * the text, it prints the stack trace and returns null; otherwise it sets the timestamp,
     * insertion timestamp and gateway on the parsed object.
     */
    private TimeSeriesIrr __FillTimeSeriesObject(final String pNome, final String pNomeProcedura, final String pNomeScenario,
	    			String pSerialized, String pGateway, final int _dateRef, final int _timestamp, int _timestampInsertion){
		 	// We need to pass some references of variables to TimeSeriesASCIIReader!
	      String [] arrNome = new String[]{pNome};
	      String [] arrNomeProcedura = new String[]{pNomeProcedura};
	      String [] arrNomeScenario = new String[]{pNomeScenario};
	      // Seeded with an empty series so slot 0 is non-null before the reader runs; whatever
	      // sits there afterwards is what gets returned.
	      TimeSeriesIrr [] arrHydro = new TimeSeriesIrr[]{ new TimeSeriesIrr() };
	      try{
	            TimeSeriesASCIIReader.loadFromString_Irr(pSerialized, arrNome, arrNomeProcedura, 
	            			arrNomeScenario, _dateRef, arrHydro);
	      }catch(ExpException e){
	    	  e.printStackTrace();
	          return null;
	      }
	      // Metadata is set only after a successful parse.
	      arrHydro[0].SetTimestamp(_timestamp);
	      arrHydro[0].SetTimestampInsertion(_timestampInsertion);
	      arrHydro[0].SetGateway(pGateway);
	      
	      return arrHydro[0];
    }
    
    public native int[] GetReferenceDatesBetween(int iFromDateref, int iToDateref);
    
    public native TimeSeriesRecord[] GetRecordData(int dateRef);
    
    public native int RestoreRecordData(final TimeSeriesRecord[] aRecords);

	public void DeleteByProcedure(String sProc) {
		// Deletion is entirely native; unlike the PostgreSQL-backed class, no row-count limit is
		// checked here in Java.
		_DeleteByProcedure(sProc);		
	}
	
	public void DeleteByKey(TimeSeriesPrimaryKey oKey) {
		// Unpacks the service key, including its timestamp, into the private native overload.
		DeleteByKey(oKey.dateRef, oKey.Nome, oKey.NomeProcedura, oKey.Scenario, oKey.timestamp);	
	}
	
	private native void DeleteByKey(int dateRef, String Nome, String NomeProcedura, String Scenario, int timestamp);
	
    private native void _DeleteByProcedure(String sProc);

}
