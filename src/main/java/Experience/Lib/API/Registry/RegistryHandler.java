/*
 * Opens a machine-wide registry key by mapping its backslash path onto a node of the system
 * Preferences tree.
 */
package Experience.Lib.API.Registry;

import Experience.Lib.Exceptions.ExpException;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Registro della macchina, tenuto nelle preferenze di sistema di Java: "Data\\RatingCurves\\" e'
 * il nodo Data/RatingCurves.
 */
public class RegistryHandler
{
	public CRegistryKey OpenAllMachinesKey(String sKeyPath) throws ExpException
	{
		// Backslashes become slashes and outer slashes are stripped, so "\Data\RatingCurves\"
		// becomes "Data/RatingCurves".
		String sNode = sKeyPath.replace('\\', '/').replaceAll("^/+|/+$", "");
		try
		{
			Preferences oRoot = Preferences.systemRoot();
			// Checked first because node() would create a missing node instead of failing.
			if (!oRoot.nodeExists(sNode))
				throw new ExpException("Chiave di registro non trovata: " + sKeyPath);
			return new CRegistryKey(oRoot.node(sNode));
		}
		catch (BackingStoreException e)
		{
			throw new ExpException("Impossibile leggere la chiave di registro " + sKeyPath + ": " + e.getMessage());
		}
	}
}
