/*
 * Holds the thresholds of one feature of a layer, with the base id fixed at -1;
 * WarningThresholdsSupplier groups database rows into these objects by feature id.
 */
package Experience.Data.Thresholds.Warning;

public class FeatureDataThresholds extends Experience.Data.Thresholds.DataThresholds
{
    private String m_sFeatureLayer = "";
    private int m_iFeatureId = -1;
    
    public FeatureDataThresholds(String featureLayer, int featureId)
    {
        super(-1);
        
        m_sFeatureLayer = featureLayer;
        m_iFeatureId = featureId;
    }

    /**
     * @return the m_iFeatureId
     */
    public int getFeatureId() 
    {
        return m_iFeatureId;
    }
}
