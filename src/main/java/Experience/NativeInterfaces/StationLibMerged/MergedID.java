package Experience.NativeInterfaces.StationLibMerged;

import java.util.ArrayList;
import java.util.HashMap;

import org.omg.CORBA.IntHolder;

/**
 * Ids unici per le coppie (database, id originale): il primo id unificato chiesto per una coppia
 * resta suo finche' vive l'oggetto, e ne restituisce database e id originale.
 */
public class MergedID
{
	private final HashMap<Long, Integer> m_mapMerged = new HashMap<Long, Integer>();
	private final ArrayList<int[]> m_vctOriginals = new ArrayList<int[]>();

	public synchronized int GetMergedID(int iDatabase, int iOriginalID)
	{
		long lKey = ((long) iDatabase << 32) | (iOriginalID & 0xFFFFFFFFL);
		Integer iMerged = m_mapMerged.get(lKey);
		if (iMerged == null)
		{
			m_vctOriginals.add(new int[] { iDatabase, iOriginalID });
			iMerged = m_vctOriginals.size();
			m_mapMerged.put(lKey, iMerged);
		}
		return iMerged;
	}

	/** An id never handed out gives database 0 and id -1. */
	public synchronized void GetOriginalID(int iMergedID, IntHolder oiDatabase, IntHolder oiOriginalID)
	{
		boolean bKnown = iMergedID > 0 && iMergedID <= m_vctOriginals.size();
		oiDatabase.value = bKnown ? m_vctOriginals.get(iMergedID - 1)[0] : 0;
		oiOriginalID.value = bKnown ? m_vctOriginals.get(iMergedID - 1)[1] : -1;
	}
}
