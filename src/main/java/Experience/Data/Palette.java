package Experience.Data;

import Experience.Lib.Exceptions.ExpException;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Palette da file: una riga "valore R G B" per colore, valori crescenti; righe vuote e righe con
 * '#' ignorate. Un valore prende il colore dell'ultima soglia che raggiunge (il primo se sotto
 * tutte).
 */
public class Palette
{
	private List<Float> m_vctValues = new ArrayList<Float>();
	private List<Color> m_vctColors = new ArrayList<Color>();

	public Palette(String sFileName) throws ExpException
	{
		try
		{
			for (String sLine : Files.readAllLines(Paths.get(sFileName)))
			{
				String[] as = sLine.trim().split("\\s+");
				if (sLine.trim().isEmpty() || sLine.trim().startsWith("#"))
					continue;
				m_vctValues.add(Float.parseFloat(as[0]));
				m_vctColors.add(new Color(Integer.parseInt(as[1]), Integer.parseInt(as[2]), Integer.parseInt(as[3])));
			}
		}
		catch (IOException | RuntimeException e)
		{
			throw new ExpException("Palette non valida " + sFileName + ": " + e.getMessage());
		}
		if (m_vctValues.isEmpty())
			throw new ExpException("Palette vuota: " + sFileName);
	}

	public int GetPaletteIndex(float fValue)
	{
		int iIndex = 0;
		while (iIndex + 1 < m_vctValues.size() && fValue >= m_vctValues.get(iIndex + 1))
			iIndex++;
		return iIndex;
	}

	public Color GetColorAt(int iIndex)
	{
		return m_vctColors.get(iIndex);
	}
}
