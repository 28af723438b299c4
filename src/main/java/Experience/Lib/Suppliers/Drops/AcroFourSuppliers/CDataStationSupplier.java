package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

/**
 * Fornitore dell'anagrafica delle stazioni del servizio collegato da SrvDROPS.
 */
public class CDataStationSupplier
{
}
