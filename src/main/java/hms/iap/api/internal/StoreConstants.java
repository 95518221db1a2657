/*
 * Gathers store constants derived from IapSdkInfo; SimulatorConnection compares an installed
 * simulator's version code against minVersionCode.
 */
package hms.iap.api.internal;

final class StoreConstants {

    static final int sdkVersion = IapSdkInfo.sdkVersion;
    static final int minVersionCode = IapSdkInfo.minVersionCode;
    static final String missingMessage = "Missing " + IapSdkInfo.storeName;
    static final String upgradeMessage = "To continue with this in-app purchase, you should have the latest " + IapSdkInfo.storeName + " installed in your device";
    static final String storeUrl = "market://details?id=" + IapSdkInfo.storePackage;

}
