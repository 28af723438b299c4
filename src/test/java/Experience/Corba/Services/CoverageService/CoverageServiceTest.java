/*
 * Integration test of the coverage service reached over CORBA. start() brings up the drops server
 * and a host server on port 1922 loaded with a temporary coverage file, asks ExpDropsClient for
 * the service IOR and turns it into one shared object reference. Both tests narrow that same
 * reference, one to CoverageService and one to SatCoverageService, and check the results against
 * the file's contents, so they rely on start() having run first.
 */
package Experience.Corba.Services.CoverageService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Experience.Data.ExpDate;
import Experience.Lib.Suppliers.Drops.SrvDROPSTest;
import Experience.Lib.Util.ExpDropsClient.ExpDropsClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;

import stubs.HostServer;

public class CoverageServiceTest
{
	private static int m_iDtRef;
	private static org.omg.CORBA.Object m_oObject;

	@BeforeClass
	public static void start() throws Exception
	{
		SrvDROPSTest.StartServer();
		File oFile = File.createTempFile("coverage", ".txt");
		// As the assertions below show, the header line gives type SST, its reference date, a 3 by
		// 2 grid, origin 8.0 / 44.5 and a 0.5 step; the two SUB lines give six values each, row by
		// row.
		Files.writeString(oFile.toPath(), "COVERAGE;SST;201302011200;3;2;8.0;44.5;0.5;0.5\nMETA;unit;K\nMETA;source;MSG\n"
			+ "SUB;mean;280 281 282 283 284 285\nSUB;max;290 291 292 293 294 295\n");
		// This port is the one the lookup below asks, and it equals the client's default port.
		HostServer.Start(1922, new String[] { "COVERAGE=" + oFile });
		m_iDtRef = new ExpDate("201302011200").GetTime();
		String sIOR = new ExpDropsClient("127.0.0.1", 1922).GetServiceIOR("CoverageService");
		m_oObject = ORB.init(new String[0], null).string_to_object(sIOR);
	}

	@Test
	public void coverageThroughTheHandKeptStub() throws Exception
	{
		CoverageService oService = CoverageServiceHelper.narrow(m_oObject);
		assertTrue(oService instanceof _CoverageServiceStub);
		assertArrayEquals(new String[] { "SST" }, oService.GetCapabilities().m_asTypes);
		assertArrayEquals(new String[] { "SST" }, oService.GetTypes(m_iDtRef - 60, m_iDtRef));
		// A window starting one second after the only reference date finds nothing.
		assertEquals(0, oService.GetTypes(m_iDtRef + 1, m_iDtRef + 60).length);
		assertArrayEquals(new int[] { m_iDtRef }, oService.GetReferenceDates("SST", 0, m_iDtRef));
		assertArrayEquals(new String[] { "mean", "max" }, oService.GetSubTypes("SST", m_iDtRef));
		assertEquals("K", oService.GetMetadata("SST", m_iDtRef)[0].m_sValue);
		assertTrue(oService.PublishWMS("SST", "max", m_iDtRef, "0", m_iDtRef).startsWith("SST:max:201302011200"));
		try
		{
			oService.GetReferenceDates("NDVI", 0, m_iDtRef);
			fail("tipo sconosciuto trovato");
		}
		catch (DataNotFoundException e)
		{
		}
		try
		{
			// A start after the end raises CoverageServiceException, which is distinct from the
			// DataNotFoundException raised for an unknown type.
			oService.GetReferenceDates("SST", m_iDtRef, 0);
			fail("intervallo rovesciato accettato");
		}
		catch (CoverageServiceException e)
		{
		}
	}

	@Test
	public void satelliteOperationsThroughTheHandKeptPOA() throws Exception
	{
		SatCoverageService oService = SatCoverageServiceHelper.narrow(m_oObject);
		Point oDim = oService.GetDim("SST", "mean", m_iDtRef);
		assertEquals(3, oDim.m_dX, 0);
		assertEquals(2, oDim.m_dY, 0);
		assertArrayEquals(new float[] { 280, 281, 282, 283, 284, 285 }, oService.GetRaster("SST", "mean", m_iDtRef).m_afValues, 0f);
		// The max rows are 290 291 292 and 293 294 295, so the expected 292, 295 is column 2, one
		// column wide and two rows tall; a width of 2 from column 2 passes the third column and is
		// refused below.
		assertArrayEquals(new float[] { 292, 295 }, oService.GetRasterTile("SST", "max", m_iDtRef, 2, 0, 1, 2).m_afValues, 0f);
		try
		{
			oService.GetRasterTile("SST", "max", m_iDtRef, 2, 0, 2, 2);
			fail("tassello fuori griglia accettato");
		}
		catch (CoverageServiceException e)
		{
		}
		assertEquals("WGS84", oService.GetDatum("SST", m_iDtRef).m_sName);
		// Pixel (2,1) maps to longitude 8.0 + 2*0.5 = 9.0 and latitude 44.5 - 1*0.5 = 44.0, so
		// rows run south from the top edge; GetPixelPos maps the point back to column 2.
		Point oGeo = oService.GetGeoPos("SST", m_iDtRef, new Point(2, 1));
		assertEquals(9.0, oGeo.m_dX, 1e-9);
		assertEquals(44.0, oGeo.m_dY, 1e-9);
		assertEquals(2, oService.GetPixelPos("SST", m_iDtRef, oGeo).m_dX, 1e-9);
		assertFalse(oService.IsCrossingMeridianAt180("SST", m_iDtRef));
		// The grids are laid out row by row, with the top row at latitude 44.5 first.
		assertArrayEquals(new float[] { 8, 8.5f, 9, 8, 8.5f, 9 }, oService.GetLonGrid("SST", m_iDtRef), 0f);
		assertArrayEquals(new float[] { 44.5f, 44.5f, 44.5f, 44, 44, 44 }, oService.GetLatGrid("SST", m_iDtRef), 0f);
		try
		{
			oService.GetLatGrid("SST", m_iDtRef + 1);
			fail("data sconosciuta trovata");
		}
		catch (DataNotFoundException e)
		{
		}
	}
}
