/*
 * Checks StationLibDrops4 against a database rebuilt before each method by
 * StationSettings.NewDatabase from the REGISTRY fixture. It covers registry queries selected by
 * window, id arrays, name text and FilterData, and sensor data resampled to a requested step or
 * read raw. Imports come from a text file, from an HTTP index page and from a local folder,
 * followed by gridded and point maps and saving and restoring record data. Expected numbers come
 * from the fixture plus whatever each method imports itself.
 */
package Experience.NativeInterfaces.StationLibDrops4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Experience.Corba.StructuresDefinition.FilterData;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.StationAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Data.ExpDate;
import Experience.Data.GeoRef.GeoWindow;
import Experience.Lib.Exceptions.ExpException;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.omg.CORBA.IntHolder;

import com.sun.net.httpserver.HttpServer;

public class StationLibDrops4Test
{
	@Rule
	public TemporaryFolder m_oFolder = new TemporaryFolder();
	private StationLibDrops4 m_oLib;
	private int m_iBefore;

	@Before
	public void newDatabase() throws Exception
	{
		// Seconds since the epoch, taken before the build, so the registry modification time can
		// be checked against it.
		m_iBefore = (int) (System.currentTimeMillis() / 1000);
		m_oLib = StationSettings.NewDatabase(StationLibDrops4.Database.DROPS4, StationSettings.REGISTRY);
	}

	/**
	 * Collects station ids in the order the query returned them.
	 */
	private static int[] Ids(StationAnag[] ao)
	{
		int[] ai = new int[ao.length];
		for (int i = 0; i < ao.length; i++)
			ai[i] = ao[i].m_iStationId;
		return ai;
	}

	@Test
	public void stationRegistry() throws Exception
	{
		// All three stations come back in id order. The window keeps 100 and 101, the first array
		// {2} keeps only 102, and the text "SP" also selects 102.
		assertArrayEquals(new int[] { 100, 101, 102 }, Ids(m_oLib.GetAllStations(new int[0], new int[0], "")));
		assertArrayEquals(new int[] { 100, 101 }, Ids(m_oLib.GetAllStations(8.5f, 44.2f, 9.5f, 44.6f, new int[0], new int[0], "")));
		assertArrayEquals(new int[] { 102 }, Ids(m_oLib.GetAllStations(new int[] { 2 }, new int[0], "")));
		assertArrayEquals(new int[] { 102 }, Ids(m_oLib.GetAllStations(new int[0], new int[0], "SP")));
		// The second array {2} selects two stations; the first has two sensors.
		StationAnagEx[] aoEx = m_oLib.GetAllStationsEx(new int[0], new int[] { 2 }, "");
		assertEquals(2, aoEx.length);
		assertEquals(2, aoEx[0].m_arrSensorsAnag.length);
		assertEquals(1, m_oLib.GetAllStationsEx(8.5f, 44.2f, 9.0f, 44.6f, new int[0], new int[0], "").length);
		// A FilterData on "Stereotipo" selects the station whose name is checked below; a "Region"
		// filter inside the window matches nothing.
		StationAnagEx[] aoIdro = m_oLib.GetAllStationsEx2(new int[0], new int[0], "", new FilterData[] { new FilterData("Stereotipo", "Idro") });
		assertEquals("La Spezia", aoIdro[0].m_sName);
		assertEquals(0, m_oLib.GetAllStationsEx2(8.5f, 44.2f, 9.5f, 44.6f, new int[0], new int[0], "", new FilterData[] { new FilterData("Region", "Toscana") }).length);

		// One sensor array is returned per requested station, in the order of the ids.
		SensorAnag[][] aaoSensors = m_oLib.GetSensors(new int[] { 100, 102 });
		assertEquals(1002, aaoSensors[0][1].m_iStationId);
		assertEquals(3, aaoSensors[1][0].m_iClass);

		StationAnag oAnag = new StationAnag();
		oAnag.m_iStationId = 101;
		m_oLib.FillStationAnag(oAnag);
		assertEquals("Bargagli", oAnag.m_sName);
		assertEquals(300, oAnag.m_iAltitude);
		// The lower-case name still resolves to 102, so lookup by name ignores case.
		oAnag.m_sName = "la spezia";
		m_oLib.FillStationAnagByName(oAnag);
		assertEquals(102, oAnag.m_iStationId);
		// An unknown name must throw rather than leave the previous id in place.
		oAnag.m_sName = "Sconosciuta";
		try
		{
			m_oLib.FillStationAnagByName(oAnag);
			fail("stazione sconosciuta trovata");
		}
		catch (ExpException e)
		{
		}
		assertEquals("Comune", m_oLib.GetSupplierList()[1].m_sName);
		assertArrayEquals(new String[] { "Meteo", "Idro" }, m_oLib.GetStereotipiCentraline());
		assertArrayEquals(new String[] { "Pluvio", "Termo" }, m_oLib.GetStereotipiSensori());
		assertArrayEquals(new String[] { "Genova Centro", "Bargagli" }, m_oLib.GetNomiByStereotipoCentraline("Meteo"));
		assertArrayEquals(new String[] { "Termometro Genova", "Termometro Spezia" }, m_oLib.GetNomiByStereotipoSensori("Termo"));
		assertTrue(m_oLib.GetAnagraficaLastModificationTime() >= m_iBefore);
	}

