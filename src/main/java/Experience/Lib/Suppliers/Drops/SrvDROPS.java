/*
 * Static gateway that resolves two remote CORBA services through an ExpDropsClient lookup and
 * forwards station, sensor and map queries to the station service with retries. Configuration
 * setters must run before Init: Init initialises CMediatore, then getCORBAServices fetches each
 * service's IOR, keeps the typed references in static fields, and opens the data source whose name
 * matches m_sDataSource. Every query wrapper uses the same loop. A CORBA SystemException makes it
 * wait iRETRY_msDelay, count a retry and call getCORBAServices again. After iRETRY_NumAttempt
 * counted retries it throws ExpException. All state is static, so a reconnection made by one
 * wrapper replaces the service and handle that every later caller gets.
 */
package Experience.Lib.Suppliers.Drops;

import Experience.Corba.ExpService.IExpService;
import Experience.Corba.Services.Interpolators.IInterpolators_Thiessen_IQDOperations;
import Experience.Corba.Services.StationServiceNew.IStationServiceNewOperations;
import Experience.Corba.StructuresDefinition.DataSource;
import Experience.Corba.StructuresDefinition.DataSourceHandle;
import Experience.Corba.StructuresDefinition.FloatArrayArrayHolder;
import Experience.Corba.StructuresDefinition.LongArrayHolder;
import Experience.Corba.StructuresDefinition.SensorAnag;
import Experience.Corba.StructuresDefinition.StationAnagEx;
import Experience.Corba.StructuresDefinition.StationAnagHolder;
import Experience.Corba.StructuresDefinition.SupplierAnag;
import Experience.Lib.API.CMediatore;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Util.ExpDropsClient.ExpDropsClient;
import Experience.Lib.Util.O;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;


/**
 * Holds only static members, so configuration and connection state are shared by the whole process
 * and the class is never instantiated by the code shown.
 */
public class SrvDROPS {

  /**
   * Default server hosts and ports, kept as strings and read only through the getters below;
   * setDefaultSV writes the same defaults back for these six fields.
   */
  protected static String    srvSQL         = "203.0.113.249";
  protected static String    srvCENTRALINE  = "203.0.113.249";
  protected static String    srvHTTP        = "203.0.113.243";
  protected static String    srvLDAP        = "203.0.113.19";
  protected static String    portHTTP       = "80";
  /**
   * Host and port of the ExpDropsApp lookup that GetServiceIOR contacts; changing them affects
   * only lookups made after the change.
   */
  protected static String    srvExpDropsApp =  "203.0.113.198";
  protected static int       portExpDropsApp = 1922;
  /**
   * Only stored and returned here; no code in this class reads it to change its own output.
   */
  protected static boolean   bAcroFourSuppliersVerbose = false;

  protected static String    portLDAP       = "389";

  /**
   * Name compared case-insensitively with the names of the available data sources in
   * getCORBAServices, so "drops4" would match the default; it must be set before Init to select
   * another source.
   */
  protected static String    m_sDataSource = "DROPS4";


  /**
   * Filled by getCORBAServices and read by every wrapper through getStationServiceOperations; it
   * stays null until a lookup succeeds, and a later lookup that fails leaves the previous
   * reference in place.
   */
  private static IStationServiceNewOperations m_oStationService     = null;
  /**
   * Handle from OpenDataSource for the configured name; getCORBAServices throws if it is still
   * null after a lookup, so a non-null value is the sign that Init completed.
   */
  private static DataSourceHandle m_oDataSource = null;

  // delay between retries of a failed CORBA call, in milliseconds
  private static int iRETRY_msDelay = 30*1000;
  /**
   * Counted retries before a wrapper gives up; with the 30 s delay a call that keeps failing is
   * tried 3 times and spends 90 s sleeping before ExpException is thrown.
   */
  private static int iRETRY_NumAttempt = 3;

  /**
   * Set only when the "Interpolators" lookup yields an object of the expected interface; otherwise
   * it keeps its earlier value, which is null on the first run, and no error is raised.
   */
  private static IInterpolators_Thiessen_IQDOperations m_oInterpolatorServiceOperations = null;

