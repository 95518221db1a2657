package io.jalrivik.basic.jobs;

import android.view.View;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.StarterActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as tools/start runs it (not part of the test suite): the backend stand-in,
 * then JalrivikApp and StarterActivity under Robolectric; once the start screen has loaded, the
 * visible screen is printed and drawn to target/start-screen.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + Host.backend().url());
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> Host.top() != starter || loaded(starter), "the start screen to load");
        System.out.println(Screen.dump(Host.top()));
        File png = new File("target/start-screen.png");
        Screen.png(Host.top(), png);
        System.out.println("Screen drawn to " + png.getAbsolutePath());
    }

    /** The loading view is gone (welcome or update layout), or it offers a retry. */
    static boolean loaded(StarterActivity starter) {
        return !starter.findViewById(R.id.businessLoadingView).isShown()
                || starter.findViewById(R.id.starterScreenRetryBtn).getVisibility() == View.VISIBLE;
    }
}
