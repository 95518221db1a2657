/*
 * Tells whether customer notes are turned off for a product, judged from its additional-info
 * entries.
 */
package io.jalrivik.basic.util.helper;

import com.annimon.stream.Stream;

import io.jalrivik.basic.rest.domain.cache.ProductCache;

public class ProductConfigs {
    private static final String LINE_ITEM_NOTE_DISABLED_KEY = "CustomerNotes.Disabled";

    public static boolean isProductNoteDisabled(ProductCache productCache) {
        // Null info or no entry named the key gives false; the first match counts only if its
        // description is exactly lowercase "true", so "TRUE" gives false.
        return productCache.getAdditionalInfo() != null
                && Stream.of(productCache.getAdditionalInfo())
                .filter(additionalInfo -> LINE_ITEM_NOTE_DISABLED_KEY.equals(additionalInfo.getName()))
                .findFirst()
                .map(additionalInfo -> "true".equals(additionalInfo.getDescription()))
                .orElse(false);
    }
}
