/*
 * Looks up order head config entries on a BusinessInfo by the key's config name. A null
 * BusinessInfo or config list counts as disabled or gives "".
 */
package app.util;

import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

public class OrderHeadConfigHelper {
    /**
     * True only when some entry with this name has the value "true", case-sensitive; if names
     * repeat, any one "true" is enough.
     */
    public boolean isConfigEnabled(OrderConfigKey configKey, BusinessInfo businessInfo) {
        if (businessInfo == null || businessInfo.getOrderHeadConfigs() == null) {
            return false;
        }

        for (AdditionalInfo orderHeadConfig : businessInfo.getOrderHeadConfigs()) {
            if (orderHeadConfig.getName().equals(configKey.toString()) && "true".equals(orderHeadConfig.getValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the value of the first entry whose name matches, as stored; otherwise "".
     */
    public String getConfigValue(OrderConfigKey configKey, BusinessInfo businessInfo) {
        if (businessInfo == null || businessInfo.getOrderHeadConfigs() == null) {
            return "";
        }
        for (AdditionalInfo orderHeadConfig : businessInfo.getOrderHeadConfigs()) {
            if (orderHeadConfig.getName().equals(configKey.toString())) {
                return orderHeadConfig.getValue();
            }
        }

        return "";
    }
}
