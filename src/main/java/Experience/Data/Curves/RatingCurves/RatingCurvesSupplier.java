/*
 * Reads every attribute under a registry key once, in the constructor, and builds a RatingCurve
 * from each attribute's name and string value. It keeps the curves whose DB id matches the one
 * given, or all of them when the id is -1. Lookups scan that list in order and return the first
 * match or null. The key path comes from getRegistryRootKeyPath, which subclasses override.
 */
package Experience.Data.Curves.RatingCurves;

import Experience.Lib.API.Registry.CRegistryAttribute;
import Experience.Lib.API.Registry.CRegistryKey;
import Experience.Lib.API.Registry.RegistryHandler;
import Experience.Lib.Exceptions.ExpException;

import java.util.Iterator;
import java.util.Vector;

public class RatingCurvesSupplier extends RegistryHandler {
  private int m_iDBId;
  static final private int ALL_DB = -1;
  
  private Vector<RatingCurve> m_voRatingCurves = null;

  public RatingCurvesSupplier() throws ExpException {
    this(ALL_DB);
  }

  public RatingCurvesSupplier(int DBid) throws ExpException {
    super();
    
    RatingCurve oCurve = null;

    m_iDBId = DBid;
    boolean bAllDB = (DBid == ALL_DB);

    // This overridable path method runs during construction, so an override must not depend on
    // subclass fields.
    CRegistryKey oRootKey = OpenAllMachinesKey(getRegistryRootKeyPath());
    m_voRatingCurves = new Vector<RatingCurve>();
    for(int i=0;i<oRootKey.GetAttributesCount();i++){
      CRegistryAttribute oAttr = oRootKey.GetAttribute(i);
      oCurve = new RatingCurve(oAttr.GetName(), oAttr.GetStringValue());
      if(bAllDB || oCurve.getDBId() == DBid ) {
        m_voRatingCurves.add(oCurve);
      }
    }
    
  }

  public RatingCurve GetRatingCurveByName(String name) {
    Iterator<RatingCurve> iterator = m_voRatingCurves.iterator();
    while(iterator.hasNext()) {
      RatingCurve rc = iterator.next();
      if(rc.getName().equalsIgnoreCase(name))
        return rc;
    }
    return null;
  }

  public RatingCurve GetRatingCurveBySensorId(int sensorId) {
    // A supplier built for all DBs searches only DB 1 here, not every DB.
    return GetRatingCurveBySensorId(m_iDBId==ALL_DB?1:m_iDBId, sensorId);
  }

  public RatingCurve GetRatingCurveBySensorId(int DBId, int sensorId) {
    Iterator<RatingCurve> iterator = m_voRatingCurves.iterator();
    while(iterator.hasNext()) {
      RatingCurve rc = iterator.next();
      if(rc.getDBId() == DBId && rc.getHydrometerId() == sensorId)
        return rc;
    }
    return null;
  }
  
  protected String getRegistryRootKeyPath(){
    return "Data\\RatingCurves\\";
  }

  
  
}
