/* Reads the value of one "name = value" line of a settings file (names ignore case). */
#ifndef EXP_SETTINGS_H
#define EXP_SETTINGS_H
#include <stdio.h>
#include <string.h>
#include <strings.h>

static int ReadSetting(const char *sFile, const char *sName, char *sValue, size_t iSize)
{
	char sLine[1024];
	int bFound = 0;
	FILE *f = fopen(sFile, "r");
	if (f == NULL)
		return 0;
	while (fgets(sLine, sizeof(sLine), f))
	{
		char *pEq = strchr(sLine, '=');
		if (pEq == NULL)
			continue;
		*pEq = 0;
		char *sKey = sLine, *sVal = pEq + 1;
		while (*sKey == ' ' || *sKey == '\t') sKey++;
		for (char *p = sKey + strlen(sKey); p > sKey && (p[-1] == ' ' || p[-1] == '\t'); ) *--p = 0;
		while (*sVal == ' ' || *sVal == '\t') sVal++;
		for (char *p = sVal + strlen(sVal); p > sVal && strchr(" \t\r\n", p[-1]); ) *--p = 0;
		if (strcasecmp(sKey, sName) == 0)
		{
			snprintf(sValue, iSize, "%s", sVal);
			bFound = 1;
		}
	}
	fclose(f);
	return bFound;
}
#endif
