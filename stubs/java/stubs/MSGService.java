/*
 * STAND-IN for the remote MSGService (Meteosat Second Generation products): a servant of
 * IMSGServicePOA computing from the pixel-count images given to the host server at start. Image
 * file: one header line "MSG;channel;yyyyMMddHHmm;calOffset;calSlope;cfac;lfac;coff;loff;projection;
 * width;height" then one line of counts per image row, north first; several images may follow.
 * Radiance = calOffset + calSlope * count; reflectance (%) = 100 * pi * radiance / band solar
 * irradiance; brightness temperature from the radiance with the channel's central wavenumber and
 * band correction; GEOS to lon/lat by the normalized geostationary projection, nearest pixel.
 */
package stubs;

import Experience.Corba.Services.MSGService.IMSGServicePOA;
import Experience.Corba.StructuresDefinition.MSGBrowserElement;
import Experience.Corba.StructuresDefinition.MSGPixelCount;
import Experience.Corba.StructuresDefinition.MSGProductBrightness;
import Experience.Corba.StructuresDefinition.MSGProductRadiance;
import Experience.Corba.StructuresDefinition.MSGProductReflectance;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.BAD_PARAM;

public class MSGService extends IMSGServicePOA
{
	/** Band solar irradiance of the solar channels. */
	private static final Map<String, Double> SOLAR = Map.of("VIS006", 65.2296, "VIS008", 73.0127, "IR_016", 62.3715, "HRV", 78.7599);
	/** Central wavenumber (cm-1), A and B of the thermal channels. */
	private static final Map<String, double[]> THERMAL = Map.of("IR_039", new double[] { 2567.330, 0.9956, 3.410 }, "WV_062",
		new double[] { 1598.103, 0.9962, 2.218 }, "WV_073", new double[] { 1362.081, 0.9991, 0.478 }, "IR_087",
		new double[] { 1149.069, 0.9996, 0.179 }, "IR_097", new double[] { 1034.343, 0.9999, 0.060 }, "IR_108",
		new double[] { 930.647, 0.9983, 0.625 }, "IR_120", new double[] { 839.660, 0.9988, 0.397 }, "IR_134",
		new double[] { 752.387, 0.9981, 0.578 });
	private static final double C1 = 1.19104e-5, C2 = 1.43877;
	private static final double NODATA = -9999;

	private final List<MSGPixelCount> m_vctImages = new ArrayList<>();
	private final List<String> m_vctDates = new ArrayList<>();

	public MSGService(List<File> vctFiles) throws Exception
	{
		for (File oFile : vctFiles)
		{
			List<String> vctLines = Files.readAllLines(oFile.toPath());
			for (int i = 0; i < vctLines.size(); i++)
			{
				String[] h = vctLines.get(i).split(";");
				if (!h[0].equals("MSG"))
					continue;
				int iWidth = Integer.parseInt(h[10]), iHeight = Integer.parseInt(h[11]);
				int[] aiCounts = new int[iWidth * iHeight];
				for (int y = 0; y < iHeight; y++)
				{
					String[] as = vctLines.get(i + 1 + y).trim().split("\\s+");
					for (int x = 0; x < iWidth; x++)
						aiCounts[y * iWidth + x] = Integer.parseInt(as[x]);
				}
				m_vctImages.add(new MSGPixelCount(h[1], Float.parseFloat(h[3]), Float.parseFloat(h[4]), Integer.parseInt(h[5]),
					Integer.parseInt(h[6]), Integer.parseInt(h[7]), Integer.parseInt(h[8]), h[9], iWidth, iHeight, aiCounts));
				m_vctDates.add(h[2]);
				i += iHeight;
			}
		}
	}

	public MSGPixelCount GetPixelCount(String sChannel, String sDate)
	{
		for (int i = 0; i < m_vctImages.size(); i++)
			if (m_vctImages.get(i).m_chanName.equalsIgnoreCase(sChannel) && m_vctDates.get(i).equals(sDate))
				return m_vctImages.get(i);
		throw new BAD_PARAM("Immagine MSG non disponibile: " + sChannel + " " + sDate);
	}

	private static float[] Radiances(MSGPixelCount p)
	{
		float[] af = new float[p.m_buffer.length];
		for (int i = 0; i < af.length; i++)
			af[i] = p.m_calOffset + p.m_calSlope * p.m_buffer[i];
		return af;
	}

	public MSGProductRadiance GetRadiance(MSGPixelCount p)
	{
		return new MSGProductRadiance(p.m_chanName, p.m_calOffset, p.m_calSlope, p.m_cfac, p.m_lfac, p.m_coff, p.m_loff, p.m_projName, p.m_width,
			p.m_height, Radiances(p));
	}

