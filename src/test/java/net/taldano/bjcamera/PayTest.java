/*
 * Robolectric tests of the tip screens against the local backend: PayActivity's preset and custom
 * amounts creating orders and a WeChat pay request, and PayListActivity listing a user's orders or
 * sending a signed-out user to login. setUp signs up a new user and keeps its uid, which
 * paidTotals uses to read that user's recorded amounts back from BackendServer.
 */
package net.taldano.bjcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.huawei.agconnect.auth.AGConnectAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        Host.signUp("pass1234");
        uid = AGConnectAuth.getInstance().getCurrentUser().getUid();
    }

    private List<Integer> paidTotals() {
        // Amounts are in fen as the backend records them, sorted so the assertion does not depend
        // on the order the requests arrive in.
        return BackendServer.ordersOf(uid).stream().map(order -> (Integer) order.get("paytotal")).sorted().collect(Collectors.toList());
    }

    @Test
    public void presetsAndCustomAmountCreateOrdersForWeChatPay() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        Button first = pay.findViewById(R.id.firstPay);
        // The preset labels come from the config's pay list, so the test waits for the first to be
        // relabelled before checking the rest.
        Host.waitFor(() -> first.getText().toString().equals("6元"));
        assertEquals("12元", ((Button) pay.findViewById(R.id.secondPay)).getText().toString());
        assertEquals("30元", ((Button) pay.findViewById(R.id.thirdPay)).getText().toString());
        assertEquals(BackendServer.TIPS, ((TextView) pay.findViewById(R.id.tipsView)).getText().toString());

        first.performClick();
        pay.findViewById(R.id.secondPay).performClick();
        pay.findViewById(R.id.thirdPay).performClick();
        // Presets of 6, 12 and 30 yuan give 600, 1200 and 3000 fen; onPayClick sends the custom
        // amount field, which as the layout leaves it gives 1000 fen.
        pay.onPayClick(first);
        Host.waitFor(() -> paidTotals().size() == 4 && Host.weChatSent());
        assertEquals(List.of(600, 1000, 1200, 3000), paidTotals());

        ((EditText) pay.findViewById(R.id.et_pay_price)).setText("");
        pay.onPayClick(first);
        assertEquals("请输入打赏金额.", ShadowToast.getTextOfLatestToast());
        // With the field empty only the toast is expected; after a short sleep the count is still
        // 4, so no order was sent.
        Thread.sleep(200);
        assertEquals(4, paidTotals().size());
    }

    @Test
    public void payScreensStayUpWhenTheBackendAnswersAnError() throws Exception {
        // With every call answering 500, no WeChat request is expected and the order list stays
        // empty.
        BackendServer.answerError(500);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        pay.onPayClick(pay.findViewById(R.id.firstPay));
        PayListActivity list = Robolectric.buildActivity(PayListActivity.class).setup().get();
        Host.idleFor(1000);
        assertFalse(Host.weChatSent());
        assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void tipHistoryListsTheUsersOrders() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        pay.onPayClick(pay.findViewById(R.id.firstPay));
        Host.waitFor(() -> paidTotals().size() == 1);
        pay.onPayListClick(pay.findViewById(R.id.firstPay));
        PayListActivity list = Host.launchNext();
        ListView listView = list.findViewById(R.id.listView);
        Host.waitFor(() -> listView.getAdapter().getCount() == 1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("订单号：" + BackendServer.ordersOf(uid).get(0).get("orderid"), ((TextView) row.findViewById(R.id.orderid)).getText().toString());
        // 1000 fen is shown as 10.00 yuan, and the backend's status 0 as unpaid.
        assertEquals("10.00元", ((TextView) row.findViewById(R.id.paytotal)).getText().toString());
        assertEquals("未支付", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void tipHistorySignedOutOpensLogin() {
        // setUp signed up, so the test signs out first; the list screen is expected to start
        // LoginActivity as soon as it is set up.
        Host.signOut();
        Robolectric.buildActivity(PayListActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }
}
