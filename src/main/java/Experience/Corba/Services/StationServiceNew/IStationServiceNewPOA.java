/*
 * Receives remote calls for the station data service and turns each one into a call on an abstract
 * operation that a concrete subclass supplies. The ORB hands _invoke an operation name, an input
 * stream of marshalled arguments and a response handler. The name is looked up in the static
 * methods table to get a case index. The matching case reads the arguments in wire order, calls
 * the operation, creates a reply and writes the return value followed by any out or inout values.
 * _this narrows the servant's object reference to the service interface, and _all_interfaces
 * reports the repository ids the servant answers to.
 */
package Experience.Corba.Services.StationServiceNew;

import Experience.Corba.StructuresDefinition.CSorgenteHandle;
import Experience.Corba.StructuresDefinition.CSorgenteHandleHelper;

/**
 * Abstract skeleton: a subclass implements the IStationServiceNewOperations methods, and this
 * class marshals requests and replies around them. It serves as the ORB-facing Servant and as the
 * InvokeHandler the ORB dispatches to.
 */
public abstract class IStationServiceNewPOA extends org.omg.PortableServer.Servant implements IStationServiceNewOperations, org.omg.CORBA.portable.InvokeHandler {

    /**
     * Takes the generic object reference the Servant base class builds for this servant and
     * narrows it through the Helper to the typed service interface, so callers get a stub with the
     * service methods instead of a bare org.omg.CORBA.Object.
     */
    public Experience.Corba.Services.StationServiceNew.IStationServiceNew _this() {
        return IStationServiceNewHelper.narrow(super._this_object());
    }

    /**
     * Same narrowing as the no-argument form, but the reference is obtained through the Servant
     * overload that takes an explicit ORB. This lets a reference be produced outside the context
     * of a request being dispatched.
     */
    public Experience.Corba.Services.StationServiceNew.IStationServiceNew _this(org.omg.CORBA.ORB orb) {
        return IStationServiceNewHelper.narrow(super._this_object(orb));
    }

    /**
     * Maps each operation name a client can send to the case index used by the switch in _invoke.
     * It is static, so every servant instance shares one table, filled once when the class loads.
     * Lookups are exact and case sensitive. To add an operation, add a name here with a new index
     * and a case with the same number in _invoke; the two must stay in step.
     */
    private static java.util.Hashtable methods = new java.util.Hashtable<>();

    static {

        // Indices run without gaps from 0 for GetAvailableDataSource to 38 for Delete, which makes
        // 39 operations. Each index has its own case label below.
        methods.put("GetAvailableDataSource", 0);
        methods.put("OpenDataSource", 1);
        methods.put("CloseDataSource", 2);
        methods.put("FillDataStation", 3);
        methods.put("FillDataStationByName", 4);
        methods.put("GetSupplierList", 5);
        methods.put("GetSensorList", 6);
        methods.put("GetStations", 7);
        methods.put("GetStationsByGeoWin", 8);
        methods.put("GetStationsEx", 9);
        methods.put("GetStationsByGeoWinEx", 10);
        methods.put("GetSensorData", 11);
        methods.put("GetUndefValue", 12);
        methods.put("GetNoDataValue", 13);
        methods.put("GetStationShapeFile", 14);
        methods.put("GetMap", 15);
        methods.put("GetMapIrr", 16);
        methods.put("GetSensorData_arr", 17);
        methods.put("GetSensoriData_Raw_Simulate", 18);
        methods.put("GetSensoriData_Raw", 19);
        methods.put("GetMapEx", 20);
        methods.put("GetMapIrrEx", 21);
        methods.put("GetAnagraficaLastModificationTime", 22);
        methods.put("GetMapEx_Filtered", 23);
        methods.put("GetHourlyRainfallFilter", 24);
        methods.put("GetOriginalSensorID", 25);
        methods.put("GetOriginalStationID", 26);
        methods.put("GetStationsEx2", 27);
        methods.put("GetMergedSensorID", 28);
        methods.put("GetMergedStationID", 29);
        methods.put("GetServiceStartTime", 30);
        methods.put("GetSensorsRange", 31);
        methods.put("GetMapEx_Filtered_Ex", 32);
        methods.put("GetPairedSensorID", 33);
        methods.put("GetReferenceDates",34);
        methods.put("GetSerializationSize",35);
        methods.put("GetSerialization",36);
        methods.put("Archive",37);
        methods.put("Delete",38);
    }

