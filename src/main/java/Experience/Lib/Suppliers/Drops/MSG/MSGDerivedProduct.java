package Experience.Lib.Suppliers.Drops.MSG;

/**
 * Classe base per i prodotti derivati ovvero quelli che vengono calcolati dai prodotti base (nella fattispecie
 * Reflectance, Radiance e Brightness).
 */

class MSGDerivedProduct extends MSGProduct
{
    /**
     * Returns an independent copy, so changes to the result never reach this product.
     */
    @Override
    public float[] get_bufferCopy(){ return m_buffer.clone(); }
    /**
     * Returns the live array: any write through it changes this product's data.
     */
    public float[] get_buffer(){ return m_buffer; }
    protected float m_buffer[]=null;
    
    /**
     * Takes its own copy of the first width*height values of sourceBuffer. The source must hold at
     * least that many, or the loop throws ArrayIndexOutOfBoundsException.
     */
    protected MSGDerivedProduct(String chanName, float calOffset, float calSlope, int cfac, int lfac, int coff, int loff, String projName,int width, int height,float[] sourceBuffer) {
		super(chanName, calOffset, calSlope, cfac, lfac, coff, loff, projName, width, height);
		m_buffer=new float[width*height];
		for(int i=0;i<(width*height);i++)m_buffer[i]=sourceBuffer[i];
	}
	/**
	 * Allocates a zero-filled buffer of width*height floats (e.g. 3x2 gives 6) to be filled in
	 * later.
	 */
	protected MSGDerivedProduct(String chanName, float calOffset, float calSlope, int cfac, int lfac, int coff, int loff, String projName,int width, int height) {
		super(chanName, calOffset, calSlope, cfac, lfac, coff, loff, projName, width, height);
		m_buffer=new float[width*height];
	}
}
