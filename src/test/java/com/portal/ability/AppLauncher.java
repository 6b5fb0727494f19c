package com.portal.ability;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does: SplashScreenActivity, under Robolectric, against the AWMP
 * stand-in (a running one named by -DurlWebService, else one started here), and prints each
 * screen it reaches with its visible texts. Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        if (System.getProperty("urlWebService") == null) {
            AppDriver.freshServer();
        }
        Activity screen = AppDriver.start(SplashScreenActivity.class, null);
        while (screen != null) {
            Activity next = AppDriver.next(screen);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen));
            screen = next;
        }
    }
}
