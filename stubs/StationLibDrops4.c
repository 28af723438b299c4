/*
 * STAND-IN for the native station database engine behind StationLibDrops4 (DROPS4 and CF
 * databases). This library only forwards each native method of
 * Experience.NativeInterfaces.StationLibDrops4.StationLibDrops4 to the static method of the same
 * name of the Java stand-in stubs.StationEngine, with the calling instance as first argument.
 */
#include <jni.h>

#define PKG "Experience/NativeInterfaces/StationLibDrops4/"
#define CORBA "Experience/Corba/StructuresDefinition/"
#define LIB "L" PKG "StationLibDrops4;"
#define STR "Ljava/lang/String;"
#define ANAG "L" CORBA "StationAnag;"
#define DATA "L" PKG "StationLibDrops4$Drops4_Data_NEW;"
#define GEOWIN "LExperience/Data/GeoRef/GeoWindow;"
#define IH "Lorg/omg/CORBA/IntHolder;"
#define NAME(m) Java_Experience_NativeInterfaces_StationLibDrops4_StationLibDrops4_##m

static jclass Engine(JNIEnv *env)
{
	return (*env)->FindClass(env, "stubs/StationEngine");
}

#define TARGET(name, sig) jclass c = Engine(env); jmethodID m = (*env)->GetStaticMethodID(env, c, name, "(" LIB sig)
#define FORWARD(Type, name, sig, ...) TARGET(name, sig); return (*env)->CallStatic##Type##Method(env, c, m, self, __VA_ARGS__)
#define FORWARD_VOID(name, sig, ...) TARGET(name, sig); (*env)->CallStaticVoidMethod(env, c, m, self, __VA_ARGS__)
#define FORWARD0(Type, name, sig) TARGET(name, sig); return (*env)->CallStatic##Type##Method(env, c, m, self)

JNIEXPORT void JNICALL NAME(staticNativeInit)(JNIEnv *env, jclass cls)
{
	jclass c = Engine(env);
	(*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "staticNativeInit", "()V"));
}

JNIEXPORT void JNICALL NAME(FillStationAnag)(JNIEnv *env, jobject self, jobject o) { FORWARD_VOID("FillStationAnag", ANAG ")V", o); }
JNIEXPORT void JNICALL NAME(FillStationAnagByName)(JNIEnv *env, jobject self, jobject o) { FORWARD_VOID("FillStationAnagByName", ANAG ")V", o); }
JNIEXPORT jfloat JNICALL NAME(GetHourlyRainfallLimit)(JNIEnv *env, jobject self) { FORWARD0(Float, "GetHourlyRainfallLimit", ")F"); }
JNIEXPORT jfloat JNICALL NAME(GetNoDataValue)(JNIEnv *env, jobject self) { FORWARD0(Float, "GetNoDataValue", ")F"); }
JNIEXPORT jfloat JNICALL NAME(GetUndefValue)(JNIEnv *env, jobject self) { FORWARD0(Float, "GetUndefValue", ")F"); }
JNIEXPORT jint JNICALL NAME(GetAnagraficaLastModificationTime)(JNIEnv *env, jobject self) { FORWARD0(Int, "GetAnagraficaLastModificationTime", ")I"); }

JNIEXPORT void JNICALL NAME(ImportaDatiEx)(JNIEnv *env, jobject self, jstring sPath, jstring sFormat, jboolean bExec, jint iBypass)
{
	FORWARD_VOID("ImportaDatiEx", STR STR "ZI)V", sPath, sFormat, bExec, iBypass);
}
JNIEXPORT void JNICALL NAME(ImportaDatiARPAL)(JNIEnv *env, jobject self, jstring sSource, jobjectArray aoData)
{
	FORWARD_VOID("ImportaDatiARPAL", STR "[L" PKG "ARPAL_SensorData;)V", sSource, aoData);
}
JNIEXPORT void JNICALL NAME(ImportaDatiLIBANO)(JNIEnv *env, jobject self, jstring sSource, jobjectArray asLines)
{
	FORWARD_VOID("ImportaDatiLIBANO", STR "[" STR ")V", sSource, asLines);
}

