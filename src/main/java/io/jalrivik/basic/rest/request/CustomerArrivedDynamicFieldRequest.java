package io.jalrivik.basic.rest.request;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body of the curbside "I have arrived" call: the dynamic field values keyed by field id and the
 * customer's mobile number.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class CustomerArrivedDynamicFieldRequest extends Request {
    private Map<String, String> dynamicFields;
    private String msisdn;
}
