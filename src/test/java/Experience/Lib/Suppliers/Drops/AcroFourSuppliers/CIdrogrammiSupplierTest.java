/*
 * Stores hydrographs through CIdrogrammiSupplier on a fresh local time-series store and reads them
 * back. It checks the returned keys, queries with "-1" wildcards, per-column types, descriptions
 * and bookmarks, and deletion by key.
 */
package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Experience.Corba.Services.TimeSeries.TimeSeriesPrimaryKey;
import Experience.Data.ExpDate;
import Experience.Lib.Suppliers.Drops.SrvDROPSTest;
import Experience.Lib.TimeSeries.TimeSeriesIrr;
import Experience.Lib.TimeSeries.TimeSeriesIrrTest;
import Experience.NativeInterfaces.TimeSeriesSupplier.TimeSeriesSupplierTest;

import org.junit.BeforeClass;
import org.junit.Test;

public class CIdrogrammiSupplierTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		SrvDROPSTest.StartServer();
		// StartServer must run first, so the supplier has a running service and an empty store
		// named idrogrammi.db.
		TimeSeriesSupplierTest.NewSqliteStore("idrogrammi.db");
	}

	@Test
	public void hydrographsThroughTheTimeSeriesService() throws Exception
	{
		CIdrogrammiSupplier oSupplier = new CIdrogrammiSupplier();
		int iDateRef = new ExpDate("201302010000").GetTime();
		double[][] adTempi = { { 0 }, { 1 }, { 2 } };
		double[][] adIdrogrammi = { { 10, 1 }, { 20, 2 }, { 30, 3 } };
		// Three time rows with two values each; column 1 is declared with 4 and reads back below
		// as type M with description Livello.
		TimeSeriesPrimaryKey oKey = oSupplier.InsertIdrogramma(adTempi, adIdrogrammi, "Bisagno", "Nash", "SCEN1", "201302010000", new int[] { 1, 4 },
			new String[] { "Portata", "Livello" }, new CIdrogrammiBookmark[] { new CIdrogrammiBookmark(1, "201302010100", "picco"),
				new CIdrogrammiBookmark(3, "201302010200", "altro") });
		assertEquals("Bisagno", oKey.Nome);
		assertEquals(iDateRef, oKey.dateRef);
		oSupplier.InsertIdrogramma(adTempi, adIdrogrammi, "Entella", "Nash", "SCEN1", "201302010000", new int[] { 1, 1 },
			new CIdrogrammiBookmark[] { new CIdrogrammiBookmark(2, "201302010000", "inizio") });
		// Vara is stored under a different reference date and with no descriptions.
		oSupplier.InsertIdrogramma(adTempi, adIdrogrammi, "Vara", "Nash", "SCEN2", "201302020000", new int[] { 1, 1 });
		assertEquals("Magra", oSupplier.InsertIdrogramma(TimeSeriesIrrTest.NewSeries("Magra", iDateRef).toString()).Nome);
		// One value row against three time rows fails the insert; instead of throwing, it returns
		// a key with an empty name and -1 for dateRef and timestamp.
		TimeSeriesPrimaryKey oBad = oSupplier.InsertIdrogramma(adTempi, new double[][] { { 1, 2 } }, "X", "Nash", "S", "201302010000", new int[] { 1, 1 });
		assertEquals("", oBad.Nome);
		assertEquals(-1, oBad.dateRef);
		assertEquals(-1, oBad.timestamp);

		// Bisagno, Entella and Magra share the reference date, so the full wildcard finds 3. Nash
		// with SCEN1 finds Bisagno and Entella. Dates of -1 drop the date filter, so Vara is
		// found.
		assertEquals(3, oSupplier.Query(iDateRef, iDateRef, "-1", "-1", "-1").length);
		assertEquals(2, oSupplier.Query(iDateRef, iDateRef, "-1", "Nash", "SCEN1").length);
		assertEquals(1, oSupplier.Query(-1, -1, "Vara", "-1", "-1").length);

		TimeSeriesIrr oTs = oSupplier.GetTimeSeries("201302010000", "Bisagno", "Nash", "SCEN1")[0];
		assertArrayEquals(new float[] { 1, 2, 3 }, oTs.GetRawDataCopy(1), 0f);
		assertEquals(TimeSeriesIrr.HYDROG_TYPE.M, oTs.GetType(1));
		assertEquals("Livello", oTs.GetDescription(1));
		assertEquals(2, oTs.GetBookmarks().size());
		// The first bookmark's time is 201302010100, one hour after the reference, so iDateRef +
		// 3600.
		assertEquals(iDateRef + 3600, oTs.GetBookmarks().get(0).getTimet());
		// Without given descriptions, column 0 reads back as Descrizione0.
		assertEquals("Descrizione0", oSupplier.GetTimeSeries("201302020000", "Vara", "Nash", "SCEN2")[0].GetDescription(0));
		// The name is right but the reference date is wrong, so nothing matches.
		assertEquals(0, oSupplier.GetTimeSeries("201302010000", "Vara", "Nash", "SCEN2").length);
		assertEquals("Bisagno", oSupplier.GetTimeSeries(oKey)[0].GetName());

		oSupplier.DeleteByKey(oKey);
		assertEquals(0, oSupplier.GetTimeSeries(oKey).length);
		// Deleting Bisagno leaves 2 of the 3 series on that date.
		assertEquals(2, oSupplier.Query(iDateRef, iDateRef, "-1", "-1", "-1").length);
	}
}
