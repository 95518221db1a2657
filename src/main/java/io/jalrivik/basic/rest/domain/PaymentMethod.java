package io.jalrivik.basic.rest.domain;

/**
 * Names sent to and read from the backend as text (PaymentMethod.X.name()).
 */
public enum PaymentMethod {
    PAY_NOW, CASH_ON_COLLECT, PAY_WITH_APRIVA, PAY_WITH_CAS, PAY_WITH_IPG, PAY_WITH_JALRIVIK_PGW, PAY_WITH_NMI,
    PAY_WITH_PAYPAL, PAY_WITH_PAY_CORP, PAY_WITH_WORLD_PAY
}
