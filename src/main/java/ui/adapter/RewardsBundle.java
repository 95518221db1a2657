/*
 * Holds a list of rewards rules, and getItems and getRules both return that same list reference.
 */
package ui.adapter;

import java.util.List;

public class RewardsBundle {

    private List<RewardsRule> items;

    public List<RewardsRule> getItems() {
        return items;
    }

    public List<RewardsRule> getRules() {
        return items;
    }

    public void setItems(List<RewardsRule> items) {
        this.items = items;
    }
}
