/*
 * TimeSeriesSupplier: archivio di TimeSeries su SQLite (tabella "Dati", immagine compressa con zlib),
 * il cui file e' indicato da SqliteDatabase in /usr/local/bin/Experience/etc/expTimeSeries.conf.
 * Gli stessi lavori di GetReferenceDatesBetween, GetRecordData e RestoreRecordData per
 * pg_TimeSeriesSupplier passano dalla java.sql.Connection dell'oggetto.
 */
#include <jni.h>
#include <sqlite3.h>
#include <zlib.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "Settings.h"

#define CONFIG_FILE "/usr/local/bin/Experience/etc/expTimeSeries.conf"
#define MAX_DELETE_BY_PROCEDURE 30
#define CLS_TS "Experience/NativeInterfaces/TimeSeriesSupplier/TimeSeriesSupplier"
#define CLS_KEY CLS_TS "$TimeSeries_PrimaryKey"
#define CLS_RECORD "Experience/Lib/TimeSeries/TimeSeriesRecord"
#define SIG_RECORD "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;[BI)V"

static const char *CREATE_DATI =
	"CREATE TABLE IF NOT EXISTS Dati (dateref INTEGER NOT NULL, nomesezione TEXT NOT NULL, nomeproced TEXT NOT NULL,"
	" nomescenario TEXT NOT NULL, timestamp INTEGER NOT NULL, timestamp_insertion INTEGER NOT NULL, gateway TEXT,"
	" ComprImage BLOB NOT NULL, UncompressSize INTEGER NOT NULL)";

static void ThrowRuntime(JNIEnv *env, const char *sMessage)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), sMessage);
}

/* Reads SqliteDatabase from the settings file and opens the store, creating "Dati" when missing. */
static sqlite3 *OpenStore(JNIEnv *env)
{
	char sPath[1024] = "";
	if (!ReadSetting(CONFIG_FILE, "SqliteDatabase", sPath, sizeof(sPath)))
	{
		ThrowRuntime(env, "TimeSeriesSupplier: SqliteDatabase non definito in " CONFIG_FILE);
		return NULL;
	}
	sqlite3 *db = NULL;
	if (sPath[0] == 0 || sqlite3_open(sPath, &db) != SQLITE_OK || sqlite3_exec(db, CREATE_DATI, NULL, NULL, NULL) != SQLITE_OK)
	{
		char sMsg[1200];
		snprintf(sMsg, sizeof(sMsg), "TimeSeriesSupplier: archivio SQLite non apribile: '%s'", sPath);
		sqlite3_close(db);
		ThrowRuntime(env, sMsg);
		return NULL;
	}
	sqlite3_busy_timeout(db, 5000);
	return db;
}

static void BindString(JNIEnv *env, sqlite3_stmt *stmt, int iIdx, jstring s)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	sqlite3_bind_text(stmt, iIdx, c, -1, SQLITE_TRANSIENT);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static int IsWildcard(JNIEnv *env, jstring s)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	int bRet = strcmp(c, "-1") == 0;
	(*env)->ReleaseStringUTFChars(env, s, c);
	return bRet;
}

/* Appends "AND column=?" for each key part that is not the "-1" wildcard, then binds them from iFirst. */
static int KeyFilter(JNIEnv *env, char *sSQL, size_t n, jstring sSez, jstring sProc, jstring sScen, jstring aBind[3])
{
	static const char *asCols[3] = { "nomesezione", "nomeproced", "nomescenario" };
	jstring aKey[3] = { sSez, sProc, sScen };
	int iNum = 0;
	for (int i = 0; i < 3; i++)
		if (!IsWildcard(env, aKey[i]))
		{
			strncat(sSQL, " AND ", n - strlen(sSQL) - 1);
			strncat(sSQL, asCols[i], n - strlen(sSQL) - 1);
			strncat(sSQL, "=?", n - strlen(sSQL) - 1);
			aBind[iNum++] = aKey[i];
		}
	return iNum;
}