  /**
   * Retry count and delay have getters but no setters, so callers can read the policy and cannot
   * change it.
   */
  public static int getNumRetryAttempt(){
    return SrvDROPS.iRETRY_NumAttempt;
  }

  public static int getMillisecDelayBetweenRetries(){
    return SrvDROPS.iRETRY_msDelay;
  }


  /**
   * Returns whatever the last successful lookup stored; before Init this is null.
   */
  public static IStationServiceNewOperations getStationServiceOperations(){
    return SrvDROPS.m_oStationService;
  }
  public static DataSourceHandle getStationServiceDataSource(){
    return SrvDROPS.m_oDataSource;
  }

  public static IInterpolators_Thiessen_IQDOperations getInterpolatorService(){
    return SrvDROPS.m_oInterpolatorServiceOperations;
  }

  public static void setServerSQL(String newsrvSQL) {
    srvSQL = newsrvSQL;
  }


  public static String getServerSQL() {
    return srvSQL;
  }


  public static void setServerHTTP(String newsrvHTTP) {
    srvHTTP = newsrvHTTP;
  }


  public static String getServerHTTP() {
    return srvHTTP;
  }


  public static void setPortHTTP(String newportHTTP) {
    portHTTP = newportHTTP;
  }


  public static String getPortHTTP() {
    return portHTTP;
  }

  public static void setPortLDAP(String newportLDAP) {
    portLDAP = newportLDAP;
  }


  public static String getPortLDAP() {
    return portLDAP;
  }


  public static void setServerCENTRALINE(String newsrvCENTRALINE) {
    srvCENTRALINE = newsrvCENTRALINE;
  }


  public static String getServerCENTRALINE() {
    return srvCENTRALINE;
  }


  public static void setServerLDAP(String newsrvLDAP) {
    srvLDAP = newsrvLDAP;
  }


  public static String getServerLDAP() {
    return srvLDAP;
  }

  /**
   * Restores the six host and port fields to their initial values and prints them; the ExpDropsApp
   * host and port, the data source name and the verbose flag are left unchanged.
   */
  public static void setDefaultSV() {
    srvSQL = "203.0.113.249";
    srvCENTRALINE = "203.0.113.249";
    srvHTTP = "203.0.113.243";
    srvLDAP = "203.0.113.19";
    portHTTP = "80";
    portLDAP = "389";
    printAll();
  }


  /**
   * Prints the same six settings that setDefaultSV resets, one per line on standard output.
   */
  public static void printAll() {
    System.out.println("srvSQL = " + srvSQL);
    System.out.println("srvCENTRALINE = " + srvCENTRALINE);
    System.out.println("srvHTTP = " + srvHTTP);
    System.out.println("srvLDAP = " + srvLDAP);
    System.out.println("portHTTP = " + portHTTP);
    System.out.println("portLDAP = " + portLDAP);
  }

  /**
   * The class-qualified assignment is needed because the parameter has the same name as the static
   * field.
   */
  public static void setSrvExpDropsApp(String srvExpDropsApp) {
    SrvDROPS.srvExpDropsApp = srvExpDropsApp;
  }

  public static String getSrvExpDropsApp() {
    return srvExpDropsApp;
  }

  public static void setPortExpDropsApp(int portExpDropsApp) {
    SrvDROPS.portExpDropsApp = portExpDropsApp;
  }

  public static int getPortExpDropsApp() {
    return portExpDropsApp;
  }

  public static void setAcroFourSuppliersVerbose(boolean bAcroFourSuppliersVerbose) {
    SrvDROPS.bAcroFourSuppliersVerbose = bAcroFourSuppliersVerbose;
  }

  public static boolean getAcroFourSuppliersVerbose() {
    return bAcroFourSuppliersVerbose;
  }


  /**
   * Takes effect only on the next getCORBAServices, which runs in Init or after a failed call
   * inside a wrapper.
   */
  public static void setStationDatasource(String sDatasource) {
    SrvDROPS.m_sDataSource = sDatasource;
  }

  public static String getDataSource(){  return SrvDROPS.m_sDataSource;}