JNIEXPORT void JNICALL NAME(GetStationData)(JNIEnv *env, jobject self, jint iId) { FORWARD_VOID("GetStationData", "I)V", iId); }
JNIEXPORT void JNICALL NAME(GetStationDataByName)(JNIEnv *env, jobject self, jstring sName) { FORWARD_VOID("GetStationDataByName", STR ")V", sName); }
JNIEXPORT jobjectArray JNICALL NAME(GetSensorList)(JNIEnv *env, jobject self, jintArray aiIds)
{
	FORWARD(Object, "GetSensorList", "[I)[[L" CORBA "SensorAnag;", aiIds);
}

JNIEXPORT jobjectArray JNICALL NAME(GetStations)(JNIEnv *env, jobject self, jfloat l, jfloat b, jfloat r, jfloat t, jintArray aiSup,
	jintArray aiClass, jstring sRaggr)
{
	FORWARD(Object, "GetStations", "FFFF[I[I" STR ")[" ANAG, l, b, r, t, aiSup, aiClass, sRaggr);
}
JNIEXPORT jobjectArray JNICALL NAME(GetStationsEx)(JNIEnv *env, jobject self, jfloat l, jfloat b, jfloat r, jfloat t, jintArray aiSup,
	jintArray aiClass, jstring sRaggr)
{
	FORWARD(Object, "GetStationsEx", "FFFF[I[I" STR ")[L" CORBA "StationAnagEx;", l, b, r, t, aiSup, aiClass, sRaggr);
}
JNIEXPORT jobjectArray JNICALL NAME(GetStationsEx2)(JNIEnv *env, jobject self, jfloat l, jfloat b, jfloat r, jfloat t, jintArray aiSup,
	jintArray aiClass, jstring sRaggr, jobjectArray aoFilters)
{
	FORWARD(Object, "GetStationsEx2", "FFFF[I[I" STR "[L" CORBA "FilterData;)[L" CORBA "StationAnagEx;", l, b, r, t, aiSup, aiClass, sRaggr,
		aoFilters);
}

JNIEXPORT jobjectArray JNICALL NAME(GetStereotipiCentraline)(JNIEnv *env, jobject self) { FORWARD0(Object, "GetStereotipiCentraline", ")[" STR); }
JNIEXPORT jobjectArray JNICALL NAME(GetStereotipiSensori)(JNIEnv *env, jobject self) { FORWARD0(Object, "GetStereotipiSensori", ")[" STR); }
JNIEXPORT jobjectArray JNICALL NAME(GetNomiByStereotipoCentraline)(JNIEnv *env, jobject self, jstring s)
{
	FORWARD(Object, "GetNomiByStereotipoCentraline", STR ")[" STR, s);
}
JNIEXPORT jobjectArray JNICALL NAME(GetNomiByStereotipoSensori)(JNIEnv *env, jobject self, jstring s)
{
	FORWARD(Object, "GetNomiByStereotipoSensori", STR ")[" STR, s);
}
JNIEXPORT jobject JNICALL NAME(GetSupplierList)(JNIEnv *env, jobject self) { FORWARD0(Object, "GetSupplierList", ")[L" CORBA "SupplierAnag;"); }

JNIEXPORT void JNICALL NAME(DumpDrops4Data_1NEW)(JNIEnv *env, jobject self, jintArray aiIds, jobject data)
{
	FORWARD_VOID("DumpDrops4Data_NEW", "[I" DATA ")V", aiIds, data);
}
JNIEXPORT void JNICALL NAME(GetSensorDataDrops4_1NEW)(JNIEnv *env, jobject self, jint iClass, jintArray aiIds, jstring sDt1, jstring sDt2,
	jobject data, jboolean bNoObs)
{
	FORWARD_VOID("GetSensorDataDrops4_NEW", "I[I" STR STR DATA "Z)V", iClass, aiIds, sDt1, sDt2, data, bNoObs);
}
JNIEXPORT void JNICALL NAME(GetSensorDataDrops4_1NEW_1AT)(JNIEnv *env, jobject self, jint iClass, jintArray aiIds, jstring sDt1,
	jstring sDt2, jobject data, jboolean bNoObs, jint iAt)
{
	FORWARD_VOID("GetSensorDataDrops4_NEW_AT", "I[I" STR STR DATA "ZI)V", iClass, aiIds, sDt1, sDt2, data, bNoObs, iAt);
}

