/*
 * Runs the same store API against PostgreSQL through pg_TimeSeriesSupplier, whose settings file
 * each test writes into a temporary folder. Before each test the "Dati" table is emptied over JDBC
 * with the same credentials. Insert here takes two more numbers, and the expectations treat the
 * first as the version's timestamp. The tests also cover transactions, raw compressed inserts,
 * backup and restore of records, and export of rows as SQL for a SQLite store.
 */
package Experience.NativeInterfaces.TimeSeriesSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Experience.Corba.Services.TimeSeries.TimeSeriesPrimaryKey;
import Experience.Lib.TimeSeries.TimeSeriesIrr;
import Experience.Lib.TimeSeries.TimeSeriesIrrTest;
import Experience.Lib.TimeSeries.TimeSeriesRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.zip.Deflater;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class pg_TimeSeriesSupplierTest
{
	@Rule
	public TemporaryFolder m_oFolder = new TemporaryFolder();
	private pg_TimeSeriesSupplier m_oStore;

	@Before
	public void emptyStore() throws Exception
	{
		File oConf = m_oFolder.newFile("pg.conf");
		Files.writeString(oConf.toPath(), "PostgresDatabase=127.0.0.1/expgis\nPostgresUser=exp\nPostgresPass=exp\n");
		m_oStore = new pg_TimeSeriesSupplier(oConf.getPath());
		try (Connection oCnx = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/expgis", "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			// Quoted, as PostgreSQL folds unquoted names to lower case.
			oSt.executeUpdate("DELETE FROM \"Dati\"");
		}
	}

	@Test
	public void versionsQueriesAndDeletes() throws Exception
	{
		TimeSeriesIrr oTs = TimeSeriesIrrTest.NewSeries("Bisagno", 7200);
		TimeSeriesSupplier.TimeSeries_PrimaryKey oKey = m_oStore.Insert(oTs, "gw1", 100, 100);
		oTs.Append(new int[] { 20000 }, new float[][] { { 8 }, { 9 } });
		// With autocommit off, the second version is stored only at commit.
		m_oStore.setAutoCommit(false);
		m_oStore.Insert(oTs, "gw2", 200, 201);
		m_oStore.commit();
		m_oStore.setAutoCommit(true);
		byte[] abText = TimeSeriesIrrTest.NewSeries("Entella", 3600).toString().getBytes("UTF-8");
		Deflater oDeflater = new Deflater();
		oDeflater.setInput(abText);
		oDeflater.finish();
		// One deflate call after finish fills the buffer only while the zlib output fits in the
		// text length plus 64 bytes; iLen trims the buffer to what was written.
		byte[] abCompr = new byte[abText.length + 64];
		int iLen = oDeflater.deflate(abCompr);
		// Insert_Raw gets the text length before compression and the compressed bytes.
		m_oStore.Insert_Raw(3600, "Entella", "Nash", "SCEN=1", 300, 300, "gw3", abText.length, java.util.Arrays.copyOf(abCompr, iLen));

		assertEquals(3, m_oStore.Get(oKey).GetNumDati());
		assertEquals(4, m_oStore.Get(7200, "Bisagno", "Nash", "SCEN=1").GetNumDati());
		// 199 falls between the versions at 100 and 200, so the first is returned; 99 precedes
		// both.
		assertEquals(3, m_oStore.GetLastAt(7200, "Bisagno", "Nash", "SCEN=1", 199).GetNumDati());
		assertNull(m_oStore.GetLastAt(7200, "Bisagno", "Nash", "SCEN=1", 99));
		assertEquals("Entella", m_oStore.Get(3600, "Entella", "Nash", "SCEN=1").GetName());

		assertEquals(3, m_oStore.Query("-1", "Nash", "-1", -1, -1).length);
		// The last two numbers bound the reference date, here 7000 to 8000, which takes both
		// Bisagno versions at 7200; the newer one, 200, comes first.
		TimeSeriesSupplier.TimeSeries_PrimaryKey[] aoKeys = m_oStore.Query("Bisagno", "-1", "-1", 7000, 8000);
		assertEquals(2, aoKeys.length);
		assertEquals(200, aoKeys[0].GetTimestamp());
		assertEquals(7200, m_oStore.GetLatestDateRefAvailable("-1", "-1", "-1"));
		assertEquals(3600, m_oStore.GetLatestDateRefAvailable("Entella", "Nash", "SCEN=1"));

		m_oStore.DeleteByKey(new TimeSeriesPrimaryKey("Bisagno", "Nash", "SCEN=1", 7200, 200));
		assertEquals(3, m_oStore.Get(7200, "Bisagno", "Nash", "SCEN=1").GetNumDati());

		// 29 series at reference date 0 make 31 in all; the test expects DeleteByProcedure to
		// remove none of these 31, and all of them once S0 is deleted and 30 remain.
		for (int i = 0; i < 29; i++)
			m_oStore.Insert(TimeSeriesIrrTest.NewSeries("S" + i, 0), "gw", 10, 10);
		m_oStore.DeleteByProcedure("Nash");
		assertEquals(31, m_oStore.Query("-1", "-1", "-1", -1, -1).length);
		m_oStore.DeleteByKey(new TimeSeriesPrimaryKey("S0", "Nash", "SCEN=1", 0, 10));
		m_oStore.DeleteByProcedure("Nash");
		assertEquals(0, m_oStore.Query("-1", "-1", "-1", -1, -1).length);
	}

	@Test
	public void nativesAndSqliteExport() throws Exception
	{
		TimeSeriesSupplier.TimeSeries_PrimaryKey oKey = m_oStore.Insert(TimeSeriesIrrTest.NewSeries("Bisagno", 7200), "gw1", 100, 100);
		m_oStore.Insert(TimeSeriesIrrTest.NewSeries("Entella", 7200), "gw1", 100, 100);
		m_oStore.Insert(TimeSeriesIrrTest.NewSeries("Magra", 3600), "gw1", 100, 100);
		// Distinct reference dates of the three series, ascending.
		assertArrayEquals(new int[] { 3600, 7200 }, m_oStore.GetReferenceDatesBetween(0, 7200));

		TimeSeriesRecord[] aoRecords = m_oStore.GetRecordData(7200);
		assertEquals(2, aoRecords.length);
		m_oStore.DeleteByKey(new TimeSeriesPrimaryKey("Bisagno", "Nash", "SCEN=1", 7200, 100));
		m_oStore.DeleteByKey(new TimeSeriesPrimaryKey("Entella", "Nash", "SCEN=1", 7200, 100));
		assertArrayEquals(new int[] { 3600 }, m_oStore.GetReferenceDatesBetween(0, 7200));
		assertEquals(2, m_oStore.RestoreRecordData(aoRecords));
		assertEquals("gw1", m_oStore.Get(oKey).GetGateway());

		ByteArrayOutputStream oOut = new ByteArrayOutputStream();
		// Statements for the rows with dateref 7200, one per line, as the split below expects.
		m_oStore.getInsertStatements4Sqlite("Dati", "dateref = 7200", new PrintStream(oOut, true, "UTF-8"));
		// Rewrites the shared SQLite settings; the new TimeSeriesSupplier is the only thing that
		// touches the deleted file before the INSERTs, so the Dati table they fill comes from it.
		File oDb = TimeSeriesSupplierTest.NewSqliteStore("timeseries-export.db");
		TimeSeriesSupplier oSqlite = new TimeSeriesSupplier();
		assertEquals(0, oSqlite.GetReferenceDatesBetween(0, 10000).length);
		try (Connection oCnx = DriverManager.getConnection("jdbc:sqlite:" + oDb); Statement oSt = oCnx.createStatement())
		{
			for (String sLine : oOut.toString("UTF-8").split("\n"))
				oSt.executeUpdate(sLine);
		}
		// Both rows with dateref 7200 arrive, and the decoded Bisagno keeps its first bookmark.
		assertEquals(2, oSqlite.Query("-1", "-1", "-1", -1, -1).length);
		TimeSeriesIrr oTs = oSqlite.Get(7200, "Bisagno", "Nash", "SCEN=1");
		assertTrue(oTs.IsValid());
		assertEquals("picco", oTs.GetBookmarks().get(0).getDescription());
	}
}
