/*
 * Holds one JDBC connection built from a host string and credentials. OpenConnection joins the
 * driver's URL prefix with the host, and CloseConnection closes the connection and forgets it.
 * GetConnection returns null before a successful open and after a close.
 */
package Experience.Data;

import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Util.O;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Una connessione JDBC verso "host[:porta]/database" con le credenziali date.
 */
public class ConnectionManager
{
	private String m_sHost;
	private String m_sUser;
	private String m_sPassword;
	private Connection m_oConnection = null;

	public ConnectionManager(String sHost, String sUser, String sPassword)
	{
		m_sHost = sHost;
		m_sUser = sUser;
		m_sPassword = sPassword;
	}

	public void OpenConnection(DBServerDrivers eDriver) throws ExpException
	{
		try
		{
			m_oConnection = DriverManager.getConnection(eDriver.getUrlPrefix() + m_sHost, m_sUser, m_sPassword);
		}
		catch (SQLException e)
		{
			throw new ExpException("Impossibile collegarsi a " + m_sHost + ": " + e.getMessage());
		}
	}

	public Connection GetConnection()
	{
		return m_oConnection;
	}

	public void CloseConnection()
	{
		// Closing before opening, or closing twice, does nothing.
		if (m_oConnection == null)
			return;
		try
		{
			m_oConnection.close();
		}
		catch (SQLException e)
		{
			O.log("Errore chiudendo la connessione a " + m_sHost, e);
		}
		// Cleared even when close fails, so a later call doesn't try again.
		m_oConnection = null;
	}
}