  /**
   * Sends messages to O.log; the retry loops below print to standard output directly instead.
   */
  public static void Log (String sLogMessage) {
    O.log(sLogMessage);
  }


/**
 * Builds a new ExpDropsClient on every call from the current host and port settings, so there is
 * no cached connection between lookups.
 */
public static String GetServiceIOR (String sServiceId) {
    Log("Richiesto IOR del Servizio " + sServiceId );
    Log("Mi connetto all'indirizzo " + SrvDROPS.getSrvExpDropsApp() + ":" + SrvDROPS.getPortExpDropsApp());

    ExpDropsClient oExpDropCl = new ExpDropsClient(SrvDROPS.getSrvExpDropsApp(), SrvDROPS.getPortExpDropsApp());
    oExpDropCl.enableVerboseMode();
    // A null result is handled by getCORBAServices, which then skips that service.
    return oExpDropCl.GetServiceIOR(sServiceId);
}

  /**
   * CMediatore.init runs first so that the GetComponent calls made by getCORBAServices happen
   * after it; an ExpException is wrapped into a plain Exception with the original as cause, and
   * any other Exception from getCORBAServices passes through unchanged.
   */
  public static void Init() throws Exception {
    try {
      CMediatore.init();
      getCORBAServices();
    } catch (ExpException e) {
      throw new Exception(e.toString(), e);
    }
    return;
  }

  /**
   * Used both for the first connection and for reconnection after a failed remote call, so it
   * overwrites the static references each time a lookup succeeds.
   */
  public static void getCORBAServices() throws Exception {
    String sIOR;
    // The interpolator service is optional here: a null IOR or an object of another type leaves
    // the field as it was and does not stop the station service lookup.
    sIOR = GetServiceIOR ("Interpolators");
    if(sIOR != null){
      IExpService oService = CMediatore.GetComponent(sIOR);
      if (oService instanceof IInterpolators_Thiessen_IQDOperations) {
         m_oInterpolatorServiceOperations = (IInterpolators_Thiessen_IQDOperations)oService;
      }
    }

    // The station service and its data source are what the wrappers depend on, and the method
    // throws below when no data source handle is available.
    sIOR = GetServiceIOR("StationSupplierNew");
    if(sIOR != null){
      IExpService oService = CMediatore.GetComponent(sIOR);
      if (oService instanceof IStationServiceNewOperations) {
        m_oStationService = (IStationServiceNewOperations)oService;

        // open the data source whose name matches the configured one
        DataSource[] aoAvailableDataSources = m_oStationService.GetAvailableDataSource();
        // Every name that matches is opened and assigned in turn, so if the list holds two
        // matching names the handle of the last one is kept.
        for (DataSource ds:aoAvailableDataSources){
          if(ds.m_sNome.equalsIgnoreCase(m_sDataSource)){
            m_oDataSource = m_oStationService.OpenDataSource(ds);
          }
        }
      }
    }
    // The field is not cleared before the lookup, so on reconnection a handle from an earlier
    // successful run passes this check even if the new lookup found no match.
    if(m_oDataSource == null){
      throw new Exception("Non trovato il datasource richiesto ... aborting");
    }
    System.out.println("Collegato al Datasource " + m_sDataSource);
  }





