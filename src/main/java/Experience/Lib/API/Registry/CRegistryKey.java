/*
 * Copies a Preferences node's keys and values into a list when constructed, so later changes to
 * the node are not seen.
 */
package Experience.Lib.API.Registry;

import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Gli attributi di una chiave di registro, letti all'apertura.
 */
public class CRegistryKey
{
	private Vector<CRegistryAttribute> m_vctAttributes = new Vector<CRegistryAttribute>();

	CRegistryKey(Preferences oNode) throws BackingStoreException
	{
		// A key removed between keys() and get yields an empty value rather than an error.
		for (String sName : oNode.keys())
			m_vctAttributes.add(new CRegistryAttribute(sName, oNode.get(sName, "")));
	}

	public int GetAttributesCount()
	{
		return m_vctAttributes.size();
	}

	public CRegistryAttribute GetAttribute(int iIndex)
	{
		return m_vctAttributes.get(iIndex);
	}
}
