/*
 * Checks StationLibMerged, which joins the CF and DROPS4 station databases under one set of merged
 * ids. start builds the CF database, a fresh identity SQLite file and the settings file named by
 * the ConfigFile property. It then pairs CF station 8 and sensor 81 with DROPS4 station 100 and
 * sensor 1001. The tests call the shared m_oLib and turn merged ids back into a database and
 * original id through the MergedID maps; in these expectations database 1 is CF and 2 is DROPS4.
 */
package Experience.NativeInterfaces.StationLibMerged;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Experience.Corba.StructuresDefinition.FloatArrayArrayHolder;
import Experience.Corba.StructuresDefinition.FloatArrayHolder;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.StationAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Corba.StructuresDefinition.StationAnagHolder;
import Experience.Lib.Suppliers.Drops.SrvDROPSTest;
import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;
import Experience.NativeInterfaces.StationLibDrops4.StationSettings;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.IntHolder;

import stubs.StationSupplierDrops;

public class StationLibMergedTest
{
	static final String CF = String.join("\n", "FORNITORE;1;CFC",
		"STAZIONE;7;Sestri;SES;Genova;GE;Liguria;Italia;44.27;8.85;5;1;Meteo",
		"STAZIONE;8;Genova CF;GCF;Genova;GE;Liguria;Italia;44.40;8.90;20;1;Meteo",
		"SENSORE;71;7;2;Pluviometro Sestri;mm;Pluvio", "SENSORE;81;8;2;Pluviometro Genova CF;mm;Pluvio",
		"DATO;71;201302010100;2", "DATO;81;201302010000;9", "DATO;81;201302010100;9", "DATO;81;201302010300;5", "");
	private static StationLibMerged m_oLib;
	/**
	 * Passed to m_oLib; the tests ask them for the database and original id behind a merged id.
	 */
	private static MergedID m_oStations = new MergedID(), m_oSensors = new MergedID();

	@BeforeClass
	public static void start() throws Exception
	{
		SrvDROPSTest.StartServer();
		StationSettings.NewDatabase(StationLibDrops4.Database.CF, CF);
		File oIdentity = new File("target/identity.db").getAbsoluteFile();
		oIdentity.delete();
		File oConf = new File("target/expSensMerged.conf").getAbsoluteFile();
		Files.writeString(oConf.toPath(), "DBIdentity=" + oIdentity + "\nStationServiceServer=127.0.0.1\n");
		System.setProperty("ConfigFile", oConf.getPath());
		// The test creates no tables itself: this first instance, built on the deleted identity
		// file, has to leave the Stazioni and Sensori tables the INSERTs below write into.
		new StationLibMerged(new StationSupplierDrops(), new MergedID(), new MergedID());
		try (Connection oCnx = DriverManager.getConnection("jdbc:sqlite:" + oIdentity); Statement oSt = oCnx.createStatement())
		{
			// Pairs CF station 8 with DROPS4 station 100, and on the next line CF sensor 81 with
			// DROPS4 sensor 1001.
			oSt.executeUpdate("INSERT INTO Stazioni VALUES (8, 100, 1)");
			oSt.executeUpdate("INSERT INTO Sensori VALUES (81, 1001)");
		}
		m_oLib = new StationLibMerged(null, m_oStations, m_oSensors);
	}

	/**
	 * TreeMap keeps names sorted, so keySet prints them alphabetically; a repeated name would keep
	 * only the last station.
	 */
	private static TreeMap<String, StationAnagEx> ByName(StationAnagEx[] ao)
	{
		TreeMap<String, StationAnagEx> map = new TreeMap<>();
		for (StationAnagEx o : ao)
			map.put(o.m_sName, o);
		return map;
	}

	private static int Original(MergedID oIds, int iMerged, int iDatabase)
	{
		IntHolder db = new IntHolder(), id = new IntHolder();
		oIds.GetOriginalID(iMerged, db, id);
		assertEquals(iDatabase, db.value);
		return id.value;
	}

