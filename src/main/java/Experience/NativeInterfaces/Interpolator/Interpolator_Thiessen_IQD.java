/*
 * Produces hourly temperature or relative humidity grids over a geographic window by regressing
 * station observations against altitude per alert area, interpolating the resulting sea-level
 * values with a native routine, and projecting them back onto a DEM.
 * InterpolateWithLinearRegression is the entry point: it validates the time range, connects to
 * PostGIS and, outside local mode, to the station and DEM services, loads the DEM (whose reply
 * also names the alert-area table), refreshes a static per-datasource cache that assigns stations
 * to alert areas, then builds one map per hour and folds them into a single grid with DoOperation.
 * Humidity maps are derived from dew-point maps combined with temperature maps built first. Alert
 * areas are rasterised with Java2D, each painted in a colour that encodes its index, so reading a
 * pixel back gives the area of a station or cell. Grids use -9999 for missing elevation, -9998 for
 * missing data and -99999 for cells left undefined in the output.
 */
package Experience.NativeInterfaces.Interpolator;

import Experience.Corba.ExpService.IExpService;
import Experience.Corba.Services.Dem.IDemServiceOperations;
import Experience.Corba.Services.StationServiceNew.IStationServiceNewOperations;
import Experience.Corba.StructuresDefinition.DataSource;
import Experience.Corba.StructuresDefinition.DataSourceHandle;
import Experience.Corba.StructuresDefinition.FloatArrayArrayHolder;
import Experience.Corba.StructuresDefinition.FloatArrayHolder;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Data.ExpDate;
import Experience.Data.GeoRef.GeoWindow;
import Experience.Data.Palette;
import Experience.Lib.API.CMediatore;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Services.StationService.SensorClass;
import Experience.Lib.Util.ExpDropsClient.ExpDropsClient;
import Experience.Lib.Util.GeneralAttributes;
import Experience.NativeInterfaces.DEMSupplierLib.DEMSupplierLib;
import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.commons.math.stat.regression.SimpleRegression;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;
import org.postgis.Geometry;
import org.postgis.LinearRing;
import org.postgis.MultiPolygon;
import org.postgis.PGgeometry;
import org.postgis.Point;
import org.postgis.Polygon;
import org.postgis.binary.BinaryWriter;
import org.postgresql.PGConnection;
import org.postgresql.util.PGobject;

public class Interpolator_Thiessen_IQD {

	/**
	 * Folding rule that DoOperation applies across the hourly maps; each constant carries an
	 * integer code that FromClass maps back to the constant.
	 */
	public enum OPERATION {
		AVERAGE(0), MAXIMUM(1), MINIMUM(2);
		private OPERATION(int op) {
			m_iOperation = op;
		}

		private int m_iOperation;

		public int getInt() {
			return m_iOperation;
		}

		/**
		 * Linear search over the constants; an unknown code such as 7 falls back to AVERAGE
		 * instead of failing.
		 */
		public static OPERATION FromClass(int iClass) {

			for (OPERATION e : OPERATION.values())
				if (e.getInt() == iClass)
					return e;

			return AVERAGE;
		}
	}

	/**
	 * Cache key for the station-set map: the datasource name is compared first and the window
	 * second, so a TreeMap orders entries by datasource and then by window, and two keys match
	 * only when both parts match.
	 */
	static class QueryParameter implements Comparable<QueryParameter> {
		String sDatasource;
		GeoWindow oGeoWin;

		public QueryParameter(String sDatasource, GeoWindow oGeoWin) {
			super();
			this.sDatasource = sDatasource;
			this.oGeoWin = oGeoWin;
		}

		@Override
		public int compareTo(QueryParameter oThat) {
			final int EQUAL = 0;
			int comparison;
			comparison = sDatasource.compareTo(oThat.sDatasource);
			if (comparison != EQUAL)
				return comparison;
			comparison = oGeoWin.compareTo(oThat.oGeoWin);
			if (comparison != EQUAL)
				return comparison;

			// Checked only when assertions are enabled; with them off the method returns EQUAL as
			// soon as both fields compare equal.
			assert this.equals(oThat) : "compareTo inconsistent with equals.";
			return EQUAL;
		}

		@Override
		public boolean equals(Object obj) {
			QueryParameter oThat = (QueryParameter) obj;
			if (sDatasource.equals(oThat.sDatasource) && oGeoWin.equals(oThat.oGeoWin))
				return true;
			return false;
		}
	}

	/**
	 * Thermometer readings outside the half-open range [-35, 52) are replaced by -9998 in
	 * GetObservations, so they never enter the regression. Both bounds are static and not final.
	 */
	public static float MIN_TEMP_ACCEPTED = -35;
	public static float MAX_TEMP_ACCEPTED = 52;
	
	/**
	 * Cached result of rasterising the alert areas for one datasource and window: the area index
	 * each station ID falls in, the area geometries, their gid values in the same order, the MD5
	 * of the geometries and the station registry time the entry was built from.
	 */
	static class StationSetsData {
		StationSetsData() {
			m_mapStationID2GID = new TreeMap<Integer, Integer>();
			m_vctGeometry = new Vector<PGgeometry>();
			// An empty digest and a time of -1 force the first GetStationSetsCache call to
			// rebuild, since an MD5 digest is 16 bytes and never equals an empty array.
			m_currentMD5 = "".getBytes();
			m_tAnagraficaLastChange = -1;
		}

		TreeMap<Integer, Integer> m_mapStationID2GID;
		Vector<PGgeometry> m_vctGeometry;
		int[] m_arrGID;
		byte[] m_currentMD5;
		int m_tAnagraficaLastChange;
	}

	/**
	 * Resolution of the raster GetStationSetsCache paints to place stations in areas: a window 2
	 * degrees wide becomes 2000 pixels, each 0.001 degree.
	 */
	private final int m_PixelXLonDegree = 1000; // px
	private final int m_PixelXLatDegree = 1000; // px

	/**
	 * Name of the alert-area table, taken from the DEM service message in getDEM and read by
	 * GetAlertAreas, so getDEM has to run first.
	 */
	private String m_sPostGISTable;

	private final String sNomeTabellaCentraline = "_Centraline";
	private final String sTemplateTabellaShape = "_PuntiDem_%d";
	private final String sTemplateTabellaShapeSingola = "_PuntiDem";

	/**
	 * Fallback lapse rates used when an area's regression slope is rejected; the summer value of
	 * -0.00649 means 6.49 degrees colder per 1000 m.
	 */
	private final float DEFAULT_SLOPE_SUMMER = -0.00649f; // Deg/m
	private final float DEFAULT_SLOPE_WINTER = -0.005f; // Deg/m
	/**
	 * Lower bound for an accepted regression slope: anything steeper than -0.012 per metre, or any
	 * positive slope, is replaced by the seasonal default.
	 */
	private final float MIN_SLOPE = -0.012f;

	// *************************
	// File Settings
	// *************************
	static String m_sConfigFile;
	static GeneralAttributes m_Settings;

	static boolean m_bSaveToPGM;
	static int m_iRainLimit;

	/**
	 * Static cache shared by every instance and keyed by datasource name and window;
	 * GetStationSetsCache creates entries on demand and never removes them.
	 */
	static TreeMap<QueryParameter, StationSetsData> m_mapDatasource2StationSetsData = new TreeMap<QueryParameter, Interpolator_Thiessen_IQD.StationSetsData>();

	private IStationServiceNewOperations m_oStationService;
	private IDemServiceOperations m_oDemService;
	private DataSourceHandle m_oDataSource;

	static {
		// The native library has to be loaded before GetConfigFile and staticNativeInit, both
		// native, are called. A failed config read only prints the exception, so the class still
		// loads and staticNativeInit still runs.
		System.loadLibrary("Interpolator_Thiessen_IQD");
		m_sConfigFile = GetConfigFile();
		m_Settings = new GeneralAttributes();

		// Declares the keys read from the configuration file; the rest of the class looks them up
		// by these exact names.
		m_Settings.addStringProperty("PostGISDatabase");
		m_Settings.addStringProperty("StationServiceHost");
		m_Settings.addStringProperty("DemServiceHost");
		m_Settings.addStringProperty("PostGISUser");
		m_Settings.addStringProperty("PostGISPass");

		m_Settings.addStringProperty("SeaLevelTemperatureMap");
		m_Settings.addStringProperty("SeaLevelDewPointMap");
		m_Settings.addStringProperty("TemperatureMap");
		m_Settings.addStringProperty("HumidityMap");

		m_Settings.addStringProperty("TemperaturePaletteFile");
		m_Settings.addStringProperty("HumidityPaletteFile");

		m_Settings.addBooleanProperty("DebugMode");
		m_Settings.addBooleanProperty("StationServiceHostLegacyMode");
		m_Settings.addBooleanProperty("SavePGM");

		m_Settings.addIntProperty("RainfallHourlyLimit");

		try {
			CMediatore.init();
			// Here a readConfigFile result of zero or less counts as failure.
			if (readConfigFile() <= 0)
				throw new ExpException("Problemi leggendo il file di configurazione");
			m_bSaveToPGM = m_Settings.getBooleanProperty("SavePGM");
			m_iRainLimit = m_Settings.getIntegerProperty("RainfallHourlyLimit");
		} catch (ExpException e) {
			e.printStackTrace();
		}

		staticNativeInit();
	}

	protected native static void staticNativeInit();

	private boolean m_bLocalMode = false;

	public Interpolator_Thiessen_IQD() {
		// Any value of this system property, even an empty one, turns on local mode: stations,
		// observations and the DEM then come from the in-process libraries, not the remote
		// services.
		m_bLocalMode = System.getProperty("DontConnectToServants") != null;
	}

