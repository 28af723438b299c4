/*
 * STAND-IN for the GUI client application that draws the graphs of the back end: as the host of
 * Graph.Redraw it draws the graph (background, axes with ticks and labels, line and histogram
 * series) into a PNG file.
 */
package stubs;

import Experience.Lib.API.GUI.ColorData;
import Experience.Lib.API.GUI.Commander.Graph.Axis;
import Experience.Lib.API.GUI.Commander.Graph.CartesianAxis;
import Experience.Lib.API.GUI.Commander.Graph.DrawerType;
import Experience.Lib.API.GUI.Commander.Graph.Graph;
import Experience.Lib.API.GUI.Commander.Graph.SerDataserie;
import Experience.Lib.Exceptions.ExpException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class GraphPNG implements Graph.Host
{
	private static final int WIDTH = 900, HEIGHT = 520, LEFT = 80, RIGHT = 80, TOP = 30, BOTTOM = 50;
	private final File m_oFile;

	public GraphPNG(File oFile)
	{
		m_oFile = oFile;
	}

	private static Color Color(ColorData c)
	{
		return new Color(c.m_iRed, c.m_iGreen, c.m_iBlue);
	}

	private static boolean Horizontal(CartesianAxis a)
	{
		return a.m_eOrientation == Axis.AxisOrientations.SouthWest;
	}

	/** The pixel of a value on the axis: x for the horizontal axis, y for the vertical ones. */
	private static int Pixel(CartesianAxis a, float v)
	{
		float f = (v - a.m_fMin) / (a.m_fMax - a.m_fMin);
		if (Horizontal(a))
			return LEFT + Math.round(f * (WIDTH - LEFT - RIGHT));
		return a.m_bReverseScale ? TOP + Math.round(f * (HEIGHT - TOP - BOTTOM)) : HEIGHT - BOTTOM - Math.round(f * (HEIGHT - TOP - BOTTOM));
	}

	public void Draw(Graph oGraph) throws ExpException
	{
		BufferedImage oImage = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = oImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color(oGraph.m_oBackGround));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.BLACK);
		for (CartesianAxis a : oGraph.m_vctAxes)
		{
			int iSide = a.m_eOrientation == Axis.AxisOrientations.EastNorth ? WIDTH - RIGHT : LEFT;
			if (Horizontal(a))
				g.drawLine(LEFT, HEIGHT - BOTTOM, WIDTH - RIGHT, HEIGHT - BOTTOM);
			else
				g.drawLine(iSide, TOP, iSide, HEIGHT - BOTTOM);
			for (float v = a.m_fMin; v <= a.m_fMax + 1e-3f; v += a.m_fStep)
			{
				String sTick = String.format("%." + a.m_iDecimalCount + "f", v);
				int p = Pixel(a, v);
				if (Horizontal(a))
				{
					g.drawLine(p, HEIGHT - BOTTOM, p, HEIGHT - BOTTOM + 4);
					g.drawString(sTick, p - 8, HEIGHT - BOTTOM + 16);
				}
				else
				{
					g.drawLine(iSide - 4, p, iSide + 4, p);
					g.drawString(sTick, iSide == LEFT ? iSide - 40 : iSide + 8, p + 4);
				}
			}
			if (Horizontal(a))
				g.drawString(a.m_sLabel, WIDTH / 2, HEIGHT - 12);
			else
				g.drawString(a.m_sLabel, iSide == LEFT ? 8 : iSide + 8, TOP - 10);
		}
		for (int s = 0; s < oGraph.m_vctSeries.size(); s++)
		{
			SerDataserie oSerie = oGraph.m_vctSeries.get(s);
			CartesianAxis ax = oGraph.m_vctAxes.get(oSerie.m_iXAxis), ay = oGraph.m_vctAxes.get(oSerie.m_iYAxis);
			g.setColor(Color(oSerie.m_oColor));
			g.setStroke(new BasicStroke(oSerie.m_iLinesWidth));
			for (int i = 0; i < oSerie.m_vctValues.size(); i++)
			{
				float[] p = oSerie.m_vctValues.get(i);
				if (oGraph.m_vctDrawers.get(s) == DrawerType.HistogramDrawer)
				{
					int x0 = Pixel(ax, p[0] - 0.5f), x1 = Pixel(ax, p[0] + 0.5f), y0 = Pixel(ay, ay.m_fMin), y1 = Pixel(ay, p[1]);
					g.fillRect(x0, Math.min(y0, y1), Math.max(1, x1 - x0 - 1), Math.abs(y1 - y0));
				}
				else if (i > 0)
				{
					float[] q = oSerie.m_vctValues.get(i - 1);
					g.drawLine(Pixel(ax, q[0]), Pixel(ay, q[1]), Pixel(ax, p[0]), Pixel(ay, p[1]));
				}
			}
		}
		g.dispose();
		try
		{
			ImageIO.write(oImage, "png", m_oFile);
		}
		catch (Exception e)
		{
			throw new ExpException("Impossibile scrivere " + m_oFile + ": " + e.getMessage());
		}
	}
}
