/*
 * Registers SDK levels with SdkLevelRegistry once, when the class initializes on a device at API
 * 30 or above. It also tells whether the device runs S, judging an API 30 build by its codename.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public abstract class DeviceVersion {
   // Read by other classes to make sure this class has been initialized.
   public static final int INIT_MARKER;

   static {
      INIT_MARKER = 0;
      int sdkInt = Build.VERSION.SDK_INT;
      SdkLevelRegistry registry = SdkLevelRegistry.INSTANCE;
      if (sdkInt >= 30) {
         registry.register(30);
      }
      if (sdkInt >= 30) {
         registry.register(31);
      }
      if (sdkInt >= 30) {
         registry.register(33);
      }
      if (sdkInt >= 30) {
         registry.register(1000000);
      }
   }

   public static final boolean isAtLeastSdkS() {
      if (Build.VERSION.SDK_INT >= 31) {
         return true;
      } else if (Build.VERSION.SDK_INT < 30) {
         return false;
      } else {
         String codeName = Build.VERSION.CODENAME;
         return isPreviewAtLeast("S", codeName);
      }
   }

   public static final boolean isPreviewAtLeast(String prefix, String codeName) {
      boolean result = false;
      // Compares case-insensitively and lexicographically, so codename S or T against prefix S
      // gives true, R gives false, and a release build reporting REL always gives false.
      if (!"REL".equals(codeName) && codeName.toUpperCase(Locale.ROOT).compareTo(prefix.toUpperCase(Locale.ROOT)) >= 0) {
         result = true;
      }
      return result;
   }
}
