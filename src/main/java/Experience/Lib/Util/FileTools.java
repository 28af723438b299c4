/*
 * Static helpers that copy a single file byte by byte through a 1 KB buffer and report the result
 * as a boolean instead of throwing. Two methods copy into a directory, one keeping the source name
 * and one taking a new name, and a third copies to an explicit target path. Two wrappers run a
 * copy and then set the target's modification time to the source's.
 */
package Experience.Lib.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTools {

	/**
	 * Returns false, after logging through O, when the source is missing or any open, read or
	 * write fails. A target of the same name in oDir is overwritten.
	 */
	public static boolean CopyFileToDir(File oFile, File oDir)
	{
		if (oFile.exists())
		{
			File oDstFile = new File(oDir,oFile.getName());

			try (FileInputStream oIS = new FileInputStream(oFile); FileOutputStream oOS = new FileOutputStream(oDstFile))
			{
				
				byte[] buf = new byte[1024];
				int i = 0;
				while ((i = oIS.read(buf)) != -1)
				{
					oOS.write(buf, 0, i);
				}
			
				oIS.close();
				
				oOS.flush();
				oOS.close();
				
				// The copy is stamped one minute before now, so a copy made at 12:00:00 shows
				// 11:59:00.
				oDstFile.setLastModified(System.currentTimeMillis()-(60*1000));
			}
			catch (FileNotFoundException e)
			{
				O.log(e);	
				return false;
			}
			catch (IOException e)
			{
				O.log(e);
				return false;
			}
		}
		else
		{
			O.log("File "+oFile.getAbsolutePath()+" INESISTENTE");
			return false;
		}
		
		
		
		
		return true;
	}
	
	public static boolean CopyFileToDirPreservingModificationTime(File oFile, File oDir)
	{
		// On success the target path is rebuilt from oDir and the source name, the same place
		// CopyFileToDir wrote. Its one-minute-back timestamp is then replaced with the source's.
		boolean bSuccess = CopyFileToDir(oFile, oDir);
		
		if (bSuccess)
		{
			String sAbsNewFile = oDir.getAbsolutePath()+System.getProperty("file.separator")+oFile.getName();
			
			
			File oNewFile = new File(sAbsNewFile);
			oNewFile.setLastModified(oFile.lastModified());
		}
		
		
		return bSuccess;
	}
	
	
	public static boolean CopyFileToDirWithNewName(File oFile, File oDir, String sNewName)
	{
		if (oFile.exists())
		{
			File oDstFile = new File(oDir,sNewName);

			try (FileInputStream oIS = new FileInputStream(oFile); FileOutputStream oOS = new FileOutputStream(oDstFile))
			{
				
				byte[] buf = new byte[1024];
				int i = 0;
				while ((i = oIS.read(buf)) != -1)
				{
					oOS.write(buf, 0, i);
				}
			
				oIS.close();
				
				oOS.flush();
				oOS.close();
				
				// Unlike CopyFileToDir, this variant sets the source's own modification time on
				// the copy directly.
				oDstFile.setLastModified(oFile.lastModified());
			}
			catch (FileNotFoundException e)
			{
				O.log(e);	
				return false;
			}
			catch (IOException e)
			{
				O.log(e);
				return false;
			}
		}
		else
		{
			O.log("File "+oFile.getAbsolutePath()+" INESISTENTE");
			return false;
		}
		
		
		
		
		return true;
	}
	

	public static boolean CopyFile(File oSrcFile, File oDstFile)
	{
		if (oSrcFile.exists())
		{
			try (FileInputStream oIS = new FileInputStream(oSrcFile); FileOutputStream oOS = new FileOutputStream(oDstFile))
			{
				
				byte[] buf = new byte[1024];
				int i = 0;
				while ((i = oIS.read(buf)) != -1)
				{
					oOS.write(buf, 0, i);
				}
			
				oIS.close();
				
				oOS.flush();
				oOS.close();
			}
			catch (FileNotFoundException e)
			{
				O.log(e);	
				return false;
			}
			catch (IOException e)
			{
				O.log(e);
				return false;
			}
		}
		else
		{
			// A missing source returns false without logging, unlike the directory variants.
			return false;
		}
		
		
		
		
		return true;
	}
	
	public static boolean CopyFilePreservingModificationTime(File oSrcFile, File oDstFile)
	{
		boolean bSuccess = CopyFile(oSrcFile, oDstFile);
		
		if (bSuccess)
		{
			// The boolean result of setLastModified is not checked, so bSuccess reflects only the
			// copy.
			oDstFile.setLastModified(oSrcFile.lastModified());
		}
		
		return bSuccess;
	}
}