	/**
	 * Reads one sensor through GetSensorData, checks that the first date equals the begin time,
	 * and copies the boxed values out.
	 */
	private float[] SensorData(int iClass, int iSensor, String sDt1, String sDt2, int iStep) throws ExpException
	{
		// One Vector per requested sensor; the array is filled by GetSensorData.
		Vector<Float>[] avct = new Vector[] { new Vector<Float>() };
		Vector<Integer> vctDates = new Vector<>();
		m_oLib.GetSensorData(iClass, new int[] { iSensor }, sDt1, sDt2, iStep, avct, vctDates);
		assertEquals(new ExpDate(sDt1).GetTime(), (int) vctDates.get(0));
		float[] af = new float[avct[0].size()];
		for (int i = 0; i < af.length; i++)
			af[i] = avct[0].get(i);
		return af;
	}

	@Test
	public void sensorDataResampledToTheStep() throws Exception
	{
		// A one-hour step from 22:00 to 02:00 inclusive gives 5 values.
		assertArrayEquals(new float[] { 1, 2, 2, 2, 2 }, SensorData(2, 1001, "201301312200", "201302010200", 3600), 0f);
		assertArrayEquals(new float[] { 3, 2, 2, 2 }, SensorData(2, 1011, "201302010000", "201302010300", 3600), 0f);
		// A missing hour appears as -9998. At a 1800 s step the extra half hours are also -9998
		// rather than interpolated, so 4 values become 7.
		assertArrayEquals(new float[] { 5, -9998, 4, 3.5f }, SensorData(3, 1002, "201301312200", "201302010100", 3600), 0f);
		assertArrayEquals(new float[] { 5, -9998, -9998, -9998, 4, -9998, 3.5f }, SensorData(3, 1002, "201301312200", "201302010100", 1800), 0f);

		StationLibDrops4.Drops4_Data_NEW data = new StationLibDrops4.Drops4_Data_NEW();
		// Raw reads keep each sensor's own step: 1001 at 1800 s (9 values over four hours) and
		// 1011 at 10800 s, with i_mcm_TimeStep also 10800 here.
		m_oLib.GetSensorData_Raw(2, new int[] { 1001, 1011 }, "201301312200", "201302010200", data, false);
		assertEquals(new ExpDate("201301312200").GetTime(), data.a1iStartTime[0]);
		assertEquals(1800, data.a1iTimeStep[0]);
		assertEquals(9, data.a2fData[0].length);
		assertEquals(10800, data.a1iTimeStep[1]);
		assertEquals(10800, data.i_mcm_TimeStep);
		// With the last argument true the first value of 1001 reads -9998.
		m_oLib.GetSensorData_Raw(2, new int[] { 1001 }, "201301312200", "201302010200", data, true);
		assertEquals(-9998f, data.a2fData[0][0], 0f);
	}

	@Test
	public void hourlyRainSpreadAcrossAMonthEnd() throws Exception
	{
		File oFile = m_oFolder.newFile("dati.txt");
		// Hourly values run across the month end; the value at 01:00 is 12.
		Files.writeString(oFile.toPath(), "DATO;1011;201403312100;4\nDATO;1011;201403312200;4\nDATO;1011;201403312300;4\n"
			+ "DATO;1011;201404010000;4\nDATO;1011;201404010100;12\nDATO;1011;201404010200;8\nDATO;1011;201404010300;4\n");
		m_oLib.ImportaDatiEx(oFile.getPath(), "EXP", false, 0);
		// A 900 s step over six hours gives 25 values, and each hourly value is split over the
		// four points ending at its time. The 12 at 01:00 becomes 3 at 00:15, 00:30, 00:45 and
		// 01:00, while 8 at 02:00 gives 2 from 01:15.
		float[] af = SensorData(2, 1011, "201403312100", "201404010300", 900);
		assertEquals(25, af.length);
		assertArrayEquals(new float[] { 1, 1, 3, 3, 3, 3, 2 }, Arrays.copyOfRange(af, 11, 18), 0f);
	}

