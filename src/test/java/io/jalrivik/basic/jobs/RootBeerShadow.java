package io.jalrivik.basic.jobs;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the device is not rooted. (RootBeer would otherwise probe the machine that runs
 * Robolectric, whose PATH holds an su.)
 */
@Implements(RootBeer.class)
public class RootBeerShadow {

    @Implementation
    protected boolean isRooted() {
        return false;
    }
}
