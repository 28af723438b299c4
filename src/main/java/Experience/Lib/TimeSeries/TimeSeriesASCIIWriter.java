/*
 * Serializes an irregular time series to text, one line per field. It writes a header line, then
 * the name, procedure, scenario and gateway strings passed through Escape, then the three integer
 * times and the timeline joined with semicolons. For each hydrogram it writes a type line, an
 * optional description line and a values line, and it ends with one line per bookmark. Free text
 * goes through Escape so that a newline inside a field cannot break the one-field-per-line layout.
 */
package Experience.Lib.TimeSeries;

import Experience.Lib.Exceptions.ExpException;

import java.io.PrintWriter;

/**
 * Scrive una TimeSeriesIrr nella forma testuale che TimeSeriesASCIIReader rilegge: una riga
 * "chiave=valore" per campo, un blocco Hydrogram per sotto-idrogramma, una riga per bookmark.
 */
public class TimeSeriesASCIIWriter
{
	static final String HEADER = "TimeSeriesIrr";
	static final String SEPARATOR = ";";

	public static void WriteToPrintWriterIrr(TimeSeriesIrr oTs, PrintWriter oPw) throws ExpException
	{
		// Both the timeline and the data matrix must be present; the check runs before anything is
		// printed, so a rejected series leaves the writer untouched.
		if (oTs.m_tTimeline == null || oTs.m_arrDati == null)
			throw new ExpException("TimeSeries vuota: niente da scrivere");
		oPw.println(HEADER);
		oPw.println("Nome=" + Escape(oTs.GetName()));
		oPw.println("NomeProcedura=" + Escape(oTs.GetNomeProcedura()));
		oPw.println("Scenario=" + Escape(oTs.GetScenario()));
		oPw.println("Gateway=" + Escape(oTs.GetGateway()));
		oPw.println("DateRef=" + oTs.GetDateRef());
		oPw.println("Timestamp=" + oTs.GetTimestamp());
		oPw.println("TimestampInsertion=" + oTs.GetTimestampInsertion());
		StringBuilder sTimeline = new StringBuilder("Timeline=");
		for (int i = 0; i < oTs.m_tTimeline.length; i++)
			sTimeline.append(i > 0 ? SEPARATOR : "").append(oTs.m_tTimeline[i]);
		oPw.println(sTimeline);
		for (int iHydro = 0; iHydro < oTs.GetNumHydrograms(); iHydro++)
		{
			oPw.println("Hydrogram=" + oTs.GetType(iHydro).toInt());
			if (oTs.GetDescription(iHydro) != null)
				oPw.println("Descr=" + Escape(oTs.GetDescription(iHydro)));
			StringBuilder sValues = new StringBuilder("Values=");
			for (int i = 0; i < oTs.m_arrDati[iHydro].length; i++)
				sValues.append(i > 0 ? SEPARATOR : "").append(oTs.m_arrDati[iHydro][i]);
			oPw.println(sValues);
		}
		// Each bookmark line holds time, type code and description separated by semicolons; a null
		// type is written as 0.
		for (TimeSeriesIrr.Bookmark oBm : oTs.GetBookmarks())
			oPw.println("Bookmark=" + oBm.getTimet() + SEPARATOR + (oBm.getType() == null ? 0 : oBm.getType().toInt()) + SEPARATOR
				+ Escape(oBm.getDescription()));
	}

	private static String Escape(String s)
	{
		// The backslash is doubled first, so the backslashes added for newline and carriage return
		// are not doubled again; a path C:\x becomes C:\\x. Null becomes the empty string, so a
		// null name and an empty name look the same in the output.
		return s == null ? "" : s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}
}
