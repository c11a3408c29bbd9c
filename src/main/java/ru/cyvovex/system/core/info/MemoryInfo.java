/*
 * Reads the machine's total physical memory from the JVM's operating-system bean and derives from
 * it a recommended memory size in megabytes.
 */
package ru.cyvovex.system.core.info;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

public class MemoryInfo {

    private MemoryInfo() {
        throw new IllegalStateException("Utility class");
    }

    public static long getSize() {
        OperatingSystemMXBean bean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // Bytes are divided by 1024 twice, truncating, so the result is in MiB.
        return bean.getTotalPhysicalMemorySize() / 1024 / 1024;
    }

    public static long getRecommendedSize() {
        long memorySize = getSize();

        // Thresholds step in thousands but results in multiples of 1024, giving about half the
        // total. For example, 16384 MiB is at least 16000, so it yields 8192, and 8100 MiB yields
        // 4096. Below 2000 MiB the total is returned unchanged.
        if (memorySize >= 16 * 1000) memorySize = 8 * 1024;
        else if (memorySize >= 14 * 1000) memorySize = 7 * 1024;
        else if (memorySize >= 12 * 1000) memorySize = 6 * 1024;
        else if (memorySize >= 10 * 1000) memorySize = 5 * 1024;
        else if (memorySize >= 8 * 1000) memorySize = 4 * 1024;
        else if (memorySize >= 6 * 1000) memorySize = 3 * 1024;
        else if (memorySize >= 4 * 1000) memorySize = 2 * 1024;
        else if (memorySize >= 2 * 1000) memorySize = 1024;

        return memorySize;
    }
}
