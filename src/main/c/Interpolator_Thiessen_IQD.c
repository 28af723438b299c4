/*
 * Interpolator_Thiessen_IQD: inverse quadratic distance interpolation of station values on a
 * regular lon/lat grid (row 0 to the south), Thiessen (nearest station) where no station lies
 * within the radius; rain maps from the raw series of the rain gauges; PGM output.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include "Settings.h"

#define CONFIG_FILE "/usr/local/bin/Experience/etc/expInterpolator.conf"
#define UNDEF -9998.0f
#define NAME(m) Java_Experience_NativeInterfaces_Interpolator_Interpolator_1Thiessen_1IQD_##m

static jfieldID g_fidIntHolder;

static int Dim(float fFrom, float fTo, float fStep)
{
	return (int) floorf((fTo - fFrom) / fStep + 1e-4f) + 1;
}

/*
 * afOut[y * nx + x] at lon fLonLeft + x * fLonStep, lat fLatBottom + y * fLatStep: weights 1/d^2 of
 * the valid points within fRadius; elsewhere the nearest valid point when bThiessen, else fUndef.
 * aiNearest, when given, gets the index of the nearest valid point within the radius or -1.
 */
static void Grid(const float *afX, const float *afY, const float *afV, int n, float fLonLeft, float fLonStep, int nx, float fLatBottom,
	float fLatStep, int ny, float fRadius, int bThiessen, float fUndef, float *afOut, int *aiNearest)
{
	for (int y = 0; y < ny; y++)
		for (int x = 0; x < nx; x++)
		{
			double dLon = fLonLeft + x * fLonStep, dLat = fLatBottom + y * fLatStep, dSw = 0, dSwv = 0, dMin = INFINITY;
			int iMin = -1, bExact = 0;
			float fValue = fUndef;
			for (int k = 0; k < n && !bExact; k++)
			{
				if (afV[k] <= UNDEF)
					continue;
				double d = hypot(afX[k] - dLon, afY[k] - dLat);
				if (d < dMin)
				{
					dMin = d;
					iMin = k;
				}
				if (d < 1e-6)
				{
					bExact = 1;
					fValue = afV[k];
				}
				else if (d <= fRadius)
				{
					dSw += 1 / (d * d);
					dSwv += afV[k] / (d * d);
				}
			}
			if (!bExact)
				fValue = dSw > 0 ? (float) (dSwv / dSw) : (bThiessen && iMin >= 0 ? afV[iMin] : fUndef);
			afOut[y * nx + x] = fValue;
			if (aiNearest)
				aiNearest[y * nx + x] = dMin <= fRadius ? iMin : -1;
		}
}

static void SetInt(JNIEnv *env, jobject oHolder, int iValue)
{
	(*env)->SetIntField(env, oHolder, g_fidIntHolder, iValue);
}

JNIEXPORT void JNICALL NAME(staticNativeInit)(JNIEnv *env, jclass cls)
{
	g_fidIntHolder = (*env)->GetFieldID(env, (*env)->FindClass(env, "org/omg/CORBA/IntHolder"), "value", "I");
}

JNIEXPORT jstring JNICALL NAME(GetConfigFile)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, CONFIG_FILE);
}

JNIEXPORT jfloatArray JNICALL NAME(Interpolate)(JNIEnv *env, jobject self, jfloat fRadius, jfloatArray jX, jfloatArray jY,
	jfloatArray jV, jfloat fLonLeft, jfloat fLonRight, jfloat fLonStep, jfloat fLatBottom, jfloat fLatTop, jfloat fLatStep,
	jobject oxDim, jobject oyDim)
{
	int n = (*env)->GetArrayLength(env, jV), nx = Dim(fLonLeft, fLonRight, fLonStep), ny = Dim(fLatBottom, fLatTop, fLatStep);
	float *afX = (*env)->GetFloatArrayElements(env, jX, NULL), *afY = (*env)->GetFloatArrayElements(env, jY, NULL);
	float *afV = (*env)->GetFloatArrayElements(env, jV, NULL), *afOut = malloc(sizeof(float) * nx * ny);
	Grid(afX, afY, afV, n, fLonLeft, fLonStep, nx, fLatBottom, fLatStep, ny, fRadius, 1, UNDEF, afOut, NULL);
	(*env)->ReleaseFloatArrayElements(env, jX, afX, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, jY, afY, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, jV, afV, JNI_ABORT);
	SetInt(env, oxDim, nx);
	SetInt(env, oyDim, ny);
	jfloatArray aRet = (*env)->NewFloatArray(env, nx * ny);
	(*env)->SetFloatArrayRegion(env, aRet, 0, nx * ny, afOut);
	free(afOut);
	return aRet;
}

