/*
 * Holds an RGB colour as three public integers, with no range check.
 */
package Experience.Lib.API.GUI;

public class ColorData
{
	public int m_iRed;
	public int m_iGreen;
	public int m_iBlue;

	public ColorData(int iRed, int iGreen, int iBlue)
	{
		m_iRed = iRed;
		m_iGreen = iGreen;
		m_iBlue = iBlue;
	}
}
