/*
 * STAND-IN for a remote satellite coverage service: a servant of the project's
 * SatCoverageServicePOA serving the regular lon/lat grids given to the host server at start.
 * Grid file: "COVERAGE;type;yyyyMMddHHmm;width;height;lonLeft;latTop;lonStep;latStep", then
 * "META;name;value" lines and one "SUB;subtype;values" line (width * height values separated by spaces, north first)
 * per sub-type. An unknown type or date raises DataNotFoundException, a bad request
 * CoverageServiceException.
 */
package stubs;

import Experience.Corba.Services.CoverageService.CoverageServiceCapabilities;
import Experience.Corba.Services.CoverageService.CoverageServiceException;
import Experience.Corba.Services.CoverageService.DataNotFoundException;
import Experience.Corba.Services.CoverageService.Datum;
import Experience.Corba.Services.CoverageService.HeterogeneousData;
import Experience.Corba.Services.CoverageService.Metadata;
import Experience.Corba.Services.CoverageService.Point;
import Experience.Corba.Services.CoverageService.SatCoverageServicePOA;
import Experience.Data.ExpDate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class SatCoverage extends SatCoverageServicePOA
{
	static class Grid
	{
		String sType;
		int iDtRef, iWidth, iHeight;
		double dLonLeft, dLatTop, dLonStep, dLatStep;
		List<Metadata> vctMetadata = new ArrayList<>();
		LinkedHashMap<String, float[]> mapSubTypes = new LinkedHashMap<>();
	}

	private final List<Grid> m_vctGrids = new ArrayList<>();

	public SatCoverage(List<File> vctFiles) throws Exception
	{
		Grid g = null;
		for (File oFile : vctFiles)
			for (String sLine : Files.readAllLines(oFile.toPath()))
			{
				String[] a = sLine.trim().split(";");
				if (a[0].equals("COVERAGE"))
				{
					g = new Grid();
					g.sType = a[1];
					g.iDtRef = new ExpDate(a[2]).GetTime();
					g.iWidth = Integer.parseInt(a[3]);
					g.iHeight = Integer.parseInt(a[4]);
					g.dLonLeft = Double.parseDouble(a[5]);
					g.dLatTop = Double.parseDouble(a[6]);
					g.dLonStep = Double.parseDouble(a[7]);
					g.dLatStep = Double.parseDouble(a[8]);
					m_vctGrids.add(g);
				}
				else if (a[0].equals("META"))
					g.vctMetadata.add(new Metadata(a[1], a[2]));
				else if (a[0].equals("SUB"))
				{
					String[] asValues = a[2].trim().split("\\s+");
					float[] af = new float[asValues.length];
					for (int i = 0; i < af.length; i++)
						af[i] = Float.parseFloat(asValues[i]);
					g.mapSubTypes.put(a[1], af);
				}
			}
	}

	private Grid Find(String sType, int iDtRef) throws DataNotFoundException
	{
		for (Grid g : m_vctGrids)
			if (g.sType.equals(sType) && g.iDtRef == iDtRef)
				return g;
		throw new DataNotFoundException("Nessun dato " + sType + " alla data " + iDtRef);
	}

	private float[] Values(String sType, String sSubType, int iDtRef) throws DataNotFoundException
	{
		float[] af = Find(sType, iDtRef).mapSubTypes.get(sSubType);
		if (af == null)
			throw new DataNotFoundException("Sottotipo sconosciuto: " + sSubType);
		return af;
	}

	public CoverageServiceCapabilities GetCapabilities()
	{
		LinkedHashSet<String> set = new LinkedHashSet<>();
		for (Grid g : m_vctGrids)
			set.add(g.sType);
		return new CoverageServiceCapabilities("SatCoverageService", "1.0", set.toArray(new String[0]));
	}

	public String[] GetTypes(int iDt1, int iDt2)
	{
		LinkedHashSet<String> set = new LinkedHashSet<>();
		for (Grid g : m_vctGrids)
			if (g.iDtRef >= iDt1 && g.iDtRef <= iDt2)
				set.add(g.sType);
		return set.toArray(new String[0]);
	}

	public int[] GetReferenceDates(String sType, int iDt1, int iDt2) throws CoverageServiceException, DataNotFoundException
	{
		if (iDt1 > iDt2)
			throw new CoverageServiceException("Intervallo di date non valido");
		List<Integer> vct = new ArrayList<>();
		boolean bKnown = false;
		for (Grid g : m_vctGrids)
			if (g.sType.equals(sType))
			{
				bKnown = true;
				if (g.iDtRef >= iDt1 && g.iDtRef <= iDt2)
					vct.add(g.iDtRef);
			}
		if (!bKnown)
			throw new DataNotFoundException("Tipo sconosciuto: " + sType);
		return vct.stream().mapToInt(Integer::intValue).toArray();
	}

	public String[] GetSubTypes(String sType, int iDtRef) throws DataNotFoundException
	{
		return Find(sType, iDtRef).mapSubTypes.keySet().toArray(new String[0]);
	}

	public Metadata[] GetMetadata(String sType, int iDtRef) throws DataNotFoundException
	{
		return Find(sType, iDtRef).vctMetadata.toArray(new Metadata[0]);
	}

	/** The WMS layer of the sub-type at the level, named from its key. */
	public String PublishWMS(String sType, String sSubType, int iDtRef, String sLevel, int iTimelineDt) throws DataNotFoundException
	{
		Values(sType, sSubType, iDtRef);
		return sType + ":" + sSubType + ":" + new ExpDate(iDtRef).GetString() + ":" + sLevel + ":" + new ExpDate(iTimelineDt).GetString();
	}

	public Point GetDim(String sType, String sSubType, int iDtRef) throws DataNotFoundException
	{
		Values(sType, sSubType, iDtRef);
		Grid g = Find(sType, iDtRef);
		return new Point(g.iWidth, g.iHeight);
	}

	public HeterogeneousData GetRaster(String sType, String sSubType, int iDtRef) throws DataNotFoundException
	{
		Grid g = Find(sType, iDtRef);
		return new HeterogeneousData(g.iWidth, g.iHeight, Values(sType, sSubType, iDtRef));
	}

	public HeterogeneousData GetRasterTile(String sType, String sSubType, int iDtRef, int iX, int iY, int iWidth, int iHeight)
		throws CoverageServiceException, DataNotFoundException
	{
		Grid g = Find(sType, iDtRef);
		float[] af = Values(sType, sSubType, iDtRef);
		if (iX < 0 || iY < 0 || iWidth < 0 || iHeight < 0 || iX + iWidth > g.iWidth || iY + iHeight > g.iHeight)
			throw new CoverageServiceException("Tassello fuori dalla griglia");
		float[] afTile = new float[iWidth * iHeight];
		for (int y = 0; y < iHeight; y++)
			System.arraycopy(af, (iY + y) * g.iWidth + iX, afTile, y * iWidth, iWidth);
		return new HeterogeneousData(iWidth, iHeight, afTile);
	}

	public Datum GetDatum(String sType, int iDtRef) throws DataNotFoundException
	{
		Find(sType, iDtRef);
		return new Datum("WGS84", 6378137.0, 298.257223563);
	}

	public Point GetGeoPos(String sType, int iDtRef, Point oPixel) throws DataNotFoundException
	{
		Grid g = Find(sType, iDtRef);
		return new Point(g.dLonLeft + oPixel.m_dX * g.dLonStep, g.dLatTop - oPixel.m_dY * g.dLatStep);
	}

	public Point GetPixelPos(String sType, int iDtRef, Point oGeo) throws DataNotFoundException
	{
		Grid g = Find(sType, iDtRef);
		return new Point((oGeo.m_dX - g.dLonLeft) / g.dLonStep, (g.dLatTop - oGeo.m_dY) / g.dLatStep);
	}

	public boolean IsCrossingMeridianAt180(String sType, int iDtRef) throws DataNotFoundException
	{
		Grid g = Find(sType, iDtRef);
		return g.dLonLeft + (g.iWidth - 1) * g.dLonStep > 180;
	}

	private float[] Coordinates(String sType, int iDtRef, boolean bLon) throws DataNotFoundException
	{
		Grid g = Find(sType, iDtRef);
		float[] af = new float[g.iWidth * g.iHeight];
		for (int y = 0; y < g.iHeight; y++)
			for (int x = 0; x < g.iWidth; x++)
				af[y * g.iWidth + x] = (float) (bLon ? g.dLonLeft + x * g.dLonStep : g.dLatTop - y * g.dLatStep);
		return af;
	}

	public float[] GetLonGrid(String sType, int iDtRef) throws DataNotFoundException
	{
		return Coordinates(sType, iDtRef, true);
	}

	public float[] GetLatGrid(String sType, int iDtRef) throws DataNotFoundException
	{
		return Coordinates(sType, iDtRef, false);
	}
}
