/*
 * Holds the thresholds of one station, identified by sensor id and database id, with the base id
 * fixed at -1.
 */
package Experience.Data.Thresholds.Warning;

public class SensorDataThresholds extends Experience.Data.Thresholds.DataThresholds
{
    private int m_iSensorId = -1;
    private int m_iDBId = -1;
    
    public SensorDataThresholds(int sensorId, int DBId)
    {
        super(-1);
        
        m_iSensorId = sensorId;
        m_iDBId = DBId;
    }
    
    public SensorDataThresholds(SensorDataThresholds dataThresholds)
    {
        this(dataThresholds.m_iSensorId, dataThresholds.m_iDBId);
        // Adds the same Threshold objects the source holds, so both groups share them and a change
        // to one threshold shows in both.
        super.m_voThresholds.addAll(dataThresholds.getThresholds());
    }

    public void setSensorId(int sensorId)
    {
        this.m_iSensorId = sensorId;
    }
}
