/*
 * Stand-in for the key's vendor library (NTTimeAppDll), not the vendor's code: it simulates one
 * attached USB licence key so that NTTimeLib and com.it.Test can run without the device. As the
 * stand-in of a licence device it accepts no login key and no register code, ever: login and both
 * register calls are always refused, so nothing behind the login is ever reached.
 * Built into libNTTimeAppDll.so and preloaded into the JVM (LD_PRELOAD), where JNA finds these
 * symbols once NTTimeLib has left the library path unset on a system other than Windows.
 */
#include <string.h>

/* The one simulated key: its handle and its own hardware id (serial). */
#define KEY_HANDLE 1
#define KEY_UID "STANDIN-NTTIME-KEY-0000000000001"

#define ERR_NO_SUCH_KEY 1
#define ERR_NOT_LOGGED_IN 2
#define ERR_REFUSED 3

/* An unknown handle gets "no such key"; the key's own handle gets err. */
static int for_key(int nKeyhandles, int err)
{
    return nKeyhandles == KEY_HANDLE ? err : ERR_NO_SUCH_KEY;
}

int NTTimeFind(const char *appID, int *nKeyhandles, int *nKeyNum)
{
    if (appID == NULL || appID[0] == '\0') {
        nKeyNum[0] = 0;
        return ERR_NO_SUCH_KEY;
    }
    nKeyhandles[0] = KEY_HANDLE;
    nKeyNum[0] = 1;
    return 0;
}

int NTTimeGetUid(int nKeyhandles, unsigned char *UID)
{
    if (nKeyhandles != KEY_HANDLE)
        return ERR_NO_SUCH_KEY;
    strncpy((char *) UID, KEY_UID, 64);
    return 0;
}

int NTTimeLogin(int nKeyhandles, const char *ucBuffer)
{
    return for_key(nKeyhandles, ERR_REFUSED);
}

int NTTimeGetTimer(int nKeyhandles, unsigned char *ucDataTime)
{
    return for_key(nKeyhandles, ERR_NOT_LOGGED_IN);
}

int NTTimeGetExpirationTimer(int nKeyhandles, unsigned char *ucDataTime)
{
    return for_key(nKeyhandles, ERR_NOT_LOGGED_IN);
}

int NTTimeWriteFile(int nKeyhandles, int ulAddress, int ulLen, unsigned char *pBuffer)
{
    return for_key(nKeyhandles, ERR_NOT_LOGGED_IN);
}

int NTTimeReadFile(int nKeyhandles, int ulAddress, int ulLen, unsigned char *pBuffer)
{
    return for_key(nKeyhandles, ERR_NOT_LOGGED_IN);
}

int NTTimeGetCount(int nKeyhandles, unsigned char *countValue)
{
    return for_key(nKeyhandles, ERR_NOT_LOGGED_IN);
}

int NTTimeCountOnce(int nKeyhandles)
{
    return for_key(nKeyhandles, ERR_NOT_LOGGED_IN);
}

int NTTimeRequest(int nKeyhandles, unsigned char *ucDiv)
{
    return for_key(nKeyhandles, ERR_NOT_LOGGED_IN);
}

int NTTimeRegister(int nKeyhandles, const char *cRegister)
{
    return for_key(nKeyhandles, ERR_REFUSED);
}

int NTTimeCountRegister(int nKeyhandles, const char *cRegister)
{
    return for_key(nKeyhandles, ERR_REFUSED);
}
