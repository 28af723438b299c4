package Experience.Lib.Suppliers.Drops.MSG;

/**
 * Base dei prodotti MSG: canale, calibrazione, parametri della proiezione GEOS e dimensioni
 * dell'immagine. Le sottoclassi tengono i pixel nel tipo che serve loro.
 */
public abstract class MSGProduct
{
	public final String m_chanName;
	public final float m_calOffset;
	public final float m_calSlope;
	public final int m_cfac;
	public final int m_lfac;
	public final int m_coff;
	public final int m_loff;
	public final String m_projName;
	public final int m_width;
	public final int m_height;

	protected MSGProduct(String chanName, float calOffset, float calSlope, int cfac, int lfac, int coff, int loff, String projName, int width, int height)
	{
		m_chanName = chanName;
		m_calOffset = calOffset;
		m_calSlope = calSlope;
		m_cfac = cfac;
		m_lfac = lfac;
		m_coff = coff;
		m_loff = loff;
		m_projName = projName;
		m_width = width;
		m_height = height;
	}

	public abstract Object get_bufferCopy();
}
