package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Payment gateways by the id the server uses for them (a card-on-file payment type such as
 * "creditcall"). fromId never returns null: an id no constant has gives UNKNOWN, so a switch on
 * it falls to its default branch.
 */
public enum PaymentGateway {

    PAYCORP("paycorp"),
    NMI("nmi"),
    TAP_CASS("tap-cas"),
    IPG_PAYMENT("ipg-payment"),
    CREDIT_CALL("creditcall"),
    APRIVA("apriva"),
    JALRIVIK_PGW("jalrivik-pgw"),
    TERMINAL_PGW("terminal-pgw"),
    CASH("cash"),
    UNKNOWN("");

    private static final Map<String, PaymentGateway> BY_ID = new HashMap<>();

    static {
        for (PaymentGateway gateway : values()) {
            if (gateway != UNKNOWN) {
                BY_ID.put(gateway.id, gateway);
            }
        }
    }

    private final String id;

    PaymentGateway(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive match; null and unknown ids give UNKNOWN.
     */
    public static PaymentGateway fromId(String id) {
        PaymentGateway gateway = id == null ? null : BY_ID.get(id);
        return gateway != null ? gateway : UNKNOWN;
    }
}
