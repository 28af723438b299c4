/*
 * Prepares the native station databases for tests. Write puts two settings files into a fixed etc
 * folder, expSens.conf for CF and expSens40.conf for DROPS4, and each names its own folder under
 * ROOT. NewDatabase rewrites these files and wipes the folder. It checks that the library refuses
 * the missing folder, then recreates the folder and imports an EXP text such as REGISTRY.
 */
package Experience.NativeInterfaces.StationLibDrops4;

import static org.junit.Assert.fail;

import Experience.Lib.Exceptions.ExpException;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * Test helper: the settings files StationLibDrops4 reads at class load, and fresh databases with
 * the test stations.
 */
public class StationSettings
{
	/**
	 * Made absolute so the folders written into the settings are full paths.
	 */
	public static final File ROOT = new File("target/stations").getAbsoluteFile();
	/**
	 * The closing empty string makes join end the text with a newline; sensor 1001 has half-hourly
	 * records from 201301312200 to 201302010200.
	 */
	public static final String REGISTRY = String.join("\n",
		"FORNITORE;1;ARPAL",
		"FORNITORE;2;Comune",
		"STAZIONE;100;Genova Centro;GEN;Genova;GE;Liguria;Italia;44.40;8.90;20;1;Meteo",
		"STAZIONE;101;Bargagli;BAR;Bargagli;GE;Liguria;Italia;44.45;9.10;300;1;Meteo",
		"STAZIONE;102;La Spezia;SPE;La Spezia;SP;Liguria;Italia;44.10;9.82;10;2;Idro",
		"SENSORE;1001;100;2;Pluviometro Genova;mm;Pluvio",
		"SENSORE;1002;100;3;Termometro Genova;C;Termo",
		"SENSORE;1011;101;2;Pluviometro Bargagli;mm;Pluvio",
		"SENSORE;1021;102;3;Termometro Spezia;C;Termo",
		"DATO;1001;201301312200;1", "DATO;1001;201301312230;1", "DATO;1001;201301312300;1", "DATO;1001;201301312330;1",
		"DATO;1001;201302010000;1", "DATO;1001;201302010030;1", "DATO;1001;201302010100;1", "DATO;1001;201302010130;1",
		"DATO;1001;201302010200;1",
		"DATO;1011;201302010000;3", "DATO;1011;201302010300;6",
		"DATO;1002;201301312200;5", "DATO;1002;201302010000;4", "DATO;1002;201302010100;3.5", "");

	public static void Write() throws Exception
	{
		File oEtc = new File("/usr/local/bin/Experience/etc");
		oEtc.mkdirs();
		// The second element of each pair must match a Database name, since NewDatabase finds the
		// folder by eDb.name().
		for (String[] as : new String[][] { { "expSens.conf", "CF" }, { "expSens40.conf", "DROPS4" } })
		{
			File oFolder = new File(ROOT, as[1]);
			oFolder.mkdirs();
			Files.writeString(new File(oEtc, as[0]).toPath(), "DBFolder=" + oFolder + "\npathAnag=" + oFolder
				+ "\nCheckBLOB=0\nExec=0\nExecCommand=\nSavePGM=0\nPerformanceOutput=0\nRainfallHourlyLimit=2\n");
		}
	}

	/** Removing the folder drops the database, which the engine reports as an error; the new folder starts empty. */
	public static StationLibDrops4 NewDatabase(StationLibDrops4.Database eDb, String sContent) throws Exception
	{
		Write();
		File oFolder = new File(ROOT, eDb.name());
		try (var oFiles = Files.walk(oFolder.toPath()))
		{
			// Reverse order deletes children before their folder, which goes last; Write has just
			// created the folder, so walk finds it.
			oFiles.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		StationLibDrops4 oLib = new StationLibDrops4(eDb);
		// With the folder gone the call must throw ExpException; fail throws an AssertionError,
		// which this catch does not take.
		try
		{
			oLib.GetNoData();
			fail("database senza cartella accettato");
		}
		catch (ExpException e)
		{
		}
		oFolder.mkdirs();
		File oFile = File.createTempFile("registry", ".txt");
		Files.writeString(oFile.toPath(), sContent);
		oLib.ImportaDatiEx(oFile.getPath(), "EXP", false, 0);
		oFile.delete();
		return oLib;
	}
}
