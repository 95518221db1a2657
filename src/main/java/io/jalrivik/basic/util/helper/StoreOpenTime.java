package io.jalrivik.basic.util.helper;

/**
 * A store's opening and closing time of day, as "HH:mm" strings (e.g. "11:45" and "20:20").
 */
public class StoreOpenTime {

    private String openingTime;
    private String closingTime;

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }

    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }

    /**
     * "11:45 - 20:20"; a missing end shows as empty.
     */
    @Override
    public String toString() {
        return (openingTime == null ? "" : openingTime) + " - " + (closingTime == null ? "" : closingTime);
    }
}
