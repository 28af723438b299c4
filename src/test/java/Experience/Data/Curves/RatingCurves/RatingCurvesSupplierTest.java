/*
 * Fills two system Preferences nodes with rating-curve entries. It then checks lookup by name and
 * by sensor id, with and without a database filter, through two supplier classes, each of which
 * sees only its own node.
 */
package Experience.Data.Curves.RatingCurves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Experience.Lib.Exceptions.ExpException;

import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

public class RatingCurvesSupplierTest
{
	@BeforeClass
	public static void fillRegistry() throws Exception
	{
		Preferences oCurves = Preferences.systemRoot().node("Data/RatingCurves");
		// clear() drops keys left by earlier runs, so each run starts from exactly these entries.
		oCurves.clear();
		// As the lookups below show, the first field is the database and the second is the sensor
		// id.
		oCurves.put("Bisagno_Firpo", "1;205;0.5;1.8");
		oCurves.put("Entella_Panesi", "2;205;0.7;1.6");
		Preferences oOther = Preferences.systemRoot().node("Data/Rating_Curves");
		oOther.clear();
		oOther.put("Magra_Calamazza", "2;311");
	}

	@Test
	public void findsCurvesByNameAndSensor() throws ExpException
	{
		RatingCurvesSupplier oAll = new RatingCurvesSupplier();
		// Name lookup ignores case.
		assertEquals("Bisagno_Firpo", oAll.GetRatingCurveByName("bisagno_firpo").getName());
		assertNull(oAll.GetRatingCurveByName("Vara"));
		// With no database filter, sensor 205 matches both curves, and the database 1 entry is the
		// one returned.
		assertEquals("Bisagno_Firpo", oAll.GetRatingCurveBySensorId(205).getName());
		assertEquals("Entella_Panesi", oAll.GetRatingCurveBySensorId(2, 205).getName());
		assertNull(oAll.GetRatingCurveBySensorId(3, 205));

		// A supplier built for database 2 sees only that database's curves.
		RatingCurvesSupplier oDB2 = new RatingCurvesSupplier(2);
		assertNull(oDB2.GetRatingCurveByName("Bisagno_Firpo"));
		assertEquals("Entella_Panesi", oDB2.GetRatingCurveBySensorId(205).getName());

		// The Data/Rating_Curves entry has no fields after the sensor id, and this supplier finds
		// it but not the Data/RatingCurves entries.
		Rating_CurvesSupplier oOther = new Rating_CurvesSupplier(2);
		assertEquals(311, oOther.GetRatingCurveBySensorId(311).getHydrometerId());
		assertNull(oOther.GetRatingCurveByName("Entella_Panesi"));
	}
}
