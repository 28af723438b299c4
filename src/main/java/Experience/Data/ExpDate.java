/*
 * Wraps one Calendar holding a point in time, built from a Date, epoch seconds, a Timestamp, a 12-
 * or 14-digit string or the current clock, and renders it in several fixed text patterns. Whole
 * epoch seconds as an int are the common currency: GetTime, SetTime, the copy constructor,
 * hashCode and the serialized form all go through them, so milliseconds are dropped there.
 * ToSorgente writes a section tagged with a fixed GUID holding those seconds as bytes, and
 * FromSorgente checks that GUID before reading them back. Formatters without an explicit zone use
 * the JVM default zone.
 */
package Experience.Data;

import Experience.Corba.StructuresDefinition.CGUID;
import Experience.Lib.CDataSection;
import Experience.Lib.CSorgente;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Util.Codes4CDataSections;
import Experience.Lib.Util.Converter;
import Experience.Lib.Util.O;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ExpDate implements IExpSerializable, Comparable{
	
	private static final String DATE_FORMAT = "yyyyMMddHHmm";
	private static final String DATE_FORMAT_LONG = "yyyyMMddHHmmss";
	private static final String DATETIME_DESCRIPTIVE_FORMAT = "dd/MM/yyyy HH:mm";
	private static final String DATETIME_DESCRIPTIVE_FORMAT_wTIMEZONE = "EEE dd/MM/yyyy HH:mm:ss z";
	private static final String LONG_DATETIME_DESCRIPTIVE_FORMAT = "EEE dd MMMM yyyy HH:mm";
	private static final String DATE_DESCRIPTIVE_FORMAT = "dd/MM";
	private static final String TIME_DESCRIPTIVE_FORMAT = "HH:mm";
	private static final String DATE_TIME_GMT_FORMAT = "dd MMM HH:mm";
	
	/**
	 * Per-instance formatters shared by the parse and format calls; SimpleDateFormat is lenient by
	 * default, so "202413011200" parses with month 13 rolled into January of the next year.
	 */
	private SimpleDateFormat m_formatter = new SimpleDateFormat( DATE_FORMAT );
	private SimpleDateFormat m_formatterLong = new SimpleDateFormat( DATE_FORMAT_LONG );
	/**
	 * The only state; SetTime swaps in a new Calendar while every other setter mutates this one.
	 */
	private Calendar m_oDate;
	
	/**
	 * SetDate zeroes the seconds but keeps the milliseconds of the given Date.
	 */
	public ExpDate( Date oDate) throws IllegalArgumentException{
		m_oDate = Calendar.getInstance();
		SetDate(oDate);
	}
	/**
	 * iTime is seconds since the epoch, not milliseconds.
	 */
	public ExpDate( int iTime ){
		m_oDate = Calendar.getInstance();
		SetTime(iTime);
	}
	/**
	 * Keeps the Timestamp's millisecond precision, unlike the int-based constructors.
	 */
	public ExpDate( Timestamp oTimeStamp ){
		m_oDate = Calendar.getInstance();
		m_oDate.setTime(new Date(oTimeStamp.getTime()));
	}	
	/**
	 * The length picks the parser: 12 characters for yyyyMMddHHmm, 14 for yyyyMMddHHmmss. Any
	 * other length is logged and falls back to the current time instead of throwing, while a 12-
	 * or 14-character string that fails to parse throws ExpException.
	 */
	public ExpDate( String sDate ) throws ExpException{
		m_oDate = Calendar.getInstance();
		if (sDate.length() == 12)
			SetString(sDate);
		else
			if (sDate.length() == 14)
				SetStringLong(sDate);
			else{
				O.log("[ExpDate] Stringa non valida: " + sDate);
				SetTime((int) ( System.currentTimeMillis() / 1000 ));
			}
	}
	public ExpDate(){
		m_oDate = Calendar.getInstance();
		SetTime((int) ( System.currentTimeMillis() / 1000 ));
	}

	public ExpDate( ExpDate aDate ){
		m_oDate = Calendar.getInstance();
		this.SetTime( aDate.GetTime());
	}
	
	/**
	 * Equality follows compareTo, so two dates are equal only when their millisecond instants
	 * match.
	 */
	public boolean equals(Object obj){
		if (obj instanceof ExpDate){ 
			ExpDate dt = (ExpDate) obj;
			if (compareTo(dt)== 0)
				return true;			
		}
			return false;
	}	
	
	public Date GetDate(){
		return m_oDate.getTime();
	}
	public int GetTime(){
		// Integer division truncates the milliseconds: 1700000000999 ms gives 1700000000.
		return (int) (m_oDate.getTimeInMillis() / 1000);
	}
	public void SetTime( int iTime ){
		// Widening to long before multiplying avoids int overflow, since 1700000000 * 1000 does
		// not fit in an int.
		long lTime = iTime;
		lTime = lTime * 1000;
		
		// A fresh Calendar replaces the old one, so fields set earlier through the setters do not
		// carry over.
		m_oDate = Calendar.getInstance();
		m_oDate.setTime(new Date(lTime));
	}	
	public void SetDate( Date oDate ) throws IllegalArgumentException{
		if ( oDate == null )
			throw new IllegalArgumentException ( "CDate.SetDate: oDate == null" );
		
		m_oDate.setTime(oDate);
		m_oDate.set(Calendar.SECOND, 0);
	}
	public String GetString(){
		return m_formatter.format( m_oDate.getTime() );
	}
	public String GetStringWithSeconds(){
		return m_formatterLong.format( m_oDate.getTime() );
	}
	public String toString(){
		SimpleDateFormat oDescrittive = new SimpleDateFormat ( DATETIME_DESCRIPTIVE_FORMAT );
		return oDescrittive.format( m_oDate.getTime() );
	}	
	public String GetHumanReadableString(){
		SimpleDateFormat oDescrittive = new SimpleDateFormat ( DATETIME_DESCRIPTIVE_FORMAT_wTIMEZONE );
		return oDescrittive.format( m_oDate.getTime() );
	}	
	
	public void SetString( String sYYYYMMDDHHNN ) throws ExpException{
		try {
			// On failure the 16-character dd/MM/yyyy HH:mm pattern is tried next; if both fail
			// m_oDate is left unchanged and ExpException is thrown.
			m_oDate.setTime(m_formatter.parse( sYYYYMMDDHHNN ));
		} catch ( ParseException e ) {
			try{
				SimpleDateFormat oDescrittive = new SimpleDateFormat ( DATETIME_DESCRIPTIVE_FORMAT );
				m_oDate.setTime(oDescrittive.parse( sYYYYMMDDHHNN ));
			}catch (ParseException e2) {
				O.log("ExpDate.SetString: impossibile convertire in data la stringa", e2);
				throw new ExpException("Impossibile convertire in data la stringa "+sYYYYMMDDHHNN);
			}
		}
	}
	public void SetStringLong( String sYYYYMMDDHHNNSS ) throws ExpException{
		try {
			m_oDate.setTime(m_formatterLong.parse( sYYYYMMDDHHNNSS ));
		} catch ( ParseException e ) {
			O.log("ExpDate.SetString: impossibile convertire in data la stringa", e);
			throw new ExpException("Impossibile convertire in data la stringa "+sYYYYMMDDHHNNSS);
		}
	}	
	public static ExpDate Now(){
		return new ExpDate();
	}	
	/**
	 * Calendar.add carries into larger fields: adding 90 to 10:59:00 yields 11:00:30, and a
	 * negative value moves back.
	 */
	public void AddSeconds(int sec){
		m_oDate.add(Calendar.SECOND, sec);
	}	
	
	@Override
	public void FromSorgente(CSorgente oCSorgente) throws ExpException{
        if ( oCSorgente == null )
            throw new IllegalArgumentException ( "CDate.FromSorgente: oCSorgente == null" );
        
		CDataSection oCDataSection = oCSorgente.NextDataSection();
        // Both GUID halves must match CGUID_CDate, otherwise IllegalArgumentException; the section
        // has already been taken from the source by then.
        if ( oCDataSection.m_GUID.m_lLeastSig != Codes4CDataSections.CGUID_CDate.m_lLeastSig )
            throw new IllegalArgumentException ( "CDate.FromSorgente: oCDataSection.m_GUID.m_lLeastSig, valore non corretto" );
        if ( oCDataSection.m_GUID.m_lMostSig != Codes4CDataSections.CGUID_CDate.m_lMostSig )
            throw new IllegalArgumentException ( "CDate.FromSorgente: oCDataSection.m_GUID.m_lMostSig, valore non corretto" );
        
        // Reverses ToSorgente: the buffer becomes a long, then it is narrowed to the int seconds
        // that SetTime expects.
        SetTime((int) Converter.BytesToLong(oCDataSection.GetBuffer()));
	}
	
	@Override
	public void ToSorgente(CSorgente oCSorgente) throws ExpException{
		
        if ( oCSorgente == null )
            throw new IllegalArgumentException ( "CDate.ToSorgente: oCSorgente == null" );
        
		CDataSection oCDataSection = new CDataSection();
		
	    CGUID oCGUID = new CGUID();
	    oCGUID.m_lLeastSig = Codes4CDataSections.CGUID_CDate.m_lLeastSig;
	    oCGUID.m_lMostSig = Codes4CDataSections.CGUID_CDate.m_lMostSig;
	    oCDataSection.m_GUID = oCGUID;
	
	    // The int seconds are widened to long before conversion, so the buffer holds a long's
	    // bytes.
	    byte[] oBuffer = Converter.LongToBytes(GetTime());
	    oCDataSection.AddBytesToBuffer(oBuffer);
		    
		oCSorgente.AddSection(oCDataSection);
	}
	public void GetTable(CSerializableTable oTable){
	}
	
	//Setta a zero i minuti
	public void SetMinutesZero(){
		// Seconds and milliseconds are left as they were.
		m_oDate.set(Calendar.MINUTE, 0);
	}
	//Setta a zero minuti, secondi e millisecondi
	public void SetMinutesAndSecondsZero(){
		m_oDate.set(Calendar.MINUTE, 0);
		m_oDate.set(Calendar.SECOND, 0);
		m_oDate.set(Calendar.MILLISECOND, 0);
	}
	@Override
	public int compareTo(Object obj) {
		if (obj instanceof ExpDate){
			ExpDate dt = (ExpDate) obj;
			// Calendar.compareTo orders by millisecond instant, ignoring time zone; any
			// non-ExpDate argument, null included, yields 1.
			return m_oDate.compareTo(dt.m_oDate);			
		}
		else
			return 1;
	}
	
	public int GetSecondsFrom(ExpDate dt){
		// Positive when this date is later: 10:00:30 against 10:00:00 gives 30.
		return GetTime() - dt.GetTime();
	}
	
	public String GetTimeString(){
		SimpleDateFormat oDescrittive = new SimpleDateFormat ( TIME_DESCRIPTIVE_FORMAT );
		return oDescrittive.format( m_oDate.getTime() );
	}
	
	public String GetDateString(){
		SimpleDateFormat oDescrittive = new SimpleDateFormat ( DATE_DESCRIPTIVE_FORMAT );
		return oDescrittive.format( m_oDate.getTime() );
	}  
	public String GetLongDateString(){
		SimpleDateFormat oDescrittive = new SimpleDateFormat ( LONG_DATETIME_DESCRIPTIVE_FORMAT );
		return oDescrittive.format( m_oDate.getTime() );
	}  
	
	public String GetLocalDateString(){
		SimpleDateFormat oDescrittive = new SimpleDateFormat ( DATE_DESCRIPTIVE_FORMAT );
		// Formats in a fixed zone whatever the JVM default, unlike GetDateString.
		oDescrittive.setTimeZone (TimeZone.getTimeZone ("Europe/Rome"));
		return oDescrittive.format( m_oDate.getTime() );
	}   
	
	public String GetLocalTimeString(){
		SimpleDateFormat oDescrittive = new SimpleDateFormat ( TIME_DESCRIPTIVE_FORMAT );
		oDescrittive.setTimeZone (TimeZone.getTimeZone ("Europe/Rome"));
		return oDescrittive.format( m_oDate.getTime() );
	}	
	
	public String GetGMTDateTimeString() {
		SimpleDateFormat oDescrittive = new SimpleDateFormat(DATE_TIME_GMT_FORMAT);
		oDescrittive.setTimeZone(TimeZone.getTimeZone("GMT"));
		return oDescrittive.format(m_oDate.getTime());
	}
	
	public int GetYear(){
		return m_oDate.get(Calendar.YEAR);
	}
	public int GetMonth(){
		// Calendar months are zero-based, so January returns 0; SetMonth takes the same range.
		return m_oDate.get(Calendar.MONTH);
	}
	public int GetDay(){
		return m_oDate.get(Calendar.DAY_OF_MONTH);
	}
	public int GetHour(){
		return m_oDate.get(Calendar.HOUR_OF_DAY);
	}
	public int GetMinute(){
		return m_oDate.get(Calendar.MINUTE);
	}
	public int GetSecond(){
		return m_oDate.get(Calendar.SECOND);
	}	
	
	public void SetYear(int value){
		m_oDate.set(Calendar.YEAR, value);
	}
	public void SetMonth(int value){
		m_oDate.set(Calendar.MONTH, value);
	}
	public void SetDay(int value){
		// The lenient Calendar rolls out-of-range values over: SetDay(32) in January becomes
		// February 1.
		m_oDate.set(Calendar.DAY_OF_MONTH, value);
	}
	public void SetHour(int value){
		m_oDate.set(Calendar.HOUR_OF_DAY, value);
	}
	public void SetMinute(int value){
		m_oDate.set(Calendar.MINUTE, value);
	}
	public void setSecond(int value){
		m_oDate.set(Calendar.SECOND, value);
	}
	
	@Override
	public ExpDate clone(){
		// Goes through the copy constructor, so the clone keeps whole seconds only.
		return new ExpDate(this);
	}
	
	@Override
	public int hashCode() {
		// Uses epoch seconds, so dates that equals accepts share a hash.
		return GetTime();
	}
	
}
