package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import Experience.Lib.Suppliers.Drops.SrvDROPS;

/**
 * Base dei supplier AcroFour: trova i servizi tramite l'applicazione ExpDrops configurata in
 * SrvDROPS.
 */
public class CDropsAcroFourSupplier
{
	public String GetServiceIOR(String sServiceId)
	{
		return SrvDROPS.GetServiceIOR(sServiceId);
	}
}
