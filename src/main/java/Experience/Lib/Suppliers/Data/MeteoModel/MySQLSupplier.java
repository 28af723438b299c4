/*
 * Reads Host, User and Password from a machine registry key and opens a MySQL connection with
 * them, all in the constructor. A constructed instance therefore already holds an open connection
 * in m_oDBConnection, since any failure throws ExpException.
 */
package Experience.Lib.Suppliers.Data.MeteoModel;

import Experience.Data.ConnectionManager;
import Experience.Data.DBServerDrivers;
import Experience.Lib.API.Registry.CRegistryAttribute;
import Experience.Lib.API.Registry.CRegistryKey;
import Experience.Lib.API.Registry.RegistryHandler;
import Experience.Lib.Exceptions.ExpException;

/**
 * Apre la connessione MySQL descritta dagli attributi Host ("host[:porta][/database]"), User e
 * Password della chiave di registro data.
 */
public class MySQLSupplier extends RegistryHandler
{
	public ConnectionManager m_oDBConnection;

	public MySQLSupplier(String sKeyName) throws ExpException
	{
		CRegistryKey oKey = OpenAllMachinesKey(sKeyName);
		String sHost = null;
		String sUser = null;
		String sPassword = null;
		for (int i = 0; i < oKey.GetAttributesCount(); i++)
		{
			CRegistryAttribute oAttr = oKey.GetAttribute(i);
			// Names match case-insensitively, a repeated name keeps its last value, and other
			// attributes are ignored.
			if (oAttr.GetName().equalsIgnoreCase("Host"))
				sHost = oAttr.GetStringValue();
			else if (oAttr.GetName().equalsIgnoreCase("User"))
				sUser = oAttr.GetStringValue();
			else if (oAttr.GetName().equalsIgnoreCase("Password"))
				sPassword = oAttr.GetStringValue();
		}
		// Only Host is required; a missing User or Password reaches the driver as null.
		if (sHost == null)
			throw new ExpException("Host non definito nella chiave di registro " + sKeyName);
		m_oDBConnection = new ConnectionManager(sHost, sUser, sPassword);
		m_oDBConnection.OpenConnection(DBServerDrivers.MySQL);
	}
}