	@Test
	public void importedSamplesOffTheHourlyGrid() throws Exception
	{
		File oFile = m_oFolder.newFile("dati.txt");
		// Two samples on the hour for 1021, and one for 1002 at seven minutes past, off the hourly
		// grid.
		Files.writeString(oFile.toPath(), "DATO;1021;201404020100;10\nDATO;1021;201404030000;12\nDATO;1002;201302010207;6\n");
		m_oLib.ImportaDatiEx(oFile.getPath(), "EXP", false, 0);
		assertEquals(10f, Value(3, 1021, "201404020100"), 0f);
		assertEquals(12f, Value(3, 1021, "201404030000"), 0f);
		// The off-grid sample leaves the hourly series of 1002 unchanged but can still be read raw
		// at its exact time.
		assertArrayEquals(new float[] { 5, -9998, 4, 3.5f }, SensorData(3, 1002, "201301312200", "201302010100", 3600), 0f);
		assertEquals(6f, Value(3, 1002, "201302010207"), 0f);
	}

	@Test
	public void mapsWithDimensionsAndCounts() throws Exception
	{
		GeoWindow oWin = new GeoWindow(8.5f, 44.0f, 10.0f, 44.6f);
		IntHolder iDimX = new IntHolder(), iDimY = new IntHolder(), iValid = new IntHolder(), iTotal = new IntHolder();
		// The window from 8.5 to 10.0 and 44.0 to 44.6 at 0.1 gives 16 x 7 cells. Row 2, column 4
		// (8.9, 44.2) reads 9, and the far north-east corner reads -9998.
		float[] afMap = m_oLib.GetMap(oWin, 0.1f, 0.1f, "201301312200", "201302010200", 0.5f, iDimX, iDimY, 2, "");
		assertEquals(16, iDimX.value);
		assertEquals(7, iDimY.value);
		assertEquals(9f, afMap[2 * 16 + 4], 1e-3f);
		assertEquals(-9998f, afMap[6 * 16 + 15], 0f);

		// With -1 as the fill value, cells without data read -1 instead of -9998; two stations are
		// counted and both are valid.
		afMap = m_oLib.GetMapEx(oWin, 0.1f, 0.1f, "201301312200", "201302010200", 0.3f, iDimX, iDimY, -1f, iValid, iTotal, 2, "");
		assertEquals(2, iTotal.value);
		assertEquals(2, iValid.value);
		assertEquals(-1f, afMap[6 * 16 + 15], 0f);
		// A cell between the two stations must fall strictly between their values 3 and 9.
		float fBetween = afMap[2 * 16 + 6];
		assertTrue(fBetween > 3f && fBetween < 9f);

		m_oLib.GetMapEx_Filtered(oWin, 0.1f, 0.1f, "201301312200", "201302010200", 0.3f, iDimX, iDimY, -1f, iValid, iTotal, 2, "");
		assertEquals(2, iValid.value);
		LongArrayHolder oMatrix = new LongArrayHolder();
		// Only one station stays valid here, so the cell two columns east also reads 9. oMatrix
		// names sensor 1001 as the source of cell (2, 4).
		afMap = m_oLib.GetMapEx_Filtered_Ex(oWin, 0.1f, 0.1f, "201301312200", "201302010200", 0.3f, iDimX, iDimY, -1f, iValid, iTotal, 2, "", oMatrix, true);
		assertEquals(1, iValid.value);
		assertEquals(9f, afMap[2 * 16 + 6], 1e-3f);
		assertEquals(1001, oMatrix.value[2 * 16 + 4]);

		// The point far away at (20, 20) gets -9998; GetMapIrrEx writes the given -5 there
		// instead.
		float[] afIrr = m_oLib.GetMapIrr(new float[] { 8.9f, 20f }, new float[] { 44.4f, 20f }, 2, 1, "201301312200", "201302010200", 0.5f, 2, "");
		assertArrayEquals(new float[] { 9f, -9998f }, afIrr, 1e-3f);
		afIrr = m_oLib.GetMapIrrEx(new float[] { 9.1f, 20f }, new float[] { 44.45f, 20f }, 2, 1, "201301312200", "201302010200", 0.5f, 2, "", -5f, iValid, iTotal);
		assertArrayEquals(new float[] { 3f, -5f }, afIrr, 1e-3f);
		assertEquals(2, iTotal.value);
	}

	/**
	 * Reads the single raw sample at sDt.
	 */
	private float Value(int iClass, int iSensor, String sDt) throws ExpException
	{
		StationLibDrops4.Drops4_Data_NEW data = new StationLibDrops4.Drops4_Data_NEW();
		m_oLib.GetSensorData_Raw(iClass, new int[] { iSensor }, sDt, sDt, data, false);
		return data.a2fData[0][0];
	}

