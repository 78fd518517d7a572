/*
 * Checks the shared rules the fare and order screens depend on, calling the shared classes
 * directly rather than through screens. Fee and waiting rules are fetched from the test server
 * into AppPrefs2 and then looked up or applied; number parsing helpers are checked on bad and edge
 * input; and the order-state request builders are sent to the server one after another to walk an
 * order through its states. Every test starts from a reset server and a signed-in driver, because
 * the request builders take the driver from the session.
 */
package com.elvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvevik.api.DriverApi;
import com.elvevik.api2.ApiClient;
import com.elvevik.common.ApiParamsBuilder;
import com.elvevik.data.procotol.BaseNoDataResp;
import com.elvevik.data.procotol.OrderResp;
import com.elvevik.data.procotol.StartOrderReq;
import com.elvevik.util.AppPrefs2;
import com.elvevik.util.DateUtils;
import com.elvevik.util.GuizeRepository;
import com.elvevik.utils.ConvertUtils;
import com.elvevik.utils.OrderTextUtils;
import java.util.Arrays;
import java.util.function.Function;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared layer's rules the jobs rest on: fee-rule lookup, waiting fees, parsing, order-state requests. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    @Before
    public void signIn() throws Exception {
        // Resetting first gives each test the seeded orders and rules, with no state changed by an
        // earlier test.
        Screens.server().reset();
        Screens.signIn("13800000001");
    }

    private static String fee(String time, String flag, String type) {
        // Returns only the mileage cost of the rule the lookup picks, which is enough to tell the
        // rules apart.
        return GuizeRepository.INSTANCE.findGuize(time, flag, type).getMileagecost();
    }

    /** The tenant's rules come from the server; the lookup picks by time (night window across midnight), source and type. */
    @Test
    public void feeRulesFromTheServerAreFoundByTimeSourceAndType() {
        GuizeRepository.INSTANCE.fetchAllGuize();
        // The fetch is asynchronous and stores the rules in AppPrefs2, so the lookup below is only
        // valid after this wait.
        Screens.waitFor(() -> AppPrefs2.instance.getAllJifeiRule() != null);
        for (String day : new String[] {"06:00", "12:00", "21:59"}) assertEquals(day, "38", fee(day, "A", "A"));
        // The night window runs from 22:00 to 05:59 and so wraps past midnight; 21:59 and 06:00
        // above still fall in the day rule.
        for (String night : new String[] {"22:00", "23:30", "00:00", "01:00", "05:59"}) assertEquals(night, "58", fee(night, "A", "A"));
        // A null source picks the same rule as source A.
        assertEquals("38", fee("12:00", null, "A"));
        assertEquals("55", fee("23:30", "H", "A"));
        assertEquals("35", fee("12:00", "I", "A"));
        assertEquals("99", fee("03:00", "A", "B"));
        assertEquals("89", fee("03:00", "H", "B"));
        // Type C has no matching cost, yet the lookup still returns a rule object, because the
        // getter is called on it and yields an empty string.
        assertEquals("", fee("12:00", "A", "C"));
    }

    /** Waiting rules come from the server; every started minute beyond the free base is billed at the cost. */
    @Test
    public void waitingFeesBillStartedMinutesBeyondTheFreeBase() {
        GuizeRepository.INSTANCE.fetchWaitingTime();
        // Waits for the asynchronous fetch to fill the cost, after which base and cost are checked
        // as stored.
        Screens.waitFor(() -> !AppPrefs2.instance.getCost().isEmpty());
        assertEquals("10", AppPrefs2.instance.getWaitingTimeBase());
        assertEquals("1", AppPrefs2.instance.getCost());
        String start = "2026-05-01 21:00:00";
        long t0 = DateUtils.instance.parseToMillis(start);
        // 25 minutes minus the 10 free leaves 15, billed at 1 each: 15.0.
        assertEquals(15.0, OrderTextUtils.calculateFee(start, t0 + 25 * 60000), 0);
        AppPrefs2.instance.setWaitingTimeAndCost("5", "2.5");
        assertEquals(0.0, OrderTextUtils.calculateFee(start, t0 + 4 * 60000), 0);
        // 10 minutes 1 second starts the 11th minute; 11 − 5 free = 6, and 6 × 2.5 = 15.0.
        assertEquals(2.5 * 6, OrderTextUtils.calculateFee(start, t0 + 10 * 60000 + 1000), 0);
        // A missing start time gives a fee of zero.
        assertEquals(0.0, OrderTextUtils.calculateFee(null, t0), 0);
        assertEquals(1800L, OrderTextUtils.getElapsedSeconds(start, t0 + 1800 * 1000));
    }

    @Test
    public void convertUtilsParseBadTextAsZero() {
        for (String bad : new String[] {null, "", "  ", "abc", "1,5"}) {
            // A comma is not accepted as a decimal point, so "1,5" parses as zero like the other
            // bad inputs.
            assertEquals(bad, 0.0, ConvertUtils.parseDoubleOrZero(bad), 0);
            assertEquals(bad, 0L, ConvertUtils.parseLongOrZero(bad));
        }
        // Surrounding spaces are ignored before parsing.
        assertEquals(12.5, ConvertUtils.parseDoubleOrZero(" 12.5 "), 0);
        assertEquals(-3.0, ConvertUtils.parseDoubleOrZero("-3"), 0);
        assertEquals(42L, ConvertUtils.parseLongOrZero(" 42"));
        // A decimal is not cut down to a whole number: "4.2" is bad input for the long parser and
        // gives zero.
        assertEquals(0L, ConvertUtils.parseLongOrZero("4.2"));
        assertEquals("", ConvertUtils.toNonEmptyString(null));
        assertEquals("a", ConvertUtils.toNonEmptyString("a"));
        // 1.23456 becomes 1.2346, so the fifth decimal rounds the fourth up rather than being cut
        // off.
        assertEquals(1.2346, ConvertUtils.formatDecimal(1.23456), 0);
        assertEquals(3.1, ConvertUtils.formatOneDecimal(3.14159), 0);
    }

    /** Each order-state request carries its letter and the signed-in driver, and moves the order on the server. */
    @Test
    public void orderStateRequestsMoveTheOrderThroughItsStates() throws Exception {
        OrderResp order = new OrderResp();
        order.setId("o102");
        // Each send goes to the same takeOrder endpoint; the order code in the request decides the
        // new state.
        assertEquals(200, send(ApiParamsBuilder.createStartOrderC(order)).getCode());
        StartOrderReq reject = ApiParamsBuilder.createStartOrderD(order);
        assertEquals("D", reject.getOrderCc());
        assertEquals(200, send(reject).getCode());
        // After accept (C) and then reject (D), the server shows the order as status A again.
        assertTrue(Screens.server().order("o102").contains("\"orderStatus\":\"A\""));

        order.setId("o101");
        java.util.List<Function<OrderResp, StartOrderReq>> steps = Arrays.asList(ApiParamsBuilder::createStartOrderC,
                ApiParamsBuilder::createStartOrderE, ApiParamsBuilder::createStartOrderH, ApiParamsBuilder::createStartOrderN,
                ApiParamsBuilder::buildStartOrderRequest, ApiParamsBuilder::buildPickupOrderRequest,
                ApiParamsBuilder::buildCompleteOrderRequest, ApiParamsBuilder::buildEndTripRequest);
        // Letters line up with steps by index: the i-th builder must produce the i-th letter.
        String letters = "CEHNGFMK";
        for (int i = 0; i < steps.size(); i++) {
            // The same order object is reused for every step, so the server's servicestatus
            // advances one letter per request.
            StartOrderReq req = steps.get(i).apply(order);
            String letter = letters.substring(i, i + 1);
            assertEquals(letter, req.getOrderCc());
            assertEquals("d1", req.getServiceId());
            assertEquals(letter, 200, send(req).getCode());
            assertTrue(letter, Screens.server().order("o101").contains("\"servicestatus\":\"" + letter + "\""));
        }
        // Only once the full sequence has been sent does the server hold an end time, checked here
        // by its leading digits.
        assertTrue(Screens.server().order("o101").contains("\"endtime\":\"20"));
        // These two builders produce the same letters as the G and K steps above.
        assertEquals("G", ApiParamsBuilder.buildTakeOrderReq(order).getOrderCc());
        assertEquals("K", ApiParamsBuilder.buildFinishOrderReq(order).getOrderCc());
    }

    private static BaseNoDataResp send(StartOrderReq req) throws InterruptedException {
        DriverApi api = ApiClient.Companion.getInstanceLazy().createService(DriverApi.class);
        // takeOrder is a Kotlin suspend function; runBlocking passes it the continuation and
        // blocks this thread until the response arrives.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> api.takeOrder(req, cont));
    }
}
