/*
 * Checks TimeSeriesIrr by building a small two-row hourly series with NewSeries. The toString text
 * form must parse back through the string constructor to an identical series. Set, Append and
 * ChangeEndTime must reject malformed input while valid calls extend the timeline. Bookmarks and
 * the XML description reader HydrogramInfo are checked as well. Each method builds its own series,
 * so nothing is shared between them.
 */
package Experience.Lib.TimeSeries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Experience.Lib.Exceptions.ExpException;

import org.junit.Test;

public class TimeSeriesIrrTest
{
	/**
	 * Row 0 description; bookmarksAndHydrogramInfo expects HydrogramInfo to read from it the Descr
	 * name, the model version, and the rainfall model name and reference attributes.
	 */
	public static final String DESCR = "<Info><Descr name=\"Portata\"/><model name=\"Nash\" version=\"2.1\"/>"
		+ "<UsedRainfallModel name=\"Moloch\" dateref=\"202301150000\"/></Info>";

	/**
	 * The timeline starts at iDateRef and steps by 3600 s, so for iDateRef 0 it holds 0, 3600 and
	 * 7200. Row 0 is MCxSEC with DESCR as description. Row 1 is M with a two-line description. The
	 * timestamp is 1000. One TYPE2 bookmark sits on the middle point.
	 */
	public static TimeSeriesIrr NewSeries(String sNome, int iDateRef) throws ExpException
	{
		TimeSeriesIrr oTs = new TimeSeriesIrr();
		oTs.Set(sNome, "Nash", "SCEN=1", iDateRef, new int[] { iDateRef, iDateRef + 3600, iDateRef + 7200 }, 1000,
			new String[] { DESCR, "seconda\nriga" }, new TimeSeriesIrr.HYDROG_TYPE[] { TimeSeriesIrr.HYDROG_TYPE.MCxSEC, TimeSeriesIrr.HYDROG_TYPE.M },
			new float[][] { { 1.5f, 2.25f, 3f }, { 0.1f, 0.2f, 0.3f } });
		// bookmarksAndHydrogramInfo expects a second bookmark at this same time, or one at 1800,
		// to throw.
		oTs.AddBookmark(iDateRef + 3600, TimeSeriesIrr.BOOKMARK_TYPE.TIMESERIES_BOOKMARK_TYPE2, "picco");
		return oTs;
	}

	@Test
	public void textFormReadsBackTheSameSeries() throws ExpException
	{
		TimeSeriesIrr oTs = NewSeries("Bisagno", 1673740800);
		oTs.SetGateway("host1");
		// The second description contains a newline, so the text form must carry a multi-line
		// description and read it back intact.
		TimeSeriesIrr oBack = new TimeSeriesIrr(oTs.toString());
		assertEquals("Bisagno", oBack.GetName());
		assertEquals("SCEN=1", oBack.GetScenario());
		assertEquals("host1", oBack.GetGateway());
		assertEquals(1673740800, oBack.GetDateRef());
		assertEquals(1000, oBack.GetTimestamp());
		assertArrayEquals(oTs.GetTimeline(), oBack.GetTimeline());
		assertArrayEquals(oTs.GetRawDataCopy(1), oBack.GetRawDataCopy(1), 0f);
		assertEquals("seconda\nriga", oBack.GetDescription(1));
		assertEquals(TimeSeriesIrr.HYDROG_TYPE.M, oBack.GetType(1));
		assertEquals(1, oBack.GetBookmarks().size());
		assertEquals(TimeSeriesIrr.BOOKMARK_TYPE.TIMESERIES_BOOKMARK_TYPE2, oBack.GetBookmarks().get(0).getType());
		// Comparing the whole text catches any field that the single asserts above do not cover.
		assertEquals(oTs.toString(), oBack.toString());
		try
		{
			// Text that is not a serialized series must make the constructor throw ExpException.
			new TimeSeriesIrr("non una serie");
			fail("testo non valido accettato");
		}
		catch (ExpException e)
		{
		}
	}

