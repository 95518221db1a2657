/*
 * Title and subtitle with an int priority; natural order is ascending priority, so sorting puts
 * lower numbers first.
 */
package app.util;

public class PrioritizedItem implements Comparable<PrioritizedItem>{
    private String subtitle;
    private String title;
    private int priority;

    @Override
    public int compareTo(PrioritizedItem o) {
        // For example priorities 1 and 3 give -2, so 1 sorts first; equal priorities give 0.
        return priority - o.getPriority();
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
