/*
 * Buckets the device's total memory into a year, reading ActivityManager memory info through the
 * config's activity manager.
 */
package com.NorviLin.device;

import android.app.ActivityManager;
import android.content.Context;

import com.NorviLin.core.AppConfig;

/**
 * The year a device's memory would have been high-end in: 2014 from 2 GB, 2013 from 1.5 GB,
 * 2012 from 1 GB, 2011 below.
 */
public final class DeviceYearClass {
    private static final long MB = 1024L * 1024L;

    public static int get(Context context, AppConfig config) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        config.getActivityManager().getMemoryInfo(memory);
        long total = memory.totalMem;
        // totalMem is in bytes and each threshold is inclusive: 1.8 GB is below 2048 MB but at
        // least 1536 MB, so it gives 2013.
        return total >= 2048 * MB ? 2014 : total >= 1536 * MB ? 2013 : total >= 1024 * MB ? 2012 : 2011;
    }
}
