/*
 * Provides the same time-series operations over a PostgreSQL table "Dati" through one JDBC
 * connection, opened by the constructor from a config file and shared by every SQL method until
 * closeConnection. Insert serializes a series to UTF-8, deflates it and stores it with its key
 * fields and uncompressed length; _GetLastAt reads the newest row at or below a timestamp and
 * inflates it back. Query and GetLatestDateRefAvailable treat the string "-1" as a wildcard for
 * any name field. Further methods delete rows, export rows as SQLite INSERT text and control
 * transactions, while three operations stay native.
 */
package Experience.NativeInterfaces.TimeSeriesSupplier;

import Experience.Corba.Services.TimeSeries.TimeSeriesPrimaryKey;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.TimeSeries.TimeSeriesIrr;
import Experience.Lib.TimeSeries.TimeSeriesRecord;
import Experience.Lib.Util.GeneralAttributes;
import Experience.NativeInterfaces.TimeSeriesSupplier.TimeSeriesSupplier.TimeSeries_PrimaryKey;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class pg_TimeSeriesSupplier {
	static{
		// Needed for the three native methods; the JDBC methods don't call into it, but class
		// initialization still fails if the library is missing.
		System.loadLibrary("TimeSeriesSupplier");
	}

    /**
     * Holds the three Postgres settings declared in the constructor before the config file is
     * read.
     */
    private GeneralAttributes m_Settings = new GeneralAttributes();

    /**
     * Single connection used by every SQL method; it is never reopened, so after closeConnection
     * calls on it raise SQLException.
     */
    private Connection m_conn;

	/**
	 * Costruttore di pg_TimeSeriesSupplier
	 */
	public pg_TimeSeriesSupplier(String sConfigFile) throws ExpException {
		m_Settings.addStringProperty("PostgresDatabase");
		m_Settings.addStringProperty("PostgresUser");
		m_Settings.addStringProperty("PostgresPass");

		// A negative readFile result aborts construction, so no instance exists without its
		// settings.
		if (m_Settings.readFile(sConfigFile) < 0) {
            throw new ExpException("Problemi a leggere il file di config "+sConfigFile);
        }
		
		String sServer = "jdbc:postgresql://"+m_Settings.getStringProperty("PostgresDatabase");
		try{
			m_conn = DriverManager.getConnection(sServer, m_Settings.getStringProperty("PostgresUser"),
					 m_Settings.getStringProperty("PostgresPass"));
			if (m_conn == null) {
	            throw new ExpException("Non riesco a collegarmi a "+sServer);
	        }
		} catch (SQLException e) {
			e.printStackTrace();
            throw new ExpException(e.toString());
		}
	}

	public TimeSeries_PrimaryKey Insert(TimeSeriesIrr _Hg, String sGateway){
		// Passing -1 for both timestamps makes the overload below use the current time for each.
		return this.Insert(_Hg, sGateway, -1, -1);
	}
	/**
	 * Returns a key carrying the stored timestamp on success. Otherwise it returns an invalid key
	 * with a reason for bad input, empty compression output, SQL errors or encoding errors.
	 * Explicit timestamps other than -1 are stored as given.
	 */
	public TimeSeries_PrimaryKey Insert(TimeSeriesIrr _Hg, String sGateway, int iTimestamp, int iTimestamp_insertion){
		if(_Hg.IsValid() == false)
            return TimeSeries_PrimaryKey.GetInvalidObj("Parametro Invalido");

		String sSerialized = _Hg.toString();
		try{
			// compressing data; 13 bytes more than 5% cover the zlib header, trailer and block
			// headers even when the text does not compress
			byte[] a1bSerialized = sSerialized.getBytes("UTF-8");
			// For 1000 bytes of text the buffer is 1000*1.05+13 = 1063 bytes.
			byte[] a1bCompressed = new byte[(int) (a1bSerialized.length*1.05f) + 13];
			
			// One clock reading serves both defaults, so when both arguments are -1 the timestamp
			// and insertion timestamp are equal.
			int icurrTimestamp = (int) (System.currentTimeMillis()/1000);
			if(iTimestamp == -1) iTimestamp = icurrTimestamp;
			if(iTimestamp_insertion == -1) iTimestamp_insertion = icurrTimestamp;
			
			// Creating a prepared statement 
			String sSQL = "INSERT INTO \"Dati\" VALUES(" + _Hg.GetDateRef() + ",?,?,?," +
				       					 iTimestamp+","+iTimestamp_insertion+",?,?,"+a1bSerialized.length+");";
			
			// Values are positional: dateRef, the three names, timestamp, insertion timestamp,
			// gateway, compressed image and uncompressed length. Numbers are concatenated into the
			// SQL and strings are bound, and the table's column order must match this list.
			PreparedStatement stmt = m_conn.prepareStatement(sSQL);
			// Setting the Debug system property to any value echoes the SQL to standard output.
			if(System.getProperty("Debug")!=null) System.out.println(sSQL);
			stmt.setString(1, _Hg.GetName());
			stmt.setString(2, _Hg.GetNomeProcedura());
			stmt.setString(3, _Hg.GetScenario());
			stmt.setString(4, sGateway);
			
			// A fresh Deflater is created per call, and calling finish() first lets one deflate
			// call write the whole stream into the sized buffer; end() then frees its native
			// memory.
			Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
			compresser.setInput(a1bSerialized);
			compresser.finish();
			// Compress the data
			int iCompLength = compresser.deflate(a1bCompressed);
			compresser.end();
			// A zero length means nothing was written, so no row is inserted.
			if(iCompLength==0) return TimeSeries_PrimaryKey.GetInvalidObj("ZLIB compression failed");
			
			// Only the written prefix is stored; the uncompressed length already in the SQL is
			// what _GetLastAt uses to size its inflate buffer.
			stmt.setBytes(5, Arrays.copyOf(a1bCompressed, iCompLength));
			
			stmt.executeUpdate();
			
			stmt.close();
			// The returned key holds the effective timestamp, whether given by the caller or taken
			// from the clock.
			return new TimeSeries_PrimaryKey(_Hg.GetName(), _Hg.GetNomeProcedura(), _Hg.GetScenario(), _Hg.GetDateRef(), iTimestamp);
		}catch(SQLException  e){
			e.printStackTrace();
			return TimeSeries_PrimaryKey.GetInvalidObj("SQLException "+e.toString());
	    }catch(UnsupportedEncodingException  e){
	    	e.printStackTrace();
	    	return TimeSeries_PrimaryKey.GetInvalidObj("UnsupportedEncodingException "+e.toString());
	    }
	}
	
	/**
	 * Stores an already compressed image as is. iUncomprLength is stored unchanged and later sizes
	 * the inflate buffer in _GetLastAt, so it must match the inflated size of a1bImage. Unlike
	 * Insert, SQL errors are rethrown as ExpException.
	 */
	public void Insert_Raw(int iDateref, String sSezione, String sProced, String sScenario, 
			int iTimestamp, int iTimestampInsertion, String sGateway, 
			int iUncomprLength, byte[] a1bImage) throws ExpException 
	{
		try{
			// Creating a prepared statement 
			String sSQL = "INSERT INTO \"Dati\" VALUES(" + iDateref + ",?,?,?," +
				       					 iTimestamp+","+iTimestampInsertion+",?,?,"+iUncomprLength+");";
			
			PreparedStatement stmt = m_conn.prepareStatement(sSQL);
			if(System.getProperty("Debug")!=null) System.out.println(sSQL);
			stmt.setString(1, sSezione);
			stmt.setString(2, sProced);
			stmt.setString(3, sScenario);
			stmt.setString(4, sGateway);
			stmt.setBytes(5, a1bImage);
			stmt.executeUpdate(); stmt.close();
		}catch(SQLException  e){
			e.printStackTrace();
			throw new ExpException("SQLException "+e.toString());
	    }
	}
	
	public TimeSeriesIrr Get(TimeSeries_PrimaryKey pPara){
    	return this.GetLastAt(pPara.dateRef, pPara.Nome, pPara.NomeProcedura, pPara.Scenario, pPara.timestamp);
    }
    
    public TimeSeriesIrr Get(int dateRef, final String NomeBacino, final String NomeProcedura, final String Scenario){
    	// Integer.MAX_VALUE as the bound lets _GetLastAt pick the newest row for the key
    	// regardless of its timestamp.
    	return this.GetLastAt(dateRef, NomeBacino, NomeProcedura, Scenario, Integer.MAX_VALUE);
    }
	
	public TimeSeriesIrr GetLastAt(int dateRef, String NomeBacino, String NomeProcedura, String Scenario, int at_t){
    	return _GetLastAt(dateRef, NomeBacino, NomeProcedura, Scenario, at_t);
    }
    
	public native int[] GetReferenceDatesBetween(int iFromDateref, int iToDateref);
	
	/**
	 * Lists keys of matching rows, not their data. A dateref bound of -1 leaves that side open (0
	 * or Integer.MAX_VALUE), and "-1" for a name skips that filter; for example
	 * Query("-1","P","-1",-1,20) selects procedure P with dateRef 0 to 20. Rows come sorted by
	 * dateRef ascending, with the newest timestamp first within each date. An SQL error yields
	 * null, and no match yields an empty array.
	 */
	public TimeSeries_PrimaryKey[] Query(final String NomeSezione, final String NomeProcedura, final String Scenario, int _tFromDateref, int _tToDateref){
		int iMinDateref = 0, iMaxDateref = Integer.MAX_VALUE;
		if(_tFromDateref != -1) iMinDateref = _tFromDateref;
		if(_tToDateref != -1) iMaxDateref = _tToDateref;
		
		String sSQL = "SELECT nomesezione, nomeproced, nomescenario, dateRef, timestamp FROM \"Dati\" WHERE " +
							"dateRef>="+iMinDateref + " AND dateRef<="+iMaxDateref + " ";
		String sSQLOrderCriteria = " ORDER BY dateRef, timestamp DESC";
		Vector<String> vctParams = new Vector<String>();
		
		// Each added condition pushes its value onto vctParams, so placeholder i+1 matches
		// vctParams.get(i) in the binding loop.
		if(!NomeSezione.equals("-1")){
			sSQL += "AND nomesezione=? "; vctParams.add(NomeSezione);
		}
		if(!NomeProcedura.equals("-1")){
			sSQL += "AND nomeproced=? "; vctParams.add(NomeProcedura);
		}
		if(!Scenario.equals("-1")){
			sSQL += "AND nomescenario=? "; vctParams.add(Scenario);
		}
		
		sSQL += sSQLOrderCriteria;
		if(System.getProperty("Debug")!=null) System.out.println(sSQL);
		
		Vector<TimeSeries_PrimaryKey> vctRet = new Vector<TimeSeries_PrimaryKey>();
		try{
			PreparedStatement stmt = m_conn.prepareStatement(sSQL);
			for(int i=0;i<vctParams.size();i++) stmt.setString(i+1, vctParams.get(i));
			ResultSet rs = stmt.executeQuery();
			
			while(rs.next()){
				vctRet.add(new TimeSeries_PrimaryKey(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getInt(5)));
			}			
			stmt.close();
		}catch(SQLException  e){
			e.printStackTrace();
		    return null;
	    }
		
		return vctRet.toArray(new TimeSeries_PrimaryKey[vctRet.size()]);
	}
	
	/**
	 * Uses the same "-1" wildcard rule as Query; sPrefix makes the first condition start with
	 * WHERE and later ones with AND, so only procedure P gives "... WHERE nomeproced=?".
	 */
	public int GetLatestDateRefAvailable(final String sNomeSezione, final String sProcedure, final String sScenario){
		String sSQL = "SELECT MAX(dateRef) FROM \"Dati\"";
		String sPrefix = " WHERE ";
		Vector<String> vctParams = new Vector<String>();
		if(!sNomeSezione.equals("-1")){
			sSQL += sPrefix + "nomesezione=?"; sPrefix = " AND "; vctParams.add(sNomeSezione);
		}
		if(!sProcedure.equals("-1")){
			sSQL += sPrefix + "nomeproced=?"; sPrefix = " AND "; vctParams.add(sProcedure);
		}
		if(!sScenario.equals("-1")){
			sSQL += sPrefix + "nomescenario=?"; sPrefix = " AND "; vctParams.add(sScenario);
		}
		
		if(System.getProperty("Debug")!=null) System.out.println(sSQL);
		try{
			PreparedStatement stmt = m_conn.prepareStatement(sSQL);
			for(int i=0;i<vctParams.size();i++) stmt.setString(i+1, vctParams.get(i));
			ResultSet rs = stmt.executeQuery();
			// MAX over no rows is SQL NULL, which getInt reads as 0, so 0 means no match while -1
			// means an SQL error.
			rs.next(); int iRetVal = rs.getInt(1);
			stmt.close();
			
			return iRetVal;
		}catch(SQLException  e){
			e.printStackTrace(); return -1;
	    }
	}
    
	/**
	 * Selects rows with the exact dateRef and names and a timestamp at or below pTimestamp, newest
	 * first, and uses only the first one. Every failure, including no matching row, prints a stack
	 * trace and returns null rather than throwing.
	 */
	private TimeSeriesIrr _GetLastAt(int pDateref, String NomeSezione, String NomeProcedura, String Scenario, int pTimestamp){
		try{
			String sSQL = "SELECT timestamp, timestamp_insertion, ComprImage, UncompressSize, gateway FROM \"Dati\"" +
								" WHERE dateRef="+pDateref+" AND nomesezione=? AND nomeproced=? " +
										"AND nomescenario=? AND timestamp<="+pTimestamp +" ORDER BY timestamp DESC;";
			
			if(System.getProperty("Debug")!=null) System.out.println(sSQL);
			
			PreparedStatement stmt = m_conn.prepareStatement(sSQL);
			stmt.setString(1, NomeSezione);
			stmt.setString(2, NomeProcedura);
			stmt.setString(3, Scenario);
			ResultSet rs = stmt.executeQuery();
			
			if(rs.next()){
				int iUncomprLength, iTimestampInsertion;
				
				int iTimestamp = rs.getInt(1);	
				iTimestampInsertion = rs.getInt(2);
				byte[] a1ComprBLOB = rs.getBytes(3);
				iUncomprLength = rs.getInt(4);				
				String sGateway = rs.getString(5);
				
				// The stored uncompressed length sizes the buffer; one inflate call must fill
				// exactly that many bytes, otherwise the ExpException handler turns the mismatch
				// into null.
				byte[] a1bInflated = new byte[iUncomprLength];
				Inflater decompresser = new Inflater();
			    decompresser.setInput(a1ComprBLOB, 0, a1ComprBLOB.length);
			    int iInflatedLength = decompresser.inflate(a1bInflated);
			    decompresser.end();
			    if(iInflatedLength != iUncomprLength) throw new ExpException("Error inflating w/ZLIB");
			    
				stmt.close();
			    
				// Bytes are decoded as UTF-8, matching Insert's encoding, and the TimeSeriesIrr
				// constructor parses the text before the row's metadata is set on it.
				TimeSeriesIrr oRet = new TimeSeriesIrr(new String(a1bInflated, 0, iInflatedLength,"UTF-8"));
				oRet.SetTimestamp(iTimestamp);
				oRet.SetTimestampInsertion(iTimestampInsertion);
				oRet.SetGateway(sGateway);
				return oRet;
			}else {
				stmt.close();
				// Thrown inside the try so the ExpException handler below turns a missing row into
				// a null result.
				throw new ExpException("Non trovo la timeseries specificata");
			}
		}catch(SQLException  e){
			e.printStackTrace();
		    return null;
	    } catch (DataFormatException e) {
			e.printStackTrace();
		    return null;
		}catch(ExpException  e){
			e.printStackTrace();
		    return null;
	    }catch(UnsupportedEncodingException  e){
	    	e.printStackTrace();
	        return null;
	    }
	}
    
    public native TimeSeriesRecord[] GetRecordData(int dateRef);
    
    public native int RestoreRecordData(final TimeSeriesRecord[] aRecords);
    
    /**
     * Ends the shared connection; errors are printed, not thrown.
     */
    public void closeConnection(){
    	try {
			m_conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * With auto-commit off, inserts and deletes stay pending on this connection until commit() is
     * called.
     */
    public void setAutoCommit(boolean autoCommit) throws ExpException{
    	try {
			m_conn.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			e.printStackTrace();
	        throw new ExpException(e.toString());
		}
    }

    public void commit() throws ExpException  {
    	try {
			m_conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
            throw new ExpException(e.toString());
		}
	}

    /**
     * Writes one SQLite INSERT statement per matching row to streamOut. sWhereCondition is
     * appended verbatim after WHERE, so it must be a complete condition such as dateref=20. Single
     * quotes in strings are doubled, and a null gateway passes through String.valueOf and is
     * written as the quoted text null.
     */
    public void getInsertStatements4Sqlite(String sTableName, String sWhereCondition, PrintStream streamOut) throws ExpException{
    	try{
    		Statement stmt = m_conn.createStatement();
    		String sSQL_Prefix = "INSERT INTO "+sTableName+" VALUES(";
			String sSQL = "SELECT dateref,nomesezione,nomeproced,nomescenario,timestamp,timestamp_insertion,gateway,ComprImage,UncompressSize FROM \"Dati\" WHERE "+sWhereCondition;
			if(System.getProperty("Debug")!=null) System.err.println("Eseguo : "+sSQL);
			    		
    		ResultSet rs = stmt.executeQuery(sSQL);
    		while(rs.next()){
    			byte[] a1Blob = rs.getBytes(8);
    			int iLength = a1Blob.length;
    			// Two hex digits per byte make this capacity exact.
    			StringBuilder sBuffer = new StringBuilder(iLength * 2);
    			
    			for(int i=0;i<a1Blob.length;i++){
    				// Masking with 0xff maps the signed byte to 0 to 255, so byte -1 becomes FF
    				// instead of a negative value.
    				String sTemp = String.format("%02X", a1Blob[i] & 0xff);
    				sBuffer.append(sTemp);
    			}
    			
    			// Values follow the SELECT's column order, with the blob as a hex literal; for
    			// example bytes 10 and -1 give X'0AFF'.
    			String sLine = sSQL_Prefix + rs.getInt(1)+",'"+rs.getString(2).replaceAll("'", "''")+"','"+rs.getString(3).replaceAll("'", "''")+"','"+rs.getString(4).replaceAll("'", "''")+"',"+
    									rs.getInt(5)+","+rs.getInt(6)+",'"+String.valueOf(rs.getString(7)).replaceAll("'", "''")+"',X'"+sBuffer+"',"+rs.getInt(9)+");";
    			
				streamOut.println(sLine);
			}
	    	stmt.close();
    	}catch(SQLException  e){
			e.printStackTrace();
            throw new ExpException(e.toString());
	    }
    }
    
    /**
     * Deletes rows matching this key's names, timestamp and dateRef; names are bound as parameters
     * while the two ints are concatenated. Zero matched rows is not an error, and the count is
     * printed only in debug mode.
     */
    public void DeleteByKey(TimeSeriesPrimaryKey oKey) throws ExpException{
    	try
        {
         	String sSQL = "DELETE FROM \"Dati\" WHERE " +
        							"nomesezione = ? AND "+
        					  		"nomeproced =? AND "+
        					  		"nomescenario=? AND "+
        					  		"timestamp="+oKey.timestamp + " AND "+
        					  		"dateref = "+oKey.dateRef;
         	if(System.getProperty("Debug")!=null) System.err.println("Eseguo : "+sSQL);
    		PreparedStatement stmt = m_conn.prepareStatement(sSQL);
    		stmt.setString(1, oKey.Nome);
    		stmt.setString(2, oKey.NomeProcedura);
    		stmt.setString(3, oKey.Scenario);
    		int iNumRows = stmt.executeUpdate();
    		stmt.close();
    		if(System.getProperty("Debug")!=null) System.err.println("Rows : "+iNumRows);
        } catch (SQLException  e){
			e.printStackTrace();
            throw new ExpException(e.toString());
        }
    }
	/**
	 * Deletes every row of one procedure only when at most 30 rows match; above that it prints a
	 * message and deletes nothing. For example, 30 matching rows are deleted while 31 are all
	 * kept.
	 */
	public void DeleteByProcedure(String sProc) throws ExpException {
		try
        {
			// test more than 30 rows to delete
			String sSQL = "SELECT COUNT(*) FROM \"Dati\" WHERE nomeproced=?";
			PreparedStatement stmt = m_conn.prepareStatement(sSQL);
			stmt.setString(1, sProc);
			ResultSet rs = stmt.executeQuery();
			rs.next();
			if(rs.getInt(1) > 30)
			{
				System.out.println("DeleteByprocedure called with \""+sProc+"\" but it has not deleted anything because "+
						"more than 30 rows would have been deleted");
				stmt.close();
				return;
			}
			stmt.close();
         	sSQL = "DELETE FROM \"Dati\" WHERE nomeproced=?";
         	if(System.getProperty("Debug")!=null) System.err.println("Eseguo : "+sSQL);
         	PreparedStatement stmtDelete = m_conn.prepareStatement(sSQL);
         	stmtDelete.setString(1, sProc);
    		stmtDelete.execute();
    		stmtDelete.close();
        } catch (SQLException  e){
			e.printStackTrace();
            throw new ExpException(e.toString());
        }
		
	}

}
