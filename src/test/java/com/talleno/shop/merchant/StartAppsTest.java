/*
 * Robolectric tests that start the launch activity of each of the three apps with the shared test
 * application. Each test checks that the React instance manager reports main component School.
 * Each also checks that the current React context recorded a WillEnterForeground event with
 * payload 1111.
 */
package com.talleno.shop.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.AbstractMap;

/**
 * README's start command: starts each app's launch activity with the stand-ins and prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppsTest {

    /**
     * Shared by all three tests. It takes the activity through Robolectric's full setup lifecycle,
     * then reads the React instance manager from the application object and prints and asserts
     * what it reports.
     */
    private static void start(Class<? extends Activity> app) {
        Robolectric.buildActivity(app).setup();
        ReactInstanceManager react = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        System.out.println(app.getName() + ": main component " + react.getMainComponentName()
                + ", events sent to JavaScript " + react.getCurrentReactContext().getEmittedEvents());
        assertEquals("School", react.getMainComponentName());
        // The expected event is an entry, so both name and payload must match. Map.Entry equality
        // compares only key and value, so this matches whatever entry type the list holds.
        assertTrue(react.getCurrentReactContext().getEmittedEvents()
                .contains(new AbstractMap.SimpleImmutableEntry<>("WillEnterForeground", "1111")));
    }

    @Test
    public void merchantStarts() {
        start(MainActivity.class);
    }

    @Test
    public void schoolStarts() {
        start(com.talleno.school.MainActivity.class);
    }

    @Test
    public void parentsStarts() {
        start(com.talleno.parents.MainActivity.class);
    }
}
