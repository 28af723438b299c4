/*
 * STAND-IN for the native station database engine of the DROPS4 and CF databases, the engine
 * behind Experience.NativeInterfaces.StationLibDrops4. stubs/StationLibDrops4.c forwards each
 * native method of StationLibDrops4 here, with the calling instance first. Each database is told
 * apart by the DBFolder setting of the instance and lives in memory while that folder exists; it
 * holds the stations, sensors and samples its imports brought in, and every answer is computed
 * from them.
 */
package stubs;

import Experience.Corba.StructuresDefinition.FilterData;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.StationAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Corba.StructuresDefinition.SupplierAnag;
import Experience.Data.ExpDate;
import Experience.Data.GeoRef.GeoWindow;
import Experience.Lib.Exceptions.ExpException;
import Experience.NativeInterfaces.StationLibDrops4.ARPAL_SensorData;
import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;
import Experience.NativeInterfaces.StationLibDrops4.StationlibRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.omg.CORBA.IntHolder;

public class StationEngine
{
	static final float NODATA = -9999f;
	static final float UNDEF = -9998f;
	static final String FORMAT = "EXP";
	static final int DAY = 86400;

	static class Station
	{
		int iId, iAltitude, iSupplier;
		String sName, sCode, sCity, sDistrict, sRegion, sNation, sStereotype;
		float fLat, fLon;
	}

	static class Sensor
	{
		int iId, iStation, iClass;
		String sDescription, sUnit, sStereotype;
		TreeMap<Integer, Float> mapValues = new TreeMap<>();
		TreeMap<Integer, Integer> mapImported = new TreeMap<>();
	}

	static class Database
	{
		LinkedHashMap<Integer, Station> mapStations = new LinkedHashMap<>();
		LinkedHashMap<Integer, Sensor> mapSensors = new LinkedHashMap<>();
		TreeMap<Integer, String> mapSuppliers = new TreeMap<>();
		int iRegistryTime = 0;
	}

	private static final Map<String, Database> m_mapDatabases = new HashMap<>();

