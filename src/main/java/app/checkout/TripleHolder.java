package app.checkout;

/**
 * One pickup option of the pickup-options dialog: first the pickup method (a PickupOption name),
 * second its title, third the logo drawable id as a decimal string.
 */
public class TripleHolder {

    public final String first;
    public final String second;
    public final String third;

    public TripleHolder(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
