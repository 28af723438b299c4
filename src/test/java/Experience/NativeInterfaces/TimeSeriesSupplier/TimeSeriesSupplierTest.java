/*
 * Exercises TimeSeriesSupplier on a SQLite file. Before each test, NewSqliteStore deletes the file
 * and points the shared expTimeSeries.conf at it. The tests insert series built by
 * TimeSeriesIrrTest.NewSeries and read versions back by key and by name. They also query with "-1"
 * or -1 as wildcards and copy records from one file to another. pg_TimeSeriesSupplierTest also
 * uses NewSqliteStore as the target of its export.
 */
package Experience.NativeInterfaces.TimeSeriesSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Experience.Corba.Services.TimeSeries.TimeSeriesPrimaryKey;
import Experience.Lib.TimeSeries.TimeSeriesIrr;
import Experience.Lib.TimeSeries.TimeSeriesIrrTest;
import Experience.Lib.TimeSeries.TimeSeriesRecord;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class TimeSeriesSupplierTest
{
	public static final File CONFIG = new File("/usr/local/bin/Experience/etc/expTimeSeries.conf");

	/** Points the native store at a new, empty SQLite file. */
	public static File NewSqliteStore(String sName) throws Exception
	{
		File oDb = new File("target", sName).getAbsoluteFile();
		// Deleted so the store starts empty.
		oDb.delete();
		CONFIG.getParentFile().mkdirs();
		Files.writeString(CONFIG.toPath(), "SqliteDatabase = " + oDb + "\n");
		return oDb;
	}

	@Before
	public void emptyStore() throws Exception
	{
		NewSqliteStore("timeseries-sqlite.db");
	}

	@Test
	public void insertGetAndQuery() throws Exception
	{
		TimeSeriesSupplier oStore = new TimeSeriesSupplier();
		TimeSeriesIrr oTs = TimeSeriesIrrTest.NewSeries("Bisagno", 7200);
		TimeSeriesSupplier.TimeSeries_PrimaryKey oKey = oStore.Insert(oTs, "gw1");
		assertTrue(oKey.IsValid());
		assertTrue(oStore.Insert(TimeSeriesIrrTest.NewSeries("Entella", 3600), "gw1").IsValid());
		// A timeline of two instants against a single value: the store is expected to refuse it
		// with an invalid key.
		TimeSeriesIrr oInvalid = new TimeSeriesIrr() {{ m_tTimeline = new int[] { 0, 1 }; m_arrDati = new float[][] { { 1 } }; }};
		assertFalse(oStore.Insert(oInvalid, "gw1").IsValid());

		// The inserts are more than a second apart, so the second Bisagno version gets a later
		// timestamp, and GetLastAt with that timestamp minus one finds the first version.
		Thread.sleep(1100);
		oTs.SetScenario("SCEN=1");
		// One more instant with one value per row gives four data against three.
		oTs.Append(new int[] { 20000 }, new float[][] { { 8 }, { 9 } });
		TimeSeriesSupplier.TimeSeries_PrimaryKey oKey2 = oStore.Insert(oTs, "gw2");

		TimeSeriesIrr oFirst = oStore.Get(oKey);
		assertEquals(3, oFirst.GetNumDati());
		assertEquals("gw1", oFirst.GetGateway());
		assertEquals(oKey.GetTimestamp(), oFirst.GetTimestamp());
		TimeSeriesIrr oLatest = oStore.Get(7200, "Bisagno", "Nash", "SCEN=1");
		assertEquals(4, oLatest.GetNumDati());
		assertEquals(oKey2.GetTimestamp(), oLatest.GetTimestamp());
		assertEquals(3, oStore.GetLastAt(7200, "Bisagno", "Nash", "SCEN=1", oKey2.GetTimestamp() - 1).GetNumDati());
		assertNull(oStore.Get(7200, "Vara", "Nash", "SCEN=1"));

		// Two Bisagno versions and Entella; the refused series is not stored.
		assertEquals(3, oStore.Query("-1", "-1", "-1", -1, -1).length);
		TimeSeriesSupplier.TimeSeries_PrimaryKey[] aoKeys = oStore.Query("Bisagno", "-1", "SCEN=1", 7200, -1);
		assertEquals(2, aoKeys.length);
		// The newest version comes first.
		assertEquals(oKey2.GetTimestamp(), aoKeys[0].GetTimestamp());
		assertEquals(0, oStore.Query("-1", "-1", "-1", 7201, -1).length);
		assertEquals(7200, oStore.GetLatestDateRefAvailable("-1", "Nash", "-1"));
		assertEquals(3600, oStore.GetLatestDateRefAvailable("Entella", "-1", "-1"));
		// Distinct reference dates in ascending order; with 3601 to 7200, the 7200 at the upper
		// bound is kept, and 3600 falls below the lower bound.
		assertArrayEquals(new int[] { 3600, 7200 }, oStore.GetReferenceDatesBetween(0, 10000));
		assertArrayEquals(new int[] { 7200 }, oStore.GetReferenceDatesBetween(3601, 7200));
	}

	@Test
	public void recordsBackupAndRestoreAndDeletes() throws Exception
	{
		TimeSeriesSupplier oStore = new TimeSeriesSupplier();
		TimeSeriesSupplier.TimeSeries_PrimaryKey oKey = oStore.Insert(TimeSeriesIrrTest.NewSeries("Bisagno", 7200), "gw1");
		oStore.Insert(TimeSeriesIrrTest.NewSeries("Entella", 7200), "gw1");
		oStore.Insert(TimeSeriesIrrTest.NewSeries("Magra", 3600), "gw1");

		TimeSeriesRecord[] aoRecords = oStore.GetRecordData(7200);
		assertEquals(2, aoRecords.length);
		assertEquals("Bisagno", aoRecords[0].m_sNomeSezione);
		// The same oStore is expected to see the new, empty file at once.
		NewSqliteStore("timeseries-restored.db");
		assertEquals(0, oStore.Query("-1", "-1", "-1", -1, -1).length);
		assertEquals(2, oStore.RestoreRecordData(aoRecords));
		// The key from the first file still finds the restored Bisagno, so restoring keeps its
		// timestamp and gateway.
		assertEquals("gw1", oStore.Get(oKey).GetGateway());
		assertEquals(2, oStore.Query("-1", "-1", "-1", -1, -1).length);

		TimeSeriesPrimaryKey oCorbaKey = new TimeSeriesPrimaryKey("Bisagno", "Nash", "SCEN=1", 7200, oKey.GetTimestamp());
		oStore.DeleteByKey(oCorbaKey);
		assertNull(oStore.Get(oKey));
		assertEquals(1, oStore.Query("-1", "-1", "-1", -1, -1).length);
		// Removes the remaining Entella, whose procedure is also Nash.
		oStore.DeleteByProcedure("Nash");
		assertEquals(0, oStore.Query("-1", "-1", "-1", -1, -1).length);
	}
}
