/*
 * Holds a per-pixel integer count grid of width*height entries, along with the calibration and
 * projection values passed to MSGProduct. The grid starts zero-filled or is copied from the
 * matching Corba structure.
 */
package Experience.Lib.Suppliers.Drops.MSG;

public final class MSGPixelCount extends MSGProduct{
    protected MSGPixelCount(String chanName, float calOffset, float calSlope, int cfac, int lfac, int coff, int loff, String projName, int width, int height) {
        super(chanName, calOffset, calSlope, cfac, lfac, coff, loff, projName, width, height);
        m_buffer=new int[width*height];
    }
    public MSGPixelCount(Experience.Corba.StructuresDefinition.MSGPixelCount from){
        super(from.m_chanName,
                from.m_calOffset,
                from.m_calSlope,
                from.m_cfac,
                from.m_lfac,
                from.m_coff,
                from.m_loff,
                from.m_projName,
                from.m_width,
                from.m_height);
        // Copies into a fresh array, so later changes to the Corba buffer don't reach this object;
        // a source buffer shorter than width*height throws ArrayIndexOutOfBoundsException.
        m_buffer=new int[from.m_width*from.m_height];
        for(int i=0;i<(from.m_width*from.m_height);i++)
            m_buffer[i]=from.m_buffer[i];
    }
    
    /**
     * Returns an independent clone, while get_buffer returns the live array, so writes through it
     * change this product.
     */
    public int[] get_bufferCopy(){ return m_buffer.clone(); }
    public int[] get_buffer(){ return m_buffer; }
    
    private int m_buffer[]=null;

}
