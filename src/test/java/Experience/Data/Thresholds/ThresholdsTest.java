/*
 * Unit tests of Threshold validation and copying, of DataThresholds palette-index lookup and name
 * filtering, and of the warning-side groups SensorDataThresholds and FeatureDataThresholds. None
 * of them needs a server or a database.
 */
package Experience.Data.Thresholds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import Experience.Data.Thresholds.Warning.FeatureDataThresholds;
import Experience.Data.Thresholds.Warning.SensorDataThresholds;
import Experience.Lib.Exceptions.ExpException;

import java.awt.Color;
import java.util.Vector;

import org.junit.Test;

public class ThresholdsTest
{
	@Test
	public void thresholdChecksNameColourAndType() throws ExpException
	{
		// Both null and empty names are refused at construction.
		for (String sName : new String[] { null, "" })
		{
			try
			{
				new Threshold(sName, 1f);
				fail("nome non valido accettato");
			}
			catch (ExpException e)
			{
			}
		}
		Threshold oThr = new Threshold("Allerta_1", 10f);
		// Colours are written as R;G;B; two fields or non-numeric fields are refused.
		oThr.setColor("255;0;0");
		assertEquals(Color.RED, oThr.getColor());
		for (String sColor : new String[] { "1;2", "a;b;c" })
		{
			try
			{
				oThr.setColor(sColor);
				fail("colore non valido accettato: " + sColor);
			}
			catch (ExpException e)
			{
			}
		}
		// Type codes 2 and 3 both map to Gradiente.
		oThr.setType(2);
		assertEquals(Threshold.ThresholdType.Gradiente, oThr.getType());
		oThr.setType(3);
		assertEquals(Threshold.ThresholdType.Gradiente, oThr.getType());

		// The copy constructor carries over name, value, type and colour.
		Threshold oCopy = new Threshold(oThr);
		assertEquals("Allerta_1", oCopy.getName());
		assertEquals(10f, oCopy.getValue(), 0f);
		assertEquals(Threshold.ThresholdType.Gradiente, oCopy.getType());
		assertEquals(Color.RED, oCopy.getColor());
	}

	@Test
	public void thresholdIndexAndNameFilter() throws ExpException
	{
		DataThresholds oThrs = new DataThresholds(7);
		oThrs.addThreshold(new Threshold("Soglia_1", 10f));
		oThrs.addThreshold(new Threshold("Soglia_2", 20f));
		oThrs.addThreshold(new Threshold("MAX", 5f));
		// Traced: 25 passes 10 and 20 and gets 2; 15 passes only 10 and gets 1; 7 passes only the
		// MAX threshold at 5 and gets MAX_PALETTE_INDEX; 1 passes none and gets 0.
		assertEquals(2, oThrs.getThresholdIndex(25f));
		assertEquals(1, oThrs.getThresholdIndex(15f));
		assertEquals(DataThresholds.MAX_PALETTE_INDEX, oThrs.getThresholdIndex(7f));
		assertEquals(0, oThrs.getThresholdIndex(1f));
		// With no thresholds added, every value gives 0.
		assertEquals(0, new DataThresholds(1).getThresholdIndex(100f));
		// Only the two names containing Soglia match, so MAX is left out.
		assertEquals(2, oThrs.getThrsFilteredByName("Soglia").size());
		try
		{
			oThrs.addThreshold(null);
			fail("soglia nulla accettata");
		}
		catch (ExpException e)
		{
		}
	}

	@Test
	public void warningGroupsOfThresholds() throws ExpException
	{
		// An empty anonymous subclass is enough to build the warning DataThresholds here.
		Experience.Data.Thresholds.Warning.DataThresholds oWarning = new Experience.Data.Thresholds.Warning.DataThresholds() {};
		Vector<Threshold> vctThrs = new Vector<>();
		vctThrs.add(new Threshold("Gialla", 1f));
		vctThrs.add(new Threshold("Rossa", 2f));
		oWarning.addThresholds(vctThrs);
		// Both the bulk add and the single add append to the same list, giving three.
		oWarning.addThreshold(new Threshold("Viola", 3f));
		assertEquals(3, oWarning.getThresholds().size());
		try
		{
			oWarning.addThresholds(null);
			fail("insieme nullo accettato");
		}
		catch (ExpException e)
		{
		}

		SensorDataThresholds oSensor = new SensorDataThresholds(12, 2);
		oSensor.addThreshold(vctThrs.get(0));
		SensorDataThresholds oCopy = new SensorDataThresholds(oSensor);
		assertEquals(1, oCopy.getThresholds().size());
		// The copy shares the Threshold objects instead of cloning them.
		assertSame(vctThrs.get(0), oCopy.getThresholds().get(0));

		FeatureDataThresholds oFeature = new FeatureDataThresholds("aree", 4);
		assertEquals(4, oFeature.getFeatureId());
		// A feature group built from a layer name and a feature id reports id -1.
		assertEquals(-1, oFeature.getId());
	}
}
