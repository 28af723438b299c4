/*
 * Parses text whose first line is the writer's header and whose other lines are key=value pairs
 * into a TimeSeriesIrr. A repeated scalar key overwrites its earlier value. Each Hydrogram line
 * opens a new hydrogram that the following Descr and Values lines fill in. Bookmark lines are kept
 * and added only after the series is set. The result goes into the caller's arrTs[0] through Set,
 * SetGateway, SetTimestampInsertion and AddBookmark, in that order.
 */
package Experience.Lib.TimeSeries;

import Experience.Lib.Exceptions.ExpException;

import java.util.Vector;

/**
 * Rilegge la forma testuale scritta da TimeSeriesASCIIWriter.
 */
public class TimeSeriesASCIIReader
{
	/**
	 * Riempie arrTs[0]. Se non sono null, asNome, asNomeProcedura e asScenario ricevono in [0] la
	 * chiave letta; una data di riferimento diversa da -1 prende il posto di quella del testo.
	 */
	public static void loadFromString_Irr(String sText, String[] asNome, String[] asNomeProcedura, String[] asScenario, int iDateRef,
		TimeSeriesIrr[] arrTs) throws ExpException
	{
		// Accepts both \n and \r\n line endings; text without the header on its first line is
		// rejected before anything else is parsed.
		String[] asLines = sText.split("\r?\n");
		if (asLines.length == 0 || !asLines[0].trim().equals(TimeSeriesASCIIWriter.HEADER))
			throw new ExpException("Testo non riconosciuto come TimeSeriesIrr");
		// Keys absent from the text leave these defaults: empty strings and zero.
		String sNome = "", sProc = "", sScen = "", sGateway = "";
		int iReadDateRef = 0, iTimestamp = 0, iTimestampInsertion = 0;
		int[] aiTimeline = null;
		Vector<Integer> vctTypes = new Vector<Integer>();
		Vector<String> vctDescr = new Vector<String>();
		Vector<float[]> vctValues = new Vector<float[]>();
		Vector<String> vctBookmarks = new Vector<String>();
		boolean bDescr = false;
		try
		{
			for (int iLine = 1; iLine < asLines.length; iLine++)
			{
				String sLine = asLines[iLine];
				// Only truly empty lines are skipped; a line of spaces has no '=' and is rejected.
				if (sLine.isEmpty())
					continue;
				// Split at the first '=', so a value may itself contain '='.
				int iEq = sLine.indexOf('=');
				if (iEq < 0)
					throw new ExpException("Riga non valida: " + sLine);
				String sKey = sLine.substring(0, iEq);
				String sValue = sLine.substring(iEq + 1);
				switch (sKey)
				{
				case "Nome": sNome = Unescape(sValue); break;
				case "NomeProcedura": sProc = Unescape(sValue); break;
				case "Scenario": sScen = Unescape(sValue); break;
				case "Gateway": sGateway = Unescape(sValue); break;
				case "DateRef": iReadDateRef = Integer.parseInt(sValue); break;
				case "Timestamp": iTimestamp = Integer.parseInt(sValue); break;
				case "TimestampInsertion": iTimestampInsertion = Integer.parseInt(sValue); break;
				case "Timeline":
					String[] asTimes = Split(sValue);
					aiTimeline = new int[asTimes.length];
					for (int i = 0; i < asTimes.length; i++)
						aiTimeline[i] = Integer.parseInt(asTimes[i]);
					break;
				case "Hydrogram":
					// Appends a slot with no description and no values; the Descr and Values lines
					// after it fill this last slot.
					vctTypes.add(Integer.parseInt(sValue));
					vctDescr.add(null);
					vctValues.add(new float[0]);
					break;
				case "Descr":
					// A Descr or Values line before any Hydrogram line indexes -1, and the
					// resulting runtime exception is reported as invalid.
					vctDescr.set(vctDescr.size() - 1, Unescape(sValue));
					// A single Descr line makes the whole description array be passed, with null
					// for hydrograms that had none; with no Descr line at all, null is passed
					// instead.
					bDescr = true;
					break;
				case "Values":
					String[] asValues = Split(sValue);
					float[] afValues = new float[asValues.length];
					for (int i = 0; i < asValues.length; i++)
						afValues[i] = Float.parseFloat(asValues[i]);
					vctValues.set(vctValues.size() - 1, afValues);
					break;
				case "Bookmark": vctBookmarks.add(sValue); break;
				default: throw new ExpException("Campo sconosciuto: " + sKey);
				}
			}
			// Timeline is the only key that must be present.
			if (aiTimeline == null)
				throw new ExpException("Timeline mancante");
			TimeSeriesIrr.HYDROG_TYPE[] aeTypes = new TimeSeriesIrr.HYDROG_TYPE[vctTypes.size()];
			for (int i = 0; i < aeTypes.length; i++)
				aeTypes[i] = TimeSeriesIrr.HYDROG_TYPE.fromInt(vctTypes.get(i));
			TimeSeriesIrr oTs = arrTs[0];
			// A caller date other than -1 overrides the text's DateRef: iDateRef 5 wins over
			// DateRef=3, while -1 keeps 3.
			oTs.Set(sNome, sProc, sScen, iDateRef != -1 ? iDateRef : iReadDateRef, aiTimeline, iTimestamp,
				bDescr ? vctDescr.toArray(new String[0]) : null, aeTypes, vctValues.toArray(new float[0][]));
			oTs.SetGateway(sGateway);
			oTs.SetTimestampInsertion(iTimestampInsertion);
			for (String sBookmark : vctBookmarks)
			{
				// The limit of 3 keeps any separator inside the description in the third part; the
				// other two parts are an integer and the type code.
				String[] asBm = sBookmark.split(TimeSeriesASCIIWriter.SEPARATOR, 3);
				int iType = Integer.parseInt(asBm[1]);
				TimeSeriesIrr.BOOKMARK_TYPE eType = null;
				// A code matching no BOOKMARK_TYPE leaves eType null, and null is passed on; if
				// several match, the last one wins.
				for (TimeSeriesIrr.BOOKMARK_TYPE t : TimeSeriesIrr.BOOKMARK_TYPE.values())
					if (t.toInt() == iType)
						eType = t;
				oTs.AddBookmark(Integer.parseInt(asBm[0]), eType, Unescape(asBm[2]));
			}
		}
		catch (RuntimeException e)
		{
			// Number format errors, bad indexes and other runtime failures become ExpException,
			// while the ExpExceptions thrown above pass straight through.
			throw new ExpException("TimeSeriesIrr non valida: " + e);
		}
		// These outputs are written only after the whole parse succeeds, so on failure the
		// caller's name arrays keep their contents.
		if (asNome != null)
			asNome[0] = sNome;
		if (asNomeProcedura != null)
			asNomeProcedura[0] = sProc;
		if (asScenario != null)
			asScenario[0] = sScen;
	}

	private static String[] Split(String sValue)
	{
		// An empty value gives no elements, whereas split would return one empty string; "Values="
		// therefore gives an empty array.
		return sValue.isEmpty() ? new String[0] : sValue.split(TimeSeriesASCIIWriter.SEPARATOR);
	}

	/**
	 * Backslash before n or r gives a newline or carriage return, and backslash before any other
	 * character keeps just that character. A lone trailing backslash is kept, and a, backslash, n
	 * becomes a followed by a newline.
	 */
	private static String Unescape(String s)
	{
		StringBuilder sRet = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
			{
				char n = s.charAt(++i);
				sRet.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			}
			else
				sRet.append(c);
		}
		return sRet.toString();
	}
}
