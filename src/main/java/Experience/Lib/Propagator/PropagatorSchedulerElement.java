/*
 * Holds one scheduled time and every value array added for it. Elements order by descending time,
 * so a sorted list starts with the latest time.
 */
package Experience.Lib.Propagator;

import java.util.Vector;

public class PropagatorSchedulerElement implements Comparable<PropagatorSchedulerElement>
{
	public double m_fTime;
	public Vector<double[]> m_fValues;
	
	public PropagatorSchedulerElement(double fTime, double[] fValues)
	{
		m_fTime = fTime;
		m_fValues = new Vector<double[]>();
		// The given array is stored even when it is null, as main passes.
		m_fValues.add(fValues);
	}
	
	public void add(double[] fValues)
	{
		m_fValues.add(fValues);
	}
	
	//to sort time in descending order !
	public int compareTo(PropagatorSchedulerElement o)
	{
		if(m_fTime < o.m_fTime)
			return 1;
		if(m_fTime > o.m_fTime)
			return -1;
		
		return 0;
	}
	
	/**
	 * Compares against a bare time with the same signs as compareTo(element), so a later own time
	 * gives -1.
	 */
	public int compareTo(double fTime)
	{
		if(m_fTime < fTime)
			return 1;
		if(m_fTime > fTime)
			return -1;
		
		return 0;
	}
}
