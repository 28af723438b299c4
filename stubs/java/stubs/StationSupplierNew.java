/*
 * STAND-IN for the remote StationSupplierNew service: a servant of the project's
 * IStationServiceNewPOA offering the data sources CF and DROPS4, each call handed on to
 * StationLibDrops4 of that database. Operations no caller uses throw NO_IMPLEMENT.
 */
package stubs;

import Experience.Corba.Services.StationServiceNew.IStationServiceNewPOA;
import Experience.Corba.StructuresDefinition.CSorgenteHandle;
import Experience.Corba.StructuresDefinition.DataSource;
import Experience.Corba.StructuresDefinition.DataSourceHandle;
import Experience.Corba.StructuresDefinition.FilterData;
import Experience.Corba.StructuresDefinition.FloatArrayArrayHolder;
import Experience.Corba.StructuresDefinition.FloatArrayHolder;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.SensorRange;
import Experience.Corba.StructuresDefinition.StationAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Corba.StructuresDefinition.StationAnagHolder;
import Experience.Corba.StructuresDefinition.SupplierAnag;
import Experience.Data.GeoRef.GeoWindow;
import Experience.Lib.Exceptions.ExpException;
import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;

import java.util.Vector;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.NO_IMPLEMENT;

public class StationSupplierNew extends IStationServiceNewPOA
{
	private final StationLibDrops4[] m_aoLibs = { null, new StationLibDrops4(StationLibDrops4.Database.CF),
		new StationLibDrops4(StationLibDrops4.Database.DROPS4) };

	private StationLibDrops4 Lib(DataSourceHandle h)
	{
		return m_aoLibs[h.m_iHandle];
	}

	/** Runs a call of the library; its ExpException becomes INTERNAL, as a failing service would answer. */
	interface Call<T>
	{
		T Run() throws ExpException;
	}

	static <T> T Do(Call<T> oCall)
	{
		try
		{
			return oCall.Run();
		}
		catch (ExpException e)
		{
			throw new INTERNAL(e.getMessage());
		}
	}

	public DataSource[] GetAvailableDataSource()
	{
		return new DataSource[] { new DataSource(1, "CF"), new DataSource(2, "DROPS4") };
	}

	public DataSourceHandle OpenDataSource(DataSource oSource)
	{
		return new DataSourceHandle(oSource.m_iId, oSource.m_sNome);
	}

	interface Fill
	{
		void Run(StationAnag oStation) throws ExpException;
	}

	/** 0 when the library filled the station, -1 when it does not know it. */
	private static int Fill(Fill oFill, StationAnagHolder oStation)
	{
		try
		{
			oFill.Run(oStation.value);
			return 0;
		}
		catch (ExpException e)
		{
			return -1;
		}
	}

	public int FillDataStation(DataSourceHandle h, StationAnagHolder oStation)
	{
		return Fill(Lib(h)::FillStationAnag, oStation);
	}

	public int FillDataStationByName(DataSourceHandle h, StationAnagHolder oStation)
	{
		return Fill(Lib(h)::FillStationAnagByName, oStation);
	}

	public SupplierAnag[] GetSupplierList(DataSourceHandle h)
	{
		return Lib(h).GetSupplierList();
	}

	public SensorAnag[][] GetSensorList(DataSourceHandle h, int[] aiStationId)
	{
		return Do(() -> Lib(h).GetSensors(aiStationId));
	}

	public StationAnagEx[] GetStationsEx(DataSourceHandle h, int[] aiSupplier, int[] aiClass, String sRaggr)
	{
		return Do(() -> Lib(h).GetAllStationsEx(aiSupplier, aiClass, sRaggr));
	}

	public StationAnagEx[] GetStationsByGeoWinEx(DataSourceHandle h, float l, float b, float r, float t, int[] aiSupplier, int[] aiClass,
		String sRaggr)
	{
		return Do(() -> Lib(h).GetAllStationsEx(l, b, r, t, aiSupplier, aiClass, sRaggr));
	}

	public int GetSensorData(DataSourceHandle h, int iClass, int iSensor, String sDt1, String sDt2, int iStep, FloatArrayHolder afValues,
		LongArrayHolder aiDates)
	{
		FloatArrayArrayHolder aaf = new FloatArrayArrayHolder();
		int iRet = GetSensorData_arr(h, iClass, new int[] { iSensor }, sDt1, sDt2, iStep, aaf, aiDates);
		afValues.value = aaf.value.length > 0 ? aaf.value[0] : new float[0];
		return iRet;
	}