    /**
     * Entry point the ORB calls for every incoming request on this servant. The method name picks
     * a case. The case pulls its in and inout arguments from _input in exactly the order the
     * client wrote them, and only then calls the operation. Nothing here catches exceptions. If an
     * operation throws, control leaves before createReply, no reply stream is returned, and the
     * ORB deals with the exception. On success the returned stream holds the marshalled reply.
     */
    public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler) {

        // Stays null until a case calls handler.createReply. Every case does so after its
        // operation returns, so a normal exit never returns null.
        org.omg.CORBA.portable.OutputStream _output = null;

        // Declared at method scope but only used by the GetAvailableDataSource case. The other
        // cases declare their own locals inside their braces.
        Experience.Corba.StructuresDefinition.DataSource[] _res_sources;

        // find method index in hash table
        Integer _method = (Integer) methods.get(method);
        // An operation name missing from the table, for example a lowercase
        // getAvailableDataSource, is rejected with BAD_OPERATION, minor code 0. No argument is
        // read from the stream and no operation is called.
        if (_method == null)
            throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

        // The Integer from the table is auto-unboxed to an int for the switch. The null check
        // above guarantees it is non-null here.
        switch (_method) {

            // Takes no arguments, so nothing is read from _input. The returned DataSource array is
            // written as one sequence through its array helper.
            case 0 /* GetAvailableDataSource */: {
                _res_sources = null;

                _res_sources = GetAvailableDataSource();

                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.DataSourceArrayHelper.write(_output, _res_sources);
            }
            break;

            case 1 /* OpenDataSource */: {
                // The DataSource struct is the only argument. The DataSourceHandle it returns is
                // what most later operations take as their first argument to name the source they
                // act on.
                Experience.Corba.StructuresDefinition.DataSource oSource = Experience.Corba.StructuresDefinition.DataSourceHelper.read(_input);
                Experience.Corba.StructuresDefinition.DataSourceHandle _res = null;
                _res = OpenDataSource(oSource);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.DataSourceHandleHelper.write(_output, _res);
            }
            break;

            case 2 /* CloseDataSource */: {
                // Takes back a handle, presumably the one OpenDataSource returned. The int status
                // is written with write_long because an IDL long is a 32-bit value, the same width
                // as a Java int.
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                int _res = (int) 0;
                _res = CloseDataSource(oSource);
                _output = handler.createReply();
                _output.write_long(_res);
            }
            break;

            case 3 /* FillDataStation */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // oDataStation is an inout parameter. The holder is seeded from the stream, the
                // operation may replace or change its value, and the possibly changed struct is
                // sent back after the int result. Return value first, then inout value, is the
                // order the client must read in.
                Experience.Corba.StructuresDefinition.StationAnagHolder oDataStation = new Experience.Corba.StructuresDefinition.StationAnagHolder();
                oDataStation.value = Experience.Corba.StructuresDefinition.StationAnagHelper.read(_input);
                int _res = (int) 0;
                _res = FillDataStation(oSource, oDataStation);
                _output = handler.createReply();
                _output.write_long(_res);
                Experience.Corba.StructuresDefinition.StationAnagHelper.write(_output, oDataStation.value);
            }
            break;

            case 4 /* FillDataStationByName */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // Same wire layout as FillDataStation: a handle and an inout StationAnag in, an
                // int plus the updated StationAnag out. Only the operation called differs.
                Experience.Corba.StructuresDefinition.StationAnagHolder oDataStation = new Experience.Corba.StructuresDefinition.StationAnagHolder();
                oDataStation.value = Experience.Corba.StructuresDefinition.StationAnagHelper.read(_input);

                int _res = (int) 0;
                _res = FillDataStationByName(oSource, oDataStation);
                _output = handler.createReply();
                _output.write_long(_res);
                Experience.Corba.StructuresDefinition.StationAnagHelper.write(_output, oDataStation.value);
            }
            break;

            case 5 /* GetSupplierList */: {
                // Reads just the source handle and replies with the SupplierAnag array as a single
                // sequence.
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                Experience.Corba.StructuresDefinition.SupplierAnag[] _res = null;
                _res = GetSupplierList(oSource);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.SupplierArrayHelper.write(_output, _res);
            }
            break;

            case 6 /* GetSensorList */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // The station ids come in as an IDL sequence of long, which maps to a Java int
                // array. The result is a nested array, so it is written with the array-of-arrays
                // helper.
                int iStationId[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);

                Experience.Corba.StructuresDefinition.SensorAnag[][] _res = null;
                _res = GetSensorList(oSource, iStationId);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.SensorAnagArrayArrayHelper.write(_output, _res);
            }
            break;

            case 7 /* GetStations */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // The two int arrays and the sRaggr string must be read in this exact order after
                // the handle. Reading them in another order would mis-parse the stream, because
                // CDR data carries no field names.
                int aiStationSupplier[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                int aiSensorClass[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                String sRaggr = _input.read_string();

                Experience.Corba.StructuresDefinition.StationAnag[] _res = null;
                _res = GetStations(oSource, aiStationSupplier, aiSensorClass, sRaggr);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.StationAnagArrayHelper.write(_output, _res);
            }
            break;

            case 8 /* GetStationsByGeoWin */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // The four floats are read as left longitude, bottom latitude, right longitude and
                // top latitude, and passed on in that order. The filters that follow match those
                // of GetStations.
                float fLonLeft = _input.read_float();
                float fLatBottom = _input.read_float();
                float fLonRight = _input.read_float();
                float fLatTop = _input.read_float();
                int aiStationSupplier[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                int aiSensorClass[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                String sRaggr = _input.read_string();

                Experience.Corba.StructuresDefinition.StationAnag[] _res = null;
                _res = GetStationsByGeoWin(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop, aiStationSupplier, aiSensorClass, sRaggr);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.StationAnagArrayHelper.write(_output, _res);
            }
            break;

            case 9 /* GetStationsEx */: {
                // Same arguments as GetStations. Only the result type differs: StationAnagEx
                // elements, written with their own array helper.
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                int aiStationSupplier[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                int aiSensorClass[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                String sRaggr = _input.read_string();

                Experience.Corba.StructuresDefinition.StationAnagEx[] _res = null;
                _res = GetStationsEx(oSource, aiStationSupplier, aiSensorClass, sRaggr);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.StationAnagExArrayHelper.write(_output, _res);
            }
            break;

            case 10 /* GetStationsByGeoWinEx */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // Same inputs as GetStationsByGeoWin, with the StationAnagEx result of
                // GetStationsEx.
                float fLonLeft = _input.read_float();
                float fLatBottom = _input.read_float();
                float fLonRight = _input.read_float();
                float fLatTop = _input.read_float();
                int aiStationSupplier[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                int aiSensorClass[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                String sRaggr = _input.read_string();
                Experience.Corba.StructuresDefinition.StationAnagEx[] _res = null;

                _res = GetStationsByGeoWinEx(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop, aiStationSupplier, aiSensorClass, sRaggr);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.StationAnagExArrayHelper.write(_output, _res);
            }
            break;

            case 11 /* GetSensorData */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // Scalar ints travel as IDL long via read_long. The order after the handle is
                // sensor type, sensor id, the two date strings, then the step.
                int sensorType = _input.read_long();
                int sensorId = _input.read_long();
                String sDt1 = _input.read_string();
                String sDt2 = _input.read_string();
                int iStep = _input.read_long();

                // The two holders are out parameters. They are created empty and nothing is read
                // into them. The operation sets their values, and they are written after the int
                // result: values first, then dates.
                Experience.Corba.StructuresDefinition.FloatArrayHolder afValues = new Experience.Corba.StructuresDefinition.FloatArrayHolder();
                Experience.Corba.StructuresDefinition.LongArrayHolder aiDates = new Experience.Corba.StructuresDefinition.LongArrayHolder();

                int _res = (int) 0;
                _res = GetSensorData(oSource, sensorType, sensorId, sDt1, sDt2, iStep, afValues, aiDates);
                _output = handler.createReply();
                _output.write_long(_res);
                Experience.Corba.StructuresDefinition.FloatArrayHelper.write(_output, afValues.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, aiDates.value);
            }
            break;

            case 12 /* GetUndefValue */: {
                // Takes no arguments, not even a handle. It replies with a single float.
                float _res = (float) 0.0F;
                _res = GetUndefValue();
                _output = handler.createReply();
                _output.write_float(_res);
            }
            break;

            case 13 /* GetNoDataValue */: {
                // Like GetUndefValue: no input, one float written as the reply.
                float _res = (float) 0.0F;
                _res = GetNoDataValue();
                _output = handler.createReply();
                _output.write_float(_res);
            }
            break;

            case 14 /* GetStationShapeFile */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // The sub-directory string comes right after the handle and before the supplier
                // and class filters. The operation's String result is sent with write_string.
                String sShareSubDir = _input.read_string();
                int aiStationSupplier[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                int aiSensorClass[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                String sRaggr = _input.read_string();

                String _res = null;
                _res = GetStationShapeFile(oSource, sShareSubDir, aiStationSupplier, aiSensorClass, sRaggr);
                _output = handler.createReply();
                _output.write_string(_res);
            }
            break;

            case 15 /* GetMap */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                float fLonLeft = _input.read_float();
                float fLatBottom = _input.read_float();
                float fLonRight = _input.read_float();
                float fLatTop = _input.read_float();
                // Two grid step floats follow the bounding box, then the begin and end date
                // strings and a radius float.
                float pLatstep = _input.read_float();
                float pLonStep = _input.read_float();
                String pDtBegin = _input.read_string();
                String pDtEnd = _input.read_string();
                float pRadius = _input.read_float();
                // iDimX and iDimY are out parameters. Creating them here consumes nothing from the
                // stream, so the next value read after pRadius is iSensorClass. Their values go
                // out after the float array, X then Y.
                org.omg.CORBA.IntHolder iDimX = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iDimY = new org.omg.CORBA.IntHolder();
                int iSensorClass = _input.read_long();
                String sRaggr = _input.read_string();

                float _res[] = null;
                _res = GetMap(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop, pLatstep, pLonStep, pDtBegin, pDtEnd, pRadius, iDimX, iDimY, iSensorClass, sRaggr);
                _output = handler.createReply();
                // Reply order is the map values as one float sequence, then the two dimensions. A
                // client must read back the same order.
                Experience.Corba.StructuresDefinition.FloatArrayHelper.write(_output, _res);
                _output.write_long(iDimX.value);
                _output.write_long(iDimY.value);
            }
            break;

            case 16 /* GetMapIrr */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // Unlike GetMap, the points are given as longitude and latitude arrays, and iDimX
                // and iDimY are plain in arguments read from the stream, not out holders. So the
                // reply carries only the float array.
                float afLon[] = Experience.Corba.StructuresDefinition.FloatArrayHelper.read(_input);
                float afLat[] = Experience.Corba.StructuresDefinition.FloatArrayHelper.read(_input);
                int iDimX = _input.read_long();
                int iDimY = _input.read_long();
                String pDtBegin = _input.read_string();
                String pDtEnd = _input.read_string();
                float pRadius = _input.read_float();
                int iSensorClass = _input.read_long();
                String sRaggr = _input.read_string();

                float _res[] = null;
                _res = GetMapIrr(oSource, afLon, afLat, iDimX, iDimY, pDtBegin, pDtEnd, pRadius, iSensorClass, sRaggr);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.FloatArrayHelper.write(_output, _res);
            }
            break;

            case 17 /* GetSensorData_arr */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                int sensorType = _input.read_long();
                // Array form of GetSensorData: it takes several sensor ids at once. The values
                // holder is an array of arrays, while the dates stay a single int array.
                int sensorId[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                String sDt1 = _input.read_string();
                String sDt2 = _input.read_string();
                int iStep = _input.read_long();

                Experience.Corba.StructuresDefinition.FloatArrayArrayHolder afValues = new Experience.Corba.StructuresDefinition.FloatArrayArrayHolder();
                Experience.Corba.StructuresDefinition.LongArrayHolder aiDates = new Experience.Corba.StructuresDefinition.LongArrayHolder();

                int _res = (int) 0;
                _res = GetSensorData_arr(oSource, sensorType, sensorId, sDt1, sDt2, iStep, afValues, aiDates);
                _output = handler.createReply();
                _output.write_long(_res);
                Experience.Corba.StructuresDefinition.FloatArrayArrayHelper.write(_output, afValues.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, aiDates.value);
            }
            break;

            case 18 /* GetSensoriData_Raw_Simulate */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                int sensorType = _input.read_long();
                int sensorId[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                String sDt1 = _input.read_string();
                String sDt2 = _input.read_string();

                // Four out parameters: the values matrix, start-time array, time-step array and an
                // IntHolder. The operation fills them, and they are written after the int result
                // in that order, with the IntHolder last as a single long.
                Experience.Corba.StructuresDefinition.FloatArrayArrayHolder aafValues = new Experience.Corba.StructuresDefinition.FloatArrayArrayHolder();
                Experience.Corba.StructuresDefinition.LongArrayHolder aiStartTime = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                Experience.Corba.StructuresDefinition.LongArrayHolder aiTimeStep = new Experience.Corba.StructuresDefinition.LongArrayHolder();

                org.omg.CORBA.IntHolder TimeStep_mcm = new org.omg.CORBA.IntHolder();
                int _res = (int) 0;
                _res = GetSensoriData_Raw_Simulate(oSource, sensorType, sensorId, sDt1, sDt2, aafValues, aiStartTime, aiTimeStep, TimeStep_mcm);
                _output = handler.createReply();
                _output.write_long(_res);
                Experience.Corba.StructuresDefinition.FloatArrayArrayHelper.write(_output, aafValues.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, aiStartTime.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, aiTimeStep.value);
                _output.write_long(TimeStep_mcm.value);
            }
            break;

            case 19 /* GetSensoriData_Raw */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                int sensorType = _input.read_long();
                int sensorId[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                String sDt1 = _input.read_string();
                String sDt2 = _input.read_string();

                // Same wire layout as GetSensoriData_Raw_Simulate: handle, type, id array and two
                // dates in; status, values matrix, two int arrays and one int out.
                Experience.Corba.StructuresDefinition.FloatArrayArrayHolder aafValues = new Experience.Corba.StructuresDefinition.FloatArrayArrayHolder();
                Experience.Corba.StructuresDefinition.LongArrayHolder aiStartTime = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                Experience.Corba.StructuresDefinition.LongArrayHolder aiTimeStep = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                org.omg.CORBA.IntHolder TimeStep_mcm = new org.omg.CORBA.IntHolder();

                int _res = (int) 0;
                _res = GetSensoriData_Raw(oSource, sensorType, sensorId, sDt1, sDt2, aafValues, aiStartTime, aiTimeStep, TimeStep_mcm);
                _output = handler.createReply();
                _output.write_long(_res);
                Experience.Corba.StructuresDefinition.FloatArrayArrayHelper.write(_output, aafValues.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, aiStartTime.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, aiTimeStep.value);
                _output.write_long(TimeStep_mcm.value);
            }
            break;

            case 20 /* GetMapEx */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                float fLonLeft = _input.read_float();
                float fLatBottom = _input.read_float();
                float fLonRight = _input.read_float();
                float fLatTop = _input.read_float();
                float pLatstep = _input.read_float();
                float pLonStep = _input.read_float();
                String pDtBegin = _input.read_string();
                String pDtEnd = _input.read_string();
                float pRadius = _input.read_float();
                org.omg.CORBA.IntHolder iDimX = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iDimY = new org.omg.CORBA.IntHolder();
                // GetMapEx adds two out counters to the GetMap outputs. The four holders consume
                // no input, so fUndefValue is the next thing read after pRadius, followed by
                // iSensorClass and sRaggr.
                org.omg.CORBA.IntHolder iNumValidStations = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iNumTotalStations = new org.omg.CORBA.IntHolder();
                float fUndefValue = _input.read_float();
                int iSensorClass = _input.read_long();
                String sRaggr = _input.read_string();

                float _res[] = null;
                _res = GetMapEx(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop, pLatstep, pLonStep, pDtBegin, pDtEnd, pRadius, iDimX, iDimY, iNumValidStations, iNumTotalStations, fUndefValue, iSensorClass, sRaggr);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.FloatArrayHelper.write(_output, _res);
                // After the float array come four longs: X dimension, Y dimension, valid station
                // count and total station count.
                _output.write_long(iDimX.value);
                _output.write_long(iDimY.value);
                _output.write_long(iNumValidStations.value);
                _output.write_long(iNumTotalStations.value);
            }
            break;

            case 21 /* GetMapIrrEx */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                float afLon[] = Experience.Corba.StructuresDefinition.FloatArrayHelper.read(_input);
                float afLat[] = Experience.Corba.StructuresDefinition.FloatArrayHelper.read(_input);
                int iDimX = _input.read_long();
                int iDimY = _input.read_long();
                String pDtBegin = _input.read_string();
                String pDtEnd = _input.read_string();
                float pRadius = _input.read_float();
                int iSensorClass = _input.read_long();
                String sRaggr = _input.read_string();
                // In this operation fUndefValue is read after sRaggr, at the end of the inputs.
                // GetMapEx reads it before iSensorClass. Each operation's order must match what
                // its own client stub writes.
                float fUndefValue = _input.read_float();
                org.omg.CORBA.IntHolder iNumValidStations = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iNumTotalStations = new org.omg.CORBA.IntHolder();

                float _res[] = null;
                _res = GetMapIrrEx(oSource, afLon, afLat, iDimX, iDimY, pDtBegin, pDtEnd, pRadius, iSensorClass, sRaggr, fUndefValue, iNumValidStations, iNumTotalStations);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.FloatArrayHelper.write(_output, _res);
                // No dimensions are sent back because they were inputs. Only the two station
                // counts follow the float array.
                _output.write_long(iNumValidStations.value);
                _output.write_long(iNumTotalStations.value);
            }
            break;

            case 22 /* GetAnagraficaLastModificationTime */:

            {
                // Takes only the source handle and returns its value as one 32-bit int.
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                int _res = 0;
                _res = GetAnagraficaLastModificationTime(oSource);
                _output = handler.createReply();
                _output.write_long(_res);
            }
            break;

            case 23 /* GetMapEx_Filtered */:

            {
                // Same wire layout as GetMapEx: the same inputs in the same order, and the float
                // array followed by dimensions and both station counts. Only the operation called
                // differs.
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                float fLonLeft = _input.read_float();
                float fLatBottom = _input.read_float();
                float fLonRight = _input.read_float();
                float fLatTop = _input.read_float();
                float pLatstep = _input.read_float();
                float pLonStep = _input.read_float();
                String pDtBegin = _input.read_string();
                String pDtEnd = _input.read_string();
                float pRadius = _input.read_float();
                org.omg.CORBA.IntHolder iDimX = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iDimY = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iNumValidStations = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iNumTotalStations = new org.omg.CORBA.IntHolder();
                float fUndefValue = _input.read_float();
                int iSensorClass = _input.read_long();
                String sRaggr = _input.read_string();

                float _res[] = null;
                _res = GetMapEx_Filtered(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop, pLatstep, pLonStep, pDtBegin, pDtEnd, pRadius, iDimX, iDimY, iNumValidStations, iNumTotalStations, fUndefValue, iSensorClass, sRaggr);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.FloatArrayHelper.write(_output, _res);
                _output.write_long(iDimX.value);
                _output.write_long(iDimY.value);
                _output.write_long(iNumValidStations.value);
                _output.write_long(iNumTotalStations.value);
            }
            break;

            case 24 /* GetHourlyRainfallFilter */: {
                // No input. The float result is the whole reply. Here break sits inside the block,
                // which has the same effect as putting it after the brace.
                float _res = (float) 0.0F;
                _res = GetHourlyRainfallFilter();
                _output = handler.createReply();
                _output.write_float(_res);
                break;
            }

            case 25 /* GetOriginalSensorID */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // The input id array is the only argument after the handle. The two out arrays,
                // dbIDs and sensorsId, are filled by the operation and written after the status,
                // in that order.
                int sensorId[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                Experience.Corba.StructuresDefinition.LongArrayHolder dbIDs = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                Experience.Corba.StructuresDefinition.LongArrayHolder sensorsId = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                int _res1 = 0;
                _res1 = GetOriginalSensorID(oSource, sensorId, dbIDs, sensorsId);
                _output = handler.createReply();
                _output.write_long(_res1);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, dbIDs.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, sensorsId.value);
                break;
            }

            case 26 /* GetOriginalStationID */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // Same wire layout as GetOriginalSensorID: one int array in, a status and two int
                // arrays out. Only the operation called differs.
                int sensorId[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                Experience.Corba.StructuresDefinition.LongArrayHolder dbIDs = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                Experience.Corba.StructuresDefinition.LongArrayHolder sensorsId = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                int _res1 = 0;
                _res1 = GetOriginalStationID(oSource, sensorId, dbIDs, sensorsId);
                _output = handler.createReply();
                _output.write_long(_res1);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, dbIDs.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, sensorsId.value);
                break;
            }

            case 27 /* GetStationsEx2 */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                int aiStationSupplier[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                int aiSensorClass[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                String sRaggr = _input.read_string();
                // The FilterData array is read last, after the same arguments GetStationsEx takes.
                // The reply has the same StationAnagEx array form.
                Experience.Corba.StructuresDefinition.FilterData[] Filters = Experience.Corba.StructuresDefinition.FilterDataArrayHelper.read(_input);

                Experience.Corba.StructuresDefinition.StationAnagEx[] _res = null;
                _res = GetStationsEx2(oSource, aiStationSupplier, aiSensorClass, sRaggr, Filters);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.StationAnagExArrayHelper.write(_output, _res);
            }
            break;

            case 28 /* GetMergedSensorID */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // Two input arrays are read in order, dbIDs then sensor ids, and are passed
                // straight on. One out array carries the merged ids back after the status.
                int dbIDs[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                int sensorId[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);

                Experience.Corba.StructuresDefinition.LongArrayHolder sensorsMergedId = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                int _res1 = 0;
                _res1 = GetMergedSensorID(oSource, dbIDs, sensorId, sensorsMergedId);
                _output = handler.createReply();
                _output.write_long(_res1);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, sensorsMergedId.value);
                break;
            }

            case 29 /* GetMergedStationID */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                // Station counterpart of GetMergedSensorID, with the same layout: two int arrays
                // in, status and one int array out.
                int dbIDs[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                int stationId[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);

                Experience.Corba.StructuresDefinition.LongArrayHolder stationMergedId = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                int _res1 = 0;
                _res1 = GetMergedStationID(oSource, dbIDs, stationId, stationMergedId);
                _output = handler.createReply();
                _output.write_long(_res1);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, stationMergedId.value);
                break;
            }

            case 30 /* GetServiceStartTime */: {
                // No input. The reply is a single int written as an IDL long.
                int _res1 = 0;
                _res1 = GetServiceStartTime();
                _output = handler.createReply();
                _output.write_long(_res1);
                break;
            }

            case 31 /* GetSensorsRange */: {

                // Takes no arguments, not even a source handle. The SensorRange array is written
                // as one sequence.
                Experience.Corba.StructuresDefinition.SensorRange[] sensorRanges;

                sensorRanges = null;
                sensorRanges = GetSensorsRange();

                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.SensorRangeArrayHelper.write(_output, sensorRanges);
                break;
            }
            case 32 /* GetMapEx_Filtered_Ex */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                float fLonLeft = _input.read_float();
                float fLatBottom = _input.read_float();
                float fLonRight = _input.read_float();
                float fLatTop = _input.read_float();
                float pLatstep = _input.read_float();
                float pLonStep = _input.read_float();
                String pDtBegin = _input.read_string();
                String pDtEnd = _input.read_string();
                float pRadius = _input.read_float();
                org.omg.CORBA.IntHolder iDimX = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iDimY = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iNumValidStations = new org.omg.CORBA.IntHolder();
                org.omg.CORBA.IntHolder iNumTotalStations = new org.omg.CORBA.IntHolder();
                float fUndefValue = _input.read_float();
                int iSensorClass = _input.read_long();
                String sRaggr = _input.read_string();
                // Extends the GetMapEx_Filtered layout with one more out parameter, the
                // oSensorMatrix int array, which goes last in the reply after the four longs.
                Experience.Corba.StructuresDefinition.LongArrayHolder oSensorMatrix = new Experience.Corba.StructuresDefinition.LongArrayHolder();

                float _res[] = null;
                _res = GetMapEx_Filtered_Ex(oSource, fLonLeft, fLatBottom, fLonRight, fLatTop, pLatstep, pLonStep, pDtBegin, pDtEnd, pRadius, iDimX, iDimY, iNumValidStations, iNumTotalStations, fUndefValue, iSensorClass, sRaggr, oSensorMatrix);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.FloatArrayHelper.write(_output, _res);
                _output.write_long(iDimX.value);
                _output.write_long(iDimY.value);
                _output.write_long(iNumValidStations.value);
                _output.write_long(iNumTotalStations.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, oSensorMatrix.value);
            }
            break;
            case 33 /* GetPairedSensorID */: {
                Experience.Corba.StructuresDefinition.DataSourceHandle oSource = Experience.Corba.StructuresDefinition.DataSourceHandleHelper.read(_input);
                int dbIDs[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                int sensorId[] = Experience.Corba.StructuresDefinition.LongArrayHelper.read(_input);
                // Two in arrays, dbIDs and sensorId, are read from the stream. The two out
                // holders, dbID and sensorsId, carry the paired results back after the status, in
                // that order.
                Experience.Corba.StructuresDefinition.LongArrayHolder dbID = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                Experience.Corba.StructuresDefinition.LongArrayHolder sensorsId = new Experience.Corba.StructuresDefinition.LongArrayHolder();
                int _res1 = 0;
                _res1 = GetPairedSensorID(oSource, dbIDs, sensorId, dbID, sensorsId);
                _output = handler.createReply();
                _output.write_long(_res1);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, dbID.value);
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, sensorsId.value);
                break;
            }
            case 34 /* GetReferenceDates */: {
                // Unlike the data source operations, this one takes no handle: a type string and
                // two int dates. The returned int array is the whole reply.
                String sType = _input.read_string();
                int iDtBegin = _input.read_long();
                int iDtEnd = _input.read_long();
                int aiDtRefs[] = null;
                aiDtRefs = GetReferenceDates(sType, iDtBegin, iDtEnd);
                _output = handler.createReply();
                Experience.Corba.StructuresDefinition.LongArrayHelper.write(_output, aiDtRefs);
                break;
            }
            case 35 /* GetSerializationSize */: {
                // Keyed by the same type string and int date as GetReferenceDates. Replies with a
                // single int size.
                String sType = _input.read_string();
                int iDtRef = _input.read_long();
                int iSize = 0;
                iSize = GetSerializationSize(sType, iDtRef);
                _output = handler.createReply();
                _output.write_long(iSize);
                break;
            }
            case 36 /* GetSerialization */: {
                String sType = _input.read_string();
                int iDtRef = _input.read_long();
                // Uses the imported short names for CSorgenteHandle and its helper. It is the same
                // type the Archive case names by its full package path, so a handle returned here
                // has the shape Archive reads back.
                CSorgenteHandle oSource = null;
                oSource = GetSerialization(sType, iDtRef);
                _output = handler.createReply();
                CSorgenteHandleHelper.write(_output, oSource);
                break;
            }
            case 37 /* Archive */: {
                // Reads a CSorgenteHandle, the type GetSerialization returns, and replies with the
                // operation's int result.
                Experience.Corba.StructuresDefinition.CSorgenteHandle oSource = Experience.Corba.StructuresDefinition.CSorgenteHandleHelper.read(_input);
                int ret = 0;
                ret = Archive(oSource);
                _output = handler.createReply();
                _output.write_long(ret);
                break;
            }
            case 38 /* Delete */: {
                // Takes the same type string and int date pair as GetSerializationSize and
                // GetSerialization. It replies with an int result.
                String sType = _input.read_string();
                int iDtRef = _input.read_long();
                int ret = 0;
                ret = Delete(sType, iDtRef);
                _output = handler.createReply();
                _output.write_long(ret);
                break;
            }

            // Reached only if the table maps a name to an index that has no case. Every index from
            // 0 to 38 has a case today, so adding a table entry without its case would lead here.
            default:
                throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }

        // Holds the reply the chosen case wrote. The ORB sends it back to the client.
        return _output;
    }

    /**
     * The repository ids the servant reports to the ORB as the interface types it supports, for
     * example when a client asks whether the object is of a given type. The IDs are static and
     * shared by every instance.
     */
    private static String[] repositoryIds = {
            "IDL:Experience/Corba/Services/StationServiceNew/IStationServiceNew:1.0",
            "IDL:Experience/Corba/ExpService/IExpDataServant:1.0",
            "IDL:Experience/Corba/ExpService/IExpService:1.0"
    };

    /**
     * Returns a copy of the shared array, so a caller that changes the returned array cannot alter
     * what later calls report. The POA and objectId arguments are not used, so the same list comes
     * back for any object.
     */
    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        return (String[]) repositoryIds.clone();
    }

}
