/*
 * Gathers the string error codes the REST layer reports as public static final constants, grouped
 * by area: payment gateways, consumer login and sign-up, products and promo codes, businesses,
 * orders, delivery, card on file, announcements, Heartland and order throttling. The class has no
 * state and no methods, so callers return or compare these strings directly. Each field is a
 * compile-time constant String, so Java copies its value into every class that uses it, and a
 * changed value only takes effect in callers that are recompiled. Some names share one value, so a
 * code alone does not always say which constant produced it.
 */
package io.jalrivik.basic.rest;

public class StatusCode {

	/**
	 * The three Apriva codes E6021 to E6023 are the same strings as the NMI codes below, so a
	 * received E6022 matches both APRIVA_COMPLETE_PAYMENT_ERROR and NMI_COMPLETE_PAYMENT_ERROR.
	 */
	public static final String APRIVA_PAYMENT_VALIDATION_ERROR = "E6023";
	public static final String APRIVA_NOT_SUPPORTED = "E6021";
	public static final String APRIVA_COMPLETE_PAYMENT_ERROR = "E6022";
	public static final String NMI_PAYMENT_VALIDATION_ERROR = "E6023";
	public static final String NMI_NOT_SUPPORTED = "E6021";
	public static final String NMI_COMPLETE_PAYMENT_ERROR = "E6022";
	/**
	 * E6024 exists only under an NMI name; no Apriva constant carries it.
	 */
	public static final String NMI_PAYMENT_INIT_ERROR = "E6024";
	/**
	 * Codes do not share one format: this one and the IPG codes use longer letter prefixes (ET,
	 * EDTP) than the plain E-plus-digits codes, so code that parses them cannot rely on a fixed
	 * length or on a single E followed by digits.
	 */
	public static final String TAP_CAS_PAYMENT_ERROR = "ET2001";
	public static final String IPG_PAYMENT_FAILED_ERROR = "EDTP2101";
	public static final String IPG_PAYMENT_NBL_ERROR = "EDTP2102";
	/**
	 * E1121 falls in the E11xx consumer range used by the sign-up block further down, though it is
	 * declared among the payment codes.
	 */
	public static final String OAUTH_USER_NOT_VERIFIED_ERROR = "E1121";
	/**
	 * Paycorp uses E6011 to E6013, a block apart from the E6021 to E6024 Apriva and NMI codes, so
	 * its values do not collide with theirs.
	 */
	public static final String PAYCORP_COMPLETE_PAYMENT_ERROR = "E6012";
	public static final String PAYCORP_NOT_SUPPORTED = "E6011";
	public static final String PAYCORP_PAYMENT_VALIDATION_ERROR = "E6013";
	public static final String PAYMENT_RECORD_FAILURE = "E6003";

	/**
	 * Consumer authentication error status codes
	 */

	public static final String CONSUMER_AUTHENTICATION_FAILED = "E1001";
	/**
	 * Login codes run in sequence from E1001 to E1005; the sign-up and verification codes that
	 * follow use the E11xx and E12xx ranges.
	 */
	public static final String INVALID_LOGIN_CREDENTIALS = "E1002";
	public static final String EXPIRED_TOKEN = "E1003";
	public static final String INVALID_GRANT = "E1004";
	public static final String INVALID_REFRESH_TOKEN = "E1005";

	/**
	 * Consumer not found + signup error status codes
	 */

	public static final String CONSUMER_INCORRECT_EXISTING_PASSWORD =
		"E1123";
	/**
	 * This block is not in value order (E1123, E1102, E1101, E1201 and so on), so find a value by
	 * searching rather than by position.
	 */
	public static final String CONSUMER_ALREADY_EXISTS = "E1102";
	public static final String CONSUMER_NOT_FOUND = "E1101";
	public static final String INVALID_SIGN_UP_CREDENTIALS = "E1201";
	public static final String EMAIL_NUMBER_NOT_VERIFIED = "E1115";
	public static final String MSISDN_ALREADY_EXISTS = "E1103";
	public static final String EMAIL_VERIFICATION_RETRY_LIMIT_EXCEEDED =
		"E1109";
	public static final String MOBILE_VERIFICATION_RETRY_LIMIT_EXCEEDED =
		"E1105";
	public static final String MSISDN_VERIFY_ATTEMPTS_EXCEED =
		"E1108";
	public static final String MSISDN_VERIFY_CODE_EXPIRED =
		"E1107";
	public static final String MSISDN_VERIFY_CODE_INVALID =
		"E1106";
	public static final String MSISDN_INVALID =
		"E1114";
	public static final String MOBILE_NUMBER_NOT_VERIFIED =
		"E1113";
	public static final String EMAIL_VERIFY_ATTEMPTS_EXCEED =
		"E1112";
	public static final String EMAIL_VERIFY_CODE_EXPIRED =
		"E1111";
	public static final String EMAIL_VERIFY_CODE_INVALID =
		"E1110";

	/**
	 * Delivery area not found status codes
	 */

	public static final String DELIVERY_AREA_NOT_FOUND = "E4001";

	/**
	 * Product not found status codes
	 */