	public int GetSensorData_arr(DataSourceHandle h, int iClass, int[] aiSensors, String sDt1, String sDt2, int iStep,
		FloatArrayArrayHolder afValues, LongArrayHolder aiDates)
	{
		Vector<Float>[] avct = new Vector[aiSensors.length];
		for (int i = 0; i < avct.length; i++)
			avct[i] = new Vector<>();
		Vector<Integer> vctDates = new Vector<>();
		afValues.value = new float[aiSensors.length][0];
		aiDates.value = new int[0];
		try
		{
			Lib(h).GetSensorData(iClass, aiSensors, sDt1, sDt2, iStep, avct, vctDates);
		}
		catch (ExpException e)
		{
			return -1;
		}
		for (int i = 0; i < avct.length; i++)
		{
			afValues.value[i] = new float[avct[i].size()];
			for (int k = 0; k < avct[i].size(); k++)
				afValues.value[i][k] = avct[i].get(k);
		}
		aiDates.value = vctDates.stream().mapToInt(Integer::intValue).toArray();
		return 0;
	}

	private int Raw(DataSourceHandle h, int iClass, int[] aiSensors, String sDt1, String sDt2, FloatArrayArrayHolder aafValues,
		LongArrayHolder aiStartTime, LongArrayHolder aiTimeStep, IntHolder iMcm, boolean bNoObservationData)
	{
		StationLibDrops4.Drops4_Data_NEW data = new StationLibDrops4.Drops4_Data_NEW();
		try
		{
			Lib(h).GetSensorData_Raw(iClass, aiSensors, sDt1, sDt2, data, bNoObservationData);
		}
		catch (ExpException e)
		{
			aafValues.value = new float[0][0];
			aiStartTime.value = aiTimeStep.value = new int[0];
			return -1;
		}
		aafValues.value = data.a2fData;
		aiStartTime.value = data.a1iStartTime;
		aiTimeStep.value = data.a1iTimeStep;
		iMcm.value = data.i_mcm_TimeStep;
		return 0;
	}

	public int GetSensoriData_Raw(DataSourceHandle h, int iClass, int[] aiSensors, String sDt1, String sDt2, FloatArrayArrayHolder aafValues,
		LongArrayHolder aiStartTime, LongArrayHolder aiTimeStep, IntHolder iMcm)
	{
		return Raw(h, iClass, aiSensors, sDt1, sDt2, aafValues, aiStartTime, aiTimeStep, iMcm, false);
	}

	public int GetSensoriData_Raw_Simulate(DataSourceHandle h, int iClass, int[] aiSensors, String sDt1, String sDt2,
		FloatArrayArrayHolder aafValues, LongArrayHolder aiStartTime, LongArrayHolder aiTimeStep, IntHolder iMcm)
	{
		return Raw(h, iClass, aiSensors, sDt1, sDt2, aafValues, aiStartTime, aiTimeStep, iMcm, true);
	}

	public int GetOriginalSensorID(DataSourceHandle h, int[] aiSensors, LongArrayHolder dbIDs, LongArrayHolder sensorsId)
	{
		dbIDs.value = new int[aiSensors.length];
		java.util.Arrays.fill(dbIDs.value, h.m_iHandle);
		sensorsId.value = aiSensors.clone();
		return 0;
	}

	public float GetUndefValue()
	{
		return Do(() -> m_aoLibs[2].GetUndef());
	}

	public float GetNoDataValue()
	{
		return Do(() -> m_aoLibs[2].GetNoData());
	}

	public int GetAnagraficaLastModificationTime(DataSourceHandle h)
	{
		return Lib(h).GetAnagraficaLastModificationTime();
	}

	public float[] GetMap(DataSourceHandle h, float l, float b, float r, float t, float fLatStep, float fLonStep, String sDt1, String sDt2,
		float fRadius, IntHolder iDimX, IntHolder iDimY, int iClass, String sRaggr)
	{
		return Lib(h).GetMap(new GeoWindow(l, b, r, t), fLatStep, fLonStep, sDt1, sDt2, fRadius, iDimX, iDimY, iClass, sRaggr);
	}

