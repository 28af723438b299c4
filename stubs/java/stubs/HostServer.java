/*
 * STAND-IN for the ExpDrops application and the remote services it hands out. One program: it
 * starts the real ORB, publishes stand-in servants and answers the ExpDrops line protocol (a
 * service id in, its IOR out, an empty line for an unknown service) on a loopback port.
 *
 * Usage: HostServer <port> [DROPS4=<file>] [CF=<file>] [MSG=<file>] [COVERAGE=<file>]
 *   DROPS4 and CF: StationLibDrops4 imports (format EXP) loaded into that database at start;
 *   MSG: pixel-count images of MSGService; COVERAGE: grids of the coverage service.
 * TimeSeries hands on to the native SQLite store named in its settings, DemServant to DEMSupplierLib
 * and Interpolators to Interpolator_Thiessen_IQD, with their settings.
 */
package stubs;

import Experience.Corba.Services.CoverageService.CoverageServiceHelper;
import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

public class HostServer
{
	private static ORB m_oOrb;
	private static POA m_oPOA;
	private static final Map<String, String> m_mapIORs = new ConcurrentHashMap<>();
	private static ServerSocket m_oLocator;
	private static final List<File> m_vctImages = new ArrayList<>();
	private static final List<File> m_vctGrids = new ArrayList<>();

	public static void main(String[] args) throws Exception
	{
		Start(Integer.parseInt(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
		System.out.println("HostServer in ascolto su 127.0.0.1:" + m_oLocator.getLocalPort() + " servizi " + m_mapIORs.keySet());
		m_oOrb.run();
	}

	/** Starts the ORB and the locator (port 0: any free port), imports the data and publishes the servants. */
	public static synchronized int Start(int iPort, String[] asData) throws Exception
	{
		if (m_oOrb == null)
		{
			System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
			Properties oProps = new Properties();
			oProps.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
			m_oOrb = ORB.init(new String[0], oProps);
			m_oPOA = POAHelper.narrow(m_oOrb.resolve_initial_references("RootPOA"));
			m_oPOA.the_POAManager().activate();
			m_oLocator = new ServerSocket(iPort, 50, InetAddress.getLoopbackAddress());
			Thread oThread = new Thread(HostServer::Serve, "ExpDrops locator");
			oThread.setDaemon(true);
			oThread.start();
		}
		for (String sData : asData)
		{
			String[] as = sData.split("=", 2);
			if (as[0].equals("MSG"))
				m_vctImages.add(new File(as[1]));
			else if (as[0].equals("COVERAGE"))
				m_vctGrids.add(new File(as[1]));
			else
				new StationLibDrops4(StationLibDrops4.Database.valueOf(as[0])).ImportaDatiEx(as[1], "EXP", false, 1);
		}
		Publish("StationSupplierNew", new StationSupplierNew());
		Publish("StationSupplierDrops", new StationSupplierDrops());
		Publish("TimeSeries", new TimeSeriesService());
		Publish("MSGService", new MSGService(m_vctImages));
		Publish("CoverageService", new SatCoverage(m_vctGrids), CoverageServiceHelper.id());
		Publish("DemServant", new DemServant());
		Publish("Interpolators", new Interpolators());
		return m_oLocator.getLocalPort();
	}

	/** Activates the servant and answers its IOR for the service id from now on. */
	public static String Publish(String sServiceId, Servant oServant) throws Exception
	{
		return Publish(sServiceId, oServant, null);
	}

	/** The same, with the reference typed as the given interface the servant derives from. */
	public static String Publish(String sServiceId, Servant oServant, String sInterfaceId) throws Exception
	{
		org.omg.CORBA.Object oRef = sInterfaceId == null ? m_oPOA.servant_to_reference(oServant)
			: m_oPOA.create_reference_with_id(m_oPOA.activate_object(oServant), sInterfaceId);
		String sIOR = m_oOrb.object_to_string(oRef);
		m_mapIORs.put(sServiceId, sIOR);
		return sIOR;
	}

	/** Deactivates the servant: calls to its references fail from now on. */
	public static void Withdraw(Servant oServant) throws Exception
	{
		m_oPOA.deactivate_object(m_oPOA.servant_to_id(oServant));
	}

	private static void Serve()
	{
		while (true)
		{
			try (Socket oSocket = m_oLocator.accept();
				BufferedReader oIn = new BufferedReader(new InputStreamReader(oSocket.getInputStream(), StandardCharsets.US_ASCII));
				PrintWriter oOut = new PrintWriter(oSocket.getOutputStream(), true, StandardCharsets.US_ASCII))
			{
				String sServiceId = oIn.readLine();
				oOut.println(sServiceId == null ? "" : m_mapIORs.getOrDefault(sServiceId.trim(), ""));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
