/*
 * Collects a graph series' points as (x, y) float pairs, with a parallel list of per-point
 * descriptions. It also keeps colour, axis indices, line width, precision and cursor tracking.
 */
package Experience.Lib.API.GUI.Commander.Graph;

import Experience.Lib.API.GUI.ColorData;

import java.util.Vector;

/**
 * Una serie del grafico: i punti (x, y) sugli assi indicati, con la descrizione di ciascuno
 * mostrata seguendo il cursore.
 */
public class SerDataserie
{
	public ColorData m_oColor;
	/**
	 * Axis indices as returned by Graph.addAxis.
	 */
	public int m_iXAxis;
	public int m_iYAxis;
	public int m_iLinesWidth = 1;
	public String m_sInfo = "";
	public byte m_bPrecision = 2;
	public boolean m_bCursorTracking = false;
	public Vector<float[]> m_vctValues = new Vector<float[]>();
	public Vector<String> m_vctInfos = new Vector<String>();

	public SerDataserie(ColorData oColor, int iXAxis, int iYAxis)
	{
		m_oColor = oColor;
		m_iXAxis = iXAxis;
		m_iYAxis = iYAxis;
	}

	/**
	 * Uses the current m_sInfo as the description, so setInfo affects only points added after it.
	 */
	public void AddValue(float fX, float fY)
	{
		AddValue(fX, fY, m_sInfo);
	}

	public void AddValue(float fX, float fY, String sInfo)
	{
		// Both lists grow together, so index i in one matches index i in the other.
		m_vctValues.add(new float[] { fX, fY });
		m_vctInfos.add(sInfo);
	}

	public void setInfo(String sInfo)
	{
		m_sInfo = sInfo;
	}

	public void setPrecision(byte bPrecision)
	{
		m_bPrecision = bPrecision;
	}

	public void setCursorTrackingEnabled(boolean bEnabled)
	{
		m_bCursorTracking = bEnabled;
	}
}
