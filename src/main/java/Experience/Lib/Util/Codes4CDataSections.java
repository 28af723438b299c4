package Experience.Lib.Util;

import Experience.Corba.StructuresDefinition.CGUID;

/**
 * Codici delle sezioni di una CSorgente, uno per tipo serializzato.
 */
public class Codes4CDataSections
{
	public static final CGUID CGUID_CDate = new CGUID(0x9A3E5C7D2B1F4E60L, 0x4C0D8E1A7F35B912L);
}