	public float[] GetMapEx(DataSourceHandle h, float l, float b, float r, float t, float fLatStep, float fLonStep, String sDt1, String sDt2,
		float fRadius, IntHolder iDimX, IntHolder iDimY, IntHolder iValid, IntHolder iTotal, float fUndef, int iClass, String sRaggr)
	{
		return Lib(h).GetMapEx(new GeoWindow(l, b, r, t), fLatStep, fLonStep, sDt1, sDt2, fRadius, iDimX, iDimY, fUndef, iValid, iTotal, iClass,
			sRaggr);
	}

	public float[] GetMapEx_Filtered(DataSourceHandle h, float l, float b, float r, float t, float fLatStep, float fLonStep, String sDt1,
		String sDt2, float fRadius, IntHolder iDimX, IntHolder iDimY, IntHolder iValid, IntHolder iTotal, float fUndef, int iClass, String sRaggr)
	{
		return Lib(h).GetMapEx_Filtered(new GeoWindow(l, b, r, t), fLatStep, fLonStep, sDt1, sDt2, fRadius, iDimX, iDimY, fUndef, iValid, iTotal,
			iClass, sRaggr);
	}

	public float[] GetMapIrr(DataSourceHandle h, float[] afLon, float[] afLat, int iDimX, int iDimY, String sDt1, String sDt2, float fRadius,
		int iClass, String sRaggr)
	{
		return Lib(h).GetMapIrr(afLon, afLat, iDimX, iDimY, sDt1, sDt2, fRadius, iClass, sRaggr);
	}

	public float[] GetMapIrrEx(DataSourceHandle h, float[] afLon, float[] afLat, int iDimX, int iDimY, String sDt1, String sDt2, float fRadius,
		int iClass, String sRaggr, float fUndef, IntHolder iValid, IntHolder iTotal)
	{
		return Lib(h).GetMapIrrEx(afLon, afLat, iDimX, iDimY, sDt1, sDt2, fRadius, iClass, sRaggr, fUndef, iValid, iTotal);
	}

	public int CloseDataSource(DataSourceHandle h) { throw new NO_IMPLEMENT(); }
	public StationAnag[] GetStations(DataSourceHandle h, int[] s, int[] c, String r) { throw new NO_IMPLEMENT(); }
	public StationAnag[] GetStationsByGeoWin(DataSourceHandle h, float l, float b, float r, float t, int[] s, int[] c, String g) { throw new NO_IMPLEMENT(); }
	public String GetStationShapeFile(DataSourceHandle h, String d, int[] s, int[] c, String r) { throw new NO_IMPLEMENT(); }
	public float[] GetMapEx_Filtered_Ex(DataSourceHandle h, float l, float b, float r, float t, float a, float o, String d1, String d2, float rd,
		IntHolder x, IntHolder y, IntHolder v, IntHolder n, float u, int c, String g, LongArrayHolder m) { throw new NO_IMPLEMENT(); }
	public float GetHourlyRainfallFilter() { throw new NO_IMPLEMENT(); }
	public int GetOriginalStationID(DataSourceHandle h, int[] s, LongArrayHolder d, LongArrayHolder i) { throw new NO_IMPLEMENT(); }
	public StationAnagEx[] GetStationsEx2(DataSourceHandle h, int[] s, int[] c, String r, FilterData[] f) { throw new NO_IMPLEMENT(); }
	public int GetMergedSensorID(DataSourceHandle h, int[] d, int[] s, LongArrayHolder m) { throw new NO_IMPLEMENT(); }
	public int GetMergedStationID(DataSourceHandle h, int[] d, int[] s, LongArrayHolder m) { throw new NO_IMPLEMENT(); }
	public int GetServiceStartTime() { throw new NO_IMPLEMENT(); }
	public SensorRange[] GetSensorsRange() { throw new NO_IMPLEMENT(); }
	public int GetPairedSensorID(DataSourceHandle h, int[] d, int[] s, LongArrayHolder o, LongArrayHolder i) { throw new NO_IMPLEMENT(); }
	public int[] GetReferenceDates(String t, int b, int e) { throw new NO_IMPLEMENT(); }
	public int GetSerializationSize(String t, int d) { throw new NO_IMPLEMENT(); }
	public CSorgenteHandle GetSerialization(String t, int d) { throw new NO_IMPLEMENT(); }
	public int Archive(CSorgenteHandle s) { throw new NO_IMPLEMENT(); }
	public int Delete(String t, int d) { throw new NO_IMPLEMENT(); }
}
