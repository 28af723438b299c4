/*
 * STAND-IN for the remote DemServant service: a servant of IDemServicePOA handing each call on to
 * the project's DEMSupplierLib.
 */
package stubs;

import Experience.Corba.Services.Dem.IDemServicePOA;
import Experience.Data.GeoRef.GeoWindow;
import Experience.NativeInterfaces.DEMSupplierLib.DEMSupplierLib;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

public class DemServant extends IDemServicePOA
{
	public float[] GetDEM(float l, float b, float r, float t, float fLatStep, float fLonStep, IntHolder oDimX, IntHolder oDimY,
		StringHolder oMessage)
	{
		return new DEMSupplierLib().GetDEM(new GeoWindow(l, b, r, t), fLatStep, fLonStep, oDimX, oDimY, oMessage);
	}
}