	/**
	 * Native grid interpolation of the scattered values at the given lon/lat points over the
	 * window using fRadius; it writes the grid width and height into oxDim and oyDim, and callers
	 * use that width as the row stride of the returned array.
	 */
	public native float[] Interpolate(float fRadius, float[] afXCoor, float[] afYCoor, float[] afValue,
			float fLonLeft, float fLonRight, float fLonStep, float fLatBottom, float fLatTop, float fLatStep,
			IntHolder oxDim, IntHolder oyDim);

	public native void saveToPGM(String sFileName, float[] afMap, int xDim, int yDim);

	/**
	 * Opened by connectToServants on each call and closed by GetStationSetsCache or, when a
	 * failure comes first, by the finally block in InterpolateWithLinearRegression.
	 */
	private Connection m_conn;

	/**
	 * One station as the maps use it: position, registry altitude, location names and the first
	 * sensor of the requested class, if there is one.
	 */
	class StationData {
		int iSensorID;
		int iHeight;
		float fLat, fLon;
		SensorAnag oSensorAnag;
		int iStationID;
		String sNome;
		String sRegione, sProv, sComune;

		public String toString() {
			return new StringBuilder("h:").append(iHeight).append(" ID:").append(iSensorID).append(" Nome:")
					.append(sNome).append(" Regione:").append(sRegione).append(" Prov:").append(sProv).append(" Comune:")
					.append(sComune).append(" Lat:").append(fLat).append(" Lon:").append(fLon).toString();
		}
	}

	private OPERATION m_operation = OPERATION.AVERAGE;

	private int m_iNumMaps;
	private boolean m_bDebug;

	/**
	 * DEM grid size, written by getDEM; the per-cell loops use the DEM width as its row stride.
	 */
	IntHolder m_iDemDimX = new IntHolder();
	IntHolder m_iDemDimY = new IntHolder();
	private float m_fDefaultSlope;
	private float[] m_afDem;
	/**
	 * Per-call copies of the cached area gids and geometries; the position in them is the area
	 * index used by the station sets, the slope arrays and the area raster.
	 */
	private int[] m_arrGid;
	private Vector<PGgeometry> m_vctGeometry = new Vector<PGgeometry>();
	private TreeMap<Integer, Integer> m_mapStationID2GID;

	private float m_fLatStep;
	private float m_fLonStep;
	private String m_sBegin;
	private String m_sEnd;
	private GeoWindow m_oGeoWin;
	private String m_sRaggr;
	private float m_fRadius;
	private String m_sDatasource;

	/**
	 * Validates the hour range, stores the request in fields that the helpers read, then connects,
	 * loads the DEM, refreshes the station-set cache and builds the maps, in that order; getDEM
	 * must come before GetStationSetsCache because the DEM reply supplies the alert-area table
	 * name. Any failure yields an empty array.
	 */
	public float[] InterpolateWithLinearRegression(String sDatasource, SensorClass oSensorClass, OPERATION eOperation,
			GeoWindow oGeoWin, String sRaggr, float fLatStep, float fLonStep, String pDtBegin, String pDtEnd,
			float fRadius, IntHolder oxDim, IntHolder oyDim) {

		// Preliminari sanity checks
		// ****************************************************

		try {
			// Both times must be 12 characters ending in 00, and begin must not be after end;
			// otherwise the call returns an empty array before any field is set.
			if (!(pDtBegin.length() == 12) || !(pDtEnd.length() == 12) || !pDtBegin.substring(10, 12).equals("00")
					|| !pDtEnd.substring(10, 12).equals("00")
					|| new ExpDate(pDtBegin).GetTime() > new ExpDate(pDtEnd).GetTime())
				return new float[0];

			m_sBegin = pDtBegin;
			m_sEnd = pDtEnd;
			m_oGeoWin = oGeoWin;
			m_sRaggr = sRaggr;
			m_fRadius = fRadius;
			m_fLatStep = fLatStep;
			m_fLonStep = fLonStep;

			m_operation = eOperation;

			m_sDatasource = sDatasource;
			// GetMonth values 3 to 8 select the summer slope, all other values the winter one.
			m_fDefaultSlope = (new ExpDate(m_sBegin).GetMonth() < 9 && new ExpDate(m_sBegin).GetMonth() > 2)
					? DEFAULT_SLOPE_SUMMER
					: DEFAULT_SLOPE_WINTER;

			// One map per hour with both ends included: a begin and end three hours apart give
			// 10800 / 3600 + 1 = 4 maps.
			m_iNumMaps = 1 + (new ExpDate(pDtEnd).GetTime() - new ExpDate(pDtBegin).GetTime()) / 3600;

		} catch (ExpException e1) {
			return new float[0];
		}

		// *****************************
		// Rilettura del file di configurazione (flag di debug)
		// *****************************
		if (readConfigFile() < 0)
			System.out.println(new StringBuilder("Errore leggendo il file ").append(m_sConfigFile).toString());

		try {

			// The configuration is reread on each call, so DebugMode can change between requests;
			// the assignment stores the flag in m_bDebug and tests it in the same step.
			if (m_bDebug = m_Settings.getBooleanProperty("DebugMode"))
				System.out.println(oGeoWin + " latStep " + fLatStep + " lonStep " + fLonStep);

			long lStartTotal = System.currentTimeMillis();

			connectToServants();

			// get dem
			getDEM();

			// get station sets
			GetStationSetsCache(m_sDatasource, oGeoWin, sRaggr);

			// Humidity takes its own path, which still builds the temperature maps first because
			// the dew-point conversion needs them; returning from here still runs the finally
			// block.
			if (oSensorClass == SensorClass.IGROMETRO) {
				return InterpolateWithLinearRegression_Humidity(m_sDatasource, oGeoWin, fLatStep, fLonStep, pDtBegin,
						pDtEnd, fRadius, oxDim, oyDim);
			} else {
				// One map per hour for the requested temperature class, then folded into a single
				// grid by the chosen operation.
				float[][] afRet = CreateTemperatureMaps(oSensorClass, oxDim, oyDim);

				// doOperation
				float[] afRet2 = DoOperation(afRet, oxDim.value, oyDim.value);

				long lStopTotal = System.currentTimeMillis();
				System.out.println(
						new StringBuilder("Total time ").append((lStopTotal - lStartTotal) / 1000.0f).append(" sec.")
								.toString());

				return afRet2;
			}
		} catch (ExpException e) {
			e.printStackTrace();
		} finally {
			// GetStationSetsCache closes it on success; a failure before that leaves it open.
			try {
				if (m_conn != null)
					m_conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Reached only after an ExpException in the main try; by then the finally block has
		// already closed the connection.
		return new float[0];
	}

	/**
	 * Builds or refreshes the cached station-to-area assignment for one datasource and window.
	 * Entries live in a static map keyed by QueryParameter and shared across instances. Needs
	 * m_conn, m_sPostGISTable and, outside legacy and local mode, the station service.
	 */
	private synchronized void GetStationSetsCache(String sDatasource, GeoWindow geoWin, String sRaggr)
			throws ExpException {
		// A new key object is built for each lookup; TreeMap matches keys through compareTo, so
		// each one finds the same entry.
		StationSetsData aSet = m_mapDatasource2StationSetsData.get(new QueryParameter(sDatasource, geoWin));
		if (aSet == null) {
			m_mapDatasource2StationSetsData.put(new QueryParameter(sDatasource, geoWin), new StationSetsData());
			aSet = m_mapDatasource2StationSetsData.get(new QueryParameter(sDatasource, geoWin));
		}

		try {
			Vector<PGgeometry> vctGeom = new Vector<PGgeometry>();
			Vector<Integer> vctGID = new Vector<Integer>();
			// The areas are read on every call, even when the cache is current, because their
			// digest is what detects a change.
			GetAlertAreas(m_conn, vctGeom, vctGID);
			// Digest over the binary encoding of each geometry in row order, so changing a shape
			// or the order of the rows forces a rebuild.
			byte[] md5 = calcMD5(vctGeom);

			// local mode asks the station library; legacy mode: fixed modification time
			int tLastAnagModTime = m_bLocalMode ? new StationLibDrops4(StationLibDrops4.Database.DROPS4).GetAnagraficaLastModificationTime()
					: !m_Settings.getBooleanProperty("StationServiceHostLegacyMode")
					? m_oStationService.GetAnagraficaLastModificationTime(m_oDataSource)
					: 100000;

			// rebuild the cache when the station registry or the alert areas changed
			if (tLastAnagModTime > aSet.m_tAnagraficaLastChange || !Arrays.equals(md5, aSet.m_currentMD5)) {
				// In legacy mode the registry time is the fixed 100000, so once an entry is built
				// it only rebuilds when the area geometries change.
				System.out.println(new StringBuilder("Updating StationsSets cache for Datasource : ")
						.append(sDatasource).toString());

				// A window of 1.5 by 1 degree gives a 1500 by 1000 image; the steps are recomputed
				// from the truncated pixel counts so that the window spans the image width and
				// height exactly.
				int iImgDimX = (int) ((geoWin.getLongitudeRight() - geoWin.getLongitudeLeft()) * m_PixelXLonDegree);
				int iImgDimY = (int) ((geoWin.getLatitudeTop() - geoWin.getLatitudeBottom()) * m_PixelXLatDegree);
				float fLonStep = (geoWin.getLongitudeRight() - geoWin.getLongitudeLeft()) / iImgDimX;
				float fLatStep = (geoWin.getLatitudeTop() - geoWin.getLatitudeBottom()) / iImgDimY;

				// A TYPE_INT_RGB image starts all black, which decodes to index -1, meaning no
				// area.
				BufferedImage image = new BufferedImage(iImgDimX, iImgDimY, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = image.createGraphics();

				try {
					// Disegna gli alert areas con colore pari all'indice + 1
					for (int iAlertZone = 0; iAlertZone < vctGID.size(); iAlertZone++) {
						PGgeometry geo = vctGeom.get(iAlertZone);
						Geometry g = geo.getGeometry();
						// The area index plus one is the whole 24-bit RGB value, so up to 16777215
						// areas fit.
						g2.setPaint(new Color(iAlertZone + 1));

						String sType = Geometry.getTypeString(g.getType());

						// Only MULTIPOLYGON is handled; any other type throws before the station
						// map is cleared, leaving the cache entry as it was.
						if (sType.equals("MULTIPOLYGON")) {
							MultiPolygon mpoli = ((MultiPolygon) g);
							Polygon aPol[] = mpoli.getPolygons();
							for (Polygon polygon : aPol)
								for (int ring = 0; ring < polygon.numRings(); ring++) {
									LinearRing linRing = polygon.getRing(ring);
									Point[] points = linRing.getPoints();
									if (points.length > 0) {
										GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD, points.length);
										// Longitude maps to x as (lon - left) / step; latitude is
										// flipped so the southern edge lands on the last image
										// row, a point at the bottom latitude giving row iImgDimY
										// - 1.
										path.moveTo((points[0].x - geoWin.getLongitudeLeft()) / fLonStep,
												(iImgDimY - 1) - (points[0].y - geoWin.getLatitudeBottom()) / fLatStep);

										for (int i = 1; i < points.length; i++)
											path.lineTo((points[i].x - geoWin.getLongitudeLeft()) / fLonStep,
													(iImgDimY - 1) - (points[i].y - geoWin.getLatitudeBottom()) / fLatStep);

										g2.fill(path);
									}
								}
						} else
							throw new ExpException("Unknown geometry type (!=MULTIPOLYGON)");
					}

					// Attribuisce ogni stazione all'area sotto la sua posizione; the old assignment
					// is dropped, as its indices belong to the previous areas.
					aSet.m_mapStationID2GID.clear();
					// All stations of the datasource, with no window or sensor filter; those
					// outside the window are clamped onto the nearest border pixel below.
					StationData[] stations = GetStations(null, null, sRaggr);
					for (int iStation = 0; iStation < stations.length; iStation++) {
						// Example: a station 0.5 degree right of the left edge at step 0.001 gives
						// x = 500; both coordinates are clamped into the image.
						int x = Math.max(0, Math.min(iImgDimX - 1,
								(int) Math.floor((stations[iStation].fLon - geoWin.getLongitudeLeft()) / fLonStep)));
						int y = Math.max(0, Math.min(iImgDimY - 1, (iImgDimY - 1)
								- (int) Math.floor((stations[iStation].fLat - geoWin.getLatitudeBottom()) / fLatStep)));

						// The RGB value minus one gives the area index; black, no area painted,
						// gives -1.
						int iAlertZone = (image.getRGB(x, y) & 0xffffff) - 1;

						// Stations on black pixels are left out of the map, so they end up in no
						// station set later.
						if (iAlertZone < 0) {
							if (m_Settings.getBooleanProperty("DebugMode"))
								System.out.println(new StringBuilder("[CreateStationsSets_Vectorial] Non riesco ad attribuire la stazione ")
										.append(stations[iStation].sNome).append(" a nessuna area di allertamento (")
										.append(stations[iStation].fLat).append(";").append(stations[iStation].fLon)
										.append(")").toString());
						} else
							aSet.m_mapStationID2GID.put(stations[iStation].iStationID, iAlertZone);
					}

					// The digest, gids, time and geometries are updated only after every station
					// has been placed, so a failure midway keeps the old digest and time and the
					// next call rebuilds again.
					aSet.m_currentMD5 = md5;
					aSet.m_arrGID = new int[vctGID.size()];
					for (int i = 0; i < aSet.m_arrGID.length; i++)
						aSet.m_arrGID[i] = vctGID.get(i);

					aSet.m_tAnagraficaLastChange = tLastAnagModTime;
					aSet.m_vctGeometry = vctGeom;
				} catch (ExpException e) {
					e.printStackTrace();
					throw new ExpException(e.toString());
				}

				System.out.println("Updating StationsSets cache is over!");
			}

			// The connection is closed even when no rebuild was needed; the caller's finally block
			// checks it once more.
			m_conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ExpException(e.toString());
		}

		// The instance gets its own vector and gid array, while the station-to-area map is the
		// cached object itself.
		m_vctGeometry = (Vector<PGgeometry>) aSet.m_vctGeometry.clone();
		m_arrGid = Arrays.copyOf(aSet.m_arrGID, aSet.m_arrGID.length);
		m_mapStationID2GID = aSet.m_mapStationID2GID;
	}

	/**
	 * Digest over the binary encoding of every geometry in order; a missing MD5 provider surfaces
	 * as an ExpException.
	 */
	private byte[] calcMD5(Vector<PGgeometry> vctGeom) throws ExpException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (PGgeometry aGeo : vctGeom)
				md.update(new BinaryWriter().writeBinary(aGeo.getGeometry()));

			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new ExpException(e.toString());
		}
	}
	
