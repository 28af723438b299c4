/*
 * Downloads a page as UTF-8, finds the href values of anchor tags with a regex, and resolves each
 * one against the page's URL.
 */
package Experience.Lib.Suppliers.Drops.V3_5;

import Experience.Lib.Util.O;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Legge una pagina HTML e ne restituisce i link come URL assoluti.
 */
public class ExtractLinksFromURL
{
	/**
	 * Captures the href value up to a quote, whitespace or '>'; the quotes are optional, so
	 * unquoted values match too.
	 */
	private static final Pattern HREF = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	public static Vector<String> GetAllLinks(String sUrl)
	{
		Vector<String> vctLinks = new Vector<String>();
		try
		{
			URL oBase = new URL(sUrl);
			String sPage;
			try (InputStream oIn = oBase.openStream())
			{
				sPage = new String(oIn.readAllBytes(), StandardCharsets.UTF_8);
			}
			Matcher oMatcher = HREF.matcher(sPage);
			while (oMatcher.find())
				vctLinks.add(new URL(oBase, oMatcher.group(1)).toString());
		}
		catch (Exception e)
		{
			// Any failure is logged, and the links found so far are returned, possibly none.
			O.log("Impossibile leggere i link di " + sUrl, e);
		}
		return vctLinks;
	}
}
