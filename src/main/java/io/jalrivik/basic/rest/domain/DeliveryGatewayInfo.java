/*
 * Carries delivery details as four strings for JSON. Unknown incoming properties are ignored when
 * reading, and null fields are left out when writing, so an object with only trackingUrl set
 * serializes to that single key.
 */
package io.jalrivik.basic.rest.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DeliveryGatewayInfo {

	private String deliveryQuotationId;
	private String trackingUrl;
	private String deliveryStatus;
	private String deliveryEstimatedTime;

}
