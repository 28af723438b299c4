/*
 * Tests ExpDate parsing and formatting, arithmetic across a year change, GMT formatting with the
 * default time zone switched, and the round trip through a CSorgente, including the rejection of a
 * section of another type.
 */
package Experience.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import Experience.Lib.CDataSection;
import Experience.Lib.CSorgente;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Util.Converter;

import org.junit.Test;

public class ExpDateTest
{
	@Test
	public void parsesAndFormats() throws ExpException
	{
		ExpDate oDate = new ExpDate("202301151230");
		assertEquals(2023, oDate.GetYear());
		// Months are zero-based, so January gives 0.
		assertEquals(0, oDate.GetMonth());
		assertEquals(15, oDate.GetDay());
		assertEquals("202301151230", oDate.GetString());
		assertEquals("15/01/2023 12:30", oDate.toString());
		assertEquals("20230115123045", new ExpDate("20230115123045").GetStringWithSeconds());

		ExpDate oDescr = new ExpDate();
		// SetString also accepts the dd/MM/yyyy HH:mm form that toString produces.
		oDescr.SetString("15/01/2023 12:30");
		assertEquals(oDate, oDescr);
		try
		{
			oDescr.SetString("non una data");
			fail("stringa non valida accettata");
		}
		catch (ExpException e)
		{
		}
	}

	@Test
	public void gmtStringOnAServerInItaly()
	{
		java.util.TimeZone oDefault = java.util.TimeZone.getDefault();
		// A non-UTC default zone shows that the string stays in GMT: a local-time result would
		// read 13:30 in Rome in January. Restoring the zone in finally keeps the other tests
		// unaffected.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Rome"));
		try
		{
			// The month abbreviation follows the default locale, so the expectation is built from
			// DateFormatSymbols instead of a fixed word.
			assertEquals("15 " + new java.text.DateFormatSymbols().getShortMonths()[0] + " 12:30", new ExpDate(1673785800).GetGMTDateTimeString());
		}
		finally
		{
			java.util.TimeZone.setDefault(oDefault);
		}
	}

	@Test
	public void arithmetic() throws ExpException
	{
		ExpDate oDate = new ExpDate("202312312330");
		ExpDate oLater = oDate.clone();
		// One hour added to 23:30 on 31 December rolls day, month and year over at once.
		oLater.AddSeconds(3600);
		assertEquals("202401010030", oLater.GetString());
		assertEquals(3600, oLater.GetSecondsFrom(oDate));
		assertEquals(1, oLater.compareTo(oDate));
		// Truncation to the hour gives 00:00.
		oLater.SetMinutesZero();
		assertEquals("202401010000", oLater.GetString());
		assertEquals(oDate, new ExpDate(oDate.GetTime()));
	}

	@Test
	public void serializesThroughSorgente() throws ExpException
	{
		ExpDate oDate = new ExpDate("20230115123045");
		CSorgente oSorgente = new CSorgente();
		oDate.ToSorgente(oSorgente);
		// Starting from time 0 makes the equality below depend on FromSorgente having set the
		// time.
		ExpDate oBack = new ExpDate(0);
		oBack.FromSorgente(oSorgente);
		assertEquals(oDate.GetTime(), oBack.GetTime());

		CSorgente oOther = new CSorgente();
		CDataSection oSection = new CDataSection();
		// A section with the same eight bytes but without the CDate code must be refused, so the
		// content alone does not make it acceptable.
		oSection.AddBytesToBuffer(Converter.LongToBytes(oDate.GetTime()));
		oOther.AddSection(oSection);
		try
		{
			oBack.FromSorgente(oOther);
			fail("sezione di altro tipo accettata");
		}
		catch (IllegalArgumentException e)
		{
		}
	}
}