	/**
	 * Folds the hourly maps cell by cell, reading the first m_iNumMaps maps and skipping values at
	 * or below -9998. AVERAGE of 10, -9998 and 14 gives 12; a cell with no valid hour gets -99999,
	 * and DEM no-data cells, which hold -99999 in every hour, stay -99999.
	 */
	private float[] DoOperation(float[][] afMaps, int xDim, int yDim) {
		int iMapLength = afMaps[0].length;
		int[] aiNumAddendum = new int[iMapLength];
		float[] afResult = new float[iMapLength];
		Arrays.fill(aiNumAddendum, 0);
		Arrays.fill(afResult, 0.0f);

		if (m_operation == OPERATION.AVERAGE) {
			for (int k = 0; k < m_iNumMaps; k++)
				for (int i = 0; i < iMapLength; i++)
					if (afMaps[k][i] > -9998) {
						afResult[i] += afMaps[k][i];
						aiNumAddendum[i]++;
					}

			for (int i = 0; i < iMapLength; i++)
				if (aiNumAddendum[i] > 0)
					afResult[i] /= aiNumAddendum[i];
				else
					afResult[i] = -99999;

			return afResult;
		}

		/*
		 * MIN or MAX
		 */
		for (int i = 0; i < iMapLength; i++) {
			// -9998 and Float.MAX_VALUE serve as not-seen markers: any valid value replaces them,
			// so a cell that still holds a marker had no valid hour and gets -99999.
			float fMax = -9998, fMin = Float.MAX_VALUE;
			for (int k = 0; k < m_iNumMaps; k++) {
				if (afMaps[k][i] > -9998) {
					if (afMaps[k][i] > fMax)
						fMax = afMaps[k][i];
					if (afMaps[k][i] < fMin)
						fMin = afMaps[k][i];
				}
			}

			if (m_operation == OPERATION.MAXIMUM) {
				if (fMax != -9998)
					afResult[i] = fMax;
				else
					afResult[i] = -99999;
			} else {
				if (fMin != Float.MAX_VALUE)
					afResult[i] = fMin;
				else
					afResult[i] = -99999;
			}
		}

		return afResult;
	}

	/**
	 * The PostGIS connection is always opened; the station and DEM services are reached only
	 * outside local mode, which reads from the local libraries instead.
	 */
	private void connectToServants() throws ExpException {
		ConnectToPostgresServer();
		if (!m_bLocalMode)
		{
			ConnectToStationService(m_sDatasource);
			ConnectToDemService();
		}
	}

	/**
	 * Loads stations that have a sensor of the given class inside the window, groups them by their
	 * cached alert area and hands the groups to CreateMaps.
	 */
	private float[][] CreateTemperatureMaps(SensorClass oSensorClass, IntHolder oxDim, IntHolder oyDim)
			throws ExpException {
		StationData[] aStations = GetStations(m_oGeoWin, oSensorClass, m_sRaggr);
		long lStartSets = System.currentTimeMillis();
		StationData[][] aStationsSets = CreateStationsSets_Vectorial(aStations, m_oGeoWin);
		long lStopSets = System.currentTimeMillis();
		System.out.println(new StringBuilder("Creating stations sets queries : ")
				.append((lStopSets - lStartSets) / 1000.0f).append(" sec.").toString());

		return CreateMaps(oSensorClass, aStationsSets, oxDim, oyDim);
	}

