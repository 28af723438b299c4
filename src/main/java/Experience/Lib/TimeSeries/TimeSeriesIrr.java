/*
 * Holds an irregular time series: one shared timeline of integer instants in m_tTimeline and a
 * matrix m_arrDati with one row of float samples per hydrogram, each row aligned by index with the
 * timeline. The string constructor fills the object through TimeSeriesASCIIReader, and toString
 * writes it back out through TimeSeriesASCIIWriter. Clear leaves the timeline and data null, so
 * Set or the reader must run before anything reads them. Bookmarks may only sit on instants
 * already in the timeline, and ChangeEndTime and Append grow the series by building new timeline
 * and data arrays and then swapping both in. HydrogramInfo separately reads a small XML
 * description of a hydrogram.
 */
package Experience.Lib.TimeSeries;

import Experience.Data.ExpDate;
import Experience.Lib.API.XMLDTDData;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Util.O;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TimeSeriesIrr {
	
	/**
	 * Each constant carries a fixed integer code, returned by toInt.
	 */
	public static enum BOOKMARK_TYPE {TIMESERIES_BOOKMARK_TYPE1(1), TIMESERIES_BOOKMARK_TYPE2(2);
		private int m_Integer;
		private BOOKMARK_TYPE(int value) { this.m_Integer = value;}
		public int toInt() { return m_Integer; }
	}
	
	public static enum HYDROG_TYPE {MCxSEC(1), MMxH(2), MC(3), M(4), C_DEGREES(5), M_SLM(6), MM_SWE(7); 
		private int m_Integer;
		private HYDROG_TYPE(int value) { this.m_Integer = value;}
		public int toInt() { return m_Integer; }
		/**
		 * Scans the constants for a matching code, so fromInt(3) returns MC; a code with no
		 * constant throws ExpException instead of returning null.
		 */
		public static HYDROG_TYPE fromInt(int value) throws ExpException
		{
			for( HYDROG_TYPE t : HYDROG_TYPE.values())
				if( t.m_Integer==value)
					return t;
			throw new ExpException("Tipo non riconosciuto: "+value);
		}
	}
	
	/**
	 * Marks one instant of the series with a type and a text; the fields are package-private so
	 * the outer class compares iTimet directly.
	 */
	public static class Bookmark
	{
		int iTimet;
		BOOKMARK_TYPE eType;
		String sDesc;
		public Bookmark(int pTimet,BOOKMARK_TYPE pType,String pDesc)
		{
			iTimet = pTimet; eType=pType; sDesc=pDesc;
		}
		public BOOKMARK_TYPE getType() {		return eType;	    }
		public int getTimet() {			return iTimet;		}
		public String getDescription() {		return sDesc;    	}
	}
	
	protected String m_strNome;
	public static class HydrogramInfo extends XMLDTDData
	{
		public String m_sDescr,m_sModel,m_sModelVersion,m_sRainfallModel,m_sRainfallModelDtRef;
		public boolean m_bParsed;
		
		private static final String DESCR_TAG_NAME = "Descr";
		private static final String MODEL_TAG_NAME = "model";
		private static final String RAINFALL_TAG_NAME = "UsedRainfallModel";
		
		private static final String NAME_ATTR_NAME = "name";
		private static final String VERSION_ATTR_NAME = "version";
		private static final String DATEREF_ATTR_NAME = "dateref";
		
		/**
		 * Every field starts as an empty string, so a missing tag or attribute leaves "" rather
		 * than null; any parse exception is logged and recorded in m_bParsed instead of being
		 * thrown to the caller.
		 */
		public HydrogramInfo(String s) {	
			m_sDescr = m_sModel = m_sModelVersion = m_sRainfallModel = m_sRainfallModelDtRef = "";
			m_bParsed = true;
			try { 
				ReadXML(new StringReader(s)); 
			} catch (Exception e) { 
				m_bParsed = false; 
				O.log("Fallito parsing descrizione idrogramma: "+s,e);
			}
		}
		
		@Override
		protected String GetDTD() { return ""; }

		@Override
		protected void BuildDocument(Document doc,
				Element parent) throws ExpException {
		}

		@Override
		protected void ReadDocument(Element root) throws ExpException {
			Element oElement = null;
			NodeList oList;
			
			oList = root.getElementsByTagName( DESCR_TAG_NAME );
			if (oList != null && oList.getLength()>0)
			{
				oElement = (Element) oList.item(0);
				if (oElement.hasAttribute( NAME_ATTR_NAME)) 
					m_sDescr=oElement.getAttribute( NAME_ATTR_NAME);
			}
			
			oList = root.getElementsByTagName( MODEL_TAG_NAME  );
			if (oList != null && oList.getLength()>0)
			{
				oElement = (Element) oList.item(0);
				if (oElement.hasAttribute( NAME_ATTR_NAME)) 
					m_sModel=oElement.getAttribute( NAME_ATTR_NAME);
				if (oElement.hasAttribute( VERSION_ATTR_NAME)) 
					m_sModelVersion=oElement.getAttribute( VERSION_ATTR_NAME);
			}
			
			oList = root.getElementsByTagName( RAINFALL_TAG_NAME  );
			if (oList != null && oList.getLength()>0)
			{
				oElement = (Element) oList.item(0);
				if (oElement.hasAttribute( NAME_ATTR_NAME)) 
					m_sRainfallModel=oElement.getAttribute( NAME_ATTR_NAME);
				if (oElement.hasAttribute( DATEREF_ATTR_NAME)) 
					m_sRainfallModelDtRef=oElement.getAttribute( DATEREF_ATTR_NAME);
			}
		}

	};
	/**
	 * Defaults for the procedure, scenario and gateway names; Clear does not reset these three.
	 */
	protected String m_strNomeProcedura="NomeProcedura";
	protected String m_strScenario="DEFAULT";
	protected String m_strGateway="UNKNOWN";
	/**
	 * Instants are integer timet values, turned into dates by wrapping them in ExpDate.
	 */
	protected int m_tDateRef,m_tTimestamp,m_tTimestampInsertion;
	protected int[] m_tTimeline;
	/**
	 * m_arrDati[h][i] is the sample of hydrogram h at instant m_tTimeline[i].
	 */
	protected float m_arrDati[][];
	protected Vector<Bookmark> m_vctBookmarks;
	/**
	 * Per-hydrogram descriptions and types, indexed like the rows of m_arrDati; null means none
	 * were set.
	 */
	protected String[] m_strDesc;
	protected HYDROG_TYPE[] m_Type;
	
	public TimeSeriesIrr() {
		Clear();
	}
	
	/**
	 * Wraps this object in a one-element array so the reader fills this instance in place.
	 */
	public TimeSeriesIrr (String str) throws ExpException {
		Clear();
		TimeSeriesIrr[] arrTs = new TimeSeriesIrr[1]; 
		arrTs[0]=this;
		TimeSeriesASCIIReader.loadFromString_Irr(str, null, null, null, -1, arrTs);
	}
	
	/**
	 * Writes into an in-memory buffer; closing the writer flushes it before the buffer is read,
	 * and a writer failure yields an empty string.
	 */
	public String toString() {
		ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(bAOS);
		try { 
			TimeSeriesASCIIWriter.WriteToPrintWriterIrr(this, pw);
			pw.close();
		} catch (ExpException e) {
			e.printStackTrace();
			return "";
		}
		return bAOS.toString();
	}
	
	

	
	
	/**
	 * Checks that every row has the length of row 0 and that the timeline has that same length; it
	 * expects non-null arrays and at least one hydrogram row.
	 */
	public boolean IsValid() {
		for (int i=1;i<m_arrDati.length;i++)
			if (m_arrDati[i].length != m_arrDati[0].length)
				return false;
		if (m_tTimeline.length == m_arrDati[0].length)
			return true;
		else
			return false;
	}
	
	public int GetNumDati() {
		return m_tTimeline.length;
	}
	
	public int GetNumHydrograms() {
		return m_arrDati.length;
	}
	
	/**
	 * An out-of-range index gives an empty array rather than an exception, and the copy keeps
	 * callers from altering the stored samples.
	 */
	public float[] GetRawDataCopy(int pIndex) {
		if (pIndex<0 || pIndex>=m_arrDati.length) 
			return new float[0];
		float arrRet[] = new float[m_arrDati[pIndex].length];
		for (int i=0;i<m_arrDati[pIndex].length;i++)
			arrRet[i] = m_arrDati[pIndex][i];
		return arrRet;
	}

	public ExpDate GetTimeAt(int _iIndex) throws ExpException {
		if (_iIndex<0 || _iIndex>=m_tTimeline.length)
			throw new ExpException("Indice non valido");
		return new ExpDate(m_tTimeline[_iIndex]);
	}

	/**
	 * Returns the stored array itself, so changes made by the caller change the series.
	 */
	public int[] GetTimeline() {
		return m_tTimeline;
	}
	
	public String[] GetTimelineMATLAB() {
		String[] oRet=new String[m_tTimeline.length];
		for (int i=0;i<m_tTimeline.length;i++) 
			oRet[i] = (new ExpDate(m_tTimeline[i])).GetString();
		return oRet;
	}
	
	
	/**
	 * Linear search for an exact match that returns the first index found; AddBookmark calls it
	 * only to reject instants that are not in the timeline.
	 */
	public int GetIndexAt(int iTimet) throws ExpException {
		int i=0;
		while (i<m_tTimeline.length && m_tTimeline[i]!=iTimet) i++;
		if (i != m_tTimeline.length) 
			return i;		
		throw new ExpException("Istante temporale del bookmark non presente nella TimeSeries");
	}
	
	public float GetDataAt(int _iSubHydrog,int _iIndex) {
		return m_arrDati[_iSubHydrog][_iIndex];
	}
	
	public String GetName() {
		return m_strNome;
	}

	public String GetNomeProcedura() {
		return m_strNomeProcedura;
	}

	public String GetScenario() {
		return m_strScenario;
	}
    
	public String GetGateway() {
		return m_strGateway;
	}

	public int GetDateRef() {
		return m_tDateRef;
	}
	
	public int GetTimestamp() {
		return m_tTimestamp;
	}
	public int GetTimestampInsertion() {
		return m_tTimestampInsertion;
	}
	
	public int GetEndTime() {
		return m_tTimeline[Math.max(0,m_tTimeline.length-1)];
	}
	
	public int GetBeginTime() {
		return m_tTimeline[0];
	}
	
	public Vector<Bookmark> GetBookmarks(){
		return new Vector<Bookmark>(m_vctBookmarks);
	}
	
	/**
	 * Allocates the array lazily, sized to the current number of hydrograms; slots never set stay
	 * null, and GetType then returns null for them instead of MCxSEC.
	 */
	public void SetType(int pHydro,HYDROG_TYPE pType) {
		if( m_Type==null)
		{
			m_Type=new HYDROG_TYPE[GetNumHydrograms()];
			Arrays.fill(m_Type, null);
		}
		m_Type[pHydro]=pType;
	}
	
	public void SetDescription(int pHydro,String pDescr) {
		if( m_strDesc==null)
		{
			m_strDesc=new String[GetNumHydrograms()];
			Arrays.fill(m_strDesc, null);
		}
		m_strDesc[pHydro]=pDescr;
	}
	
	public void SetName(String pstrNome) {
		m_strNome = pstrNome;
	}
	
	public void SetNomeProcedura(String pstrNome) {
		m_strNomeProcedura = pstrNome;
	}
	public void setNomeScenario(String pstrNome) {
		m_strScenario = pstrNome;
	}
	public void SetScenario(String pstrNome) {
		m_strScenario = pstrNome;
	}
	public void SetGateway(String pstrNome) {
		m_strGateway = pstrNome;
	}
	
	public void SetDateref(int _dateRef) {
		m_tDateRef = _dateRef;
	}
	
	public void SetTimestamp(int _timet) {
		m_tTimestamp = _timet;
	}
	
	public void SetTimestampInsertion(int _timet) {
		m_tTimestampInsertion = _timet;
	}
	
	/**
	 * Extends only with the spacing of the last two instants. Example: timeline [0,3600,7200] and
	 * _endTimet 14400 give step 3600, 7200 % 3600 == 0, new length 3+2=5, timeline
	 * [0,3600,7200,10800,14400] and 0.0 for the two added samples. An equal end time does nothing.
	 */
	public void ChangeEndTime(int _endTimet) throws ExpException {
		if (!IsValid()) throw new ExpException("Hydrogram.ChangeEndTime fallita : this non valido al momento della chiamata");

		if (_endTimet>GetEndTime()) {
			if (GetNumDati() <2) throw new ExpException("Hydrogram.ChangeEndTime fallita : Non riesco ad estendere la timeseries: non ha almeno 2 campioni");
			int tStep = m_tTimeline[m_tTimeline.length-1] - m_tTimeline[m_tTimeline.length-2];
			if ((_endTimet - GetEndTime()) % tStep !=0) throw new ExpException("Hydrogram.ChangeEndTime fallita : _endTimet non compatibile con step esistente");
			int iNewLength = GetNumDati()+(_endTimet - GetEndTime())/tStep;
			float[][] arrNewData = new float[m_arrDati.length][iNewLength];
			int[] tNewTimeline = new int[iNewLength]; 
			// The new timeline is filled only while copying row 0, since all rows share it.
			for (int j=0;j<m_arrDati.length;j++) 
				for (int i=0;i<arrNewData[j].length;i++) {
					if (j==0) {
						if (i<m_tTimeline.length)
							tNewTimeline[i] = m_tTimeline[i];
						else 
							tNewTimeline[i] = GetEndTime()+tStep*(i-m_tTimeline.length+1);
					}
					if (i<m_tTimeline.length)
						arrNewData[j][i] = m_arrDati[j][i];
					else 
						arrNewData[j][i] = 0.0f;
				}
			m_tTimeline = tNewTimeline;
			m_arrDati = arrNewData;
		}
		else if (_endTimet<GetEndTime()) {
			throw new ExpException("Hydrogram.ChangeEndTime fallita : _endTimet<m_tStop dovrei troncare l'idrogramma. Non ancora implementato");
		}
	}


	
	/**
	 * The other Set allocates a zeroed matrix sized by the timeline, then every input row must
	 * match that length before values are copied; on a mismatch the exception comes after names,
	 * timeline and types have already been replaced.
	 */
	public void Set(String _strNome,String _strProcedura,String _strScenario,int _tDateRef,int[] _tTimeline, int _tTimestamp,String[] _strDesc,HYDROG_TYPE[] _type,float[][] _arrDati) throws ExpException {
		Set(_strNome,_strProcedura,_strScenario,_tDateRef,_tTimeline,_tTimestamp,_strDesc,_type,_arrDati.length);
		if (m_arrDati.length != _arrDati.length) throw new ExpException("TimeSeries.Set : timeline e campioni non compatibili");
		for (int i=0;i<m_arrDati.length;i++) 
			if (m_arrDati[i].length != _arrDati[i].length)
				throw new ExpException("TimeSeries.Set : timeline e campioni non compatibili");
		for (int i=0;i<_arrDati.length;i++)
			for (int j=0;j<_arrDati[i].length;j++)
				m_arrDati[i][j] = _arrDati[i][j];
	}
	
	/**
	 * Descriptions must be null or one per hydrogram and are copied, while the timeline array is
	 * stored as given without a copy; the types array is copied at its own length, which is not
	 * checked against _iNumSubHydrog.
	 */
	public void Set(String _strNome,String _strProcedura,String _strScenario, int _tDateRef,int[] _tTimeline,int _tTimestamp,String[] _strDesc,HYDROG_TYPE[] _type,int _iNumSubHydrog) throws ExpException {
		if (_strDesc != null && _strDesc.length!=_iNumSubHydrog) throw new ExpException("Descrizioni non valide");//o e' null o deve essere uguale al numero di sottoidrogrammi
		int iExpectedLength = _tTimeline.length;
		m_arrDati = new float[_iNumSubHydrog][iExpectedLength];
		m_strNome = _strNome;
		m_strNomeProcedura = _strProcedura;
		m_strScenario = _strScenario;
		m_tDateRef = _tDateRef;
		m_tTimestamp = _tTimestamp;
		m_tTimeline = _tTimeline;
		//descrizioni
		if( _strDesc !=null){
			m_strDesc = new String[_iNumSubHydrog];
			for( int i=0; i<_strDesc.length; i++)
				m_strDesc[i]=_strDesc[i];
		}
		else
			m_strDesc=null;
		//tipi
		if( _type!=null ){
			m_Type = new HYDROG_TYPE[_type.length];
			for( int i=0; i< _type.length; i++)
				m_Type[i]=_type[i];
		}
		else
			m_Type=null; //MCxSEC
	}
	
	/**
	 * Resets data, times, name, descriptions and types and starts an empty bookmark list.
	 */
	protected void Clear() {
		m_tDateRef = 0;
		m_tTimestamp = 0;
		m_tTimestampInsertion = 0;
		m_tTimeline = null;
		m_arrDati = null;
		m_strNome = "";
		m_strDesc = null;
		m_vctBookmarks = new Vector<Bookmark>();
		m_strDesc=null;
		m_Type=null;
	}
	
	/**
	 * Allows one bookmark per instant; a new instant must exist in the timeline, otherwise
	 * GetIndexAt throws. On a duplicate the whole timeline is printed to standard output before
	 * the exception.
	 */
	public void AddBookmark(int pTimet,BOOKMARK_TYPE pType,String pDesc) throws ExpException
	{
		Bookmark bm = GetBookmarkAt(pTimet);
		if( bm==null)
		{
			GetIndexAt(pTimet);
			m_vctBookmarks.add( new Bookmark(pTimet,pType,pDesc));
			return;
		}
		System.out.println("Dump timeseries :");
		for( int aTimet : m_tTimeline)
			System.out.println(new ExpDate( aTimet).GetStringWithSeconds());
		throw new ExpException("Bookmark già presente nella posizione specificata");
	}
	
	/**
	 * Removes the first bookmark at the given instant and reports whether one was found.
	 */
	public boolean DeleteBookmark(int pTimet)
	{
		for(int i=0;i<m_vctBookmarks.size();i++)
			if( m_vctBookmarks.get(i).iTimet==pTimet)
			{
				m_vctBookmarks.remove(i);
				return true;
			}
		return false;
	}
	
	protected Bookmark GetBookmarkAt(int pTimet) {
		for( Bookmark aBm : m_vctBookmarks)
			if( aBm.iTimet==pTimet)
				return aBm;
		return null;
	}
	
	/**
	 * Returns null when no descriptions were ever set; GetType instead falls back to MCxSEC.
	 */
	public String GetDescription(int pHydro) {   return m_strDesc!=null ? m_strDesc[pHydro] : null;    }
	public HYDROG_TYPE GetType(int pHydro) { return m_Type!=null  ? m_Type[pHydro] : HYDROG_TYPE.MCxSEC;    }
	
    /// <param name="iTimeline">Nuova serie temporale da aggiungere alla TimeSeries corrente (deve essere successiva alla timeline corrente, e monotona crescente)</param>
    /// <param name="fData">Nuovi dati da aggiungere alla TimeSeries corrente</param>
	public void Append( int[] iTimeline, float[][] fData) throws ExpException
	{
    
    // controlli dimensioni (numero di colonne: dimensioni delle timeline; numero di righe: serie temporali)
		if (iTimeline.length != fData[0].length) throw new ExpException("Numero lunghezza del primo vettore di dati diverso dalla lunghezza della timeline");
		// The number of new data rows must equal the number of hydrograms; only row 0 is checked
		// against the new timeline length.
		if (fData.length != m_arrDati.length) throw new ExpException("Numero di idrogrammi diverso da "+m_arrDati.length);
    
    //La nuova timeline deve essere sucessiva e strettamente crescente
    String sErr = "La timeline aggiuntiva non è posteriore alla TimeSeries e/o non strettamente crescente";
    // The first new instant must be strictly after the current end, then each one strictly after
    // the previous: with end 7200, [7200,10800] is rejected and [10800,14400] accepted.
    if (iTimeline[0] <= GetEndTime())  throw new ExpException(sErr);
    for (int i=0; i<iTimeline.length-1; i++)
    	if (iTimeline[i + 1] <= iTimeline[i]) throw new ExpException(sErr);
    
    // copyOf keeps the old instants and pads with zeros, which the loop below overwrites with the
    // new ones.
    int[] iNewTimeline = Arrays.copyOf(m_tTimeline,m_tTimeline.length + iTimeline.length);
    for (int i = 0; i < iTimeline.length; i++)
    	iNewTimeline[m_tTimeline.length + i] = iTimeline[i];
    
    float[][] a2fDati= new float[m_arrDati.length][];
    for (int iHydrog = 0; iHydrog < GetNumHydrograms(); iHydrog++)
    {
      a2fDati[iHydrog] = Arrays.copyOf(m_arrDati[iHydrog],m_arrDati[iHydrog].length + iTimeline.length);
      for (int iTime = 0; iTime < iTimeline.length; iTime++)
    	  a2fDati[iHydrog][m_arrDati[iHydrog].length + iTime] = fData[iHydrog][iTime];
    }
    // Both arrays are replaced only after every check and copy has passed, so an exception leaves
    // the series unchanged.
    m_tTimeline = iNewTimeline;
    m_arrDati = a2fDati;
  }
	
	
}
