/*
 * Gives subclasses a Graph and the current section's registry data and model result; each
 * subclass's ShowView renders them. m_oSectionData stays null until SetSectionData is called, so
 * ShowView must cope with that case.
 */
package Experience.Lib.API.GUI.ViewsHandlers.SectionsViews;

import Experience.Lib.API.GUI.Commander.Graph.Graph;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Suppliers.Data.Hydro.SectionResult;
import Experience.Lib.Suppliers.Nash.SectionAnagData;

/**
 * Vista a grafico di una sezione: l'applicazione le da' la sezione con SetSectionData e chiede
 * ShowView.
 */
public abstract class SectionViewHandlerGraph
{
	/**
	 * Pairs a section's registry data with its model result; neither reference can change after
	 * construction.
	 */
	public static class SectionData
	{
		private SectionAnagData m_oSectionAnagData;
		private SectionResult m_oResult;

		public SectionData(SectionAnagData oSectionAnagData, SectionResult oResult)
		{
			m_oSectionAnagData = oSectionAnagData;
			m_oResult = oResult;
		}

		public SectionAnagData getSectionAnagData()
		{
			return m_oSectionAnagData;
		}

		public SectionResult getResult()
		{
			return m_oResult;
		}
	}

	protected Graph m_oGraph = new Graph();
	protected SectionData m_oSectionData = null;

	public void SetSectionData(SectionData oSectionData)
	{
		m_oSectionData = oSectionData;
	}

	public abstract void ShowView() throws ExpException;
}
