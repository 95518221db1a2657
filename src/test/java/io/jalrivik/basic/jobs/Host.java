package io.jalrivik.basic.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import io.jalrivik.basic.activity.StarterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part in a run or a job test: Android starting the activities and services that the
 * app asks for, the main looper running while background work finishes, and a user's taps and
 * typing on the real views. Nothing here reaches into the app's state.
 */
public final class Host {

    /** How long a wait for background work may take. */
    public static final long WAIT_MILLIS = 20_000;

    private static Application app;
    private static java.util.concurrent.ExecutorService asyncTasks;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Host() {
    }

    public static Backend backend() {
        return Backend.get();
    }

    /** Starts the launcher screen, as tapping the app's icon does. */
    public static <T extends Activity> T launch(Class<T> activity) {
        return launch(new Intent(Intent.ACTION_MAIN).setClassName(application(), activity.getName()));
    }

    /** Starts the activity that the intent names, on top of the current one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        Application application = application();
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + intent.getComponent(), e);
        }
        if (intent.getComponent().getPackageName() == null) {
            intent.setComponent(new ComponentName(application, type));
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                stack.remove(previous);
            }
        }
        idle();
        return (T) controller.get();
    }

    /** The activity on top. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Waits until the app has started an activity, and returns its intent without starting it. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowApp().getNextStartedActivity()) != null, "an activity to be started");
        return next[0];
    }

    /** Waits until the app starts an activity, checks that it is of the class, and starts it. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but the app started "
                    + intent.getComponent().getClassName() + "\n" + Screen.dump(top()));
        }
        return launch(intent);
    }

    /** Runs the main looper and the services that the app started, once. */
    public static void idle() {
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds; fails with the screen after WAIT_MILLIS. */
    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + Screen.dump(top()));
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the view with this text is on screen (activity or dialog) and returns it. */
    public static View waitForText(String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = Screen.withText(text)) != null, "\"" + text + "\" on screen");
        return found[0];
    }

    /** A tap on the view. */
    public static void click(View view) {
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("can't tap " + Screen.name(view) + ": not shown or not enabled");
        }
        view.performClick();
        idle();
    }

    /** Taps the view with this id on the top screen. */
    public static void click(int id) {
        click(find(id));
    }

    /** Types the text into the field, replacing what it held. */
    public static void type(EditText field, String text) {
        if (!field.isShown() || !field.isEnabled()) {
            throw new AssertionError("can't type into " + Screen.name(field) + ": not shown or not enabled");
        }
        field.requestFocus();
        field.setText(text);
        idle();
    }

    public static void type(int id, String text) {
        type((EditText) find(id), text);
    }

    /** The view with this id on the top dialog or screen; fails when there is none. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V find(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null && top() != null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + Screen.idName(id) + "\n" + Screen.dump(top()));
        }
        return (V) view;
    }

    /** The text of the TextView with this id. */
    public static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void runServices() {
        ShadowApplication shadow = shadowApp();
        Intent intent;
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("[host] no service answers " + intent);
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no service " + name, e);
        }
    }

    private static ShadowApplication shadowApp() {
        return shadowOf(application());
    }

    /** The application of this test; a new one (a new test) starts with no screens or services. */
    static Application application() {
        Application current = RuntimeEnvironment.getApplication();
        if (current != app) {
            app = current;
            // a device with a release build, as users have
            ShadowBuild.setTags("release-keys");
            Settings.Secure.putString(current.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
            stack.clear();
            services.clear();
            // a new test is a new process: its AsyncTasks run on a serial worker of their own, not
            // behind work that an earlier test's screens left running
            asyncTasks = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "AsyncTask");
                thread.setDaemon(true);
                return thread;
            });
            ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
            startProviders(current);
        }
        return current;
    }

    static List<View> children(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.addAll(children(group.getChildAt(i)));
            }
        }
        return all;
    }

    /** Once the top screen has finished itself, shows the one under it again (as Android does) and returns it. */
    public static Activity back() {
        waitFor(() -> top() != null && top().isFinishing(), "the screen to close");
        ActivityController<? extends Activity> closed = stack.remove(stack.size() - 1);
        closed.pause().stop().destroy();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
        idle();
        return top();
    }

    /** Whether the app's service of this class is running (started and not stopped since). */
    public static boolean running(Class<? extends Service> service) {
        runServices();
        return services.containsKey(service.getName());
    }

    /** Taps the row or button that shows this text (the nearest tappable view around it). */
    public static void tapText(String text) {
        View view = waitForText(text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /**
     * The previous test's process ends: its screens and services stop, and with them their
     * receivers, listeners and timers, which would otherwise go on within this JVM.
     */
    private static void endProcess() {
        for (ActivityController<? extends Activity> screen : stack) {
            Runnable[] steps = {screen::pause, screen::stop, screen::destroy};
            for (Runnable step : steps) {
                try {
                    step.run();
                } catch (RuntimeException | AssertionError ended) {
                    // already in that state, or the old screen fails as it goes
                }
            }
        }
        for (ServiceController<? extends Service> service : services.values()) {
            try {
                service.destroy();
            } catch (RuntimeException | AssertionError ended) {
                // already stopped
            }
        }
        // the start screen's thread posts the push registration to its UI thread about half a
        // second after the screen was made; it is awaited and what it posted ends with the
        // process, or it would run in the next test's
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (java.util.Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(StarterActivity.class.getName()))) {
                try {
                    thread.getKey().join(WAIT_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        for (ActivityController<? extends Activity> screen : stack) {
            try {
                ((android.os.Handler) field(Activity.class, "mHandler").get(screen.get())).removeCallbacksAndMessages(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Android creates the manifest's content providers as the process starts; Robolectric does not. */
    private static void startProviders(Application application) {
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                application.getPackageName() + ".androidx-startup");
    }

    /**
     * The user leaves the app (home button) and, after a while, comes back to the top screen. The
     * process lifecycle reports the app stopped only 700 ms after its last screen paused.
     */
    public static void backgroundAndReturn() {
        backgroundAndReturn(() -> { });
    }

    /** As above, running the check while the app is away. */
    public static void backgroundAndReturn(Runnable whileAway) {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        whileAway.run();
        top.restart().resume();
        idle();
    }

    /**
     * A new process for the app, as each start of it has on Android. Robolectric runs every test in
     * one process, where the startup library's AppInitializer and the lifecycle-process library's
     * ProcessLifecycleOwner would stay as an earlier test left them: attached to its application,
     * counting its activities and holding its observers. Called by AppRunner before the test's
     * application is created.
     */
    public static void newProcess() throws ReflectiveOperationException {
        // the earlier test's process ends first, so that its screens' last callbacks reach the old
        // lifecycle state, not the new one
        endProcess();
        // and its last AsyncTasks finish before the next test's main thread starts
        if (asyncTasks != null) {
            asyncTasks.shutdown();
            try {
                asyncTasks.awaitTermination(WAIT_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            asyncTasks = null;
        }
        // the view-model factory would otherwise keep an earlier test's application, and screens'
        // view models would write to its preferences
        field(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null);
        field(androidx.startup.AppInitializer.class, "sInstance").set(null, null);
        Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
        field(owner.getClass(), "startedCounter").set(owner, 0);
        field(owner.getClass(), "resumedCounter").set(owner, 0);
        field(owner.getClass(), "pauseSent").set(owner, true);
        field(owner.getClass(), "stopSent").set(owner, true);
        field(owner.getClass(), "registry").set(owner,
                new androidx.lifecycle.LifecycleRegistry((androidx.lifecycle.LifecycleOwner) owner));
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Waits until the AsyncTasks started so far have run and their results reached the screen, as
     * a user who waits for a screen to finish loading before leaving it.
     */
    public static void settle() {
        for (int round = 0; round < 3; round++) {
            java.util.concurrent.Future<?> done = asyncTasks.submit(() -> { });
            waitFor(done::isDone, "the background tasks");
        }
    }
}
