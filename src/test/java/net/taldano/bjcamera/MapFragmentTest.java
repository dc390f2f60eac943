/*
 * Robolectric tests of the map tab: the start dialog, the free-trial count shown on each start,
 * loading the camera markers, and the locate button's sign-in, permission and trial checks. Each
 * test starts MainActivity through start, which keeps the controller so pause and resume can
 * replay a start. map reads the AMap of the tab's MapView, and waitForMarkers waits until five
 * markers are on screen.
 */
package net.taldano.bjcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import backend.BackendServer;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.huawei.agconnect.auth.AGConnectAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * Both location permissions, in the order the request is expected to list them;
     * assertArrayEquals compares the order too.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        Host.signOut();
    }

    private MainActivity start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static AMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.mapView)).getMap();
    }

    private static void waitForMarkers(MainActivity main) throws Exception {
        Host.waitFor(() -> map(main).getMapScreenMarkers().size() == 5);
    }

    @Test
    public void signedOutShowsTheStartDialogOnceThenTheLoginPrompt() throws Exception {
        // config is a static field that can survive from an earlier test in the same JVM; nulling
        // it lets the wait below tell that a fresh config arrived.
        BaseApplication.config = null;
        start();
        Host.waitFor(() -> BaseApplication.config != null);
        // Start dialogs are counted by title, so a second one raised when the config arrives would
        // break the count of 1.
        long startDialogs = ShadowDialog.getShownDialogs().stream()
                .filter(d -> "温馨提示".equals(shadowOf((AlertDialog) d).getTitle())).count();
        assertEquals(1, startDialogs);
        Host.clickPositive("温馨提示");
        Host.clickPositive("登录提示");
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void freeStartsShowTheCamerasThenThePayScreen() throws Exception {
        Host.signUp("abc12345");
        MainActivity main = start();
        Host.clickPositive("温馨提示");
        // The first start after sign-up reports 3 tries left; each pause and resume in the loop
        // below replays a start and counts down 2, then 1, then the used-up message.
        assertEquals("免费试用剩余3次", ShadowToast.getTextOfLatestToast());
        waitForMarkers(main);
        List<Marker> markers = map(main).getMapScreenMarkers();
        assertEquals("长安街天安门东", markers.get(0).getTitle());
        // The first and third markers carry different snippet suffixes, so both accuracy labels
        // are checked.
        assertEquals("2024-03-01(位置很准确)", markers.get(0).getSnippet());
        assertEquals("2024-04-12(位置可能有误差)", markers.get(2).getSnippet());
        // The camera is expected to be centred on these coordinates once the markers load.
        assertEquals(39.9245, map(main).getCameraPosition().target.latitude, 1e-4);
        assertEquals(116.3554, map(main).getCameraPosition().target.longitude, 1e-4);
        for (String toast : new String[]{"免费试用剩余2次", "免费试用剩余1次", "免费试用次数已经用完,请购买VIP继续使用。"}) {
            // Pause then resume replays a start, and the start dialog must be confirmed again each
            // time before its toast appears.
            controller.pause().resume();
            Host.clickPositive("温馨提示");
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(PayActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        // After the trial runs out the five markers stay; only the pay screen is started.
        assertEquals(5, map(main).getMapScreenMarkers().size());
    }

    @Test
    public void vipGetsTheCamerasWithoutTheDialog() throws Exception {
        Host.signUp("abc12345");
        // Marked paid before the start, so no start dialog is expected, which the assertNull below
        // checks.
        BackendServer.markPaid(AGConnectAuth.getInstance().getCurrentUser().getUid());
        MainActivity main = start();
        waitForMarkers(main);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void locateSignedOutAsksToLogIn() throws Exception {
        MainActivity main = start();
        // Signed out, the locate button shows the login prompt instead of asking for permission.
        main.findViewById(R.id.btnLocation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录提示", shadowOf((AlertDialog) dialog).getTitle());
    }

    @Test
    public void locateFirstTimeAsksForPermissionThenLocates() throws Exception {
        Host.signUp("abc12345");
        MainActivity main = start();
        Host.clickPositive("温馨提示");
        main.findViewById(R.id.btnLocation).performClick();
        assertEquals("免费试用", ShadowToast.getTextOfLatestToast());
        // Without granted permissions, the first locate shows the trial toast and requests both
        // location permissions.
        assertArrayEquals(LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The permission explanation is expected in a window added through the window manager, not
        // in a dialog, so the test searches those views' text.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertTrue(windows.stream().anyMatch(v -> Host.texts(v).startsWith("定位权限说明")));
        assertFalse(map(main).isMyLocationEnabled());

        // The permissions are granted before the result is delivered, as if the user allowed them;
        // location is then expected to be on in locate mode.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        main.onRequestPermissionsResult(1000, LOCATION, new int[]{0, 0});
        assertTrue(map(main).isMyLocationEnabled());
        assertEquals(MyLocationStyle.LOCATION_TYPE_LOCATE, map(main).getMyLocationStyle().getMyLocationType());
    }

    @Test
    public void locateWithPermissionStartsAtOnceUntilTheFreeUsesRunOut() throws Exception {
        // Granted up front, so no permission request is expected and locating starts at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Host.signUp("abc12345");
        MainActivity main = start();
        // The start dialog is dismissed with its negative button; three locate taps are then
        // expected to work and a fourth to open the pay screen.
        Host.clickButton("温馨提示", DialogInterface.BUTTON_NEGATIVE);
        main.findViewById(R.id.btnLocation).performClick();
        // The first location client is kept so the test can later see it stop; the map fragment is
        // expected first in the fragment list.
        AMapLocationClient first = ((MapFragment) main.getSupportFragmentManager().getFragments().get(0)).mlocationClient;
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.btnLocation).performClick();
        }
        // The first client is expected to stop even after the two further taps.
        Host.waitFor(() -> !first.isStarted());
        assertTrue(map(main).isMyLocationEnabled());
        assertEquals(MyLocationStyle.LOCATION_TYPE_LOCATE, map(main).getMyLocationStyle().getMyLocationType());
        // With the start dialog dismissed through its negative button, no camera markers are
        // expected.
        assertTrue(map(main).getMapScreenMarkers().isEmpty());
        assertNull(shadowOf(main).getLastRequestedPermission());
        main.findViewById(R.id.btnLocation).performClick();
        Intent pay = Host.nextIntent();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
    }
}
