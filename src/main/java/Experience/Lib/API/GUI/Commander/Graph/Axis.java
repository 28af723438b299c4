package Experience.Lib.API.GUI.Commander.Graph;

/**
 * Un asse del grafico. L'orientamento nomina il lato su cui sta (South, West, East) e poi quello
 * da cui partono i valori.
 */
public class Axis
{
	public enum AxisOrientations
	{
		SouthWest,
		WestSouth,
		EastNorth
	}

	public AxisOrientations m_eOrientation;

	public Axis(AxisOrientations eOrientation)
	{
		m_eOrientation = eOrientation;
	}
}