JNIEXPORT jobjectArray JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_TimeSeriesSupplier_Query(JNIEnv *env, jobject self,
	jstring sSez, jstring sProc, jstring sScen, jint iFrom, jint iTo)
{
	sqlite3 *db = OpenStore(env);
	if (db == NULL)
		return NULL;
	char sSQL[512] = "SELECT nomesezione, nomeproced, nomescenario, dateref, timestamp FROM Dati WHERE dateref>=? AND dateref<=?";
	jstring aBind[3];
	int iNum = KeyFilter(env, sSQL, sizeof(sSQL), sSez, sProc, sScen, aBind);
	strncat(sSQL, " ORDER BY dateref, timestamp DESC", sizeof(sSQL) - strlen(sSQL) - 1);
	sqlite3_stmt *stmt;
	sqlite3_prepare_v2(db, sSQL, -1, &stmt, NULL);
	sqlite3_bind_int(stmt, 1, iFrom == -1 ? 0 : iFrom);
	sqlite3_bind_int(stmt, 2, iTo == -1 ? 0x7fffffff : iTo);
	for (int i = 0; i < iNum; i++)
		BindString(env, stmt, i + 3, aBind[i]);

	jclass clsKey = (*env)->FindClass(env, CLS_KEY);
	jmethodID ctor = (*env)->GetMethodID(env, clsKey, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)V");
	int iCount = 0, iSize = 16;
	jobject *aKeys = malloc(sizeof(jobject) * iSize);
	while (sqlite3_step(stmt) == SQLITE_ROW)
	{
		if (iCount == iSize)
			aKeys = realloc(aKeys, sizeof(jobject) * (iSize *= 2));
		aKeys[iCount++] = (*env)->NewObject(env, clsKey, ctor,
			(*env)->NewStringUTF(env, (const char *) sqlite3_column_text(stmt, 0)),
			(*env)->NewStringUTF(env, (const char *) sqlite3_column_text(stmt, 1)),
			(*env)->NewStringUTF(env, (const char *) sqlite3_column_text(stmt, 2)),
			sqlite3_column_int(stmt, 3), sqlite3_column_int(stmt, 4));
	}
	sqlite3_finalize(stmt);
	sqlite3_close(db);
	jobjectArray aRet = (*env)->NewObjectArray(env, iCount, clsKey, NULL);
	for (int i = 0; i < iCount; i++)
		(*env)->SetObjectArrayElement(env, aRet, i, aKeys[i]);
	free(aKeys);
	return aRet;
}

JNIEXPORT jint JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_TimeSeriesSupplier_GetLatestDateRefAvailable(JNIEnv *env, jobject self,
	jstring sSez, jstring sProc, jstring sScen)
{
	sqlite3 *db = OpenStore(env);
	if (db == NULL)
		return -1;
	char sSQL[256] = "SELECT MAX(dateref) FROM Dati WHERE 1=1";
	jstring aBind[3];
	int iNum = KeyFilter(env, sSQL, sizeof(sSQL), sSez, sProc, sScen, aBind);
	sqlite3_stmt *stmt;
	sqlite3_prepare_v2(db, sSQL, -1, &stmt, NULL);
	for (int i = 0; i < iNum; i++)
		BindString(env, stmt, i + 1, aBind[i]);
	jint iRet = sqlite3_step(stmt) == SQLITE_ROW ? sqlite3_column_int(stmt, 0) : -1;
	sqlite3_finalize(stmt);
	sqlite3_close(db);
	return iRet;
}

static int InsertRow(sqlite3 *db, int iDateRef, const char *sSez, const char *sProc, const char *sScen, int iTimestamp,
	int iTimestampInsertion, const char *sGateway, const void *pImage, int iImageLength, int iUncompressSize)
{
	sqlite3_stmt *stmt;
	int iRet = sqlite3_prepare_v2(db, "INSERT INTO Dati VALUES(?,?,?,?,?,?,?,?,?)", -1, &stmt, NULL);
	if (iRet != SQLITE_OK)
		return iRet;
	sqlite3_bind_int(stmt, 1, iDateRef);
	sqlite3_bind_text(stmt, 2, sSez, -1, SQLITE_TRANSIENT);
	sqlite3_bind_text(stmt, 3, sProc, -1, SQLITE_TRANSIENT);
	sqlite3_bind_text(stmt, 4, sScen, -1, SQLITE_TRANSIENT);
	sqlite3_bind_int(stmt, 5, iTimestamp);
	sqlite3_bind_int(stmt, 6, iTimestampInsertion);
	sqlite3_bind_text(stmt, 7, sGateway, -1, SQLITE_TRANSIENT);
	sqlite3_bind_blob(stmt, 8, pImage, iImageLength, SQLITE_TRANSIENT);
	sqlite3_bind_int(stmt, 9, iUncompressSize);
	iRet = sqlite3_step(stmt);
	sqlite3_finalize(stmt);
	return iRet == SQLITE_DONE ? SQLITE_OK : iRet;
}

