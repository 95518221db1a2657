package io.jalrivik.basic.util.helper;

import io.jalrivik.basic.rest.request.DeliverySupportedArea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Looks up the business's delivery areas by state, by locality (a city or a zip code, depending
 * on the delivery range type) or by id. Lists keep the order of the areas as the business sent
 * them, without repeats.
 */
public class BusinessDeliveryLocationHelper {

    private final List<DeliverySupportedArea> deliverySupportedAreas;

    /**
     * A null list is treated as no areas.
     */
    public BusinessDeliveryLocationHelper(List<DeliverySupportedArea> deliverySupportedAreas) {
        this.deliverySupportedAreas = deliverySupportedAreas != null
                ? deliverySupportedAreas : Collections.<DeliverySupportedArea>emptyList();
    }

    /**
     * Every state that has an area, each once.
     */
    public List<String> getStateList() {
        List<String> states = new ArrayList<>();
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            String state = area.getState();
            if (state != null && !states.contains(state)) {
                states.add(state);
            }
        }
        return states;
    }

    /**
     * The localities of the areas in the given state (compared ignoring case), each once. Empty
     * when the state has none.
     */
    public List<String> getLocalityFromState(String state) {
        List<String> localities = new ArrayList<>();
        if (state == null) {
            return localities;
        }
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            String locality = area.getLocality();
            if (state.equalsIgnoreCase(area.getState()) && locality != null && !localities.contains(locality)) {
                localities.add(locality);
            }
        }
        return localities;
    }

    /**
     * The first area with this locality (ignoring case), or null.
     */
    public DeliverySupportedArea getDeliveryAreaBasedLocality(String locality) {
        if (locality == null) {
            return null;
        }
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            if (locality.equalsIgnoreCase(area.getLocality())) {
                return area;
            }
        }
        return null;
    }

    /**
     * The first area in this state (ignoring case), or null.
     */
    public DeliverySupportedArea getDeliveryAreaBasedState(String state) {
        if (state == null) {
            return null;
        }
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            if (state.equalsIgnoreCase(area.getState())) {
                return area;
            }
        }
        return null;
    }

    /**
     * The area with this id (exact match), or null.
     */
    public DeliverySupportedArea getDeliveryAreaBasedOnId(String deliveryAreaId) {
        if (deliveryAreaId == null) {
            return null;
        }
        for (DeliverySupportedArea area : deliverySupportedAreas) {
            if (deliveryAreaId.equals(area.getDeliveryAreaId())) {
                return area;
            }
        }
        return null;
    }
}
