/*
 * Holds a rating curve read from a registry attribute: its name plus two integers parsed from the
 * value, exposed through getters.
 */
package Experience.Data.Curves.RatingCurves;

import Experience.Lib.Exceptions.ExpException;

/**
 * Una scala di deflusso come attributo di registro: il nome e il valore "DBId;IdIdrometro;...".
 */
public class RatingCurve
{
	private String m_sName;
	private int m_iDBId;
	private int m_iHydrometerId;

	public RatingCurve(String sName, String sValue) throws ExpException
	{
		m_sName = sName;
		String[] asFields = sValue.split(";");
		// A value with fewer than two fields or a non-numeric one, such as "12;x", raises
		// ExpException; fields after the second are ignored.
		try
		{
			m_iDBId = Integer.parseInt(asFields[0].trim());
			m_iHydrometerId = Integer.parseInt(asFields[1].trim());
		}
		catch (RuntimeException e)
		{
			throw new ExpException("Scala di deflusso non valida: " + sName + "=" + sValue);
		}
	}

	public String getName()
	{
		return m_sName;
	}

	public int getDBId()
	{
		return m_iDBId;
	}

	public int getHydrometerId()
	{
		return m_iHydrometerId;
	}
}
