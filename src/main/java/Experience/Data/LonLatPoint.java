package Experience.Data;

public class LonLatPoint implements Comparable<LonLatPoint> {

	public float m_fLon;
	public float m_fLat;
	
	public LonLatPoint() {
		
	}
	
	public LonLatPoint( float lon, float lat ){
		m_fLon = lon;
		m_fLat = lat;
	}
	
	public boolean equals(Object obj) {
		
		if ( obj instanceof LonLatPoint ){
			LonLatPoint oPoint = (LonLatPoint) obj;
			// Exact float comparison: 0.0 equals -0.0, and NaN never matches.
			if ( m_fLon == oPoint.m_fLon && m_fLat == oPoint.m_fLat )
				return true;
			else
				return false;
		}
		
		return super.equals(obj);
	}

	/**
	 * Built from the same two values as equals; adding 0.0f turns -0.0 into 0.0, which equals
	 * counts as the same.
	 */
	public int hashCode() {
		return java.util.Objects.hash(m_fLon + 0.0f, m_fLat + 0.0f);
	}
	
	public String toString() {
		return "Lon: "+m_fLon+" - Lat: "+m_fLat;
	}

	/**
	 * Orders by longitude, then by latitude. The sign of the difference gives -1, 0 or 1.
	 */
	public int compareTo(LonLatPoint o) {
		int iRet = (int)Math.signum( m_fLon - o.m_fLon );
		if ( iRet == 0 ){
			iRet = (int)Math.signum( m_fLat - o.m_fLat );
		}
		return iRet;
	}
}
