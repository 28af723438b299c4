/*
 * Loads the registry record of a hydrological section from MySQL, joined with its basin name, and
 * exposes it through read-only accessors. An instance is filled either by setSectionId, which runs
 * a single-row query by id, or by GetAllSections, which builds each object with the no-arg
 * constructor and fills it through GetDataFromRS. Each read opens its own connection through a
 * MySQLSupplier keyed by "BasinDataSupplier" and closes it in a finally block. SQL errors are
 * rethrown as ExpException, and hashCode is the section id.
 */
package Experience.Lib.Suppliers.Nash;

import Experience.Data.ConnectionManager;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Suppliers.Data.MeteoModel.MySQLSupplier;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class SectionAnagData {

    private int m_iId;
    private String m_sName;

    private String m_sBacino;
    private String m_sComune;
    private String m_sProvincia;
    private String m_sRegione;
    
    private float m_fLon;
    private float m_fLat;
    private float m_fArea;
    private int m_iT;
    /**
     * Filled from the numSerbatoi column, read as a float.
     */
    private float m_fN;
    private float m_fCN;
    private float m_fTHR1;
    private float m_fTHR2;
    private float m_fTHR3;

    /**
     * The INNER JOIN drops a section whose bacino has no matching basin row, so such an id is
     * reported as not present even though the section row exists.
     */
    private static final String QUERY_ANAG_DATA = "SELECT S.*, B.name AS NomeBacino FROM acrofourdata.hydrosections S INNER JOIN acrofourdata.hydrobacini B ON S.bacino = B.id WHERE S.Id = ?";
    /**
     * Has no ORDER BY, so the Vector follows the order in which the database returns the rows.
     */
    private static final String QUERY_ALL_ANAG_DATA = "SELECT S.*, B.name AS NomeBacino FROM acrofourdata.hydrosections S INNER JOIN acrofourdata.hydrobacini B ON S.bacino = B.id ";
    private static final String SUPPLIER_KEY_NAME="BasinDataSupplier";

    /**
     * Text fields start as empty strings and numbers start at zero until GetDataFromRS fills them.
     */
    public SectionAnagData()
    {
        m_sName = "";

        m_sBacino = "";
        m_sComune = "";
        m_sProvincia = "";
        m_sRegione = "";
    }

    /**
     * Fails with ExpException if the id is not found or the query fails.
     */
    public SectionAnagData(int iSectionId) throws ExpException
    {
        setSectionId(iSectionId);
    }

    /**
     * The id must be stored before the query, because ReadFromDB binds m_iId as the parameter. If
     * the read fails, m_iId keeps the new value while the other fields keep their old ones.
     */
    public void setSectionId(int iSectionId) throws ExpException
    {
        m_iId = iSectionId;

        ReadFromDB();
    }

    public float Area() { return m_fArea; }
    public float CN() { return m_fCN; }
    public float Lat() { return m_fLat; }
    public float Lon() { return m_fLon; }
    public float N() { return m_fN; }
    public float THR1() { return m_fTHR1; }
    public float THR2() { return m_fTHR2; }
    public float THR3() { return m_fTHR3; }

    public int Id() { return m_iId; }
    public int T() { return m_iT; }

    public String Comune() { return m_sComune; }
    public String Name() { return m_sName; }
    public String Bacino() { return m_sBacino; }
    public String Provincia() { return m_sProvincia; }
    public String Regione() { return m_sRegione; }

    public String toString()
    {
        return "Sezione: " + m_sBacino +
               " - " + m_sName +
               " (Id=" + m_iId +
               ", Comune=" + m_sComune +
               ", Prov=" + m_sProvincia +
               ", Regione=" + m_sRegione +
               ", Lon=" + m_fLon +
               ", Lat=" + m_fLat +
               ", A=" + m_fArea +
               ", T=" + m_iT +
               ", N=" + m_fN +
               ", CN=" + m_fCN +
               ", THR1=" + m_fTHR1 +
               ", THR2=" + m_fTHR2 +
               ", THR3=" + m_fTHR3 + ")";
    }

    /**
     * Returns an empty Vector when no joined rows exist.
     */
    public static Vector<SectionAnagData> GetAllSections() throws ExpException
    {

        Vector<SectionAnagData> voRet = new Vector<>();
        ConnectionManager oConnection = null;
        try {

            // Only the connection of a freshly built supplier is kept.
            oConnection=new MySQLSupplier(SUPPLIER_KEY_NAME).m_oDBConnection;
            try {
                PreparedStatement oStatement=oConnection.GetConnection().prepareStatement(SectionAnagData.QUERY_ALL_ANAG_DATA);
                ResultSet oRs = oStatement.executeQuery();

                while (oRs.next()) {
                    SectionAnagData alert = new SectionAnagData();
                    alert.GetDataFromRS(oRs);
                    voRet.add(alert);
                }
                oRs.close();
                oStatement.close();
            }
            finally {
                // Runs whether or not the query throws.
                oConnection.CloseConnection();
            }
        }
        catch(SQLException e){
            // Only SQLException is wrapped here, and the driver's message is kept.
            throw new ExpException("Errore durante la lettura dell'anagrafica: " + e.getMessage());
        }

        return voRet;
    }

    private void ReadFromDB() throws ExpException
    {
        ConnectionManager oConnection = null;
        try {
            oConnection=new MySQLSupplier(SUPPLIER_KEY_NAME).m_oDBConnection;
            try {
                PreparedStatement oStatement=oConnection.GetConnection().prepareStatement(SectionAnagData.QUERY_ANAG_DATA);
                oStatement.setInt(1, m_iId);
                ResultSet oRs = oStatement.executeQuery();

                // A missing row raises ExpException directly. It is not an SQLException, so it
                // passes the catch unchanged, and the finally still closes the connection.
                if (!oRs.next()) {
                    throw new ExpException("Sezione " + m_iId + " non presente in anagrafica");
                }

                // Only the first row is read.
                GetDataFromRS(oRs);

                oRs.close();
                oStatement.close();
            }
            finally {
                oConnection.CloseConnection();
            }
        }
        catch(SQLException e){
            throw new ExpException("Errore durante la lettura dell'anagrafica per la sezione " + m_iId + ": " + e.getMessage());
        }
    }

    /**
     * Reads columns by name, so renaming a hydrosections column or the NomeBacino alias makes the
     * getter throw SQLException. A SQL NULL yields 0 for numeric columns and null for strings, and
     * m_iId is overwritten with the row's id.
     */
    protected void GetDataFromRS(ResultSet oRs) throws SQLException
    {
        m_iId = oRs.getInt("id");
        m_sName = oRs.getString("name");
        m_sBacino = oRs.getString("NomeBacino");
        m_sComune = oRs.getString("comune");
        m_sProvincia = oRs.getString("prov");
        m_sRegione = oRs.getString("regione");

        m_fLon = oRs.getFloat("lon");
        m_fLat = oRs.getFloat("lat");
        m_fArea = oRs.getFloat("A");

        m_iT = oRs.getInt("T");
        m_fN = oRs.getFloat("numSerbatoi");
        m_fCN = oRs.getFloat("CN");
        m_fTHR1 = oRs.getFloat("thr1");
        m_fTHR2 = oRs.getFloat("thr2");
        m_fTHR3 = oRs.getFloat("thr3");
    }
    @Override
    public int hashCode() {
        // Two objects for the same section share this hash, for example two reads of id 42 both
        // give 42.
        return this.Id();
    }
}
