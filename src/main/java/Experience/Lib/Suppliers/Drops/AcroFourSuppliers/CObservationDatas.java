package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

/**
 * Osservazioni [stazione][reference time] delle stazioni richieste; gli id dei sensori di
 * CObservationDatas_TUTTI restano vuoti.
 */
public class CObservationDatas extends CObservationDatas_TUTTI
{
}
