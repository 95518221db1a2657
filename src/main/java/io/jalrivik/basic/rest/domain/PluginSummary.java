package io.jalrivik.basic.rest.domain;

import java.util.List;

import lombok.Data;

/**
 * A plugin enabled for the store, by id (for example "Applova-Rewards"), with its settings.
 */
@Data
public class PluginSummary {
    private String id;
    private List<AdditionalInfo> additionalInfos;

    @Data
    public static class AdditionalInfo {
        private String name;
        private String value;
    }

    /**
     * Plugins the app checks by constant.
     */
    public enum PlugIn {
        APPLOVA_ORDER_THROTTLING("Applova-Order-Throttling");

        private final String id;

        PlugIn(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
