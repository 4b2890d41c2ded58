/*
 * Launches CustomUnityPlayerActivity under Robolectric so SDKActivity runs as the app starts it,
 * then checks each job by the lines that the activity and the SDK classes log, read back per tag
 * through ShadowLog. The @Before launch gives every test a fresh activity. Tests that need a clean
 * start also clear the permission preferences or the log. Results that come from a pay thread are
 * awaited by idling the main looper until the expected line appears.
 */
package com.talmevan.game;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Context.MODE_PRIVATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmevan.game.sdk.CustomApplication;
import com.yotoy.mengtu3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Each job of SDKActivity, through CustomUnityPlayerActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest {
    /**
     * The permissions the first RequestPermission is expected to ask for; assertArrayEquals also
     * checks their order.
     */
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    /**
     * An order in the JSON form the suffix 16 route reads: PayApi.toPay is expected to get order
     * N1, pay type app and data d, with ALI or WX set by which pay method was called.
     */
    private static final String QIYAO_ORDER = "{\"order_no\":\"N1\",\"pay_data\":\"d\",\"resp_pay_type\":\"app\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<CustomUnityPlayerActivity> controller;
    private CustomUnityPlayerActivity activity;

    @Before
    public void launch() {
        // setup() runs create, start, post-create, resume and visible, so both onCreate methods
        // have run before a test body starts; the permission test calls launch again for a fresh
        // activity per answer.
        controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Joins every message logged under the tag so far, each followed by a newline, so assertions
     * compare whole transcripts; a tag nothing was logged under gives the empty string.
     */
    private static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /**
     * Builds the encoded string the pay methods take: the order info, then the
     * channelidOfMTWebService suffix that picks the provider; order("order_no=N3", "1") gives
     * order_no%3DN3%26channelidOfMTWebService%3D1.
     */
    private static String order(String info, String suffix) throws Exception {
        return URLEncoder.encode(info + "&channelidOfMTWebService=" + suffix, "UTF-8");
    }

    /** Lets the main looper run until the tag has logged the text, as a pay thread's result arrives. */
    private static void waitForLog(String tag, String text) throws InterruptedException {
        // At most 500 tries with a 10 ms sleep each, about five seconds, and no failure on
        // timeout, so a result that never arrives shows up in the assertions that follow.
        for (int i = 0; i < 500 && !log(tag).contains(text); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Tests clear this file so the next RequestPermission counts as the first; all launches in one
     * test share it, since they share one application.
     */
    private SharedPreferences permissionState() {
        return activity.getSharedPreferences("PermissionSharedPreferences", MODE_PRIVATE);
    }

    /**
     * Writes a zip holding one empty entry and the given comment, which is written when the stream
     * closes, before sourceDir is switched; a null comment leaves the zip with none.
     */
    private String packIdOfApkWithComment(String comment) throws Exception {
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.setComment(comment);
        }
        // HumeSDK.getChannel opens the application's sourceDir, so pointing it at the new zip
        // makes each call read a different channel.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        return activity.GetSDKPackID("");
    }

    /** A new launch whose RequestPermission starts the analytics SDKs at once, asking nothing. */
    private void assertStartsWithoutAsking(String type, String... agreements) {
        ShadowLog.clear();
        // A second activity beside the one from launch; it keeps whatever permission state earlier
        // launches in the same test left.
        CustomUnityPlayerActivity launched = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        // Agreement answers are delivered in order before the permission request, so a later
        // answer follows an earlier one, as in the 0 then 1 case.
        for (String agreement : agreements) {
            launched.OnAgreementFinish(agreement);
        }
        launched.RequestPermission(type);
        // A null last request means no dialog was opened, yet the analytics init must already be
        // logged.
        assertNull(shadowOf(launched).getLastRequestedPermission());
        assertTrue(log("UMConfigure").startsWith("init "));
    }

    @Test
    public void startRunsSDKActivityOnCreate() {
        assertTrue(activity.getApplication() instanceof CustomApplication);
        assertSame(activity, CustomUnityPlayerActivity.GetMainActivity());
        // Expects the launch to have initialised IpaynowPlugin once, with this activity's class.
        assertEquals("init CustomUnityPlayerActivity\n", log("IpaynowPlugin"));

        // IsReyunActive is static and outlives this test, so the finally block resets it for the
        // tests that follow.
        CustomApplication.IsReyunActive = true;
        try {
            assertStartsWithoutAsking("0", "1");
            // The helper cleared the log, so an empty Tracking log means this launch started the
            // other analytics but not Tracking.
            assertEquals("Tracking was marked active, so it is not started again", "", log("Tracking"));
        } finally {
            CustomApplication.IsReyunActive = false;
        }
    }

    @Test
    public void getSDKPackIdGivesThePackedChannelOrEmpty() throws Exception {
        // The zip comment comes back as the pack id; a zip with no comment, and the comment
        // checked third, are both expected to give the empty string, not null.
        assertEquals("channel_7", packIdOfApkWithComment("channel_7"));
        assertEquals("", packIdOfApkWithComment(null));
        assertEquals("", packIdOfApkWithComment("bytedance_hume"));
    }

    @Test
    public void firstPermissionRequestShowsTheTipAndEitherAnswerStartsAnalytics() {
        // Runs the first-request path once per answer, showing that a grant and a denial both end
        // in the analytics init.
        for (int answer : new int[] {PERMISSION_GRANTED, PERMISSION_DENIED}) {
            permissionState().edit().clear().commit();
            ShadowLog.clear();
            launch();
            activity.OnAgreementFinish("1");
            activity.RequestPermission("1");
            shadowOf(getMainLooper()).idle();

            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(PERMISSIONS, request.requestedPermissions);
            PopupWindow banner = shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue(banner.isShowing());
            TextView tip = banner.getContentView().findViewById(R.id.sunny_tv_permission_banner_tip);
            assertEquals("权限说明:读取设备信息，用于保障账号安全和游戏稳定运行 写入存储，用于保存游戏资源和设置 读取存储，用于加载游戏资源",
                    tip.getText().toString());
            // After asking, PermissionState is expected to read 1 (0 is only the default given
            // here), and analytics must wait for the answer.
            assertEquals("1", permissionState().getString("PermissionState", "0"));
            assertEquals("", log("UMConfigure"));

            // The same answer for all three permissions dismisses the banner and starts analytics.
            activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[] {answer, answer, answer});
            assertFalse(banner.isShowing());
            assertTrue(log("UMConfigure").startsWith("init "));
        }
    }

    @Test
    public void otherPermissionPathsStartAnalyticsWithoutAsking() {
        // Each call relaunches with a permission type and agreement answers and expects no dialog;
        // where the preferences are not cleared, the state left by the launch before stays.
        assertStartsWithoutAsking("1", "0");
        assertStartsWithoutAsking("1", "1");
        permissionState().edit().clear().commit();
        assertStartsWithoutAsking("0", "1");
        permissionState().edit().clear().commit();
        assertStartsWithoutAsking("1", "0", "1");
        permissionState().edit().clear().commit();
        // With READ_PHONE_STATE already granted, a cleared state with type 1 and agreement 1 skips
        // the dialog, unlike the first-request test where nothing was granted.
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        assertStartsWithoutAsking("1", "1");
    }

    @Test
    public void initAnalysisSDKStartsEachSDKOnce() {
        // The second call must add nothing: each tag below holds a single init.
        activity.InitAnalysisSDK();
        activity.InitAnalysisSDK();
        assertEquals("init placeholder-umeng-app-key placeholder-channel 1 \nsetProcessEvent true\n", log("UMConfigure"));
        assertEquals("initWithKeyAndChannelId [placeholder-reyun-app-key, placeholder-channel]\n", log("Tracking"));
        assertEquals("init com.yotoy.mengtu3\n", log("BDConvert"));
        // AppLog.init records appId, channel, appName, uriConfig, enablePlay, abEnable and
        // autoStart in that order, so this reads app id 000000, name mengtu3, uriConfig 0 and all
        // three switches true; the logger set on InitConfig is what writes it under this tag.
        assertEquals("init [000000, placeholder-channel, mengtu3, 0, true, true, true]\n", log("巨量日志："));
    }

    @Test
    public void umengEventIsSentOnlyAfterInitAndWithAnEventId() {
        String event = "{\"eventId\":\"level_up\",\"data\":{\"level\":3,\"hero\":\"ann\"}}";
        activity.SetUmengEventEx(event);
        activity.InitAnalysisSDK();
        // The event sent before init and this one without eventId are both expected to be dropped;
        // only the last reaches onEvent, its data printed in the JSON's key order.
        activity.SetUmengEventEx("{\"data\":{\"level\":3}}");
        activity.SetUmengEventEx(event);
        assertEquals("onEvent level_up {level=3, hero=ann}\n", log("MobclickAgent"));
    }

    @Test
    public void reyunEventsReachTrackingWithParsedValues() {
        activity.SetReyunEvent("{\"func\":\"setEvent\",\"eventId\":\"shop\",\"data\":{\"gems\":5}}");
        activity.SetReyunEvent("{\"func\":\"setQuest\",\"questId\":\"q1\",\"questStatus\":\"c\",\"questType\":\"main\",\"level\":\"3\"}");
        activity.SetReyunEvent("{\"func\":\"setEconomy\",\"itemName\":\"sword\",\"itemAmount\":\"2\",\"itemTotalPrice\":\"9.5\",\"level\":\"4\"}");
        activity.SetReyunEvent("{\"func\":\"setPayment\",\"transactionId\":\"t1\",\"paymentType\":\"ali\",\"currencyType\":\"CNY\","
                + "\"currencyAmount\":\"6\",\"virtualCoinAmount\":\"60\",\"iapName\":\"gems\",\"level\":\"4\",\"iapAmount\":\"1\"}");
        activity.SetReyunEvent("{\"func\":\"setRegisterWithAccountID\",\"accountId\":\"a1\",\"accountType\":\"phone\",\"gender\":\"F\","
                + "\"age\":\"20\",\"serverName\":\"s1\",\"roleName\":\"ann\"}");
        activity.SetReyunEvent("{\"func\":\"setLoginWithAccountID\",\"accountId\":\"a1\",\"level\":\"4\",\"gender\":\"M\","
                + "\"age\":\"20\",\"serverName\":\"s1\",\"roleName\":\"ann\"}");
        // SetReyunEvent needs no InitAnalysisSDK. String fields become typed arguments: quest
        // level 3 an int, payment amounts 6 and 60 the floats 6.0 and 60.0, gender F the enum;
        // login arguments follow the Tracking signature, not the JSON order.
        assertEquals("setEvent [shop, {gems=5}]\n"
                + "setQuest [q1, c, main, 3]\n"
                + "setEconomy [sword, 2, 9.5, 4]\n"
                + "setPayment [t1, ali, CNY, 6.0, 60.0, gems, 4, 1]\n"
                + "setRegisterWithAccountID [a1, phone, F, 20, s1, ann]\n"
                + "setLoginWithAccountID [a1, 4, s1, ann, M, 20]\n", log("Tracking"));
    }

    @Test
    public void reyunBadValuesKeepTheFallbacksAndAMissingKeySendsNothing() {
        activity.SetReyunEvent("{\"func\":\"setQuest\",\"questId\":\"q1\",\"questStatus\":\"c\",\"questType\":\"main\",\"level\":\"abc\"}");
        activity.SetReyunEvent("{\"func\":\"setEconomy\",\"itemName\":\"sword\",\"itemAmount\":\"2\",\"itemTotalPrice\":\"x\",\"level\":\"5\"}");
        activity.SetReyunEvent("{\"func\":\"setRegisterWithAccountID\",\"accountId\":\"a1\",\"accountType\":\"phone\",\"gender\":\"female\","
                + "\"age\":\"20\",\"serverName\":\"s1\",\"roleName\":\"ann\"}");
        activity.SetReyunEvent("{\"func\":\"setLoginWithAccountID\",\"accountId\":\"a1\",\"level\":\"x\",\"gender\":\"M\","
                + "\"age\":\"20\",\"serverName\":\"s1\",\"roleName\":\"ann\"}");
        // Lacks age, serverName and roleName, so nothing reaches Tracking and an error line is
        // logged under htsy instead.
        activity.SetReyunEvent("{\"func\":\"setLoginWithAccountID\",\"accountId\":\"a1\",\"level\":\"4\",\"gender\":\"M\"}");
        // A value that fails to parse leaves fields at their fallbacks, later ones included:
        // setQuest gets status f and level 0 though c was sent, setEconomy price 0.0 and level 0
        // though 5 was sent, and login level x also loses gender M.
        assertEquals("setQuest [q1, f, main, 0]\n"
                + "setEconomy [sword, 2, 0.0, 0]\n"
                + "setRegisterWithAccountID [a1, phone, UNKNOWN, 20, s1, ann]\n"
                + "setLoginWithAccountID [a1, 0, s1, ann, UNKNOWN, 20]\n", log("Tracking"));
        assertTrue(log("htsy").endsWith("热云参数异常\n"));
    }

    @Test
    public void juliangEventsReachAppLogOnlyAfterInit() {
        String eventV3 = "{\"func\":\"onEventV3\",\"eventId\":\"shop\",\"data\":{\"tab\":\"gems\"}}";
        String purchase = "{\"func\":\"onEventPurchase\",\"itemType\":\"gem\",\"item\":\"pack\",\"itemID\":\"p1\",\"itemNumber\":\"2\","
                + "\"payType\":\"ali\",\"currencyType\":\"CNY\",\"currencyNum\":\"6\",\"success\":";
        activity.SetJuliangEvent(eventV3);
        assertEquals("", log("巨量日志："));
        activity.InitAnalysisSDK();
        ShadowLog.clear();
        activity.SetJuliangEvent(eventV3);
        activity.SetJuliangEvent("{\"func\":\"onEventRegister\",\"registerType\":\"phone\"}");
        // success 1 is expected to become true and the text true to become false, as the third and
        // fourth expected lines show.
        activity.SetJuliangEvent(purchase + "\"1\"}");
        activity.SetJuliangEvent(purchase + "\"true\"}");
        activity.SetJuliangEvent("{\"func\":\"levelUp\",\"level\":\"12\"}");
        activity.SetJuliangEvent("{\"func\":\"gameInitInfo\",\"name\":\"player9\"}");
        // Key order follows GameReportHelper's put order; input key itemID comes out as itemId,
        // and the strings 2 and 6 as ints.
        String purchaseParams = "{\"itemType\":\"gem\",\"item\":\"pack\",\"itemId\":\"p1\",\"itemNumber\":2,\"payType\":\"ali\","
                + "\"currencyType\":\"CNY\",\"success\":";
        // Register always carries success true, levelUp becomes update_level with an int, and
        // gameInitInfo sets the user id from name.
        assertEquals("onEventV3 [shop, {\"tab\":\"gems\"}]\n"
                + "onEventV3 [register, {\"registerType\":\"phone\",\"success\":true}]\n"
                + "onEventV3 [purchase, " + purchaseParams + "true,\"currencyNum\":6}]\n"
                + "onEventV3 [purchase, " + purchaseParams + "false,\"currencyNum\":6}]\n"
                + "onEventV3 [update_level, {\"level\":12}]\n"
                + "setUserUniqueID [player9]\n", log("巨量日志："));
    }

    @Test
    public void alipayOrdersGoToTheProviderOfTheirSuffix() throws Exception {
        // Suffix 16 goes to PayApi, whose listener answer is logged under the pay-result tag as
        // status, code and message.
        activity.CallExternalMethod_Alipay(order(QIYAO_ORDER, "16"));
        // Suffix 19 goes to IpaynowPlugin.pay and suffix 1 to PayTask.payV2 with loading shown;
        // both get the order info with the suffix part removed.
        activity.CallExternalMethod_Alipay(order("order_no=N2", "19"));
        activity.CallExternalMethod_Alipay(order("order_no=N3", "1"));
        activity.CallExternalMethod_Alipay(URLEncoder.encode("order_no=N4", "UTF-8"));
        // PayTask's answer comes from a pay thread, so the test waits for the failure line
        // carrying its resultStatus 0; an order without a suffix is logged as illegal.
        waitForLog("Alipay", "支付失败");
        assertEquals("toPay N1 ALI app d\n", log("PayApi"));
        assertEquals("unpaid,-1,no payment service here\n", log("支付结果回调"));
        assertTrue(log("IpaynowPlugin").contains("pay order_no=N2:"));
        assertTrue(log("PayTask").startsWith("payV2 order_no=N3 true"));
        assertTrue(log("Alipay").contains("支付失败：0"));
        assertTrue(log("Alipay").contains("当前订单非法，orderInfo ： order_no=N4"));
    }

    @Test
    public void wechatOrdersGoToTheProviderOfTheirSuffix() throws Exception {
        activity.CallExternalMethod_Wechatpay(order(QIYAO_ORDER, "16"));
        activity.CallExternalMethod_Wechatpay(order("order_no=N2", "19"));
        // A suffix with no route in this method is logged with its value as an unknown platform
        // type.
        activity.CallExternalMethod_Wechatpay(order("order_no=N3", "7"));
        shadowOf(getMainLooper()).idle();
        assertEquals("toPay N1 WX app d\n", log("PayApi"));
        assertTrue(log("IpaynowPlugin").contains("pay order_no=N2:"));
        assertTrue(log("Wechatpay").contains("不可知的平台类型：7"));
    }

    @Test
    public void sendCallbackReachesUnity() {
        // Each callback goes to SDKListener.SDKCallback as name:value; a null value leaves nothing
        // after the colon.
        activity.sendCallback("login", "ok");
        activity.sendCallback("login", null);
        assertEquals("UnitySendMessage SDKListener.SDKCallback(login:ok)\n"
                + "UnitySendMessage SDKListener.SDKCallback(login:)\n", log("Unity"));
    }

    @Test
    public void lifecycleReachesTheSDKsAndABackgroundRestartsTheHeartbeat() {
        // AppLog logs only once init has set its config, so init comes first, then the log is
        // cleared to hold only lifecycle lines.
        activity.InitAnalysisSDK();
        ShadowLog.clear();
        controller.pause().resume();
        assertEquals("onPause CustomUnityPlayerActivity\nonResume CustomUnityPlayerActivity\n", log("MobclickAgent"));
        assertEquals("onPause [CustomUnityPlayerActivity]\nonResume [CustomUnityPlayerActivity]\n", log("巨量日志："));
        assertEquals("", log("Tracking"));

        controller.pause().stop().restart().resume();
        // Stopping removes the activity from the set Tracking.isAppOnForeground reads; after this
        // trip through stop, exactly one startHeartBeat is expected.
        assertEquals("startHeartBeat []\n", log("Tracking"));

        controller.pause().stop().destroy();
        assertTrue(log("IpaynowPlugin").endsWith("onActivityDestroy\n"));
    }
}
