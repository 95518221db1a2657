package io.jalrivik.basic.util.helper;

import lombok.Getter;
import lombok.Setter;

/**
 * A dine-in area offered for a reservation: its name and description, an image URL, and the
 * largest party it seats.
 */
@Getter
@Setter
public class CheckoutDineInSizeSelectionFormat {
    private int id;
    private String areaName;
    private String subTitle;
    private String dineInAreaImage;
    private int maximumAllowedSeats;
}
