/*
 * Holds the data of a call-in action, which Announcement refers to: a category id, a CallInAction
 * kind with an external link and page content, a list of product strings and a promo code. Only
 * getters are shown, so nothing in this class sets these fields.
 */
package io.jalrivik.basic.rest.response;

import java.util.List;

public class Action {
    /**
     * There are only two kinds. newsAction holds one of them, or null when it is unset.
     */
    public enum CallInAction {
        EXTERNAL,
        PAGE
    }
    private String categoryId;
    private CallInAction newsAction;
    private String newsExternalLink;
    private String newsPageContent;
    private List<String> products;
    private String promoCode;

    public String getCategoryId() {
        return categoryId;
    }

    public CallInAction getNewsAction() {
        return newsAction;
    }

    public String getNewsExternalLink() {
        return newsExternalLink;
    }

    public String getNewsPageContent() {
        return newsPageContent;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPromoCode() {
        return promoCode;
    }

}
