/*
 * Reports whether the device's primary ABI is armeabi-v7a or x86.
 */
package com.lanvedor.util;

import android.os.Build;

public final class CpuAbiUtils {
   public static boolean isArmeabiOrX86() {
      String abi;
      // Only the first, preferred ABI is checked, so a device listing arm64-v8a first yields false
      // even if it also supports armeabi-v7a.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
         abi = Build.SUPPORTED_ABIS[0];
      } else {
         abi = Build.CPU_ABI;
      }

      boolean supported;
      if("armeabi-v7a".equals(abi) || "x86".equals(abi)) {
         supported = true;
      } else {
         supported = false;
      }

      return supported;
   }
}
