/*
 * Checks GeneralAttributes, where properties are declared by name and type before readFile parses
 * name=value lines into them. The assertions show that names match without regard to case and that
 * spaces around the "=" are accepted. A line with a second "=" leaves its property empty. Reading
 * a property as the wrong type, or by an undeclared name, throws ExpException.
 */
package Experience.Lib.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Experience.Lib.Exceptions.ExpException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneralAttributesTest
{
	@Rule
	public TemporaryFolder m_oFolder = new TemporaryFolder();

	@Test
	public void readsTypedSettings() throws Exception
	{
		File oFile = m_oFolder.newFile("exp.conf");
		// The file mixes spacing and case, an undeclared name, a value holding "=", and an empty
		// value.
		Files.writeString(oFile.toPath(), "Server = localhost\nPORTA=1922\nVerbose=1\nSconosciuta=3\nRotta=a=b\nVuota=\n");
		GeneralAttributes oAttr = new GeneralAttributes();
		// Adding a new name returns 0; adding "server" again, even as an int, returns -1 because
		// names ignore case.
		assertEquals(0, oAttr.addStringProperty("Server"));
		assertEquals(-1, oAttr.addIntProperty("server"));
		oAttr.addIntProperty("Porta");
		oAttr.addBooleanProperty("Verbose");
		oAttr.addStringProperty("Rotta");
		oAttr.addStringProperty("Vuota");

		// readFile returns 3 for this file and -1 when the file does not exist.
		assertEquals(3, oAttr.readFile(oFile.getAbsolutePath()));
		assertEquals("localhost", oAttr.getStringProperty("SERVER"));
		assertEquals(1922, oAttr.getIntegerProperty("porta"));
		assertTrue(oAttr.getBooleanProperty("Verbose"));
		// "Rotta=a=b" holds two "=" signs, and the property is read back as an empty string.
		assertEquals("", oAttr.getStringProperty("Rotta"));
		assertEquals(-1, oAttr.readFile(new File(m_oFolder.getRoot(), "manca.conf").getAbsolutePath()));

		oAttr.setIntegerProperty("Porta", 7);
		assertEquals(7, oAttr.getIntegerProperty("Porta"));
		// "Porta" is declared as an int and "Assente" is never declared, so reading either as a
		// string must throw.
		for (String sName : new String[] { "Porta", "Assente" })
		{
			try
			{
				oAttr.getStringProperty(sName);
				fail("proprietà letta: " + sName);
			}
			catch (ExpException e)
			{
			}
		}
	}
}