/* 8-bit PGM, north row first: valid values scaled from their minimum (1) to their maximum (255), others 0. */
JNIEXPORT void JNICALL NAME(saveToPGM)(JNIEnv *env, jobject self, jstring sFileName, jfloatArray jMap, jint nx, jint ny)
{
	const char *cFile = (*env)->GetStringUTFChars(env, sFileName, NULL);
	float *af = (*env)->GetFloatArrayElements(env, jMap, NULL);
	float fMin = INFINITY, fMax = -INFINITY;
	for (int i = 0; i < nx * ny; i++)
		if (af[i] > UNDEF)
		{
			fMin = fminf(fMin, af[i]);
			fMax = fmaxf(fMax, af[i]);
		}
	FILE *f = fopen(cFile, "wb");
	if (f != NULL)
	{
		fprintf(f, "P5\n%d %d\n255\n", nx, ny);
		for (int y = ny - 1; y >= 0; y--)
			for (int x = 0; x < nx; x++)
			{
				float v = af[y * nx + x];
				fputc(v <= UNDEF ? 0 : fMax > fMin ? 1 + (int) lroundf(254 * (v - fMin) / (fMax - fMin)) : 255, f);
			}
		fclose(f);
	}
	(*env)->ReleaseFloatArrayElements(env, jMap, af, JNI_ABORT);
	(*env)->ReleaseStringUTFChars(env, sFileName, cFile);
}

/*
 * As StationLibMerged.GetMapEx calls it: each sensor's rain from iBegin (excluded) to iEnd from
 * its raw series (start time, step, values), placed at its station, interpolated on the window's
 * grid within the radius (fUndef beyond); with bFilter a sensor whose rain in any clock hour
 * exceeds RainfallHourlyLimit of the settings is left out. Station counts and, per cell, the code
 * of the nearest sensor within the radius (-1 when none) come back through the holders.
 */
