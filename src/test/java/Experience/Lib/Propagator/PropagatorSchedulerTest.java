/*
 * Checks that PropagatorScheduler keeps one element per distinct time and appends the values of a
 * repeated time to the existing element. popFirst must take the latest time and popLast the
 * earliest, and both must return null once the scheduler is empty.
 */
package Experience.Lib.Propagator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PropagatorSchedulerTest
{
	@Test
	public void mergesEqualTimesAndPopsBothEnds()
	{
		PropagatorScheduler oScheduler = new PropagatorScheduler();
		oScheduler.addElement(2.5, new double[] { 1 });
		oScheduler.addElement(0.5, new double[] { 2 });
		oScheduler.addElement(9.0, new double[] { 3 });
		oScheduler.addElement(2.5, new double[] { 4 });
		// Four adds but three times: the second 2.5 joins the first element instead of making a
		// new one.
		assertEquals(3, oScheduler.getSize());

		assertEquals(9.0, oScheduler.popFirst().m_fTime, 0);
		PropagatorSchedulerElement oLast = oScheduler.popLast();
		assertEquals(0.5, oLast.m_fTime, 0);
		PropagatorSchedulerElement oMerged = oScheduler.popLast();
		assertEquals(2.5, oMerged.m_fTime, 0);
		// The merged element holds both arrays in insertion order, so index 1 is the later add, {
		// 4 }.
		assertEquals(2, oMerged.m_fValues.size());
		assertEquals(4, oMerged.m_fValues.get(1)[0], 0);
		assertNull(oScheduler.popFirst());
		assertNull(oScheduler.popLast());
	}
}
