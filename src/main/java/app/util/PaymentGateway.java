/*
 * Payment gateways; PaymentRetryHandler2 joins name() to a transaction id to key retry items.
 */
package app.util;

public enum PaymentGateway {
    PAY_PAL, PAY_CORP, APRIVA, NMI, CAS, IPG, CREDIT_CALL, JALRIVIK_PGW
}
