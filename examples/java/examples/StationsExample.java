/*
 * Prints each rain-gauge station of the station service with its rainfall over a time range at a
 * step of 3600. It points SrvDROPS at the ExpDrops application named by the first two arguments,
 * then calls Init, then fetches the station registry. It then asks CObservationSupplier for
 * observations of that same station list, indexed by station position and by reference time.
 */
package examples;

import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Data.ExpDate;
import Experience.Lib.Suppliers.Drops.EObservationType;
import Experience.Lib.Suppliers.Drops.SrvDROPS;
import Experience.Lib.Suppliers.Drops.AcroFourSuppliers.CObservationDatas;
import Experience.Lib.Suppliers.Drops.AcroFourSuppliers.CObservationSupplier;

import java.util.Arrays;
import java.util.Vector;

/**
 * Esempio: le stazioni con pluviometro del servizio e la loro pioggia oraria.
 * Argomenti: host e porta dell'applicazione ExpDrops, data iniziale e finale (yyyyMMddHHmm).
 */
public class StationsExample
{
	public static void main(String[] args) throws Exception
	{
		SrvDROPS.setSrvExpDropsApp(args[0]);
		SrvDROPS.setPortExpDropsApp(Integer.parseInt(args[1]));
		SrvDROPS.Init();

		// The filter value 2 is the code of SensorClass.PLUVIOMETRO, matching the PIOGGIA
		// observation type asked for below.
		Vector<StationAnagEx> vctStations = new Vector<>(Arrays.asList(
			SrvDROPS.GetStationsEx(SrvDROPS.getStationServiceDataSource(), new int[0], new int[] { 2 }, "")));
		// The same vector is passed on, so the loop index iStation matches the first index of
		// GetObservation.
		CObservationDatas oDatas = new CObservationSupplier().GetByDataStations(new ExpDate(args[2]), new ExpDate(args[3]), 3600, vctStations,
			EObservationType.PIOGGIA);
		for (int iStation = 0; iStation < vctStations.size(); iStation++)
		{
			StationAnagEx oStation = vctStations.get(iStation);
			System.out.println(oStation.m_sName + " (" + oStation.m_fLon + ", " + oStation.m_fLat + ")");
			for (int iTime = 0; iTime < oDatas.m_aoReferenceTimes.size(); iTime++)
				System.out.println("  " + oDatas.m_aoReferenceTimes.get(iTime) + "  " + oDatas.GetObservation(iStation, iTime) + " mm");
		}
		// Ends the process explicitly instead of waiting for any remaining non-daemon threads.
		System.exit(0);
	}
}
