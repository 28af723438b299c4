/*
 * Immutable pair of a channel ID and a database date, built only inside this package, printed as
 * "Channel:<id> Date:<date>".
 */
package Experience.Lib.Suppliers.Drops.MSG;

public final class MSGDBBrowserElement
{
    public final String m_channelID;
    public final String m_DBDate;

    /**
     * Takes the date first and the channel second.
     */
    protected MSGDBBrowserElement(String DBDate, String channelID)
    {
        m_channelID=channelID;
        m_DBDate=DBDate;
    }

    public String toString()
    {
        return new StringBuilder().append("Channel:").append(m_channelID).append(" Date:").append(m_DBDate).toString();
    }
}
