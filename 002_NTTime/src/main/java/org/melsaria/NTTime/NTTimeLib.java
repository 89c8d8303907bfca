/*
 * Wraps a 32-bit Windows native library through JNA behind one shared object. getInstance creates
 * that object once, and its constructor runs GetLib. GetLib copies the DLL from the classpath into
 * a new temp directory and records its path in libAddress. The CLibrary interface loads the DLL
 * from libAddress when it is first touched, which is on the first wrapper call, so getInstance
 * must run before any native call. Each wrapper locks the shared instance and passes its arguments
 * and the native result code straight through, except NTTimeGetUid, which copies through a buffer
 * of its own.
 */
package org.melsaria.NTTime;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NTTimeLib {
    public int NTTimeFind(String appID, int[] nKeyhandles, int[] nKeyNum) {
        // Locking the one shared instance stops native calls on different threads from running at
        // the same time, and every wrapper below uses the same lock.
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeFind(appID, nKeyhandles, nKeyNum);
        }
    }
    public int NTTimeGetUid(int nKeyhandles, byte[] UID) {
        // A null UID, or one shorter than 32 bytes, gets -1 without reaching native code, so a
        // 16-byte array returns -1.
        if (UID == null || UID.length < 32)
            return -1;
        synchronized (instance) {
            // the native call fills a 64 byte array; only the first 32 bytes are returned
            byte[] buffer = new byte[64];
            int result = CLibrary.INSTANCE.NTTimeGetUid(nKeyhandles, buffer);
            // Only a zero result counts as success; on any other code UID is left untouched and
            // the code is returned as is.
            if (result == 0)
                System.arraycopy(buffer, 0, UID, 0, 32);
            return result;
        }
    }
    public int NTTimeLogin(int nKeyhandles, String ucBuffer) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeLogin(nKeyhandles, ucBuffer);
        }
    }
    public int NTTimeGetTimer(int nKeyhandles, byte[] ucDataTime) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeGetTimer(nKeyhandles, ucDataTime);
        }
    }
    public int NTTimeGetExpirationTimer(int nKeyhandles, byte[] ucDataTime) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeGetExpirationTimer(nKeyhandles, ucDataTime);
        }
    }
    public int NTTimeWriteFile(int nKeyhandles, int ulAddress, int ulLen, byte[] pBuffer) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeWriteFile(nKeyhandles, ulAddress, ulLen, pBuffer);
        }
    }
    public int NTTimeReadFile(int nKeyhandles, int ulAddress, int ulLen, byte[] pBuffer) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeReadFile(nKeyhandles, ulAddress, ulLen, pBuffer);
        }
    }
    public int NTTimeGetCount(int nKeyhandles, byte[] countValue) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeGetCount(nKeyhandles, countValue);
        }
    }
    public int NTTimeCountOnce(int nKeyhandles) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeCountOnce(nKeyhandles);
        }
    }
    public int NTTimeRequest(int nKeyhandles, byte[] ucDiv) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeRequest(nKeyhandles, ucDiv);
        }
    }

    public int NTTimeRegister(int nKeyhandles, String cRegister) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeRegister(nKeyhandles, cRegister);
        }
    }

    public int NTTimeCountRegister(int nKeyhandles, String cRegister) {
        synchronized (instance) {
            return CLibrary.INSTANCE.NTTimeCountRegister(nKeyhandles, cRegister);
        }
    }

    /**
     * This singleton is also the lock object for every native call, and it stays null until
     * getInstance runs.
     */
    private static NTTimeLib instance = null;

    /**
     * The class-level lock means two threads calling at once still receive the same object.
     */
    public static synchronized NTTimeLib getInstance() {
        if (instance == null) {
            instance = new NTTimeLib();
        }
        return instance;
    }

    // Private constructor
    private NTTimeLib() {
        // A failure here is only printed, so the object is still created and returned, with
        // libAddress left as GetLib had set it.
        try {
            GetLib();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private interface CLibrary extends Library {
        /**
         * This field is initialized when the interface is first used, not when NTTimeLib loads, so
         * libAddress must already hold the extracted DLL path by then.
         */
        CLibrary INSTANCE = Native.loadLibrary(libAddress, CLibrary.class);
        int NTTimeFind(String appID, int[] nKeyhandles, int[] nKeyNum);
        int NTTimeGetUid(int nKeyhandles, byte[] UID);
        int NTTimeLogin(int nKeyhandles, String ucBuffer);
        int NTTimeGetTimer(int nKeyhandles, byte[] ucDataTime);
        int NTTimeGetExpirationTimer(int nKeyhandles, byte[] ucDataTime);
        int NTTimeWriteFile(int nKeyhandles, int ulAddress, int ulLen, byte[] pBuffer);
        int NTTimeReadFile(int nKeyhandles, int ulAddress, int ulLen, byte[] pBuffer);
        int NTTimeGetCount(int nKeyhandles, byte[] countValue);
        int NTTimeCountOnce(int nKeyhandles);
        int NTTimeRequest(int nKeyhandles, byte[] ucDiv);
        int NTTimeRegister(int nKeyhandles, String cRegister);
        int NTTimeCountRegister(int nKeyhandles, String cRegister);
    }

    /**
     * Holds the full path of the extracted DLL, written by GetLib and read by CLibrary.INSTANCE.
     */
    private static String libAddress = null;

    private static synchronized void GetLib() throws Exception {
        // load library name based on OS and CPU
        String libname = null;
        String libOS = null;
        String systemType = System.getProperty("os.name");
        String cpu = System.getProperty("sun.arch.data.model");
        String nativeTempDir = System.getProperty("java.io.tmpdir");
        // Any os.name containing "win", in any letter case, counts as Windows; every other system
        // reaches the throw at the end.
        if (systemType.toLowerCase().indexOf("win") != -1) {
            // The file name and resource folder exist only for a 32-bit data model; any other throws.
            if ("32".equals(cpu)) {
                libname = "NTTimeAppDll.dll";
                libOS = "/org/melsaria/NTTime/lib/";
            } else {
                throw new Exception("Does not support " + cpu + "-bit " + systemType + " system");
            }
            // ensure end with path separator
            if (!nativeTempDir.endsWith("\\"))
                nativeTempDir += "\\";
            // extract into a newly created directory of its own below the temp dir
            File libDir = Files.createTempDirectory(Paths.get(nativeTempDir), "NTTime").toFile();
            // The DLL path is the new directory, then the platform separator, then the file name.
            libAddress = libDir.getPath() + File.separator + libname;
            InputStream in = null;
            BufferedInputStream reader = null;
            FileOutputStream writer = null;
            File extractedLibFile = new File(libAddress);
            if (extractedLibFile.getParentFile().exists()) {
                extractedLibFile.getParentFile().mkdirs();
            }

            // The directory was just created, so the file is normally absent and gets written
            // here.
            if (!extractedLibFile.exists()) {
                try {
		    in = NTTimeLib.class.getResourceAsStream(libOS+libname);
                    if (in == null) {
                        // fall back to a resource relative to this class
                        in = NTTimeLib.class.getResourceAsStream(libname);
                    }
                    reader = new BufferedInputStream(in);
                    writer = new FileOutputStream(extractedLibFile);

                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies in chunks of up to 1024 bytes until read reports end of stream, so a
                    // 2500-byte DLL goes over as 1024, 1024 and then 452 bytes.
                    while ((read = reader.read(buffer)) > 0) {
                        writer.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // An I/O error while copying is printed and not rethrown, so GetLib still
                    // returns with libAddress set.
                    e.printStackTrace();
                } finally {
                    // The streams are closed even after an error, and an exception from close
                    // itself propagates out of GetLib.
                    if (in != null) {
                        in.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        } else {
            // Reaching this branch means os.name did not contain "win", and the exception message
            // names that system.
            throw new Exception("Does not support " + systemType + " system");
        }
    }
}