	@Test
	public void registryOfBothDatabases() throws Exception
	{
		TreeMap<String, StationAnagEx> map = ByName(m_oLib.GetStationsEx(new int[0], new int[0], ""));
		// Genova Centro is not listed: paired with station 8, it appears once, under the CF name.
		assertEquals("[Bargagli, Genova CF, La Spezia, Sestri]", map.keySet().toString());
		assertEquals(8, Original(m_oStations, map.get("Genova CF").m_iStationId, 1));
		assertEquals(101, Original(m_oStations, map.get("Bargagli").m_iStationId, 2));
		assertEquals(81, Original(m_oSensors, map.get("Genova CF").m_arrSensorsAnag[0].m_iStationId, 1));
		// The box from 8.5, 44.2 to 9.5, 44.6 with sensor type 2 holds Genova, Bargagli and
		// Sestri; La Spezia, at 9.82, lies outside.
		assertEquals(3, m_oLib.GetStationsEx(8.5f, 44.2f, 9.5f, 44.6f, new int[0], new int[] { 2 }, "").length);
		assertEquals(1, m_oLib.GetStationsEx2(new int[0], new int[0], "", new Experience.Corba.StructuresDefinition.FilterData[] {
			new Experience.Corba.StructuresDefinition.FilterData("District", "SP") }).length);
		StationAnag[] aoAll = m_oLib.GetAllStations(new int[0], new int[0], "");
		assertEquals(4, aoAll.length);
		// Only Genova (8.90, 44.40) and Sestri (8.85, 44.27) fall in 8.8–8.95 by 44.2–44.5;
		// Bargagli, at 9.10, does not.
		assertEquals(2, m_oLib.GetAllStations(8.8f, 44.2f, 8.95f, 44.5f, new int[0], new int[0], "").length);

		// Only the id is set; FillStationAnag is expected to fill the rest, and
		// FillStationAnagByName below fills the id from the name.
		StationAnagHolder oHolder = new StationAnagHolder(new StationAnag("", "", "", "", "", "", 0, 0, 0, map.get("Bargagli").m_iStationId));
		m_oLib.FillStationAnag(oHolder);
		assertEquals("Bargagli", oHolder.value.m_sName);
		assertEquals(map.get("Bargagli").m_iStationId, oHolder.value.m_iStationId);
		oHolder.value.m_sName = "La Spezia";
		m_oLib.FillStationAnagByName(oHolder);
		assertEquals(102, Original(m_oStations, oHolder.value.m_iStationId, 2));
		oHolder.value.m_sName = "Sestri";
		m_oLib.FillStationAnagByName(oHolder);
		assertEquals(7, Original(m_oStations, oHolder.value.m_iStationId, 1));

		// One row per station in the order asked; the merged sensor id sits in the m_iStationId
		// field of SensorAnag.
		SensorAnag[][] aao = m_oLib.GetSensorList(new int[] { map.get("Bargagli").m_iStationId, map.get("Sestri").m_iStationId });
		assertEquals(1011, Original(m_oSensors, aao[0][0].m_iStationId, 2));
		assertEquals(71, Original(m_oSensors, aao[1][0].m_iStationId, 1));
		assertEquals(2, m_oLib.GetSupplierList().length);
		assertTrue(m_oLib.GetAnagraficaLastModificationTime() > 0);
	}