	/**
	 * Builds one elevation-corrected map per hour: a per-area regression reduced to sea level,
	 * native interpolation, then slope times DEM elevation added back cell by cell. Every map is
	 * cropped to the smaller of the sea-level and DEM grids, and that size is returned through
	 * oxDim and oyDim.
	 */
	private float[][] CreateMaps(SensorClass oSensClass, StationData[][] aStationsSets, IntHolder oxDim,
			IntHolder oyDim) throws ExpException {
		// Get Observations
		// ******************
		long lStartObserv = System.currentTimeMillis();
		float[][][] fObservations = GetObservations(m_sBegin, m_sEnd, aStationsSets, oSensClass, false);

		long lStopObserv = System.currentTimeMillis();
		System.out.println(new StringBuilder("Getting and processing temperature observations : ")
				.append((lStopObserv - lStartObserv) / 1000.0f).append(" sec.").toString());

		float[][] afRet = new float[m_iNumMaps][];
		int[] aiAlertAreaIdxMap = null;
		for (int iMap = 0; iMap < m_iNumMaps; iMap++) {
			ExpDate dXMapDate = new ExpDate((new ExpDate(m_sBegin).GetTime()) + iMap * 3600);
			String sMapDate = dXMapDate.GetString();
			IntHolder iSeaLevelDimX = new IntHolder();
			IntHolder iSeaLevelDimY = new IntHolder();
			FloatArrayHolder arrSlope = new FloatArrayHolder();

			// Always uses the thermometer class and passes iMap as the hour column of each
			// station's observation row.
			float[] afSeaLevelMap = CalculateSeaLevelMap(SensorClass.TERMOMETRO, m_oGeoWin, m_fLatStep, m_fLonStep,
					iMap, m_fRadius, iSeaLevelDimX, iSeaLevelDimY, aStationsSets, arrSlope, fObservations);
			System.out.println(new StringBuilder("SealevelMap = ").append(iSeaLevelDimX.value).append("x")
					.append(iSeaLevelDimY.value).toString());

			// The area raster depends only on the window, the steps and the grid size, so it is
			// built for the first hour and reused for the rest.
			if (aiAlertAreaIdxMap == null) {
				long lStartSlopeMap = System.currentTimeMillis();
				aiAlertAreaIdxMap = CalculateAlertAreaMapVectorial(m_oGeoWin, m_fLatStep, m_fLonStep, m_fRadius,
						iSeaLevelDimX.value, iSeaLevelDimY.value);
				long lStopSlopeMap = System.currentTimeMillis();
				if (m_bDebug) {
					float[] fTemp = new float[aiAlertAreaIdxMap.length];

					for (int i = 0; i < fTemp.length; i++)
						fTemp[i] = aiAlertAreaIdxMap[i];

					saveToPGM("AlertZone.pgm", fTemp, iSeaLevelDimX.value, iSeaLevelDimY.value);
				}
			}

			// Example: a 102-column sea-level grid and a 100-column DEM give 100 columns; at the
			// end of each row the sea-level index skips 2 cells, so both indices start the next
			// row at column 0.
			oxDim.value = Math.min(iSeaLevelDimX.value, m_iDemDimX.value);
			oyDim.value = Math.min(iSeaLevelDimY.value, m_iDemDimY.value);

			afRet[iMap] = new float[oxDim.value * oyDim.value];
			int k = 0;
			int idxSlopeAndSeaLevel = 0;
			int idxDem = 0;
			for (int y = 0; y < oyDim.value; y++) {
				for (int x = 0; x < oxDim.value; x++) {
					// DEM no-data cells become -99999 whatever the interpolation gave; cells the
					// interpolator left at -9998 stay -9998.
					if (m_afDem[idxDem] == -9999)
						afRet[iMap][k++] = -99999;
					else {
						if (afSeaLevelMap[idxSlopeAndSeaLevel] == -9998) {
							afRet[iMap][k++] = -9998;
						} else {
							float fSlope;
							// Cells outside every area use the seasonal default slope; the others
							// use the regression slope of their area.
							if (aiAlertAreaIdxMap[idxSlopeAndSeaLevel] == -9998)
								fSlope = m_fDefaultSlope;
							else
								fSlope = arrSlope.value[aiAlertAreaIdxMap[idxSlopeAndSeaLevel]];

							// Temperature = slope * elevation + sea-level value: slope -0.00649,
							// elevation 1000 and sea level 20 give 13.51.
							afRet[iMap][k++] = fSlope * m_afDem[idxDem] + afSeaLevelMap[idxSlopeAndSeaLevel];
						}
					}
					idxSlopeAndSeaLevel++;
					idxDem++;
				}

				idxSlopeAndSeaLevel += iSeaLevelDimX.value - oxDim.value;
				idxDem += m_iDemDimX.value - oxDim.value;
			}

			if (m_Settings.getBooleanProperty("DebugMode")) {
				saveToPNGPalettized(
						m_Settings.getStringProperty("SeaLevelTemperatureMap") + String.format("_%03d.png", iMap),
						afSeaLevelMap, iSeaLevelDimX.value, iSeaLevelDimY.value,
						m_Settings.getStringProperty("TemperaturePaletteFile"));

				saveToPNGPalettized(
						m_Settings.getStringProperty("TemperatureMap") + String.format("_%03d.png", iMap), afRet[iMap],
						oxDim.value, oyDim.value, m_Settings.getStringProperty("TemperaturePaletteFile"));
			}
		}

		return afRet;
	}

	/**
	 * Returns observations indexed [area][station][hour], with -9998 where no usable value exists.
	 * The sensors of all areas go into one request, flattened in area-then-station order, and
	 * mapSensors ties each flat index to its row of the result, so writing through mapSensors
	 * fills fRet.
	 */
	private float[][][] GetObservations(String dtBegin, String dtEnd, StationData[][] stationsSets,
			SensorClass oSensorClass, boolean bDebug) throws ExpException {
		float[][][] fRet = new float[stationsSets.length][][];

		Vector<Integer> vctSensorCode = new Vector<Integer>();
		Vector<String> vctStationName = new Vector<String>();
		TreeMap<Integer, float[]> mapSensors = new TreeMap<Integer, float[]>();

		for (int iSet = 0; iSet < stationsSets.length; iSet++) {
			fRet[iSet] = new float[stationsSets[iSet].length][];
			for (int iStation = 0; iStation < stationsSets[iSet].length; iStation++) {
				fRet[iSet][iStation] = new float[m_iNumMaps];
				mapSensors.put(vctSensorCode.size(), fRet[iSet][iStation]);
				vctSensorCode.add(stationsSets[iSet][iStation].oSensorAnag.m_iStationId);
				vctStationName.add(stationsSets[iSet][iStation].sNome);
			}
		}

		int[] arrSensorCode = new int[vctSensorCode.size()];
		for (int i = 0; i < arrSensorCode.length; i++)
			arrSensorCode[i] = vctSensorCode.get(i);

		FloatArrayArrayHolder aafValues = new FloatArrayArrayHolder();
		LongArrayHolder aiStartTime = new LongArrayHolder();
		LongArrayHolder aiTimeStep = new LongArrayHolder();
		IntHolder TimeStep_mcm = new IntHolder();

		try {
			if (m_bLocalMode || !m_Settings.getBooleanProperty("StationServiceHostLegacyMode")) {
				// The raw request is widened by half an hour on each side so that the first and
				// last hours can use samples up to 1800 s away.
				String sFrom = new ExpDate(new ExpDate(dtBegin).GetTime() - 1800).GetString();
				String sTo = new ExpDate(new ExpDate(dtEnd).GetTime() + 1800).GetString();
				if (m_bLocalMode) {
					StationLibDrops4.Drops4_Data_NEW oData = new StationLibDrops4.Drops4_Data_NEW();
					new StationLibDrops4(StationLibDrops4.Database.DROPS4).GetSensorData_Raw(oSensorClass.getSensorClass(), arrSensorCode, sFrom, sTo, oData, false);
					aafValues.value = oData.a2fData;
					aiStartTime.value = oData.a1iStartTime;
					aiTimeStep.value = oData.a1iTimeStep;
				} else if (m_oStationService.GetSensoriData_Raw(m_oDataSource, oSensorClass.getSensorClass(), arrSensorCode, sFrom, sTo,
							aafValues, aiStartTime, aiTimeStep, TimeStep_mcm) != 0)
					throw new ExpException("Osservazioni non disponibili dal servizio stazioni");

				// For each sensor, the time of sample i is taken as start + step * i.
				for (int iSensor = 0; iSensor < arrSensorCode.length; iSensor++) {

					if (bDebug) {
						System.out.println(
								new StringBuilder("Sensor : ").append(arrSensorCode[iSensor]).append("name : ").append(vctStationName.get(iSensor)).toString());
						for (int i = 0; i < aafValues.value[iSensor].length; i++)
							System.out.println(
									new StringBuilder(new ExpDate(aiStartTime.value[iSensor] + aiTimeStep.value[iSensor] * i).toString()).append("(").append(new ExpDate(aiStartTime.value[iSensor] + aiTimeStep.value[iSensor] * i).GetTime()).append(") : ").append(aafValues.value[iSensor][i]).toString());
					}

					int iDate = new ExpDate(dtBegin).GetTime();
					int idxDate = 0;
					while (iDate <= new ExpDate(dtEnd).GetTime()) {
						int iLength = aafValues.value[iSensor].length;
						float fObserv = -9998;
						int iObservTimet = -1;
						int iBegin = 0;
						int iEnd = iLength - 1;
						// ricerca binaria dell'osservazione piu' vicina entro mezz'ora
						while (iBegin <= iEnd) {
							// Binary search over sample times for the hour; along the probe path
							// it keeps the valid sample closest to the hour within 1800 s, and
							// stops on an exact time match even if that sample is invalid. With
							// samples every 600 s starting at hour - 1800, the first probe, index
							// 3, hits the hour.
							int iIdx = (iEnd + iBegin) / 2;
							int iTimet = aiStartTime.value[iSensor] + aiTimeStep.value[iSensor] * iIdx;
							if (Math.abs(iTimet - iDate) <= 1800) {
								if (iObservTimet == -1 || Math.abs(iTimet - iDate) < Math.abs(iObservTimet - iDate))
									if (aafValues.value[iSensor][iIdx] > -9998) {
										fObserv = aafValues.value[iSensor][iIdx];
										iObservTimet = iTimet;
									}
							}

							if (iDate == iTimet)
								break;
							else if (iDate < iTimet)
								iEnd = iIdx - 1;
							else
								iBegin = iIdx + 1;
						}

						// cerco nei vicini
						if (fObserv == -9998 && aafValues.value[iSensor].length > 0) {
							// Fallback when the search kept nothing: a linear scan for the nearest
							// valid sample strictly less than 1800 s from the hour.
							int iMinDiff = 1800;
							for (int i = 0; i < aafValues.value[iSensor].length; i++)
								if (aafValues.value[iSensor][i] > -9998)
									if (Math.abs(aiStartTime.value[iSensor] + aiTimeStep.value[iSensor] * i
											- iDate) < iMinDiff) {
										iMinDiff = Math.abs(aiStartTime.value[iSensor]
												+ aiTimeStep.value[iSensor] * i - iDate);
										fObserv = aafValues.value[iSensor][i];
									}
						}

						// -9998 itself lies outside the accepted range, so for thermometers
						// missing and out-of-range readings both end as -9998.
						if (oSensorClass == SensorClass.TERMOMETRO
								&& !(fObserv >= MIN_TEMP_ACCEPTED && fObserv < MAX_TEMP_ACCEPTED))
							mapSensors.get(iSensor)[idxDate] = -9998;
						else
							mapSensors.get(iSensor)[idxDate] = fObserv;

						if (bDebug)
							System.out.println(new StringBuilder("Salvata osservazione x ").append(new ExpDate(iDate).GetHumanReadableString()).append(" : ").append(fObserv).toString());

						// Hours advance by 3600 s from begin to end inclusive, one per column of
						// each station row.
						iDate += 3600;
						idxDate++;
					}

				}
			}

			else {
				// Legacy service path: one hourly request per sensor, with the returned values
				// copied into the row in order.
				for (int iSens = 0; iSens < arrSensorCode.length; iSens++) {
					float[] fSensObserv = mapSensors.get(iSens);
					if (fSensObserv != null) {

						FloatArrayHolder afValues = new FloatArrayHolder();
						LongArrayHolder aiDates = new LongArrayHolder();
						if (m_oStationService.GetSensorData(m_oDataSource, oSensorClass.getSensorClass(),
								arrSensorCode[iSens], new ExpDate((new ExpDate(dtBegin).GetTime())).GetString(),
								new ExpDate((new ExpDate(dtEnd).GetTime())).GetString(), 3600, afValues, aiDates) != 0)
							throw new ExpException("Osservazioni non disponibili dal servizio stazioni");

						System.out.println("Ciclo ");
						System.out.println(
								"Ciclo " + iSens + "fSensObserv " + fSensObserv.length + "afValues " + afValues.value.length);
						for (int iObsev = 0; iObsev < afValues.value.length; iObsev++) {
							fSensObserv[iObsev] = afValues.value[iObsev];
						}
					} else
						System.out.println(new StringBuilder("Sensore ").append(iSens).append(" map ritorna null").toString());
				}
			}
		} catch (ExpException e) {
			e.printStackTrace();
			// Callers index the result per alert area, so the failure goes to them instead.
			throw e;
		}

		return fRet;

	}

