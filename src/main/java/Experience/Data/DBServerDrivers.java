/*
 * Lists the supported database servers, each with the JDBC URL prefix that ConnectionManager puts
 * before the host.
 */
package Experience.Data;

public enum DBServerDrivers
{
	Postgres("jdbc:postgresql://"),
	MySQL("jdbc:mysql://");

	private final String m_sUrlPrefix;

	private DBServerDrivers(String sUrlPrefix)
	{
		m_sUrlPrefix = sUrlPrefix;
	}

	public String getUrlPrefix()
	{
		return m_sUrlPrefix;
	}
}