JNIEXPORT jint JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_TimeSeriesSupplier__1Insert(JNIEnv *env, jobject self,
	jint iDateRef, jstring sSez, jstring sProc, jstring sScen, jint iTimestamp, jstring sGateway, jstring sSerialized)
{
	sqlite3 *db = OpenStore(env);
	if (db == NULL)
		return -1;
	const char *cSer = (*env)->GetStringUTFChars(env, sSerialized, NULL);
	uLong lSize = strlen(cSer);
	uLongf lComprSize = compressBound(lSize);
	Bytef *pCompr = malloc(lComprSize);
	int iRet = compress2(pCompr, &lComprSize, (const Bytef *) cSer, lSize, Z_BEST_COMPRESSION) == Z_OK ? SQLITE_OK : -1;
	(*env)->ReleaseStringUTFChars(env, sSerialized, cSer);
	if (iRet == SQLITE_OK)
	{
		const char *cSez = (*env)->GetStringUTFChars(env, sSez, NULL);
		const char *cProc = (*env)->GetStringUTFChars(env, sProc, NULL);
		const char *cScen = (*env)->GetStringUTFChars(env, sScen, NULL);
		const char *cGw = (*env)->GetStringUTFChars(env, sGateway, NULL);
		iRet = InsertRow(db, iDateRef, cSez, cProc, cScen, iTimestamp, iTimestamp, cGw, pCompr, (int) lComprSize, (int) lSize);
		(*env)->ReleaseStringUTFChars(env, sSez, cSez);
		(*env)->ReleaseStringUTFChars(env, sProc, cProc);
		(*env)->ReleaseStringUTFChars(env, sScen, cScen);
		(*env)->ReleaseStringUTFChars(env, sGateway, cGw);
	}
	free(pCompr);
	sqlite3_close(db);
	return iRet;
}

JNIEXPORT jobject JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_TimeSeriesSupplier__1GetLastAt(JNIEnv *env, jobject self,
	jint iDateRef, jstring sSez, jstring sProc, jstring sScen, jint iAt)
{
	sqlite3 *db = OpenStore(env);
	if (db == NULL)
		return NULL;
	sqlite3_stmt *stmt;
	sqlite3_prepare_v2(db, "SELECT timestamp, timestamp_insertion, ComprImage, UncompressSize, gateway FROM Dati WHERE dateref=?"
		" AND nomesezione=? AND nomeproced=? AND nomescenario=? AND timestamp<=? ORDER BY timestamp DESC LIMIT 1", -1, &stmt, NULL);
	sqlite3_bind_int(stmt, 1, iDateRef);
	BindString(env, stmt, 2, sSez);
	BindString(env, stmt, 3, sProc);
	BindString(env, stmt, 4, sScen);
	sqlite3_bind_int(stmt, 5, iAt);
	jobject oRet = NULL;
	if (sqlite3_step(stmt) == SQLITE_ROW)
	{
		uLongf lSize = (uLongf) sqlite3_column_int(stmt, 3);
		char *sText = malloc(lSize + 1);
		if (uncompress((Bytef *) sText, &lSize, sqlite3_column_blob(stmt, 2), sqlite3_column_bytes(stmt, 2)) == Z_OK)
		{
			sText[lSize] = 0;
			jclass cls = (*env)->GetObjectClass(env, self);
			jmethodID fill = (*env)->GetMethodID(env, cls, "__FillTimeSeriesObject",
				"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;III)LExperience/Lib/TimeSeries/TimeSeriesIrr;");
			const char *cGw = (const char *) sqlite3_column_text(stmt, 4);
			oRet = (*env)->CallObjectMethod(env, self, fill, sSez, sProc, sScen, (*env)->NewStringUTF(env, sText),
				(*env)->NewStringUTF(env, cGw ? cGw : ""), iDateRef, sqlite3_column_int(stmt, 0), sqlite3_column_int(stmt, 1));
		}
		free(sText);
	}
	sqlite3_finalize(stmt);
	sqlite3_close(db);
	return oRet;
}

