/*
 * Robolectric tests of the camera list tab and the camera map screen, run against a cloud database
 * zone that setUp fills and the local backend it starts. Each list test signs up or stays signed
 * out, then opens the list tab through openListTab, which stores the controller, activity and list
 * view that row and waitForRows read afterwards. Paging, search, VIP and free-trial taps and the
 * signed-out prompt are checked through the adapter's items and the next started intent. The last
 * test builds MapViewActivity straight from an intent.
 */
package net.taldano.bjcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;

import net.taldano.bjcamera.huawei.CameraInfo;
import net.taldano.bjcamera.huawei.CloudDBZoneWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {
    /**
     * Set only by openListTab, so row and waitForRows must not run before a test has opened the
     * tab.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView listView;

    /** 45 cameras; the names of 5, 15, ... 45 hold 桥. */
    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        Host.signOut();
        AGConnectCloudDB.getInstance().createObjectType(CameraInfo.class);
        CloudDBZone zone = AGConnectCloudDB.getInstance().openCloudDBZone(CloudDBZoneWrapper.ZONE_NAME);
        // Rows are upserted from 45 down to 1, yet the tests expect 路口1 first, so the list order
        // cannot come from insertion order.
        for (int id = 45; id >= 1; id--) {
            CameraInfo camera = new CameraInfo();
            camera.setId(id);
            // id % 10 == 5 picks 5, 15, 25, 35 and 45, so searching 桥 finds five rows and row(4)
            // is 桥45; every other id gets 路口 plus the id, e.g. id 3 gives 路口3.
            camera.setName((id % 10 == 5 ? "桥" : "路口") + id);
            camera.setTime("2024-01-" + id);
            // Coordinates step by a thousandth per id: id 3 gives lat 39.903 and lon 116.403, the
            // values the VIP tap test expects in the map intent.
            camera.setLat(39.9 + id / 1000.0);
            camera.setLon(116.4 + id / 1000.0);
            zone.executeUpsert(camera);
        }
    }

    private void openListTab() {
        controller = Host.openTab(R.id.navigation_list);
        main = controller.get();
        listView = main.findViewById(R.id.listView);
    }

    private ListBean row(int position) {
        // Reads the adapter's item rather than a rendered row, so titles are checked without
        // laying out the list.
        return (ListBean) listView.getAdapter().getItem(position);
    }

    private void waitForRows(int count) throws Exception {
        // Rows come from the zone query in the background, so tests wait on the adapter count
        // instead of asserting at once.
        Host.waitFor(() -> listView.getAdapter().getCount() == count);
    }

    @Test
    public void signedInListsTheFirst20ThenTheNext20AtTheBottom() throws Exception {
        Host.signUp("abc12345");
        openListTab();
        waitForRows(20);
        assertEquals("路口1", row(0).title);
        assertEquals("2024-01-1", row(0).subTitle);
        assertEquals("路口20", row(19).title);

        // The list's scroll listener is read from the AbsListView field by reflection so the test
        // can drive paging by hand.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(listView, "mOnScrollListener");
        // First visible 10 plus 10 visible equals the total of 20, so the last row is on screen;
        // with the idle state that follows, the next 20 rows are expected.
        scroll.onScroll(listView, 10, 10, 20);
        scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(40);
        assertEquals("路口21", row(20).title);
        assertEquals("路口40", row(39).title);

        // Coming back: the zone is opened again once the config has arrived; the rows stay once.
        Object wrapper = ReflectionHelpers.getField(main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ListFragment).findFirst().get(), "mCloudDBZoneWrapper");
        // Clearing the wrapper's zone makes the resume path open it again; the wait below on a
        // non-null zone shows that it did.
        ReflectionHelpers.setField(wrapper, "mCloudDBZone", null);
        controller.pause().resume();
        Host.waitFor(() -> ReflectionHelpers.getField(wrapper, "mCloudDBZone") != null);
        // Pending posts run before the count is read, so 40 rather than 60 shows the rows were not
        // appended a second time.
        ShadowLooper.idleMainLooper();
        assertEquals(40, listView.getAdapter().getCount());
    }

    @Test
    public void searchShowsEachMatchOnceAndEmptySearchShowsAll() throws Exception {
        Host.signUp("abc12345");
        openListTab();
        waitForRows(20);
        EditText search = main.findViewById(R.id.editText);
        search.setText("桥");
        // The search runs on the IME search action, not on the text change itself.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(5);
        // After the count first reaches 5 the looper is drained and the count read again, so a
        // late second delivery of the matches would fail the test.
        ShadowLooper.idleMainLooper();
        assertEquals(5, listView.getAdapter().getCount());
        assertEquals("桥45", row(4).title);

        // An empty query goes back to the unfiltered first page of 20.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(20);
    }

    @Test
    public void vipTapOpensTheCameraMap() throws Exception {
        Host.signUp("abc12345");
        // Marked paid before the tab opens, so the config it fetches can report vip.
        BackendServer.markPaid(AGConnectAuth.getInstance().getCurrentUser().getUid());
        openListTab();
        waitForRows(20);
        // A tap before config.vip turns 1 would take the free-trial path, so the test waits for
        // the config first.
        Host.waitFor(() -> BaseApplication.config.vip == 1);
        // Position 2 is the third row, id 3, which setUp gave 路口3 and the coordinates asserted
        // below.
        listView.performItemClick(null, 2, 2);
        Intent intent = Host.nextIntent();
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("路口3", intent.getStringExtra("title"));
        assertEquals("2024-01-3", intent.getStringExtra("subtitle"));
        assertEquals(39.903, intent.getDoubleExtra("lat", 0), 1e-5);
        assertEquals(116.403, intent.getDoubleExtra("lon", 0), 1e-5);
    }

    @Test
    public void freeTapsOpenTheMapFiveTimesThenThePayScreen() throws Exception {
        Host.signUp("abc12345");
        openListTab();
        waitForRows(20);
        // Each of the first five taps shows the trial toast and opens the map.
        for (int i = 0; i < 5; i++) {
            listView.performItemClick(null, i, i);
            assertEquals("免费试用", ShadowToast.getTextOfLatestToast());
            assertEquals(MapViewActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        }
        // The sixth tap opens the pay screen instead, whichever row it hits.
        listView.performItemClick(null, 0, 0);
        assertEquals("免费试用次数已经用完,请购买VIP继续使用。", ShadowToast.getTextOfLatestToast());
        assertEquals(PayActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void signedOutShowsTheLoginPrompt() throws Exception {
        // No sign-up here: setUp signed out, so the tab shows the login prompt, whose positive
        // button leads to LoginActivity.
        openListTab();
        Host.clickPositive("登录提示");
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void cameraMapShowsOneMarkerAtTheIntentPosition() {
        Intent intent = new Intent().putExtra("title", "路口3").putExtra("subtitle", "2024-01-3")
                .putExtra("lat", 39.903).putExtra("lon", 116.403);
        // Built without the list, so only the intent's extras decide the marker and the camera.
        MapViewActivity activity = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        MapView mapView = activity.findViewById(R.id.mapView);
        Marker marker = mapView.getMap().getMapScreenMarkers().get(0);
        assertEquals(1, mapView.getMap().getMapScreenMarkers().size());
        assertEquals("路口3", marker.getTitle());
        assertEquals("2024-01-3", marker.getSnippet());
        assertEquals(39.903, marker.getPosition().latitude, 0);
        // The single marker's info window is expected to be open at once, and the camera to sit at
        // zoom 15 on the intent's point.
        assertTrue(marker.isInfoWindowShown());
        CameraPosition camera = mapView.getMap().getCameraPosition();
        assertEquals(15, camera.zoom, 0);
        assertEquals(116.403, camera.target.longitude, 0);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
