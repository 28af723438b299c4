/*
 * Writes two 40x40 MSG channel images to a temp file and publishes the file to the host server
 * under the key MSG. It then checks CMSGSupplier's pixel counts, the products derived from them,
 * and the lon/lat reprojections. Each Direct method must match the same computation applied to a
 * GetPixelCount result. The count at column x, row y is x + 10 * y, so any expected value can be
 * traced by hand.
 */
package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Experience.Corba.StructuresDefinition.MSGBrowserElement;
import Experience.Lib.Suppliers.Drops.MSG.MSGPixelCount;
import Experience.Lib.Suppliers.Drops.MSG.MSGProductBrightness;
import Experience.Lib.Suppliers.Drops.MSG.MSGProductRadiance;
import Experience.Lib.Suppliers.Drops.MSG.MSGProductReflectance;
import Experience.Lib.Suppliers.Drops.SrvDROPS;
import Experience.Lib.Suppliers.Drops.SrvDROPSTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.HostServer;

public class CMSGSupplierTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		SrvDROPSTest.StartServer();
		StringBuilder s = new StringBuilder();
		// In each header, the fourth and fifth fields are the offset and slope used for radiance,
		// and the last two are width and height.
		for (String sHeader : new String[] { "MSG;IR_108;201302011200;-10.456;0.205;13642337;13642337;20;20;GEOS(0.0);40;40",
			"MSG;VIS006;201302011215;-1.3;0.026;13642337;13642337;20;20;GEOS(0.0);40;40" })
		{
			s.append(sHeader).append('\n');
			for (int y = 0; y < 40; y++)
			{
				for (int x = 0; x < 40; x++)
					s.append(x + 10 * y).append(' ');
				s.append('\n');
			}
		}
		File oFile = File.createTempFile("msg", ".txt");
		Files.writeString(oFile.toPath(), s);
		// Starts the host server on port 1922 with the image file, then points SrvDROPS at the
		// local address.
		HostServer.Start(1922, new String[] { "MSG=" + oFile });
		SrvDROPS.setServerLDAP("127.0.0.1");
	}

	@Test
	public void productsAndReprojection()
	{
		CMSGSupplier oSupplier = new CMSGSupplier();
		MSGPixelCount oCount = new MSGPixelCount(oSupplier.GetPixelCount("IR_108", "201302011200"));
		assertEquals(40, oCount.m_width);
		// The centre pixel (20, 20) sits at index 20 * 40 + 20 and holds 20 + 10 * 20 = 220.
		assertEquals(220, oCount.get_buffer()[20 * 40 + 20]);

		// Radiance is offset plus slope times count: -10.456 + 0.205 * 220.
		float fRadiance = -10.456f + 0.205f * 220;
		MSGProductRadiance oRad = new MSGProductRadiance(oSupplier.GetRadiance(oSupplier.GetPixelCount("IR_108", "201302011200")));
		assertEquals(fRadiance, oRad.get_buffer()[20 * 40 + 20], 1e-3f);
		assertArrayEquals(oRad.get_buffer(), new MSGProductRadiance(oSupplier.GetRadianceDirect("IR_108", "201302011200")).get_buffer(), 0f);
		MSGProductBrightness oBt = new MSGProductBrightness(oSupplier.GetBrightnessDirect("IR_108", "201302011200"));
		float fBt = oBt.get_buffer()[20 * 40 + 20];
		assertTrue(fBt > 200 && fBt < 320);
		// The next pixel east has count 221, and its brightness is higher, so brightness rises
		// with count here.
		assertTrue(oBt.get_buffer()[20 * 40 + 21] > fBt);
		assertEquals(fBt, new MSGProductBrightness(oSupplier.GetBrightness(oSupplier.GetPixelCount("IR_108", "201302011200"))).get_buffer()[20 * 40 + 20], 0f);
		MSGProductReflectance oRefl = new MSGProductReflectance(oSupplier.GetReflectanceDirect("VIS006", "201302011215"));
		// Reflectance of the VIS006 centre pixel: 100 * pi * (-1.3 + 0.026 * 220) / 65.2296.
		assertEquals(100 * Math.PI * (-1.3 + 0.026 * 220) / 65.2296, oRefl.get_buffer()[20 * 40 + 20], 1e-3);
		assertEquals(oRefl.get_buffer()[5], new MSGProductReflectance(oSupplier.GetReflectance(oSupplier.GetPixelCount("VIS006", "201302011215"))).get_buffer()[5], 0f);

		// The box -0.2..0.2 with step 0.1 gives 0.4 / 0.1 + 1 = 5 cells per side.
		MSGPixelCount oGrid = new MSGPixelCount(oSupplier.GEOS2LonLat_PixelCountDirect("IR_108", "201302011200", -0.2f, -0.2f, 0.2f, 0.2f, 0.1f, 0.1f));
		assertEquals(5, oGrid.m_width);
		assertEquals(5, oGrid.m_height);
		int[] aiGrid = oGrid.get_buffer();
		// The centre cell, index 2 * 5 + 2 = 12, reads the image centre, 220. The next column
		// holds a higher count and the row before a lower one, following x + 10 * y.
		assertEquals(220, aiGrid[2 * 5 + 2]);
		assertTrue(aiGrid[2 * 5 + 3] > 220);
		assertTrue(aiGrid[1 * 5 + 2] < 220);
		assertArrayEquals(aiGrid, new MSGPixelCount(oSupplier.GEOS2LonLat_PixelCount(oSupplier.GetPixelCount("IR_108", "201302011200"), -0.2f, -0.2f,
			0.2f, 0.2f, 0.1f, 0.1f)).get_buffer());
		// Cell 12 of the reprojected radiance and brightness equals the centre-pixel values
		// computed above.
		assertEquals(fRadiance, new MSGProductRadiance(oSupplier.GEOS2LonLat_RadianceDirect("IR_108", "201302011200", -0.2f, -0.2f, 0.2f, 0.2f,
			0.1f, 0.1f)).get_buffer()[12], 1e-3f);
		assertEquals(fBt, new MSGProductBrightness(oSupplier.GEOS2LonLat_BrightnessDirect("IR_108", "201302011200", -0.2f, -0.2f, 0.2f, 0.2f,
			0.1f, 0.1f)).get_buffer()[12], 0f);
		float[] afFar = new MSGProductReflectance(oSupplier.GEOS2LonLat_ReflectanceDirect("VIS006", "201302011215", 5f, 5f, 5.1f, 5.1f, 0.1f,
			0.1f)).get_buffer();
		// A box at 5..5.1 degrees reads -9999 in its first cell.
		assertEquals(-9999f, afFar[0], 0f);

		// Only IR_108, at 12:00, falls in 12:00–12:10; VIS006 at 12:15 is outside until the whole
		// day is asked for.
		MSGBrowserElement[] aoAvailable = oSupplier.GetAvailableChannelByDate("201302011200", "201302011210");
		assertEquals(1, aoAvailable.length);
		assertEquals("IR_108", aoAvailable[0].m_channelID);
		assertEquals(2, oSupplier.GetAvailableChannelByDate("201302010000", "201302020000").length);
	}
}
