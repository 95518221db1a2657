package app.versioning;

import runtime.RuntimeVersion;

public final class KotlinVersionHelper {
   public static String getKotlinVersion() {
      // Returns null when the runtime class is absent, instead of failing the caller.
      try {
         return RuntimeVersion.CURRENT.toString();
      } catch (NoClassDefFoundError e) {
         return null;
      }
   }
}
