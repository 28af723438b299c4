/*
 * Keeps time-stamped value arrays in a list sorted by the element ordering, which runs from latest
 * to earliest time. An array whose time is already present is merged into that element, so getSize
 * counts distinct times. popFirst takes the latest time and popLast the earliest, and each returns
 * null when the list is empty. main fills the list with random times and prints them through
 * popLast in ascending order.
 */
package Experience.Lib.Propagator;

import java.util.ArrayList;
import java.util.Collections;

public class PropagatorScheduler
{
	private ArrayList<PropagatorSchedulerElement> m_oSchedule;
	
	public PropagatorScheduler()
	{
		m_oSchedule = new ArrayList<PropagatorSchedulerElement>();
	}
	
	public void addElement(double fTime, double[] fValues)
	{				
		PropagatorSchedulerElement oElem = new PropagatorSchedulerElement(fTime, fValues);		
		int iIndex = Collections.binarySearch(m_oSchedule, oElem);		

		// A negative search result encodes the insertion point as -(point) - 1, so a result of -3
		// inserts at index 2 and keeps the list sorted.
		if (iIndex < 0)
			m_oSchedule.add(-iIndex - 1, oElem);
		else
		{
			// An equal time appends the array to the existing element rather than adding a new
			// one.
			PropagatorSchedulerElement oDbl = m_oSchedule.get(iIndex);
			oDbl.add(fValues);
		}
	}

	public int getSize()
	{
		return m_oSchedule.size();
	}
	
	public PropagatorSchedulerElement popFirst()
	{
		if (m_oSchedule.size() > 0)
		{
			return m_oSchedule.remove(0);
		}
		else
		{
			return null;
		}
	}
	
	public PropagatorSchedulerElement popLast()
	{
		int iSize = m_oSchedule.size();

		if (iSize > 0)
		{
			return m_oSchedule.remove(iSize - 1);
		}
		else
		{
			return null;
		}
	}
	
	public static void main(String[] args)
	{
		PropagatorScheduler ps = new PropagatorScheduler();
		
		for (int i = 0; i < 1000000; i++)
		{
			ps.addElement(Math.ceil(Math.random() * 1000) / 10.0, null);
		}
		
		PropagatorSchedulerElement elem = null;
		
		do
		{
			elem = ps.popLast();
			if (elem != null) 
			{
				for (double[] fVal : elem.m_fValues)
				{
					;	
				}
				
				System.out.println(elem.m_fTime);
			}
		} while (elem != null);
	}
}
