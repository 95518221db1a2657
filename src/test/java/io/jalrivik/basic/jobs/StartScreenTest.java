package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.StarterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * First step: a new user opens the app; the start screen loads the store configuration from
 * the backend and offers the welcome buttons over the welcome picture that Glide loads.
 */
@RunWith(AppRunner.class)
public class StartScreenTest {

    @Test
    public void startScreenLoadsTheStoreConfigurationAndShowsTheWelcomeButtons() {
        StarterActivity starter = Host.launch(StarterActivity.class);

        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");

        assertTrue(Host.find(R.id.continueButton).isShown());
        assertTrue(Host.find(R.id.signUpButton).isShown());
        assertTrue(Screen.texts(starter).contains("Sign In"));
        assertFalse(Host.find(R.id.starterScreenRetryBtn).isShown());
        assertNotNull(Host.backend().lastCall("GET", "/business/J6069EX9Y1521/details"));
        assertNotNull(Host.backend().lastCall("GET", "/business/J6069EX9Y1521/stores/details"));
        ImageView background = Host.find(R.id.starterWelcomeBackground);
        Host.waitFor(() -> background.getDrawable() instanceof BitmapDrawable, "the welcome picture, not the placeholder");
    }
}
