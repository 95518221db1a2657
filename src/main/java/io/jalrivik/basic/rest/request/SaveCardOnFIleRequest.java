package io.jalrivik.basic.rest.request;

/**
 * Body of the call that saves the card used for an order; the order is named in the path, so the
 * body carries no fields.
 */
public class SaveCardOnFIleRequest extends Request {
}
