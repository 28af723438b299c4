/*
 * Server-side dispatch for the satellite coverage CORBA interface: the ORB hands each incoming
 * request to _invoke with its operation name, argument stream and a response handler. The name is
 * mapped through a static table to an index, and the switch reads that operation's arguments in
 * wire order. It then calls the matching abstract operation that a concrete subclass supplies, and
 * writes either the result or a declared user exception into the reply stream. _all_interfaces and
 * the _this overloads expose the repository ids and the typed object reference for the servant.
 */
package Experience.Corba.Services.CoverageService;

import Experience.Corba.StructuresDefinition.FloatArrayHelper;
import Experience.Corba.StructuresDefinition.LongArrayHelper;
import Experience.Corba.StructuresDefinition.StringArrayHelper;

import org.omg.CORBA.portable.InvokeHandler;
import org.omg.PortableServer.POA;

abstract public class SatCoverageServicePOA extends org.omg.PortableServer.Servant
	implements SatCoverageServiceOperations, InvokeHandler {

	// Local fields
	private static java.util.Hashtable methods = new java.util.Hashtable();

	static {
		// Indices 0 to 14 each have a case in _invoke. A new entry here needs a matching case,
		// otherwise the request reaches the default branch and fails with BAD_OPERATION.
		methods.put("GetDim", new java.lang.Integer(0));
		methods.put("GetRaster", new java.lang.Integer(1));
		methods.put("GetRasterTile", new java.lang.Integer(2));
		methods.put("GetDatum", new java.lang.Integer(3));
		methods.put("GetGeoPos", new java.lang.Integer(4));
		methods.put("GetPixelPos", new java.lang.Integer(5));
		methods.put("IsCrossingMeridianAt180", new java.lang.Integer(6));
		methods.put("GetLonGrid", new java.lang.Integer(7));
		methods.put("GetLatGrid", new java.lang.Integer(8));
		methods.put("GetCapabilities", new java.lang.Integer(9));
		methods.put("GetTypes", new java.lang.Integer(10));
		methods.put("GetReferenceDates", new java.lang.Integer(11));
		methods.put("GetSubTypes", new java.lang.Integer(12));
		methods.put("GetMetadata", new java.lang.Integer(13));
		methods.put("PublishWMS", new java.lang.Integer(14));
	}

	// Interface
	public org.omg.CORBA.portable.OutputStream _invoke(String method,
		org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler rh) {

		org.omg.CORBA.portable.OutputStream out = null;
		java.lang.Integer opsIndex = (java.lang.Integer) methods.get(method);
		// An operation name absent from the table, for example "getDim" in lower case, yields null
		// and is rejected before any argument is read.
		if (null == opsIndex)
			throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

		// Every case ends each of its paths in break or throw, so no case falls through to the
		// next. An unchecked exception from an operation is not caught here and propagates to the
		// ORB.
		switch (opsIndex.intValue()) {
		case 0: {
			try {
				// Arguments must be read in exactly the order and types the caller wrote them. IDL
				// long maps to Java int, so read_long yields a 32-bit value; for GetDim that is
				// two strings and then one long.
				String sType = in.read_string();

				String sSubType = in.read_string();

				int iDtRef = in.read_long();

				Point result = null;
				result = GetDim(sType, sSubType, iDtRef);
				out = rh.createReply();
				PointHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				// createExceptionReply marks the reply as a user exception, so the caller's stub
				// receives it as an ApplicationException and decodes it by repository id rather
				// than as a normal result.
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 1: {
			try {
				String sType = in.read_string();

				String sSubType = in.read_string();

				int iDtRef = in.read_long();

				HeterogeneousData result = null;
				result = GetRaster(sType, sSubType, iDtRef);
				out = rh.createReply();
				HeterogeneousDataHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 2: {
			try {
				String sType = in.read_string();

				String sSubType = in.read_string();

				int iDtRef = in.read_long();

				// The tile window follows the date as x, y, width and height, read in that order,
				// giving seven arguments in all for this operation.
				int iX = in.read_long();

				int iY = in.read_long();

				int iWidth = in.read_long();

				int iHeight = in.read_long();

				HeterogeneousData result = null;
				result = GetRasterTile(sType, sSubType, iDtRef, iX, iY, iWidth, iHeight);
				out = rh.createReply();
				HeterogeneousDataHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 3: {
			try {
				String sType = in.read_string();

				int iDtRef = in.read_long();

				Datum result = null;
				result = GetDatum(sType, iDtRef);
				out = rh.createReply();
				DatumHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 4: {
			try {
				String sType = in.read_string();

				int iDtRef = in.read_long();

				// The Point argument is decoded by its helper from the same stream, after the
				// string and long that precede it.
				Point oPixelPos = PointHelper.read(in);

				Point result = null;
				result = GetGeoPos(sType, iDtRef, oPixelPos);
				out = rh.createReply();
				PointHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 5: {
			try {
				String sType = in.read_string();

				int iDtRef = in.read_long();

				Point oGeoPos = PointHelper.read(in);

				Point result = null;
				result = GetPixelPos(sType, iDtRef, oGeoPos);
				out = rh.createReply();
				PointHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 6: {
			try {
				String sType = in.read_string();

				int iDtRef = in.read_long();

				boolean result = (boolean) false;
				result = IsCrossingMeridianAt180(sType, iDtRef);
				out = rh.createReply();
				// A boolean result has no helper and is written directly as one primitive.
				out.write_boolean(result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 7: {
			try {
				String sType = in.read_string();

				int iDtRef = in.read_long();

				float[] result = (float[]) null;
				result = GetLonGrid(sType, iDtRef);
				out = rh.createReply();
				FloatArrayHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 8: {
			try {
				String sType = in.read_string();

				int iDtRef = in.read_long();

				float[] result = (float[]) null;
				result = GetLatGrid(sType, iDtRef);
				out = rh.createReply();
				FloatArrayHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		// GetCapabilities reads no arguments, and only CoverageServiceException is turned into a
		// user exception reply here.
		case 9: {
			try {
				CoverageServiceCapabilities result = null;
				result = GetCapabilities();
				out = rh.createReply();
				CoverageServiceCapabilitiesHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			}
		}
		// GetTypes reads two longs and, like case 9, maps only CoverageServiceException to an
		// exception reply.
		case 10: {
			try {
				int iDt1 = in.read_long();

				int iDt2 = in.read_long();

				String[] result = (String[]) null;
				result = GetTypes(iDt1, iDt2);
				out = rh.createReply();
				StringArrayHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			}
		}
		case 11: {
			try {
				String sType = in.read_string();

				int iDt1 = in.read_long();

				int iDt2 = in.read_long();

				int[] result = (int[]) null;
				result = GetReferenceDates(sType, iDt1, iDt2);
				out = rh.createReply();
				// The int array is written as a sequence of IDL longs.
				LongArrayHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 12: {
			try {
				String sType = in.read_string();

				int iDtRef = in.read_long();

				String[] result = (String[]) null;
				result = GetSubTypes(sType, iDtRef);
				out = rh.createReply();
				StringArrayHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 13: {
			try {
				String sType = in.read_string();

				int iDtRef = in.read_long();

				Metadata[] result = (Metadata[]) null;
				result = GetMetadata(sType, iDtRef);
				out = rh.createReply();
				MetadataArrayHelper.write(out, result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		case 14: {
			try {
				String sType = in.read_string();

				String sSubType = in.read_string();

				int iDtRef = in.read_long();

				// PublishWMS interleaves strings and longs: type, subtype, date, level, then
				// timeline date. Both sides must keep this order.
				String sLevel = in.read_string();

				int iTimelineDt = in.read_long();

				String result = null;
				result = PublishWMS(sType, sSubType, iDtRef, sLevel, iTimelineDt);
				out = rh.createReply();
				out.write_string(result);
				break;
			} catch (CoverageServiceException ex) {
				out = rh.createExceptionReply();
				CoverageServiceExceptionHelper.write(out, ex);
				break;
			} catch (DataNotFoundException ex) {
				out = rh.createExceptionReply();
				DataNotFoundExceptionHelper.write(out, ex);
				break;
			}
		}
		default:
			throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		}
		// Reached only through a break, so out holds either a normal reply or an exception reply
		// stream here.
		return out;
	}

	/**
	 * Repository ids this servant supports, with the most specific interface first and its base
	 * interfaces after it.
	 */
	private static String[] ids = { "IDL:Experience/Corba/Services/CoverageService/SatCoverageService:1.0",
		"IDL:Experience/Corba/Services/CoverageService/CoverageService:1.0",
		"IDL:Experience/Corba/ExpService/IExpService:1.0" };

	@Override
	public String[] _all_interfaces(POA poa, byte[] objectId) {
		// A clone is returned so callers cannot alter the shared static array.
		return (String[]) ids.clone();
	}

	public SatCoverageService _this() {
		// Obtains the object reference for this servant from the Servant base class and narrows it
		// to the typed interface.
		return SatCoverageServiceHelper.narrow(super._this_object());
	}

	public SatCoverageService _this(org.omg.CORBA.ORB orb) {
		// Same as the no-argument form, but obtains the reference through the given ORB.
		return SatCoverageServiceHelper.narrow(super._this_object(orb));
	}

} // SatCoverageServicePOA
