/*
 * Builds LibraryVersionInfo's UserAgentSource through Runtime, a minimal ComponentContainer, and
 * checks its user agent. The agent must join the name/version pairs from the other components in
 * list order, followed by the versions later registered with VersionRegistry. Runtime gives each
 * component a container bound to that component, so a lookup the component did not declare throws.
 */
package app.versioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryVersionInfoTest {

    /**
     * Firebase's component runtime, as far as these components need it: a component may look up
     * only what it declared, the Context, and the LibraryVersion contributions of the others.
     */
    static final class Runtime implements ComponentContainer {
        private final Context context;
        private final List<Component<?>> components;
        /**
         * The component whose factory is running; only its declared dependencies may be looked up.
         */
        private final Component<?> asking;

        Runtime(Context context, List<Component<?>> components, Component<?> asking) {
            this.context = context;
            this.components = components;
            this.asking = asking;
        }

        /**
         * Only the Context can be returned, since the cast fails for any other declared type.
         */
        @Override
        public <T> T get(Class<T> type) {
            if (!asking.getDependencies().contains(Dependency.required(type))) {
                throw new IllegalArgumentException("undeclared dependency " + type);
            }
            return type.cast(context);
        }

        @Override
        public <T> Set<T> setOf(Class<T> type) {
            if (!asking.getDependencies().contains(Dependency.setOf(type))) {
                throw new IllegalArgumentException("undeclared dependency " + type);
            }
            // LinkedHashSet keeps list order, which sets the order of the pairs in the user agent,
            // and it drops equal values.
            Set<T> set = new LinkedHashSet<>();
            for (Component<?> each : components) {
                // Only components whose isValue is false and that provide the requested type are
                // collected.
                if (!each.isValue() && each.getProvidedInterfaces().contains(type)) {
                    set.add(type.cast(each.getFactory().create(new Runtime(context, components, each))));
                }
            }
            return set;
        }

        /**
         * Creates a component with a container bound to that same component.
         */
        @SuppressWarnings("unchecked")
        <T> T create(Component<T> component) {
            return component.getFactory().create(new Runtime(context, components, component));
        }
    }

    @Test
    public void theUserAgentListsTheContributedVersionsThenTheRegisteredOnes() {
        Context context = RuntimeEnvironment.getApplication();
        Component<UserAgentSource> userAgent = LibraryVersionInfo.component();
        List<Component<?>> components = Arrays.asList(
                LibraryVersionComponents.libraryVersionComponent("fire-core", "20.3.0"),
                LibraryVersionComponents.fromContext("kotlin", ignored -> KotlinVersionHelper.getKotlinVersion()),
                LibraryVersionComponents.fromContext("android-target-sdk",
                        ctx -> String.valueOf(((Context) ctx).getApplicationInfo().targetSdkVersion)),
                userAgent);
        // userAgent is both the component that asks and the one created, so its setOf lookup must
        // be among its declared dependencies.
        UserAgentSource source = new Runtime(context, components, userAgent).create(userAgent);

        String contributed = source.getUserAgent();
        // The pairs are name/version separated by single spaces. The Kotlin version must have
        // three numeric parts, and the SDK value is read from the same context.
        assertTrue(contributed, contributed.matches("fire-core/20\\.3\\.0 kotlin/\\d+\\.\\d+\\.\\d+ android-target-sdk/"
                + context.getApplicationInfo().targetSdkVersion));

        // The same pair is registered twice but must appear once, after the contributed pairs.
        VersionRegistry.getInstance().registerVersion("fire-iid", "21.1.0");
        VersionRegistry.getInstance().registerVersion("fire-iid", "21.1.0");
        // The second getUserAgent call sees the registration made after the first call, so the
        // registered part is read each time it is called.
        assertEquals(contributed + " fire-iid/21.1.0", source.getUserAgent());
    }
}
