/*
 * Checks Interpolator_Thiessen_IQD end to end. setUp writes a colour palette, the interpolator and
 * DEM settings, an ASCII DEM and one alert area in PostGIS. It then starts the station data server
 * and imports five stations with temperature and humidity, plus a humidity-only station outside
 * the window. Maps are requested over the same 11 x 6 grid directly, in legacy station-service
 * mode, with no servants, and through CObservationSupplier. The low-level Interpolate and the CSV,
 * PGM and PNG writers are checked separately. All methods share the settings files and the
 * database, so any method that edits them puts them back.
 */
package Experience.NativeInterfaces.Interpolator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Experience.Data.GeoRef.GeoWindow;
import Experience.Lib.Services.StationService.SensorClass;
import Experience.Lib.Suppliers.Drops.AcroFourSuppliers.CObservationSupplier;
import Experience.Lib.Suppliers.Drops.AcroFourSuppliers.SensorMapDrops;
import Experience.Lib.Suppliers.Drops.SrvDROPS;
import Experience.Lib.Suppliers.Drops.SrvDROPSTest;
import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.IntHolder;

public class Interpolator_Thiessen_IQDTest
{
	/**
	 * Settings files are written into this fixed directory and edited in place by several methods.
	 */
	static final File ETC = new File("/usr/local/bin/Experience/etc");
	static final File DIR = new File("target/interpolator").getAbsoluteFile();
	/**
	 * The window spans 8.0 to 9.0 in longitude and 44.0 to 44.5 in latitude. With 0.1 steps it
	 * gives 11 x 6 grid points, as temperatureMapCorrectedWithAltitude asserts.
	 */
	static final GeoWindow WIN = new GeoWindow(8.0f, 44.0f, 9.0f, 44.5f);
	/**
	 * Each entry is longitude, latitude and altitude in metres.
	 */
	static final float[][] STATIONS = { { 8.2f, 44.1f, 100 }, { 8.4f, 44.2f, 200 }, { 8.6f, 44.3f, 300 }, { 8.8f, 44.4f, 400 }, { 8.5f, 44.1f, 100 } };