	private static Object Setting(StationLibDrops4 oLib, String sField)
	{
		try
		{
			Field f = StationLibDrops4.class.getDeclaredField(sField);
			f.setAccessible(true);
			return f.get(oLib);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The database of the instance's DBFolder; null, with the error set, when the folder is missing. */
	private static synchronized Database Open(StationLibDrops4 oLib)
	{
		String sFolder = (String) Setting(oLib, "m_sDBFolder");
		if (sFolder == null || !new File(sFolder).isDirectory())
		{
			m_mapDatabases.remove(sFolder);
			oLib.SetError(1, "Database non disponibile: DBFolder " + sFolder);
			return null;
		}
		return m_mapDatabases.computeIfAbsent(sFolder, s -> new Database());
	}

	private static int Now()
	{
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static void staticNativeInit()
	{
		synchronized (StationEngine.class)
		{
			m_mapDatabases.clear();
		}
	}

	public static float GetHourlyRainfallLimit(StationLibDrops4 oLib)
	{
		return (Integer) Setting(oLib, "m_iRainfallHourlyLimit");
	}

	public static float GetNoDataValue(StationLibDrops4 oLib)
	{
		Open(oLib);
		return NODATA;
	}

	public static float GetUndefValue(StationLibDrops4 oLib)
	{
		Open(oLib);
		return UNDEF;
	}

	public static int GetAnagraficaLastModificationTime(StationLibDrops4 oLib)
	{
		Database db = Open(oLib);
		return db == null ? 0 : db.iRegistryTime;
	}

	// ---- registry ----

	private static StationAnag Anag(Station s)
	{
		return new StationAnag(s.sName, s.sCode, s.sCity, s.sDistrict, s.sRegion, s.sNation, s.fLat, s.fLon, s.iAltitude, s.iId);
	}

	private static SensorAnag[] Sensors(Database db, int iStation)
	{
		List<SensorAnag> vct = new ArrayList<>();
		for (Sensor s : db.mapSensors.values())
			if (s.iStation == iStation)
				vct.add(new SensorAnag(s.iClass, s.iId, s.sDescription, s.sUnit));
		return vct.toArray(new SensorAnag[0]);
	}

	private static StationAnagEx AnagEx(Database db, Station s)
	{
		return new StationAnagEx(s.sName, s.sCode, s.sCity, s.sDistrict, s.sRegion, s.sNation, s.fLat, s.fLon, s.iAltitude, s.iId,
			Sensors(db, s.iId));
	}

	private static String FilterField(Station s, String sField) throws ExpException
	{
		switch (sField.toLowerCase())
		{
		case "name": return s.sName;
		case "code": return s.sCode;
		case "city": return s.sCity;
		case "district": return s.sDistrict;
		case "region": return s.sRegion;
		case "nation": return s.sNation;
		case "stereotipo": return s.sStereotype;
		default: throw new ExpException("Campo di filtro sconosciuto: " + sField);
		}
	}

	private static boolean Contains(int[] ai, int i)
	{
		if (ai == null || ai.length == 0)
			return true;
		for (int x : ai)
			if (x == i)
				return true;
		return false;
	}

	/** Stations in the window (when left < right and bottom < top), of the suppliers and classes (all when empty), of the grouping and filters. */
	private static List<Station> Query(Database db, float fLeft, float fBottom, float fRight, float fTop, int[] aiSupplier,
		int[] aiClass, String sRaggr, FilterData[] aoFilters) throws ExpException
	{
		List<Station> vct = new ArrayList<>();
		if (db == null)
			return vct;
		boolean bWindow = fLeft < fRight && fBottom < fTop;
		for (Station s : db.mapStations.values())
		{
			if (bWindow && (s.fLon < fLeft || s.fLon > fRight || s.fLat < fBottom || s.fLat > fTop))
				continue;
			if (!Contains(aiSupplier, s.iSupplier))
				continue;
			if (aiClass != null && aiClass.length > 0 && FirstSensor(db, s.iId, aiClass) == null)
				continue;
			if (sRaggr != null && !sRaggr.isEmpty() && !sRaggr.equalsIgnoreCase(s.sDistrict) && !sRaggr.equalsIgnoreCase(s.sRegion))
				continue;
			boolean bOk = true;
			for (FilterData f : aoFilters == null ? new FilterData[0] : aoFilters)
				bOk &= f.m_sValue.equalsIgnoreCase(FilterField(s, f.m_sField));
			if (bOk)
				vct.add(s);
		}
		return vct;
	}

	private static Sensor FirstSensor(Database db, int iStation, int[] aiClass)
	{
		for (Sensor s : db.mapSensors.values())
			if (s.iStation == iStation && Contains(aiClass, s.iClass))
				return s;
		return null;
	}

	public static StationAnag[] GetStations(StationLibDrops4 oLib, float fLeft, float fBottom, float fRight, float fTop, int[] aiSupplier,
		int[] aiClass, String sRaggr) throws ExpException
	{
		List<StationAnag> vct = new ArrayList<>();
		for (Station s : Query(Open(oLib), fLeft, fBottom, fRight, fTop, aiSupplier, aiClass, sRaggr, null))
			vct.add(Anag(s));
		return vct.toArray(new StationAnag[0]);
	}

	public static StationAnagEx[] GetStationsEx(StationLibDrops4 oLib, float fLeft, float fBottom, float fRight, float fTop, int[] aiSupplier,
		int[] aiClass, String sRaggr) throws ExpException
	{
		return GetStationsEx2(oLib, fLeft, fBottom, fRight, fTop, aiSupplier, aiClass, sRaggr, null);
	}

	public static StationAnagEx[] GetStationsEx2(StationLibDrops4 oLib, float fLeft, float fBottom, float fRight, float fTop, int[] aiSupplier,
		int[] aiClass, String sRaggr, FilterData[] aoFilters) throws ExpException
	{
		Database db = Open(oLib);
		List<StationAnagEx> vct = new ArrayList<>();
		for (Station s : Query(db, fLeft, fBottom, fRight, fTop, aiSupplier, aiClass, sRaggr, aoFilters))
			vct.add(AnagEx(db, s));
		return vct.toArray(new StationAnagEx[0]);
	}

	private static Station Find(StationLibDrops4 oLib, Database db, Integer iId, String sName) throws ExpException
	{
		if (db != null)
			for (Station s : db.mapStations.values())
				if ((iId != null && s.iId == iId) || (sName != null && sName.equalsIgnoreCase(s.sName)))
					return s;
		String sMsg = "Stazione sconosciuta: " + (iId != null ? iId : sName);
		oLib.SetError(2, sMsg);
		throw new ExpException(sMsg);
	}

	private static void Copy(Station s, StationAnag o)
	{
		o.m_sName = s.sName;
		o.m_sCode = s.sCode;
		o.m_sCity = s.sCity;
		o.m_sDistrict = s.sDistrict;
		o.m_sRegion = s.sRegion;
		o.m_sNation = s.sNation;
		o.m_fLat = s.fLat;
		o.m_fLon = s.fLon;
		o.m_iAltitude = s.iAltitude;
		o.m_iStationId = s.iId;
	}

	public static void FillStationAnag(StationLibDrops4 oLib, StationAnag oAnag) throws ExpException
	{
		Copy(Find(oLib, Open(oLib), oAnag.m_iStationId, null), oAnag);
	}

	public static void FillStationAnagByName(StationLibDrops4 oLib, StationAnag oAnag) throws ExpException
	{
		Copy(Find(oLib, Open(oLib), null, oAnag.m_sName), oAnag);
	}

	private static void StationData(StationLibDrops4 oLib, Integer iId, String sName)
	{
		Database db = Open(oLib);
		try
		{
			Station s = Find(oLib, db, iId, sName);
			oLib.AddStation(s.sName, s.sCode, s.sCity, s.sDistrict, s.sRegion, s.sNation, s.fLat, s.fLon, s.iAltitude, s.iId);
			for (SensorAnag o : Sensors(db, s.iId))
				oLib.AddSensor(o.m_iClass, o.m_iStationId, o.m_sDescription, o.m_sMeasureUnit);
		}
		catch (ExpException e)
		{
		}
	}

	public static void GetStationData(StationLibDrops4 oLib, int iStationId)
	{
		StationData(oLib, iStationId, null);
	}

	public static void GetStationDataByName(StationLibDrops4 oLib, String sName)
	{
		StationData(oLib, null, sName);
	}

	public static SensorAnag[][] GetSensorList(StationLibDrops4 oLib, int[] aiStationId) throws ExpException
	{
		Database db = Open(oLib);
		SensorAnag[][] aRet = new SensorAnag[aiStationId.length][];
		for (int i = 0; i < aiStationId.length; i++)
			aRet[i] = Sensors(db, Find(oLib, db, aiStationId[i], null).iId);
		return aRet;
	}

	public static SupplierAnag[] GetSupplierList(StationLibDrops4 oLib)
	{
		Database db = Open(oLib);
		List<SupplierAnag> vct = new ArrayList<>();
		if (db != null)
			db.mapSuppliers.forEach((iId, sName) -> vct.add(new SupplierAnag(iId, sName)));
		return vct.toArray(new SupplierAnag[0]);
	}

	private static String[] Stereotypes(StationLibDrops4 oLib, boolean bStations, String sOf)
	{
		Database db = Open(oLib);
		LinkedHashSet<String> set = new LinkedHashSet<>();
		if (db != null && bStations)
			for (Station s : db.mapStations.values())
				if (sOf == null || sOf.equalsIgnoreCase(s.sStereotype))
					set.add(sOf == null ? s.sStereotype : s.sName);
		if (db != null && !bStations)
			for (Sensor s : db.mapSensors.values())
				if (sOf == null || sOf.equalsIgnoreCase(s.sStereotype))
					set.add(sOf == null ? s.sStereotype : s.sDescription);
		return set.toArray(new String[0]);
	}

	public static String[] GetStereotipiCentraline(StationLibDrops4 oLib)
	{
		return Stereotypes(oLib, true, null);
	}

	public static String[] GetStereotipiSensori(StationLibDrops4 oLib)
	{
		return Stereotypes(oLib, false, null);
	}

	public static String[] GetNomiByStereotipoCentraline(StationLibDrops4 oLib, String sStereotipo)
	{
		return Stereotypes(oLib, true, sStereotipo);
	}

	public static String[] GetNomiByStereotipoSensori(StationLibDrops4 oLib, String sStereotipo)
	{
		return Stereotypes(oLib, false, sStereotipo);
	}

	// ---- imports ----

	private static int Time(String s) throws ExpException
	{
		return new ExpDate(s.trim()).GetTime();
	}

	private static void Sample(Sensor s, int iTime, float fValue, boolean bOverwrite)
	{
		if (!bOverwrite && s.mapValues.containsKey(iTime))
			return;
		s.mapValues.put(iTime, fValue);
		s.mapImported.put(iTime, Now());
	}

	public static void ImportaDatiEx(StationLibDrops4 oLib, String sPath, String sFormat, boolean bExec, int iBypass)
	{
		Database db = Open(oLib);
		if (db == null)
			return;
		if (!FORMAT.equalsIgnoreCase(sFormat))
		{
			oLib.SetError(3, "Formato di importazione non supportato: " + sFormat);
			return;
		}
		List<String> vctLines;
		try
		{
			vctLines = Files.readAllLines(new File(sPath).toPath());
		}
		catch (Exception e)
		{
			oLib.SetError(4, "File di importazione non leggibile: " + sPath);
			return;
		}
		synchronized (db)
		{
			for (int iLine = 0; iLine < vctLines.size(); iLine++)
			{
				String sLine = vctLines.get(iLine).trim();
				if (sLine.isEmpty() || sLine.startsWith("#"))
					continue;
				String[] a = sLine.split(";", -1);
				try
				{
					switch (a[0])
					{
					case "FORNITORE":
						db.mapSuppliers.put(Integer.parseInt(a[1]), a[2]);
						db.iRegistryTime = Now();
						break;
					case "STAZIONE":
						Station st = new Station();
						st.iId = Integer.parseInt(a[1]);
						st.sName = a[2];
						st.sCode = a[3];
						st.sCity = a[4];
						st.sDistrict = a[5];
						st.sRegion = a[6];
						st.sNation = a[7];
						st.fLat = Float.parseFloat(a[8]);
						st.fLon = Float.parseFloat(a[9]);
						st.iAltitude = Integer.parseInt(a[10]);
						st.iSupplier = Integer.parseInt(a[11]);
						st.sStereotype = a[12];
						db.mapStations.put(st.iId, st);
						db.iRegistryTime = Now();
						break;
					case "SENSORE":
						Sensor se = new Sensor();
						se.iId = Integer.parseInt(a[1]);
						se.iStation = Integer.parseInt(a[2]);
						se.iClass = Integer.parseInt(a[3]);
						se.sDescription = a[4];
						se.sUnit = a[5];
						se.sStereotype = a[6];
						Sensor seOld = db.mapSensors.put(se.iId, se);
						if (seOld != null)
						{
							se.mapValues = seOld.mapValues;
							se.mapImported = seOld.mapImported;
						}
						db.iRegistryTime = Now();
						break;
					case "DATO":
						Sensor s = db.mapSensors.get(Integer.parseInt(a[1]));
						if (s == null)
							throw new ExpException("sensore sconosciuto " + a[1]);
						Sample(s, Time(a[2]), Float.parseFloat(a[3]), iBypass != 0);
						break;
					default:
						throw new ExpException("tipo di riga sconosciuto " + a[0]);
					}
				}
				catch (Exception e)
				{
					oLib.SetError(5, sPath + " riga " + (iLine + 1) + " non importata: " + e.getMessage());
				}
			}
		}
		String sCommand = (String) Setting(oLib, "m_sExecCommand");
		if (bExec && (Boolean) Setting(oLib, "m_bExec") && sCommand != null && !sCommand.isEmpty())
		{
			try
			{
				new ProcessBuilder("sh", "-c", sCommand).inheritIO().start().waitFor();
			}
			catch (Exception e)
			{
				oLib.SetError(6, "ExecCommand fallito: " + e.getMessage());
			}
		}
	}

	/** Adds the sample "yyyyMMddHHmm;class;value" to the first sensor of that class of the station with that code. */
	private static void ImportLine(StationLibDrops4 oLib, Database db, String sSource, String sCode, String[] a)
	{
		try
		{
			int iClass = Integer.parseInt(a[1].trim());
			for (Station st : db.mapStations.values())
				if (st.sCode.equalsIgnoreCase(sCode))
				{
					Sensor s = FirstSensor(db, st.iId, new int[] { iClass });
					if (s != null)
					{
						Sample(s, Time(a[0]), Float.parseFloat(a[2].trim()), true);
						return;
					}
				}
			throw new ExpException("nessun sensore di classe " + iClass + " per la stazione " + sCode);
		}
		catch (Exception e)
		{
			oLib.SetError(7, sSource + ": dato non importato: " + e.getMessage());
		}
	}

	public static void ImportaDatiARPAL(StationLibDrops4 oLib, String sSource, ARPAL_SensorData[] aoData)
	{
		Database db = Open(oLib);
		if (db == null)
			return;
		synchronized (db)
		{
			for (ARPAL_SensorData o : aoData)
				for (String sLine : o.m_asLines)
					if (!sLine.trim().isEmpty() && !sLine.startsWith("#"))
						ImportLine(oLib, db, sSource, o.m_sName, sLine.split(";"));
		}
	}

	public static void ImportaDatiLIBANO(StationLibDrops4 oLib, String sSource, String[] asLines)
	{
		Database db = Open(oLib);
		if (db == null)
			return;
		synchronized (db)
		{
			for (String sLine : asLines)
			{
				String[] a = sLine.split(";");
				if (a.length == 4)
					ImportLine(oLib, db, sSource, a[0].trim(), new String[] { a[1], a[2], a[3] });
			}
		}
	}

	// ---- series ----

	private static int Step(Sensor s)
	{
		int iStep = 0;
		Integer iPrev = null;
		for (int t : s.mapValues.keySet())
		{
			if (iPrev != null)
				iStep = Gcd(iStep, t - iPrev);
			iPrev = t;
		}
		return iStep == 0 ? 3600 : iStep;
	}

	private static int Gcd(int a, int b)
	{
		return b == 0 ? a : Gcd(b, a % b);
	}

	/** Each sensor's series on its grid (its first sample, then its step) from the first instant at or after t1 through t2; samples imported after iAt are not seen. */
	private static void Raw(StationLibDrops4 oLib, int iClass, int[] aiIds, int t1, int t2, StationLibDrops4.Drops4_Data_NEW data,
		boolean bNoObservationData, int iAt)
	{
		Database db = Open(oLib);
		data.a2fData = new float[aiIds.length][];
		data.a1iStartTime = new int[aiIds.length];
		data.a1iTimeStep = new int[aiIds.length];
		data.i_mcm_TimeStep = 1;
		for (int i = 0; i < aiIds.length; i++)
		{
			Sensor s = db == null ? null : db.mapSensors.get(aiIds[i]);
			if (s != null && s.iClass != iClass)
				s = null;
			int iStep = s == null ? 3600 : Step(s);
			int iOrigin = s == null || s.mapValues.isEmpty() ? 0 : s.mapValues.firstKey();
			int iStart = iOrigin + (int) (Math.ceil((t1 - iOrigin) / (double) iStep) * iStep);
			int iNum = iStart > t2 ? 0 : (t2 - iStart) / iStep + 1;
			float[] af = new float[iNum];
			for (int k = 0; k < iNum; k++)
			{
				int t = iStart + k * iStep;
				Float f = s == null || bNoObservationData || s.mapImported.getOrDefault(t, Integer.MAX_VALUE) > iAt ? null : s.mapValues.get(t);
				af[k] = f == null ? UNDEF : f;
			}
			data.a2fData[i] = af;
			data.a1iStartTime[i] = iStart;
			data.a1iTimeStep[i] = iStep;
			data.i_mcm_TimeStep = data.i_mcm_TimeStep / Gcd(data.i_mcm_TimeStep, iStep) * iStep;
		}
	}

	public static void GetSensorDataDrops4_NEW(StationLibDrops4 oLib, int iClass, int[] aiIds, String sDt1, String sDt2,
		StationLibDrops4.Drops4_Data_NEW data, boolean bNoObservationData) throws ExpException
	{
		Raw(oLib, iClass, aiIds, Time(sDt1), Time(sDt2), data, bNoObservationData, Integer.MAX_VALUE);
	}

	public static void GetSensorDataDrops4_NEW_AT(StationLibDrops4 oLib, int iClass, int[] aiIds, String sDt1, String sDt2,
		StationLibDrops4.Drops4_Data_NEW data, boolean bNoObservationData, int iReferenceTime) throws ExpException
	{
		Raw(oLib, iClass, aiIds, Time(sDt1), Time(sDt2), data, bNoObservationData, iReferenceTime);
	}

	public static void DumpDrops4Data_NEW(StationLibDrops4 oLib, int[] aiIds, StationLibDrops4.Drops4_Data_NEW data)
	{
		Database db = Open(oLib);
		int t1 = Integer.MAX_VALUE, t2 = Integer.MIN_VALUE;
		for (int iId : aiIds)
		{
			Sensor s = db == null ? null : db.mapSensors.get(iId);
			if (s != null && !s.mapValues.isEmpty())
			{
				t1 = Math.min(t1, s.mapValues.firstKey());
				t2 = Math.max(t2, s.mapValues.lastKey());
			}
		}
		data.a2fData = new float[aiIds.length][];
		data.a1iStartTime = new int[aiIds.length];
		data.a1iTimeStep = new int[aiIds.length];
		for (int i = 0; i < aiIds.length; i++)
		{
			Sensor s = db == null ? null : db.mapSensors.get(aiIds[i]);
			StationLibDrops4.Drops4_Data_NEW one = new StationLibDrops4.Drops4_Data_NEW();
			Raw(oLib, s == null ? -1 : s.iClass, new int[] { aiIds[i] }, t1, t2, one, false, Integer.MAX_VALUE);
			data.a2fData[i] = one.a2fData[0];
			data.a1iStartTime[i] = one.a1iStartTime[0];
			data.a1iTimeStep[i] = one.a1iTimeStep[0];
		}
	}

	// ---- maps ----

	/** Rain is summed over the period, other classes averaged; NaN when no valid sample. */
	private static float PeriodValue(Sensor s, int t1, int t2)
	{
		float fSum = 0;
		int iNum = 0;
		for (float f : s.mapValues.subMap(t1, true, t2, true).values())
			if (f > UNDEF)
			{
				fSum += f;
				iNum++;
			}
		return iNum == 0 ? Float.NaN : s.iClass == 2 ? fSum : fSum / iNum;
	}

	private static float MaxHourlyRain(Sensor s, int t1, int t2)
	{
		TreeMap<Integer, Float> mapHours = new TreeMap<>();
		for (Map.Entry<Integer, Float> e : s.mapValues.subMap(t1, true, t2, true).entrySet())
			if (e.getValue() > UNDEF)
				mapHours.merge(e.getKey() / 3600, e.getValue(), Float::sum);
		float fMax = 0;
		for (float f : mapHours.values())
			fMax = Math.max(fMax, f);
		return fMax;
	}

	/** The stations of the class as {lon, lat, value, sensor id}; value NaN when the period has no valid sample. */
	private static List<float[]> MapStations(StationLibDrops4 oLib, GeoWindow oWin, int iClass, String sRaggr, String sDt1, String sDt2,
		boolean bFilter, IntHolder iTotal) throws ExpException
	{
		Database db = Open(oLib);
		int t1 = Time(sDt1), t2 = Time(sDt2);
		float fLimit = GetHourlyRainfallLimit(oLib);
		List<float[]> vct = new ArrayList<>();
		List<Station> vctStations = oWin == null ? Query(db, 0, 0, 0, 0, null, new int[] { iClass }, sRaggr, null)
			: Query(db, oWin.getLongitudeLeft(), oWin.getLatitudeBottom(), oWin.getLongitudeRight(), oWin.getLatitudeTop(), null,
				new int[] { iClass }, sRaggr, null);
		for (Station st : vctStations)
		{
			Sensor s = FirstSensor(db, st.iId, new int[] { iClass });
			float fValue = PeriodValue(s, t1, t2);
			if (bFilter && iClass == 2 && MaxHourlyRain(s, t1, t2) > fLimit)
				fValue = Float.NaN;
			vct.add(new float[] { st.fLon, st.fLat, fValue, s.iId });
		}
		iTotal.value = vct.size();
		return vct;
	}

	/** Inverse square distance of the valid stations within the radius; fUndef where there is none. */
	private static float Interpolate(List<float[]> vctStations, float fLon, float fLat, float fRadius, float fUndef, int[] aiNearest)
	{
		double dSum = 0, dWeights = 0, dNearest = Double.MAX_VALUE;
		aiNearest[0] = -1;
		for (float[] st : vctStations)
		{
			if (Float.isNaN(st[2]))
				continue;
			double d = Math.hypot(st[0] - fLon, st[1] - fLat);
			if (d > fRadius)
				continue;
			if (d < dNearest)
			{
				dNearest = d;
				aiNearest[0] = (int) st[3];
			}
			if (d < 1e-6)
				return st[2];
			dSum += st[2] / (d * d);
			dWeights += 1 / (d * d);
		}
		return dWeights == 0 ? fUndef : (float) (dSum / dWeights);
	}

	private static int Valid(List<float[]> vctStations)
	{
		int iNum = 0;
		for (float[] st : vctStations)
			if (!Float.isNaN(st[2]))
				iNum++;
		return iNum;
	}

	private static float[] Grid(List<float[]> vctStations, GeoWindow oWin, float fLatStep, float fLonStep, float fRadius, IntHolder iDimX,
		IntHolder iDimY, float fUndef, LongArrayHolder oSensorMatrix)
	{
		iDimX.value = (int) Math.floor((oWin.getLongitudeRight() - oWin.getLongitudeLeft()) / fLonStep + 1e-4) + 1;
		iDimY.value = (int) Math.floor((oWin.getLatitudeTop() - oWin.getLatitudeBottom()) / fLatStep + 1e-4) + 1;
		float[] afMap = new float[iDimX.value * iDimY.value];
		int[] aiSensorMatrix = oSensorMatrix == null ? null : (oSensorMatrix.value = new int[afMap.length]);
		int[] aiNearest = new int[1];
		for (int y = 0; y < iDimY.value; y++)
			for (int x = 0; x < iDimX.value; x++)
			{
				afMap[y * iDimX.value + x] = Interpolate(vctStations, oWin.getLongitudeLeft() + x * fLonStep, oWin.getLatitudeTop() - y * fLatStep,
					fRadius, fUndef, aiNearest);
				if (aiSensorMatrix != null)
					aiSensorMatrix[y * iDimX.value + x] = aiNearest[0];
			}
		return afMap;
	}

	public static float[] GetMap(StationLibDrops4 oLib, GeoWindow oWin, float fLatStep, float fLonStep, String sDt1, String sDt2, float fRadius,
		IntHolder iDimX, IntHolder iDimY, int iClass, String sRaggr) throws ExpException
	{
		return Grid(MapStations(oLib, oWin, iClass, sRaggr, sDt1, sDt2, false, new IntHolder()), oWin, fLatStep, fLonStep, fRadius, iDimX, iDimY,
			UNDEF, null);
	}

	public static float[] GetMapEx(StationLibDrops4 oLib, GeoWindow oWin, float fLatStep, float fLonStep, String sDt1, String sDt2, float fRadius,
		IntHolder iDimX, IntHolder iDimY, float fUndef, IntHolder iNumValid, IntHolder iNumTotal, int iClass, String sRaggr) throws ExpException
	{
		List<float[]> vct = MapStations(oLib, oWin, iClass, sRaggr, sDt1, sDt2, false, iNumTotal);
		iNumValid.value = Valid(vct);
		return Grid(vct, oWin, fLatStep, fLonStep, fRadius, iDimX, iDimY, fUndef, null);
	}

	public static float[] GetMapEx_Filtered_Ex(StationLibDrops4 oLib, GeoWindow oWin, float fLatStep, float fLonStep, String sDt1, String sDt2,
		float fRadius, IntHolder iDimX, IntHolder iDimY, float fUndef, IntHolder iNumValid, IntHolder iNumTotal, int iClass, String sRaggr,
		LongArrayHolder oSensorMatrix, boolean bApplyFilter) throws ExpException
	{
		List<float[]> vct = MapStations(oLib, oWin, iClass, sRaggr, sDt1, sDt2, bApplyFilter, iNumTotal);
		iNumValid.value = Valid(vct);
		return Grid(vct, oWin, fLatStep, fLonStep, fRadius, iDimX, iDimY, fUndef, oSensorMatrix);
	}

	public static float[] GetMapIrr(StationLibDrops4 oLib, float[] afLons, float[] afLats, int iDimX, int iDimY, String sDt1, String sDt2,
		float fRadius, int iClass, String sRaggr) throws ExpException
	{
		return GetMapIrrEx(oLib, afLons, afLats, iDimX, iDimY, sDt1, sDt2, fRadius, iClass, sRaggr, UNDEF, new IntHolder(), new IntHolder());
	}

	public static float[] GetMapIrrEx(StationLibDrops4 oLib, float[] afLons, float[] afLats, int iDimX, int iDimY, String sDt1, String sDt2,
		float fRadius, int iClass, String sRaggr, float fUndef, IntHolder iNumValid, IntHolder iNumTotal) throws ExpException
	{
		List<float[]> vct = MapStations(oLib, null, iClass, sRaggr, sDt1, sDt2, false, iNumTotal);
		iNumValid.value = Valid(vct);
		float[] afMap = new float[iDimX * iDimY];
		int[] aiNearest = new int[1];
		for (int i = 0; i < afMap.length; i++)
			afMap[i] = Interpolate(vct, afLons[i], afLats[i], fRadius, fUndef, aiNearest);
		return afMap;
	}

	// ---- records ----

	public static int[] GetReferenceDatesBetween(StationLibDrops4 oLib, int iBegin, int iEnd)
	{
		Database db = Open(oLib);
		java.util.TreeSet<Integer> set = new java.util.TreeSet<>();
		if (db != null)
			for (Sensor s : db.mapSensors.values())
				for (int t : s.mapValues.keySet())
					if (t - t % DAY >= iBegin && t - t % DAY <= iEnd)
						set.add(t - t % DAY);
		return set.stream().mapToInt(Integer::intValue).toArray();
	}

	public static StationlibRecord[] GetRecordData(StationLibDrops4 oLib, int iReferenceDate)
	{
		Database db = Open(oLib);
		List<StationlibRecord> vct = new ArrayList<>();
		if (db != null)
			for (Sensor s : db.mapSensors.values())
			{
				Map<Integer, Float> map = s.mapValues.subMap(iReferenceDate, true, iReferenceDate + DAY, false);
				if (map.isEmpty())
					continue;
				int[] aiTimes = map.keySet().stream().mapToInt(Integer::intValue).toArray();
				float[] afValues = new float[aiTimes.length];
				for (int i = 0; i < aiTimes.length; i++)
					afValues[i] = map.get(aiTimes[i]);
				vct.add(new StationlibRecord(iReferenceDate, s.iId, aiTimes, afValues));
			}
		return vct.toArray(new StationlibRecord[0]);
	}

	public static int RestoreRecordData(StationLibDrops4 oLib, StationlibRecord[] aoRecords)
	{
		Database db = Open(oLib);
		int iRestored = 0;
		if (db == null)
			return -1;
		synchronized (db)
		{
			for (StationlibRecord r : aoRecords)
			{
				Sensor s = db.mapSensors.get(r.m_iSensorId);
				if (s == null)
				{
					oLib.SetError(8, "Record di un sensore sconosciuto: " + r.m_iSensorId);
					continue;
				}
				for (int i = 0; i < r.m_aiTimes.length; i++)
					Sample(s, r.m_aiTimes[i], r.m_afValues[i], true);
				iRestored++;
			}
		}
		return iRestored;
	}
}
