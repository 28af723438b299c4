package Experience.NativeInterfaces.StationLibMerged;

import Experience.Corba.ExpService.IExpService;
import Experience.Corba.Services.StationServiceDrops4.IStationServiceDrops4Operations;
import Experience.Corba.StructuresDefinition.DatabaseStationService;
import Experience.Corba.StructuresDefinition.FilterData;
import Experience.Corba.StructuresDefinition.FloatArrayArrayHolder;
import Experience.Corba.StructuresDefinition.FloatArrayHolder;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.StationAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Corba.StructuresDefinition.StationAnagHolder;
import Experience.Corba.StructuresDefinition.SupplierAnag;
import Experience.Data.ExpDate;
import Experience.Lib.API.CMediatore;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Services.StationService.SensorClass;
import Experience.Lib.Util.ExpDropsClient.ExpDropsClient;
import Experience.Lib.Util.GeneralAttributes;
import Experience.NativeInterfaces.Interpolator.Interpolator_Thiessen_IQD;
import Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;

import org.omg.CORBA.IntHolder;
import org.sqlite.SQLiteJDBCLoader;

/**
 * Presents the CF and DROPS4 station databases as one. Ids handed out are merged ids, built by
 * m_mapStations and m_mapSensors from a database value and an original id. Stations paired in the
 * SQLite identity DB are deduplicated, and paired sensors have their data merged.
 */
public class StationLibMerged
{
    // Identifier of the merged station IDs
    private MergedID m_mapStations;
    // Identifier of the merged sensors IDs
    private MergedID m_mapSensors;

    /**
     * One side of a station pair from the Stazioni table: the id in the other database, and the
     * index (0 or 1) of the side whose record is kept.
     */
    class IdentityRelationship
    {
        public int m_iID;           // ID in the other database
        public int m_iIdxAnag;      // index of the anagraphic table

        public IdentityRelationship(int iID, int iIdxAnag)
        {
            this.m_iID = iID;
            this.m_iIdxAnag = iIdxAnag;
        }
    }

    /**
     * Unboxes into a new array, so a null element throws NullPointerException. An empty list gives
     * an empty array.
     */
    private int[] _getIntArray(AbstractList<Integer> vector)
    {
        int aRet[] = new int[vector.size()];
        Integer[] arrElements = vector.toArray(new Integer[0]);
        for (int i=0; i<arrElements.length; i++)
            aRet[i] = arrElements[i];
        return aRet;
    }

    private float[] _getFloatArray(AbstractList<Float> vector)
    {
        float aRet[] = new float[vector.size()];
        Float[] arrElements = vector.toArray(new Float[0]);
        for (int i=0; i<arrElements.length; i++)
            aRet[i] = arrElements[i];
        return aRet;
    }

    /**
     * Loads the identity tables into the four TreeMaps. It must run after m_oStationService is
     * set, since the anagraphic queries go through it. Driver and SQL errors are rethrown as
     * ExpException.
     */
    private void ConnectToIdentityDB() throws ExpException
    {
        try
        {
            // Get the stations with class 2 sensors from both databases
            StationAnagEx[] aStatAnagCF = m_oStationService.GetStationsEx2(
                DatabaseStationService.CF,
                new int[0],
                new int[]{SensorClass.PLUVIOMETRO.getSensorClass()},
                "",
                new FilterData[0]
                );
            StationAnagEx[] aStatAnagDROPS4 = m_oStationService.GetStationsEx2(
                DatabaseStationService.DROPS4,
                new int[0],
                new int[]{SensorClass.PLUVIOMETRO.getSensorClass()},
                "",
                new FilterData[0]
                );
            
            // Create two temporary maps to correlate physical IDs to modualated IDs
            // These maps will be used to rename the stations read from the Identity DB
            TreeMap<Integer, Integer> mapPhys2ModCF = new TreeMap<>();
            TreeMap<Integer, Integer> mapPhys2ModDROPS4 = new TreeMap<>();
            // Only class 2 sensors whose station id has any of the top four bits set are recorded,
            // keyed by the id with those bits cleared. Example: 0x1000002A is stored under 0x2A.
            // When two ids share the low 28 bits, the last one read wins.
            for (StationAnagEx aStationAnag : aStatAnagCF)
                for (SensorAnag aSensAnag : aStationAnag.m_arrSensorsAnag)
                    if ((aSensAnag.m_iClass == SensorClass.PLUVIOMETRO.getSensorClass()) && ((aSensAnag.m_iStationId & 0xF0000000) != 0))
                        mapPhys2ModCF.put(aSensAnag.m_iStationId & 0x0FFFFFFF, aSensAnag.m_iStationId);

            for (StationAnagEx aStationAnag : aStatAnagDROPS4)
                for (SensorAnag aSensAnag : aStationAnag.m_arrSensorsAnag)
                    if ((aSensAnag.m_iClass == SensorClass.PLUVIOMETRO.getSensorClass()) && ((aSensAnag.m_iStationId & 0xF0000000) != 0))
                        mapPhys2ModDROPS4.put(aSensAnag.m_iStationId & 0x0FFFFFFF, aSensAnag.m_iStationId);


            // connect to the DB
            Class.forName("org.sqlite.JDBC");
            // DBIdentity is the SQLite file path from the settings, so the settings must be read
            // before this method runs.
            String sString = "jdbc:sqlite:" + this.m_Settings.getStringProperty("DBIdentity");
            this.m_connection = DriverManager.getConnection(sString);
            System.out.println(String.format("running in %s mode", SQLiteJDBCLoader.isNativeMode() ? "native" : "pure-java"));

            // create the table (if it doesn't exists)
            Statement stat = m_connection.createStatement(); 
            // The tables are created when missing, so a new file reads as empty and nothing is
            // paired.
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS Stazioni (IDCFC INTEGER NOT NULL,IDRupa INTEGER NOT NULL,FromCFC INTEGER NOT NULL,PRIMARY KEY(IDCFC,IDRupa) )");
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS Sensori  (IDCFC INTEGER NOT NULL,IDRupa INTEGER NOT NULL,PRIMARY KEY(IDCFC,IDRupa))");

            // read stations data from the identity database
            ResultSet rs;
            int k = 0;
            System.out.println("reading stations...");
            rs = stat.executeQuery("SELECT * FROM Stazioni");
            while (rs.next())
            {
                int IDStationCFC = rs.getInt(1);
                int IDStationRupa = rs.getInt(2);
                // A nonzero FromCFC gives 0, anything else gives 1. This index names the side
                // whose station record is kept in GetStationsEx2: 0 for the CF entry, 1 for the
                // DROPS4 entry.
                int idxAnagr = (rs.getInt(3) != 0) ? 0 : 1;
                
                // Both directions are stored, so a pair can be found from either database. A
                // repeated id overwrites the earlier row.
                this.m_mapIDCFC2RupaStations.put(IDStationCFC, new IdentityRelationship(IDStationRupa, idxAnagr));
                this.m_mapIDRupa2CFCStations.put(IDStationRupa, new IdentityRelationship(IDStationCFC, idxAnagr));
            }
            rs.close();
            
            // read sensors data from the identity database
            System.out.println("reading sensors...");
            rs = stat.executeQuery("SELECT * FROM Sensori");
            while (rs.next())
            {
                // The identity DB holds physical ids here. Each is replaced by its modulated id
                // when one was recorded above, so the maps use the ids found in the anagraphic.
                // Ids without an entry are kept as read. Station rows are not translated this way.
                int IDStationCFC = rs.getInt(1);
                int IDStationRupa = rs.getInt(2);
                // substitute to the phisicalID the modulated id in order to be coherent with the anag
                IDStationCFC = (mapPhys2ModCF.containsKey(IDStationCFC)) ? mapPhys2ModCF.get(IDStationCFC) : IDStationCFC;
                IDStationRupa = (mapPhys2ModDROPS4.containsKey(IDStationRupa)) ? mapPhys2ModDROPS4.get(IDStationRupa) : IDStationRupa;

                this.m_mapIDCFC2RupaSensors.put(IDStationCFC, IDStationRupa);
                this.m_mapIDRupa2CFCSensors.put(IDStationRupa, IDStationCFC);
            }
            rs.close();
            System.out.println("reading sensors is over");
            // The maps are loaded once per instance. Later changes to the identity file are not
            // seen.
            m_connection.close();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new ExpException(e.toString());
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new ExpException(e.toString());
        }
    }

