/*
 * Checks GeoWindow's '#'-separated string form, including bad strings, its equality, hashing and
 * ordering, then equality, ordering and hashing of LonLatPoint.
 */
package Experience.Data.GeoRef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Experience.Data.LonLatPoint;
import Experience.Lib.Exceptions.ExpException;

import org.junit.Test;

public class GeoRefTest
{
	@Test
	public void geoWindowStringFormAndOrder() throws ExpException
	{
		GeoWindow oWin = new GeoWindow(7.5f, 43.25f, 10f, 45.5f);
		assertEquals("7.5#43.25#10.0#45.5", oWin.toString());
		GeoWindow oBack = new GeoWindow(oWin.toString());
		assertEquals(oWin, oBack);
		assertEquals(0, oWin.compareTo(oBack));
		// The no-argument constructor gives the window from 7,43 to 9,45.
		assertEquals(new GeoWindow(7f, 43f, 9f, 45f), new GeoWindow());
		// Both too few fields and non-numeric fields raise ExpException.
		for (String sBad : new String[] { "1#2#3", "a#b#c#d" })
		{
			try
			{
				new GeoWindow(sBad);
				fail("stringa non valida accettata: " + sBad);
			}
			catch (ExpException e)
			{
			}
		}
		// The first window sorts below the second although its left edge is larger, so the lower
		// bottom edge decides before the left edge; the next pair differs only in the left edge.
		assertEquals(-1, new GeoWindow(0f, 40f, 0f, 50f).compareTo(new GeoWindow(-5f, 41f, 0f, 42f)));
		assertEquals(1, new GeoWindow(1f, 40f, 0f, 50f).compareTo(new GeoWindow(0f, 40f, 0f, 50f)));
		// Equal windows also hash equally, so the set keeps only one.
		assertEquals(1, new java.util.HashSet<>(java.util.List.of(oWin, oBack)).size());
	}

	@Test
	public void lonLatPointOrderAndEquality()
	{
		LonLatPoint oA = new LonLatPoint(8f, 44f);
		assertEquals(oA, new LonLatPoint(8f, 44f));
		assertFalse(oA.equals(new LonLatPoint(8f, 44.5f)));
		// (8,44) sorts before (9,40) and after (8,43): longitude decides first, and latitude
		// breaks ties.
		assertTrue(oA.compareTo(new LonLatPoint(9f, 40f)) < 0);
		assertTrue(oA.compareTo(new LonLatPoint(8f, 43f)) > 0);
		assertEquals(0, oA.compareTo(new LonLatPoint(8f, 44f)));
		// Four points give two set entries: the repeated 8,44 collapses, and -0 and 0 count as the
		// same point.
		assertEquals(2, new java.util.HashSet<>(java.util.Arrays.asList(oA, new LonLatPoint(8f, 44f), new LonLatPoint(-0f, 0f), new LonLatPoint(0f, 0f))).size());
	}
}