	@Test
	public void pairedSensorsMerged() throws Exception
	{
		int iGenova = m_oSensors.GetMergedID(1, 81), iBargagli = m_oSensors.GetMergedID(2, 1011);
		FloatArrayHolder af = new FloatArrayHolder();
		LongArrayHolder aiDates = new LongArrayHolder();
		// Hourly values from 0000 to 0300 for Genova: 1, then 2 twice (two half-hourly 1s of
		// sensor 1001 each), then 5 from CF sensor 81, where 1001 has no record; the 9s of sensor
		// 81 do not appear.
		m_oLib.GetSensorData(2, iGenova, "201302010000", "201302010300", 3600, af, aiDates);
		assertArrayEquals(new float[] { 1, 2, 2, 5 }, af.value, 0f);
		assertEquals(4, aiDates.value.length);
		FloatArrayArrayHolder aaf = new FloatArrayArrayHolder();
		// Bargagli keeps its 3 at 0000, and its 6 at 0300 is spread as 2 over each of the three
		// hours.
		m_oLib.GetSensorData_arr(2, new int[] { iBargagli, iGenova }, "201302010000", "201302010300", 3600, aaf, aiDates);
		assertArrayEquals(new float[] { 3, 2, 2, 2 }, aaf.value[0], 0f);
		assertArrayEquals(new float[] { 1, 2, 2, 5 }, aaf.value[1], 0f);

		StationLibDrops4.Drops4_Data_NEW data = new StationLibDrops4.Drops4_Data_NEW();
		// Raw data keeps each sensor's own step: 1800 s for the half-hourly 1001 behind Genova,
		// 3600 s for Sestri's 71, whose value 2 at 0100 is index 1.
		m_oLib.GetSensorData_Raw(2, new int[] { iGenova, m_oSensors.GetMergedID(1, 71) }, "201302010000", "201302010300", data, false);
		assertEquals(1800, data.a1iTimeStep[0]);
		assertEquals(3600, data.a1iTimeStep[1]);
		assertEquals(2f, data.a2fData[1][1], 0f);

		LongArrayHolder aiDb = new LongArrayHolder(), aiIds = new LongArrayHolder();
		// Each database and id pair gives its partner: 81 and 1001 map to each other, and unpaired
		// 71 gives -1 twice.
		m_oLib.GetPairedSensorID(new int[] { 1, 2, 1 }, new int[] { 81, 1001, 71 }, aiDb, aiIds);
		assertArrayEquals(new int[] { 2, 1, -1 }, aiDb.value);
		assertArrayEquals(new int[] { 1001, 81, -1 }, aiIds.value);
	}

	@Test
	public void rainMapOverBothDatabases()
	{
		IntHolder x = new IntHolder(), y = new IntHolder(), iValid = new IntHolder(), iTotal = new IntHolder();
		LongArrayHolder oMatrix = new LongArrayHolder();
		// The grid spans 8.5–9.5 by 44.0–44.6 in 0.1 steps, so 11 columns and 7 rows; the three
		// rain stations inside are the merged Genova, Bargagli and Sestri.
		float[] afMap = m_oLib.GetMapEx(8.5f, 44.0f, 9.5f, 44.6f, 0.1f, 0.1f, "201302010000", "201302010300", 0.3f, x, y, iValid, iTotal, -1f, 2, "",
			false, oMatrix);
		assertEquals(11, x.value);
		assertEquals(7, y.value);
		assertEquals(3, iTotal.value);
		assertEquals(3, iValid.value);
		// Column 4, row 4 counted from 44.0, is 8.9, 44.4, which is Genova's cell; the corner at
		// 9.5, 44.0 holds the -1 given as argument.
		assertEquals(4f, afMap[4 * 11 + 4], 1e-4f);
		assertEquals(-1f, afMap[0 * 11 + 10], 0f);
		assertEquals(81, Original(m_oSensors, oMatrix.value[4 * 11 + 4], 1));
		assertNotNull(oMatrix.value);
		// Asking for sensor type 3 instead of 2 yields no map.
		assertEquals(0, m_oLib.GetMapEx(8.5f, 44.0f, 9.5f, 44.6f, 0.1f, 0.1f, "201302010000", "201302010300", 0.3f, x, y, iValid, iTotal, -1f, 3, "",
			false, oMatrix).length);
	}
}
