package Experience.NativeInterfaces;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Utils
{
	/** The name of this machine, or "localhost" when it cannot be resolved. */
	public static String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}
}
