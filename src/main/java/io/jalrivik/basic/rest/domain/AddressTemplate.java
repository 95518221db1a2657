package io.jalrivik.basic.rest.domain;

public class AddressTemplate {
}