JNIEXPORT jfloatArray JNICALL NAME(GetMap)(JNIEnv *env, jobject self, jobject oWin, jfloat fLatStep, jfloat fLonStep, jstring sDt1,
	jstring sDt2, jfloat fRadius, jobject iDimX, jobject iDimY, jint iClass, jstring sRaggr)
{
	FORWARD(Object, "GetMap", GEOWIN "FF" STR STR "F" IH IH "I" STR ")[F", oWin, fLatStep, fLonStep, sDt1, sDt2, fRadius, iDimX, iDimY,
		iClass, sRaggr);
}
JNIEXPORT jfloatArray JNICALL NAME(GetMapEx)(JNIEnv *env, jobject self, jobject oWin, jfloat fLatStep, jfloat fLonStep, jstring sDt1,
	jstring sDt2, jfloat fRadius, jobject iDimX, jobject iDimY, jfloat fUndef, jobject iValid, jobject iTotal, jint iClass, jstring sRaggr)
{
	FORWARD(Object, "GetMapEx", GEOWIN "FF" STR STR "F" IH IH "F" IH IH "I" STR ")[F", oWin, fLatStep, fLonStep, sDt1, sDt2, fRadius,
		iDimX, iDimY, fUndef, iValid, iTotal, iClass, sRaggr);
}
JNIEXPORT jfloatArray JNICALL NAME(GetMapEx_1Filtered_1Ex)(JNIEnv *env, jobject self, jobject oWin, jfloat fLatStep, jfloat fLonStep,
	jstring sDt1, jstring sDt2, jfloat fRadius, jobject iDimX, jobject iDimY, jfloat fUndef, jobject iValid, jobject iTotal, jint iClass,
	jstring sRaggr, jobject oMatrix, jboolean bFilter)
{
	FORWARD(Object, "GetMapEx_Filtered_Ex", GEOWIN "FF" STR STR "F" IH IH "F" IH IH "I" STR "L" CORBA "LongArrayHolder;Z)[F", oWin,
		fLatStep, fLonStep, sDt1, sDt2, fRadius, iDimX, iDimY, fUndef, iValid, iTotal, iClass, sRaggr, oMatrix, bFilter);
}
JNIEXPORT jfloatArray JNICALL NAME(GetMapIrr)(JNIEnv *env, jobject self, jfloatArray afLons, jfloatArray afLats, jint iDimX, jint iDimY,
	jstring sDt1, jstring sDt2, jfloat fRadius, jint iClass, jstring sRaggr)
{
	FORWARD(Object, "GetMapIrr", "[F[FII" STR STR "FI" STR ")[F", afLons, afLats, iDimX, iDimY, sDt1, sDt2, fRadius, iClass, sRaggr);
}
JNIEXPORT jfloatArray JNICALL NAME(GetMapIrrEx)(JNIEnv *env, jobject self, jfloatArray afLons, jfloatArray afLats, jint iDimX, jint iDimY,
	jstring sDt1, jstring sDt2, jfloat fRadius, jint iClass, jstring sRaggr, jfloat fUndef, jobject iValid, jobject iTotal)
{
	FORWARD(Object, "GetMapIrrEx", "[F[FII" STR STR "FI" STR "F" IH IH ")[F", afLons, afLats, iDimX, iDimY, sDt1, sDt2, fRadius, iClass,
		sRaggr, fUndef, iValid, iTotal);
}

JNIEXPORT jintArray JNICALL NAME(GetReferenceDatesBetween)(JNIEnv *env, jobject self, jint iBegin, jint iEnd)
{
	FORWARD(Object, "GetReferenceDatesBetween", "II)[I", iBegin, iEnd);
}
JNIEXPORT jobjectArray JNICALL NAME(GetRecordData)(JNIEnv *env, jobject self, jint iRef)
{
	FORWARD(Object, "GetRecordData", "I)[L" PKG "StationlibRecord;", iRef);
}
JNIEXPORT jint JNICALL NAME(RestoreRecordData)(JNIEnv *env, jobject self, jobjectArray aoRecords)
{
	FORWARD(Int, "RestoreRecordData", "[L" PKG "StationlibRecord;)I", aoRecords);
}
