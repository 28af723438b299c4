/*
 * Reads warning thresholds from the PostgreSQL table warning_thresholds and turns each row into a
 * Threshold, grouped per station or per feature. A station's thresholds come from the layer
 * feature whose geometry intersects the station's position, found with a PostGIS query. They are
 * kept in a static map keyed by position, so later lookups skip the database. Feature thresholds
 * are read per layer and grouped by feature id. Each query method opens a connection at its start
 * and closes it in a finally block, so no connection outlives a call.
 */
package Experience.Data.Thresholds.Warning;

import Experience.Data.ConnectionManager;
import Experience.Data.DBServerDrivers;
import Experience.Data.LonLatPoint;
import Experience.Data.Thresholds.Threshold;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Services.StationService.SensorClass;
import Experience.Lib.Util.O;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeMap;
import java.util.Vector;

import org.postgis.PGgeometry;
import org.postgis.Point;

public class WarningThresholdsSupplier 
{
    private static final String NAME_FIELD_NAME = "name";
    private static final String VALUE_FIELD_NAME = "value";
    private static final String TYPE_FIELD_NAME = "type";
    private static final String COLOR_FIELD_NAME = "color";
    private static final String FEATURE_ID_FIELD_NAME = "feature_id";
    private static String SENSORS_THRESHOLDS_QUERY = "SELECT * FROM warning_thresholds WHERE sensor_class = ? AND feature_id = -1;";
    /**
     * Selects a layer's rows that belong to features rather than to a database station (db_id =
     * -1); the placeholders are the sensor class number and the layer name.
     */
    private static String FEATURES_THRESHOLDS_QUERY = "SELECT * FROM warning_thresholds WHERE sensor_class = ? AND db_id = -1 AND feature_layer = ?;";
    
    /**
     * Built once in the constructor from host and credentials; getConnection and closeConnection
     * open and close it around each query.
     */
    private ConnectionManager m_oConnectionManager;
    
    /**
     * Shared by all instances and keyed by position. Only PLUVIOMETRO has point thresholds, so
     * only that class fills and reads it.
     */
    private static TreeMap<LonLatPoint,SensorDataThresholds> PunctualThresholds = new TreeMap<>();
    
    /**
     * Costruttore
     */
    public WarningThresholdsSupplier(String pgHost, String pgUser, String pgPassword)
    {
        m_oConnectionManager = new ConnectionManager(pgHost, pgUser, pgPassword);
    }
    
    /**
     * Permette di recuperare le soglie puntuali associate ad una stazione di un 
     * certo tipo.
     */
    public SensorDataThresholds getSensorThresholds(SensorClass eClass, float lon, float lat)
    {
        LonLatPoint oPoint = new LonLatPoint(lon, lat);
        
        SensorDataThresholds oDataThresholds = eClass == SensorClass.PLUVIOMETRO ? PunctualThresholds.get(oPoint) : null;
        if (oDataThresholds == null)
        {
            oDataThresholds = getSensorThresholds(eClass, oPoint);
        }
        
        // A null result is not stored, so a station with no matching feature, or a failed query,
        // reaches the database again on every call.
        if (oDataThresholds != null)
        {
            PunctualThresholds.put(oPoint, oDataThresholds);
        }
        
        return oDataThresholds;
    }

    /**
     * Permette di recuperare le soglie puntuali e non, associate ad una stazione.
     */
    private SensorDataThresholds getSensorThresholds(SensorClass eClass, LonLatPoint oLonLatPoint)
    {
        Threshold oThr;
        ResultSet oRS;
        Connection oCnx;
        Point oPoint;
        PreparedStatement oStatement;
        SensorDataThresholds oDataThresholds = null;
        
        // Only PLUVIOMETRO has a case; any other class skips the switch and gets null.
        switch (eClass)
        {
            case PLUVIOMETRO:
                
                try 
                {
                    if (oLonLatPoint == null)
                    {
                        throw new ExpException("Posizione stazione non valida: NULL!!!");
                    }
                    
                    try 
                    {
                        oCnx = getConnection();

                        // Recupero il feature layer
                        String sQuery = "SELECT feature_layer FROM warning_thresholds " +
                                        "WHERE (sensor_class = ?) AND (db_id = 0) LIMIT 1;";
                        // The geometry layer is named by a warning_thresholds row with db_id = 0.
                        // Its name then goes into the FROM clause of the next query by
                        // concatenation, because a PreparedStatement can bind only values, not
                        // table names.
                        oStatement = oCnx.prepareStatement(sQuery);
                        oStatement.setInt(1, eClass.getSensorClass());

                        oRS = oStatement.executeQuery();
                        String sFeatureLayer = null;

                        // LIMIT 1 yields at most one row, so the loop either reads one layer name
                        // or leaves null, which aborts the lookup.
                        while (oRS.next())
                        {
                            sFeatureLayer = oRS.getString("feature_layer");
                        }                        
                        
                        if (sFeatureLayer == null)
                        {
                            throw new ExpException("Feature layer non definito per " + eClass);
                        }

                        // Creo l'oggeto puntuale secondo la classe POSTGIS
                        oPoint = new Point(oLonLatPoint.m_fLon, oLonLatPoint.m_fLat);
                         
                        // Recupera le soglie della feature che contiene la stazione
                        sQuery = "SELECT WT.\"name\", WT.\"type\", WT.\"value\", WT.color, WT.sensor_id, WT.db_id, WT.feature_id, WT.severity FROM " + sFeatureLayer + " WA INNER JOIN warning_thresholds WT ON WA.feature_id = WT.feature_id " +
                                 "WHERE st_intersects( ? , WA.the_geom) AND (WT.sensor_class = ?) AND (WT.db_id = 0) ORDER BY WT.feature_id, WT.severity;";
                        // Rows come sorted by feature_id, then severity. When the station lies in
                        // several intersecting features, only the rows of the lowest feature_id
                        // are kept.
                        oStatement = oCnx.prepareStatement(sQuery);
                        oStatement.setObject(1, new PGgeometry(oPoint));
                        oStatement.setInt(2, eClass.getSensorClass());

                        oRS = oStatement.executeQuery();
                        int iCurrFeatureId = -1;

                        while (oRS.next())
                        {
                            int iFeatureId = oRS.getInt("feature_id");
                            // Example: rows with feature ids 4, 4, 9 give two thresholds from
                            // feature 4, and the loop stops at the first row of 9.
                            if (iCurrFeatureId == -1)
                            {       
                                iCurrFeatureId = iFeatureId;
                            }
                            else if (iCurrFeatureId != iFeatureId)
                            {
                                break;
                            }
                            
                            if (oDataThresholds == null)
                            {
                                // The group takes sensor_id and db_id from the first kept row;
                                // later rows only add thresholds. With no matching row the group
                                // stays null and null is returned.
                                oDataThresholds = new SensorDataThresholds(oRS.getInt("sensor_id"), oRS.getInt("db_id"));
                            }

                            oThr = new Threshold(oRS.getString(NAME_FIELD_NAME), oRS.getFloat(VALUE_FIELD_NAME));
                            oThr.setType(oRS.getInt(TYPE_FIELD_NAME));
                            oThr.setColor(oRS.getString(COLOR_FIELD_NAME));
                            oThr.setSeverity(oRS.getInt("severity"));
                            oDataThresholds.addThreshold(oThr);
                        }
                    }
                    finally
                    {
                        // Runs before the outer catch on both success and failure, so the
                        // connection is closed even when a row's color cannot be parsed.
                        this.closeConnection();
                    }
                }
                catch (Exception e)
                {
                    // Thresholds collected before a failure are dropped, so a partial set is
                    // neither returned nor cached.
                    O.log("Impossibile ottenere le soglie puntuali " + eClass.name(), e);
                    oDataThresholds = null;
                }
                break;
        }
        
        return oDataThresholds;
    }
    
