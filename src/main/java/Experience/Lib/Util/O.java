/*
 * Writes timestamped log lines to standard output. All three methods synchronize on the class,
 * which also keeps the shared SimpleDateFormat, not thread-safe on its own, from being used by two
 * threads at once. The error forms print the stack trace after the message line.
 */
package Experience.Lib.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log del processo su standard output, una riga per messaggio preceduta dall'ora.
 */
public class O
{
	private static final SimpleDateFormat m_oFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static synchronized void log(String sMessage)
	{
		System.out.println(m_oFormatter.format(new Date()) + " " + sMessage);
	}

	public static synchronized void log(Throwable oError)
	{
		log(String.valueOf(oError));
		oError.printStackTrace(System.out);
	}

	public static synchronized void log(String sMessage, Throwable oError)
	{
		log(sMessage + ": " + oError);
		oError.printStackTrace(System.out);
	}
}
