package Experience.Lib.API;

import Experience.Corba.ExpService.IExpService;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Util.O;

import java.lang.reflect.Method;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * L'ORB del processo e il passaggio da un IOR al riferimento tipizzato del servizio.
 */
public class CMediatore
{
	private static ORB m_oOrb = null;

	public static synchronized void init() throws ExpException
	{
		if (m_oOrb != null)
			return;
		System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		try
		{
			ORB oOrb = ORB.init(new String[0], new Properties());
			POA oRootPOA = POAHelper.narrow(oOrb.resolve_initial_references("RootPOA"));
			oRootPOA.the_POAManager().activate();
			m_oOrb = oOrb;
		}
		catch (Exception e)
		{
			throw new ExpException("Impossibile inizializzare l'ORB: " + e);
		}
	}

	/**
	 * Il riferimento dell'interfaccia nominata dal repository id dell'IOR, ottenuto con il suo
	 * Helper; null se l'IOR non e' valido o l'interfaccia non e' nota.
	 */
	public static IExpService GetComponent(String sIOR)
	{
		try
		{
			init();
			String sRepositoryId = RepositoryId(sIOR);
			String sHelper = sRepositoryId.substring(4, sRepositoryId.lastIndexOf(':')).replace('/', '.') + "Helper";
			Method oNarrow = Class.forName(sHelper).getMethod("narrow", org.omg.CORBA.Object.class);
			return (IExpService) oNarrow.invoke(null, m_oOrb.string_to_object(sIOR));
		}
		catch (Exception e)
		{
			O.log("CMediatore.GetComponent: IOR non utilizzabile " + sIOR, e);
			return null;
		}
	}

	/** The type id at the head of a stringified IOR: a CDR encapsulation, its first octet the byte order. */
	private static String RepositoryId(String sIOR) throws ExpException
	{
		if (sIOR == null || !sIOR.startsWith("IOR:"))
			throw new ExpException("IOR non valido");
		byte[] ab = new byte[(sIOR.length() - 4) / 2];
		for (int i = 0; i < ab.length; i++)
			ab[i] = (byte) Integer.parseInt(sIOR.substring(4 + 2 * i, 6 + 2 * i), 16);
		java.nio.ByteBuffer oBuf = java.nio.ByteBuffer.wrap(ab, 4, ab.length - 4);
		oBuf.order(ab[0] == 0 ? java.nio.ByteOrder.BIG_ENDIAN : java.nio.ByteOrder.LITTLE_ENDIAN);
		int iLength = oBuf.getInt();
		return new String(ab, 8, iLength - 1, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