static jintArray IntArray(JNIEnv *env, int *ai, int n)
{
	jintArray aRet = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, aRet, 0, n, ai);
	return aRet;
}

JNIEXPORT jintArray JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_TimeSeriesSupplier_GetReferenceDatesBetween(JNIEnv *env, jobject self,
	jint iFrom, jint iTo)
{
	sqlite3 *db = OpenStore(env);
	if (db == NULL)
		return NULL;
	sqlite3_stmt *stmt;
	sqlite3_prepare_v2(db, "SELECT DISTINCT dateref FROM Dati WHERE dateref>=? AND dateref<=? ORDER BY dateref", -1, &stmt, NULL);
	sqlite3_bind_int(stmt, 1, iFrom);
	sqlite3_bind_int(stmt, 2, iTo);
	int iCount = 0, iSize = 16;
	int *ai = malloc(sizeof(int) * iSize);
	while (sqlite3_step(stmt) == SQLITE_ROW)
	{
		if (iCount == iSize)
			ai = realloc(ai, sizeof(int) * (iSize *= 2));
		ai[iCount++] = sqlite3_column_int(stmt, 0);
	}
	sqlite3_finalize(stmt);
	sqlite3_close(db);
	jintArray aRet = IntArray(env, ai, iCount);
	free(ai);
	return aRet;
}

JNIEXPORT jobjectArray JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_TimeSeriesSupplier_GetRecordData(JNIEnv *env, jobject self, jint iDateRef)
{
	sqlite3 *db = OpenStore(env);
	if (db == NULL)
		return NULL;
	sqlite3_stmt *stmt;
	sqlite3_prepare_v2(db, "SELECT dateref, nomesezione, nomeproced, nomescenario, timestamp, timestamp_insertion, gateway, ComprImage,"
		" UncompressSize FROM Dati WHERE dateref=? ORDER BY nomesezione, nomeproced, nomescenario, timestamp", -1, &stmt, NULL);
	sqlite3_bind_int(stmt, 1, iDateRef);
	jclass cls = (*env)->FindClass(env, CLS_RECORD);
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", SIG_RECORD);
	int iCount = 0, iSize = 16;
	jobject *aRecords = malloc(sizeof(jobject) * iSize);
	while (sqlite3_step(stmt) == SQLITE_ROW)
	{
		if (iCount == iSize)
			aRecords = realloc(aRecords, sizeof(jobject) * (iSize *= 2));
		int iLen = sqlite3_column_bytes(stmt, 7);
		jbyteArray abImage = (*env)->NewByteArray(env, iLen);
		(*env)->SetByteArrayRegion(env, abImage, 0, iLen, sqlite3_column_blob(stmt, 7));
		const char *cGw = (const char *) sqlite3_column_text(stmt, 6);
		aRecords[iCount++] = (*env)->NewObject(env, cls, ctor, sqlite3_column_int(stmt, 0),
			(*env)->NewStringUTF(env, (const char *) sqlite3_column_text(stmt, 1)),
			(*env)->NewStringUTF(env, (const char *) sqlite3_column_text(stmt, 2)),
			(*env)->NewStringUTF(env, (const char *) sqlite3_column_text(stmt, 3)),
			sqlite3_column_int(stmt, 4), sqlite3_column_int(stmt, 5), cGw ? (*env)->NewStringUTF(env, cGw) : NULL,
			abImage, sqlite3_column_int(stmt, 8));
	}
	sqlite3_finalize(stmt);
	sqlite3_close(db);
	jobjectArray aRet = (*env)->NewObjectArray(env, iCount, cls, NULL);
	for (int i = 0; i < iCount; i++)
		(*env)->SetObjectArrayElement(env, aRet, i, aRecords[i]);
	free(aRecords);
	return aRet;
}

