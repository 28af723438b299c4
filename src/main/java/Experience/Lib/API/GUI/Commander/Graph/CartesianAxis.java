/*
 * Adds to Axis a numeric range, a tick step, a label, the count of decimals shown (2 by default)
 * and a reverse-scale flag. All are public fields, set directly or through setters.
 */
package Experience.Lib.API.GUI.Commander.Graph;

public class CartesianAxis extends Axis
{
	public float m_fMin;
	public float m_fMax;
	public float m_fStep;
	public String m_sLabel;
	public int m_iDecimalCount = 2;
	public boolean m_bReverseScale = false;

	public CartesianAxis(AxisOrientations eOrientation, float fMin, float fMax, float fStep, String sLabel)
	{
		super(eOrientation);
		m_fMin = fMin;
		m_fMax = fMax;
		m_fStep = fStep;
		m_sLabel = sLabel;
	}

	public void setDecimalCount(int iDecimalCount)
	{
		m_iDecimalCount = iDecimalCount;
	}

	public void SetReverseScale(boolean bReverse)
	{
		m_bReverseScale = bReverse;
	}
}
