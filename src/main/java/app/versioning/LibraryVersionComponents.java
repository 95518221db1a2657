package app.versioning;

import android.content.Context;

import components.ComponentDefinition;
import components.ComponentDependency;
import components.ComponentProvider;

public class LibraryVersionComponents {
   /**
    * Contributes a fixed name and version to the LibraryVersion set.
    */
   public static ComponentDefinition<?> libraryVersionComponent(String library, String version) {
      return ComponentDefinition.intoSet(LibraryVersion.create(library, version), LibraryVersion.class);
   }

   /**
    * The version is computed only when this set entry is created, and a Context must be available
    * in the container.
    */
   public static ComponentDefinition<?> fromContext(String library, VersionExtractor<Context> extractor) {
      return ComponentDefinition.intoSetBuilder(LibraryVersion.class).add(ComponentDependency.required(Context.class)).factory(container -> LibraryVersionComponents.createLibraryInfo(library, extractor, container)).build();
   }

   private static LibraryVersion createLibraryInfo(String library, VersionExtractor extractor, ComponentProvider container) {
      return LibraryVersion.create(library, extractor.extract((Context)container.get(Context.class)));
   }

   public interface VersionExtractor<T> {
      String extract(T value);
   }
}
