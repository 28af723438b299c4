package Experience.Lib;

import Experience.Data.ExpDate;

/**
 * Comandi dell'applicazione: l'ora corrente del sistema, quella dell'orologio o quella impostata
 * dall'applicazione (per esempio rivedendo un evento passato).
 */
public class AppManCommander
{
	private static ExpDate m_oSystemTime = null;

	public static ExpDate GetCurrentSystemTime()
	{
		return m_oSystemTime == null ? ExpDate.Now() : m_oSystemTime.clone();
	}

	/** null torna all'orologio. */
	public static void SetCurrentSystemTime(ExpDate oTime)
	{
		m_oSystemTime = oTime;
	}
}
