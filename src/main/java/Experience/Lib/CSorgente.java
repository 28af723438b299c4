package Experience.Lib;

import Experience.Lib.Exceptions.ExpException;

import java.util.Vector;

/**
 * Sequenza di sezioni serializzate: si scrive con AddSection e si rilegge nello stesso ordine con
 * NextDataSection.
 */
public class CSorgente
{
	private Vector<CDataSection> m_vctSections = new Vector<CDataSection>();
	private int m_iNextSection = 0;

	public void AddSection(CDataSection oSection)
	{
		m_vctSections.add(oSection);
	}

	public CDataSection NextDataSection() throws ExpException
	{
		if (m_iNextSection >= m_vctSections.size())
			throw new ExpException("CSorgente.NextDataSection: nessuna sezione rimasta");
		return m_vctSections.get(m_iNextSection++);
	}
}
