/*
 * Produces a user-agent string of library versions. component() declares a dependency on the set
 * of all LibraryVersion entries, and create formats that set once into versionInfo. getUserAgent
 * appends the versions held by VersionRegistry, read fresh on each call.
 */
package app.versioning;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionInfo implements UserAgentSource {
   private final String versionInfo;
   private final VersionRegistry heartBeatController;

   LibraryVersionInfo(Set<LibraryVersion> versions, VersionRegistry heartBeatController) {
      // Formatted once, so later changes to the set are not reflected in versionInfo.
      this.versionInfo = formatVersions(versions);
      this.heartBeatController = heartBeatController;
   }

   public static Component<UserAgentSource> component() {
      return Component.builder(UserAgentSource.class).add(Dependency.setOf(LibraryVersion.class)).factory(container -> create(container)).build();
   }

   private static UserAgentSource create(ComponentContainer container) {
      return new LibraryVersionInfo(container.setOf(LibraryVersion.class), VersionRegistry.getInstance());
   }

   // Joins entries as "name/version", separated by spaces
   private static String formatVersions(Set<LibraryVersion> versions) {
      // For example, {a 1.0, b 2} gives "a/1.0 b/2" in the set's iteration order; an empty set
      // gives "".
      StringBuilder builder = new StringBuilder();
      Iterator<LibraryVersion> iterator = versions.iterator();

      while (iterator.hasNext()) {
         LibraryVersion library = iterator.next();
         builder.append(library.getLibraryName()).append('/');
         builder.append(library.getVersion());
         // The space is added only when another entry follows, so there is no trailing space.
         if (iterator.hasNext()) {
            builder.append(' ');
         }
      }

      return builder.toString();
   }

   @Override
   public String getUserAgent() {
      // The registry is read on each call: with none registered the cached string is returned
      // alone; otherwise, e.g. "a/1.0" plus registry entry x/3 gives "a/1.0 x/3".
      return this.heartBeatController.getVersions().isEmpty() ? this.versionInfo : this.versionInfo + ' ' + formatVersions(this.heartBeatController.getVersions());
   }
}
