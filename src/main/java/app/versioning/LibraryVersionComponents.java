/*
 * Builds component-framework entries that each add one LibraryVersion to a shared set. The version
 * is either a fixed string or one an extractor computes from the Context when the component is
 * created.
 */
package app.versioning;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponents {
   public static Component<?> libraryVersionComponent(String library, String version) {
      // The value is created now, so the component only hands back this prebuilt object.
      return Component.intoSet(LibraryVersion.create(library, version), LibraryVersion.class);
   }

   public static Component<?> fromContext(String library, VersionExtractor<Context> extractor) {
      // Context is declared required so that container.get(Context.class) in createLibraryInfo can
      // supply it; the extractor runs only when the factory is invoked.
      return Component.intoSetBuilder(LibraryVersion.class).add(Dependency.required(Context.class)).factory(container -> LibraryVersionComponents.createLibraryInfo(library, extractor, container)).build();
   }

   private static LibraryVersion createLibraryInfo(String library, VersionExtractor extractor, ComponentContainer container) {
      // Whatever the extractor returns, null included, is passed straight to
      // LibraryVersion.create.
      return LibraryVersion.create(library, extractor.extract((Context)container.get(Context.class)));
   }

   public interface VersionExtractor<T> {
      String extract(T value);
   }
}
