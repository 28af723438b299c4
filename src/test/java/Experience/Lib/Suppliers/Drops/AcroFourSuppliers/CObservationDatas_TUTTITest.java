/*
 * Checks how CObservationDatas_TUTTI indexes observations by station and time, and that the export
 * classes keep what they are given.
 */
package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Data.ExpDate;
import Experience.Lib.Util.Anag2PostGIS.dataToExport;

import java.util.Vector;

import org.junit.Test;

public class CObservationDatas_TUTTITest
{
	@Test
	public void observationInRangeOrMissing()
	{
		CObservationDatas_TUTTI oDatas = new CObservationDatas_TUTTI();
		oDatas.m_aoDataStation.add(new StationAnagEx());
		oDatas.m_aoDataStation.add(new StationAnagEx());
		for (int i = 0; i < 3; i++)
			oDatas.m_aoReferenceTimes.add(new ExpDate(3600 * i));
		oDatas.m_adObservations = new double[][] { { 1, 2, 3 }, { 4, 5, 6 } };
		// Rows are stations and columns are times, so (1, 2) is { 4, 5, 6 }[2] = 6. Station 2 of 2
		// and time 3 of 3 are out of range, and both give -9999.
		assertEquals(6, oDatas.GetObservation(1, 2), 0);
		assertEquals(-9999, oDatas.GetObservation(2, 0), 0);
		assertEquals(-9999, oDatas.GetObservation(0, 3), 0);
	}

	@Test
	public void exportKeepsTheGivenSensors()
	{
		Vector<dataToExport.Sensore> vctSensori = new Vector<>();
		vctSensori.add(new dataToExport.Sensore(11, 2, "mm"));
		dataToExport oData = new dataToExport();
		oData.vctCentraline.add(new dataToExport.Centralina(2, 100, 5, "Genova", 8.9f, 44.4f, vctSensori));
		// The same Vector instance is kept, not a copy, and the third constructor argument reads
		// back as iIDFornitore.
		assertSame(vctSensori, oData.vctCentraline.get(0).vctSensori);
		assertEquals(5, oData.vctCentraline.get(0).iIDFornitore);
	}
}
