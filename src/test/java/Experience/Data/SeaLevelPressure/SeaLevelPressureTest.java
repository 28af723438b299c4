/*
 * Unit tests that pin the output of SeaLevelPressure.calc for a station height under and over 750,
 * for the -9999 input, and for input arrays of unequal length.
 */
package Experience.Data.SeaLevelPressure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SeaLevelPressureTest
{
	@Test
	public void reducesToSeaLevelBelow750Metres()
	{
		float[] afRet = SeaLevelPressure.calc(100f, new float[] { 1000f, -9999f }, new float[] { 15f, 15f }, new float[] { 0f, 0f });
		assertEquals(1011.9f, afRet[0], 0.1f);
		assertEquals(-9998f, afRet[1], 0f);
		// Arrays of unequal length are expected to give an empty result, not an exception.
		assertEquals(0, SeaLevelPressure.calc(100f, new float[1], new float[2], new float[2]).length);
	}

	@Test
	public void above750MetresEveryValueIsMissing()
	{
		float[] afRet = SeaLevelPressure.calc(751f, new float[] { 1000f, 990f }, new float[] { 15f, 10f }, new float[] { 50f, 50f });
		assertArrayEquals(new float[] { -9998f, -9998f }, afRet, 0f);
	}
}
