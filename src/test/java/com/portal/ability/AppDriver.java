package com.portal.ability;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.portal.ability.icards.ItemCard;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import awmp.AwmpServer;

/** Drives the app under Robolectric as a user would, against the AWMP stand-in in stubs/awmp. */
public final class AppDriver {

    private static AwmpServer server;
    private static int port;

    private AppDriver() {
    }

    /**
     * Starts the stand-in afresh from its data file and points the app's setting at it. The port
     * stays the same for the whole run, since the app reads its server's address once.
     */
    public static AwmpServer freshServer() {
        if (server != null) {
            server.stop();
        }
        server = AwmpServer.start(port, new File("stubs/awmp/awmp-data.xml"));
        port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
        System.setProperty("urlWebService", server.baseUrl());
        return server;
    }

    /**
     * Runs the main looper while the app's requests come back, until done or 20 seconds. The
     * clock moves in small steps, since the spinners animate for ever.
     */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * Waits for the activity to start another screen of the app, and starts it as the system
     * would. Other intents (permission requests) are passed over.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] found = new Intent[1];
        if (!idleUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        })) {
            return null;
        }
        try {
            return start((Class<T>) Class.forName(found[0].getComponent().getClassName()), found[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts a screen as the system would. Frames stay paused: the app's spinners animate for
     * ever, and a looper that runs every frame would never be idle.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in on the login screen as a person would and returns the screen it opens (Home). */
    public static <T extends Activity> T login(String user, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editTextUsuario)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText(password);
        login.findViewById(R.id.bntEntrar).performClick();
        return next(login);
    }

    /** The texts a person sees: the screen's shown text views, then those of its open dialogs. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Waits until the screen or one of its dialogs shows a text that contains this one. */
    public static boolean shows(Activity activity, String text) {
        return AppDriver.idleUntil(() -> AppDriver.texts(activity).stream().anyMatch(t -> t.contains(text)));
    }

    /** Taps the button with this text in the most recent shown dialog that has one. */
    public static void tapInDialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View button = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(),
                    v -> v instanceof TextView && v.isShown() && text.equalsIgnoreCase(((TextView) v).getText().toString())) : null;
            if (button != null) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no dialog button " + text);
    }

    /** Waits for the screen's card (a view tagged with an ItemCard) with this title and returns it. */
    public static View card(Activity screen, String title) {
        View[] card = new View[1];
        if (!idleUntil(() -> (card[0] = find(screen.getWindow().getDecorView(), v -> v.getTag() instanceof ItemCard
                && title.equals(((ItemCard) v.getTag()).title))) != null)) {
            throw new AssertionError("no card " + title + " in " + texts(screen));
        }
        return card[0];
    }

    /** The first view, this one or one inside it, that matches. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
