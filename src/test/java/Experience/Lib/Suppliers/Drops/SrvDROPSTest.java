/*
 * Prepares two station databases and a local host server, points SrvDROPS at them, and checks the
 * station service end to end over CORBA. It covers data-source selection, station and sensor
 * lookup, time series, raw reads, maps, and reconnecting after a failed call. StartServer is
 * public so other supplier tests can share the same setup. Tests share SrvDROPS static state, so a
 * test that changes the data source sets DROPS4 back before it ends.
 */
package Experience.Lib.Suppliers.Drops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Experience.Corba.StructuresDefinition.DataSourceHandle;
import Experience.Corba.StructuresDefinition.FloatArrayArrayHolder;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.StationAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Corba.StructuresDefinition.StationAnagHolder;
import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;
import Experience.NativeInterfaces.StationLibDrops4.StationSettings;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.IntHolder;

import stubs.HostServer;
import stubs.StationSupplierNew;

public class SrvDROPSTest
{
	/** Fresh station databases behind a running stand-in host server that SrvDROPS points at. */
	public static void StartServer() throws Exception
	{
		// The databases and the server port must be in place before Init, which connects to the
		// data source by name.
		StationSettings.NewDatabase(StationLibDrops4.Database.DROPS4, StationSettings.REGISTRY);
		// CF gets a single station row, so selecting cf below yields one station.
		StationSettings.NewDatabase(StationLibDrops4.Database.CF, "STAZIONE;7;Sestri;SES;Genova;GE;Liguria;Italia;44.27;8.85;5;1;Meteo\n");
		SrvDROPS.setSrvExpDropsApp("127.0.0.1");
		// Start returns the port that SrvDROPS must use.
		SrvDROPS.setPortExpDropsApp(HostServer.Start(1922, new String[0]));
		// Sets the private retry delay to 10 ms so retries stay short.
		SetStatic("iRETRY_msDelay", 10);
		SrvDROPS.setStationDatasource("DROPS4");
		SrvDROPS.Init();
	}

	static void SetStatic(String sField, Object oValue) throws Exception
	{
		// Static field, so set takes a null target; a wrong name makes getDeclaredField throw
		// NoSuchFieldException.
		Field f = SrvDROPS.class.getDeclaredField(sField);
		f.setAccessible(true);
		f.set(null, oValue);
	}

	@BeforeClass
	public static void start() throws Exception
	{
		StartServer();
	}

