/*
 * Builds a Nash section view over a fixed clock and a synthetic section result, and checks the
 * graph that ShowView draws. It checks the axes, series order, sample times and the hand-off to
 * the Graph host. Each test installs a host lambda that records the drawn graph, and the @After
 * method clears both the clock and the host. The sample data is hourly, so point counts and x
 * positions can be traced by hand from the array indices.
 */
package Experience.Lib.API.GUI.ViewsHandlers.SectionsViews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Experience.Data.ExpDate;
import Experience.Lib.API.GUI.Commander.Graph.Axis;
import Experience.Lib.API.GUI.Commander.Graph.CartesianAxis;
import Experience.Lib.API.GUI.Commander.Graph.DrawerType;
import Experience.Lib.API.GUI.Commander.Graph.Graph;
import Experience.Lib.API.GUI.Commander.Graph.SerDataserie;
import Experience.Lib.AppManCommander;
import Experience.Lib.Suppliers.Data.Hydro.SectionResult;
import Experience.Lib.Suppliers.Data.Hydro.SectionResultHistory;
import Experience.Lib.Suppliers.Nash.SectionAnagData;
import Experience.Lib.Suppliers.Nash.SectionAnagDataTest;

import org.junit.After;
import org.junit.Test;

public class NashViewHandlerGraphTest
{
	/**
	 * One-element array so the host lambda can store the graph it receives; a lambda cannot assign
	 * a captured local variable.
	 */
	private final Graph[] m_aoDrawn = new Graph[1];

	/** Now 2013-02-01 12:00; rain and hydrographs hourly from 30 hours earlier, observation ended 2 hours ago. */
	public static NashViewHandlerGraph NewView() throws Exception
	{
		SectionAnagDataTest.fillSections();
		ExpDate oNow = new ExpDate("201302011200");
		AppManCommander.SetCurrentSystemTime(oNow);
		// Forecast window runs from 30 hours before to 70 hours after the fixed now, so each of
		// the 100 hourly samples at index i sits at hour i - 30; the observation end is 2 hours
		// before now.
		SectionResult oResult = new SectionResult(new ExpDate(oNow.GetTime() - 30 * 3600), new ExpDate(oNow.GetTime() + 70 * 3600),
			new ExpDate(oNow.GetTime() - 2 * 3600));
		float[] afIeto = new float[100], afHydro = new float[100], afObs = new float[40];
		for (int i = 0; i < 100; i++)
		{
			// Rain cycles 0..23 and the hydrograph rises by 10 per hour, so a kept point's value
			// shows which index it came from.
			afIeto[i] = i % 24;
			afHydro[i] = 10 * i;
		}
		for (int i = 0; i < 40; i++)
			afObs[i] = 8 * i;
		oResult.m_histories.add(new SectionResultHistory(afIeto, afHydro));
		// Second history has no rain and a separate copy of the hydrograph.
		oResult.m_histories.add(new SectionResultHistory(null, afHydro.clone()));
		oResult.m_observationHydrogram = afObs;
		NashViewHandlerGraph oView = new NashViewHandlerGraph();
		// Section 10 is the row inserted by SectionAnagDataTest.fillSections, whose last three
		// columns 150, 300 and 500 reappear as the threshold series below.
		oView.SetSectionData(new SectionViewHandlerGraph.SectionData(new SectionAnagData(10), oResult));
		return oView;
	}

	@After
	public void realClock()
	{
		// Clears the fixed time and the host so later tests do not inherit them.
		AppManCommander.SetCurrentSystemTime(null);
		Graph.SetHost(null);
	}

