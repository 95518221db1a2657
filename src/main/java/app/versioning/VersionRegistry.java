package app.versioning;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide registry of library versions registered outside the component set. LibraryVersionInfo
 * appends these to the user agent on every call, so later registrations show up.
 */
public final class VersionRegistry {
   private static volatile VersionRegistry instance;
   private final Set<LibraryVersion> versions = new HashSet<>();

   VersionRegistry() {
   }

   public static VersionRegistry getInstance() {
      if (instance == null) {
         synchronized (VersionRegistry.class) {
            if (instance == null) {
               instance = new VersionRegistry();
            }
         }
      }
      return instance;
   }

   public void registerVersion(String library, String version) {
      synchronized (versions) {
         versions.add(LibraryVersion.create(library, version));
      }
   }

   /** A snapshot: later registrations do not change a set already returned. */
   public Set<LibraryVersion> getVersions() {
      synchronized (versions) {
         return Collections.unmodifiableSet(new HashSet<>(versions));
      }
   }
}
