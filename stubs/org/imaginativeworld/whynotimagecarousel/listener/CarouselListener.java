package org.imaginativeworld.whynotimagecarousel.listener;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

/**
 * Stand-in for org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
 * (whynotimagecarousel, not served here). onCreateViewHolder may return a custom slide view; null
 * keeps the carousel's own image slide, and onBindViewHolder is then not called. Every method has
 * a default, as in the library.
 */
public interface CarouselListener {

    default ViewBinding onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return null;
    }

    default void onBindViewHolder(ViewBinding binding, CarouselItem item, int position) {
    }

    default void onClick(int position, CarouselItem carouselItem) {
    }

    default void onLongClick(int position, CarouselItem carouselItem) {
    }
}