	public static final String PRODUCT_NOT_FOUND = "E3001";
	public static final String PRODUCT_VARIANT_NOT_FOUND = "E3002";
	public static final String PRODUCT_ADDON_NOT_FOUND = "E3003";
	public static final String PRODUCT_NOT_ACTIVE = "E3004";
	public static final String PRODUCT_STOCK_NOT_SUFFICIENT = "E3006";
	/**
	 * Promo code values use the EAP01 prefix rather than the E3xxx product range they sit beside,
	 * and no E3005 constant is defined, so the product codes jump from E3004 to E3006.
	 */
	public static final String PROMO_CODE_EXPIRED = "EAP0104";
	public static final String PROMO_CODE_INVALID_CODE = "EAP0103";
	public static final String PROMO_CODE_NOT_AVAILABLE = "EAP0106";
	public static final String PROMO_CODE_NOT_YET_STARTED = "EAP0105";
	public static final String PROMO_CODE_MINIMUM_ORDER = "EAP0112";
	public static final String PROMO_CODE_NOT_ELIGIBLE = "EAP0107";
	public static final String PROMO_CODE_PRODUCTS_NOT_AVAILABLE = "EAP0110";
	public static final String PROMO_CODE_ALREADY_USE = "EAP0101";

	/**
	 * Business not found status codes
	 */

	public static final String BUSINESS_NOT_FOUND = "E2101";
	public static final String BUSINESS_SUBSCRIPTION_EXPIRED = "E2103";
	public static final String BUSINESS_SUSPENDED = "E2110";
	public static final String BUSINESS_TERMINATED = "E2111";
	public static final String BUSINESS_DEACTIVATED = "E2115";

	/**
	 * Order related status codes
	 */

	public static final String INVALID_CUSTOMER_ORDER = "E9000";
	public static final String EXPIRED_ORDER = "E9001";
	public static final String ORDER_NOT_FOUND = "E9002";
	public static final String ALREADY_SYNCED_ORDER =
		"E9003";

	/**
	 * Parameter related status code
	 */
	public static final String INVALID_REQUEST_PARAMETERS = "E10001";

	/**
	 * Delivery related status code
	 */
	public static final String UNSUPPORTED_DELIVERY_LOCATION =
		"E20000";
	/**
	 * These continue upward from E20000; ORDER_THROTTLING_SLOT_FULL at the end of the class takes
	 * E20005 from the same range.
	 */
	public static final String COURIERS_BUSY = "E20001";
	public static final String MOBILE_NUMBER_NOT_VALID =
		"E20002";
	public static final String GENERIC_DELIVERY_CREATION_ERROR =
		"E20003";

	/**
	 * Card on file related status codes
	 */
	public static final String CARD_ON_FILE_NOT_FOUND_ERROR =
		"E6201";
	public static final String CARD_ON_FILE_NO_PAYMENT_FOUND_ERROR =
		"E6202";
	public static final String CARD_ON_FILE_ALREADY_ADDED_ERROR =
		"E6203";
	public static final String CARD_ON_FILE_PAYMENT_FAILED_ERROR =
		"E6204";
	public static final String CARD_ON_FILE_PAYMENT_PARTIAL_ERROR =
		"E6205";

	/**
	 * Card on file not supported status code
	 */
	public static final String CARD_ON_FILE_NOT_SUPPORTED =
		"E6207";

	/**
	 * Same value as CARD_ON_FILE_NOT_FOUND_ERROR (E6201), so the two names are interchangeable
	 * whenever a code is compared.
	 */
	public static final String CARD_ON_FILE_NOT_FOUND =
		"E6201";
	public static final String INVALID_DELIVERY_ADDRESS_ERROR =
		"E15002";
	public static final String DELIVERY_NOT_SUPPORTED_ERROR =
		"E15003";

	public static final String MONTHLY_TRANSACTION_EXCEEDED =
		"E8003";

	/**
	 * Announcement codes take E26001 to E26003, while the Heartland codes below use E26401 and up
	 * in the same E26xxx range.
	 */
	public static final String NO_ANNOUNCEMENT_DATA_FOR_BUSINESS =
		"E26002";
	public static final String NO_ANNOUNCEMENT_LAYOUT_FOR_BUSINESS =
		"E26003";
	public static final String ANNOUNCEMENT_NOT_FOUND =
		"E26001";

	/**
	 * Heartland status error status code
	 */
	public static final String HEARTLAND_UNSYNCED_ITEMS_AVAILABLE =
		"E26501";
	public static final String HEARTLAND_DELIVERY_CHARGE_KEY_NOT_CONFIGURED =
		"E26502";
	public static final String HEARTLAND_PAYMENT_TENDER_ID_NOT_CONFIGURED =
		"E26503";
	public static final String HEARTLAND_LOCATION_API_KEY_NOT_CONFIGURED =
		"E26504";
	public static final String HEARTLAND_INVALID_LOCATION_API_KEY =
		"E26505";
	public static final String HEARTLAND_PROMO_ADJUSTMENT_NOT_CONFIGURED =
		"E26506";
	public static final String HEARTLAND_DINE_IN_ROOM_ID_NOT_CONFIGURED =
		"E26507";
	public static final String HEARTLAND_INVALID_ADJUSTMENT_ID_AVAILABLE =
		"E26508";
	public static final String HEARTLAND_INVALID_PARTNER_AUTH_KEY =
		"E26509";
	public static final String HEARTLAND_INVALID_DINE_IN_ROOM_ID =
		"E26510";
	/**
	 * Heartland codes form two runs: E26501 to E26510 above, and E26401 to E26405 from here.
	 */
	public static final String HEARTLAND_POS_TURNED_OFF =
		"E26401";
	public static final String HEARTLAND_TOTAL_MISMATCH =
		"E26402";
	public static final String HEARTLAND_INVALID_ORDER_REQUEST_TIME =
		"E26403";
	public static final String HEARTLAND_DELIVERY_DISABLED_FROM_HEARTLAND =
		"E26404";
	public static final String HEARTLAND_ORDER_TYPE_DISABLED_FROM_HEARTLAND =
		"E26405";

	/**
	 * Order Throttling status code
	 */
	public static final String ORDER_THROTTLING_SLOT_FULL =
		"E20005";

}