	public MSGProductReflectance GetReflectance(MSGPixelCount p)
	{
		Double dIrradiance = SOLAR.get(p.m_chanName.toUpperCase());
		if (dIrradiance == null)
			throw new BAD_PARAM("Canale senza riflettanza: " + p.m_chanName);
		float[] af = Radiances(p);
		for (int i = 0; i < af.length; i++)
			af[i] = (float) (100 * Math.PI * af[i] / dIrradiance);
		return new MSGProductReflectance(p.m_chanName, p.m_calOffset, p.m_calSlope, p.m_cfac, p.m_lfac, p.m_coff, p.m_loff, p.m_projName,
			p.m_width, p.m_height, af);
	}

	public MSGProductBrightness GetBrightness(MSGPixelCount p)
	{
		double[] c = THERMAL.get(p.m_chanName.toUpperCase());
		if (c == null)
			throw new BAD_PARAM("Canale senza temperatura di brillanza: " + p.m_chanName);
		float[] af = Radiances(p);
		for (int i = 0; i < af.length; i++)
			af[i] = af[i] > 0 ? (float) ((C2 * c[0] / Math.log(1 + C1 * c[0] * c[0] * c[0] / af[i]) - c[2]) / c[1]) : (float) NODATA;
		return new MSGProductBrightness(p.m_chanName, p.m_calOffset, p.m_calSlope, p.m_cfac, p.m_lfac, p.m_coff, p.m_loff, p.m_projName,
			p.m_width, p.m_height, af);
	}

	public MSGProductRadiance GetRadianceDirect(String sChannel, String sDate)
	{
		return GetRadiance(GetPixelCount(sChannel, sDate));
	}

	public MSGProductReflectance GetReflectanceDirect(String sChannel, String sDate)
	{
		return GetReflectance(GetPixelCount(sChannel, sDate));
	}

	public MSGProductBrightness GetBrightnessDirect(String sChannel, String sDate)
	{
		return GetBrightness(GetPixelCount(sChannel, sDate));
	}

	/**
	 * For each point of the lon/lat grid from (lonBeg, latEnd), north first, the index of the GEOS
	 * pixel seen there, or -1 outside the image. The sub-satellite longitude is read from the
	 * projection name, as in "GEOS(9.5)".
	 */
	private static int[] Reproject(MSGPixelCount p, float fLonBeg, float fLatBeg, float fLonEnd, float fLatEnd, float fResLon, float fResLat,
		int[] aiDims)
	{
		int iWidth = Math.round((fLonEnd - fLonBeg) / fResLon) + 1, iHeight = Math.round((fLatEnd - fLatBeg) / fResLat) + 1;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\(([-0-9.]+)\\)").matcher(p.m_projName);
		double dSubLon = Math.toRadians(m.find() ? Double.parseDouble(m.group(1)) : 0);
		int[] aiIdx = new int[iWidth * iHeight];
		for (int y = 0; y < iHeight; y++)
			for (int x = 0; x < iWidth; x++)
			{
				double dLon = Math.toRadians(fLonBeg + x * fResLon), dLat = Math.toRadians(fLatEnd - y * fResLat);
				double dcLat = Math.atan(0.993243 * Math.tan(dLat));
				double dRl = 6356.5838 / Math.sqrt(1 - 0.00675701 * Math.cos(dcLat) * Math.cos(dcLat));
				double r1 = 42164 - dRl * Math.cos(dcLat) * Math.cos(dLon - dSubLon);
				double r2 = -dRl * Math.cos(dcLat) * Math.sin(dLon - dSubLon);
				double r3 = dRl * Math.sin(dcLat);
				double rn = Math.sqrt(r1 * r1 + r2 * r2 + r3 * r3);
				int iCol = (int) Math.round(p.m_coff + Math.toDegrees(Math.atan(-r2 / r1)) * p.m_cfac / 65536.0);
				int iLin = (int) Math.round(p.m_loff + Math.toDegrees(Math.asin(-r3 / rn)) * p.m_lfac / 65536.0);
				boolean bVisible = r1 > 0 && iCol >= 0 && iCol < p.m_width && iLin >= 0 && iLin < p.m_height;
				aiIdx[y * iWidth + x] = bVisible ? iLin * p.m_width + iCol : -1;
			}
		aiDims[0] = iWidth;
		aiDims[1] = iHeight;
		return aiIdx;
	}

