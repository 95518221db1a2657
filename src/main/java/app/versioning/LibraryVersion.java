package app.versioning;

/**
 * A library name and its version, as contributed to the LibraryVersion component set and held by
 * VersionRegistry. Compared by value, so a set holds each name/version pair once.
 */
public final class LibraryVersion {
   private final String libraryName;
   private final String version;

   private LibraryVersion(String libraryName, String version) {
      if (libraryName == null) {
         throw new NullPointerException("Null libraryName");
      }
      if (version == null) {
         throw new NullPointerException("Null version");
      }
      this.libraryName = libraryName;
      this.version = version;
   }

   public static LibraryVersion create(String libraryName, String version) {
      return new LibraryVersion(libraryName, version);
   }

   public String getLibraryName() {
      return libraryName;
   }

   public String getVersion() {
      return version;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof LibraryVersion)) return false;
      LibraryVersion that = (LibraryVersion) o;
      return libraryName.equals(that.libraryName) && version.equals(that.version);
   }

   @Override
   public int hashCode() {
      return 31 * libraryName.hashCode() + version.hashCode();
   }

   @Override
   public String toString() {
      return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
   }
}