	@Test
	public void importsFromArpalAndLibano() throws Exception
	{
		// Binds an HTTP server to a free local port so the index page and data files can be served
		// during the import.
		HttpServer oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The index links GEN.txt with a relative href in double quotes, and SPE.txt with an
		// absolute upper-case HREF in single quotes. The assertions show GEN data landing on 1002
		// and SPE on 1021.
		String[][] aasPages = { { "/arpal/", "<html><a href=\"GEN.txt\">GEN</a> <A HREF='/arpal/SPE.txt'>SPE</a> <a href=\"info.html\">i</a></html>" },
			{ "/arpal/GEN.txt", "201302011000;3;7.5\n" }, { "/arpal/SPE.txt", "201302011000;3;11\n" }, { "/arpal/info.html", "201302011000;3;99\n" } };
		for (String[] as : aasPages)
			oServer.createContext(as[0], x -> {
				// HttpServer matches contexts by path prefix, so without this check the "/arpal/"
				// page would also answer for unknown paths below it.
				if (!x.getRequestURI().getPath().equals(as[0]))
				{
					x.sendResponseHeaders(404, -1);
					return;
				}
				byte[] ab = as[1].getBytes();
				x.sendResponseHeaders(200, ab.length);
				x.getResponseBody().write(ab);
				x.close();
			});
		oServer.start();
		try
		{
			m_oLib.ImportaARPAL("http://127.0.0.1:" + oServer.getAddress().getPort() + "/arpal/");
		}
		finally
		{
			// Stopping in finally releases the port even if the import throws.
			oServer.stop(0);
		}
		assertEquals(7.5f, Value(3, 1002, "201302011000"), 0f);
		assertEquals(11f, Value(3, 1021, "201302011000"), 0f);

		// The folder name contains a space; station_data.php prints lines of code, time, class and
		// value.
		File oFolder = m_oFolder.newFolder("dati libano");
		new File(oFolder, "log").mkdir();
		Files.writeString(new File(oFolder, "station_data.php").toPath(), "<?php\necho \"SPE;201302011100;3;12.5\\n\";\necho \"GEN;201302011100;2;0.4\\n\";\n");
		m_oLib.ImportaLIBANO(oFolder.getPath());
		assertEquals(12.5f, Value(3, 1021, "201302011100"), 0f);
		assertEquals(0.4f, Value(2, 1001, "201302011100"), 0f);
		// After the import the log folder holds exactly one file.
		assertEquals(1, new File(oFolder, "log").list().length);

		File oFile = m_oFolder.newFile("dati.txt");
		Files.writeString(oFile.toPath(), "DATO;1001;201302010030;50\n");
		// With last argument 0 the sample at 00:30 still reads 1; with 1 the imported 50 replaces
		// it.
		m_oLib.ImportaDatiEx(oFile.getPath(), "EXP", false, 0);
		assertEquals(1f, Value(2, 1001, "201302010030"), 0f);
		m_oLib.ImportaDatiEx(oFile.getPath(), "EXP", false, 1);
		assertEquals(50f, Value(2, 1001, "201302010030"), 0f);
	}

	@Test
	public void markersAndRecords() throws Exception
	{
		assertEquals(-9998f, m_oLib.GetUndef(), 0f);
		assertEquals(-9999f, m_oLib.GetNoData(), 0f);
		assertEquals(2f, m_oLib.GetHourlyRainfallLimit(), 0f);

		// Dividing and multiplying by 86400 rounds the time down to the start of its UTC day.
		// Dates between that day and two days later are the two day starts.
		int iJan31 = new ExpDate("201301310000").GetTime() / 86400 * 86400;
		assertArrayEquals(new int[] { iJan31, iJan31 + 86400 }, m_oLib.GetReferenceDatesBetween(iJan31, iJan31 + 2 * 86400));
		// Record data for the second day holds 3 entries, saved before the value below is
		// overwritten.
		StationlibRecord[] aoRecords = m_oLib.GetRecordData(iJan31 + 86400);
		assertEquals(3, aoRecords.length);
		File oFile = m_oFolder.newFile("dati.txt");
		Files.writeString(oFile.toPath(), "DATO;1011;201302010300;60\n");
		// Overwrites sensor 1011 at 03:00 with 60; RestoreRecordData then reports 3 entries and
		// puts back the saved 6.
		m_oLib.ImportaDatiEx(oFile.getPath(), "EXP", false, 1);
		assertEquals(60f, Value(2, 1011, "201302010300"), 0f);
		assertEquals(3, m_oLib.RestoreRecordData(aoRecords));
		assertEquals(6f, Value(2, 1011, "201302010300"), 0f);
	}
}
