package io.jalrivik.basic.rest.response;

/**
 * Success body of its call. Callers only check that one arrived (and its type), so no field is
 * read from it.
 */
public class PayCorpPaymentCompleteResponse {
}
