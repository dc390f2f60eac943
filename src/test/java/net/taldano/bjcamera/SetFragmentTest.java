/*
 * Robolectric tests of the settings tab: the header switching between login and the user centre,
 * the first row labelled by the config, sharing, the web rows and the about dialog. openSetTab
 * opens MainActivity on the set tab and stores the activity and list view that tapRow uses, so a
 * test that signs in calls it again to see the new state. nextActivity gives the class of the next
 * started intent.
 */
package net.taldano.bjcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetFragmentTest {
    private MainActivity main;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        Host.signOut();
    }

    private void openSetTab() {
        main = Host.openTab(R.id.navigation_set).get();
        listView = main.findViewById(R.id.listView);
    }

    private void tapRow(int position) {
        listView.performItemClick(null, position, position);
    }

    private static String nextActivity() {
        return Host.nextIntent().getComponent().getClassName();
    }

    @Test
    public void headerOpensLoginOrTheUserCentre() {
        openSetTab();
        TextView name = main.findViewById(R.id.tv_nick_name);
        assertEquals("注册/登录", name.getText().toString());
        main.findViewById(R.id.topView).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity());

        // signUp returns the phone number it used, which the header is expected to show as the
        // nickname once the tab is reopened.
        String phone = Host.signUp("abc12345");
        openSetTab();
        assertEquals(phone, ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
        main.findViewById(R.id.topView).performClick();
        assertEquals(UserActivity.class.getName(), nextActivity());
    }

    @Test
    public void firstRowCarriesTheConfigLabelAndNeedsSignIn() throws Exception {
        openSetTab();
        // The first row's label is replaced by the config's menu text once the config arrives, so
        // the test waits on the adapter item before checking the rendered row.
        Host.waitFor(() -> BackendServer.MENU.equals(((SetBean) listView.getAdapter().getItem(0)).menuName));
        assertEquals(BackendServer.MENU, ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.name)).getText());
        tapRow(0);
        // Signed out, the row shows a sign-in toast and opens login; after sign-up the same row
        // opens the pay screen.
        assertEquals("请先登录.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextActivity());

        Host.signUp("abc12345");
        openSetTab();
        tapRow(0);
        assertEquals(PayActivity.class.getName(), nextActivity());
    }

    @Test
    public void secondRowSharesThroughWeChat() {
        openSetTab();
        tapRow(1);
        // No WeChat app here: the SDK takes the request and refuses to send it.
        assertTrue(Host.weChatSent());
    }

    @Test
    public void webRowsOpenTheirPages() throws Exception {
        openSetTab();
        // Rows 2 to 7 map in order to these url and title pairs, so pages[row - 2] holds the
        // expected extras; row 7, for example, is the feedback page.
        String[][] pages = {
                {AppConfig.HELP_PAGE_URL_1, "北京市禁限行规定"}, {AppConfig.HELP_PAGE_URL_2, "进京通行证适用范围"},
                {AppConfig.HELP_PAGE_URL_3, "进京通行证办理"}, {AppConfig.PROTOCOL_PAGE_URL, "用户协议"},
                {AppConfig.PRIVACY_PAGE_URL, "隐私声明"}, {AppConfig.FEED_BACK_PAGE_URL, "意见反馈"}};
        for (int row = 2; row <= 7; row++) {
            tapRow(row);
            Intent intent = Host.nextIntent();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[row - 2][0], intent.getStringExtra("url"));
            assertEquals(pages[row - 2][1], intent.getStringExtra("name"));
        }
        // Row 7 is tapped again and its WebViewActivity is launched to check the loaded url, title
        // and settings.
        tapRow(7);
        WebViewActivity web = Host.launchNext();
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(AppConfig.FEED_BACK_PAGE_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("意见反馈", ((TextView) web.findViewById(R.id.navigation_title)).getText());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // A tel: link is expected to be consumed by the client, returning true, and turned into a
        // dial intent for the same number.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:01012345678"));
        Intent dial = Host.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:01012345678"), dial.getData());
    }

    @Test
    public void lastRowShowsAboutWithTheFilingLink() {
        openSetTab();
        // Row 8, the last, shows the about dialog instead of starting an activity.
        tapRow(8);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("1.0.official", ((TextView) about.findViewById(R.id.version)).getText().toString());
        TextView icp = about.findViewById(R.id.icp);
        assertEquals(AppConfig.ICP_CODE, icp.getText().toString());
        // The filing code is shown in blue, and a click on it starts an ACTION_VIEW intent for the
        // filing site.
        assertEquals(Color.BLUE, icp.getCurrentTextColor());
        icp.performClick();
        Intent intent = Host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://beian.miit.gov.cn/#/home", intent.getDataString());
    }
}