/* Record fields, in the order of the columns of "Dati". */
typedef struct
{
	jint iDateRef, iTimestamp, iTimestampInsertion, iUncompressSize;
	jstring sSez, sProc, sScen, sGateway;
	jbyteArray abImage;
} Record;

static void ReadRecord(JNIEnv *env, jobject oRec, Record *r)
{
	jclass cls = (*env)->FindClass(env, CLS_RECORD);
#define INT_FIELD(name) (*env)->GetIntField(env, oRec, (*env)->GetFieldID(env, cls, name, "I"))
#define OBJ_FIELD(name, sig) (*env)->GetObjectField(env, oRec, (*env)->GetFieldID(env, cls, name, sig))
	r->iDateRef = INT_FIELD("m_iDateRef");
	r->iTimestamp = INT_FIELD("m_iTimestamp");
	r->iTimestampInsertion = INT_FIELD("m_iTimestampInsertion");
	r->iUncompressSize = INT_FIELD("m_iUncompressSize");
	r->sSez = OBJ_FIELD("m_sNomeSezione", "Ljava/lang/String;");
	r->sProc = OBJ_FIELD("m_sNomeProcedura", "Ljava/lang/String;");
	r->sScen = OBJ_FIELD("m_sNomeScenario", "Ljava/lang/String;");
	r->sGateway = OBJ_FIELD("m_sGateway", "Ljava/lang/String;");
	r->abImage = OBJ_FIELD("m_abComprImage", "[B");
}

JNIEXPORT jint JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_TimeSeriesSupplier_RestoreRecordData(JNIEnv *env, jobject self, jobjectArray aRecords)
{
	sqlite3 *db = OpenStore(env);
	if (db == NULL)
		return -1;
	int iNum = (*env)->GetArrayLength(env, aRecords), iRet = SQLITE_OK;
	sqlite3_exec(db, "BEGIN", NULL, NULL, NULL);
	for (int i = 0; i < iNum && iRet == SQLITE_OK; i++)
	{
		Record r;
		ReadRecord(env, (*env)->GetObjectArrayElement(env, aRecords, i), &r);
		const char *cSez = (*env)->GetStringUTFChars(env, r.sSez, NULL);
		const char *cProc = (*env)->GetStringUTFChars(env, r.sProc, NULL);
		const char *cScen = (*env)->GetStringUTFChars(env, r.sScen, NULL);
		const char *cGw = r.sGateway ? (*env)->GetStringUTFChars(env, r.sGateway, NULL) : NULL;
		jbyte *pImage = (*env)->GetByteArrayElements(env, r.abImage, NULL);
		iRet = InsertRow(db, r.iDateRef, cSez, cProc, cScen, r.iTimestamp, r.iTimestampInsertion, cGw, pImage,
			(*env)->GetArrayLength(env, r.abImage), r.iUncompressSize);
		(*env)->ReleaseByteArrayElements(env, r.abImage, pImage, JNI_ABORT);
		(*env)->ReleaseStringUTFChars(env, r.sSez, cSez);
		(*env)->ReleaseStringUTFChars(env, r.sProc, cProc);
		(*env)->ReleaseStringUTFChars(env, r.sScen, cScen);
		if (cGw)
			(*env)->ReleaseStringUTFChars(env, r.sGateway, cGw);
	}
	sqlite3_exec(db, iRet == SQLITE_OK ? "COMMIT" : "ROLLBACK", NULL, NULL, NULL);
	sqlite3_close(db);
	return iRet == SQLITE_OK ? iNum : -1;
}

JNIEXPORT void JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_TimeSeriesSupplier_DeleteByKey(JNIEnv *env, jobject self,
	jint iDateRef, jstring sSez, jstring sProc, jstring sScen, jint iTimestamp)
{
	sqlite3 *db = OpenStore(env);
	if (db == NULL)
		return;
	sqlite3_stmt *stmt;
	sqlite3_prepare_v2(db, "DELETE FROM Dati WHERE dateref=? AND nomesezione=? AND nomeproced=? AND nomescenario=? AND timestamp=?", -1, &stmt, NULL);
	sqlite3_bind_int(stmt, 1, iDateRef);
	BindString(env, stmt, 2, sSez);
	BindString(env, stmt, 3, sProc);
	BindString(env, stmt, 4, sScen);
	sqlite3_bind_int(stmt, 5, iTimestamp);
	sqlite3_step(stmt);
	sqlite3_finalize(stmt);
	sqlite3_close(db);
}

