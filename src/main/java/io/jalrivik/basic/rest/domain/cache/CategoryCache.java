package io.jalrivik.basic.rest.domain.cache;

import io.jalrivik.basic.util.helper.CategoryAdditionalInfo;
import io.realm.RealmList;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/**
 * A cached catalogue category. parentCategoryId is set on sub-categories; visibilityGroups limit
 * the times the category is shown.
 */
@Getter
@Setter
public class CategoryCache extends RealmObject {
    private String id;
    private String name;
    private String description;
    private String image;
    private int itemCount;
    private String parentCategoryId;
    private boolean activeForOrderAhead;
    private RealmList<DurationGroup> visibilityGroups;
    private RealmList<CategoryAdditionalInfo> additionalInfo;

    public CategoryCache() {
    }
}
