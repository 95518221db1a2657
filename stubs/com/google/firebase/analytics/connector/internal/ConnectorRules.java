// Stand-in for the origin/event/user-property rule checks that firebase-analytics' connector applies
// before handing calls from other Firebase SDKs to measurement (an obfuscated internal class of the
// firebase-analytics AAR, not served). Calls from the measurement SDK's own origins are refused,
// reserved event names and parameters are refused, and campaign events get their origin recorded.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ConnectorRules {
    /** Origins used by measurement itself; other SDKs must not log under them. */
    private static final Set<String> RESERVED_ORIGINS = new HashSet<>(Arrays.asList("auto", "app", "am"));
    /** Event names only measurement itself may log. */
    private static final Set<String> RESERVED_EVENTS = new HashSet<>(Arrays.asList(
            "_e", "_f", "_iap", "_s", "_au", "_ui", "_cd", "_in", "_xa", "_xu", "_aq", "_aa", "_ai",
            "_ac", "campaign_details", "_ug", "_iapx", "_exp_set", "_exp_clear", "_exp_activate",
            "_exp_timeout", "_exp_expire"));
    /** Parameters only measurement itself may set. */
    private static final Set<String> RESERVED_PARAMS = new HashSet<>(Arrays.asList("_r", "_dbg"));
    /** Campaign event, and the origins allowed to log it. */
    private static final String CAMPAIGN_EVENT = "_cmp";
    private static final Set<String> CAMPAIGN_ORIGINS = new HashSet<>(Arrays.asList("fcm", "fdl", "fiam"));
    private static final String CAMPAIGN_INFO_SOURCE = "_cis";

    private ConnectorRules() {
    }

    public static boolean isOriginAllowed(String origin) {
        return origin != null && !origin.isEmpty() && !RESERVED_ORIGINS.contains(origin);
    }

    public static boolean isEventAllowed(String name, Bundle params) {
        if (name == null || name.isEmpty() || RESERVED_EVENTS.contains(name)) {
            return false;
        }
        if (params != null) {
            for (String key : RESERVED_PARAMS) {
                if (params.containsKey(key)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A campaign event is taken only from the SDKs that run campaigns. */
    public static boolean isEventAllowedForOrigin(String origin, String name, Bundle params) {
        if (!CAMPAIGN_EVENT.equals(name)) {
            return true;
        }
        return CAMPAIGN_ORIGINS.contains(origin) && params != null && !params.containsKey(CAMPAIGN_INFO_SOURCE);
    }

    /** Records which SDK a campaign event came from. */
    public static void applyOriginRules(String origin, String name, Bundle params) {
        if (CAMPAIGN_EVENT.equals(name) && params != null) {
            params.putString(CAMPAIGN_INFO_SOURCE, origin + "_integration");
        }
    }

    /** Names starting with "_" are measurement's own, except the ones the given SDKs set. */
    public static boolean isUserPropertyAllowed(String origin, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        if (!name.startsWith("_")) {
            return true;
        }
        if ("_ce1".equals(name) || "_ce2".equals(name)) {
            return "fcm".equals(origin) || "frc".equals(origin);
        }
        if ("_ln".equals(name)) {
            return "fcm".equals(origin) || "fiam".equals(origin);
        }
        return false;
    }
}
