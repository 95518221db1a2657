package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * The store's delivery address template. The delivery form passes it along but reads none of its
 * values, so no field is kept.
 */
@Data
public class AddressTemplate {
}
