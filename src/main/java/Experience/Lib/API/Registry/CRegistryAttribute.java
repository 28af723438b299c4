/*
 * One registry attribute: a name and its string value, both fixed at construction.
 */
package Experience.Lib.API.Registry;

public class CRegistryAttribute
{
	private String m_sName;
	private String m_sValue;

	public CRegistryAttribute(String sName, String sValue)
	{
		m_sName = sName;
		m_sValue = sValue;
	}

	public String GetName()
	{
		return m_sName;
	}

	public String GetStringValue()
	{
		return m_sValue;
	}
}