    // Client services provided by the database systems
    private IStationServiceDrops4Operations m_oStationService;

    // Identity Databases: used to recognize stations and sensors present in more than one DB
    // the maps are used as map[database][key]
    private TreeMap<Integer, IdentityRelationship> m_mapIDCFC2RupaStations  = new TreeMap<Integer, IdentityRelationship>();
    private TreeMap<Integer, IdentityRelationship> m_mapIDRupa2CFCStations  = new TreeMap<Integer, IdentityRelationship>();
    /**
     * These arrays hold the same map objects as the named fields. Index 0 is keyed by CF ids and
     * index 1 by DROPS4 (Rupa) ids. Field initializers run in textual order, so the named maps
     * must be declared first or the arrays would hold null.
     */
    private TreeMap<Integer, IdentityRelationship>[] m_mapIdentityStations = new TreeMap[]{ m_mapIDCFC2RupaStations, m_mapIDRupa2CFCStations };

    private TreeMap<Integer, Integer> m_mapIDCFC2RupaSensors = new TreeMap<Integer, Integer>();
    private TreeMap<Integer, Integer> m_mapIDRupa2CFCSensors = new TreeMap<Integer, Integer>();
    /**
     * Same layout for sensors. The value is the paired sensor id in the other database.
     */
    private TreeMap<Integer, Integer>[] m_mapIdentitySensors = new TreeMap[]{ m_mapIDCFC2RupaSensors, m_mapIDRupa2CFCSensors };

    // database connection struct
    private Connection m_connection;
    private GeneralAttributes m_Settings = new GeneralAttributes();

