package Experience.Lib.API.GUI.Commander.Graph;

import Experience.Lib.API.GUI.ColorData;
import Experience.Lib.Exceptions.ExpException;

import java.util.Vector;

/**
 * Un grafico: sfondo, assi e serie. Redraw lo consegna all'applicazione grafica che lo disegna,
 * collegata con SetHost.
 */
public class Graph
{
	public interface Host
	{
		void Draw(Graph oGraph) throws ExpException;
	}

	private static Host m_oHost = null;

	public ColorData m_oBackGround = new ColorData(255, 255, 255);
	public Vector<CartesianAxis> m_vctAxes = new Vector<CartesianAxis>();
	public Vector<SerDataserie> m_vctSeries = new Vector<SerDataserie>();
	public Vector<DrawerType> m_vctDrawers = new Vector<DrawerType>();

	public static void SetHost(Host oHost)
	{
		m_oHost = oHost;
	}

	public void SetBackGroundColor(int iRed, int iGreen, int iBlue)
	{
		m_oBackGround = new ColorData(iRed, iGreen, iBlue);
	}

	/** Returns the index the series use to name the axis. */
	public int addAxis(CartesianAxis oAxis)
	{
		m_vctAxes.add(oAxis);
		return m_vctAxes.size() - 1;
	}

	public void addSerie(SerDataserie oSerie, DrawerType eDrawer)
	{
		m_vctSeries.add(oSerie);
		m_vctDrawers.add(eDrawer);
	}

	public void Redraw() throws ExpException
	{
		if (m_oHost == null)
			throw new ExpException("Nessuna applicazione grafica collegata");
		m_oHost.Draw(this);
	}
}
