/*
 * Opens one PostgreSQL JDBC connection in the constructor and later replaces the contents of the
 * centraline and sensori tables with a dataToExport, in one transaction. writeData relies on the
 * connection the constructor stored, so construction must have succeeded first. Each writeData
 * call empties both tables, inserts one row per station followed by its sensors' rows, and then
 * commits.
 */
package Experience.Lib.Util.Anag2PostGIS;

import Experience.Lib.Exceptions.ExpException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public class saveToPostGIS {

	
	Connection m_conn;
	
	public saveToPostGIS(String sHost_DB,String sUsername,String sPassword) throws ExpException
	{
		
		
		// sHost_DB goes straight after the scheme, so it must hold the rest of a JDBC URL, such as
		// host:port/database.
		String sServer = "jdbc:postgresql://"+sHost_DB;
		
		try 
		{
			m_conn = DriverManager.getConnection(sServer,sUsername,sPassword);
			
			if(m_conn==null)
			{
				throw new ExpException("Non riesco a collegarmi a "+sServer);
			}
			
			// With auto-commit off, writeData's deletes and inserts take effect only at its
			// explicit commit.
			m_conn.setAutoCommit(false);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			throw new ExpException(e.toString());
		}
			
	}
	
	public void writeData(dataToExport oData) throws ExpException
	{
		
		
		try (Statement oSt = m_conn.createStatement())
		{
			// Both tables are emptied first. Nothing becomes visible until the commit, and on an
			// SQLException the transaction is rolled back, so the next export starts clean.
			oSt.executeUpdate("DELETE FROM \"centraline\";");
			oSt.executeUpdate("DELETE FROM \"sensori\";");
				
			for(int iCentr=0;iCentr<oData.vctCentraline.size();iCentr++)
			{
				dataToExport.Centralina oCentr = oData.vctCentraline.get(iCentr);
				
				// Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so a
				// longitude of 9.19 is written as 9.190000. The point lists longitude before
				// latitude, in SRID 4326, and the fifth column is written as null.
				String sSQL = String.format(Locale.US,"INSERT INTO \"centraline\" VALUES (%d,%d,'%s',ST_GeomFromText('POINT(%f %f)', 4326),null);",oCentr.iDB,oCentr.iID,oCentr.sName.replaceAll("'","''"),oCentr.fLon,oCentr.fLat);
				System.out.println(sSQL);
				oSt.executeUpdate(sSQL);
				
				for(int iSens=0;iSens<oCentr.vctSensori.size();iSens++)
				{
						
					dataToExport.Sensore oSens = oCentr.vctSensori.get(iSens);
					
					// quote escaping, as for the station name; a missing unit is stored as SQL NULL
					String sUnitMis = oSens.sUnitMis == null ? "null" : "'" + oSens.sUnitMis.replace("'","''") + "'";
						
					// Each sensor row carries its station's iDB and iID, which ties it to the
					// station row inserted just before.
					sSQL = String.format(Locale.US,"INSERT INTO \"sensori\" VALUES(%d,%d,%d,%d,%s);",oSens.ID,oCentr.iDB,oCentr.iID,oSens.iSensorClass,sUnitMis);
					System.out.println(sSQL);
					oSt.executeUpdate(sSQL);
						
				}
					
			}
			
			m_conn.commit();
			
			
		} 
		catch (SQLException e) 
		{
			
			e.printStackTrace();
			try
			{
				m_conn.rollback();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			// The rollback outcome is only logged; the caller receives the original SQL error as
			// an ExpException.
			throw new ExpException(e.toString());	
		}
		
		
		
		
		
	}

}
