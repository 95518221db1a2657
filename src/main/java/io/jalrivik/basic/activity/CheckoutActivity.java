/*
 * Makes CheckoutActivity2 available under this package's name, adding nothing.
 */
package io.jalrivik.basic.activity;

import app.checkout.CheckoutActivity2;

public class CheckoutActivity extends CheckoutActivity2 {}