	@Test
	public void setAppendAndChangeEndTime() throws ExpException
	{
		TimeSeriesIrr oTs = NewSeries("Entella", 0);
		try
		{
			// The rows hold 3 and 4 values against a 3-point timeline, so Set must throw;
			// descriptions and types are passed as null here.
			oTs.Set("x", "p", "s", 0, new int[] { 0, 1, 2 }, 0, null, null, new float[][] { { 1, 2, 3 }, { 1, 2, 3, 4 } });
			fail("righe di lunghezza diversa accettate");
		}
		catch (ExpException e)
		{
		}
		// A fresh series gives the Append checks a known three-point start, whatever the failed
		// Set left in oTs.
		oTs = NewSeries("Entella", 0);
		// The first timeline starts at 7200, equal to the current end; the second repeats 10800.
		// Both must throw, and the point count must stay at 3.
		for (int[] aiBad : new int[][] { { 7200, 10800 }, { 10800, 10800 } })
		{
			try
			{
				oTs.Append(aiBad, new float[][] { { 9, 9 }, { 9, 9 } });
				fail("timeline non valida accettata");
			}
			catch (ExpException e)
			{
			}
		}
		assertEquals(3, oTs.GetNumDati());
		// A valid append continues the grid at 10800 and 14400; GetDataAt takes row then index, so
		// (0, 4) is the 5 just appended.
		oTs.Append(new int[] { 10800, 14400 }, new float[][] { { 4, 5 }, { 0.4f, 0.5f } });
		assertEquals(14400, oTs.GetEndTime());
		assertEquals(5f, oTs.GetDataAt(0, 4), 0f);

		// Extending from 14400 to 21600 adds 18000 and 21600 on the same 3600 s step. New cells
		// read 0 and old values such as 0.5 at index 4 are kept.
		oTs.ChangeEndTime(21600);
		assertArrayEquals(new int[] { 0, 3600, 7200, 10800, 14400, 18000, 21600 }, oTs.GetTimeline());
		assertEquals(0f, oTs.GetDataAt(1, 6), 0f);
		assertEquals(0.5f, oTs.GetDataAt(1, 4), 0f);
		assertTrue(oTs.IsValid());
		// 23000 is off the 3600 s grid and 3600 lies before the current end of 21600; both must
		// throw.
		for (int iEnd : new int[] { 23000, 3600 })
		{
			try
			{
				oTs.ChangeEndTime(iEnd);
				fail("fine non valida accettata: " + iEnd);
			}
			catch (ExpException e)
			{
			}
		}
	}

	@Test
	public void bookmarksAndHydrogramInfo() throws ExpException
	{
		TimeSeriesIrr oTs = NewSeries("Vara", 0);
		for (int iTimet : new int[] { 3600, 1800 })
		{
			try
			{
				oTs.AddBookmark(iTimet, TimeSeriesIrr.BOOKMARK_TYPE.TIMESERIES_BOOKMARK_TYPE1, "x");
				fail("bookmark accettato in " + iTimet);
			}
			catch (ExpException e)
			{
			}
		}
		// A null bookmark type is accepted; after a text round trip it comes back as null at index
		// 1, behind the 3600 bookmark.
		oTs.AddBookmark(7200, null, "fine");
		assertEquals(2, oTs.GetBookmarks().size());
		assertNull(new TimeSeriesIrr(oTs.toString()).GetBookmarks().get(1).getType());
		// DeleteBookmark returns true only when a bookmark existed at that time, so the second
		// call finds none.
		assertTrue(oTs.DeleteBookmark(3600));
		assertFalse(oTs.DeleteBookmark(3600));

		TimeSeriesIrr.HydrogramInfo oInfo = new TimeSeriesIrr.HydrogramInfo(oTs.GetDescription(0));
		assertTrue(oInfo.m_bParsed);
		assertEquals("Portata", oInfo.m_sDescr);
		assertEquals("2.1", oInfo.m_sModelVersion);
		assertEquals("Moloch", oInfo.m_sRainfallModel);
		assertEquals("202301150000", oInfo.m_sRainfallModelDtRef);
		// An unclosed Info element leaves m_bParsed false instead of throwing.
		assertFalse(new TimeSeriesIrr.HydrogramInfo("<Info>").m_bParsed);
	}
}