	// *******************************
	// Save map debug functions
	// *******************************
	public static void saveToCSV(String sFilename, float[] afMap, int xdim, int ydim) throws ExpException {
		try {
			FileWriter oFileWriter = new FileWriter(new File(sFilename));

			// Rows are written from the last map row down to row 0, so the northern row comes
			// first; values are separated by semicolons and printed with a decimal point whatever
			// the default locale.
			for (int y = ydim - 1; y >= 0; y--) {
				int x = 0;
				for (x = 0; x < xdim - 1; x++) {
					float fDatum = afMap[y * xdim + x];
					oFileWriter.write(String.format(Locale.US,"%f", fDatum) + ";");
				}
				float fDatum = afMap[y * xdim + x];
				oFileWriter.write(String.format(Locale.US,"%f", fDatum));
				oFileWriter.write("\n");
			}

			oFileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveToPNGPalettized(String sFilename, float[] afMap, int xdim, int ydim,
			String sPaletteFileName) throws ExpException {
		// The palette turns each value into an index and that index into a colour.
		Palette p = new Palette(sPaletteFileName);

		BufferedImage imgResult = new BufferedImage(xdim, ydim, BufferedImage.TYPE_INT_RGB);

		// Map row 0 is the south edge, so it lands at the bottom of the image and the northern row
		// at the top, as in saveToCSV and saveToPGM. Values at or below -9998 are drawn black.
		for (int k = 0; k < xdim * ydim; k++) {
			int x = k % xdim;
			int y = ydim - 1 - k / xdim;

			if (afMap[k] <= -9998)
				imgResult.setRGB(x, y, Color.BLACK.getRGB());
			else {
				int idx = p.GetPaletteIndex(afMap[k]);

				imgResult.setRGB(x, y, p.GetColorAt(idx).getRGB());
			}
		}

		try {

			File file = new File(sFilename);
			// Write errors are printed, not passed on to the caller.
			ImageIO.write(imgResult, "png", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rasterises the cached alert areas onto the interpolation grid of iXDim by iYDim cells and
	 * returns each cell's area index, or -9998 outside every area. Callers pass the sea-level grid
	 * size, so the result lines up cell for cell with the sea-level map.
	 */
	private int[] CalculateAlertAreaMapVectorial(GeoWindow oGeoWin, float fLatStep, float fLonStep, float fRadius,
			int iXDim, int iYDim) throws ExpException {
		int iDemSizeX = iXDim;
		int iDemSizeY = iYDim;
		int[] aiRet = new int[iDemSizeX * iDemSizeY];
		int x, y;

		BufferedImage image = new BufferedImage(iDemSizeX, iDemSizeY, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();

		try {
			// Disegna gli alert areas di colore ben distinto
			// **********************

			for (int iAlertZone = 0; iAlertZone < m_arrGid.length; iAlertZone++) {
				PGgeometry geo = m_vctGeometry.get(iAlertZone);
				Geometry g = geo.getGeometry();
				// The index plus one is split over the channels, blue holding it modulo 256: area
				// 0 is painted (0, 0, 1) and area 299 is painted (0, 1, 44).
				g2.setPaint(new Color((iAlertZone + 1) / 65536, (iAlertZone + 1) / 256, (iAlertZone + 1) % 256));

				String sType = org.postgis.Geometry.getTypeString(g.getType());

				if (sType.equals("MULTIPOLYGON")) {
					MultiPolygon mpoli = ((MultiPolygon) g);
					org.postgis.Polygon aPol[] = mpoli.getPolygons();
					for (org.postgis.Polygon polygon : aPol)
						for (int ring = 0; ring < polygon.numRings(); ring++) {
							LinearRing linRing = polygon.getRing(ring);
							Point[] points = linRing.getPoints();
							if (points.length > 0) {
								GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD, points.length);
								path.moveTo((points[0].x - oGeoWin.getLongitudeLeft()) / fLonStep,
										(iDemSizeY - 1) - (points[0].y - oGeoWin.getLatitudeBottom()) / fLatStep);

								for (int i = 1; i < points.length; i++)
									path.lineTo((points[i].x - oGeoWin.getLongitudeLeft()) / fLonStep,
											(iDemSizeY - 1) - (points[i].y - oGeoWin.getLatitudeBottom()) / fLatStep);

								g2.fill(path);
							}
						}
				} else
					throw new ExpException("Unknown geometry type (!=MULTIPOLYGON)");
			}

			// Debug
			// *******
			boolean bSave = m_Settings.getBooleanProperty("DebugMode");

			// Derivare la mappa
			// **************
			int k = 0;
			// Image rows are read from the bottom up, so output row 0 is the southern edge,
			// matching the flipped latitude used in drawing.
			for (y = iDemSizeY - 1; y >= 0; y--)
				for (x = 0; x < iDemSizeX; x++) {
					int iColor = image.getRGB(x, y);
					// Decoding reverses the paint: (0, 1, 44) gives -1 + 44 + 256 = 299, while
					// black gives -1, stored as -9998.
					int iAlertZone = -1 + (iColor & 0xff) + ((iColor & 0xff00) >> 8) * 256
							+ ((iColor & 0xff0000) >> 16) * 256 * 256;
					if (iAlertZone < 0)
						aiRet[k] = -9998;
					else
						aiRet[k] = iAlertZone;

					k++;
				}

			return aiRet;
		} catch (ExpException e) {
			e.printStackTrace();
			throw new ExpException(e.toString());
		}

	}

	/**
	 * For one hour, fits a linear regression of observation against station altitude in each area,
	 * reduces each valid observation to sea level with the accepted slope and interpolates all
	 * sea-level values over the grid. The slope of each area is returned in arrSlope, indexed like
	 * aStationsSets.
	 */
	private float[] CalculateSeaLevelMap(SensorClass oSensorClass, GeoWindow oGeoWin, float fLatstep, float fLonStep,
			int idxDate, float fRadius, IntHolder bufXDim, IntHolder bufYDim, StationData[][] aStationsSets,
			FloatArrayHolder arrSlope, float[][][] fObservations) throws ExpException {
		Vector<Float> vctfXCoor = new Vector<Float>();
		Vector<Float> vctfYCoor = new Vector<Float>();
		Vector<Float> vctfValue = new Vector<Float>();
		arrSlope.value = new float[aStationsSets.length];
		for (int iAlertArea = 0; iAlertArea < aStationsSets.length; iAlertArea++) {
			SimpleRegression regr = new SimpleRegression();

			// Ottieni tutte le osservazioni delle varie stazioni dell'area di allertamento
			// **************************
			float arrfObservation[] = new float[aStationsSets[iAlertArea].length];
			for (int iStation = 0; iStation < aStationsSets[iAlertArea].length; iStation++)
				arrfObservation[iStation] = fObservations[iAlertArea][iStation][idxDate];

			// Calcola la temperatura a livello del mare per l'area
			// *******************
			for (int i = 0; i < arrfObservation.length; i++)
				if (arrfObservation[i] > -9998) {
					regr.addData(getStationAltitude(aStationsSets[iAlertArea][i]), arrfObservation[i]);
					// Coordinates are added here and values in the second loop below, with the
					// same validity test and order, so the i-th entries of the three vectors
					// describe the same station.
					vctfXCoor.add(aStationsSets[iAlertArea][i].fLon);
					vctfYCoor.add(aStationsSets[iAlertArea][i].fLat);
				}

			double dSlope = regr.getSlope();
			double dSlopeORI = dSlope;
			double dRSquare = regr.getRSquare();
			long iNum = regr.getN();

			// The regression slope is kept only for AVERAGE, with at least 5 stations in the area
			// whether or not they reported, a defined slope and a value between -0.012 and 0;
			// otherwise the seasonal default applies.
			if (!(aStationsSets[iAlertArea].length >= 5) || Double.isNaN(dSlope) || dSlope > 0
					|| dSlope < MIN_SLOPE || !(m_operation == OPERATION.AVERAGE))
				dSlope = m_fDefaultSlope;

			arrSlope.value[iAlertArea] = (float) dSlope;
			
			// per ogni stazione estraggo la sua temperatura al livello del mare. ( stn - slope * height )
			for (int i = 0; i < arrfObservation.length; i++) {
				if (arrfObservation[i] > -9998) {
					
					float fAlt = getStationAltitude(aStationsSets[iAlertArea][i]);
					// Sea-level value = observation - slope * altitude: 10 degrees at 1000 m with
					// slope -0.00649 gives 16.49.
					vctfValue.add(arrfObservation[i] - (float) dSlope * fAlt);
				}
			}
			if (m_Settings.getBooleanProperty("DebugMode")) {
				System.out.println(new StringBuilder("    ").append(Arrays.toString(aStationsSets[iAlertArea])).toString());
				System.out.println(new StringBuilder("    ").append(Arrays.toString(arrfObservation)).toString());
				System.out.println(new StringBuilder("    GID ").append(m_arrGid[iAlertArea]).append(" Slope ").append(dSlope)
						.append(" Calculated Slope : ").append(dSlopeORI)
						.append(" RSquare :").append(dRSquare).append(" iNumObservation ").append(iNum).toString());
				System.out.println("    ");
			}

		} // for on iAlertArea

		if (m_Settings.getBooleanProperty("DebugMode"))
			System.out.println(new StringBuilder("Numero sensori interpolati : ").append(vctfValue.size()).toString());

		// Interpolate
		// *****************************************
		return Interpolate(fRadius, convertToFloatArray(vctfXCoor), convertToFloatArray(vctfYCoor),
				convertToFloatArray(vctfValue), oGeoWin.getLongitudeLeft(), oGeoWin.getLongitudeRight(), fLonStep,
				oGeoWin.getLatitudeBottom(), oGeoWin.getLatitudeTop(), fLatstep, bufXDim, bufYDim);
	}

	/**
	 * The registry altitude is the regression's x value and the basis of the sea-level reduction.
	 */
	private float getStationAltitude(StationData aStation) {
		return aStation.iHeight;
	}

	/**
	 * Builds one sea-level dew-point map per hour from humidity stations: each valid humidity
	 * becomes a dew point using the interpolated temperature at the station's cell for that hour,
	 * then is regressed against altitude per area and reduced to sea level. Slopes are returned
	 * per hour and area in arrSlope.
	 */
	private float[][] CalculateSeaLevelMap_DewPoint(IntHolder bufXDim, IntHolder bufYDim, StationData[][] aStationsSets,
			FloatArrayArrayHolder arrSlope, float[][] fTempMaps, int iTempDimX, int iTempDimY) throws ExpException {
		float[][] fRet = new float[m_iNumMaps][];

		arrSlope.value = new float[m_iNumMaps][];

		float[][][] fObservations;

		// This reads the JVM system property, not the DebugMode setting, to decide whether each
		// observation is printed.
		if (System.getProperty("DebugMode") == null)
			fObservations = GetObservations(m_sBegin, m_sEnd, aStationsSets, SensorClass.IGROMETRO, false);
		else
			fObservations = GetObservations(m_sBegin, m_sEnd, aStationsSets, SensorClass.IGROMETRO, true);

		Vector<Float> vctfXCoor = new Vector<Float>();
		Vector<Float> vctfYCoor = new Vector<Float>();
		Vector<Float> vctfValue = new Vector<Float>();
		for (int idxDate = 0; idxDate < m_iNumMaps; idxDate++) {
			arrSlope.value[idxDate] = new float[aStationsSets.length];

			// The vectors are emptied for each hour so that each interpolation sees only that
			// hour's stations.
			vctfXCoor.clear();
			vctfYCoor.clear();
			vctfValue.clear();

			if (m_Settings.getBooleanProperty("DebugMode"))
				System.out.println(new StringBuilder("Istante #").append(idxDate).append("\n").toString());

			for (int iAlertArea = 0; iAlertArea < aStationsSets.length; iAlertArea++) {
				SimpleRegression regr = new SimpleRegression();

				float arrfHumidity[] = new float[aStationsSets[iAlertArea].length];
				float[] arrfDewPoint = new float[aStationsSets[iAlertArea].length];

				for (int iStation = 0; iStation < aStationsSets[iAlertArea].length; iStation++) {
					arrfHumidity[iStation] = fObservations[iAlertArea][iStation][idxDate];
					arrfDewPoint[iStation] = -9998;
				}

				for (int iStation = 0; iStation < arrfHumidity.length; iStation++)
					if (arrfHumidity[iStation] > -9998) {
						// Row index is not flipped: the temperature maps have row 0 at the
						// southern edge. Stations outside the window take the nearest edge cell.
						int xTempMap = Math.max(0, Math
								.min(iTempDimX - 1,
										(int) ((aStationsSets[iAlertArea][iStation].fLon - m_oGeoWin.getLongitudeLeft())
												/ m_fLonStep)));
						int yTempMap = Math.max(0, Math
								.min(iTempDimY - 1,
										(int) ((aStationsSets[iAlertArea][iStation].fLat - m_oGeoWin.getLatitudeBottom())
												/ m_fLatStep)));

						double h = arrfHumidity[iStation];
						double t = fTempMaps[idxDate][xTempMap + yTempMap * iTempDimX];
						// Stations whose temperature cell is missing get no dew point and are left
						// out of both the regression and the interpolation.
						if (t > -9998) {
							// punto di rugiada da umidita' relativa e temperatura
							float tr = (float) (14.046199798583984
									* (Math.log(h / 100) + 17.67f * t / (245.5 + t)) /
										(1.0 - 0.05780347064137459 * (Math.log(h / 100) + 17.67f * t / (245.5 + t))));

							regr.addData(getStationAltitude(aStationsSets[iAlertArea][iStation]), tr);
							vctfXCoor.add(aStationsSets[iAlertArea][iStation].fLon);
							vctfYCoor.add(aStationsSets[iAlertArea][iStation].fLat);

							arrfDewPoint[iStation] = tr;
						} else if (m_Settings.getBooleanProperty("DebugMode"))
							System.out.println("Temperatura invalida!!");
					}

				double dSlope = regr.getSlope();
				double dRSquare = regr.getRSquare();
				long iNum = regr.getN();

				// Unlike the temperature regression, no station count or operation check applies
				// here: only an undefined, positive or too steep slope is replaced.
				if (!Double.isNaN(dSlope)) {
					if (dSlope > 0 || dSlope < MIN_SLOPE) {
						dSlope = m_fDefaultSlope;
					}
				} else
					dSlope = m_fDefaultSlope;

				arrSlope.value[idxDate][iAlertArea] = (float) dSlope;
				// Sea-level dew point = dew point - slope * altitude, only for stations that
				// received a dew point.
				for (int i = 0; i < arrfHumidity.length; i++)
					if (arrfDewPoint[i] > -9998)
						vctfValue.add(arrfDewPoint[i] - (float) dSlope * getStationAltitude(aStationsSets[iAlertArea][i]));

				if (m_Settings.getBooleanProperty("DebugMode")) {
					System.out.println(Arrays.toString(aStationsSets[iAlertArea]));
					System.out.println(Arrays.toString(arrfDewPoint));
					System.out.println(new StringBuilder("GID ").append(m_arrGid[iAlertArea]).append(" Slope ").append(dSlope)
							.append(" RSquare :").append(dRSquare).append(" iNumObservation ").append(iNum).toString());
					System.out.println("");
				}
			}

			if (m_Settings.getBooleanProperty("DebugMode"))
				System.out.println(new StringBuilder("Numero sensori interpolati : ").append(vctfValue.size()).toString());
			fRet[idxDate] = Interpolate(m_fRadius, convertToFloatArray(vctfXCoor), convertToFloatArray(vctfYCoor),
					convertToFloatArray(vctfValue),
					m_oGeoWin.getLongitudeLeft(), m_oGeoWin.getLongitudeRight(), m_fLonStep, m_oGeoWin.getLatitudeBottom(),
					m_oGeoWin.getLatitudeTop(), m_fLatStep, bufXDim, bufYDim);

			if (m_Settings.getBooleanProperty("DebugMode"))
				saveToPNGPalettized("SeaLevel_DewPointMap" + String.format("_%03d.png", idxDate), fRet[idxDate],
						bufXDim.value, bufYDim.value, m_Settings.getStringProperty("TemperaturePaletteFile"));
		}

		return fRet;
	}

	// ************************************
	// Connessioni ai serventi
	// *********************************

	private void ConnectToPostgresServer() throws ExpException {
		String sServer = new StringBuilder("jdbc:postgresql://").append(m_Settings.getStringProperty("PostGISDatabase")).toString();

		try {
			m_conn = DriverManager.getConnection(sServer, m_Settings.getStringProperty("PostGISUser"), m_Settings.getStringProperty("PostGISPass"));

			if (m_conn == null)
				throw new ExpException(new StringBuilder("Non riesco a collegarmi a ").append(sServer).toString());

			// Auto-commit is off, and the geometry type is registered so that getObject returns
			// PGgeometry, which GetAlertAreas casts to.
			m_conn.setAutoCommit(false);
			((PGConnection) m_conn).addDataType("geometry", Class.forName("org.postgis.PGgeometry").asSubclass(PGobject.class));
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ExpException(e.toString());

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new ExpException(e.toString());
		}
	}

	// ********************************
	// stazioni
	// *******************************

	private StationData[][] CreateStationsSets_Vectorial(StationData[] stations, GeoWindow oGeoWin) {
		// Groups stations by the area the cache gave their station ID: the outer index is the area
		// index, one array per area exists even when it is empty, and stations the cache did not
		// place are dropped.
		StationData[][] arrRet = new StationData[m_arrGid.length][];
		Vector<StationData>[] vctSet = new Vector[m_arrGid.length];
		for (int i = 0; i < vctSet.length; i++)
			vctSet[i] = new Vector<StationData>();

		for (int iStat = 0; iStat < stations.length; iStat++)
			if (m_mapStationID2GID.containsKey(stations[iStat].iStationID)) {
				int iAlertZone = m_mapStationID2GID.get(stations[iStat].iStationID);
				vctSet[iAlertZone].add(stations[iStat]);
			}

		for (int iAlertZone = 0; iAlertZone < m_arrGid.length; iAlertZone++) {
			arrRet[iAlertZone] = vctSet[iAlertZone].toArray(new StationData[vctSet[iAlertZone].size()]);
		}

		return arrRet;
	}

	/**
	 * Reads every gid and geometry from the alert-area table; a row's position in the result
	 * becomes its area index in the cache, the rasters and the slope arrays.
	 */
	private void GetAlertAreas(Connection conn, Vector<PGgeometry> vctGeoOut, Vector<Integer> vctGIDOut)
			throws SQLException {
		// The table name is appended as it stands; the format string holds no placeholders.
		String sql = String.format(Locale.US, "SELECT gid,the_geom FROM " + m_sPostGISTable);
		long lStart = System.currentTimeMillis();

		if (System.getProperty("DebugMode") != null)
			System.out.println(sql);

		Statement stmt = conn.createStatement();
		ResultSet aRs = stmt.executeQuery(sql);

		while (aRs.next()) {
			vctGIDOut.add(aRs.getInt(1));

			PGgeometry geom = (PGgeometry) aRs.getObject(2);
			vctGeoOut.add(geom);
		}

		long lStop = System.currentTimeMillis();
		System.out.println(new StringBuilder("Total time ").append(m_sPostGISTable).append(" ").append((lStop - lStart) / 1000.0f).append(" sec.").toString());

	}

	/**
	 * Restituisce le stazioni, filtrate per classe di sensore se indicata.
	 * @param geoWin
	 * @param sensorClass
	 * @param sRaggr
	 * @return
	 * @throws ExpException
	 */
	private StationData[] GetStations(GeoWindow geoWin, SensorClass sensorClass, String sRaggr) throws ExpException {
		StationAnagEx[] arrStations;

		// Local mode queries the station library, bounded by the window when one is given; the
		// service calls take no window bounds. An empty class list is passed when sensorClass is
		// null.
		if (m_bLocalMode) {
			StationLibDrops4 oLib = new StationLibDrops4(StationLibDrops4.Database.DROPS4);
			if (geoWin != null)
				arrStations = oLib.GetAllStationsEx(geoWin.getLongitudeLeft(), geoWin.getLatitudeBottom(),
						geoWin.getLongitudeRight(), geoWin.getLatitudeTop(), new int[0],
						sensorClass != null ? new int[] { sensorClass.getSensorClass() } : new int[0], sRaggr);
			else
				arrStations = oLib.GetAllStationsEx(new int[0], sensorClass != null ? new int[] { sensorClass.getSensorClass() } : new int[0], sRaggr);
		} else if (geoWin == null)
			arrStations = m_oStationService.GetStationsEx(m_oDataSource, new int[0], sensorClass != null ? new int[] { sensorClass.getSensorClass() } : new int[0], sRaggr);
		else
			arrStations = m_oStationService.GetStationsEx(m_oDataSource, new int[0], sensorClass != null ? new int[] { sensorClass.getSensorClass() } : new int[0], sRaggr);

		StationData[] aOut = new StationData[arrStations.length];
		for (int i = 0; i < arrStations.length; i++) {
			StationAnagEx aStation = arrStations[i];

			aOut[i] = new StationData();
			aOut[i].iStationID = aStation.m_iStationId;
			aOut[i].fLat = aStation.m_fLat;
			aOut[i].fLon = aStation.m_fLon;
			aOut[i].oSensorAnag = null;
			aOut[i].iHeight = aStation.m_iAltitude;
			aOut[i].sNome = aStation.m_sName;
			aOut[i].sRegione = aStation.m_sRegion;
			aOut[i].sProv = aStation.m_sDistrict;
			aOut[i].sComune = aStation.m_sCity;

			// Picks the first sensor of the requested class, or simply the first sensor when no
			// class is given; a station with no match keeps oSensorAnag null and iSensorID 0.
			for (SensorAnag aSens : aStation.m_arrSensorsAnag)
				if (sensorClass == null || aSens.m_iClass == sensorClass.getSensorClass()) {
					aOut[i].oSensorAnag = aSens;
					aOut[i].iSensorID = aSens.m_iStationId;
					break;
				}
		}

		return aOut;
	}

	/**
	 * Humidity counterpart of the temperature path; any ExpException ends in an empty array.
	 */
	private float[] InterpolateWithLinearRegression_Humidity(String sDatasource, GeoWindow oGeoWin, float fLatStep,
			float fLonStep, String pDtBegin, String pDtEnd, float fRadius, IntHolder oxDim, IntHolder oyDim) {
		long lStartTotal = System.currentTimeMillis();
		try {
			float[][] afHumidityMaps = CreateHumidityMaps(SensorClass.IGROMETRO, oxDim, oyDim);

			float[] afRet2 = DoOperation(afHumidityMaps, oxDim.value, oyDim.value);

			long lStopTotal = System.currentTimeMillis();

			if (m_Settings.getBooleanProperty("DebugMode")) {
				// The debug dumps use a fixed palette path, not the HumidityPaletteFile setting.
				for (int i = 0; i < m_iNumMaps; i++)
					saveToPNGPalettized("HumidityMap" + String.format("_%03d.png", i), afHumidityMaps[i],
							oxDim.value,
							oyDim.value, "D:\\Projects\\Eclipse_workspace\\ProvaDemSupplier\\umidita.pal");

				System.out.println(new StringBuilder("Total time humidity ").append((lStopTotal - lStartTotal) / 1000.0f).append(" sec.").toString());
				return afRet2;
			}

			return afRet2;
		} catch (ExpException e) {
			e.printStackTrace();
		}

		return new float[0];
	}

	/**
	 * Builds hourly relative-humidity maps: temperature maps first, then sea-level dew-point maps
	 * from humidity stations, then per cell the dew point is brought to the cell's elevation and
	 * compared with the cell's temperature. Output is cropped to the smallest of the sea-level,
	 * DEM and temperature grids.
	 */
	private float[][] CreateHumidityMaps(SensorClass igrometro, IntHolder oxDim, IntHolder oyDim) throws ExpException {
		IntHolder oiTempDimX = new IntHolder();
		IntHolder oiTempDimY = new IntHolder();
		// Runs the full temperature pipeline, with its own observation fetch, into separate size
		// holders because the temperature grid can differ from the final one.
		float[][] fTempMaps = CreateTemperatureMaps(SensorClass.TERMOMETRO, oiTempDimX, oiTempDimY);

		if (m_Settings.getBooleanProperty("DebugMode"))
			System.out.println("\nInizio interpolazione umidità ************ \n");
		
		StationData[] aStations = GetStations(m_oGeoWin, SensorClass.IGROMETRO, m_sRaggr);

		StationData[][] aStationsSets = CreateStationsSets_Vectorial(aStations, m_oGeoWin);

		IntHolder iSeaLevelDimX = new IntHolder();
		IntHolder iSeaLevelDimY = new IntHolder();
		FloatArrayArrayHolder arrSlope = new FloatArrayArrayHolder();
		float[][] fSeaLevelDewPointMap = CalculateSeaLevelMap_DewPoint(iSeaLevelDimX, iSeaLevelDimY, aStationsSets,
				arrSlope, fTempMaps, oiTempDimX.value, oiTempDimY.value);

		int[] aiAlertAreaIdxMap = null;

		{
			long lStartSlopeMap = System.currentTimeMillis();
			// The area raster is sized from the dew-point sea-level grid, the grid it is indexed
			// with below.
			aiAlertAreaIdxMap = CalculateAlertAreaMapVectorial(m_oGeoWin, m_fLatStep, m_fLonStep, m_fRadius,
					iSeaLevelDimX.value, iSeaLevelDimY.value);
			long lStopSlopeMap = System.currentTimeMillis();
		}

		System.out.println("afDem:" + m_afDem.length + " afSlopeLevelMap:" + aiAlertAreaIdxMap.length
				+ " afSeaLevelDewPointMap:" + fSeaLevelDewPointMap[0].length + " afTempMap : " + fTempMaps[0].length);

		int iTempDimX = oiTempDimX.value;
		int iTempDimY = oiTempDimY.value;

		// Each of the three source grids keeps its own row stride; the increments after each row
		// skip the columns beyond the common width.
		oxDim.value = Math.min(Math.min(iSeaLevelDimX.value, m_iDemDimX.value), iTempDimX);
		oyDim.value = Math.min(Math.min(iSeaLevelDimY.value, m_iDemDimY.value), iTempDimY);

		float[][] afRet = new float[m_iNumMaps][]; 
												
		for (int idxDate = 0; idxDate < m_iNumMaps; idxDate++) {

			afRet[idxDate] = new float[oxDim.value * oyDim.value];
			int k = 0;
			int idxSlopeAndSeaLevel = 0;
			int idxTempMap = 0;
			int idxDem = 0;
			for (int y = 0; y < oyDim.value; y++) {
				for (int x = 0; x < oxDim.value; x++) {
					double t = fTempMaps[idxDate][idxTempMap];

					if (m_afDem[idxDem] == -9999)
						afRet[idxDate][k++] = -99999;
					else {
						// A cell with no sea-level dew point or no temperature becomes -9998.
						if (fSeaLevelDewPointMap[idxDate][idxSlopeAndSeaLevel] == -9998 || t <= -9998) {
							afRet[idxDate][k++] = -9998;
						} else {
							
							float fSlope;

							if (aiAlertAreaIdxMap[idxSlopeAndSeaLevel] == -9998)
								fSlope = m_fDefaultSlope;
							else
								fSlope = arrSlope.value[idxDate][aiAlertAreaIdxMap[idxSlopeAndSeaLevel]];

								// Dew point at the cell's elevation, using the area's slope for
								// this hour.
								float tr = fSlope * m_afDem[idxDem]
										+ fSeaLevelDewPointMap[idxDate][idxSlopeAndSeaLevel];
								// relative humidity
								float h = (float) Math.min(100,(100 * (Math.exp((17.67f * tr) / (tr + 243.5f))
									/ Math.exp((17.67f * t) / (t + 243.5f)))));

							// The humidity is 100 times the ratio of the exponential terms for dew
							// point and temperature, capped at 100: a dew point equal to the
							// temperature gives exactly 100, and one above it is capped to 100.
							afRet[idxDate][k++] = h;
						}
					}
					idxSlopeAndSeaLevel++;
					idxDem++;
					idxTempMap++;
				}

				idxSlopeAndSeaLevel += iSeaLevelDimX.value - oxDim.value;
				idxDem += m_iDemDimX.value - oxDim.value;
				idxTempMap += iTempDimX - oxDim.value;

			}
		}

		return afRet;
	}

	/**
	 * Fetches the DEM for the window and steps, filling m_iDemDimX and m_iDemDimY; an empty grid
	 * is a failure reported with the service message. On success the message is kept as the
	 * alert-area table name.
	 */
	private void getDEM() throws ExpException {
		long lStartDem = System.currentTimeMillis();
		StringHolder sOutMessage = new StringHolder();
		if (m_bLocalMode) {
			DEMSupplierLib demSuppl = new DEMSupplierLib();
			m_afDem = demSuppl.GetDEM(m_oGeoWin, m_fLatStep, m_fLonStep, m_iDemDimX, m_iDemDimY, sOutMessage);
		} else {
			m_afDem = m_oDemService.GetDEM(m_oGeoWin.getLongitudeLeft(), m_oGeoWin.getLatitudeBottom(), m_oGeoWin.getLongitudeRight(),
					m_oGeoWin.getLatitudeTop(), m_fLatStep, m_fLonStep, m_iDemDimX, m_iDemDimY, sOutMessage);
		}

		if (m_afDem.length == 0)
			throw new ExpException(new StringBuilder("Problemi ottenendo il DEM : ").append(sOutMessage.value).toString());

		long lStopDem = System.currentTimeMillis();

		System.out.println(new StringBuilder("Dem = ").append(m_iDemDimX.value).append("x").append(m_iDemDimY.value).toString());
		System.out.println(new StringBuilder("Dem getting time ").append((lStopDem - lStartDem) / 1000.0f).append(" sec.").toString());

		// DEBUG
		if (m_bDebug) {
			saveToPGM("DEM.pgm", m_afDem, m_iDemDimX.value, m_iDemDimY.value);
			saveDEM2ASC("DEM.asc");
		}

		// il servizio DEM restituisce nel messaggio il nome della tabella delle aree di allertamento
		m_sPostGISTable = sOutMessage.value;
	}

	/**
	 * Writes the DEM as an ASCII grid with -9999 as no-data; rows are flipped so the northern row
	 * comes first, since row 0 of m_afDem is the southern edge.
	 */
	private void saveDEM2ASC(String sFileName) {
		String sEndLine = "\r\n";
		try {
			FileWriter fw = new FileWriter(sFileName);

			// Only one cellsize is written, so the latitude and longitude steps are expected to
			// match; the assert checks this only when assertions are on.
			assert m_fLatStep == m_fLonStep;

			fw.write(new StringBuilder("ncols         ").append(m_iDemDimX.value).append(sEndLine).toString());
			fw.write(new StringBuilder("nrows         ").append(m_iDemDimY.value).append(sEndLine).toString());
			fw.write(new StringBuilder("xllcorner     ").append(m_oGeoWin.getLongitudeLeft()).append((m_iDemDimX.value - 1) * m_fLonStep).append(sEndLine).toString());
			fw.write(new StringBuilder("yllcorner     ").append(m_oGeoWin.getLatitudeBottom()).append((m_iDemDimY.value - 1) * m_fLatStep).append(sEndLine).toString());
			fw.write(new StringBuilder("cellsize      ").append(m_fLatStep).append(sEndLine).toString());
			fw.write(new StringBuilder("NODATA_value  -9999").append(sEndLine).toString());

			for (int y = 0; y < m_iDemDimY.value; y++) {
				for (int x = 0; x < m_iDemDimX.value; x++) {
					if (m_afDem[(m_iDemDimY.value - 1 - y) * m_iDemDimX.value + x] == -9999)
						fw.write("-9999 ");
					else
						fw.write(new StringBuilder(Float.toString(m_afDem[(m_iDemDimY.value - 1 - y) * m_iDemDimX.value + x])).append(" ").toString());
				}

				fw.write(sEndLine);
			}

			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void ConnectToDemService() throws ExpException {
		// The service IOR is looked up by name on DemServiceHost and resolved through CMediatore;
		// an object that does not implement the DEM interface is an error.
		String sIOR = new ExpDropsClient(m_Settings.getStringProperty("DemServiceHost")).GetServiceIOR("DemServant");

		IExpService o = CMediatore.GetComponent(sIOR);

		if (o instanceof IDemServiceOperations)
			m_oDemService = (IDemServiceOperations) o;
		else
			throw new ExpException("Impossibile connettersi al servente DEM");
	}

	/**
	 * The first datasource whose name matches, ignoring case, is opened and kept in m_oDataSource;
	 * a wrong service type and an unknown name both throw the same exception.
	 */
	private void ConnectToStationService(String sDatasource) throws ExpException {
		String sIOR = new ExpDropsClient(m_Settings.getStringProperty("StationServiceHost")).GetServiceIOR("StationSupplierNew");
		IExpService o = CMediatore.GetComponent(sIOR);

		if (o instanceof IStationServiceNewOperations) {
			m_oStationService = (IStationServiceNewOperations) o;

			DataSource[] aoAvailableDataSources = m_oStationService.GetAvailableDataSource();
			for (DataSource ds : aoAvailableDataSources)
				if (ds.m_sNome.equalsIgnoreCase(sDatasource)) {
					m_oDataSource = m_oStationService.OpenDataSource(ds);
					return;
				}
		}

		throw new ExpException(new StringBuilder("Impossibile trovare il datasource ").append(sDatasource).toString());

	}

	/**
	 * Unboxes into a primitive array for the native Interpolate; an empty vector gives an empty
	 * array.
	 */
	private float[] convertToFloatArray(Vector<Float> vctFloat) {
		int iSize = vctFloat.size();
		float[] aRet = new float[iSize];

		for (int idx = 0; idx < iSize; idx++)
			aRet[idx] = vctFloat.get(idx);

		return aRet;
	}

	
	/**
	 * Returns what the settings reader reports; the static initializer treats zero or less as
	 * failure, the entry point only values below zero.
	 */
	public static int readConfigFile() {
		return m_Settings.readFile(m_sConfigFile);
	}

	/**
	 * Native source of the configuration file path, called once from the static initializer.
	 */
	private native static String GetConfigFile();

	public native float[] Interpolate_RainMap(int iSensorClass, StationAnagEx[] aStations, int[] aiSensorCodes,
			int iBeginTime, int iEndTime, int[] aiStartTime, int[] aiTimeStep, float[][] aafData, float fLonLeft,
			float fLatBottom, float fLonRight, float fLatTop, float fLatStep, float fLonStep, float fRadius,
			IntHolder oxDim, IntHolder oyDim, IntHolder oiNumValidStations, IntHolder oiNumTotalStations, float fUndefValue,
			boolean bFilter,
			LongArrayHolder oSensorMatrix);
}
