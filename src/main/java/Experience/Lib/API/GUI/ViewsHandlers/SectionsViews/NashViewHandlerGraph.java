/*
 * Draws a section's rainfall and discharge chart against hours measured from the current system
 * time, from -24 to 76. ShowView builds a time axis, a reversed rain axis and a discharge axis. It
 * then adds a now marker, three threshold lines and an end-of-observation marker. Next come a rain
 * histogram from the first history, one discharge line per history and the observed discharge
 * line, and the chart is redrawn last. Each hourly sample is placed by flooring its offset from
 * now and is kept only inside the time axis range.
 */
package Experience.Lib.API.GUI.ViewsHandlers.SectionsViews;

import Experience.Data.ExpDate;
import Experience.Lib.API.GUI.ColorData;
import Experience.Lib.API.GUI.Commander.Graph.Axis;
import Experience.Lib.API.GUI.Commander.Graph.CartesianAxis;
import Experience.Lib.API.GUI.Commander.Graph.DrawerType;
import Experience.Lib.API.GUI.Commander.Graph.SerDataserie;
import Experience.Lib.AppManCommander;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Suppliers.Data.Hydro.SectionResult;
import Experience.Lib.Suppliers.Data.Hydro.SectionResultHistory;
import Experience.Lib.Suppliers.Nash.SectionAnagData;

public class NashViewHandlerGraph extends SectionViewHandlerGraph
{
	private final static int GRAPH_NOW_VALUE_TIME_AXIS = 0;//hours 
	private final static int GRAPH_MIN_VALUE_TIME_AXIS = -24;//hours 
	private final static int GRAPH_MAX_VALUE_TIME_AXIS = 76;//hours 
	private final static int MAX_RAINS_VALUE = 150; //mm/h
	
	private final static String OSS_RAIN_SERIE_INFO = "i(oss"; 
	private final static String LAMI_RAIN_SERIE_INFO = "i(LAMI";
	private final static String OSS_NASH_SERIE_INFO = "Q(OSS/NASH";
	private final static String LAMI_NASH_SERIE_INFO = "Q(LAMI/NASH";
	
	public NashViewHandlerGraph()
	{
	}
	
