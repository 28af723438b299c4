/*
 * Fills the section tables of the acrofourdata database and checks what SectionAnagData reads from
 * them. fillSections also stores the host and credentials in a Preferences node, and
 * NashViewHandlerGraphTest calls it to get section 10.
 */
package Experience.Lib.Suppliers.Nash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import Experience.Lib.Exceptions.ExpException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

public class SectionAnagDataTest
{
	@BeforeClass
	public static void fillSections() throws Exception
	{
		// Host, user and password are written to the system Preferences node BasinDataSupplier
		// before any section is read.
		Preferences oKey = Preferences.systemRoot().node("BasinDataSupplier");
		oKey.put("Host", "127.0.0.1:3306");
		oKey.put("User", "exp");
		oKey.put("Password", "exp");
		try (Connection oCnx = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/acrofourdata", "exp", "exp"); Statement oSt = oCnx.createStatement())
		{
			// Both tables are emptied so each run sees only the rows inserted below.
			oSt.executeUpdate("DELETE FROM hydrosections");
			oSt.executeUpdate("DELETE FROM hydrobacini");
			oSt.executeUpdate("INSERT INTO hydrobacini VALUES (1, 'Bisagno')");
			// Section 10 belongs to basin 1, Bisagno, which exists. Section 11 names basin 9,
			// which has no row. The assertions map 92.5 to Area, 3 to T, 2 to N and 500 to THR3.
			oSt.executeUpdate("INSERT INTO hydrosections VALUES (10, 'Passerella Firpo', 1, 'Genova', 'GE', 'Liguria', 8.95, 44.42, 92.5, 3, 2, 75, 150, 300, 500),"
				+ " (11, 'Orfana', 9, 'Genova', 'GE', 'Liguria', 9, 44.5, 10, 1, 1, 60, 1, 2, 3)");
		}
	}

	@Test
	public void readsSectionsThroughTheRegistryKey() throws ExpException
	{
		SectionAnagData oSection = new SectionAnagData(10);
		assertEquals("Passerella Firpo", oSection.Name());
		assertEquals("Bisagno", oSection.Bacino());
		assertEquals(92.5f, oSection.Area(), 0f);
		assertEquals(3, oSection.T());
		assertEquals(2f, oSection.N(), 0f);
		assertEquals(500f, oSection.THR3(), 0f);

		Vector<SectionAnagData> vctAll = SectionAnagData.GetAllSections();
		// Only section 10 comes back; section 11, whose basin 9 has no row, is left out.
		assertEquals(1, vctAll.size());
		assertEquals(10, vctAll.get(0).Id());
		for (int iId : new int[] { 11, 99 })
		{
			try
			{
				// Both 11 and 99 must throw ExpException, so the empty catch is the expected path.
				new SectionAnagData(iId);
				fail("sezione " + iId + " trovata");
			}
			catch (ExpException e)
			{
			}
		}
	}
}
