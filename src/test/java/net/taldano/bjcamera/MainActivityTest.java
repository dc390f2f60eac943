/*
 * Robolectric tests of MainActivity as the bottom-navigation host: which fragment each tab shows,
 * that recreation keeps the selected tab, that screens stay up when the backend fails, and the
 * first back press. setUp starts the local backend and signs out before each test.
 * visibleFragments gives the simple class names of the visible fragments, and each check compares
 * that list.
 */
package net.taldano.bjcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        Host.signOut();
    }

    /**
     * Only visible fragments are listed because tabs are expected to hide the others rather than
     * remove them; the size checks show all three stay attached.
     */
    private static List<String> visibleFragments(MainActivity main) {
        List<String> visible = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                visible.add(fragment.getClass().getSimpleName());
            }
        }
        return visible;
    }

    @Test
    public void launcherOpensMainActivityOnTheMapTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is used so the check covers the manifest's launcher
        // entry, not a directly built MainActivity.
        MainActivity main = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(List.of("MapFragment"), visibleFragments(main));
    }

    @Test
    public void tabsShowOneFragmentAndHideTheOthers() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_list);
        // Tab switches are posted to the main looper, so it is idled before each visibility check.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ListFragment"), visibleFragments(main));
        navigation.setSelectedItemId(R.id.navigation_set);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("SetFragment"), visibleFragments(main));
        navigation.setSelectedItemId(R.id.navigation_map);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("MapFragment"), visibleFragments(main));
        // Three fragments after visiting every tab means each tab's fragment was added once and
        // then reused.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());

        navigation.setSelectedItemId(R.id.navigation_list);
        ShadowLooper.idleMainLooper();
        // recreate rebuilds the activity from saved state: the list tab must still be the visible
        // one, and the later size check shows no fragment was added twice.
        main = controller.recreate().get();
        assertEquals(List.of("ListFragment"), visibleFragments(main));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_set);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("SetFragment"), visibleFragments(main));
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void screensStayUpWhenTheBackendAnswersAnError() throws Exception {
        // From here every backend call answers HTTP 500 while the list tab, set tab and map screen
        // are opened.
        BackendServer.answerError(500);
        MainActivity main = Host.openTab(R.id.navigation_list).get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_set);
        Robolectric.buildActivity(MapViewActivity.class).setup();
        // After time for the failed requests to come back, the set tab is still expected to be the
        // visible one.
        Host.idleFor(1000);
        assertEquals(List.of("SetFragment"), visibleFragments(main));
    }

    @Test
    public void backOnceShowsTheHintAndStays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single back press is expected to show the hint toast and leave the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
