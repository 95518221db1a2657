package io.jalrivik.basic.rest.request;

/**
 * Base type of the bodies RestClient posts (RestClient.postObject and friends take a Request and
 * write it with Gson). It has no fields of its own, so a bare Request is sent as an empty JSON
 * object.
 */
public class Request {
}