	@Test
	public void nashGraphOfASection() throws Exception
	{
		NashViewHandlerGraph oView = NewView();
		Graph.SetHost(g -> m_aoDrawn[0] = g);
		oView.ShowView();
		Graph g = oView.m_oGraph;
		assertSame(g, m_aoDrawn[0]);
		assertEquals(255, g.m_oBackGround.m_iGreen);
		assertEquals(3, g.m_vctAxes.size());
		CartesianAxis oTime = g.m_vctAxes.get(0), oRain = g.m_vctAxes.get(1), oNash = g.m_vctAxes.get(2);
		assertEquals(Axis.AxisOrientations.SouthWest, oTime.m_eOrientation);
		// Time axis runs from -24 to 76 hours around now.
		assertEquals(-24f, oTime.m_fMin, 0f);
		assertEquals(76f, oTime.m_fMax, 0f);
		assertTrue(oRain.m_bReverseScale);
		assertEquals(150f, oRain.m_fMax, 0f);
		assertEquals(1500f, oNash.m_fMax, 0f);
		assertEquals(100f, oNash.m_fStep, 0f);

		assertEquals(9, g.m_vctSeries.size());
		// Series 0's second point lies at x 0 with y 150.
		assertArrayEquals(new float[] { 0, 150 }, g.m_vctSeries.get(0).m_vctValues.get(1), 0f);
		for (int i = 1; i <= 3; i++)
		{
			SerDataserie oThr = g.m_vctSeries.get(i);
			// Series 1 to 3 are the section's three thresholds, drawn against axis 2, the
			// hydrograph axis.
			assertEquals(new float[] { 150, 300, 500 }[i - 1], oThr.m_vctValues.get(0)[1], 0f);
			assertEquals(2, oThr.m_iYAxis);
		}
		// Series 4 begins at -2, the observation end, 2 hours before now.
		assertEquals(-2f, g.m_vctSeries.get(4).m_vctValues.get(0)[0], 0f);
		SerDataserie oIeto = g.m_vctSeries.get(5);
		assertEquals(DrawerType.HistogramDrawer, g.m_vctDrawers.get(5));
		// Points before hour -24 are dropped: indices 6..99 give 94 points, and the first is at
		// hour -30 + 6 = -24 with rain 6 % 24 = 6.
		assertEquals(94, oIeto.m_vctValues.size());
		assertArrayEquals(new float[] { -24, 6 }, oIeto.m_vctValues.get(0), 0f);
		// The first and last points of the rain series carry info labels with different prefixes.
		assertTrue(oIeto.m_vctInfos.get(0).startsWith("i(oss"));
		assertTrue(oIeto.m_vctInfos.get(93).startsWith("i(LAMI"));
		assertEquals(94, g.m_vctSeries.get(6).m_vctValues.size());
		assertEquals(170, g.m_vctSeries.get(7).m_oColor.m_iGreen);
		SerDataserie oObs = g.m_vctSeries.get(8);
		// Observations keep indices 6..39, which is 34 points; the last, index 39, sits at hour
		// -30 + 39 = 9 with value 8 * 39.
		assertEquals(34, oObs.m_vctValues.size());
		assertArrayEquals(new float[] { 9, 8 * 39 }, oObs.m_vctValues.get(33), 0f);
	}

	@Test
	public void halfPastTheHourOneSamplePerHour() throws Exception
	{
		NashViewHandlerGraph oView = NewView();
		// The clock moves after the view is built, so ShowView reads the time when it draws, not
		// when the data was set.
		AppManCommander.SetCurrentSystemTime(new ExpDate("201302011230"));
		Graph.SetHost(g -> m_aoDrawn[0] = g);
		oView.ShowView();
		Graph g = oView.m_oGraph;
		// With now at 12:30 the observation end lies 2.5 hours back, yet the marker reads -3, a
		// whole hour.
		assertEquals(-3f, g.m_vctSeries.get(4).m_vctValues.get(0)[0], 0f);
		for (int iSerie : new int[] { 5, 6, 8 })
		{
			SerDataserie oSerie = g.m_vctSeries.get(iSerie);
			for (int i = 1; i < oSerie.m_vctValues.size(); i++)
				assertEquals(oSerie.m_vctValues.get(i - 1)[0] + 1, oSerie.m_vctValues.get(i)[0], 0f);
		}
	}

	@Test
	public void withoutASectionOnlyTheBackground() throws Exception
	{
		NashViewHandlerGraph oView = new NashViewHandlerGraph();
		Graph.SetHost(g -> m_aoDrawn[0] = g);
		// Black is set before ShowView, yet afterwards red reads 255 with no axes, and the host is
		// never called, so m_aoDrawn stays null.
		oView.m_oGraph.SetBackGroundColor(0, 0, 0);
		oView.ShowView();
		assertEquals(255, oView.m_oGraph.m_oBackGround.m_iRed);
		assertEquals(0, oView.m_oGraph.m_vctAxes.size());
		assertNull(m_aoDrawn[0]);
	}
}
