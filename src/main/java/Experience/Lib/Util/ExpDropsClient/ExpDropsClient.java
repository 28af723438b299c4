/*
 * Opens a fresh socket for each lookup, sends the service id as one ASCII line and reads one line
 * back. The constructors only store host and port, and enableVerboseMode can be called at any time
 * to log every reply. Every failure, from connecting to reading, is logged and turned into null,
 * and so is an empty or missing reply, so callers get null both for unknown and for unreachable
 * services.
 */
package Experience.Lib.Util.ExpDropsClient;

import Experience.Lib.Util.O;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Chiede all'applicazione ExpDrops l'IOR di un servizio: una riga con l'id del servizio, una riga
 * con l'IOR in risposta (vuota se il servizio non e' noto).
 */
public class ExpDropsClient
{
	/**
	 * Used by the one-argument constructor.
	 */
	private static final int DEFAULT_PORT = 1922;
	private String m_sHost;
	private int m_iPort;
	private boolean m_bVerbose = false;

	public ExpDropsClient(String sHost)
	{
		this(sHost, DEFAULT_PORT);
	}

	public ExpDropsClient(String sHost, int iPort)
	{
		m_sHost = sHost;
		m_iPort = iPort;
	}

	public void enableVerboseMode()
	{
		m_bVerbose = true;
	}

	public String GetServiceIOR(String sServiceId)
	{
		// Auto-flush on println sends the request before readLine blocks for the reply, and
		// try-with-resources closes the socket on every path.
		try (Socket oSocket = new Socket(m_sHost, m_iPort);
			PrintWriter oOut = new PrintWriter(oSocket.getOutputStream(), true, StandardCharsets.US_ASCII);
			BufferedReader oIn = new BufferedReader(new InputStreamReader(oSocket.getInputStream(), StandardCharsets.US_ASCII)))
		{
			oOut.println(sServiceId);
			String sIOR = oIn.readLine();
			if (m_bVerbose)
				O.log("ExpDrops " + m_sHost + ":" + m_iPort + " " + sServiceId + " -> " + sIOR);
			return sIOR == null || sIOR.isEmpty() ? null : sIOR;
		}
		catch (Exception e)
		{
			O.log("ExpDrops " + m_sHost + ":" + m_iPort + " non raggiungibile per " + sServiceId, e);
			return null;
		}
	}
}
