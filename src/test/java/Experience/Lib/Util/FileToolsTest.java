/*
 * Checks the FileTools copy helpers on files in a temporary folder. Content must copy byte for
 * byte. A plain copy gets a modification time about one minute before the call. The Preserving and
 * WithNewName variants keep the source time. A missing source makes the helpers return false
 * instead of throwing.
 */
package Experience.Lib.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest
{
	@Rule
	public TemporaryFolder m_oFolder = new TemporaryFolder();

	@Test
	public void copiesKeepOrChangeModificationTime() throws Exception
	{
		File oSrc = m_oFolder.newFile("dati.txt");
		// The cast to byte wraps every 256, so 3000 bytes span many passes through all byte
		// values.
		byte[] abData = new byte[3000];
		for (int i = 0; i < abData.length; i++)
			abData[i] = (byte) i;
		Files.write(oSrc.toPath(), abData);
		// A fixed time far from now, so a preserved time cannot be mistaken for the time of the
		// copy.
		long lSrcTime = 1_600_000_000_000L;
		oSrc.setLastModified(lSrcTime);
		File oDir = m_oFolder.newFolder("dest");

		long lBefore = System.currentTimeMillis();
		assertTrue(FileTools.CopyFileToDir(oSrc, oDir));
		File oCopy = new File(oDir, "dati.txt");
		assertArrayEquals(abData, Files.readAllBytes(oCopy.toPath()));
		// The plain copy's time is compared with one minute (60000 ms) before the call began, with
		// 5 s tolerance.
		assertTrue(Math.abs(oCopy.lastModified() - (lBefore - 60000)) < 5000);

		assertTrue(FileTools.CopyFileToDirPreservingModificationTime(oSrc, oDir));
		assertEquals(lSrcTime, oCopy.lastModified());

		assertTrue(FileTools.CopyFileToDirWithNewName(oSrc, oDir, "altro.txt"));
		assertEquals(lSrcTime, new File(oDir, "altro.txt").lastModified());

		File oDst = new File(oDir, "copia.txt");
		assertTrue(FileTools.CopyFile(oSrc, oDst));
		assertArrayEquals(abData, Files.readAllBytes(oDst.toPath()));
		assertTrue(FileTools.CopyFilePreservingModificationTime(oSrc, oDst));
		assertEquals(lSrcTime, oDst.lastModified());

		// This file is never created, so both copy helpers must report failure.
		File oMissing = new File(m_oFolder.getRoot(), "manca.txt");
		assertFalse(FileTools.CopyFileToDir(oMissing, oDir));
		assertFalse(FileTools.CopyFile(oMissing, oDst));
	}
}
