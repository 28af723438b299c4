/*
 * Runs saveToPostGIS against a local PostGIS database that must already hold centraline and
 * sensori tables. writeData takes a dataToExport whose stations (Centralina) each carry a list of
 * sensors (Sensore). It writes them as rows, with each station's two floats stored as point
 * geometry. A second export must replace everything the first one wrote. A failing export must
 * throw ExpException and leave the same exporter able to export again.
 */
package Experience.Lib.Util.Anag2PostGIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Experience.Lib.Exceptions.ExpException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.Test;

public class saveToPostGISTest
{
	@Test
	public void exportReplacesStationsAndSensors() throws Exception
	{
		Vector<dataToExport.Sensore> vctSensori = new Vector<>();
		// Reading the query below, the arguments land in sensor_id, sensor_class and unit. The
		// unit "C'" holds a single quote, so quote characters in text values must reach the table
		// unchanged.
		vctSensori.add(new dataToExport.Sensore(501, 2, "mm"));
		vctSensori.add(new dataToExport.Sensore(502, 3, "C'"));
		dataToExport oFirst = new dataToExport();
		// The second argument becomes station_id; the two floats come back as ST_X 8.95 and ST_Y
		// 44.51. The name also carries a quote.
		oFirst.vctCentraline.add(new dataToExport.Centralina(2, 10, 1, "Sant'Olcese", 8.95f, 44.51f, vctSensori));
		oFirst.vctCentraline.add(new dataToExport.Centralina(1, 11, 1, "Genova", 8.9f, 44.4f, new Vector<>()));
		new saveToPostGIS("127.0.0.1/expgis", "exp", "exp").writeData(oFirst);

		try (Connection oCnx = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/expgis", "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			// The tolerance of 1e-4 absorbs the change from float to double, since 8.95f read as a
			// double is not exactly 8.95.
			ResultSet oRS = oSt.executeQuery("SELECT name, ST_X(the_geom), ST_Y(the_geom) FROM centraline WHERE station_id = 10");
			assertTrue(oRS.next());
			assertEquals("Sant'Olcese", oRS.getString(1));
			assertEquals(8.95, oRS.getDouble(2), 1e-4);
			assertEquals(44.51, oRS.getDouble(3), 1e-4);
			// The sensor row carries station_id 10, the station that listed it, and class 3 as
			// given.
			oRS = oSt.executeQuery("SELECT unit FROM sensori WHERE sensor_id = 502 AND station_id = 10 AND sensor_class = 3");
			assertTrue(oRS.next());
			assertEquals("C'", oRS.getString(1));

			dataToExport oSecond = new dataToExport();
			oSecond.vctCentraline.add(new dataToExport.Centralina(2, 20, 1, "Bargagli", 9.1f, 44.45f, new Vector<>()));
			// The second export holds one station and no sensors. Afterwards only station 20
			// remains and sensori is empty, so nothing from the first export survives.
			new saveToPostGIS("127.0.0.1/expgis", "exp", "exp").writeData(oSecond);
			oRS = oSt.executeQuery("SELECT station_id FROM centraline");
			assertTrue(oRS.next());
			assertEquals(20, oRS.getInt(1));
			assertFalse(oRS.next());
			assertFalse(oSt.executeQuery("SELECT 1 FROM sensori").next());
		}
	}

	@Test
	public void aFailedExportLeavesTheExporterUsable() throws Exception
	{
		saveToPostGIS oExporter = new saveToPostGIS("127.0.0.1/expgis", "exp", "exp");
		dataToExport oTwice = new dataToExport();
		oTwice.vctCentraline.add(new dataToExport.Centralina(2, 30, 1, "Rapallo", 9.23f, 44.35f, new Vector<>()));
		// Two stations with the same id 30 make writeData throw.
		oTwice.vctCentraline.add(new dataToExport.Centralina(2, 30, 1, "Rapallo", 9.23f, 44.35f, new Vector<>()));
		try
		{
			oExporter.writeData(oTwice);
			fail("stazione ripetuta esportata");
		}
		catch (ExpException e)
		{
		}
		// With the duplicate removed, the same exporter writes again; the table then holds exactly
		// one row, station 30.
		oTwice.vctCentraline.remove(1);
		oExporter.writeData(oTwice);
		try (Connection oCnx = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/expgis", "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			ResultSet oRS = oSt.executeQuery("SELECT station_id FROM centraline");
			assertTrue(oRS.next());
			assertEquals(30, oRS.getInt(1));
			assertFalse(oRS.next());
		}
	}
}
