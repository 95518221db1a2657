package io.jalrivik.basic.util.helper;

import h1.f_2;

import io.jalrivik.basic.rest.domain.cache.ProductCache;

public class ProductConfigs {
    private static final String LINE_ITEM_NOTE_DISABLED_KEY = "CustomerNotes.Disabled";

    /**
     * Null additional info yields false. Both the key match and the "true" check are
     * case-sensitive.
     */
    public static boolean isProductNoteDisabled(ProductCache productCache) {
        return productCache.getAdditionalInfo() != null
                && f_2.z(productCache.getAdditionalInfo())
                .i(additionalInfo -> LINE_ITEM_NOTE_DISABLED_KEY.equals(additionalInfo.getName()))
                .k()
                .f(additionalInfo -> "true".equals(additionalInfo.getDescription()))
                .i(false);
    }
}
