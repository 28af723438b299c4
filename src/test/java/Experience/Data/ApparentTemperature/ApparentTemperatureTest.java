/*
 * Checks the four apparent-temperature indices on small arrays. A -9999 input, a humidity of 120
 * or a -9999 wind yields -9998 in that slot, and arrays of different lengths give an empty result.
 */
package Experience.Data.ApparentTemperature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApparentTemperatureTest
{
	private static final float[] T = { 30f, 20f, -9999f, 20f };
	private static final float[] H = { 50f, 50f, 50f, 120f };

	@Test
	public void humidexAndIndoors()
	{
		float[] afHumidex = Humidex.calc(T, H);
		assertEquals(36.2f, afHumidex[0], 0.1f);
		assertArrayEquals(new float[] { -9998f, -9998f }, new float[] { afHumidex[2], afHumidex[3] }, 0f);

		float[] afIndoors = Indoors.calc(T, H);
		assertEquals(19.7f, afIndoors[1], 0.05f);
		assertEquals(-9998f, afIndoors[2], 0f);
		assertEquals(-9998f, afIndoors[3], 0f);

		// A one-element humidity array against four temperatures makes the lengths differ, which
		// is answered with an empty array, not an exception.
		assertEquals(0, Humidex.calc(T, new float[1]).length);
		assertEquals(0, Indoors.calc(T, new float[1]).length);
	}

	@Test
	public void shadeAndSun()
	{
		float[] afWind = { 2f, 2f, 2f, -9999f };
		float[] afShade = Shade.calc(new float[] { 20f, 20f, -9999f, 20f }, new float[] { 50f, 50f, 50f, 50f }, afWind);
		assertEquals(19.1f, afShade[0], 0.05f);
		assertEquals(-9998f, afShade[2], 0f);
		assertEquals(-9998f, afShade[3], 0f);

		float[] afT = { 20f, 20f };
		float[] afH = { 50f, 50f };
		float[] afW = { 2f, 2f };
		float[] afSun = Sun.calc(afT, afH, afW, new float[] { 500f, -9999f });
		// The expected value is built step by step: fP is 0.5 times the saturation vapour pressure
		// at 20 degrees from the exponential, that is, the vapour pressure at 50% humidity.
		float fP = 0.5f * 0.611f * (float) Math.exp((17.27f * 20f) / (20f + 237.3));
		float fExpected = -1.8f + 1.07f * 20f + 2.4f * fP - 0.92f * 2f + 2.31f;
		assertEquals(fExpected, afSun[0], 0.01f);
		assertEquals(-9998f, afSun[1], 0f);

		assertEquals(0, Shade.calc(afT, afH, new float[1]).length);
		assertEquals(0, Sun.calc(afT, afH, afW, new float[1]).length);
	}
}