JNIEXPORT void JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_TimeSeriesSupplier__1DeleteByProcedure(JNIEnv *env, jobject self, jstring sProc)
{
	sqlite3 *db = OpenStore(env);
	if (db == NULL)
		return;
	sqlite3_stmt *stmt;
	sqlite3_prepare_v2(db, "SELECT COUNT(*) FROM Dati WHERE nomeproced=?", -1, &stmt, NULL);
	BindString(env, stmt, 1, sProc);
	int iCount = sqlite3_step(stmt) == SQLITE_ROW ? sqlite3_column_int(stmt, 0) : 0;
	sqlite3_finalize(stmt);
	if (iCount > MAX_DELETE_BY_PROCEDURE)
		printf("DeleteByProcedure: piu' di %d righe da cancellare, nessuna cancellata\n", MAX_DELETE_BY_PROCEDURE);
	else
	{
		sqlite3_prepare_v2(db, "DELETE FROM Dati WHERE nomeproced=?", -1, &stmt, NULL);
		BindString(env, stmt, 1, sProc);
		sqlite3_step(stmt);
		sqlite3_finalize(stmt);
	}
	sqlite3_close(db);
}

/* ---- pg_TimeSeriesSupplier: the same jobs through the object's java.sql.Connection ---- */

static jobject CallObj(JNIEnv *env, jobject o, const char *sName, const char *sSig, ...)
{
	va_list args;
	va_start(args, sSig);
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), sName, sSig);
	jobject oRet = (*env)->CallObjectMethodV(env, o, m, args);
	va_end(args);
	return oRet;
}

static jint CallInt(JNIEnv *env, jobject o, const char *sName, const char *sSig, ...)
{
	va_list args;
	va_start(args, sSig);
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), sName, sSig);
	jint iRet = (*env)->CallIntMethodV(env, o, m, args);
	va_end(args);
	return iRet;
}

static jboolean CallBool(JNIEnv *env, jobject o, const char *sName, const char *sSig, ...)
{
	va_list args;
	va_start(args, sSig);
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), sName, sSig);
	jboolean bRet = (*env)->CallBooleanMethodV(env, o, m, args);
	va_end(args);
	return bRet;
}

static void CallVoid(JNIEnv *env, jobject o, const char *sName, const char *sSig, ...)
{
	va_list args;
	va_start(args, sSig);
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), sName, sSig);
	(*env)->CallVoidMethodV(env, o, m, args);
	va_end(args);
}

static jobject PgPrepare(JNIEnv *env, jobject self, const char *sSQL)
{
	jobject oConn = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "m_conn", "Ljava/sql/Connection;"));
	return CallObj(env, oConn, "prepareStatement", "(Ljava/lang/String;)Ljava/sql/PreparedStatement;", (*env)->NewStringUTF(env, sSQL));
}

#define PG_OK(env) (!(*env)->ExceptionCheck(env))

/* Prints and clears a pending SQLException, as the Java methods of pg_TimeSeriesSupplier do. */
static int PgFailed(JNIEnv *env)
{
	if (PG_OK(env))
		return 0;
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	return 1;
}
#define SET_INT(st, i, v) CallVoid(env, st, "setInt", "(II)V", (jint) (i), (jint) (v))
#define SET_STR(st, i, v) CallVoid(env, st, "setString", "(ILjava/lang/String;)V", (jint) (i), v)

JNIEXPORT jintArray JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_pg_1TimeSeriesSupplier_GetReferenceDatesBetween(JNIEnv *env, jobject self,
	jint iFrom, jint iTo)
{
	jobject st = PgPrepare(env, self, "SELECT DISTINCT dateref FROM \"Dati\" WHERE dateref>=? AND dateref<=? ORDER BY dateref");
	if (PgFailed(env))
		return NULL;
	SET_INT(st, 1, iFrom);
	SET_INT(st, 2, iTo);
	jobject rs = CallObj(env, st, "executeQuery", "()Ljava/sql/ResultSet;");
	int iCount = 0, iSize = 16;
	int *ai = malloc(sizeof(int) * iSize);
	while (PG_OK(env) && CallBool(env, rs, "next", "()Z"))
	{
		if (iCount == iSize)
			ai = realloc(ai, sizeof(int) * (iSize *= 2));
		ai[iCount++] = CallInt(env, rs, "getInt", "(I)I", 1);
	}
	jintArray aRet = PG_OK(env) ? IntArray(env, ai, iCount) : NULL;
	free(ai);
	if (PG_OK(env))
		CallVoid(env, st, "close", "()V");
	return PgFailed(env) ? NULL : aRet;
}

