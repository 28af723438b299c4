/*
 * Runs CObservationSupplier against the station service set up by SrvDROPSTest. It checks hourly
 * series per station, per-sensor series, raw and compatible-step reads, and gridded and point
 * maps. Every expected number comes from the fixed station database, so values also appear in
 * SrvDROPSTest, for example sensor 1001 reading 1, 2, 2, 2, 2.
 */
package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Data.ExpDate;
import Experience.Lib.Suppliers.Drops.EObservationType;
import Experience.Lib.Suppliers.Drops.SrvDROPS;
import Experience.Lib.Suppliers.Drops.SrvDROPSTest;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class CObservationSupplierTest
{
	private static Vector<StationAnagEx> m_vctStations;

	@BeforeClass
	public static void start() throws Exception
	{
		SrvDROPSTest.StartServer();
		// Empty filters fetch every station once for the whole class; the tests reuse this vector.
		m_vctStations = new Vector<>(Arrays.asList(SrvDROPS.GetStationsEx(SrvDROPS.getStationServiceDataSource(), new int[0], new int[0], "")));
	}

	@Test
	public void observationsOfTheRequestedClass() throws Exception
	{
		CObservationSupplier oSupplier = new CObservationSupplier();
		ExpDate dtFrom = new ExpDate("201301312200"), dtTo = new ExpDate("201302010200");
		CObservationDatas oDatas = oSupplier.GetByDataStations(dtFrom, dtTo, 3600, m_vctStations, EObservationType.PIOGGIA);
		// 22:00 to 02:00 hourly, ends included, gives 22, 23, 00, 01 and 02: five times.
		assertEquals(5, oDatas.m_aoReferenceTimes.size());
		assertEquals(dtFrom, oDatas.m_aoReferenceTimes.get(0));
		assertEquals(2, oDatas.GetObservation(0, 4), 0);
		assertEquals(3, oDatas.GetObservation(1, 2), 0);
		// Station 2 has no rain value and reads -9998, the undefined value, not the -9999 returned
		// for out-of-range indices.
		assertEquals(-9998, oDatas.GetObservation(2, 0), 0);
		assertEquals(4, oSupplier.GetByDataStations(dtFrom, dtTo, 3600, m_vctStations, EObservationType.TEMPERATURA).GetObservation(0, 2), 0);
		// A null station list returns null rather than throwing.
		assertNull(oSupplier.GetByDataStations(dtFrom, dtTo, 3600, null, EObservationType.PIOGGIA));

		CObservationDatas_TUTTI oTutti = oSupplier.GetByDataStations_TUTTI(dtFrom, dtTo, 3600, m_vctStations, EObservationType.PIOGGIA,
			new double[] { 1001, 1011, 0 });
		assertEquals(1, oTutti.GetObservation(0, 0), 0);
		// Each requested sensor, including 0, gets a row with database id 2, and the double ids
		// come back as ints.
		assertArrayEquals(new int[] { 2, 2, 2 }, oTutti.m_a1iDB);
		assertArrayEquals(new int[] { 1001, 1011, 0 }, oTutti.m_a1iSensorID);

		DataOut oData = new DataOut();
		// The raw read returns 10800 with a 1800 s step for the first sensor. The compatible-step
		// read returns the same 10800, but its first value is -9998.
		assertEquals(10800, oSupplier.GetByDataStations_Raw(dtFrom, dtTo, m_vctStations, EObservationType.PIOGGIA, oData));
		assertEquals(1800, oData.a1iTimeStep[0]);
		assertEquals(1f, oData.a2fData[0][0], 0f);
		assertEquals(10800, oSupplier.GetByDataStations_CompatibleTimeStep(dtFrom, dtTo, m_vctStations, EObservationType.PIOGGIA, oData));
		assertEquals(-9998f, oData.a2fData[0][0], 0f);
	}

	@Test
	public void oneRowPerRequestedSensor() throws Exception
	{
		ExpDate dtFrom = new ExpDate("201301312200"), dtTo = new ExpDate("201302010200");
		CObservationDatas_TUTTI oTutti = new CObservationSupplier().GetByDataStations_TUTTI(dtFrom, dtTo, 3600, m_vctStations, EObservationType.PIOGGIA,
			new double[] { 1011 });
		// Asking for only sensor 1011 gives a single row, whose third hour holds 3.
		assertEquals(1, oTutti.m_adObservations.length);
		assertEquals(3, oTutti.m_adObservations[0][2], 0);
	}

	@Test
	public void mapsAndMarkers() throws Exception
	{
		CObservationSupplier oSupplier = new CObservationSupplier();
		SensorMapDrops oMap = oSupplier.GetMap(8.5f, 44.0f, 10.0f, 44.6f, 0.1f, 0.1f, "201301312200", "201302010200", 0.5f, 2, "");
		// Longitude 8.5..10.0 at step 0.1 gives 16 columns and latitude 44.0..44.6 gives 7 rows.
		// Cell row 2, column 4, index 2 * 16 + 4, sits at 8.9, 44.2 and reads 9.
		assertEquals(16, oMap.m_iDimX);
		assertEquals(7, oMap.m_iDimY);
		assertEquals(9f, oMap.m_afMap[2 * 16 + 4], 1e-3f);
		oMap = oSupplier.GetMapEx(8.5f, 44.0f, 10.0f, 44.6f, 0.1f, 0.1f, "201301312200", "201302010200", 0.3f, -1f, 3, "");
		assertEquals(2, oMap.m_iNumTotalStations);
		assertEquals(1, oMap.m_iNumValidStations);
		// Of 2 stations, 1 counts as valid here, and the far corner cell, index 6 * 16 + 15,
		// equals the -1f argument.
		assertEquals(-1f, oMap.m_afMap[6 * 16 + 15], 0f);
		oMap = oSupplier.GetMapEx_Filtered(8.5f, 44.0f, 10.0f, 44.6f, 0.1f, 0.1f, "201301312200", "201302010200", 0.3f, -1f, 2, "");
		// The filtered variant called with 2 counts both stations as valid.
		assertEquals(2, oMap.m_iNumValidStations);
		oMap = oSupplier.GetMapIrr(new float[] { 8.9f, 9.82f }, new float[] { 44.4f, 44.1f }, 1, 2, "201301312200", "201302010200", 0.1f, 3, "");
		assertEquals(2, oMap.m_iDimY);
		// Two points make one column of 2 rows: the first reads 12.5 / 3 and the second -9998.
		assertEquals(12.5f / 3, oMap.m_afMap[0], 1e-3f);
		assertEquals(-9998f, oMap.m_afMap[1], 0f);
		oMap = oSupplier.GetMapIrrEx(new float[] { 8.9f }, new float[] { 44.4f }, 1, 1, "201301312200", "201302010200", 0.1f, 3, "", -2f);
		assertEquals(2, oMap.m_iNumTotalStations);
		assertEquals(1, oMap.m_iNumValidStations);
		assertEquals(-9999f, oSupplier.GetNoDataValue(), 0f);
		// No-data and undefined are distinct markers, -9999 and -9998.
		assertEquals(-9998f, oSupplier.GetUndefValue(), 0f);
	}
}
