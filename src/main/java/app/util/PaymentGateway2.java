/*
 * Payment gateways with the string ids they are known by, plus a lookup from an id back to its
 * constant.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public enum PaymentGateway2 {

    PAYCORP("paycorp"),
    NMI("nmi"),
    TAP_CASS("tap-cas"),
    IPG_PAYMENT("ipg-payment"),
    CREDIT_CALL("creditcall"),
    APRIVA("apriva"),
    JALRIVIK_PGW("jalrivik-pgw"),
    TERMINAL_PGW("terminal-pgw"),
    CASH("cash");

    private static final Map<String, PaymentGateway2> BY_ID = new HashMap<>();

    static {
        // Filled once when the enum class loads, after every constant exists; all ids are
        // distinct, so no entry overwrites another.
        for (PaymentGateway2 e : values()) {
            BY_ID.put(e.getId(), e);
        }
    }

    private final String gatewayId;

    private PaymentGateway2(String code) {
        this.gatewayId = code;
    }

    /**
     * Exact, case-sensitive lookup; an unknown or null id gives null.
     */
    public static PaymentGateway2 fromId(String code) {
        return BY_ID.get(code);
    }

    public String getId() {
        return this.gatewayId;
    }
}
