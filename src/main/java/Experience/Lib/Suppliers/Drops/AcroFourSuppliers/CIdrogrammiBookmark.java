package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

/**
 * Un bookmark da inserire con un idrogramma: tipo (1 o 2), istante (yyyyMMddHHmm) e descrizione.
 */
public class CIdrogrammiBookmark
{
	public int iType;
	public String sDate;
	public String sDescr;

	public CIdrogrammiBookmark(int iType, String sDate, String sDescr)
	{
		this.iType = iType;
		this.sDate = sDate;
		this.sDescr = sDescr;
	}
}
