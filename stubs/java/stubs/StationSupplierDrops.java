/*
 * STAND-IN for the remote StationSupplierDrops service: a servant of IStationServiceDrops4POA
 * handing each call on to StationLibDrops4 of the database named by its first argument, through
 * the same calls as the StationSupplierNew stand-in.
 */
package stubs;

import Experience.Corba.Services.StationServiceDrops4.IStationServiceDrops4POA;
import Experience.Corba.StructuresDefinition.DataSourceHandle;
import Experience.Corba.StructuresDefinition.DatabaseStationService;
import Experience.Corba.StructuresDefinition.FilterData;
import Experience.Corba.StructuresDefinition.FloatArrayArrayHolder;
import Experience.Corba.StructuresDefinition.FloatArrayHolder;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Corba.StructuresDefinition.StationAnagHolder;
import Experience.Corba.StructuresDefinition.SupplierAnag;
import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;

import org.omg.CORBA.IntHolder;

public class StationSupplierDrops extends IStationServiceDrops4POA
{
	private final StationSupplierNew m_oService = new StationSupplierNew();

	private static DataSourceHandle Handle(DatabaseStationService eDB)
	{
		return new DataSourceHandle(eDB.value(), StationLibDrops4.Database.fromCorba(eDB).name());
	}

	private static StationLibDrops4 Lib(DatabaseStationService eDB)
	{
		return new StationLibDrops4(StationLibDrops4.Database.fromCorba(eDB));
	}

	public int GetAnagraficaLastModificationTime(DatabaseStationService eDB)
	{
		return m_oService.GetAnagraficaLastModificationTime(Handle(eDB));
	}

	public int FillDataStation(DatabaseStationService eDB, StationAnagHolder oStation)
	{
		return m_oService.FillDataStation(Handle(eDB), oStation);
	}

	public int FillDataStationByName(DatabaseStationService eDB, StationAnagHolder oStation)
	{
		return m_oService.FillDataStationByName(Handle(eDB), oStation);
	}

	public SupplierAnag[] GetSupplierList(DatabaseStationService eDB)
	{
		return m_oService.GetSupplierList(Handle(eDB));
	}

	public SensorAnag[][] GetSensorList(DatabaseStationService eDB, int[] aiStationId)
	{
		return m_oService.GetSensorList(Handle(eDB), aiStationId);
	}

	public StationAnagEx[] GetStationsEx2(DatabaseStationService eDB, int[] aiSupplier, int[] aiClass, String sRaggr, FilterData[] aoFilters)
	{
		return StationSupplierNew.Do(() -> Lib(eDB).GetAllStationsEx2(aiSupplier, aiClass, sRaggr, aoFilters));
	}

	public StationAnagEx[] GetStationsByGeoWinEx(DatabaseStationService eDB, float l, float b, float r, float t, int[] aiSupplier, int[] aiClass,
		String sRaggr)
	{
		return m_oService.GetStationsByGeoWinEx(Handle(eDB), l, b, r, t, aiSupplier, aiClass, sRaggr);
	}

	public StationAnagEx[] GetStationsByGeoWinEx2(DatabaseStationService eDB, float l, float b, float r, float t, int[] aiSupplier,
		int[] aiClass, String sRaggr, FilterData[] aoFilters)
	{
		return StationSupplierNew.Do(() -> Lib(eDB).GetAllStationsEx2(l, b, r, t, aiSupplier, aiClass, sRaggr, aoFilters));
	}

	public int GetSensorData(DatabaseStationService eDB, int iClass, int iSensor, String sDt1, String sDt2, int iStep, FloatArrayHolder afValues,
		LongArrayHolder aiDates)
	{
		return m_oService.GetSensorData(Handle(eDB), iClass, iSensor, sDt1, sDt2, iStep, afValues, aiDates);
	}

	public int GetSensorData_arr(DatabaseStationService eDB, int iClass, int[] aiSensors, String sDt1, String sDt2, int iStep,
		FloatArrayArrayHolder afValues, LongArrayHolder aiDates)
	{
		return m_oService.GetSensorData_arr(Handle(eDB), iClass, aiSensors, sDt1, sDt2, iStep, afValues, aiDates);
	}

	public int GetSensoriData_Raw(DatabaseStationService eDB, int iClass, int[] aiSensors, String sDt1, String sDt2,
		FloatArrayArrayHolder aafValues, LongArrayHolder aiStartTime, LongArrayHolder aiTimeStep, IntHolder iMcm)
	{
		return m_oService.GetSensoriData_Raw(Handle(eDB), iClass, aiSensors, sDt1, sDt2, aafValues, aiStartTime, aiTimeStep, iMcm);
	}

	public int GetSensoriData_Raw_Simulate(DatabaseStationService eDB, int iClass, int[] aiSensors, String sDt1, String sDt2,
		FloatArrayArrayHolder aafValues, LongArrayHolder aiStartTime, LongArrayHolder aiTimeStep, IntHolder iMcm)
	{
		return m_oService.GetSensoriData_Raw_Simulate(Handle(eDB), iClass, aiSensors, sDt1, sDt2, aafValues, aiStartTime, aiTimeStep, iMcm);
	}
}
