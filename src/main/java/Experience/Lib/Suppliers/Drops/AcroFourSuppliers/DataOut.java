package Experience.Lib.Suppliers.Drops.AcroFourSuppliers;

import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;

/**
 * Serie grezze dei sensori: le stesse di StationLibDrops4.
 */
public class DataOut extends StationLibDrops4.Drops4_Data_NEW
{
}
