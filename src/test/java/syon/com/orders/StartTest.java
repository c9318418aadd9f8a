/*
 * Checks where the launcher Splash leads on start, against a fresh local Backend in each test.
 * With no saved uId, Splash finishes itself, opens Login and caches the three categories the
 * server gives in DBController. With uId "1" saved before it opens, it goes to MainActivity.
 */
package syon.com.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Screens.backend(0);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void freshInstallCachesCategoriesAndReachesLogin() {
        Activity splash = Screens.open(Splash.class, null);
        assertTrue(splash.isFinishing());
        Activity next = Screens.next();
        assertEquals(Login.class, next.getClass());
        assertEquals(3, new DBController(RuntimeEnvironment.getApplication()).getcatedata().size());
    }

    @Test
    public void savedUserReachesHome() {
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "uId", "1");
        Screens.open(Splash.class, null);
        assertEquals(MainActivity.class, Screens.next().getClass());
    }
}