	@Override
	public void ShowView() throws ExpException
	{
		m_oGraph.SetBackGroundColor(255,255,255);
		
		// With no section data, only the background colour is set and Redraw is never called.
		if (m_oSectionData == null)
			return;
		
		SectionAnagData oData = m_oSectionData.getSectionAnagData();
		SectionResult oResult = m_oSectionData.getResult();
		
		int iStartTime = oResult.getDtStartIetogram().GetTime();
		
		int iEndTime = oResult.getDtEndIetogram().GetTime();
		int iNow = AppManCommander.GetCurrentSystemTime().GetTime();
		
		CartesianAxis oAxis = new CartesianAxis(Axis.AxisOrientations.SouthWest, GRAPH_MIN_VALUE_TIME_AXIS, GRAPH_MAX_VALUE_TIME_AXIS, 3.0f, "[h]");
		oAxis.setDecimalCount(0);			
		int iTimeSouthAxis = m_oGraph.addAxis(oAxis);
		
		oAxis = new CartesianAxis(Axis.AxisOrientations.WestSouth, 0, MAX_RAINS_VALUE, 10.0f, "[mm/h]");
		oAxis.setDecimalCount(0);
		// Rain is drawn hanging from the top, so larger intensities reach further down.
		oAxis.SetReverseScale(true);
		int iRainAxis = m_oGraph.addAxis(oAxis);
		
		// The discharge axis tops out at three times the third threshold, with steps of 1000 once
		// that top reaches 2000 and steps of 100 otherwise. For example, THR3 = 700 gives an axis
		// from 0 to 2100 stepped by 1000.
		float fMax = oData.THR3() * 3.0f;
		oAxis = new CartesianAxis(Axis.AxisOrientations.EastNorth, 0, fMax, fMax >= 2000f ? 1000 : 100, "[m^3/s]");
		oAxis.setDecimalCount(0);
		int iNashAxis = m_oGraph.addAxis(oAxis);
		
		SerDataserie oSerie;
		
		oSerie = new SerDataserie(new ColorData(255, 0, 0), iTimeSouthAxis, iRainAxis);
		oSerie.m_iLinesWidth = 2;
		// A vertical line at hour 0 spanning the whole rain range marks the current time.
		oSerie.AddValue(GRAPH_NOW_VALUE_TIME_AXIS, 0);
		oSerie.AddValue(GRAPH_NOW_VALUE_TIME_AXIS, MAX_RAINS_VALUE);
		m_oGraph.addSerie(oSerie, DrawerType.LinearDrawer);
		
		
		oSerie = new SerDataserie(new ColorData(238, 201, 0), iTimeSouthAxis, iNashAxis);
		oSerie.setInfo("Q(T=5  anni) =");
		// Each threshold is a flat line across the whole time axis at a constant discharge.
		oSerie.AddValue(GRAPH_MIN_VALUE_TIME_AXIS, oData.THR1());
		oSerie.AddValue(GRAPH_MAX_VALUE_TIME_AXIS,oData.THR1());
		m_oGraph.addSerie(oSerie, DrawerType.LinearDrawer);
		
		
		oSerie = new SerDataserie(new ColorData(255, 129, 0), iTimeSouthAxis, iNashAxis);
		oSerie.setInfo("Q(T=10 anni) =");
		oSerie.AddValue(GRAPH_MIN_VALUE_TIME_AXIS, oData.THR2());
		oSerie.AddValue(GRAPH_MAX_VALUE_TIME_AXIS,oData.THR2());
		m_oGraph.addSerie(oSerie, DrawerType.LinearDrawer);
		
		
		oSerie = new SerDataserie(new ColorData(255, 0, 0), iTimeSouthAxis, iNashAxis);
		oSerie.setInfo("Q(T=20 anni) =");
		oSerie.AddValue(GRAPH_MIN_VALUE_TIME_AXIS, oData.THR3());
		oSerie.AddValue(GRAPH_MAX_VALUE_TIME_AXIS,oData.THR3());
		m_oGraph.addSerie(oSerie, DrawerType.LinearDrawer);
		
		
		oSerie = new SerDataserie(new ColorData(180, 180, 180), iTimeSouthAxis, iRainAxis);
		oSerie.m_iLinesWidth = 2;
		oSerie.setInfo("To(" + oResult.getDtEndObservation().toString() + " UTC) =");
		
		// Hours are floored, as for the samples below, so 5400 s before now gives -2.
		int iTFineOss = Math.floorDiv(oResult.getDtEndObservation().GetTime() - iNow, 3600);
		oSerie.AddValue(iTFineOss, 0);
		oSerie.AddValue(iTFineOss, MAX_RAINS_VALUE);		
		m_oGraph.addSerie(oSerie, DrawerType.LinearDrawer);

		int iTime = iStartTime;
		int iDelta=0;
		ExpDate oDt = new ExpDate(iStartTime);

		int iInc = 0;

		// The histogram uses only the first history's hyetogram, while the discharge lines below
		// use every history.
		if(oResult.m_histories != null && !oResult.m_histories.isEmpty())
		{
			//Istogramma precipitazioni :
			float[] afIeto = oResult.m_histories.elementAt(0).getIetogram();

			if (afIeto != null)
			{
				iTime = iStartTime;

				oSerie = new SerDataserie(new ColorData(0, 255, 0), iTimeSouthAxis, iRainAxis);
				oSerie.setPrecision((byte)1);
				oSerie.setInfo("i =");
				oSerie.setCursorTrackingEnabled(true);
				
				int i=0;
				
				// The walk takes 101 hourly steps from the hyetogram start. Indexes past the array
				// are skipped but time still advances. If the start is 30 h before now, steps 0 to
				// 5 fall below -24 and are dropped, and step 6 is the first one plotted.
				while (i <= 100) //Corrisponde a 100 ore in avanti piu UNA
				{
					iDelta = Math.floorDiv(iTime - iNow, 3600);
					
					if(i<afIeto.length)
					{
						if(iDelta >= GRAPH_MIN_VALUE_TIME_AXIS && iDelta <= GRAPH_MAX_VALUE_TIME_AXIS)
							oSerie.AddValue(iDelta, afIeto[i], (oDt.compareTo(oResult.getDtEndObservation()) > 0 ? LAMI_RAIN_SERIE_INFO : OSS_RAIN_SERIE_INFO)+"; t=" + oDt.toString() + " UTC) =");
					}

					i++;
					iTime += 3600;
					oDt.SetTime(iTime);
				}
				
				m_oGraph.addSerie(oSerie, DrawerType.HistogramDrawer);
			}

			//Serie Nash
			if(oResult.m_histories != null)
			{
				for (SectionResultHistory oHistory : oResult.m_histories)
				{
					float[] afHydro = oHistory.getHydrogram();
					
					if (afHydro != null)
					{
						iTime = iStartTime;
						// The date is reset because the previous walk left it past the last step.
						oDt.SetTime(iStartTime);

						// Each history's line is 30 darker in green and blue than the one before,
						// so the first three are (0,200,220), (0,170,190) and (0,140,160).
						oSerie = new SerDataserie(new ColorData(0, 200-iInc, 220-iInc), iTimeSouthAxis, iNashAxis);						
						iInc += 30;
						oSerie.m_iLinesWidth = 2;
						oSerie.setInfo(LAMI_NASH_SERIE_INFO+") =");
						oSerie.setCursorTrackingEnabled(true);
						
						int i=0;
						
						while (i <= 100) //Corrisponde a 100 ore in avanti piu UNA
						{
							iDelta = Math.floorDiv(iTime - iNow, 3600);

							if(i < afHydro.length)
							{
								if(iDelta >= GRAPH_MIN_VALUE_TIME_AXIS && iDelta <= GRAPH_MAX_VALUE_TIME_AXIS)
									oSerie.AddValue(iDelta, afHydro[i],LAMI_NASH_SERIE_INFO+"; t=" + oDt.toString() + " UTC) =");
							}
							
							i++;
							iTime += 3600;
							oDt.SetTime(iTime);
						}
						
						m_oGraph.addSerie(oSerie, DrawerType.LinearDrawer);
					}
				}
			}
		}

		//Serie Osservazione
		float[] afHydro = oResult.m_observationHydrogram;
		
		if (afHydro != null)
		{
			iTime = iStartTime;
			oDt.SetTime(iStartTime);

			oSerie = new SerDataserie(new ColorData(0, 34, 102), iTimeSouthAxis, iNashAxis);
			oSerie.m_iLinesWidth = 2;
			oSerie.setInfo(OSS_NASH_SERIE_INFO+") =");
			oSerie.setCursorTrackingEnabled(true);
			
			int i=0;
			
			while (i <= 100) //Corrisponde a 100 ore in avanti piu UNA
			{
				iDelta = Math.floorDiv(iTime - iNow, 3600);

				if(i < afHydro.length)
				{
					if(iDelta >= GRAPH_MIN_VALUE_TIME_AXIS && iDelta <= GRAPH_MAX_VALUE_TIME_AXIS)
						oSerie.AddValue(iDelta, afHydro[i], OSS_NASH_SERIE_INFO+"; t=" + oDt.toString() + " UTC) =");
				}
				
				i++;
				iTime += 3600;
				oDt.SetTime(iTime);
			}

			m_oGraph.addSerie(oSerie, DrawerType.LinearDrawer);
		}

		
		// Redraw runs only after every series has been added.
		m_oGraph.Redraw();
	}
}
