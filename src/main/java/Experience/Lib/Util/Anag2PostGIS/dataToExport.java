/*
 * Holds the in-memory set of stations and their sensors that saveToPostGIS writes to the database.
 * vctCentraline lists Centralina entries, and each of those carries its own vector of Sensore
 * entries, which the export walks in order.
 */
package Experience.Lib.Util.Anag2PostGIS;

import java.util.Vector;

public class dataToExport
{
	public Vector<Centralina> vctCentraline = new Vector<Centralina>();
	
	
	public static class Centralina
	{
		public int iDB;
		public int iID;
		public int iIDFornitore;
		public String sName;
		public float fLon;
		public float fLat;
		
		
		public Centralina(int _iDB,int _iID, int _iIDFornitore, String _sName,float _fLon,float _fLat,Vector<Sensore> _vctSensori)
		{
			iDB=_iDB;
			iID=_iID;
			sName=_sName;
			fLon=_fLon;
			fLat=_fLat;
			// The given vector replaces the one made by the field initializer, so the Centralina
			// refers to the caller's vector object.
			vctSensori =_vctSensori;		
			iIDFornitore = _iIDFornitore;
		}
		
		public Vector<Sensore> vctSensori = new Vector<Sensore>();

	};
	
	public static class Sensore
	{
		public int ID;
		public int iSensorClass;
		public String sUnitMis;
	
		
		public Sensore(int _ID, int _iSensorClass, String _sUnitMis)
		{
			ID=_ID;
			iSensorClass=_iSensorClass;
			sUnitMis=_sUnitMis;
			
		}
		
	
	}
}
