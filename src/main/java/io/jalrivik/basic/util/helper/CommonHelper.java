/*
 * Static helpers shared across the app: color alpha scaling, two-decimal price text, a timestamp
 * string, tax-adjusted prices rounded to cents, and checks that a promotional price lies within
 * its start and expiry dates. The two validatePromoPeriod overloads apply the same rule to two
 * promotional price types.
 */
package io.jalrivik.basic.util.helper;

import android.graphics.Color;

import io.jalrivik.basic.rest.domain.ProductSummary;
import io.jalrivik.basic.rest.domain.cache.PromotionalPrice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonHelper {

    /**
     * Scales only the alpha channel and rounds the result: alpha 255 with factor 0.5 gives 127.5,
     * rounded to 128. Red, green and blue are kept.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Always gives two decimals, using the default locale's separator: 3.456 gives "3.46" and 5
     * gives "5.00". A null price makes DecimalFormat throw, which returns "0.00".
     */
    public static String formatPrice(Double price) {
        Format formatter = new DecimalFormat("0.00");
        try {
            return formatter.format(price);
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker, in the default time zone and locale.
     */
    public static String getCurrentTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * Tax is added only when the flag is true; either way the result is rounded half-up to two
     * places. Example: 19.99 at 10% gives 1.999 tax and 21.989 in total, rounded to 21.99.
     */
    public static double getTaxIncludedPrice(double price, double taxPerc, boolean isInclusiveTax){

        double finalPrice = price;
        double taxAmount;
        if(isInclusiveTax){
            taxAmount = ((taxPerc * price) / 100);
            finalPrice = (price + taxAmount);
        }
        BigDecimal bd = new BigDecimal(finalPrice).setScale(2, RoundingMode.HALF_UP);
        finalPrice = bd.doubleValue();
        return finalPrice;
    }


    /**
     * Dates are parsed as GMT. Each Date compareTo gives -1, 0 or 1, so the product is
     * non-negative when the signs agree or either is zero. A start at or before now with now at or
     * before expiry gives true, endpoints included. A parse failure prints a stack trace and gives
     * false.
     */
    public static boolean validatePromoPeriod(ProductSummary.PromotionalPrice promotionalPrice){
        SimpleDateFormat apiFormat;
        apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        apiFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        boolean isActivePeriod = false;
        try {
            Date startDate = apiFormat.parse(promotionalPrice.getStartDate());
            Date endDate = apiFormat.parse(promotionalPrice.getExpiryDate());
            Date today = new Date();
            if (startDate.compareTo(today) * today.compareTo(endDate) >= 0)
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isActivePeriod;
    }

    /**
     * Applies the same rule as the overload above, for the cached promotional price type.
     */
    public static boolean validatePromoPeriod(PromotionalPrice promotionalPrice){
        SimpleDateFormat apiFormat;
        apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        apiFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        boolean isActivePeriod = false;
        try {
            Date startDate = apiFormat.parse(promotionalPrice.getStartDate());
            Date endDate = apiFormat.parse(promotionalPrice.getExpiryDate());
            Date today = new Date();
            if (startDate.compareTo(today) * today.compareTo(endDate) >= 0)
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isActivePeriod;
    }
}
