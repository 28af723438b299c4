/*
 * Brightness product with no logic of its own beyond MSGDerivedProduct: it starts with a
 * zero-filled width*height float buffer or a copy of the Corba buffer.
 */
package Experience.Lib.Suppliers.Drops.MSG;

/**
 * Classe per la gestione di Brightness.
 */

public final class MSGProductBrightness extends MSGDerivedProduct
{
	public MSGProductBrightness(String chanName, float calOffset, float calSlope, int cfac, int lfac, int coff, int loff, String projName,int width,int height){
		super(chanName, calOffset, calSlope, cfac, lfac, coff,loff,projName, width,height);
	}
    public MSGProductBrightness(Experience.Corba.StructuresDefinition.MSGProductBrightness oFrom)
    {
    	// The parent copies the first width*height values of oFrom.m_buffer into a new array.
    	super(oFrom.m_chanName,oFrom.m_calOffset,oFrom.m_calSlope,oFrom.m_cfac,oFrom.m_lfac,oFrom.m_coff,oFrom.m_loff,oFrom.m_projName,oFrom.m_width,oFrom.m_height,oFrom.m_buffer);
    }

}
