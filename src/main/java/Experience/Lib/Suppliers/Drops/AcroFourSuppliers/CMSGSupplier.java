/*
 * Exposes MSGService queries for brightness, radiance, reflectance, pixel counts and available
 * channels by forwarding each call unchanged to a remote IMSGServiceOperations component. The
 * constructor resolves that component once, through its own ExpDropsClient rather than an
 * inherited lookup, and keeps it in m_oService. Each method then passes its arguments through and
 * returns the service's result, with no logging or exception handling of its own. The Direct
 * methods take a channel and a date, while GetBrightness, GetRadiance, GetReflectance and
 * GEOS2LonLat_PixelCount take an MSGPixelCount of the kind GetPixelCount returns.
 */
package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import Experience.Corba.ExpService.IExpService;
import Experience.Corba.Services.MSGService.IMSGServiceOperations;
import Experience.Corba.StructuresDefinition.MSGBrowserElement;
import Experience.Corba.StructuresDefinition.MSGPixelCount;
import Experience.Corba.StructuresDefinition.MSGProductBrightness;
import Experience.Corba.StructuresDefinition.MSGProductRadiance;
import Experience.Corba.StructuresDefinition.MSGProductReflectance;
import Experience.Lib.API.CMediatore;
import Experience.Lib.Suppliers.Drops.SrvDROPS;
import Experience.Lib.Util.ExpDropsClient.ExpDropsClient;

/**
 * Thin wrapper that delegates every call to the MSGService component located through the Drops
 * host set by SrvDROPS.setServerLDAP when the object is built.
 */
public class CMSGSupplier extends CDropsAcroFourSupplier
{
	/**
	 * Only the constructor sets this field. It stays null when the IOR is missing or the component
	 * has another type, and every forwarding method needs it to be set.
	 */
	IMSGServiceOperations m_oService = null;
	//---------------------------------------------------------------------------
	public CMSGSupplier()
	//---------------------------------------------------------------------------
	{
		// The Drops host is read from SrvDROPS once, at construction. A host changed afterwards
		// does not affect an instance that already exists.
		ExpDropsClient oDropsClient = new ExpDropsClient(SrvDROPS.getServerLDAP());
		
		// The component is looked up by the fixed service name "MSGService". A null IOR skips the
		// component lookup.
		String sIOR = oDropsClient.GetServiceIOR("MSGService");
		

		if(sIOR != null)
		{
			// ++ Cerco l'IExpService (IOR)
			IExpService oService = CMediatore.GetComponent(sIOR);

			// The instanceof test also fails for a null component, which leaves m_oService null.
			if(oService instanceof IMSGServiceOperations)
			{					
				this.m_oService = (IMSGServiceOperations) oService;
			}
		}
	}

	//---------------------------------------------------------------------------
	public MSGProductBrightness GEOS2LonLat_BrightnessDirect(String canale, String date, float lonBeg, float latBeg, float lonEnd, float latEnd, float resLon, float resLat)
	//---------------------------------------------------------------------------
	{
		// The longitude and latitude bounds and the two resolutions go to the service in the order
		// received. No range or ordering check is made here.
		return m_oService.GEOS2LonLat_BrightnessDirect(canale,date,lonBeg,latBeg,lonEnd,latEnd,resLon,resLat);
	}
	//---------------------------------------------------------------------------
	public MSGPixelCount GEOS2LonLat_PixelCount(MSGPixelCount from, float lonBeg, float latBeg, float lonEnd, float latEnd, float resLon, float resLat)
	//---------------------------------------------------------------------------
	{
		// Reprojects an existing MSGPixelCount, such as one returned by GetPixelCount, instead of
		// fetching by channel and date.
		return m_oService.GEOS2LonLat_PixelCount(from,lonBeg,latBeg,lonEnd,latEnd,resLon,resLat);
	}
	//---------------------------------------------------------------------------
	public MSGPixelCount GEOS2LonLat_PixelCountDirect(String canale, String date, float lonBeg, float latBeg, float lonEnd, float latEnd, float resLon, float resLat)
	//---------------------------------------------------------------------------
	{
		return m_oService.GEOS2LonLat_PixelCountDirect(canale,date,lonBeg,latBeg,lonEnd,latEnd,resLon,resLat);
	}
	//---------------------------------------------------------------------------
	public MSGProductRadiance GEOS2LonLat_RadianceDirect(String canale, String date, float lonBeg, float latBeg, float lonEnd, float latEnd, float resLon, float resLat)
	//---------------------------------------------------------------------------
	{
		return m_oService.GEOS2LonLat_RadianceDirect(canale,date,lonBeg,latBeg,lonEnd,latEnd,resLon,resLat);
	}
	//---------------------------------------------------------------------------
	public MSGProductReflectance GEOS2LonLat_ReflectanceDirect(String canale, String date, float lonBeg, float latBeg, float lonEnd, float latEnd, float resLon, float resLat)
	//---------------------------------------------------------------------------
	{
		return m_oService.GEOS2LonLat_ReflectanceDirect(canale,date,lonBeg,latBeg,lonEnd,latEnd,resLon,resLat);
	}
	//---------------------------------------------------------------------------
	public MSGBrowserElement[] GetAvailableChannelByDate(String strDBDateBeg, String strDBDateEnd)
	//---------------------------------------------------------------------------
	{
		// Both date strings are passed as given, with no check that the begin date comes before
		// the end date.
		return m_oService.GetAvailableChannelByDate(strDBDateBeg,strDBDateEnd);
	}
	//---------------------------------------------------------------------------
	public MSGProductBrightness GetBrightness(MSGPixelCount from)
	//---------------------------------------------------------------------------
	{
		// Derives brightness from an existing pixel count instead of a channel and date.
		// GetRadiance and GetReflectance follow the same pattern.
		return m_oService.GetBrightness(from);
	}
	//---------------------------------------------------------------------------
	public MSGProductBrightness GetBrightnessDirect(String canale, String date)
	//---------------------------------------------------------------------------
	{
		return m_oService.GetBrightnessDirect(canale,date);
	}
	//---------------------------------------------------------------------------
	public MSGPixelCount GetPixelCount(String canale, String date)
	//---------------------------------------------------------------------------
	{
		return m_oService.GetPixelCount(canale,date);
	}
	//---------------------------------------------------------------------------
	public MSGProductRadiance GetRadiance(MSGPixelCount from)
	//---------------------------------------------------------------------------
	{
		return m_oService.GetRadiance(from);
	}
	//---------------------------------------------------------------------------
	public MSGProductRadiance GetRadianceDirect(String canale, String date)
	//---------------------------------------------------------------------------
	{
		return m_oService.GetRadianceDirect(canale,date);
	}
	//---------------------------------------------------------------------------
	public MSGProductReflectance GetReflectance(MSGPixelCount from)
	//---------------------------------------------------------------------------
	{
		return m_oService.GetReflectance(from);
	}
	//---------------------------------------------------------------------------
	public MSGProductReflectance GetReflectanceDirect(String canale, String date)
	//---------------------------------------------------------------------------
	{
		return m_oService.GetReflectanceDirect(canale,date);
	}
}
