/*
 * Client-side proxy for the CoverageService interface. Each method opens a request named after the
 * operation, writes its arguments in order, invokes it through the delegate held by ObjectImpl,
 * and decodes the typed result. Declared user exceptions come back as ApplicationException and are
 * rethrown as their typed exceptions, chosen by repository id. A RemarshalException repeats the
 * whole call, and the reply stream is released in every outcome. readObject and writeObject let
 * the stub pass through Java serialization as a stringified object reference.
 */
package Experience.Corba.Services.CoverageService;

import Experience.Corba.StructuresDefinition.LongArrayHelper;
import Experience.Corba.StructuresDefinition.StringArrayHelper;

public class _CoverageServiceStub extends org.omg.CORBA.portable.ObjectImpl
	implements CoverageService {

	// Interface
	public CoverageServiceCapabilities GetCapabilities() throws CoverageServiceException {
		// Starts as null so the finally block can release whatever reply stream was obtained,
		// including none if _request or _invoke failed first.
		org.omg.CORBA.portable.InputStream in = null;
		try {
			org.omg.CORBA.portable.OutputStream out = null;
			// The second argument asks for a two-way call, so _invoke waits for a reply stream.
			out = this._request("GetCapabilities", true);

			in = this._invoke(out);
			CoverageServiceCapabilities result = CoverageServiceCapabilitiesHelper.read(in);
			return result;
		} catch (org.omg.CORBA.portable.ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			// Only ids declared for this operation are decoded. Any other id cannot be read here
			// and is reported as MARSHAL carrying that id.
			if (id.equals("IDL:Experience/Corba/Services/CoverageService/CoverageServiceException:1.0")) {
				throw CoverageServiceExceptionHelper.read(in);
			} else {
				throw new org.omg.CORBA.MARSHAL(id);
			}
		} catch (org.omg.CORBA.portable.RemarshalException rm) {
			// RemarshalException asks for the request to be sent again, for example after a
			// location forward, so the method calls itself and builds a fresh request.
			return GetCapabilities();
		} finally {
			this._releaseReply(in);
		}
	} // GetCapabilities

	public String[] GetTypes(int iDt1, int iDt2) throws CoverageServiceException {
		org.omg.CORBA.portable.InputStream in = null;
		try {
			org.omg.CORBA.portable.OutputStream out = null;
			out = this._request("GetTypes", true);

			// Written in the order the server reads them: first date, then second date.
			out.write_long(iDt1);
			out.write_long(iDt2);

			in = this._invoke(out);
			String[] result = StringArrayHelper.read(in);
			return result;
		} catch (org.omg.CORBA.portable.ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:Experience/Corba/Services/CoverageService/CoverageServiceException:1.0")) {
				throw CoverageServiceExceptionHelper.read(in);
			} else {
				throw new org.omg.CORBA.MARSHAL(id);
			}
		} catch (org.omg.CORBA.portable.RemarshalException rm) {
			return GetTypes(iDt1, iDt2);
		} finally {
			this._releaseReply(in);
		}
	} // GetTypes

	public int[] GetReferenceDates(String sType, int iDt1, int iDt2)
		throws CoverageServiceException, DataNotFoundException {
		org.omg.CORBA.portable.InputStream in = null;
		try {
			org.omg.CORBA.portable.OutputStream out = null;
			out = this._request("GetReferenceDates", true);

			// The type string is followed by two longs; changing this order breaks decoding on the
			// server.
			out.write_string(sType);
			out.write_long(iDt1);
			out.write_long(iDt2);

			in = this._invoke(out);
			int[] result = LongArrayHelper.read(in);
			return result;
		} catch (org.omg.CORBA.portable.ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:Experience/Corba/Services/CoverageService/CoverageServiceException:1.0")) {
				throw CoverageServiceExceptionHelper.read(in);
			} else if (id.equals("IDL:Experience/Corba/Services/CoverageService/DataNotFoundException:1.0")) {
				throw DataNotFoundExceptionHelper.read(in);
			} else {
				throw new org.omg.CORBA.MARSHAL(id);
			}
		} catch (org.omg.CORBA.portable.RemarshalException rm) {
			return GetReferenceDates(sType, iDt1, iDt2);
		} finally {
			this._releaseReply(in);
		}
	} // GetReferenceDates

	public String[] GetSubTypes(String sType, int iDtRef) throws CoverageServiceException, DataNotFoundException {
		org.omg.CORBA.portable.InputStream in = null;
		try {
			org.omg.CORBA.portable.OutputStream out = null;
			out = this._request("GetSubTypes", true);

			out.write_string(sType);

			out.write_long(iDtRef);

			in = this._invoke(out);
			String[] result = StringArrayHelper.read(in);
			return result;
		} catch (org.omg.CORBA.portable.ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:Experience/Corba/Services/CoverageService/CoverageServiceException:1.0")) {
				throw CoverageServiceExceptionHelper.read(in);
			} else if (id.equals("IDL:Experience/Corba/Services/CoverageService/DataNotFoundException:1.0")) {
				throw DataNotFoundExceptionHelper.read(in);
			} else {
				throw new org.omg.CORBA.MARSHAL(id);
			}
		} catch (org.omg.CORBA.portable.RemarshalException rm) {
			return GetSubTypes(sType, iDtRef);
		} finally {
			this._releaseReply(in);
		}
	} // GetSubTypes

	public Metadata[] GetMetadata(String sType, int iDtRef) throws CoverageServiceException, DataNotFoundException {
		org.omg.CORBA.portable.InputStream in = null;
		try {
			org.omg.CORBA.portable.OutputStream out = null;
			out = this._request("GetMetadata", true);

			out.write_string(sType);

			out.write_long(iDtRef);

			in = this._invoke(out);
			Metadata[] result = MetadataArrayHelper.read(in);
			return result;
		} catch (org.omg.CORBA.portable.ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:Experience/Corba/Services/CoverageService/CoverageServiceException:1.0")) {
				throw CoverageServiceExceptionHelper.read(in);
			} else if (id.equals("IDL:Experience/Corba/Services/CoverageService/DataNotFoundException:1.0")) {
				throw DataNotFoundExceptionHelper.read(in);
			} else {
				throw new org.omg.CORBA.MARSHAL(id);
			}
		} catch (org.omg.CORBA.portable.RemarshalException rm) {
			return GetMetadata(sType, iDtRef);
		} finally {
			this._releaseReply(in);
		}
	} // GetMetadata

	public String PublishWMS(String sType, String sSubType, int iDtRef, String sLevel, int iTimelineDt)
		throws CoverageServiceException, DataNotFoundException {
		org.omg.CORBA.portable.InputStream in = null;
		try {
			org.omg.CORBA.portable.OutputStream out = null;
			out = this._request("PublishWMS", true);

			out.write_string(sType);

			out.write_string(sSubType);

			out.write_long(iDtRef);

			out.write_string(sLevel);

			out.write_long(iTimelineDt);

			in = this._invoke(out);
			// The result is a plain string read straight from the reply.
			String result = in.read_string();
			return result;
		} catch (org.omg.CORBA.portable.ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:Experience/Corba/Services/CoverageService/CoverageServiceException:1.0")) {
				throw CoverageServiceExceptionHelper.read(in);
			} else if (id.equals("IDL:Experience/Corba/Services/CoverageService/DataNotFoundException:1.0")) {
				throw DataNotFoundExceptionHelper.read(in);
			} else {
				throw new org.omg.CORBA.MARSHAL(id);
			}
		} catch (org.omg.CORBA.portable.RemarshalException rm) {
			return PublishWMS(sType, sSubType, iDtRef, sLevel, iTimelineDt);
		} finally {
			this._releaseReply(in);
		}
	} // PublishWMS

	/**
	 * Repository ids this proxy reports, most specific first.
	 */
	private static String[] ids = { "IDL:Experience/Corba/Services/CoverageService/CoverageService:1.0",
		"IDL:Experience/Corba/ExpService/IExpService:1.0" };

	@Override
	public String[] _ids() {
		// Cloned so callers cannot change the static array.
		return (String[]) ids.clone();
	}

	private void readObject(java.io.ObjectInputStream stream) throws java.io.IOException {
		// The serialized form is the stringified reference that writeObject wrote, read back with
		// readUTF.
		String str = stream.readUTF();
		String[] args = (String[]) null;
		java.util.Properties props = null;
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args, props);
		org.omg.CORBA.Object obj = orb.string_to_object(str);
		// Only the delegate is taken from the freshly resolved object, which reconnects this stub
		// to the remote target.
		org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
		_set_delegate(delegate);
	} // readObject

	private void writeObject(java.io.ObjectOutputStream stream) throws java.io.IOException {
		String[] args = (String[]) null;
		java.util.Properties props = null;
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args, props);
		// object_to_string produces an IOR string that another process can resolve back to the
		// same remote object.
		String str = orb.object_to_string(this);
		// This ORB only stringifies the reference, so it is released at once.
		orb.destroy();
		// writeUTF fails with UTFDataFormatException if the encoded string exceeds 65535 bytes.
		stream.writeUTF(str);
	} // writeObject
}