    /**
     * Permette di recuperare le soglie associate ad una determinata feature.
     */
    public Vector<Experience.Data.Thresholds.DataThresholds> getFeaturesThresholds(SensorClass eClass, String featureLayer)
    {
        Threshold oThreshold;
        ResultSet oRS;
        PreparedStatement oStatement;
        Vector<Experience.Data.Thresholds.DataThresholds> voThresholds = new Vector<Experience.Data.Thresholds.DataThresholds>();
        
        try 
        {
            try 
            {
                Connection oCnx = getConnection();
                
                oStatement = oCnx.prepareStatement(FEATURES_THRESHOLDS_QUERY);
                oStatement.setInt(1, eClass.getSensorClass());
                oStatement.setString(2, featureLayer);
                oRS = oStatement.executeQuery();

                oThreshold = null;
                FeatureDataThresholds oDataThresholds = null;
                
                while (oRS.next()) 
                {
                    int iFeatId = oRS.getInt(FEATURE_ID_FIELD_NAME);
                    
                    // The query sets no order, so a row goes into the group of its feature
                    // wherever that group was started. Groups keep the order of first appearance.
                    if ((oDataThresholds == null) || (iFeatId != oDataThresholds.getFeatureId()))
                    {
                        oDataThresholds = null;
                        // Scans the groups built so far; at most one can match, since a group is
                        // created only when none has this id. Example: feature ids 7, 7, 3, 7
                        // yield a group for 7 with three thresholds, then a group for 3 with one.
                        for (Experience.Data.Thresholds.DataThresholds oGroup : voThresholds)
                        {
                            if (((FeatureDataThresholds) oGroup).getFeatureId() == iFeatId)
                            {
                                oDataThresholds = (FeatureDataThresholds) oGroup;
                            }
                        }
                        
                        if (oDataThresholds == null)
                        {
                            oDataThresholds = new FeatureDataThresholds(featureLayer, iFeatId);
                            voThresholds.add(oDataThresholds);
                        }
                    }
                    
                    // Severity is not read here, so feature thresholds keep severity 0.
                    oThreshold = new Threshold(oRS.getString(NAME_FIELD_NAME), oRS.getFloat(VALUE_FIELD_NAME));
                    oThreshold.setType(oRS.getInt(TYPE_FIELD_NAME));
                    oThreshold.setColor(oRS.getString(COLOR_FIELD_NAME));
                    oDataThresholds.addThreshold(oThreshold);
                }
                
                // These closes run only when every row was read; on an exception the finally block
                // still closes the connection.
                oRS.close();
                oStatement.close();
            }
            finally
            {
                this.closeConnection();
            }
        }
        catch (Exception e) 
        {
            // After a failure the vector still holds the groups read before it.
            O.log("Impossibile ottenere le soglie per " + eClass.name() + " - " + featureLayer, e);
        }
        
        return voThresholds;
    }
    
    private void closeConnection()
    {
        if (m_oConnectionManager != null) 
        {
            m_oConnectionManager.CloseConnection();
        }
    }
    
    private Connection getConnection() throws ExpException
    {
        // Each call opens a fresh Postgres connection through the manager, so it must be paired
        // with closeConnection, as both query methods do in their finally blocks.
        m_oConnectionManager.OpenConnection(DBServerDrivers.Postgres);
        
        return m_oConnectionManager.GetConnection();
    }
}