JNIEXPORT jobjectArray JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_pg_1TimeSeriesSupplier_GetRecordData(JNIEnv *env, jobject self, jint iDateRef)
{
	jobject st = PgPrepare(env, self, "SELECT dateref, nomesezione, nomeproced, nomescenario, timestamp, timestamp_insertion, gateway, ComprImage,"
		" UncompressSize FROM \"Dati\" WHERE dateref=? ORDER BY nomesezione, nomeproced, nomescenario, timestamp");
	if (PgFailed(env))
		return NULL;
	SET_INT(st, 1, iDateRef);
	jobject rs = CallObj(env, st, "executeQuery", "()Ljava/sql/ResultSet;");
	jclass cls = (*env)->FindClass(env, CLS_RECORD);
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", SIG_RECORD);
	jclass clsList = (*env)->FindClass(env, "java/util/ArrayList");
	jobject vct = (*env)->NewObject(env, clsList, (*env)->GetMethodID(env, clsList, "<init>", "()V"));
	const char *SIG_GET_STR = "(I)Ljava/lang/String;";
	while (PG_OK(env) && CallBool(env, rs, "next", "()Z"))
	{
		jobject oRec = (*env)->NewObject(env, cls, ctor, CallInt(env, rs, "getInt", "(I)I", 1),
			CallObj(env, rs, "getString", SIG_GET_STR, 2), CallObj(env, rs, "getString", SIG_GET_STR, 3),
			CallObj(env, rs, "getString", SIG_GET_STR, 4), CallInt(env, rs, "getInt", "(I)I", 5), CallInt(env, rs, "getInt", "(I)I", 6),
			CallObj(env, rs, "getString", SIG_GET_STR, 7), CallObj(env, rs, "getBytes", "(I)[B", 8), CallInt(env, rs, "getInt", "(I)I", 9));
		CallBool(env, vct, "add", "(Ljava/lang/Object;)Z", oRec);
	}
	if (PG_OK(env))
		CallVoid(env, st, "close", "()V");
	if (PgFailed(env))
		return NULL;
	return (jobjectArray) CallObj(env, vct, "toArray", "([Ljava/lang/Object;)[Ljava/lang/Object;", (*env)->NewObjectArray(env, 0, cls, NULL));
}

JNIEXPORT jint JNICALL Java_Experience_NativeInterfaces_TimeSeriesSupplier_pg_1TimeSeriesSupplier_RestoreRecordData(JNIEnv *env, jobject self, jobjectArray aRecords)
{
	jobject st = PgPrepare(env, self, "INSERT INTO \"Dati\" VALUES(?,?,?,?,?,?,?,?,?)");
	if (PgFailed(env))
		return -1;
	int iNum = (*env)->GetArrayLength(env, aRecords);
	for (int i = 0; i < iNum && PG_OK(env); i++)
	{
		Record r;
		ReadRecord(env, (*env)->GetObjectArrayElement(env, aRecords, i), &r);
		SET_INT(st, 1, r.iDateRef);
		SET_STR(st, 2, r.sSez);
		SET_STR(st, 3, r.sProc);
		SET_STR(st, 4, r.sScen);
		SET_INT(st, 5, r.iTimestamp);
		SET_INT(st, 6, r.iTimestampInsertion);
		SET_STR(st, 7, r.sGateway);
		CallVoid(env, st, "setBytes", "(I[B)V", (jint) 8, r.abImage);
		SET_INT(st, 9, r.iUncompressSize);
		CallInt(env, st, "executeUpdate", "()I");
	}
	if (PG_OK(env))
		CallVoid(env, st, "close", "()V");
	return PgFailed(env) ? -1 : iNum;
}
