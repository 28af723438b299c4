/*
 * Extends a map event with a layer identifier that is serialised after the base event's fields.
 * fromByteBuffer reads the base part first and reads the layer id only if that succeeds, getSize
 * adds both sizes, and toByteBuffer joins the two buffers in the same order.
 */
package Experience.Lib.API.GUI.Commander.Map.Events;

import Experience.Corba.StructuresDefinition.ExpApplicationRef;
import Experience.Lib.API.GUI.Commander.Map.MapLayerId;
import Experience.Lib.Exceptions.ExpException;

import java.nio.ByteBuffer;

public class EMapEventWithLayer extends EMapEvent
{
	private MapLayerId m_oLayerId = new MapLayerId();
	
	protected EMapEventWithLayer()
	{
	}

	public EMapEventWithLayer(EventId oEventId, String sControlName, ExpApplicationRef oAppRef, MapLayerId oId)
	{
		super(oEventId, sControlName, oAppRef);
		
		m_oLayerId = oId;
	}
	
	public MapLayerId getLayerId()
	{
		return m_oLayerId;
	}
	
	public boolean fromByteBuffer(ByteBuffer data) throws ExpException
	{
		if(super.fromByteBuffer(data))
			return m_oLayerId.fromByteBuffer(data);		
		
		return false;
	}
	
	public int getSize()
	{
		return super.getSize() + m_oLayerId.getSize();
	}
	
	public ByteBuffer toByteBuffer() throws ExpException
	{
		ByteBuffer oBufVector = super.toByteBuffer().rewind();
		ByteBuffer oBufLayerId = m_oLayerId.toByteBuffer();
		oBufLayerId.rewind();
		
		// The capacity is the base buffer's bytes after rewind plus the layer id's size. The
		// result is returned with its position at the end, after both puts.
		ByteBuffer oBuf = ByteBuffer.allocate(oBufVector.remaining() + m_oLayerId.getSize());
		
		oBuf.put(oBufVector);
		oBuf.put(oBufLayerId);
		
		return oBuf;
	}
}
