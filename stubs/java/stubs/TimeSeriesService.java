/*
 * STAND-IN for the remote TimeSeries service: a servant of ITimeSeriesPOA handing each call on to
 * the project's TimeSeriesSupplier (the native SQLite store). A series that is not found is
 * answered with an empty string.
 */
package stubs;

import Experience.Corba.Services.TimeSeries.ITimeSeriesPOA;
import Experience.Corba.Services.TimeSeries.TimeSeriesPrimaryKey;
import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.TimeSeries.TimeSeriesIrr;
import Experience.NativeInterfaces.TimeSeriesSupplier.TimeSeriesSupplier;

public class TimeSeriesService extends ITimeSeriesPOA
{
	private final TimeSeriesSupplier m_oStore = new TimeSeriesSupplier();

	private static TimeSeriesPrimaryKey Key(TimeSeriesSupplier.TimeSeries_PrimaryKey k)
	{
		return new TimeSeriesPrimaryKey(k.Nome, k.NomeProcedura, k.Scenario, k.dateRef, k.GetTimestamp());
	}

	private static String Text(TimeSeriesIrr oTs)
	{
		return oTs == null ? "" : oTs.toString();
	}

	public TimeSeriesPrimaryKey Insert(String sSerialized, String sGateway)
	{
		try
		{
			return Key(m_oStore.Insert(new TimeSeriesIrr(sSerialized), sGateway));
		}
		catch (ExpException e)
		{
			return Key(TimeSeriesSupplier.TimeSeries_PrimaryKey.GetInvalidObj(e.getMessage()));
		}
	}

	public String Get(int iDateRef, String sNome, String sNomeProcedura, String sScenario)
	{
		return Text(m_oStore.Get(iDateRef, sNome, sNomeProcedura, sScenario));
	}

	public String GetByKey(TimeSeriesPrimaryKey oKey)
	{
		return Text(m_oStore.Get(new TimeSeriesSupplier.TimeSeries_PrimaryKey(oKey)));
	}

	public TimeSeriesPrimaryKey[] Query(String sNome, String sNomeProcedura, String sScenario, int iFrom, int iTo)
	{
		TimeSeriesSupplier.TimeSeries_PrimaryKey[] aoKeys = m_oStore.Query(sNome, sNomeProcedura, sScenario, iFrom, iTo);
		TimeSeriesPrimaryKey[] aoRet = new TimeSeriesPrimaryKey[aoKeys.length];
		for (int i = 0; i < aoKeys.length; i++)
			aoRet[i] = Key(aoKeys[i]);
		return aoRet;
	}

	public void DeleteByKey(TimeSeriesPrimaryKey oKey)
	{
		m_oStore.DeleteByKey(oKey);
	}
}
