/*
 * Reads the settings file for the grid path and the alert-area table name. It then parses the grid
 * header lines (those whose first non-blank character is a letter) and reads the data rows into a
 * south-up array. Next it samples that array on a regular lon/lat lattice covering the window,
 * taking the cell that contains each point and NODATA outside the grid. Any exception, such as a
 * missing file, a short row or a bad number, is caught, and the method returns an empty array with
 * both sizes zero and the error in the message.
 */
package Experience.NativeInterfaces.DEMSupplierLib;

import Experience.Data.GeoRef.GeoWindow;
import Experience.Lib.Util.GeneralAttributes;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

/**
 * Il DEM da una griglia ESRI ASCII (DEMFile nelle impostazioni), ritagliato sulla finestra ai passi
 * richiesti: riga 0 a sud, -9999 fuori dal DEM. Il messaggio restituito e' la tabella delle aree di
 * allertamento (AlertAreasTable), o l'errore quando il DEM e' vuoto.
 */
public class DEMSupplierLib
{
	private static final String CONFIG_FILE = "/usr/local/bin/Experience/etc/expDEM.conf";
	private static final float NODATA = -9999;

	public float[] GetDEM(GeoWindow oWin, float fLatStep, float fLonStep, IntHolder oDimX, IntHolder oDimY, StringHolder oMessage)
	{
		GeneralAttributes oSettings = new GeneralAttributes();
		oSettings.addStringProperty("DEMFile");
		oSettings.addStringProperty("AlertAreasTable");
		try
		{
			if (oSettings.readFile(CONFIG_FILE) < 0)
				throw new Exception("impostazioni non leggibili: " + CONFIG_FILE);
			List<String> vctLines = Files.readAllLines(Paths.get(oSettings.getStringProperty("DEMFile")));
			int iCols = 0, iRows = 0, iHeader = 0;
			double dXll = 0, dYll = 0, dCell = 0, dNoData = NODATA;
			// Header keys are matched without regard to case, and unknown keys are skipped. A
			// blank line here makes charAt(0) throw, which ends in the catch branch.
			for (; iHeader < vctLines.size() && Character.isLetter(vctLines.get(iHeader).trim().charAt(0)); iHeader++)
			{
				String[] as = vctLines.get(iHeader).trim().split("\\s+");
				switch (as[0].toLowerCase())
				{
				case "ncols": iCols = Integer.parseInt(as[1]); break;
				case "nrows": iRows = Integer.parseInt(as[1]); break;
				case "xllcorner": dXll = Double.parseDouble(as[1]); break;
				case "yllcorner": dYll = Double.parseDouble(as[1]); break;
				case "cellsize": dCell = Double.parseDouble(as[1]); break;
				case "nodata_value": dNoData = Double.parseDouble(as[1]); break;
				}
			}
			float[] afGrid = new float[iCols * iRows];
			for (int r = 0; r < iRows; r++)
			{
				String[] as = vctLines.get(iHeader + r).trim().split("\\s+");
				for (int c = 0; c < iCols; c++)
				{
					float f = Float.parseFloat(as[c]);
					// The file lists the northernmost row first, so file row r goes to row
					// iRows-1-r: with 3 rows the first file row lands in row 2 and the last in row
					// 0. The grid's own nodata value is replaced by NODATA.
					afGrid[(iRows - 1 - r) * iCols + c] = f == dNoData ? NODATA : f;
				}
			}
			// The count includes both edges, and the 1e-4 keeps float rounding from dropping the
			// last point: a 2-degree span at step 0.5 gives floor(4 + 1e-4) + 1 = 5 columns.
			oDimX.value = (int) Math.floor((oWin.getLongitudeRight() - oWin.getLongitudeLeft()) / fLonStep + 1e-4) + 1;
			oDimY.value = (int) Math.floor((oWin.getLatitudeTop() - oWin.getLatitudeBottom()) / fLatStep + 1e-4) + 1;
			float[] afDem = new float[oDimX.value * oDimY.value];
			for (int y = 0; y < oDimY.value; y++)
				for (int x = 0; x < oDimX.value; x++)
				{
					// Cell index measured from the lower-left corner: with xllcorner 8, cellsize
					// 0.5 and a point at longitude 9.2, c = floor(2.4) = 2.
					int c = (int) Math.floor((oWin.getLongitudeLeft() + x * fLonStep - dXll) / dCell);
					int r = (int) Math.floor((oWin.getLatitudeBottom() + y * fLatStep - dYll) / dCell);
					// Points outside the grid get NODATA instead of wrapping into a neighbouring
					// row of the flat array.
					afDem[y * oDimX.value + x] = c < 0 || r < 0 || c >= iCols || r >= iRows ? NODATA : afGrid[r * iCols + c];
				}
			oMessage.value = oSettings.getStringProperty("AlertAreasTable");
			return afDem;
		}
		catch (Exception e)
		{
			// Chained assignment sets both sizes to zero, to match the empty array returned.
			oDimX.value = oDimY.value = 0;
			oMessage.value = "DEM non disponibile: " + e.getMessage();
			return new float[0];
		}
	}
}
