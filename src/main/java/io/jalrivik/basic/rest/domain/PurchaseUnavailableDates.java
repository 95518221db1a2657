/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString over the disabled time
 * list, disabled date and type.
 */
package io.jalrivik.basic.rest.domain;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class PurchaseUnavailableDates {

    private List<DisabledTimePeriodConfig> disabledTimeList;
    private Date disabledDate;
    private String type;
}
