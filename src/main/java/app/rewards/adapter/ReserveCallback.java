package app.rewards.adapter;

import io.jalrivik.basic.rest.request.ReserveStampRequest;

/**
 * Receives the reservation request built once the user has chosen a stamp card's reward items;
 * the implementation sends it with ReserveStampTask.
 */
public interface ReserveCallback {
    void onReserve(ReserveStampRequest request);
}
