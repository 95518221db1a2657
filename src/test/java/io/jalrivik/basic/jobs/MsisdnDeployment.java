package io.jalrivik.basic.jobs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: a deployment that starts with mobile-number access. A deployment sets the
 * resource bool start_with_msisdn_verification to true in its own values; this shadow answers that
 * one value so (@Config(shadows = MsisdnDeployment.class)) and every other resource as built.
 */
@Implements(Resources.class)
public class MsisdnDeployment extends ShadowResources {

    @RealObject
    private Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        if (id == R.bool.start_with_msisdn_verification) {
            return true;
        }
        return reflector(ResourcesReflector.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
