/*
 * Round-trips a layer event through its byte form. toByteBuffer must advance the buffer by exactly
 * getSize() bytes. A fresh event filled by fromByteBuffer must give back the event id, control
 * name, application reference and map/layer pair. Shortened copies of the same bytes must be
 * refused.
 */
package Experience.Lib.API.GUI.Commander.Map.Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Experience.Corba.StructuresDefinition.ExpApplicationRef;
import Experience.Lib.API.GUI.Commander.Map.MapLayerId;

import java.nio.ByteBuffer;

import org.junit.Test;

public class EMapEventWithLayerTest
{
	@Test
	public void byteFormReadsBack() throws Exception
	{
		EMapEventWithLayer oEvent = new EMapEventWithLayer(EventId.LayerSelected, "Mappa Liguria", new ExpApplicationRef("sala-operativa", "Dewetra", 3),
			new MapLayerId(2, 17));
		ByteBuffer oBuf = oEvent.toByteBuffer();
		// Writing leaves the position just past the last byte, so it equals the byte count; rewind
		// returns it to zero so the read starts at the first byte.
		assertEquals(oEvent.getSize(), oBuf.position());
		oBuf.rewind();

		EMapEventWithLayer oBack = new EMapEventWithLayer();
		assertTrue(oBack.fromByteBuffer(oBuf));
		assertEquals(EventId.LayerSelected, oBack.getEventId());
		assertEquals("Mappa Liguria", oBack.getControlName());
		assertEquals("Dewetra", oBack.getApplicationRef().m_sApplicationName);
		assertEquals(3, oBack.getApplicationRef().m_iInstanceId);
		assertEquals(17, oBack.getLayerId().m_iLayerId);
		assertEquals(2, oBack.getLayerId().m_iMapId);

		for (int iCut : new int[] { oEvent.getSize() - 1, 10, 2 })
		{
			// wrap with offset 0 and length iCut sets the limit to iCut, so the reader sees only
			// that many bytes; one byte short, 10 and 2 bytes must each make fromByteBuffer return
			// false.
			ByteBuffer oCut = ByteBuffer.wrap(oEvent.toByteBuffer().array(), 0, iCut);
			assertFalse("accettati " + iCut + " byte", new EMapEventWithLayer().fromByteBuffer(oCut));
		}
	}
}
