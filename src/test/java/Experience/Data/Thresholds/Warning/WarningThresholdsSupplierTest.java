/*
 * Integration tests against a PostGIS database. fillTables empties and refills warning_areas and
 * warning_thresholds, and each test builds its own WarningThresholdsSupplier over the same tables.
 * Area 1 spans longitude 8 to 9 and area 2 spans 8.5 to 10, so a gauge at 8.7 lies in both. Rows
 * with sensor_id 7 or 8 are point thresholds of a feature, and rows with -1 apply to the whole
 * feature. Rows that tests insert remain for later tests, because only fillTables clears the
 * tables, so each test uses a layer or area of its own.
 */
package Experience.Data.Thresholds.Warning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Experience.Data.Thresholds.DataThresholds;
import Experience.Data.Thresholds.Threshold;
import Experience.Lib.Services.StationService.SensorClass;

import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class WarningThresholdsSupplierTest
{
	static final String HOST_DB = "127.0.0.1/expgis";

	@BeforeClass
	public static void fillTables() throws Exception
	{
		try (Connection oCnx = DriverManager.getConnection("jdbc:postgresql://" + HOST_DB, "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			// Both tables are emptied so that the tests start from only the rows below.
			oSt.executeUpdate("DELETE FROM warning_thresholds; DELETE FROM warning_areas;");
			oSt.executeUpdate("INSERT INTO warning_areas VALUES (1, ST_GeomFromText('POLYGON((8 44, 9 44, 9 45, 8 45, 8 44))')),"
				+ " (2, ST_GeomFromText('POLYGON((8.5 44, 10 44, 10 45, 8.5 45, 8.5 44))'))");
			oSt.executeUpdate("INSERT INTO warning_thresholds (name, value, type, color, sensor_id, db_id, feature_id, severity, sensor_class, feature_layer) VALUES"
				+ " ('Rossa_2', 50, 0, '255;0;0', 7, 0, 1, 2, 2, 'warning_areas'),"
				+ " ('Gialla_1', 20, 1, '255;255;0', 7, 0, 1, 1, 2, 'warning_areas'),"
				+ " ('Arancio_1', 30, 0, '255;128;0', 8, 0, 2, 1, 2, 'warning_areas'),"
				+ " ('Area_1', 10, 0, '0;0;255', -1, -1, 1, 0, 2, 'warning_areas'),"
				+ " ('Area_2', 15, 0, '0;0;255', -1, -1, 1, 0, 2, 'warning_areas'),"
				+ " ('Area_1', 12, 2, '0;255;0', -1, -1, 2, 0, 2, 'warning_areas')");
		}
	}

	@Test
	public void pointThresholdsOfTheFirstFeatureContainingTheGauge()
	{
		WarningThresholdsSupplier oSupplier = new WarningThresholdsSupplier(HOST_DB, "exp", "exp");
		// 8.7,44.5 lies in areas 1 and 2, yet only area 1's point rows for sensor 7 come back: the
		// first feature containing the gauge is the one used.
		SensorDataThresholds oThrs = oSupplier.getSensorThresholds(SensorClass.PLUVIOMETRO, 8.7f, 44.5f);
		Vector<Threshold> vctThrs = oThrs.getThresholds();
		assertEquals(2, vctThrs.size());
		Threshold oFirst = vctThrs.get(0);
		// Gialla_1 comes first although it was inserted second: 20 with severity 1 precedes 50
		// with severity 2.
		assertEquals("Gialla_1", oFirst.getName());
		assertEquals(20f, oFirst.getValue(), 0f);
		// Type code 1 reads as Percentuale, and colour 255;255;0 reads as Color.YELLOW.
		assertEquals(Threshold.ThresholdType.Percentuale, oFirst.getType());
		assertEquals(Color.YELLOW, oFirst.getColor());
		assertEquals(1, oFirst.getSeverity());
		assertEquals(2, vctThrs.get(1).getSeverity());
		// 60 passes both 20 and 50, giving index 2.
		assertEquals(2, oThrs.getThresholdIndex(60f));

		// At 9.5 only area 2 contains the point, and its point row is Arancio_1.
		assertEquals("Arancio_1", oSupplier.getSensorThresholds(SensorClass.PLUVIOMETRO, 9.5f, 44.5f).getThresholds().get(0).getName());
		// Outside every area the result is null, not an empty group.
		assertNull(oSupplier.getSensorThresholds(SensorClass.PLUVIOMETRO, 12f, 44.5f));
		// Thermometers get no point thresholds, even inside area 1.
		assertNull(oSupplier.getSensorThresholds(SensorClass.TERMOMETRO, 8.2f, 44.2f));
	}

	@Test
	public void aThermometerBesideACachedGaugeHasNoPointThresholds()
	{
		WarningThresholdsSupplier oSupplier = new WarningThresholdsSupplier(HOST_DB, "exp", "exp");
		// The gauge lookup at the same spot runs first, and the thermometer call must still get
		// null, so a result for one sensor class is not reused for another.
		oSupplier.getSensorThresholds(SensorClass.PLUVIOMETRO, 8.3f, 44.3f);
		assertNull(oSupplier.getSensorThresholds(SensorClass.TERMOMETRO, 8.3f, 44.3f));
	}

	@Test
	public void aBadRowLeavesTheGaugeWithoutThresholds() throws Exception
	{
		try (Connection oCnx = DriverManager.getConnection("jdbc:postgresql://" + HOST_DB, "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			oSt.executeUpdate("INSERT INTO warning_areas VALUES (3, ST_GeomFromText('POLYGON((20 44, 21 44, 21 45, 20 45, 20 44))'))");
			// The colour of the second row is not R;G;B, and the whole group, including the valid
			// Gialla row, is expected to be dropped.
			oSt.executeUpdate("INSERT INTO warning_thresholds (name, value, type, color, sensor_id, db_id, feature_id, severity, sensor_class, feature_layer) VALUES"
				+ " ('Gialla', 20, 1, '255;255;0', 9, 0, 3, 1, 2, 'warning_areas'), ('Rossa', 50, 0, 'rosso', 9, 0, 3, 2, 2, 'warning_areas')");
		}
		assertNull(new WarningThresholdsSupplier(HOST_DB, "exp", "exp").getSensorThresholds(SensorClass.PLUVIOMETRO, 20.5f, 44.5f));
	}

	@Test
	public void oneGroupPerFeature()
	{
		// Only rows that apply to a whole feature count: Area_1 and Area_2 for feature 1 and
		// Area_1 for feature 2, so two groups and three thresholds; the point rows are left out,
		// including those added by other tests.
		Vector<DataThresholds> vctGroups = new WarningThresholdsSupplier(HOST_DB, "exp", "exp").getFeaturesThresholds(SensorClass.PLUVIOMETRO, "warning_areas");
		assertEquals(2, vctGroups.size());
		int iTotal = 0;
		for (DataThresholds oGroup : vctGroups)
		{
			FeatureDataThresholds oFeature = (FeatureDataThresholds) oGroup;
			iTotal += oFeature.getThresholds().size();
			if (oFeature.getFeatureId() == 2)
				assertEquals(Threshold.ThresholdType.Gradiente, oFeature.getThresholds().get(0).getType());
		}
		assertEquals(3, iTotal);
	}

	@Test
	public void anUpdatedThresholdStaysInItsFeatureGroup() throws Exception
	{
		try (Connection oCnx = DriverManager.getConnection("jdbc:postgresql://" + HOST_DB, "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			oSt.executeUpdate("INSERT INTO warning_thresholds (name, value, type, color, sensor_id, db_id, feature_id, severity, sensor_class, feature_layer) VALUES"
				+ " ('A', 1, 0, '0;0;0', -1, -1, 201, 0, 2, 'updated_areas'), ('B', 2, 0, '0;0;0', -1, -1, 201, 0, 2, 'updated_areas'),"
				+ " ('A', 3, 0, '0;0;0', -1, -1, 202, 0, 2, 'updated_areas'), ('B', 4, 0, '0;0;0', -1, -1, 202, 0, 2, 'updated_areas')");
			// Only the value changes, and the groups must keep their shape afterwards.
			oSt.executeUpdate("UPDATE warning_thresholds SET value = 5 WHERE feature_layer = 'updated_areas' AND feature_id = 201 AND name = 'A'");
		}
		Vector<DataThresholds> vctGroups = new WarningThresholdsSupplier(HOST_DB, "exp", "exp").getFeaturesThresholds(SensorClass.PLUVIOMETRO, "updated_areas");
		assertEquals(2, vctGroups.size());
		// Groups come in feature-id order, 201 before 202, and the updated row stays in its group
		// instead of forming one of its own.
		assertEquals(201, ((FeatureDataThresholds) vctGroups.get(0)).getFeatureId());
		assertEquals(2, vctGroups.get(0).getThresholds().size());
	}
}
