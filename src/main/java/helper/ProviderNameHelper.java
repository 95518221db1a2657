package helper;

/**
 * Formats the rewards provider name for the points messages of the success screen, where it fills
 * the {1} placeholder right after the points ("You earned 25 points{1}").
 */
public final class ProviderNameHelper {

    private ProviderNameHelper() {
    }

    /**
     * "fivestars" becomes " Fivestars": first letter upper case and a leading space, so the name
     * reads as its own word after the points. A null or blank name gives "", leaving the message
     * as it is.
     */
    public static String formatProviderName(String providerName) {
        if (providerName == null || providerName.trim().isEmpty()) {
            return "";
        }
        String name = providerName.trim();
        return " " + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
