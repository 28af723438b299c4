/*
 * Checks that the MSG wrappers copy the pixel buffer of the CORBA structure they are built from.
 * Each get_bufferCopy must return an array detached from the wrapper's own buffer.
 */
package Experience.Lib.Suppliers.Drops.MSG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MSGProductTest
{
	@Test
	public void pixelCountCopiesItsBuffer()
	{
		int[] aiPixels = { 10, 20, 30, 40, 50, 60 };
		Experience.Corba.StructuresDefinition.MSGPixelCount oFrom = new Experience.Corba.StructuresDefinition.MSGPixelCount(
			"IR_108", -10.4f, 0.2f, 13642337, 13642337, 1856, 1856, "GEOS(0.0)", 3, 2, aiPixels);
		MSGPixelCount oCount = new MSGPixelCount(oFrom);
		// The source array is changed after construction, and the wrapper must still hold the
		// original values.
		aiPixels[0] = -1;
		assertEquals("IR_108", oCount.m_chanName);
		assertEquals(1856, oCount.m_loff);
		assertEquals(3, oCount.m_width);
		int[] aiCopy = oCount.get_bufferCopy();
		assertArrayEquals(new int[] { 10, 20, 30, 40, 50, 60 }, aiCopy);
		// Writing to the copy leaves get_buffer's element 1 at 20.
		aiCopy[1] = -1;
		assertEquals(20, oCount.get_buffer()[1]);
	}

	@Test
	public void derivedProductsCopyTheirBuffers()
	{
		float[] afPixels = { 1.5f, 2.5f, 3.5f, 4.5f };
		MSGDerivedProduct[] aoProducts = {
			new MSGProductBrightness(new Experience.Corba.StructuresDefinition.MSGProductBrightness("IR_108", 0f, 1f, 1, 2, 3, 4, "GEOS", 2, 2, afPixels)),
			new MSGProductRadiance(new Experience.Corba.StructuresDefinition.MSGProductRadiance("VIS006", 0f, 1f, 1, 2, 3, 4, "GEOS", 2, 2, afPixels)),
			new MSGProductReflectance(new Experience.Corba.StructuresDefinition.MSGProductReflectance("VIS008", 0f, 1f, 1, 2, 3, 4, "GEOS", 2, 2, afPixels)) };
		// The shared source is changed after all three products are built; each must keep 4.5.
		afPixels[3] = 0f;
		for (MSGDerivedProduct oProduct : aoProducts)
		{
			float[] afCopy = oProduct.get_bufferCopy();
			assertArrayEquals(new float[] { 1.5f, 2.5f, 3.5f, 4.5f }, afCopy, 0f);
			afCopy[0] = 0f;
			assertEquals(1.5f, oProduct.get_buffer()[0], 0f);
		}
		assertEquals("VIS006", aoProducts[1].m_chanName);
		// Built without a buffer, width 3 by height 2 gives a 6-element buffer.
		assertEquals(6, new MSGProductRadiance("VIS006", 0f, 1f, 1, 2, 3, 4, "GEOS", 3, 2).get_bufferCopy().length);
	}
}
