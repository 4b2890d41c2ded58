/*
 * Extends the Unity player activity to connect the game to analytics, permission prompts and
 * payment SDKs. InitAnalysisSDK reads keys from an asset JSON and starts MobclickAgent, Tracking
 * and AppLog once each, setting flags that the Set*Event methods and the lifecycle callbacks check
 * before forwarding anything. RequestPermission decides whether to ask for phone and storage
 * permissions first, shows a tip banner while the system dialog is up, and always ends in
 * InitAnalysisSDK, either directly or from onRequestPermissionsResult. Payment entry points decode
 * an order string, pick a provider from the suffix after a marker, and hand the work to a
 * background thread, the UI thread or mHandler.
 */
package com.talmevan.game.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.reyun.game.sdk.Tracking;
import com.talmevan.game.CustomUnityPlayerActivity;
import com.tengtren.api.PayApi;
import com.tengtren.api.dto.ReqParams;
import com.tengtren.api.dto.RespParams;
import com.tengtren.api.listener.PayResultListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yotoy.mengtu3.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SDKActivity extends UnityPlayerActivity implements PayResultListener {
    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult only
     * reacts to this value.
     */
    private static final int MY_PERMISSIONS_READ_PHONE_STATE = 1;
    /**
     * Message codes dispatched in mHandler.handleMessage; they share no space with the permission
     * request code, so the equal value 1 causes no clash.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int QI_YAO_FLAG = 3;
    /**
     * Name of the Unity GameObject that sendCallback targets.
     */
    private String gameObjName = "SDKListener";
    /**
     * Starts true so the first onResume does not start a heartbeat; onStop sets it false only
     * after the app leaves the foreground, and the next onResume restarts the heartbeat and sets
     * it back.
     */
    private boolean isActive = true;
    /**
     * Seeded in onCreate from CustomApplication.IsReyunActive, so if Tracking was already started
     * there, InitAnalysisSDK skips starting it again.
     */
    private boolean isReyunSDKActive = false;
    /**
     * Set only by InitAnalysisSDK after AppLog.init returns; SetJuliangEvent, onResume and onPause
     * do nothing with AppLog while it is false.
     */
    private boolean isJuLiangInit = false;
    /**
     * Set only by InitAnalysisSDK after UMConfigure.init returns; guards SetUmengEventEx, the
     * lifecycle calls and exitGame.
     */
    private boolean isUmengInit = false;
    /**
     * Holds the first state passed to OnAgreementFinish; RequestPermission compares it with "1",
     * so it must be set before that call.
     */
    private String m_AgreementState;
    /**
     * Makes OnAgreementFinish accept only its first call.
     */
    private boolean m_IsInit = false;
    public String PopApplyPermission = "0";
    /**
     * Opened in onCreate; its "PermissionState" entry becomes "1" after the first
     * RequestPermission, which stops later calls from asking again.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Tip texts keyed by permission name, loaded lazily by getPermissionTip and then cached for
     * the activity's life.
     */
    private JSONObject mPermissionTipJson;
    /**
     * The banner currently on screen, or null when none is shown.
     */
    private PopupWindow mPermissionTipPopup;

    /**
     * Created in onCreate, used on the UI thread by both payment entry points, and released in
     * onDestroy.
     */
    private IpaynowPlugin mIpaynowplugin;
    private IpaynowLoading mLoadingDialog;

    /*
    获取分渠道打包的唯一标识
     */
    public String GetSDKPackID(String nothing){
        // The argument is ignored. A null channel or the literal "bytedance_hume" both yield an
        // empty string, so the caller gets either a real channel id or "", never null.
        String channel = HumeSDK.getChannel(this);
        Log.d("htsy", "GetSDKPackID:" + channel);
        if (channel != null && !channel.equals("bytedance_hume")){
            return channel;
        }else {
            return "";
        }
    }

    public void InitUmengConfig(String nothing){ }

    public void SetUmengEventEx(String params){
        Log.d("htsy", "SetUmengEventEx:" + params);
        //判断是否初始化
        if (!isUmengInit){
            Log.d("htsy", "友盟还未初始化");
            return;
        }
        //解析参数
        try {
            // Expects {"eventId":...,"data":{...}}; every data value is flattened with toString
            // because onEvent takes a String map, so {"level":3} is sent as "3". A missing eventId
            // or data ends in the catch below and nothing is sent.
            JSONObject objects = new JSONObject(params);
            String name = objects.getString("eventId");
            JSONObject dataObj = objects.getJSONObject("data");
            Map<String, String> data = new HashMap<>();
            Iterator<String> iterator = dataObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                data.put(key, dataObj.get(key).toString());
            }
            MobclickAgent.onEvent(this, name, data);
        } catch (JSONException exception) {
            exception.printStackTrace();
            Log.d("htsy", "友盟参数异常");
        }
    }

    public void SetReyunEvent(String params){
        Log.d("htsy", "SetReyunEvent:" + params);
        //解析参数
        try {
            // Dispatches on the "func" field; an unrecognised value does nothing. Each branch
            // reads its fields with getString, so a missing key aborts that event through the
            // JSONException catch at the end.
            JSONObject objects = new JSONObject(params);
            String func = objects.getString("func");
            if (func.equals("setEvent")){
                String name = objects.getString("eventId");
                JSONObject dataObj = objects.getJSONObject("data");
                // Unlike the MobclickAgent path, values keep their JSON types here, so a number
                // stays a number in the map passed to Tracking.
                Map<String, Object> data = new HashMap<>();
                Iterator<String> iterator = dataObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    data.put(key, dataObj.get(key));
                }
                Tracking.setEvent(name, data);
                Log.d("htsy", "上报自定义事件：" + name);
            }else if (func.equals("setQuest")){
                String questId = objects.getString("questId");
                String questStatusStr = objects.getString("questStatus");
                String questType = objects.getString("questType");
                String levelStr = objects.getString("level");
                // Defaults kept when parsing fails. The parse runs before valueOf, and
                // NumberFormatException is an IllegalArgumentException, so a level of "abc" also
                // leaves questStatus at f even if questStatusStr names a valid constant.
                Tracking.QuestStatus questStatus = Tracking.QuestStatus.f;
                int level = 0;
                try {
                    level = Integer.parseInt(levelStr);
                    // valueOf matches the constant name exactly and is case-sensitive; any other
                    // text throws and keeps the default.
                    questStatus = Tracking.QuestStatus.valueOf(questStatusStr);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Tracking.setQuest(questId, questStatus, questType, level);
                Log.d("htsy", "上报任务：" + questId);
            }else if (func.equals("setEconomy")){
                String itemName = objects.getString("itemName");
                String itemAmountStr = objects.getString("itemAmount");
                String itemTotalPriceStr = objects.getString("itemTotalPrice");
                String levelStr = objects.getString("level");
                // Parsing stops at the first failure: with itemAmount "2", itemTotalPrice "x" and
                // level "5" the call sends amount 2, price 0 and level 0.
                int itemAmount = 1;
                float itemTotalPrice = 0;
                int level = 0;
                try {
                    itemAmount = Integer.parseInt(itemAmountStr);
                    itemTotalPrice = Float.parseFloat(itemTotalPriceStr);
                    level = Integer.parseInt(levelStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Tracking.setEconomy(itemName, itemAmount, itemTotalPrice, level);
                Log.d("htsy", "上报游戏内消费：" + itemName);
            }else if (func.equals("setPayment")){
                String transactionId = objects.getString("transactionId");
                String paymentType = objects.getString("paymentType");
                String currencyType = objects.getString("currencyType");
                String currencyAmountStr = objects.getString("currencyAmount");
                String virtualCoinAmountStr = objects.getString("virtualCoinAmount");
                String iapName = objects.getString("iapName");
                String levelStr = objects.getString("level");
                String iapAmountStr = objects.getString("iapAmount");
                // Same order-dependent fallback: the first bad number leaves it and every later
                // value at 0.
                float currencyAmount = 0;
                float virtualCoinAmount = 0;
                int level = 0;
                int iapAmount = 0;
                try {
                    currencyAmount = Float.parseFloat(currencyAmountStr);
                    virtualCoinAmount = Float.parseFloat(virtualCoinAmountStr);
                    level = Integer.parseInt(levelStr);
                    iapAmount = Integer.parseInt(iapAmountStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Tracking.setPayment(transactionId,  paymentType,  currencyType,  currencyAmount,  virtualCoinAmount,  iapName,  level,  iapAmount);
                Log.d("htsy", "上报充值：" + iapName);
            }else if (func.equals("setRegisterWithAccountID")){
                String accountId = objects.getString("accountId");
                String accountType = objects.getString("accountType");
                String genderStr = objects.getString("gender");
                String age = objects.getString("age");
                // Falls back to UNKNOWN when genderStr is not an exact constant name; age is
                // passed on as the raw string.
                Tracking.Gender gender = Tracking.Gender.UNKNOWN;
                try {
                    gender = Tracking.Gender.valueOf(genderStr);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // serverName and roleName are read inline, so if either is missing, the
                // registration is not reported.
                Tracking.setRegisterWithAccountID(accountId, accountType, gender, age, objects.getString("serverName"), objects.getString("roleName"));
                Log.d("htsy", "上报注册事件：" + accountId);
            }else if (func.equals("setLoginWithAccountID")){
                String accountId = objects.getString("accountId");
                String levelStr = objects.getString("level");
                String genderStr = objects.getString("gender");
                // level is parsed before gender, so a non-numeric level leaves gender at UNKNOWN
                // whatever genderStr holds.
                Tracking.Gender gender = Tracking.Gender.UNKNOWN;
                int level = 0;
                try {
                    level = Integer.parseInt(levelStr);
                    gender = Tracking.Gender.valueOf(genderStr);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Tracking.setLoginWithAccountID(accountId, level, objects.getString("serverName"), objects.getString("roleName"), gender, objects.getString("age"));
                Log.d("htsy", "上报登录事件：" + accountId);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            Log.d("htsy", "热云参数异常");
        }
    }

    public void SetJuliangEvent(String params){
        Log.d("htsy", "SetJuliangEvent:" + params);
        //判断是否初始化
        if (!isJuLiangInit){
            Log.d("htsy", "巨量SDK还未初始化");
            return;
        }
        //解析参数
        try {
            // At most one branch matches, since func holds a single value, even though the first
            // two checks are separate ifs.
            JSONObject objects = new JSONObject(params);
            String func = objects.getString("func");
            if (func.equals("onEventV3")){
                String name = objects.getString("eventId");
                JSONObject dataObj = objects.getJSONObject("data");
                // The data object is passed to AppLog as it is, without flattening.
                AppLog.onEventV3(name, dataObj);
                Log.d("htsy", "巨量上报自定义事件：" + name);
            }
            if (func.equals("onEventRegister")){
                String registerType = objects.getString("registerType");
                // Registration is always reported as successful.
                GameReportHelper.onEventRegister(registerType, true);
                Log.d("htsy", "巨量上报注册：" + registerType);
            }
            if (func.equals("onEventPurchase")){
                String itemType = objects.getString("itemType");
                String item = objects.getString("item");
                String itemID = objects.getString("itemID");
                String itemNumberStr = objects.getString("itemNumber");
                String payType = objects.getString("payType");
                String currencyType = objects.getString("currencyType");
                String successStr = objects.getString("success");
                String currencyNumStr = objects.getString("currencyNum");
                // Defaults used if parsing fails; a currencyNum of "x" after a valid itemNumber
                // keeps the parsed itemNumber and sends 0.
                int itemNumber = 1;
                int currencyNum = 0;
                try {
                    itemNumber = Integer.parseInt(itemNumberStr);
                    currencyNum = Integer.parseInt(currencyNumStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.d("htsy", "巨量上报购买物品：" + item + " 金额: " + currencyNum);
                // Only the exact string "1" counts as success; "true" or "0" both report a failed
                // purchase.
                GameReportHelper.onEventPurchase(itemType, item, itemID, itemNumber, payType, currencyType, successStr.equals("1"), currencyNum);
            }else if (func.equals("levelUp")){
                String levelStr = objects.getString("level");
                // A non-numeric level throws NumberFormatException, which the JSONException catch
                // below does not handle, so it propagates out of this method.
                GameReportHelper.onEventUpdateLevel(Integer.parseInt(levelStr));
                Log.d("htsy", "巨量上报升级：" + levelStr);
            }else if (func.equals("gameInitInfo")){
                String name = objects.getString("name");
                // The "name" value becomes the AppLog user unique ID.
                AppLog.setUserUniqueID(name);
                Log.d("htsy", "巨量上报初始化：" + name);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            Log.d("htsy", "巨量参数异常");
        }
    }

    /**
     * Only the first call, when the stored flag is "0", agreement state is "1" and type is "1",
     * can show the system dialog. If the first permission is already granted, analytics start at
     * once; otherwise the banner appears and InitAnalysisSDK waits for onRequestPermissionsResult.
     * Every other path starts analytics immediately.
     */
    public void RequestPermission(String type){
        PopApplyPermission = type;
        String tag = sharedPreferences.getString("PermissionState","0");
        if(tag.equals("0"))
        {
            if (m_AgreementState.equals("1")){
                if (type.equals("1")) {
                    String[] Permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (requestPermission(Permissions, MY_PERMISSIONS_READ_PHONE_STATE))
                    {
                        InitAnalysisSDK();
                    }
                }else {
                    InitAnalysisSDK();
                }
            }else {
                InitAnalysisSDK();
            }
            // The flag is written even while the request is still pending, so any later call goes
            // straight to InitAnalysisSDK.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("PermissionState","1");
            editor.apply();
        }
        else
        {
            // On later calls analytics start without any permission check; the init flags inside
            // InitAnalysisSDK prevent a second start.
            InitAnalysisSDK();
        }
    }

    public void OnAgreementFinish(String state){
        // Later calls are ignored even if they pass a different state.
        if(m_IsInit)
            return;
        m_IsInit = true;
        m_AgreementState = state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before InitAnalysisSDK so an SDK already started by CustomApplication is not
        // started twice.
        isReyunSDKActive = CustomApplication.IsReyunActive;
        mIpaynowplugin = IpaynowPlugin.getInstance().init(this);
        // RequestPermission reads this, so it must run after onCreate.
        sharedPreferences = getSharedPreferences("PermissionSharedPreferences", MODE_PRIVATE);
    }

    /**
     * Returns true when the caller may start analytics now, and false when the answer will come
     * through onRequestPermissionsResult. Only permissions[0] is checked: if it is granted, the
     * others are not requested. An empty array returns true.
     */
    private boolean requestPermission(String[] permissions, int requestCode)
    {
        Log.i("htsy","requestPermission");
        if (permissions.length <= 0) {
            return true;
        }

        // 检查权限
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                permissions[0]);

        // 有权限
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // 无权限，申请一下
        showPermissionTipBanner(permissions);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
        return false;
    }

    private void showPermissionTipBanner(String[] permissions) {
        // Posted to the UI thread because the popup is built and shown there; any old banner is
        // closed first, so at most one exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    closePermissionTipBanner();
                    View view = LayoutInflater.from(SDKActivity.this).inflate(R.layout.sunny_layout_permission_banner, null);
                    TextView tipTextView = view.findViewById(R.id.sunny_tv_permission_banner_tip);
                    // The tip text goes through Html.fromHtml, so entries in the tip file may
                    // contain HTML markup.
                    tipTextView.setText(Html.fromHtml(buildPermissionTipText(permissions)));

                    // Full width and content height, anchored to the top edge of the Unity view.
                    mPermissionTipPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    // 设置消息框的属性：不获取焦点、透明背景
                    mPermissionTipPopup.setFocusable(false);
                    mPermissionTipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    mPermissionTipPopup.showAtLocation(mUnityPlayer.getView(), Gravity.TOP, 0, 0);

                    Log.i("htsy", "showPermissionTipBanner");
                } catch (Exception e) {
                    // Any failure, such as a missing view, is only logged; the field is left null
                    // so closePermissionTipBanner does nothing.
                    Log.i("htsy", "showPermissionTipBanner error: " + e);
                    mPermissionTipPopup = null;
                }
            }
        });
    }

    private void closePermissionTipBanner() {
        // Can be called repeatedly; after the first call the field is null and later calls do
        // nothing.
        if (mPermissionTipPopup != null) {
            if (mPermissionTipPopup.isShowing())
                mPermissionTipPopup.dismiss();
            mPermissionTipPopup = null;
        }
    }

    private String getPermissionTip(String permission) {
        // Read at most once. If the asset is missing, getJson returns "", the JSONObject
        // constructor throws, and an empty object is cached, so every permission gets the default
        // tip.
        if (mPermissionTipJson == null) {
            try {
                mPermissionTipJson = new JSONObject(getJson("Config/Setting/PermissionTip.json"));
            } catch (Exception e) {
                mPermissionTipJson = new JSONObject();
            }
        }
        // Keyed by the full permission string, such as android.permission.READ_PHONE_STATE; a
        // missing or empty entry falls back to the generic text.
        String tip = mPermissionTipJson.optString(permission, "");
        if (tip == null || tip.equals(""))
            tip = "用于保障游戏正常运行和完整体验";
        return tip;
    }

    private String buildPermissionTipText(String[] permissions) {
        // For two permissions this builds the prefix, tip one, a space, tip two and a trailing
        // space, which trim removes.
        StringBuilder sb = new StringBuilder();
        sb.append("权限说明:");
        for (String p : permissions) {
            sb.append(getPermissionTip(p)).append(" ");
        }
        return sb.toString().trim();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The banner is closed for every request code before the result is handled.
        closePermissionTipBanner();
        switch (requestCode) {
            case MY_PERMISSIONS_READ_PHONE_STATE: {
                // Only the first result is inspected, and both outcomes start analytics, so a
                // denial changes only the log line.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("htsy","onRequestPermissionsResult granted");
                    InitAnalysisSDK();
                } else {
                    InitAnalysisSDK();
                    Log.i("htsy","onRequestPermissionsResult denied");
                }
            }
        }
    }

    /**
     * 获取json文本文件中数据
     */
    public String getJson(String fileName) {
        // Lines are joined without newlines. On any read error, whatever was read so far is
        // returned, possibly "", and callers get no exception.
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = this.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            Log.i("htsy", "getJson error: ");
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public void InitAnalysisSDK() {
        try {
            // Keys are read with getString, so a missing key stops the remaining SDKs: without
            // "reyunKey", MobclickAgent still starts but Tracking and AppLog do not. Each block
            // checks its own flag and skips an empty key, so calling this repeatedly is allowed.
            String jsonStr = getJson("Config/Setting/PackageInfo.json");
            Log.d("htsy", "InitAnalysisSDK: jsonStr: " + jsonStr);
            // A file that is empty or not a JSON object ends in the catch below, and no SDK
            // starts.
            JSONObject mainObject = (JSONObject) new JSONTokener(jsonStr).nextValue();
            //友盟
            String UmKey = mainObject.getString("umKey");
            String UmChannel = mainObject.getString("umChannel");
            if (!isUmengInit && UmKey != null && !UmKey.equals("")){
                Log.d("htsy", "InitUmeng: appKey: " + UmKey + "  channel: " + UmChannel);
                UMConfigure.init(this, UmKey, UmChannel, 1, "");
                UMConfigure.setProcessEvent(true);  //多进程发送数据
                // The flag is set only after init returns, so a throwing init leaves it false and
                // the next call retries.
                isUmengInit = true;
            }
            //热云
            String ReYunKey = mainObject.getString("reyunKey");
            String ReyunChannel = mainObject.getString("reyunChannel");
            if (!isReyunSDKActive && ReYunKey != null && !ReYunKey.equals("")) {
                // Here the flag is set before the init call, so a throwing Tracking init is not
                // retried on a later call.
                isReyunSDKActive = true;
                Tracking.initWithKeyAndChannelId(getApplication(), ReYunKey, ReyunChannel);
                Log.d("htsy", "InitReyun: appKey: " + ReYunKey + "  channel: " + ReyunChannel);
            }
            //巨量
            String JuliangKey = mainObject.getString("byteDanceAppId");
            String JuliangChannel = mainObject.getString("byteDanceAppChannel");
            String JuliangAppName = mainObject.getString("byteDanceAppName");
            if (!isJuLiangInit && JuliangKey != null && !JuliangKey.equals("")){
                Log.d("htsy", "InitJuliang: appKey: " + JuliangKey + "  channel: " + JuliangChannel);
                //创建
                InitConfig config = new InitConfig(JuliangKey, JuliangChannel);
                config.setUriConfig(0);
                config.setAppName(JuliangAppName);
                // Routes AppLog's internal log output to logcat.
                config.setLogger((str, throwable) -> Log.d("巨量日志：", str, throwable));
                config.setEnablePlay(true);
                config.setAbEnable(true);
                config.setAutoStart(true);
                //添加oaid
                AppLog.setOaidObserver(oaid -> Log.i("htsy", "巨量获取到的oaid：" + oaid.id));
                //初始化
                BDConvert.getInstance().init(getApplicationContext(), AppLog.getInstance());
                AppLog.init(getApplicationContext(), config, this);
                // Set after init returns, so a failure leaves it false and a later call tries
                // again.
                isJuLiangInit = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Strips one leading and one trailing double quote: "\"abc\"" becomes abc. With isRemove
     * false, or an empty string, the input is returned unchanged.
     */
    private String removeBrackets(String str, boolean isRemove) {
        if (isRemove && !str.isEmpty()) {
            if (str.startsWith("\"")) {
                str = str.replaceFirst("\"", "");
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    private String getValue(String head, String data) {
        // Drops as many leading characters as head has, without checking that they match:
        // ("auth_code=", "auth_code=XY") gives "XY". A data string shorter than head throws
        // StringIndexOutOfBoundsException.
        return data.substring(head.length(), data.length());
    }

    @Override
    protected void onDestroy() {
        // The banner is dismissed before the activity's window goes away; the payment plugin is
        // notified after super.onDestroy.
        closePermissionTipBanner();
        super.onDestroy();
        if(mIpaynowplugin != null){
            mIpaynowplugin.onActivityDestroy();
        }
    }

    public void CallExternalMethod_Alipay(final String encodeData){
        Log.i("Alipay", "调用Java支付宝程序");
        try {
            String orderInfo = URLDecoder.decode(encodeData, "UTF-8");
            // Exactly one marker is required: "a=1&b=2&channelidOfMTWebService=16" splits into
            // "a=1&b=2" and "16". A missing or repeated marker is rejected, and so is an empty
            // suffix, because split drops trailing empty strings and leaves one part.
            String[] infoArray = orderInfo.split("&channelidOfMTWebService=");
            if (infoArray.length != 2) {
                Log.i("Alipay", "当前订单非法，orderInfo ： " + orderInfo);
                return;
            }

            final String postOrderInfo = infoArray[0];
            String platformType = infoArray[1];
            if (platformType.equals("16")) {
                qiyaoPay(postOrderInfo, "ALI");
            }else if(platformType.equals("19")){
                // The plugin's pay call is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIpaynowplugin.pay(postOrderInfo);
                    }
                });
            } else {
                // Every other suffix goes to PayTask on a new thread because payV2 waits for the
                // payment to finish; its result map reaches mHandler as SDK_PAY_FLAG.
                final Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The task is built with the activity returned by
                        // CustomUnityPlayerActivity.GetMainActivity, not with this instance.
                        PayTask alipay = new PayTask(CustomUnityPlayerActivity.GetMainActivity());
                        Map<String,String> result = alipay.payV2(postOrderInfo,true);
                        Log.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }catch (Exception e){
            Log.i("Alipay", e.toString());
        }
    }

    public void CallExternalMethod_Wechatpay(final String encodeData){
        Log.i("Wechatpay", "调用Java微信程序");
        try {
            String orderInfo = URLDecoder.decode(encodeData, "UTF-8");
            // Parsing matches CallExternalMethod_Alipay, but there is no fallback provider: an
            // unknown suffix is only logged.
            String[] infoArray = orderInfo.split("&channelidOfMTWebService=");
            if (infoArray.length != 2) {
                Log.i("Wechatpay", "当前订单非法，orderInfo ： " + orderInfo);
                return;
            }

            final String postOrderInfo = infoArray[0];
            String platformType = infoArray[1];
            if (platformType.equals("16")) {
               qiyaoPay(postOrderInfo, "WX");
            } else if(platformType.equals("19")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIpaynowplugin.pay(postOrderInfo);
                    }
                });
            }else{
                Log.i("Wechatpay", "调起支付失败！不可知的平台类型：" + platformType);
            }
        }catch (Exception e){
            Log.i("Wechatpay", e.toString());
        }
    }

    public void qiyaoPay(String data, String channel) {
        try {
            // data must be a JSON object string holding order_no, pay_data and resp_pay_type; any
            // other JSON value fails the cast, and nothing is posted.
            JSONObject objects = (JSONObject) new JSONTokener(data).nextValue();
            objects.put("payChannel",channel);
            // The order goes to mHandler, so PayApi.toPay runs on the main looper whichever thread
            // called this.
            Message msg = mHandler.obtainMessage(QI_YAO_FLAG);
            msg.obj = objects;
            msg.sendToTarget();
            Log.i("qiyaoPay",data);
            Log.i("qiyaoPay","开始调用支付");
        } catch (Exception e) {
            Log.i("qiyaoPay", e.toString());
        }
    }

    @Override
    public void onPayResult(RespParams respParams) {
        // The result is only logged and is not sent on to Unity.
        Log.d("支付结果回调", respParams.payStatus + "," + respParams.errorCode + "," + respParams.errorMsg);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    // Stays "" when the map has no resultStatus entry, which takes the failure
                    // branch.
                    String resultStatus = "";
                    for (String key : payResult.keySet()) {
                        if (key.equals("resultStatus")) {
                            resultStatus = payResult.get(key);
                        }
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.i("Alipay", "支付成功");
                    } else {
                        Log.i("Alipay", "支付失败：" + resultStatus);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> authResult = (Map<String, String>) msg.obj;
                    String resultStatus="";
                    String result = "";
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    for (String key : authResult.keySet()) {
                        if (key.equals("resultStatus")){
                            resultStatus = authResult.get(key);
                        } else if (key.equals("result")) {
                            result = authResult.get(key);
                        }
                    }
                    String[] resultParts = result.split("&");
                    String auth_code = "";
                    String result_code = "";
                    for (String part: resultParts)
                    {
                        if (part.startsWith("auth_code"))
                        {
                            auth_code = getValue("auth_code=", part);
                            auth_code = removeBrackets(auth_code, true);
                        } else if (part.startsWith("result_code"))
                        {
                            result_code = getValue("result_code=", part);
                            result_code = removeBrackets(result_code, true);
                        }
                    }
                    if (TextUtils.equals(resultStatus, "9000")
                            && TextUtils.equals(result_code, "200")) {
                        Log.i("Alipay", "授权成功：" + auth_code);
                    } else {
                        // 其他状态值则为授权失败
                        Log.i("Alipay", "授权失败：" + auth_code);
                    }
                    break;
                }
                case QI_YAO_FLAG:
                // A missing field or a wrong message object type throws; the error is logged and
                // payment does not start.
                try {
                    Log.i("qiyaoPay","开始QI_YAO_FLAG");
                    JSONObject objects = (JSONObject) msg.obj;
                    String payChannel = objects.getString("payChannel");
                    String orderNo = objects.getString("order_no");
                    String payData = objects.getString("pay_data");
                    String payType = objects.getString("resp_pay_type");

                    ReqParams reqParams = new ReqParams();
                    reqParams.payData = payData; //支付信息
                    reqParams.payType = payType;//支付类型
                    reqParams.orderNo = orderNo;//订单编号
                    reqParams.payChannel = payChannel;//   支付渠道号 ALI  WX
                    // The listener is set before toPay so the outcome reaches onPayResult.
                    PayApi.getInstance().setPayResultListener(SDKActivity.this);//设置支付监听
                    PayApi.getInstance().toPay(reqParams);//调用sdk支付方法
                    Log.i("qiyaoPay","调用QI_YAO_FLAG");
                } catch (Exception e) {
                    Log.i("qiyaoPay", e.toString());
                }
                break;
                  default:
                break;
            }
        }
    };


    @Override
    public void finish() {
        // exitGame must run before System.exit, which ends the process; onDestroy's cleanup is not
        // reached on this path.
        super.finish();
        exitGame();
        System.exit(0);
    }

    private void exitGame() {
        // Only SDKs that this activity started, or that CustomApplication marked active, are shut
        // down.
        if(isUmengInit){
            MobclickAgent.onKillProcess(this);
        }

        if(isReyunSDKActive){
            Tracking.exitSdk();
        }
    }

    /*
    发送回调至unity
     */
    public void sendCallback(String method, String parameter) {
        // A null parameter becomes "", so ("login", null) sends "login:" and ("login","ok") sends
        // "login:ok" to the SDKCallback method.
        String param = parameter == null ? "" : parameter;
        UnityPlayer.UnitySendMessage(gameObjName, "SDKCallback",  method + ":" + param);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each SDK gets lifecycle calls only after its init flag is set.
        if(isUmengInit){
            MobclickAgent.onResume(this);
        }
        // The heartbeat is restarted only after onStop has marked the app inactive, so an ordinary
        // resume without going to the background does not restart it.
        if(isReyunSDKActive && !isActive){
            Tracking.startHeartBeat(this);  //心跳上报
            isActive = true;
        }
        if(isJuLiangInit){
            AppLog.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isUmengInit){
            MobclickAgent.onPause(this);
        }
        if(isJuLiangInit){
            AppLog.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isActive drops only when Tracking reports that the app is no longer in the foreground,
        // not on every stop.
        if(isReyunSDKActive && !Tracking.isAppOnForeground()){
            isActive = false;
        }
    }

}