JNIEXPORT jfloatArray JNICALL NAME(Interpolate_1RainMap)(JNIEnv *env, jobject self, jint iSensorClass, jobjectArray aoStations,
	jintArray jCodes, jint iBegin, jint iEnd, jintArray jStart, jintArray jStep, jobjectArray aafData, jfloat fLonLeft,
	jfloat fLatBottom, jfloat fLonRight, jfloat fLatTop, jfloat fLatStep, jfloat fLonStep, jfloat fRadius, jobject oxDim,
	jobject oyDim, jobject oNumValid, jobject oNumTotal, jfloat fUndef, jboolean bFilter, jobject oSensorMatrix)
{
	char sLimit[64] = "";
	float fLimit = ReadSetting(CONFIG_FILE, "RainfallHourlyLimit", sLimit, sizeof(sLimit)) ? atof(sLimit) : INFINITY;
	int n = (*env)->GetArrayLength(env, jCodes), iValid = 0, nStations = (*env)->GetArrayLength(env, aoStations);
	jint *aiCodes = (*env)->GetIntArrayElements(env, jCodes, NULL), *aiStart = (*env)->GetIntArrayElements(env, jStart, NULL);
	jint *aiStep = (*env)->GetIntArrayElements(env, jStep, NULL);
	float *afX = calloc(n + 1, sizeof(float)), *afY = calloc(n + 1, sizeof(float)), *afV = calloc(n + 1, sizeof(float));
	jclass clsStation = (*env)->FindClass(env, "Experience/Corba/StructuresDefinition/StationAnagEx");
	jclass clsSensor = (*env)->FindClass(env, "Experience/Corba/StructuresDefinition/SensorAnag");
	jfieldID fidLon = (*env)->GetFieldID(env, clsStation, "m_fLon", "F"), fidLat = (*env)->GetFieldID(env, clsStation, "m_fLat", "F");
	jfieldID fidSensors = (*env)->GetFieldID(env, clsStation, "m_arrSensorsAnag", "[LExperience/Corba/StructuresDefinition/SensorAnag;");
	jfieldID fidId = (*env)->GetFieldID(env, clsSensor, "m_iStationId", "I");
	for (int i = 0; i < n; i++)
	{
		afV[i] = UNDEF;
		int bPlaced = 0;
		for (int s = 0; s < nStations && !bPlaced; s++)
		{
			jobject oStation = (*env)->GetObjectArrayElement(env, aoStations, s);
			jobjectArray aoSensors = (*env)->GetObjectField(env, oStation, fidSensors);
			for (int k = 0; k < (*env)->GetArrayLength(env, aoSensors) && !bPlaced; k++)
				if ((*env)->GetIntField(env, (*env)->GetObjectArrayElement(env, aoSensors, k), fidId) == aiCodes[i])
				{
					afX[i] = (*env)->GetFloatField(env, oStation, fidLon);
					afY[i] = (*env)->GetFloatField(env, oStation, fidLat);
					bPlaced = 1;
				}
		}
		jfloatArray jData = (*env)->GetObjectArrayElement(env, aafData, i);
		int iLen = jData ? (*env)->GetArrayLength(env, jData) : 0;
		float *af = jData ? (*env)->GetFloatArrayElements(env, jData, NULL) : NULL;
		float fSum = 0, fHour = 0, fMaxHour = 0;
		int bSome = 0, iHour = -1;
		for (int k = 0; k < iLen; k++)
		{
			int t = aiStart[i] + k * aiStep[i];
			if (t <= iBegin || t > iEnd || af[k] <= UNDEF)
				continue;
			int h = (t - 1) / 3600;
			fHour = h == iHour ? fHour + af[k] : af[k];
			iHour = h;
			fMaxHour = fmaxf(fMaxHour, fHour);
			fSum += af[k];
			bSome = 1;
		}
		if (af)
			(*env)->ReleaseFloatArrayElements(env, jData, af, JNI_ABORT);
		if (bPlaced && bSome && !(bFilter && fMaxHour > fLimit))
		{
			afV[i] = fSum;
			iValid++;
		}
	}
	int nx = Dim(fLonLeft, fLonRight, fLonStep), ny = Dim(fLatBottom, fLatTop, fLatStep);
	float *afOut = malloc(sizeof(float) * nx * ny);
	int *aiNearest = malloc(sizeof(int) * nx * ny);
	Grid(afX, afY, afV, n, fLonLeft, fLonStep, nx, fLatBottom, fLatStep, ny, fRadius, 0, fUndef, afOut, aiNearest);
	for (int c = 0; c < nx * ny; c++)
		aiNearest[c] = aiNearest[c] < 0 ? -1 : aiCodes[aiNearest[c]];
	jintArray jMatrix = (*env)->NewIntArray(env, nx * ny);
	(*env)->SetIntArrayRegion(env, jMatrix, 0, nx * ny, aiNearest);
	(*env)->SetObjectField(env, oSensorMatrix, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, oSensorMatrix), "value", "[I"), jMatrix);
	SetInt(env, oxDim, nx);
	SetInt(env, oyDim, ny);
	SetInt(env, oNumValid, iValid);
	SetInt(env, oNumTotal, n);
	jfloatArray aRet = (*env)->NewFloatArray(env, nx * ny);
	(*env)->SetFloatArrayRegion(env, aRet, 0, nx * ny, afOut);
	(*env)->ReleaseIntArrayElements(env, jCodes, aiCodes, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, jStart, aiStart, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, jStep, aiStep, JNI_ABORT);
	free(afX);
	free(afY);
	free(afV);
	free(afOut);
	free(aiNearest);
	return aRet;
}
