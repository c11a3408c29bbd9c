/*
 * Gets a Windows process ID in two steps: it reads the native handle stored in the private handle
 * field of the process object, then passes that handle to the Kernel32 GetProcessId function
 * through JNA. Only the two listed Windows process class names are claimed. Any error in either
 * step becomes a SystemException.
 */
package ru.cyvovex.system.process.id;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.Field;

import ru.cyvovex.system.core.exception.SystemException;

public class PidFetcherWindowsOverJNA implements PidFetcher {
    @Override
    public boolean isSupported(Process process) {
        String className = process.getClass().getName();
        return className.equals("java.lang.Win32Process") ||
               className.equals("java.lang.ProcessImpl");
    }

    @Override
    public long getPid(Process process) throws SystemException {
        return getPidFromHandleJna(getProcessHandle(process));
    }

    private long getProcessHandle(Process process) throws SystemException {
        try {
            Field handleField = process.getClass().getDeclaredField("handle");
            handleField.setAccessible(true);
            return handleField.getLong(process);
        } catch (Throwable e) {
            throw new SystemException("Failed to access handle field", e);
        }
    }

    private long getPidFromHandleJna(long handleId) throws SystemException {
        try {
            WinNT.HANDLE handle = new WinNT.HANDLE();
            // Wraps the raw handle value as a pointer constant so JNA can pass it as a HANDLE
            // argument.
            handle.setPointer(Pointer.createConstant(handleId));
            return Kernel32.INSTANCE.GetProcessId(handle);
        } catch (Throwable e) {
            throw new SystemException("Failed to access GetProcessId in Kernel32", e);
        }
    }
}
