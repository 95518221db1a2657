/*
 * Returns the Kotlin runtime's version string, or null when the Kotlin class cannot be loaded and
 * NoClassDefFoundError is thrown.
 */
package app.versioning;

import kotlin.KotlinVersion;

public final class KotlinVersionHelper {
   public static String getKotlinVersion() {
      try {
         return KotlinVersion.CURRENT.toString();
      } catch (NoClassDefFoundError e) {
         return null;
      }
   }
}