	/** Settings, DEM (altitude 100 m per row of 0.1 degrees, sea in the south-west cell), one alert area, five stations 20 - 0.006 h C. */
	@BeforeClass
	public static void setUp() throws Exception
	{
		DIR.mkdirs();
		// Each line holds a value followed by red, green and blue; pngWithTheNorthernRowOnTop
		// checks colours taken from it.
		Files.writeString(new File(DIR, "temperatura.pal").toPath(), "-10 0 0 255\n10 0 255 0\n18 255 255 0\n20 255 0 0\n");
		ETC.mkdirs();
		// throughALegacyStationServiceOrNone toggles StationServiceHostLegacyMode in this file,
		// and interpolateAndSave expects readConfigFile to count its ten settings.
		Files.writeString(new File(ETC, "expInterpolator.conf").toPath(), "PostGISDatabase=127.0.0.1/expgis\nPostGISUser=exp\nPostGISPass=exp\n"
			+ "StationServiceHost=127.0.0.1\nDemServiceHost=127.0.0.1\nDebugMode=0\nStationServiceHostLegacyMode=0\nSavePGM=0\n"
			+ "RainfallHourlyLimit=2\nTemperaturePaletteFile=" + DIR + "/temperatura.pal\n");
		// The lower-left corner is at 7.95 and 43.95 with 0.1 cells. Cell centres therefore fall
		// on 8.0 to 9.0 and 44.0 to 44.5, the same points as the map grid.
		StringBuilder sDem = new StringBuilder("ncols 11\nnrows 6\nxllcorner 7.95\nyllcorner 43.95\ncellsize 0.1\nNODATA_value -9999\n");
		// The northern row comes first in the file, so r counts down from 5. Row r has altitude
		// 100 * r: 0 m at latitude 44.0 and 500 m at 44.5. The south-west cell is NODATA, and maps
		// report it as -99999 at index 0.
		for (int r = 5; r >= 0; r--)
		{
			for (int c = 0; c < 11; c++)
				sDem.append(r == 0 && c == 0 ? "-9999" : String.valueOf(100 * r)).append(' ');
			sDem.append('\n');
		}
		Files.writeString(new File(DIR, "dem.asc").toPath(), sDem);
		Files.writeString(new File(ETC, "expDEM.conf").toPath(), "DEMFile=" + DIR + "/dem.asc\nAlertAreasTable=alert_areas\n");
		try (Connection oCnx = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/expgis", "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			// An east edge of 9.01 makes the single alert area cover the whole window.
			OneArea(oSt, 9.01f);
		}
		SrvDROPSTest.StartServer();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < STATIONS.length; i++)
		{
			// Station ids run from 201 to 205. Sensor id iId * 10 + 1 is the class-3 temperature
			// and iId * 10 + 2 the class-4 humidity.
			int iId = 201 + i;
			// Locale.US keeps a dot as decimal separator; latitude is written before longitude.
			s.append(String.format(java.util.Locale.US, "STAZIONE;%d;S%d;S%d;Genova;GE;Liguria;Italia;%.2f;%.2f;%d;1;Meteo\n", iId, i, i,
				STATIONS[i][1], STATIONS[i][0], (int) STATIONS[i][2]));
			s.append("SENSORE;").append(iId * 10 + 1).append(';').append(iId).append(";3;T;C;Termo\n");
			s.append("SENSORE;").append(iId * 10 + 2).append(';').append(iId).append(";4;U;%;Igro\n");
			// Temperature falls 0.006 C per metre. A station at 300 m reads 18.2 in the first hour
			// and 19.2 in the second, averaging 18.7 = 20.5 - 0.006 * 300.
			float fT = 20 - 0.006f * STATIONS[i][2];
			s.append("DATO;").append(iId * 10 + 1).append(";201306011200;").append(fT).append('\n');
			s.append("DATO;").append(iId * 10 + 1).append(";201306011300;").append(fT + 1).append('\n');
			s.append("DATO;").append(iId * 10 + 2).append(";201306011200;50\n");
			s.append("DATO;").append(iId * 10 + 2).append(";201306011300;50\n");
		}
		// Station 206 lies west of the window at longitude 7.80 and has only a humidity sensor.
		s.append("STAZIONE;206;S5;S5;Ventimiglia;IM;Liguria;Italia;44.05;7.80;100;1;Meteo\nSENSORE;2062;206;4;U;%;Igro\n");
		s.append("DATO;2062;201306011200;50\nDATO;2062;201306011300;50\n");
		File oFile = new File(DIR, "stazioni.txt");
		Files.writeString(oFile.toPath(), s);
		new StationLibDrops4(StationLibDrops4.Database.DROPS4).ImportaDatiEx(oFile.getPath(), "EXP", false, 1);
		SrvDROPS.Init();
	}

	/**
	 * Replaces every alert area with one rectangle spanning latitude 43.99 to 44.51 and longitude
	 * 7.99 to fEast. With 9.01 it covers the window; with 8.45 the stations east of 8.45 fall
	 * outside.
	 */
	private static void OneArea(Statement oSt, float fEast) throws Exception
	{
		oSt.executeUpdate("DELETE FROM alert_areas");
		oSt.executeUpdate(String.format(java.util.Locale.US, "INSERT INTO alert_areas (the_geom) VALUES (ST_GeomFromText('MULTIPOLYGON(((7.99 43.99, %1$.2f 43.99, %1$.2f 44.51, 7.99 44.51, 7.99 43.99)))'))", fEast));
	}

	/**
	 * Wraps InterpolateWithLinearRegression on the shared window with 0.1 steps and factor 1.0.
	 * Grid width and height come back in x and y, and an empty array means no map.
	 */
	private static float[] Map(SensorClass eClass, Interpolator_Thiessen_IQD.OPERATION eOp, String sBegin, String sEnd, IntHolder x, IntHolder y)
	{
		return new Interpolator_Thiessen_IQD().InterpolateWithLinearRegression("DROPS4", eClass, eOp, WIN, "", 0.1f, 0.1f, sBegin, sEnd, 1.0f, x, y);
	}

	@Test
	public void temperatureMapCorrectedWithAltitude()
	{
		IntHolder x = new IntHolder(), y = new IntHolder();
		float[] afAvg = Map(SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.AVERAGE, "201306011200", "201306011300", x, y);
		assertEquals(11, x.value);
		assertEquals(6, y.value);
		assertEquals(-99999f, afAvg[0], 0f);
		// Cells are indexed row * 11 + column from the south. Row 3, column 5 is longitude 8.5,
		// latitude 44.3, at DEM altitude 300, so the expected value is 18.7. Row 5, column 10 sits
		// at 500 m and gives 17.5, so the altitude regression reproduces the lapse rate used for
		// the stations.
		assertEquals(20.5f - 0.006f * 300, afAvg[3 * 11 + 5], 1e-3f);
		assertEquals(20.5f - 0.006f * 500, afAvg[5 * 11 + 10], 1e-3f);
		// MAXIMUM takes the second hour, 19.2, and MINIMUM the first, 18.2, at a 300 m cell.
		assertEquals(19.2f, Map(SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.MAXIMUM, "201306011200", "201306011300", x, y)[3 * 11 + 6], 1e-3f);
		assertEquals(18.2f, Map(SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.MINIMUM, "201306011200", "201306011300", x, y)[3 * 11 + 6], 1e-3f);
		// A begin at half past the hour, or a begin after the end, yields an empty array.
		assertEquals(0, Map(SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.AVERAGE, "201306011230", "201306011300", x, y).length);
		assertEquals(0, Map(SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.AVERAGE, "201306011300", "201306011200", x, y).length);
	}

	@Test
	public void throughALegacyStationServiceOrNone() throws Exception
	{
		File oConf = new File(ETC, "expInterpolator.conf");
		String sConf = Files.readString(oConf.toPath());
		IntHolder x = new IntHolder(), y = new IntHolder();
		try
		{
			// Legacy mode is switched on only for this call; finally restores the original text
			// even if the assert fails.
			Files.writeString(oConf.toPath(), sConf.replace("StationServiceHostLegacyMode=0", "StationServiceHostLegacyMode=1"));
			assertEquals(20.5f - 0.006f * 300, Map(SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.AVERAGE, "201306011200", "201306011300", x, y)[3 * 11 + 5], 1e-3f);
		}
		finally
		{
			Files.writeString(oConf.toPath(), sConf);
		}
		// The property is set only while the object is built; the map it then produces must match
		// the served one.
		System.setProperty("DontConnectToServants", "1");
		Interpolator_Thiessen_IQD oLocal = new Interpolator_Thiessen_IQD();
		System.clearProperty("DontConnectToServants");
		float[] afMap = oLocal.InterpolateWithLinearRegression("DROPS4", SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.AVERAGE, WIN, "", 0.1f, 0.1f,
			"201306011200", "201306011300", 1.0f, x, y);
		assertEquals(20.5f - 0.006f * 300, afMap[3 * 11 + 5], 1e-3f);
	}

	@Test
	public void aMissingDemLeavesNoConnectionOpen() throws Exception
	{
		File oConf = new File(ETC, "expDEM.conf");
		String sConf = Files.readString(oConf.toPath());
		try (Connection oCnx = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/expgis", "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			// Counts open sessions on the database, taken before and after the failing calls.
			String sCount = "SELECT count(*) FROM pg_stat_activity WHERE datname = 'expgis'";
			java.sql.ResultSet oRS = oSt.executeQuery(sCount);
			oRS.next();
			int iBefore = oRS.getInt(1), iAfter = -1;
			// The DEM setting now names a file that does not exist, so each of the three calls
			// returns an empty map.
			Files.writeString(oConf.toPath(), sConf.replace("dem.asc", "mancante.asc"));
			for (int i = 0; i < 3; i++)
				assertEquals(0, Map(SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.AVERAGE, "201306011200", "201306011300", new IntHolder(), new IntHolder()).length);
			// Polls for up to about two seconds until the session count returns to its earlier
			// value.
			for (int i = 0; i < 20 && iAfter != iBefore; i++, Thread.sleep(100))
			{
				oRS = oSt.executeQuery(sCount);
				oRS.next();
				iAfter = oRS.getInt(1);
			}
			assertEquals(iBefore, iAfter);
		}
		finally
		{
			Files.writeString(oConf.toPath(), sConf);
		}
	}

	/** More areas than a colour channel holds, then fewer areas that leave most stations outside. */
	@Test
	public void alertAreasManyThenFewer() throws Exception
	{
		IntHolder x = new IntHolder(), y = new IntHolder();
		try (Connection oCnx = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/expgis", "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			// Adds 300 half-degree squares far outside the window, 301 areas in all. The map value
			// at the 300 m cell must not change.
			oSt.executeUpdate("INSERT INTO alert_areas (the_geom) SELECT ST_Multi(ST_MakeEnvelope(20 + i, 40, 20.5 + i, 40.5)) FROM generate_series(1, 300) i");
			assertEquals(20.5f - 0.006f * 300, Map(SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.AVERAGE, "201306011200", "201306011300", x, y)[3 * 11 + 5], 1e-3f);
			// With the east edge at 8.45, most stations lie outside the area, yet a full 66-cell
			// map still comes back.
			OneArea(oSt, 8.45f);
			assertEquals(66, Map(SensorClass.TERMOMETRO, Interpolator_Thiessen_IQD.OPERATION.AVERAGE, "201306011200", "201306011300", x, y).length);
			// Restores the full-window area that other methods expect.
			OneArea(oSt, 9.01f);
		}
	}

	@Test
	public void humidityMap()
	{
		IntHolder x = new IntHolder(), y = new IntHolder();
		// Every station reports 50; all cells except the NODATA one must fall in (30, 100], and
		// the 300 m cell must be within 5 of 50.
		float[] afHum = Map(SensorClass.IGROMETRO, Interpolator_Thiessen_IQD.OPERATION.AVERAGE, "201306011200", "201306011300", x, y);
		assertEquals(66, afHum.length);
		assertEquals(-99999f, afHum[0], 0f);
		for (int i = 1; i < afHum.length; i++)
			assertTrue("cella " + i + ": " + afHum[i], afHum[i] > 30 && afHum[i] <= 100);
		assertEquals(50f, afHum[3 * 11 + 6], 5f);
	}

	@Test
	public void throughTheInterpolatorsService() throws Exception
	{
		CObservationSupplier oSupplier = new CObservationSupplier();
		// The same window and steps go through the supplier, and the map comes back with its
		// dimensions in m_iDimX and m_iDimY.
		SensorMapDrops oMap = oSupplier.InterpolateWithLinearRegression(0, 8.0f, 44.0f, 9.0f, 44.5f, 0.1f, 0.1f, "201306011200", "201306011300", 1.0f);
		assertEquals(11, oMap.m_iDimX);
		assertEquals(20.5f - 0.006f * 300, oMap.m_afMap[3 * 11 + 5], 1e-3f);
		oMap = oSupplier.InterpolateWithLinearRegressionHumidity(0, 8.0f, 44.0f, 9.0f, 44.5f, 0.1f, 0.1f, "201306011200", "201306011300", 1.0f);
		assertEquals(6, oMap.m_iDimY);
		assertEquals(50f, oMap.m_afMap[3 * 11 + 6], 5f);
	}

	@Test
	public void interpolateAndSave() throws Exception
	{
		Interpolator_Thiessen_IQD oInterp = new Interpolator_Thiessen_IQD();
		IntHolder x = new IntHolder(), y = new IntHolder();
		// Two points at x 0 and 1 carry 10 and 20. The grid runs 0 to 1 in 0.25 steps (5 columns)
		// by 0 to 0.5 (3 rows). With 0.15 as first argument each cell takes a nearest station's
		// value, and the midpoint takes 10.
		float[] afMap = oInterp.Interpolate(0.15f, new float[] { 0f, 1f }, new float[] { 0f, 0f }, new float[] { 10f, 20f }, 0f, 1f, 0.25f, 0f, 0.5f,
			0.25f, x, y);
		assertEquals(5, x.value);
		assertEquals(3, y.value);
		assertArrayEquals(new float[] { 10, 10, 10, 20, 20 }, new float[] { afMap[0], afMap[1], afMap[2], afMap[3], afMap[4] }, 1e-4f);
		// With 2, cells are weighted by inverse squared distance. At x 0.25 the weights are 16 and
		// 16/9, giving (160 + 35.56) / 17.78 = 11. The midpoint gives 15.
		afMap = oInterp.Interpolate(2f, new float[] { 0f, 1f }, new float[] { 0f, 0f }, new float[] { 10f, 20f }, 0f, 1f, 0.25f, 0f, 0.5f, 0.25f, x, y);
		assertEquals(15f, afMap[2], 1e-4f);
		assertEquals(10f + 10f / 10, afMap[1], 1e-4f);
		// With no stations the map is filled with -9998.
		assertEquals(-9998f, oInterp.Interpolate(1f, new float[0], new float[0], new float[0], 0f, 1f, 0.5f, 0f, 1f, 0.5f, x, y)[0], 0f);

		// A 3 x 2 map whose first row of three is the southern one, with one undefined cell.
		float[] afSmall = { 10, 15, -9998, 20, 25, 30 };
		File oCsv = new File(DIR, "mappa.csv");
		Interpolator_Thiessen_IQD.saveToCSV(oCsv.getPath(), afSmall, 3, 2);
		// The CSV lists the northern row first, with six decimals separated by semicolons.
		assertEquals("20.000000;25.000000;30.000000\n10.000000;15.000000;-9998.000000\n", Files.readString(oCsv.toPath()));
		File oPgm = new File(DIR, "mappa.pgm");
		oInterp.saveToPGM(oPgm.getPath(), afSmall, 3, 2);
		byte[] abPgm = Files.readAllBytes(oPgm.toPath());
		// "P5\n3 2\n255\n" is exactly 11 bytes, so pixels start at offset 11.
		assertEquals("P5\n3 2\n255\n", new String(abPgm, 0, 11));
		// The bytes are consistent with the range 10..30 scaled to 1..255 and undefined cells to
		// 0. For example 20 gives 1 + 127 = 128, and 15 gives 64.5, stored as 65.
		assertArrayEquals(new byte[] { (byte) 128, (byte) 192, (byte) 255, 1, 65, 0 }, java.util.Arrays.copyOfRange(abPgm, 11, 17));
		assertEquals(10, Interpolator_Thiessen_IQD.readConfigFile());
	}

	@Test
	public void pngWithTheNorthernRowOnTop() throws Exception
	{
		IntHolder x = new IntHolder(), y = new IntHolder();
		// Grid of 0 to 1 in 0.025 steps gives 41 x 41. Stations are 5 at the south-west corner, 31
		// at the south-east corner and 22 at the top middle.
		float[] afMap = new Interpolator_Thiessen_IQD().Interpolate(2f, new float[] { 0f, 1f, 0.5f }, new float[] { 0f, 0f, 1f }, new float[] { 5f, 31f, 22f },
			0f, 1f, 0.025f, 0f, 1f, 0.025f, x, y);
		assertEquals(41, y.value);
		// Index 40 * 41 is row 40, column 0, the north-west point, now undefined.
		afMap[40 * 41] = -9998;
		File oPng = new File(DIR, "mappa.png");
		Interpolator_Thiessen_IQD.saveToPNGPalettized(oPng.getPath(), afMap, 41, 41, DIR + "/temperatura.pal");
		BufferedImage oImg = ImageIO.read(oPng);
		// The undefined north-west point is black at the top-left pixel. The south-west value 5
		// gets the colour of the -10 entry, and the south-east 31 that of the 20 entry.
		assertEquals(0x000000, oImg.getRGB(0, 0) & 0xffffff);
		assertEquals(0x0000ff, oImg.getRGB(0, 40) & 0xffffff);
		assertEquals(0xff0000, oImg.getRGB(40, 40) & 0xffffff);
	}
}