	@Test
	public void connectsToTheNamedDataSource() throws Exception
	{
		assertEquals("DROPS4", SrvDROPS.getStationServiceDataSource().m_sNome);
		// Clearing the cached data source makes Init look up the name again; METEO does not exist,
		// so Init throws.
		SetStatic("m_oDataSource", null);
		SrvDROPS.setStationDatasource("METEO");
		try
		{
			SrvDROPS.Init();
			fail("datasource sconosciuto aperto");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage().startsWith("Non trovato il datasource"));
		}
		// Lower-case cf still finds the CF database.
		SrvDROPS.setStationDatasource("cf");
		SrvDROPS.Init();
		assertEquals(1, SrvDROPS.GetStationsEx(SrvDROPS.getStationServiceDataSource(), new int[0], new int[0], "").length);
		// DROPS4 is set back for the other tests.
		SrvDROPS.setStationDatasource("DROPS4");
		SrvDROPS.Init();
	}

	@Test
	public void stationServiceOverCorba() throws Exception
	{
		DataSourceHandle h = SrvDROPS.getStationServiceDataSource();
		// The last argument, 101, is the station id to look up; 0 means found.
		StationAnagHolder oHolder = new StationAnagHolder(new StationAnag("", "", "", "", "", "", 0, 0, 0, 101));
		assertEquals(0, SrvDROPS.FillDataStation(h, oHolder));
		assertEquals("Bargagli", oHolder.value.m_sName);
		oHolder.value.m_sName = "La Spezia";
		assertEquals(0, SrvDROPS.FillDataStationByName(h, oHolder));
		assertEquals(102, oHolder.value.m_iStationId);
		oHolder.value.m_sName = "Nessuna";
		// An unknown name returns -1.
		assertEquals(-1, SrvDROPS.FillDataStationByName(h, oHolder));
		assertEquals(1021, SrvDROPS.GetSensorList(h, new int[] { 102 })[0][0].m_iStationId);
		assertEquals(2, SrvDROPS.GetSupplierList(h).length);
		// Supplier filter 2 gives 2 stations with 2 sensors each; the window 8.5..9.0, 44.2..44.6
		// holds one station.
		StationAnagEx[] aoStations = SrvDROPS.GetStationsEx(h, new int[0], new int[] { 2 }, "");
		assertEquals(2, aoStations.length);
		assertEquals(2, aoStations[0].m_arrSensorsAnag.length);
		assertEquals(1, SrvDROPS.GetStationsByGeoWinEx(h, 8.5f, 44.2f, 9.0f, 44.6f, new int[0], new int[0], "").length);

		FloatArrayArrayHolder aaf = new FloatArrayArrayHolder();
		LongArrayHolder aiDates = new LongArrayHolder();
		assertEquals(0, SrvDROPS.GetSensorData_arr(h, 2, new int[] { 1001, 0 }, "201301312200", "201302010200", 3600, aaf, aiDates));
		// Hourly from 22:00 to 02:00 gives 5 dates; sensor 1001 reads 1, 2, 2, 2, 2, and sensor 0
		// reads -9998.
		assertArrayEquals(new float[] { 1, 2, 2, 2, 2 }, aaf.value[0], 0f);
		assertEquals(-9998f, aaf.value[1][0], 0f);
		assertEquals(5, aiDates.value.length);
		LongArrayHolder dbIDs = new LongArrayHolder(), sensorIds = new LongArrayHolder();
		SrvDROPS.GetOriginalSensorID(h, new int[] { 1001 }, dbIDs, sensorIds);
		assertEquals(2, dbIDs.value[0]);
		assertEquals(1001, sensorIds.value[0]);

		LongArrayHolder aiStart = new LongArrayHolder(), aiStep = new LongArrayHolder();
		IntHolder iMcm = new IntHolder();
		assertEquals(0, SrvDROPS.GetSensoriData_Raw(h, 2, new int[] { 1001, 1011 }, "201302010000", "201302010300", aaf, aiStart, aiStep, iMcm));
		// The raw read reports a 1800 s step and 10800 in iMcm; the simulated read returns -9998
		// for the same first value.
		assertEquals(1800, aiStep.value[0]);
		assertEquals(10800, iMcm.value);
		assertEquals(1f, aaf.value[0][0], 0f);
		assertEquals(0, SrvDROPS.GetSensoriData_Raw_Simulate(h, 2, new int[] { 1001 }, "201302010000", "201302010300", aaf, aiStart, aiStep, iMcm));
		assertEquals(-9998f, aaf.value[0][0], 0f);

		IntHolder x = new IntHolder(), y = new IntHolder(), iValid = new IntHolder(), iTotal = new IntHolder();
		float[] afMap = SrvDROPS.GetMap(h, 8.5f, 44.0f, 10.0f, 44.6f, 0.1f, 0.1f, "201301312200", "201302010200", 0.5f, x, y, 2, "");
		// 16 columns by 7 rows, as in CObservationSupplierTest; cell (2, 4) reads 9.
		assertEquals(16 * 7, afMap.length);
		assertEquals(9f, afMap[2 * 16 + 4], 1e-3f);
		SrvDROPS.GetMapEx(h, 8.5f, 44.0f, 10.0f, 44.6f, 0.1f, 0.1f, "201301312200", "201302010200", 0.5f, x, y, iValid, iTotal, -1f, 2, "");
		assertEquals(2, iTotal.value);
		SrvDROPS.GetMapEx_Filtered(h, 8.5f, 44.0f, 10.0f, 44.6f, 0.1f, 0.1f, "201301312200", "201302010200", 0.5f, x, y, iValid, iTotal, -1f, 2, "");
		assertEquals(2, iValid.value);
		// The point at 20, 20 gets -9998 from GetMapIrr; in GetMapIrrEx the same point gets -7,
		// the value passed in.
		assertArrayEquals(new float[] { 9f, -9998f }, SrvDROPS.GetMapIrr(h, new float[] { 8.9f, 20f }, new float[] { 44.4f, 20f }, 2, 1,
			"201301312200", "201302010200", 0.5f, 2, ""), 1e-3f);
		assertArrayEquals(new float[] { 3f, -7f }, SrvDROPS.GetMapIrrEx(h, new float[] { 9.1f, 20f }, new float[] { 44.45f, 20f }, 2, 1,
			"201301312200", "201302010200", 0.5f, 2, "", -7f, iValid, iTotal), 1e-3f);
		assertEquals(-9999f, SrvDROPS.GetNoDataValue(), 0f);
		assertEquals(-9998f, SrvDROPS.GetUndefValue(), 0f);
	}

	@Test
	public void aFailedCallIsRetriedAfterReconnecting() throws Exception
	{
		// Init binds to the first published supplier, which is then withdrawn and replaced. The
		// next call must fail, reconnect and retry against the new object, and still return 2.
		StationSupplierNew oOld = new StationSupplierNew();
		HostServer.Publish("StationSupplierNew", oOld);
		SrvDROPS.Init();
		HostServer.Withdraw(oOld);
		HostServer.Publish("StationSupplierNew", new StationSupplierNew());
		assertEquals(2, SrvDROPS.GetSupplierList(SrvDROPS.getStationServiceDataSource()).length);
	}
}