    // ----------------------------- Constructors --------------------------------------
    static
    {
        // Runs once when the class is loaded. A failure is only printed, so construction still
        // proceeds.
        try	{
            CMediatore.init();
        } catch (ExpException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * With a null oServant, the service is looked up through the StationServiceServer setting. If
     * the component found is not an IStationServiceDrops4Operations, the field stays null.
     */
    public StationLibMerged(IStationServiceDrops4Operations oServant, MergedID mapStations, MergedID mapSensors) throws ExpException
    {
        this.m_mapStations = mapStations;
        this.m_mapSensors = mapSensors;
        this.m_oStationService = oServant;

        // load settings from file
        m_Settings.addStringProperty("DBIdentity");
        m_Settings.addStringProperty("InterpolatorServer");
        m_Settings.addStringProperty("StationServiceServer");
        // The ConfigFile system property overrides the default configuration path.
        String sConfFile = System.getProperty("ConfigFile");
        if (sConfFile == null)
            m_Settings.readFile("/usr/local/bin/Experience/etc/expSensMerged.conf");
        else
            m_Settings.readFile(sConfFile);

        if (this.m_oStationService == null)
        {
            String sIOR = new ExpDropsClient(m_Settings.getStringProperty("StationServiceServer")).GetServiceIOR("StationSupplierDrops");
            IExpService o = CMediatore.GetComponent(sIOR);
            if (o instanceof IStationServiceDrops4Operations)
                this.m_oStationService = (IStationServiceDrops4Operations) o;
        }
        // Runs last because it needs both the settings and the service set above.
        ConnectToIdentityDB();
    }

    /**
    * Returns the last anagraphic modifications time
    * @return  modification time in secs from 1970 (unix solution)
    */
    public int GetAnagraficaLastModificationTime()
    {
        // Returns the later of the two times, so a change in either database is reported.
        int iTimeCF = this.m_oStationService.GetAnagraficaLastModificationTime(DatabaseStationService.CF);
        int iTimeDROPS = this.m_oStationService.GetAnagraficaLastModificationTime(DatabaseStationService.DROPS4);
        return Math.max(iTimeCF, iTimeDROPS);
    }

    /**
    * Fill a station anagraphic data based on its id.
    * @param oStation station anagraphic data
    * @throws ExpException if the station is not found
    */
    public void FillStationAnag(StationAnagHolder oStation) throws ExpException
    {
        IntHolder oiDatabase = new IntHolder();
        IntHolder oiID = new IntHolder();

        // Splits the merged id into database value and original id.
        m_mapStations.GetOriginalID(oStation.value.m_iStationId, oiDatabase, oiID);
        oStation.value.m_iStationId = oiID.value;

        // A return of 0 means the station was found. The id in the holder is then converted to
        // merged form for that database.
        if (m_oStationService.FillDataStation(DatabaseStationService.from_int(oiDatabase.value), oStation) == 0)
            oStation.value.m_iStationId = this.m_mapStations.GetMergedID(oiDatabase.value, oStation.value.m_iStationId);
        else
            throw new ExpException("Non riesco a trovare la stazione in nessun DB");
    }

    /**
    * Fill a station anagraphic data based on its name. Uses the IDX.
    * @param oStation station anagraphic data
    * @throws ExpException if the station is not found in any database
    */
    public void FillStationAnagByName(StationAnagHolder oStation) throws ExpException
    {
        // CF is tried first, so a name present in both databases resolves to the CF station.
        // DROPS4 is queried only when CF fails.
        if (m_oStationService.FillDataStationByName(DatabaseStationService.CF, oStation) == 0)
            oStation.value.m_iStationId = m_mapStations.GetMergedID(DatabaseStationService.CF.value(), oStation.value.m_iStationId);
        else
        if (m_oStationService.FillDataStationByName(DatabaseStationService.DROPS4, oStation) == 0)
            oStation.value.m_iStationId = m_mapStations.GetMergedID(DatabaseStationService.DROPS4.value(), oStation.value.m_iStationId);
        else
            throw new ExpException("Non riesco a trovare la stazione in nessun DB");
    }

    /**
    * Get the list of sensors present on each requested station. *
    * @param iStationId id of stations requested.
    * @return array of sensors anagraphic data
    */
    public SensorAnag[][] GetSensorList(int iStationId[]) throws ExpException
    {
        IntHolder oiID = new IntHolder();
        IntHolder oiDatabase = new IntHolder();

        // Ids are split per database, using the database value minus one as index, while avctIdx
        // keeps each id's request position so results can be put back in request order.
        Vector<Integer>[] avctStations = new Vector[]{new Vector<Integer>(), new Vector<Integer>()};
        Vector<Integer>[] avctIdx = new Vector[]{new Vector<Integer>(), new Vector<Integer>()};

        // Database values must be 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        for (int j = 0; j < iStationId.length; j++)
        {
            m_mapStations.GetOriginalID(iStationId[j], oiDatabase, oiID);
            avctStations[oiDatabase.value - 1].add(oiID.value);
            avctIdx[oiDatabase.value - 1].add(j);
        }

        int aiStationsCF[] = _getIntArray(avctStations[0]);
        int aiStationsDROPS4[] = _getIntArray(avctStations[1]);

        // Row i of each result is taken to answer the i-th id sent to that database. A database
        // with no requested ids gets an empty array.
        SensorAnag oRetCF[][] = m_oStationService.GetSensorList(DatabaseStationService.CF, aiStationsCF);
        SensorAnag oRetDROPS4[][] = m_oStationService.GetSensorList(DatabaseStationService.DROPS4, aiStationsDROPS4);

        int iNumStations = iStationId.length;

        // A request position that gets no row stays null.
        SensorAnag[][] oRet = new SensorAnag[iNumStations][];

        // Sensor ids are turned into merged ids in place before each row goes to its request
        // position.
        for (int iStations = 0; iStations < oRetCF.length; iStations++)
        {
            for (int iSens = 0; iSens < oRetCF[iStations].length; iSens++)
                oRetCF[iStations][iSens].m_iStationId = this.m_mapSensors.GetMergedID(DatabaseStationService.CF.value(), oRetCF[iStations][iSens].m_iStationId);
           
            oRet[avctIdx[0].get(iStations)] = oRetCF[iStations];
        }

        for (int iStations = 0; iStations < oRetDROPS4.length; iStations++)
        {
            for (int iSens = 0; iSens < oRetDROPS4[iStations].length; iSens++)
                oRetDROPS4[iStations][iSens].m_iStationId = this.m_mapSensors.GetMergedID(DatabaseStationService.DROPS4.value(), oRetDROPS4[iStations][iSens].m_iStationId);

            oRet[avctIdx[1].get(iStations)] = oRetDROPS4[iStations];
        }
        
        return oRet;
    }

    /**
    * Get the list of available stations in the database (eventually filtered). *
    * @param aiSupplier ids of the suppliers to be considered.
    * @param aiSensorClass classes of the sensors to be considered.
    * @param sRaggr grouping type used.
    * @return  array of sensor anagraphic data
    */
    public StationAnag[] GetAllStations(int[] aiSupplier, int[] aiSensorClass, String sRaggr) throws ExpException
    {
        // The overloads without a window pass -1 for all four bounds.
        return GetAllStations(-1, -1, -1, -1, aiSupplier, aiSensorClass, sRaggr);
    }

    /**
    * Get the list of avalialbe stations in a given spatial window. *
    * @param fLonLeft west boundary of the reference area.  *
    * @param fLatBottom south boundary of the reference area.  *
    * @param fLonRight east boundary of the reference area.  *
    * @param fLatTop north boundary of the reference area.   *
    * @param aiSupplier ids of the suppliers to be considered.
    * @param aiSensorClass classes of the sensors to be considered.
    * @param sRaggr grouping type used.  *
    * @return stations anagraphic data
    */
    public StationAnag[] GetAllStations(float fLonLeft, float fLatBottom, float fLonRight, float fLatTop, int[] aiSupplier, int[] aiSensorClass, String sRaggr) throws ExpException
    {
        StationAnagEx[] oTempRet = GetStationsEx2(fLonLeft, fLatBottom, fLonRight, fLatTop, aiSupplier, aiSensorClass, sRaggr, new FilterData[]{});
        // Only the base anagraphic fields are copied; the sensor lists are left out.
        StationAnag[] oRet = new StationAnag[oTempRet.length];
        for (int i=0; i<oTempRet.length; i++)
        {
          oRet[i] = new StationAnag();
          oRet[i].m_fLat = oTempRet[i].m_fLat;
          oRet[i].m_fLon = oTempRet[i].m_fLon;
          oRet[i].m_iAltitude = oTempRet[i].m_iAltitude;
          oRet[i].m_iStationId = oTempRet[i].m_iStationId;
          oRet[i].m_sCity = oTempRet[i].m_sCity;
          oRet[i].m_sCode = oTempRet[i].m_sCode;
          oRet[i].m_sDistrict = oTempRet[i].m_sDistrict;
          oRet[i].m_sName = oTempRet[i].m_sName;
          oRet[i].m_sNation = oTempRet[i].m_sNation;
          oRet[i].m_sRegion = oTempRet[i].m_sRegion;
        }
        return oRet;
    }

    /**
    * Get the list of available stations in the database (eventually filtered).
    * @param aiSupplier ids of the suppliers to be considered.
    * @param aiSensorClass classes of the sensors to be considered.
    * @param sRaggr grouping type used.
    * @param filters filters to be applied to the results.
    * @return   array of sensor anagraphic data
    */
    public StationAnagEx[] GetStationsEx2(int[] aiSupplier, int[] aiSensorClass, String sRaggr, FilterData[] filters) throws ExpException
    {
        return GetStationsEx2(-1, -1, -1, -1, aiSupplier, aiSensorClass, sRaggr, filters);
    }

    /**
    * Get the list of avalialbe stations in a given spatial window. *
    * @param fLonLeft west boundary of the reference area.   *
    * @param fLatBottom south boundary of the reference area.
    * @param fLonRight east boundary of the reference area.   *
    * @param fLatTop north boundary of the reference area.
    * @param aiSupplier ids of the suppliers to be considered.
    * @param aiSensorClass classes of the sensors to be considered.
    * @param sRaggr grouping type used.
    * @param filters filters to be applied to the results.
    * @return  stations anagraphic data
    */
    public StationAnagEx[] GetStationsEx2(float fLonLeft, float fLatBottom, float fLonRight, float fLatTop, int[] aiSupplier, int[] aiSensorClass, String sRaggr, FilterData[] filters) throws ExpException
    {
        System.out.println("  [Merged] GetStationsByGeoWinEx2 x CF");
        StationAnagEx[] aStatAnagCF = m_oStationService.GetStationsByGeoWinEx2(
                DatabaseStationService.CF,
                fLonLeft, fLatBottom, fLonRight, fLatTop,
                aiSupplier, aiSensorClass, sRaggr, filters);
        
        System.out.println("  [Merged] GetStationsByGeoWinEx2 x Rupa");
        StationAnagEx[] aStatAnagDROPS4 = m_oStationService.GetStationsByGeoWinEx2(
                DatabaseStationService.DROPS4,
                fLonLeft, fLatBottom, fLonRight, fLatTop,
                aiSupplier, aiSensorClass, sRaggr, filters);

        System.out.println("  [Merged] GetStationsByGeoWinEx2 x Rupa is over");

        // Check the stations not to be used in the response vector
        StationAnagEx[][] aStatAnag = new StationAnagEx[][]{aStatAnagCF, aStatAnagDROPS4};
        // Two passes: the first counts dropped stations so the result can be sized exactly, and
        // the second copies the kept ones.
        boolean[][] bValid = new boolean[2][];      // boolean which tells which station is to be used
        int[] iDeleted = new int[2];
        // iterate over databases
        for (int j=0; j<2; j++)
        {
            bValid[j] = new boolean[aStatAnag[j].length];
            Arrays.fill(bValid[j], true);
            // iterate over the stations for a specific database
            for (int i = 0; i < aStatAnag[j].length; i++)
            {
                // Check if the key-value 'station id' is present in any of the databases
                // 'identRel' is different from null if the station is present in both the DBs
                // 'identRel.m_iIdxAnag' is equal 1-j if the station is present in both the DBs
                // and the station to be considered is the ones from the other database (not the j-th)
                IdentityRelationship identRel = m_mapIdentityStations[j].get(aStatAnag[j][i].m_iStationId);
                // A station listed in both databases is kept only on the side chosen by FromCFC.
                // With identity row (10, 20, FromCFC=1), m_iIdxAnag is 0: CF station 10 stays, and
                // DROPS4 station 20 is dropped because 0 == 1-1. The lookup uses the original ids,
                // so it must run before the ids are rewritten to merged form in the second pass.
                if ((identRel != null) && (identRel.m_iIdxAnag == (1-j)))
                {
                    bValid[j][i] = false;
                    iDeleted[j]++;
                }
            }
        }

        System.out.println("  [Merged] Fine primo ciclo");
        
        // Now resize the vector and give the data back
        int iNumStations = aStatAnagCF.length + aStatAnagDROPS4.length - iDeleted[0] - iDeleted[1];
        StationAnagEx[] oRet = new StationAnagEx[iNumStations];
        int k = 0;
        for (int j=0; j<2;j++)
        {
            for (int i=0; i<aStatAnag[j].length; i++)
            {
                if (bValid[j][i])
                {
                    // Records are changed in place, so the objects returned by the service carry
                    // merged station and sensor ids in oRet. j+1 is passed as the database value,
                    // following the order CF, DROPS4 of aStatAnag.
                    aStatAnag[j][i].m_iStationId = this.m_mapStations.GetMergedID(j+1, aStatAnag[j][i].m_iStationId);
                    oRet[k] = aStatAnag[j][i];

                    // also get sensors id back to merged sensors
                    for (int sens=0; sens<oRet[k].m_arrSensorsAnag.length; sens++)
                        oRet[k].m_arrSensorsAnag[sens].m_iStationId = this.m_mapSensors.GetMergedID(j+1, oRet[k].m_arrSensorsAnag[sens].m_iStationId);
                    k++;
                }
            }
        }
        // This holds because only entries still valid after the first pass are copied. The
        // assertion is checked only when assertions are enabled.
        assert k == iNumStations;
        System.out.println("  [Merged] GetStationsByGeoWinEx2 exiting...");
        return oRet;
    }

    /**
    * Get the list of available stations in the database (eventually filtered). *
    * @param aiSupplier ids of the suppliers to be considered.
    * @param aiSensorClass classes of the sensors to be considered.
    * @param sRaggr grouping type used.
    * @return  array of sensor anagraphic data
    */
    public StationAnagEx[] GetStationsEx(int[] aiSupplier, int[] aiSensorClass, String sRaggr) throws ExpException
    {
        return GetStationsEx2(aiSupplier, aiSensorClass, sRaggr, new FilterData[]{});
    }

    /**
    * Get the list of avalialbe stations in a given spatial window. *
    * @param fLonLeft west boundary of the reference area.  *
    * @param fLatBottom south boundary of the reference area.
    * @param fLonRight east boundary of the reference area.  *
    * @param fLatTop north boundary of the reference area.
    * @param aiSupplier ids of the suppliers to be considered.
    * @param aiSensorClass classes of the sensors to be considered.
    * @param sRaggr grouping type used.  *
    * @return  stations anagraphic data
    */
    public StationAnagEx[] GetStationsEx(float fLonLeft, float fLatBottom, float fLonRight, float fLatTop , int[] aiSupplier, int[] aiSensorClass, String sRaggr) throws ExpException
    {
        // Same deduplication and id rewrite as GetStationsEx2, without filters.
        StationAnagEx[] aStatAnagCF = m_oStationService.GetStationsByGeoWinEx(
                DatabaseStationService.CF,
                fLonLeft, fLatBottom, fLonRight, fLatTop,
                aiSupplier, aiSensorClass, sRaggr);
        StationAnagEx[] aStatAnagDROPS4 = m_oStationService.GetStationsByGeoWinEx(
                DatabaseStationService.DROPS4,
                fLonLeft, fLatBottom, fLonRight, fLatTop,
                aiSupplier, aiSensorClass, sRaggr);

        // Check the stations not to be used in the response vector
        StationAnagEx[][] aStatAnag = new StationAnagEx[][]{aStatAnagCF, aStatAnagDROPS4};
        boolean[][] bValid = new boolean[2][];      // boolean which tells which station is to be used
        int[] iDeleted = new int[2];
        // iterate over databases
        for (int j=0; j<2; j++)
        {
            bValid[j] = new boolean[aStatAnag[j].length];
            Arrays.fill(bValid[j], true);
            // iterate over the stations for a specific database
            for (int i = 0; i < aStatAnag[j].length; i++)
            {
                // Check if the key-value 'station id' is present in any of the databases
                // 'identRel' is different from null if the station is present in both the DBs
                // 'identRel.m_iIdxAnag' is equal 1-j if the station is present nin both the DBs
                // and the station to be considered is the ones from the other database (not the j-th)
                IdentityRelationship identRel = m_mapIdentityStations[j].get(aStatAnag[j][i].m_iStationId);
                // Same rule as GetStationsEx2. It is checked on original ids, before the rewrite
                // below.
                if ((identRel != null) && (identRel.m_iIdxAnag == (1-j)))
                {
                    bValid[j][i] = false;
                    iDeleted[j]++;
                }
            }
        }
        
        // Now resize the vector and give the data back
        int iNumStations = aStatAnagCF.length + aStatAnagDROPS4.length - iDeleted[0] - iDeleted[1];
        StationAnagEx[] oRet = new StationAnagEx[iNumStations];
        int k = 0;
        for (int j=0; j<2;j++)
        {
            for (int i=0; i<aStatAnag[j].length; i++)
            {
                if (bValid[j][i])
                {
                    aStatAnag[j][i].m_iStationId = this.m_mapStations.GetMergedID(j+1, aStatAnag[j][i].m_iStationId);
                    oRet[k] = aStatAnag[j][i];

                    // also get sensors id back to merged sensors
                    for (int sens=0; sens<oRet[k].m_arrSensorsAnag.length; sens++)
                        oRet[k].m_arrSensorsAnag[sens].m_iStationId = this.m_mapSensors.GetMergedID(j+1, oRet[k].m_arrSensorsAnag[sens].m_iStationId);
                    k++;
                }
            }
        }
        assert k == iNumStations;
        return oRet;
    }

    /**
    * Return the list of suppliers available in the anagraphic.
    * @return array of suppliers with supplier name and supplier id
    */
    public SupplierAnag[] GetSupplierList()
    {
        // Only the DROPS4 supplier list is returned.
        return m_oStationService.GetSupplierList(DatabaseStationService.DROPS4);
    }

    /**
    * Get sensors data. Returns the raw values.
    * @param iSensorClass class of the sensor.
    * @param iSensorID id of the sensor.
    * @param sDt1 start time.
    * @param sDt2 end time.
    * @param iStep time step.
    * @param ofValues return array for the sensor parameter values.
    * @param olDates return array for the UTC timestamp values.
    */
    public void GetSensorData(int iSensorClass, int iSensorID, String sDt1, String sDt2, int iStep, FloatArrayHolder ofValues, LongArrayHolder olDates) throws ExpException
    {
        IntHolder oiDatabase = new IntHolder();
        IntHolder oiID = new IntHolder();

        m_mapSensors.GetOriginalID(iSensorID, oiDatabase, oiID);
        // The lookup is done in the map of the sensor's own database. A non-null result is the
        // paired sensor id in the other database.
        Integer iMatchingID = m_mapIdentitySensors[oiDatabase.value - 1].get(oiID.value);
        if (iMatchingID != null)
        {
            // if sensor present in both dbs get both data and merge them
            FloatArrayHolder[] aofValues = new FloatArrayHolder[]{new FloatArrayHolder(), new FloatArrayHolder()};
            // Dates from the CF call go to this temporary holder and are not returned; olDates
            // comes from the DROPS4 call. Each call gets the original id when the sensor belongs
            // to that database, and the paired id otherwise.
            LongArrayHolder olDatesTemp = new LongArrayHolder();

            // Get data from the DROPS4 database
            int iRet1 = m_oStationService.GetSensorData(
                    DatabaseStationService.DROPS4,
                    iSensorClass,
                    (DatabaseStationService.from_int(oiDatabase.value) == DatabaseStationService.DROPS4) ? oiID.value : m_mapIdentitySensors[oiDatabase.value - 1].get(oiID.value),
                    sDt1, sDt2, iStep, aofValues[0], olDates);

            // Get data from the CF database
            int iRet2 = m_oStationService.GetSensorData(
                    DatabaseStationService.CF,
                    iSensorClass,
                    (DatabaseStationService.from_int(oiDatabase.value) != DatabaseStationService.DROPS4) ? oiID.value : m_mapIdentitySensors[oiDatabase.value - 1].get(oiID.value),
                    sDt1, sDt2, iStep, aofValues[1], olDatesTemp);

            // A -1 from either call fails the whole request.
            if ((iRet1 == -1) || (iRet2 == -1))
                throw new ExpException("GetSensorData fallito");

            // merge data: a defined value from DROPS4 wins, otherwise the CF one is used
            assert(aofValues[0].value.length == aofValues[1].value.length);
            // Example: DROPS4 [1.2, -9999, 0.0] and CF [1.0, 3.5, -9999] give [1.2, 3.5, 0.0]. The
            // two series are expected to have equal length.
            ofValues.value = new float[aofValues[0].value.length];
            for (int i=0; i<aofValues[0].value.length; i++)
                ofValues.value[i] = (aofValues[0].value[i] > -9998.0F) ? aofValues[0].value[i] : aofValues[1].value[i];
        }
        else
        {
            // Unpaired sensors are read from their own database only.
            int iRet = m_oStationService.GetSensorData(
                    DatabaseStationService.from_int(oiDatabase.value),
                    iSensorClass,
                    oiID.value,
                    sDt1, sDt2, iStep, ofValues, olDates);
            if(iRet == -1)
            throw new ExpException("GetSensorData fallito");
        }
    }

    /**
    * Get sensors data on a list of sensors. Returns the raw values.
    * @param iSensorClass class of the sensors.
    * @param iSensorId array id of the sensors.
    * @param sDt1 start time.
    * @param sDt2 end time.
    * @param iStep Time step of measure.
    * @param ofValues return array for the sensors parameter values.
    * @param aiDates return array for the UTC timestamp values.
    */
    public void GetSensorData_arr(int iSensorClass, int[] iSensorId, String sDt1, String sDt2, int iStep, FloatArrayArrayHolder ofValues, LongArrayHolder aiDates) throws ExpException
    {
        // Each row of ofValues.value is placed at the position of its id in iSensorId. Each
        // database is queried once, in a single batch.
        IntHolder oiID = new IntHolder();
        IntHolder oiDatabase = new IntHolder();
        Vector<Integer>[] avctSensors = new Vector[]{new Vector<Integer>(), new Vector<Integer>()};
        Vector<Integer>[] avctIdx = new Vector[]{new Vector<Integer>(), new Vector<Integer>()};
        Vector<Integer>[] avctMatchingIdx = new Vector[]{new Vector<Integer>(), new Vector<Integer>()};


        // Converto i sensori in ID compatibile con gli stations service
        // e separo in base al database di appartenenza
        for (int j = 0; j < iSensorId.length; j++)
        {
            // Database values must be 1 or 2; any other value indexes outside the two-element
            // vector arrays.
            this.m_mapSensors.GetOriginalID(iSensorId[j], oiDatabase, oiID);
            avctSensors[oiDatabase.value - 1].add(oiID.value);
            avctIdx[oiDatabase.value - 1].add(j);
        }

        // For each sensor check if it is present in both databases: if so, append the
        // matching id to the other database's sensor list and store in avctMatchingIdx
        // its position there; otherwise store null
        for (int j = 0; j < iSensorId.length; j++)
        {
            // This second pass must stay separate from the first. The first pass fills each
            // database list with only that database's own sensors, so own sensor iSens sits at
            // position iSens, as avctIdx expects. Matching ids appended here land after all own
            // ids and never shift them. Example: request [A from database 1, B from database 2
            // paired with database-1 id X] gives list 1 = [A, X], list 2 = [B], and B's matching
            // index 1.
            this.m_mapSensors.GetOriginalID(iSensorId[j], oiDatabase, oiID);
            Integer iMatchingID = m_mapIdentitySensors[oiDatabase.value - 1].get(oiID.value);
            if (iMatchingID != null)
            {
                avctMatchingIdx[oiDatabase.value - 1].add(avctSensors[1-(oiDatabase.value - 1)].size());
                avctSensors[1-(oiDatabase.value - 1)].add(iMatchingID);
            }
            else
            {
                avctMatchingIdx[oiDatabase.value - 1].add(null);
            }
        }


        // Check the vector elements not to be empty
        for (int iDB=0; iDB<2; iDB++)
            if (avctSensors[iDB].size() == 0)
                avctSensors[iDB].add(0);

        // The padding above sends id 0 when a database has no sensors, so every service call gets
        // a non-empty array. That row is never read, because such a database has no entries in
        // avctIdx.
        FloatArrayArrayHolder[] ofValues2 = new FloatArrayArrayHolder[]{new FloatArrayArrayHolder(), new FloatArrayArrayHolder()};
        LongArrayHolder[] olDates2 = new LongArrayHolder[]{new LongArrayHolder(), new LongArrayHolder()};

        // The call is made separately for each DB by means of the call:
        // m_oStationService.GetSensorData_arr
        // this because the availability in time of sensors from both the
        // DB must be checked at the same time in order to merge the data
        int [][] aiSensor = new int[][]{_getIntArray(avctSensors[0]),_getIntArray(avctSensors[1])};
        int iRet;
        for (int iDB = 0; iDB < 2; iDB++)
        {
            iRet = m_oStationService.GetSensorData_arr(
                    DatabaseStationService.from_int(iDB+1),
                    iSensorClass,
                    aiSensor[iDB],
                    sDt1, sDt2, iStep, ofValues2[iDB], olDates2[iDB]);
            if (iRet == -1)
                throw new ExpException("Fallite le chiamate ai serventi");
        }

        // merge data back
        assert(olDates2[0].value.length == olDates2[1].value.length);
        // Dates come from the database-1 result only. The assertion expects both calls to return
        // the same number of timestamps, which the per-sample merge also relies on.
        aiDates.value = olDates2[0].value; // back compability
        ofValues.value = new float[iSensorId.length][];

        for (int iDB = 0; iDB < 2; iDB++)
        {
            // avctIdx[iDB] and avctMatchingIdx[iDB] hold one entry per own sensor in request
            // order. So iSens indexes both of them and the first iNumSensors rows of the service
            // result.
            int iNumSensors = avctIdx[iDB].size();
            for (int iSens = 0; iSens < iNumSensors; iSens++)
            {
                // Put the list of sensors in temporary list: the first always points to
                // the DROPS database and the second always to CF database, independently
                // from the database we are examining
                // Now afValues returns an array of float with the values of the merged
                // sensors
                if (avctMatchingIdx[iDB].get(iSens) != null)
                {
                    // Get the station present both in DROPS and CF
                    int iMatchingIdx = avctMatchingIdx[iDB].get(iSens);
                    float[][] afValues = new float[][]
                    {
                        // We will get in position 0 of the returning float vector the one from the DROPS database
                        // which is in position 'iSens' if the database we are examining is DROPS, in position
                        // iMatchingIdx of the other vector if the we are examining the CF database
                        (DatabaseStationService.from_int(iDB + 1) == DatabaseStationService.DROPS4) ? ofValues2[iDB].value[iSens] : ofValues2[1 - iDB].value[iMatchingIdx],
                        // We will get in position 1 of the returning float vector the one from the CF database
                        // which is in position 'iSens' if the database we are examining is CF, in position
                        // iMatchingIdx of the other vector if the we are examining the DROPS database
                        (DatabaseStationService.from_int(iDB + 1) != DatabaseStationService.DROPS4) ? ofValues2[iDB].value[iSens] : ofValues2[1 - iDB].value[iMatchingIdx]
                    };

                    assert (afValues[0].length == afValues[1].length);

                    // Merge afValues and return the vector
                    int iIdx = avctIdx[iDB].get(iSens);
                    ofValues.value[iIdx] = new float[afValues[0].length];
                    for (int i = 0; i < afValues[0].length; i++)
                    {
                        // A DROPS4 sample above -9998 is kept; otherwise the other series supplies
                        // the sample, even if that one is undefined too.
                        ofValues.value[iIdx][i] = (afValues[0][i] > -9998.0F) ? afValues[0][i] : afValues[1][i];
                    }
                }
                else
                {
                    int iIdx = avctIdx[iDB].get(iSens);
                    // Unpaired sensors get the service's row itself, with no merge.
                    ofValues.value[iIdx] = ofValues2[iDB].value[iSens];
                }
            }
        }
    }

    /**
    * Get raw data on list of sensors
    * @param iSensorClass class of the sensors.
    * @param iSensorId id of the sensors.
    * @param sDt1 start time.
    * @param sDt2 end time.
    * @param data Data structure filled by the function
    * @param bNoObservationData true if the observations data is not to be retrieved
    */
    public void GetSensorData_Raw(int iSensorClass, int[] iSensorId, String sDt1, String sDt2, StationLibDrops4.Drops4_Data_NEW data, boolean bNoObservationData) throws ExpException
    {
        IntHolder oiID = new IntHolder();
        IntHolder oiDatabase = new IntHolder();
        Vector<Integer>[] avctSensors = new Vector[]{new Vector<Integer>(), new Vector<Integer>()};
        Vector<Integer>[] avctIdx = new Vector[]{new Vector<Integer>(), new Vector<Integer>()};
        Vector<Integer>[] avctMatchingIdx = new Vector[]{new Vector<Integer>(), new Vector<Integer>()};


        // Converto i sensori in ID compatibile con gli stations service
        // e separo in base al database di appartenenza
        for (int j = 0; j < iSensorId.length; j++)
        {
            this.m_mapSensors.GetOriginalID(iSensorId[j], oiDatabase, oiID);
            avctSensors[oiDatabase.value - 1].add(oiID.value);
            avctIdx[oiDatabase.value - 1].add(j);
        }

        // For each sensor check if it is present in both databases: if so, append the
        // matching id to the other database's sensor list and store in avctMatchingIdx
        // its position there; otherwise store null
        for (int j = 0; j < iSensorId.length; j++)
        {
            // Kept as a second pass for the same reason as in GetSensorData_arr. Own ids must fill
            // the first positions of each list, so iSens indexes avctIdx, avctMatchingIdx and the
            // service result alike.
            this.m_mapSensors.GetOriginalID(iSensorId[j], oiDatabase, oiID);
            Integer iMatchingID = m_mapIdentitySensors[oiDatabase.value - 1].get(oiID.value);
            if (iMatchingID != null)
            {
                avctMatchingIdx[oiDatabase.value - 1].add(avctSensors[1-(oiDatabase.value - 1)].size());
                avctSensors[1-(oiDatabase.value - 1)].add(iMatchingID);
            }
            else
            {
                avctMatchingIdx[oiDatabase.value - 1].add(null);
            }
        }


        // Check the vector elements not to be empty
        for (int iDB=0; iDB<2; iDB++)
            if (avctSensors[iDB].size() == 0)
                avctSensors[iDB].add(0);

        // The padding above sends id 0 when a database has no sensors. That row is never read,
        // because avctIdx for that database is empty.
        FloatArrayArrayHolder[] aafValue = new FloatArrayArrayHolder[]{new FloatArrayArrayHolder(), new FloatArrayArrayHolder()};
        LongArrayHolder[] aiStartTime = new LongArrayHolder[]{new LongArrayHolder(), new LongArrayHolder()};
        LongArrayHolder[] aiTimeStep  = new LongArrayHolder[]{new LongArrayHolder(), new LongArrayHolder()};
        IntHolder[] TimeStep_mcm  = new IntHolder[]{new IntHolder(), new IntHolder()};

        // The call is made separately for each DB
        // this because the availability in time of sensors from both the
        // DB must be checked at the same time in order to merge the data
        int [][] aiSensor = new int[][]{_getIntArray(avctSensors[0]),_getIntArray(avctSensors[1])};

        int iRet;
        for (int iDB = 0; iDB < 2; iDB++)
        {
            // The flag selects the simulate call on both databases and for every sensor.
            if (bNoObservationData)
            {
                iRet = m_oStationService.GetSensoriData_Raw_Simulate(DatabaseStationService.from_int(iDB+1), iSensorClass,
                aiSensor[iDB], sDt1, sDt2, aafValue[iDB], aiStartTime[iDB], aiTimeStep[iDB], TimeStep_mcm[iDB]);
            }
            else
            {
                iRet = m_oStationService.GetSensoriData_Raw(DatabaseStationService.from_int(iDB+1), iSensorClass,
                aiSensor[iDB], sDt1, sDt2, aafValue[iDB], aiStartTime[iDB], aiTimeStep[iDB], TimeStep_mcm[iDB]);
            }
            if (iRet == -1)
                throw new ExpException("Fallite le chiamate ai serventi");
        }

        // merge data back
        data.a1iStartTime = new int[iSensorId.length];
        data.a1iTimeStep = new int[iSensorId.length];
        data.a2fData = new float[iSensorId.length][];

        for (int iDB = 0; iDB < 2; iDB++)
        {
            int iNumSensors = avctIdx[iDB].size();
            for (int iSens = 0; iSens < iNumSensors; iSens++)
            {
                // Put the list of sensors in temporary list: the first always points to
                // the DROPS database and the second always to CF database, independently
                // from the database we are examining
                // Now afValues returns an array of float with the values of the merged
                // sensors
                if (avctMatchingIdx[iDB].get(iSens) != null)
                {
                    // Get the station present both in DROPS and CF
                    int iMatchingIdx = avctMatchingIdx[iDB].get(iSens);
                    float[][] afValues = new float[][]
                    {
                        // We will get in position 0 of the returning float vector the one from the DROPS database
                        // which is in position 'iSens' if the database we are examining is DROPS, in position
                        // iMatchingIdx of the other vector if the we are examining the CF database
                        (DatabaseStationService.from_int(iDB + 1) == DatabaseStationService.DROPS4) ? aafValue[iDB].value[iSens] : aafValue[1 - iDB].value[iMatchingIdx],
                        // We will get in position 1 of the returning float vector the one from the CF database
                        // which is in position 'iSens' if the database we are examining is CF, in position
                        // iMatchingIdx of the other vector if the we are examining the DROPS database
                        (DatabaseStationService.from_int(iDB + 1) != DatabaseStationService.DROPS4) ? aafValue[iDB].value[iSens] : aafValue[1 - iDB].value[iMatchingIdx]
                    };

                    // This vector contains the 'aiTimeStep' value from the two databases
                    int[] iTimeStep = new int[]
                    {
                        (DatabaseStationService.from_int(iDB + 1) == DatabaseStationService.DROPS4) ? aiTimeStep[iDB].value[iSens] : aiTimeStep[1 - iDB].value[iMatchingIdx],
                        (DatabaseStationService.from_int(iDB + 1) != DatabaseStationService.DROPS4) ? aiTimeStep[iDB].value[iSens] : aiTimeStep[1 - iDB].value[iMatchingIdx]
                    };

                    // This vector contains the 'aiStartTime' value from the two databases
                    int[] iStartTime = new int[]
                    {
                        (DatabaseStationService.from_int(iDB + 1) == DatabaseStationService.DROPS4) ? aiStartTime[iDB].value[iSens] : aiStartTime[1 - iDB].value[iMatchingIdx],
                        (DatabaseStationService.from_int(iDB + 1) != DatabaseStationService.DROPS4) ? aiStartTime[iDB].value[iSens] : aiStartTime[1 - iDB].value[iMatchingIdx]
                    };

                    // compute valid samples returned by the two databases. Keep the better one
                    int[] iValidSamples = new int[2];
                    // Unlike GetSensorData_arr, the series are not mixed sample by sample. The
                    // whole series with more values above -9998 is taken, and a tie goes to index
                    // 0, the DROPS4 series. Example: 10 valid DROPS4 samples against 12 CF samples
                    // selects CF.
                    for (int i = 0; i < 2; i++)
                        for (int j = 0; j < afValues[i].length; j++)
                            if (afValues[i][j] > -9998.0F) iValidSamples[i]++;

                    int iChoosenDB = (iValidSamples[0] >= iValidSamples[1]) ? 0 : 1;


                    // Merge afValues and return the vector 
                    int iIdx = avctIdx[iDB].get(iSens);
                    // Start time and time step come from the same database as the chosen series,
                    // so the data keeps its own time axis.
                    data.a1iStartTime[iIdx] = iStartTime[iChoosenDB];
                    data.a1iTimeStep[iIdx] = iTimeStep[iChoosenDB];
                    data.a2fData[iIdx] = afValues[iChoosenDB];
                }
                else
                {
                    int iIdx = avctIdx[iDB].get(iSens);

                    data.a1iStartTime[iIdx] = aiStartTime[iDB].value[iSens];
                    data.a1iTimeStep[iIdx] = aiTimeStep[iDB].value[iSens];
                    data.a2fData[iIdx] = aafValue[iDB].value[iSens];
                }
            }
        }
        // Always -1 in the merged result.
        data.i_mcm_TimeStep = -1;
    }

    /**
    * Get a map of a given spatial window.
    */
    public float[] GetMapEx(float fLonLeft, float fLatBottom, float fLonRight, float fLatTop,float latstep, float lonStep, String dtBegin, String dtEnd,              float fRadius, IntHolder dimX, IntHolder dimY,IntHolder numValidStations, IntHolder numTotalStations,float undefValue, int iSensorClass, String sRaggr, boolean bDewetraFilter,              LongArrayHolder oAdditionalMatrixHolder)
    {
         // Only the rain gauge class is served; any other class returns an empty array.
         try
         {
             // ATTENZIONE: funzione funzionante solo per la pioggia
             if (iSensorClass != SensorClass.PLUVIOMETRO.getSensorClass())
                 return new float[]{};

             // 1) Get degli ID dei sensori di un certo tipo in una certa area geografica
            StationAnagEx[] anags = GetStationsEx(fLonLeft, fLatBottom, fLonRight, fLatTop,new int[]{}, new int[]{iSensorClass}, sRaggr);

            // Vediamo di prendere la lista dei sensori dalle stazioni (da riportare poi in una riga sola)
            Vector<Integer> vctIDSens = new Vector<>();
            // Takes at most one sensor id per station: the first sensor of the requested class.
            // Stations without one add nothing.
            for (int i=0; i<anags.length; i++)
            {
                StationAnagEx aAnag = anags[i];
                for (int j=0; j<aAnag.m_arrSensorsAnag.length; j++)
                {
                    SensorAnag aSensAnag = aAnag.m_arrSensorsAnag[j];
                    if (aSensAnag.m_iClass == iSensorClass)
                    {
                        vctIDSens.add(aSensAnag.m_iStationId);
                        break;
                    }
                }
            }
            // These ids are already merged, because GetStationsEx rewrites them, and that is the
            // form GetSensorData_Raw expects.
            int iSensorsID[] = _getIntArray(vctIDSens);

            // 2) ci prendo i dati di questi sensori
            Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4.Drops4_Data_NEW data = new Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4.Drops4_Data_NEW();
            this.GetSensorData_Raw(iSensorClass, iSensorsID, dtBegin, dtEnd,data, false);

            // 3) Call the Interpolazione su di loro
            Interpolator_Thiessen_IQD oInterpolator = new Interpolator_Thiessen_IQD();
            float oRet[] = oInterpolator.Interpolate_RainMap(iSensorClass,
                anags,iSensorsID,
                new ExpDate(dtBegin).GetTime(), new ExpDate(dtEnd).GetTime(),
                data.a1iStartTime,
                data.a1iTimeStep,
                data.a2fData,
                fLonLeft,fLatBottom,fLonRight,fLatTop, latstep, lonStep,
                fRadius,
                dimX,dimY,numValidStations,numTotalStations,
                undefValue,
                bDewetraFilter,
                oAdditionalMatrixHolder);
            // The additional matrix is never handed back as null.
            if (oAdditionalMatrixHolder.value == null) oAdditionalMatrixHolder.value = new int[]{};
            return oRet;
          }
            catch (ExpException e)
            {
                // Errors are printed and reported as an empty array instead of being thrown.
                e.printStackTrace();
                return new float[]{};
            }
    }


    /**
    * Get the IDs of the sensors (from both databases) matching the ones passed as parameters
    * @param dbIDs IDs of the databases tothe ones the sensor ID is referred to
    * @param sensorId sensor id referred to the corresponding db (same index, dbIDs[i])
    */
    public void GetPairedSensorID(int dbIDs[], int sensorId[], LongArrayHolder dbIdOut, LongArrayHolder sensorIdOut)
    {
        // There is one output entry per input entry. dbIDs values must be 1 or 2, and sensorId
        // must be at least as long as dbIDs.
        dbIdOut.value = new int[dbIDs.length];
        sensorIdOut.value = new int[dbIDs.length];

        for (int i=0; i<dbIDs.length; i++)
        {
            Integer iMatchingSensorID = m_mapIdentitySensors[dbIDs[i] - 1].get(sensorId[i]);
            if (iMatchingSensorID != null)
            {
                // database ids are 1 and 2: the paired sensor lives in the other one
                dbIdOut.value[i] = 3-dbIDs[i];
                sensorIdOut.value[i] = iMatchingSensorID;
            }
            else
            {
                // -1 in both outputs marks a sensor with no pair.
                dbIdOut.value[i] = -1;
                sensorIdOut.value[i] = -1;
            }
        }
    }
}