	private static float[] Sample(float[] af, int[] aiIdx)
	{
		float[] afRet = new float[aiIdx.length];
		for (int i = 0; i < aiIdx.length; i++)
			afRet[i] = aiIdx[i] < 0 ? (float) NODATA : af[aiIdx[i]];
		return afRet;
	}

	public MSGPixelCount GEOS2LonLat_PixelCount(MSGPixelCount p, float fLonBeg, float fLatBeg, float fLonEnd, float fLatEnd, float fResLon,
		float fResLat)
	{
		int[] aiDims = new int[2];
		int[] aiIdx = Reproject(p, fLonBeg, fLatBeg, fLonEnd, fLatEnd, fResLon, fResLat, aiDims);
		int[] aiCounts = new int[aiIdx.length];
		for (int i = 0; i < aiIdx.length; i++)
			aiCounts[i] = aiIdx[i] < 0 ? 0 : p.m_buffer[aiIdx[i]];
		return new MSGPixelCount(p.m_chanName, p.m_calOffset, p.m_calSlope, p.m_cfac, p.m_lfac, p.m_coff, p.m_loff, "LONLAT", aiDims[0], aiDims[1],
			aiCounts);
	}

	public MSGPixelCount GEOS2LonLat_PixelCountDirect(String sChannel, String sDate, float fLonBeg, float fLatBeg, float fLonEnd, float fLatEnd,
		float fResLon, float fResLat)
	{
		return GEOS2LonLat_PixelCount(GetPixelCount(sChannel, sDate), fLonBeg, fLatBeg, fLonEnd, fLatEnd, fResLon, fResLat);
	}

	interface Product<T>
	{
		T Make(String sChannel, float fOffset, float fSlope, int iCfac, int iLfac, int iCoff, int iLoff, String sProj, int iWidth, int iHeight,
			float[] afBuffer);
	}

	/** The product values of the image on the lon/lat grid. */
	private <T> T Reprojected(String sChannel, String sDate, float[] afProduct, Product<T> oMake, float fLonBeg, float fLatBeg, float fLonEnd,
		float fLatEnd, float fResLon, float fResLat)
	{
		MSGPixelCount p = GetPixelCount(sChannel, sDate);
		int[] aiDims = new int[2];
		float[] af = Sample(afProduct, Reproject(p, fLonBeg, fLatBeg, fLonEnd, fLatEnd, fResLon, fResLat, aiDims));
		return oMake.Make(p.m_chanName, p.m_calOffset, p.m_calSlope, p.m_cfac, p.m_lfac, p.m_coff, p.m_loff, "LONLAT", aiDims[0], aiDims[1], af);
	}

	public MSGProductRadiance GEOS2LonLat_RadianceDirect(String sChannel, String sDate, float fLonBeg, float fLatBeg, float fLonEnd,
		float fLatEnd, float fResLon, float fResLat)
	{
		return Reprojected(sChannel, sDate, GetRadianceDirect(sChannel, sDate).m_buffer, MSGProductRadiance::new, fLonBeg, fLatBeg, fLonEnd,
			fLatEnd, fResLon, fResLat);
	}

	public MSGProductReflectance GEOS2LonLat_ReflectanceDirect(String sChannel, String sDate, float fLonBeg, float fLatBeg, float fLonEnd,
		float fLatEnd, float fResLon, float fResLat)
	{
		return Reprojected(sChannel, sDate, GetReflectanceDirect(sChannel, sDate).m_buffer, MSGProductReflectance::new, fLonBeg, fLatBeg,
			fLonEnd, fLatEnd, fResLon, fResLat);
	}

	public MSGProductBrightness GEOS2LonLat_BrightnessDirect(String sChannel, String sDate, float fLonBeg, float fLatBeg, float fLonEnd,
		float fLatEnd, float fResLon, float fResLat)
	{
		return Reprojected(sChannel, sDate, GetBrightnessDirect(sChannel, sDate).m_buffer, MSGProductBrightness::new, fLonBeg, fLatBeg,
			fLonEnd, fLatEnd, fResLon, fResLat);
	}

	public MSGBrowserElement[] GetAvailableChannelByDate(String sDateBeg, String sDateEnd)
	{
		List<MSGBrowserElement> vct = new ArrayList<>();
		for (int i = 0; i < m_vctImages.size(); i++)
			if (m_vctDates.get(i).compareTo(sDateBeg) >= 0 && m_vctDates.get(i).compareTo(sDateEnd) <= 0)
				vct.add(new MSGBrowserElement(m_vctImages.get(i).m_chanName, m_vctDates.get(i)));
		return vct.toArray(new MSGBrowserElement[0]);
	}
}
