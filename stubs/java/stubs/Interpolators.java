/*
 * STAND-IN for the remote Interpolators service: a servant of IInterpolators_Thiessen_IQDPOA
 * handing each call on to the project's Interpolator_Thiessen_IQD.InterpolateWithLinearRegression.
 */
package stubs;

import Experience.Corba.Services.Interpolators.IInterpolators_Thiessen_IQDPOA;
import Experience.Data.GeoRef.GeoWindow;
import Experience.Lib.Services.StationService.SensorClass;
import Experience.NativeInterfaces.Interpolator.Interpolator_Thiessen_IQD;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.IntHolder;

public class Interpolators extends IInterpolators_Thiessen_IQDPOA
{
	public float[] InterpolateWithLinearRegression(String sDatasource, int iSensorClass, int iOperation, float l, float b, float r, float t,
		float fLatStep, float fLonStep, String sBegin, String sEnd, float fRadius, IntHolder oDimX, IntHolder oDimY)
	{
		for (SensorClass e : SensorClass.values())
			if (e.getSensorClass() == iSensorClass)
				return new Interpolator_Thiessen_IQD().InterpolateWithLinearRegression(sDatasource, e,
					Interpolator_Thiessen_IQD.OPERATION.FromClass(iOperation), new GeoWindow(l, b, r, t), "", fLatStep, fLonStep, sBegin, sEnd,
					fRadius, oDimX, oDimY);
		throw new BAD_PARAM("Classe di sensore sconosciuta: " + iSensorClass);
	}
}