  /**
   * Fills the station record held by oDataStation, selected by name, through the station service,
   * and returns the service's integer result; it shows the retry loop that every wrapper below
   * repeats.
   */
  public static int FillDataStationByName(DataSourceHandle oSource, StationAnagHolder oDataStation) throws ExpException {
    int iNumRetry = 0;
    int iRet = 0;
    // Set only after the remote call returns, so the loop stops on the first successful attempt.
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        // Printed from the second attempt on; the first attempt runs with iNumRetry at 0.
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        // The service reference is read again on every pass, so a retry uses whatever
        // getCORBAServices stored after the previous failure.
        iRet = getStationServiceOperations().FillDataStationByName(oSource, oDataStation);
        bCORBA_CallCompleted = true;
      }catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          // The sleep comes before the counter increment, so an interrupted sleep leaves the count
          // unchanged and the loop tries again at once without reconnecting.
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          // A failure here is only printed; the counter has already been incremented, so the loop
          // goes on and the next remote call is attempted with the references left as they were.
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    // Success on any pass exits the loop with iNumRetry below the limit, so reaching the limit
    // means all attempts failed; with 3 attempts, failures at counts 0, 1 and 2 raise it to 3 and
    // throw.
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return iRet;
  }

  /**
   * Same retry loop as FillDataStationByName, but fills the station record through the service's
   * FillDataStation call and returns that call's result.
   */
  public static int FillDataStation(DataSourceHandle oSource, StationAnagHolder oDataStation) throws ExpException {
    int iNumRetry = 0;
    int iRet = 0;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        iRet = getStationServiceOperations().FillDataStation(oSource, oDataStation);
        bCORBA_CallCompleted = true;
      }catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return iRet;
  }

  /**
   * Asks for the sensors of the stations whose ids are given and returns the service's
   * two-dimensional array; it stays null only if the method throws.
   */
  public static SensorAnag[][] GetSensorList(DataSourceHandle oSource, int[] iStationId) throws ExpException{
    int iNumRetry = 0;
    SensorAnag[][] oRet = null;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetSensorList(oSource, iStationId);
        bCORBA_CallCompleted = true;
      }catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return oRet;
  }

  /**
   * Returns the supplier list of the given data source, with the shared retry loop around the
   * single remote call.
   */
  public static SupplierAnag[] GetSupplierList(DataSourceHandle oSource) throws ExpException{
    int iNumRetry = 0;
    SupplierAnag[] oRet = null;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetSupplierList(oSource);
        bCORBA_CallCompleted = true;
      }catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return oRet;
  }

  /**
   * Passes the longitude and latitude bounds, the supplier and sensor class filters and sRaggr to
   * the service unchanged and returns the extended station records it sends back.
   */
  public static StationAnagEx[] GetStationsByGeoWinEx(DataSourceHandle oSource,
                                               float fLonLeft,
                                               float fLatBottom,
                                               float fLonRight,
                                               float fLatTop,
                                               int[] aiStationSupplier,
                                               int[] aiSensorClass,
                                               String sRaggr) throws ExpException{
    int iNumRetry = 0;
    StationAnagEx[] oRet = null;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetStationsByGeoWinEx(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop, aiStationSupplier, aiSensorClass, sRaggr);
        bCORBA_CallCompleted = true;
      }catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return oRet;
  }

  /**
   * Like GetStationsByGeoWinEx but without the geographic window, so only the supplier and sensor
   * class filters and sRaggr are passed.
   */
  public static StationAnagEx[] GetStationsEx(DataSourceHandle oSource, int[] aiStationSupplier, int[] aiSensorClass, String sRaggr) throws ExpException{
    int iNumRetry = 0;
    StationAnagEx[] oRet = null;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetStationsEx(oSource, aiStationSupplier, aiSensorClass, sRaggr);
        bCORBA_CallCompleted = true;
      }catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return oRet;
  }

  /**
   * Values and timestamps come back through the afValues and aiDates holders, which the remote
   * call fills; the int returned is the service's own result, and on a retry the same holders are
   * passed again.
   */
  public static int GetSensorData_arr(DataSourceHandle oSource,
                      int sensorType,
                      int[] sensorId, String sDt1, String sDt2, int iStep,
                      FloatArrayArrayHolder afValues,
                      LongArrayHolder aiDates) throws ExpException {
    int iNumRetry = 0;
    int oRet = 0;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetSensorData_arr(oSource, sensorType, sensorId, sDt1, sDt2, iStep, afValues, aiDates);
        bCORBA_CallCompleted = true;
      }catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }catch (Exception e) {
          e.printStackTrace();
        }

      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return oRet;
  }


  /**
   * Has no return value: all results arrive through the dbIDs and sensorsId holders, and the
   * method returns normally only after the remote call has completed once.
   */
  public static void GetOriginalSensorID(DataSourceHandle oSource,
                                         int[] sensorId,
                                         LongArrayHolder dbIDs,
                                         LongArrayHolder sensorsId) throws ExpException {
    int iNumRetry = 0;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        getStationServiceOperations().GetOriginalSensorID(oSource, sensorId, dbIDs, sensorsId);
        bCORBA_CallCompleted = true;
      }catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return;
  }

  /**
   * Same arguments and holders as GetSensoriData_Raw, forwarded to the service's
   * GetSensoriData_Raw_Simulate call; values, start times, time steps and TimeStep_mcm are all
   * returned through holders.
   */
  public static int GetSensoriData_Raw_Simulate(DataSourceHandle oSource,
                                               int sensorType,
                                               int[] sensorId, String sDt1, String sDt2,
                                               FloatArrayArrayHolder aafValues,
                                               LongArrayHolder aiStartTime,
                                               LongArrayHolder aiTimeStep,
                                               IntHolder TimeStep_mcm) throws
      ExpException {

    int iNumRetry = 0;
    int oRet = 0;
    boolean bCORBA_CallCompleted = false;
    do {
      try {
        if (iNumRetry > 0)
          System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetSensoriData_Raw_Simulate(oSource, sensorType, sensorId, sDt1, sDt2,
            aafValues,
            aiStartTime, aiTimeStep, TimeStep_mcm);
        bCORBA_CallCompleted = true;
      }
      catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    while (!bCORBA_CallCompleted && (iNumRetry < iRETRY_NumAttempt));
    if (iNumRetry == iRETRY_NumAttempt)
      throw new ExpException("Retry terminati");
    return oRet;
  }

  /**
   * Forwards the sensor type, sensor ids and the sDt1 to sDt2 range; the data arrive in aafValues,
   * aiStartTime, aiTimeStep and TimeStep_mcm, and the int returned comes from the service.
   */
  public static int GetSensoriData_Raw(DataSourceHandle oSource,
                         int sensorType,
                         int[] sensorId, String sDt1, String sDt2,
                                               FloatArrayArrayHolder aafValues,
                                               LongArrayHolder aiStartTime,
                                               LongArrayHolder aiTimeStep,
                                               IntHolder TimeStep_mcm) throws ExpException {

    int iNumRetry = 0;
    int oRet = 0;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetSensoriData_Raw(oSource, sensorType, sensorId, sDt1, sDt2,
                                                                                    aafValues,
                                                                                    aiStartTime, aiTimeStep, TimeStep_mcm);
        bCORBA_CallCompleted = true;
      } catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return oRet;
  }

  /**
   * Returns the service's float array for the window, step sizes, dates, radius, sensor class and
   * sRaggr, and the grid size comes back in the iDimX and iDimY holders filled by the same remote
   * call.
   */
  public static float[] GetMap(DataSourceHandle oSource, float fLonLeft, float fLatBottom, float fLonRight, float fLatTop,
          float pLatstep, float pLonStep, String pDtBegin, String pDtEnd, float pRadius, IntHolder iDimX, IntHolder iDimY, int iSensorClass, String sRaggr)
          throws ExpException {
    int iNumRetry = 0;
    float[] oRet = null;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetMap(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop,
         pLatstep, pLonStep, pDtBegin, pDtEnd, pRadius, iDimX, iDimY, iSensorClass, sRaggr);
        bCORBA_CallCompleted = true;
      } catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return oRet;
  }

  /**
   * Extends GetMap with fUndefValue and two holders that receive the valid and total station
   * counts, and calls the service's GetMapEx_Filtered.
   */
  public static float[] GetMapEx_Filtered(DataSourceHandle oSource,
          float fLonLeft,
          float fLatBottom,
          float fLonRight,
          float fLatTop,
          float pLatstep, float pLonStep, String pDtBegin, String pDtEnd,
          float pRadius,
          IntHolder iDimX, IntHolder iDimY,
          IntHolder iNumValidStations,
          IntHolder iNumTotalStations,
          float fUndefValue,
          int iSensorClass, String sRaggr)
          throws ExpException {
    int iNumRetry = 0;
    float[] oRet = null;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetMapEx_Filtered(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop,
                pLatstep, pLonStep, pDtBegin, pDtEnd, pRadius, iDimX, iDimY, iNumValidStations,iNumTotalStations, fUndefValue, iSensorClass, sRaggr);
        bCORBA_CallCompleted = true;
      } catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");

    return oRet;
  }

  /**
   * Same arguments and holders as GetMapEx_Filtered, but forwarded to the service's GetMapEx call.
   */
  public static float[] GetMapEx(DataSourceHandle oSource,
          float fLonLeft,
          float fLatBottom,
          float fLonRight,
          float fLatTop,
          float pLatstep, float pLonStep, String pDtBegin, String pDtEnd,
          float pRadius,
          IntHolder iDimX, IntHolder iDimY,
          IntHolder iNumValidStations,
          IntHolder iNumTotalStations,
          float fUndefValue,
          int iSensorClass, String sRaggr)
          throws ExpException {
    int iNumRetry = 0;
    float[] oRet = null;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetMapEx(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop,
                pLatstep, pLonStep, pDtBegin, pDtEnd, pRadius, iDimX, iDimY, iNumValidStations,iNumTotalStations, fUndefValue, iSensorClass, sRaggr);
        bCORBA_CallCompleted = true;
      } catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");

    return oRet;
  }

  /**
   * Takes explicit longitude and latitude arrays instead of a window and steps, and passes iDimX
   * and iDimY as plain ints, so no grid size comes back to the caller.
   */
  public static float[] GetMapIrr(DataSourceHandle oSource, float[] afLon, float[] afLat,int iDimX, int iDimY, String pDtBegin, String pDtEnd, float pRadius, int iSensorClass, String sRaggr)
    throws ExpException {
    int iNumRetry = 0;
    float[] oRet = null;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetMapIrr(oSource,  afLon,  afLat, iDimX,iDimY, pDtBegin, pDtEnd, pRadius, iSensorClass, sRaggr);
        bCORBA_CallCompleted = true;
      } catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");

    return oRet;
  }

  /**
   * Adds fUndefValue and the valid and total station count holders to the GetMapIrr arguments; the
   * counts come back through the holders and the floats through the return value.
   */
  public static float[] GetMapIrrEx(DataSourceHandle oSource, float[] afLon, float[] afLat,int iDimX, int iDimY, String pDtBegin, String pDtEnd, float pRadius, int iSensorClass, String sRaggr, float fUndefValue, IntHolder iNumValidStations, IntHolder iNumTotalStations)
      throws ExpException {
    int iNumRetry = 0;
    float[] oRet = null;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetMapIrrEx(oSource,  afLon,  afLat, iDimX,iDimY, pDtBegin, pDtEnd, pRadius, iSensorClass, sRaggr, fUndefValue,  iNumValidStations,  iNumTotalStations);
        bCORBA_CallCompleted = true;
      } catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");

    return oRet;
  }
  /**
   * Takes no data source handle and asks the station service directly; the 0 set at the start is
   * returned only if the loop ends without a completed call and without reaching the retry limit.
   */
  public static float GetNoDataValue() throws ExpException {
    float      oRet = 0;
    int iNumRetry = 0;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetNoDataValue();
        bCORBA_CallCompleted = true;
      } catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return oRet;
  }
  /**
   * Same pattern as GetNoDataValue, asking the service's GetUndefValue instead, with no data
   * source handle involved.
   */
  public static float GetUndefValue() throws ExpException {
    float      oRet = 0;
    int iNumRetry = 0;
    boolean bCORBA_CallCompleted=false;
    do{
      try {
        if(iNumRetry > 0)System.out.println("Retry #" + iNumRetry);
        oRet = getStationServiceOperations().GetUndefValue();
        bCORBA_CallCompleted = true;
      } catch (SystemException ex) {
        System.out.println("Chiamata al servente fallita. Attendo e riprovo ...");
        try {
          Thread.sleep(iRETRY_msDelay);
          iNumRetry++;
          getCORBAServices();
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }while(!bCORBA_CallCompleted && (iNumRetry <  iRETRY_NumAttempt));
    if(iNumRetry == iRETRY_NumAttempt) throw new ExpException("Retry terminati");
    return oRet;
  }

}
