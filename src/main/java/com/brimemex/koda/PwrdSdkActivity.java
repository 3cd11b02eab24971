/*
 * Connects a Unity game to the PwrdSDKUIPlatform SDK for login, payment, sharing, support, push
 * and event tracking. Unity calls this activity's public methods, which pass the request to the
 * SDK singleton. The SDK's asynchronous callbacks are turned into UnitySendMessage calls on one
 * game object, with either a JSON string or an empty string as the payload. Initialisation starts
 * in onCreate, and lifecycle events are relayed to the SDK. Player details are cached in fields by
 * SavePlayerInfo and reused by the role, push, AI help and tracking calls, so those calls pass
 * null until SavePlayerInfo has run.
 */
package com.brimemex.koda;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity's activity is subclassed so that the SDK can run in the same activity as the Unity player
 * and receive its lifecycle and activity-result events.
 */
public class PwrdSdkActivity extends UnityPlayerActivity {
    /**
     * Log tag used by Debug, built from the simple class name plus a "---" suffix.
     */
    private static final String TAG=PwrdSdkActivity.class.getSimpleName()+"---";
    private final String Koda ="Koda：";
    /**
     * Name of the receiving Unity game object for every message sent below; UnitySendMessage finds
     * the object by this name, so it must match the scene.
     */
    private final String U3dObjName = "PwrdSDKManager";
    private Context mContext;
    /**
     * Becomes true only inside the init finish() callback and is never reset; initSDK checks it to
     * avoid registering the SDK again.
     */
    private boolean isSDKInitedOk = false;
    /**
     * Debug prints nothing while this is false, and nothing in the class sets it to true.
     */
    private boolean openDebug=false;//开启debug
    /**
     * Makes startDebug run only once per activity instance.
     */
    private boolean debugStarted=false;
    /**
     * Player cache shared by many methods. ADJsonFactory fills roleid, serverId, vip, level, ip
     * and port, SavePlayerInfo fills uid, and MapFactory can also set error and url. Each value
     * stays null until it is first assigned.
     */
    String roleid,serverId,vip,level,ip,port,uid,error,url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initSDK();
    }

    @Override
    protected void onDestroy() {
        // The Unity player is quit before the activity's own teardown, and the SDK receives
        // onDestroy last.
        mUnityPlayer.quit();
        super.onDestroy();
        PwrdSDKUIPlatform.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The SDK is told about each of these lifecycle steps only after the base class has
        // handled it.
        PwrdSDKUIPlatform.getInstance().onRestart(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PwrdSDKUIPlatform.getInstance().onPause(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PwrdSDKUIPlatform.getInstance().onResume(mContext);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the SDK, whatever its request code, after the base class
        // has seen it.
        PwrdSDKUIPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化SDK
     */
    public void initSDK() {
        Debug("tortatix-sdk initSDK:");
        // The flag turns true only in finish(), so a second call made before the first call's
        // callback fires still gets past this check.
        if (isSDKInitedOk) {
            return;
        }
        // Three callback objects are registered once, here. Results of later Login and Logout
        // calls arrive through them rather than through those methods.
        PwrdSDKUIPlatform.getInstance().initPwrd(this, new IPwrdSdkAPICallback.IPwrdInitCallback() {
            @Override
            public void finish() {//初始化成功结果回调
                isSDKInitedOk = true;
                // Unity receives InitCallBack with "true". There is no path in this method that
                // sends a failure value.
                CallU3dInit("true");
                Debug("tortatix-sdk onInitSuccess: ");
            }

        },new IPwrdSdkAPICallback.IPwrdLoginCallback(){//登录回调
            @Override
            public void onLoginSuccess(String uid, String token,String loginMethod) {
                Debug("tortatix-sdk onLoginSuccess uid : " + uid + " token : " + token);
                CallU3dLoginSuccess(uid, token);
            }

            @Override
            public void onLoginFail(int code, String msg, String loginMethod) {
                Debug("tortatix-sdk onLoginFail code="+code+"  msg="+msg+"  loginMethod"+ loginMethod);
                // The failure code and message reach Unity as JSON under LoginSDKFailed; the
                // loginMethod argument is only logged.
                CallU3dLoginFailed(code, msg);
            }

            @Override
            public void onLoginCancel() {
                Debug("tortatix-sdk onLoginCancel");
                CallU3dLoginCancel();
            }

            @Override
            public void onDisagreePrivacy(){  //不同意隐私条款回调
                // Nothing is sent to Unity here, so the game gets no message when the player
                // declines the privacy terms.
                Debug("tortatix-sdk onDisagreePrivacy");
            }
        },new IPwrdSdkAPICallback.IPwrdLogoutCallback(){
            @Override
            public void onLogoutSuccess(String msg) {
                Debug("tortatix-sdk onLogoutSuccess");
                CallU3dLogoutSuccess();
            }

            @Override
            public void onLogoutFail(int code, String msg) {
                Debug("tortatix-sdk onLogoutFail: code="+code+";msg="+msg);
                CallU3dLogoutFailed(code, msg);
            }
        });
    }

    /**
     * 调用Debug工具
     */
    public void startDebug(){
        // Later calls return at once, so the SDK console is started at most once.
        if (debugStarted)return;
        debugStarted=true;
        Debug("tortatix-sdk startDebug:");
        PwrdSDKUIPlatform.getInstance().startDebug();//开启控制台
    }

    /**
     * 登录接口
     */
    public void Login() {
        // Unity calls into Java off the Android UI thread, so the login view is opened through
        // runOnUiThread. Most other methods here call the SDK directly on the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSDKUIPlatform.getInstance().loginByPwrdView(mContext);
            }
        });
    }

    /**
     * 退出登录接口
     */
    public void Logout(){
        // The result comes back through the logout callback registered in initSDK, as
        // LogoutSDKSuccess or LogoutSDKFailed.
        PwrdSDKUIPlatform.getInstance().logout(mContext);
    }

    /**
     * 切换账号，未实现
     */
    public void SwitchAccount() {

    }

    /**
     * 支付接口
     * @param productInfo
     */
    public void ToPay(String productInfo){
        try {
            // productInfo must be a JSON object holding all six string keys read below. getString
            // throws on the first missing key, and control jumps to the catch.
            JSONObject productJson = new JSONObject(productInfo);
            String productId=productJson.getString("productId");//商品id
            String gameOrderId=productJson.getString("gameOrderId");//订单Id
            String gameRoleId=productJson.getString("gameRoleId");//游戏角色id
            String gameServerId=productJson.getString("gameServerId");//游戏服务器ID
            String gamePaySuccessUrl=productJson.getString("gamePaySuccessUrl");//支付成功通知地址
            String gameExtraInfo=productJson.getString("gameExtraInfo");
            // The SDK result is mapped to PayCancel, PaySuccess or PayFailed, with
            // {"code":...,"message":...} as the payload for PayFailed.
            PwrdSDKUIPlatform.getInstance().gameAddCash(this,productId, gameOrderId, gameRoleId,gameServerId,gamePaySuccessUrl, gameExtraInfo, new IPwrdSdkAPICallback.IPwrdPayCallback() {
                @Override
                public void onPayCancel() {
                    //取消
                    Debug("tortatix-sdk onPayCancel");
                    CallU3dPayCancel();
                }

                @Override
                public void onPaySuccess() {
                    //充值成功
                    Debug("tortatix-sdk onPaySuccess");
                    CallU3dPaySuccess();
                }

                @Override
                public void onPayFail(int code, String message) {
                    // 支付失败，输出code，message
                    Debug("tortatix-sdk 支付失败 \ncode " + code + " \nmessage : " + message);
                    CallU3dPayFailed(code, message);

                }
            });
        }catch (Exception e){
            // When parsing fails, the payment never starts and Unity gets no callback; only a
            // stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * 打开客服中心
     */
    public void OpenUserCenter(){

        // Outcomes reach Unity as OpenUserCenterSuccess or OpenUserCenterFail, each with an empty
        // payload.
        PwrdSDKUIPlatform.getInstance().userCenterByPwrdView(this, new IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback() {

            /**
             * 打开成功
             */
            @Override
            public void onOpenSuccess() {
                Debug("tortatix-sdk OpenUserCenter-onOpenSuccess");
                CallU3dOpenUserCenterSuccess();
            }

            /**
             * 打开失败
             */
            @Override
            public void onOpenFail() {
                Debug("tortatix-sdk OpenUserCenter-onOpenFail");
                CallU3dOpenUserCenterFail();
            }
        });
    }

    /**
     * 获取用户信息
     * @return
     */
    public String GetUserInfo(){
        UserInfo userInfo= PwrdSDKUIPlatform.getInstance().getUserInfo(this);
        // Returns null when the SDK has no logged-in user. It returns a six-field JSON string on
        // success, and an empty string if building the JSON throws.
        if(userInfo==null){
            Debug("tortatix-sdk 未登录");
            return null;
        }
        try {
            JSONObject userInfoJson=new JSONObject();
            userInfoJson.put("uid",userInfo.getUid());
            userInfoJson.put("token",userInfo.getToken());
            userInfoJson.put("name",userInfo.getName());
            userInfoJson.put("avatar",userInfo.getAvatar());
            userInfoJson.put("type",userInfo.getType());
            userInfoJson.put("thirdType",userInfo.getThirdType());
            Debug("用户信息  json.Tostring："+userInfoJson.toString());
            return userInfoJson.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设置语言
     */
    public void SetLanguage(String sdkLanguage){
        Locale languageTypeLocale=null;
        // Only "en", "zh-CN", "zh-TW" and "jp" are recognised; any other code leaves the locale
        // null, and that null is passed to the SDK. A null sdkLanguage throws NullPointerException
        // at this switch.
        switch (sdkLanguage){
            case "en":
                languageTypeLocale=Locale.ENGLISH;
                break;
            case "zh-CN":
                languageTypeLocale=Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-TW":
                languageTypeLocale=Locale.TRADITIONAL_CHINESE;
                break;
            case "jp":
                languageTypeLocale=Locale.JAPANESE;
                break;
            default:break;
        }
        PwrdSDKUIPlatform.getInstance().setLanguage(mContext,languageTypeLocale);
    }

    /**
     * 打开AI客服中心
     */
    public void OpenAIHelpElva(String elvaParam){
        // Uses the cached roleid and serverId, so SavePlayerInfo should run first or both go to
        // the SDK as null.
        PwrdSDKUIPlatform.getInstance().openAIHelpElva(this,roleid,elvaParam,serverId, new IPwrdSdkAPICallback.IOpenAIHelpCallback() {
            @Override
            public void onOpenSuccess() {
                // Success and failure are sent through the generic sender as OpenAIHelpElvaSuccess
                // and OpenAIHelpElvaFail.
                CallU3dNoParam("OpenAIHelpElvaSuccess");
            }

            @Override
            public void onOpenFail() {
                Debug("tortatix-sdk 服务端未配置");
                CallU3dNoParam("OpenAIHelpElvaFail");
            }
        });

    }

    /**
     * FaceBook分享
     */
    public void FaceBookShare(String shareUrl){
        // The three share outcomes map to FBShareSuccess, FBShareCancel and FBShareFail, each with
        // an empty payload.
        PwrdSDKUIPlatform.getInstance().shareFacebook(mContext, shareUrl, new IPwrdSdkAPICallback.IShareCallback() {
            @Override
            public void onShareSuccess() {
                Debug("tortatix-sdk onShareSuccess");
                CallU3dShareSuccess();
            }

            @Override
            public void onShareCancel() {
                Debug("tortatix-sdk onShareCancel");
                CallU3dShareCancel();
            }

            @Override
            public void onShareFail() {
                Debug("tortatix-sdk onShareError");
                CallU3dShareFail();
            }
        });
    }

    /**
     * 获取设备信息
     * @return
     */
    public String GetDeviceID(){
        // Each of the three ID getters fetches the SDK's whole ID map again and returns one key
        // from it: "ndid" here, "udid" and "adid" below. The result is null if that key is absent.
        Map<String, String> result = PwrdSDKUIPlatform.getInstance().getDFUniqueIDs(mContext);// 获取设备的唯一标识码
        return result.get("ndid");
    }

    /**
     * 获取UDID
     * @return
     */
    public String GetUDID(){
        Map<String, String> result = PwrdSDKUIPlatform.getInstance().getDFUniqueIDs(mContext);// 获取设备的唯一标识码
        return result.get("udid");
    }

    /**
     * 获取Google广告ID
     * @return
     */
    public String GetGoogleAdid(){
        Map<String, String> result = PwrdSDKUIPlatform.getInstance().getDFUniqueIDs(mContext);// 获取设备的唯一标识码
        return  result.get("adid");//google 广告id
    }

    /**
     * 初始化回调
     * @param message
     */
    public void CallU3dInit(String message){
        // The message string is passed through unchanged; initSDK sends "true".
        UnityPlayer.UnitySendMessage(U3dObjName, "InitCallBack", message);
    }

    /**
     * 登录成功回调
     * @param uid
     * @param ssoToken
     */
   public void CallU3dLoginSuccess(String uid,String ssoToken){
       // Unity receives {"uid":...,"token":...} under LoginSDKSuccess.
       JSONObject userInfoJson=new JSONObject();
       try {
           userInfoJson.put("uid",uid);
           userInfoJson.put("token",ssoToken);
           UnityPlayer.UnitySendMessage(U3dObjName,"LoginSDKSuccess",userInfoJson.toString());
       }catch (JSONException e){
           e.printStackTrace();
       }
    }

    /**
     * 登录失败回调
     * @param code
     * @param msg
     */
    public void CallU3dLoginFailed(Integer code,String msg){
        // The code parameter is a boxed Integer that is unboxed when FailedJsonFactory is called,
        // so a null code would throw NullPointerException.
        FailedJsonFactory(code, msg, "LoginSDKFailed");
    }

    /**
     * 登录取消回调
     */
    public void CallU3dLoginCancel(){
        UnityPlayer.UnitySendMessage(U3dObjName,"LoginSDKCancel","");
    }

    /**
     * 登出成功回调
     */
    public void CallU3dLogoutSuccess(){
        UnityPlayer.UnitySendMessage(U3dObjName,"LogoutSDKSuccess","");
    }

    /**
     * 登出失败回调
     * @param code
     * @param msg
     */
    public void CallU3dLogoutFailed(Integer code, String msg){
        FailedJsonFactory(code, msg, "LogoutSDKFailed");
    }

    /**
     * 支付成功回调
     */
    public void CallU3dPaySuccess(){
        UnityPlayer.UnitySendMessage(U3dObjName, "PaySuccess", "");
    }

    /**
     * 支付失败回调
     * @param fail_code
     * @param fail_msg
     */
    public void CallU3dPayFailed(Integer fail_code,String fail_msg){
        FailedJsonFactory(fail_code, fail_msg, "PayFailed");
    }

    /**
     * 支付取消回调
     */
    public void CallU3dPayCancel(){
        UnityPlayer.UnitySendMessage(U3dObjName,"PayCancel","");
    }

    /**
     * 登录、登出、支付失败json工厂
     * @param code
     * @param msg
     * @param funcName
     */
    private void FailedJsonFactory(int code,String msg,String funcName){
        // Shared by the login, logout and payment failure paths. For example, code 3 with message
        // "x" is sent as {"code":3,"message":"x"} to the Unity method named by funcName.
        JSONObject failJson=new JSONObject();
        try {
            failJson.put("code",code);
            failJson.put("message",msg);
            UnityPlayer.UnitySendMessage(U3dObjName, funcName, failJson.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 分享成功回调
     */
    public void CallU3dShareSuccess(){
        UnityPlayer.UnitySendMessage(U3dObjName, "FBShareSuccess", "");
    }

    /**
     * 分享失败回调
     */
    public void CallU3dShareFail(){
        UnityPlayer.UnitySendMessage(U3dObjName, "FBShareFail", "");
    }

    /**
     * 分享取消回调
     */
    public void CallU3dShareCancel(){
        UnityPlayer.UnitySendMessage(U3dObjName, "FBShareCancel", "");
    }

    /**
     * 打开用户中心成功
     */
    public void CallU3dOpenUserCenterSuccess(){
        UnityPlayer.UnitySendMessage(U3dObjName, "OpenUserCenterSuccess", "");
    }

    /**
     * 打开用户中心失败
     */
    public void CallU3dOpenUserCenterFail(){
        UnityPlayer.UnitySendMessage(U3dObjName, "OpenUserCenterFail", "");
    }

    /**
     * 统一U3D回调无参抽象函数
     */
    public void CallU3dNoParam(String funcName){
        // Used for results that have no dedicated wrapper, such as the AI help and product query
        // failures.
        UnityPlayer.UnitySendMessage(U3dObjName,funcName,"");
    }

    /**
     * 提交角色数据，目前只解析Json
     */
    public void SubmitRoleData(String roleInfo){
        try {
            JSONObject roleInfoJson=new JSONObject(roleInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取本地语言种类
     */
    public void GetLocalLanguage(){
        List<Locale> languageList=PwrdSDKUIPlatform.getInstance().getLocalLanguages(mContext);
        // Each locale becomes a line of the form language-country, for example zh-CN. A locale
        // with no country yields "en-". The list is shown in a dialog rather than sent to Unity.
        StringBuilder langugaeText=new StringBuilder();
        langugaeText.append("SDK语言列表： \n");
        for (Locale locale:languageList){
            langugaeText.append(locale.getLanguage());
            langugaeText.append("-");
            langugaeText.append(locale.getCountry());
            langugaeText.append("\n");
        }
        new AlertDialog.Builder(this)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setMessage(String.valueOf(langugaeText))
                .show();
    }

    /**
     * 打开AI-FAQ中心
     */
    public void OpenAIHelpFAQ(String faqParam){
        // Same cached roleid and serverId as OpenAIHelpElva, but both callbacks are empty, so
        // Unity is never told the outcome.
        PwrdSDKUIPlatform.getInstance().openAIHelpFAQS(this,roleid,faqParam,serverId, new IPwrdSdkAPICallback.IOpenAIHelpCallback() {
            @Override
            public void onOpenSuccess() {}

            @Override
            public void onOpenFail() {}
        });
    }

    /**
     * 输出已保存的玩家信息
     */
    public void TestASSave(){
        // Logs the cached player fields, which helps check what SavePlayerInfo stored; it prints
        // only while openDebug is true.
        Debug(" 玩家信息 roleid++++" + roleid);
        Debug("  serverId++++" + serverId);
        Debug("  serverIP++++" + ip);
        Debug("  port++++" + port);
        Debug("  uid++++" + uid);
    }

    /**
     * 跳转谷歌商店
     */
    public void LaunchGogglePlayApp(){
        Debug("  开始跳转谷歌：");
        try {
            // The market URI is built from the running app's own package name. setPackage limits
            // resolution to the Play Store app package.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pManager =mContext.getPackageManager();
            ComponentName cName = intent.resolveActivity(pManager);
            Debug("  谷歌应用类名："+(cName == null ? null : cName.getClassName()));
            // The store app is opened only when the resolved handler is that exact activity class.
            // Otherwise the web store page is tried in any app that can view it, and if nothing
            // resolves, the failure is only logged.
            if (cName != null && cName.getClassName().equals("com.google.android.finsky.activities.LaunchUrlHandlerActivity")) {
                Debug("  前往开启谷歌App");
                mContext.startActivity(intent);
            }else{
                Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=com.brimemex.koda");
                Intent webIntent= new Intent(Intent.ACTION_VIEW).setData(webUri);
                if (webIntent.resolveActivity(pManager) != null) {
                    Debug("  前往开启谷歌网页");
                    mContext.startActivity(webIntent);
                }else {
                    Debug("  开启谷歌网页失败");
                }
            }
        }catch (Exception e){
            Debug( "tortatix-sdk 跳转谷歌商店失败");
        }
    }

    /**
     * 打开游戏的facebook主页，未安装facebook应用时打开网页
     */
    public void OpneJTMDHomepageOfFB(){

        try {
            mContext.getPackageManager().getPackageInfo("com.facebook.katana",0);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/420577485364430")));
            Debug("打开JTMDfb主页");
        }catch (Exception e){
            Debug("打开JTMDfb主页  异常");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/WorldofKoda/")));
        }
    }

    /**
     * 查询Sku商品列表
     * @param pIds
     */
    public void GetProductList(String pIds){
        // Product IDs arrive as one semicolon-separated string. "a;b;c" gives [a, b, c]; split
        // drops trailing empty pieces, so "a;b;" gives [a, b], while "" gives one empty ID.
        String[] pIdStrings=pIds.split(";");
        ArrayList<String> pIdsList=new ArrayList<>();
        for (String productId:pIdStrings){
            pIdsList.add(productId); // 谷歌商品号
        }
        PwrdSDKUIPlatform.getInstance().getProductList(this, pIdsList, new IPwrdSdkAPICallback.IPwrdGetProductsCallback() {
            @Override
            public void onQuerySuccess(List<SkuDetails> productList) {//返回商品集合
                // Successful queries are serialised by CallU3dQueryProductListSuccess; failures
                // are sent as QueryProductListFail.
                CallU3dQueryProductListSuccess(productList);
            }

            @Override
            public void onQueryFail() {
                Debug("tortatix-sdk 查询失败  产品id：productId");
                CallU3dNoParam("QueryProductListFail");
            }
        });
    }

    /**
     * 设置虚拟按键
     * @param isVisible
     */
    public void SetNavigationBarVisibility(boolean isVisible){
        PwrdSDKUIPlatform.getInstance().setNavigationBarVisibility(isVisible);
        Debug("设置虚拟按钮  isVisble："+isVisible);
    }

    /**
     * 注册推送
     */
    public void RegisterPwrdPush(){
        // Registers push for the cached roleid and serverId, which are null before SavePlayerInfo.
        PwrdSDKUIPlatform.getInstance().registerPwrdPush(mContext,roleid,serverId);
        Debug("开启注册推送  roleid："+roleid+"  serverId:"+serverId);
    }

    /**
     * 请求权限
     * @param isAllowSmart
     * @param permissionList
     * @param permissionTips
     */
    public void RequestPermission(boolean isAllowSmart,String[] permissionList,LinkedHashMap<String,String> permissionTips){
        // The permission result callback is empty, so granted and denied lists are not passed on
        // to Unity.
        PwrdSDKUIPlatform.getInstance().requestPermission(this, isAllowSmart, permissionList, permissionTips, new IPwrdSdkAPICallback.IPwrdPermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> forever_denied) {}//权限回调结果

        });
    }

    /**
     * 通知是否开启
     * @return
     */
    public boolean IsNotifyOpened(){
        // Reflects the system notification setting for this app, read on each call.
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }

    /**
     * 查询获得商品结果集合回调U3D
     * @param productSkuDetailsList
     */
    public void CallU3dQueryProductListSuccess(List<SkuDetails> productSkuDetailsList){
        // The JSON is built by string editing. List.toString gives "[x, y]", and each SkuDetails
        // prints as "SkuDetails: " plus its JSON, so removing that prefix leaves
        // {"SkuDetails":[{...}, {...}]}. An empty list yields {"SkuDetails":[]}.
        String productListJsonString="{\"SkuDetails\":"+productSkuDetailsList.toString().replace("SkuDetails: ","")+"}";
        Debug("正确json："+productListJsonString);
        UnityPlayer.UnitySendMessage(U3dObjName, "QueryProductListSuccess", productListJsonString);

    }

    /**
     * 保存玩家信息，供打点使用
     */
    public void SavePlayerInfo(String playerInfo) {
        // playerInfo must carry roleid, serverId, vip, level, ip and port. getUserInfo is
        // dereferenced without a null check, so this must only be called while a user is logged
        // in.
        ADJsonFactory(playerInfo);

        uid=(PwrdSDKUIPlatform.getInstance().getUserInfo(this).getUid());
        Debug(" 玩家信息 roleid++++" + roleid);
        Debug("  serverId++++" + serverId);
        Debug("  serverIP++++" + ip);
        Debug("  port++++" + port);
        Debug("  uid++++" + PwrdSDKUIPlatform.getInstance().getUserInfo(this).getUid());
    }

    public void RoleLogout() {
        // These four tracking calls send whatever the player cache holds at the time of the call.
        PwrdSDKUIPlatform.getInstance().trackEventRoleLogout(mContext,roleid,serverId,vip,level);
    }

    public void RoleCreate() {
        PwrdSDKUIPlatform.getInstance().trackEventRoleCreate(mContext,roleid,serverId,vip,level,ip,port);
    }

    public void RoleLogin(){
        PwrdSDKUIPlatform.getInstance().trackEventRoleLogin(mContext,roleid,serverId,vip,level,ip,port);
    }

    public void RoleGrade(String newlevel) {
        // newlevel is sent but not stored. The level field keeps its value from the last
        // SavePlayerInfo, so later RoleLogin or RoleLogout calls still report that level.
        PwrdSDKUIPlatform.getInstance().trackEventRoleUpdate(mContext,roleid,serverId,vip,newlevel);
    }


    /*
     * 统一解析wanmei部分参数
     */
    private void ADJsonFactory(String paramsJson){
        try {
            // Fields are assigned in order, and getString throws on the first missing key. For
            // JSON without "vip", roleid and serverId are updated while vip, level, ip and port
            // keep their old values.
            JSONObject paramJson = new JSONObject(paramsJson);
            roleid=paramJson.getString("roleid");
            serverId= paramJson.getString("serverId");
            vip=paramJson.getString("vip");
            level=paramJson.getString("level");
            ip=paramJson.getString("ip");
            port=paramJson.getString("port");
            Debug("tortatix-sdk 打点API  " + "roleid:"+roleid+"  serverId:"+serverId+"  vip:"+vip+"  level:" + level+"  ip:"+ip+"  port:"+port);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /*
     * AD打点:进入主城;战力变化；提升vip；开启宝石；解锁继承；
     */
    public void AddAD(String eventName,String value){
        // Only the cus_castle_3 to cus_castle_10 events fill the map, with level and vip as empty
        // strings; any other event name is tracked with an empty map.
        HashMap<String,Object> adMap=new HashMap<>();

        switch (eventName) {
            case "cus_castle_3":
            case "cus_castle_4":
            case "cus_castle_5":
            case"cus_castle_6":
            case"cus_castle_7":
            case"cus_castle_8":
            case"cus_castle_9":
            case"cus_castle_10":
                adMap.put("uid",uid);
                adMap.put("roleid",roleid);
                adMap.put("serverId",serverId);
                adMap.put("val",value);
                adMap.put("level","");
                adMap.put("vip","");
                break;
            default:
                break;
        }
        Debug("addAd  eventName："+eventName+"  val："+value+"  roleid："+roleid+"  serverId："+serverId+"  uid："+uid);
        PwrdSDKUIPlatform.getInstance().trackEventAD(mContext,eventName,adMap);
    }
    /**
     * 角色登陆失败打点
     */
    public void TortatixRoleLoginError(){
        PwrdSDKUIPlatform.getInstance().trackEventRoleLoginError(mContext,roleid,serverId,vip,level,ip,port);
        Debug("打点API  角色登陆失败  serverId:"+serverId+"  roleid:"+roleid+"  ip:"+ip+"  port:"+port);
    }


    /**
     * 打点：断线重连
     */
    public void TortatixTrackEvent(String eventName){
        Map<String, String> map=new HashMap<String, String>();
        // Only roleReconnection fills the map. The CG and tutorial cases, and any name not listed,
        // fall through with an empty map that is still sent below.
        switch (eventName){
            case "roleReconnection"://断线重连
                map.put("uid",uid);
                map.put("roleid",roleid);
                map.put("serverId",serverId);
                map.put("level","");
                map.put("vip","");
                map.put("ip",ip);
                map.put("port",port);
                Debug("tortatix-sdk  断线重连 "+" eventName:"+eventName+"  roleid："+map.get("roleid")+"  serverId："+map.get("serverId"));
                break;
            case "gameBeginCG"://开场CG
            case "gameEndCG"://CG结束
            case "gameSkipCG"://跳过CG动画
            case "Toturial_begin"://新手教程开始
            case "Toturial_skip"://点击跳过新手教程开启
            case "Toturial_complete"://新手教程正常完成
                break;
        }
        PwrdSDKUIPlatform.getInstance().tortatixTrackEvent(mContext,eventName,map);
    }
    /**
     * 更新资源
     */
    public void TortatixGameUpdateAssetEvent(String onAction, String duration, String errCode)  {
        // errCode must not be null because equals is called on it; an empty errCode is simply not
        // logged.
        String action=GetState(onAction);
        if(!errCode.equals(""))Debug("错误原因"+errCode);
        PwrdSDKUIPlatform.getInstance().tortatixGameUpdateAssetEvent(mContext,action,duration,errCode);

    }

    /**
     * 请求服务器列表
     */
    public void TortatixGameGetServerListEvent(String onAction, String duration, String errCode)  {
        String action=GetState(onAction);
        if(!errCode.equals(""))Debug("错误原因"+errCode);
        PwrdSDKUIPlatform.getInstance().tortatixGameGetServerListEvent(mContext,action,duration,errCode);

    }

    /**
     * 资源请求
     */
    public void TortatixGameResReqEvent(String onAction, String duration, String errCode)  {
        String action=GetState(onAction);
        if(!errCode.equals(""))Debug("错误原因"+errCode);
        PwrdSDKUIPlatform.getInstance().tortatixGameResReqEvent(mContext,action,duration,errCode);

    }

    /**
     * 资源解压
     */
    public void TortatixGameResDecEvent(String onAction,  String errCode)  {
        // Unlike the three methods above, this event takes no duration.
        String action=GetState(onAction);
        if(!errCode.equals(""))Debug("错误原因"+errCode);
        PwrdSDKUIPlatform.getInstance().tortatixGameResDecEvent(mContext,action,errCode);
    }


    private String GetState(String actionId){
        // "0" maps to begin, "1" to error and "2" to success. Any other id, such as "7", also
        // yields "begin", and a null id throws NullPointerException at the switch.
        String action="begin";
        switch (actionId) {
            case "0":
                action = "begin";
                break;
            case "1":
                action = "error";
                break;
            case "2":
                action = "success";
                break;
        }
        return action;
    }

    /**
     * 解析动态Json方法，创建动态Map，返回wanmei广告打点Map
     * @param paramsJson
     */
    private Map<String,String> MapFactory(String paramsJson){
        // Each key that is present and non-empty updates its shared field and is put into the
        // returned map; absent or empty keys leave the field unchanged. For example,
        // {"roleid":"r1","vip":""} returns {roleid=r1} and leaves vip as it was.
        Map<String,String> adMap=new HashMap<>();
        if(paramsJson!="")try {
            JSONObject paramsJsonObj=new JSONObject(paramsJson);
            if (paramsJsonObj.has("roleid")&& !paramsJsonObj.getString("roleid").equals("")){
                roleid=paramsJsonObj.getString("roleid");
                adMap.put("roleid", roleid);
                Debug("tortatix-sdk Map"+"  roleid:" + adMap.get("roleid"));
            }
            if (paramsJsonObj.has("serverId")&& !paramsJsonObj.getString("serverId").equals("")){
                serverId=paramsJsonObj.getString("serverId");
                adMap.put("serverId", serverId);
                Debug("tortatix-sdk Map"+"  serverId:" + adMap.get("serverId"));
            }
            if (paramsJsonObj.has("vip")&& !paramsJsonObj.getString("vip").equals("")){
                vip=paramsJsonObj.getString("vip");
                adMap.put("vip",vip);
                Debug("tortatix-sdk Map"+"  vip:" + adMap.get("vip"));
            }
            if (paramsJsonObj.has("level")&& !paramsJsonObj.getString("level").equals("")){
                level=paramsJsonObj.getString("level");
                adMap.put("level",level);
                Debug("tortatix-sdk Map"+"  level:" + adMap.get("level"));
            }
            if (paramsJsonObj.has("error")&& !paramsJsonObj.getString("error").equals("")){
                error=paramsJsonObj.getString("error");
                adMap.put("error",error);
                Debug("tortatix-sdk Map"+"  error:" + adMap.get("error"));
            }
            if (paramsJsonObj.has("url")&& !paramsJsonObj.getString("url").equals("")){
                url=paramsJsonObj.getString("url");
                adMap.put("url",url);
                Debug("tortatix-sdk Map"+"  url:" + adMap.get("url"));
            }
            if (paramsJsonObj.has("port")&& !paramsJsonObj.getString("port").equals("")){
                port=paramsJsonObj.getString("port");
                adMap.put("port",port);
                Debug("tortatix-sdk Map"+"  port:" + adMap.get("port"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        Debug("tortatix-sdk 完美广告打点  map:"+ adMap.toString());
        return adMap;
    }

    /**
     * Debug开启时输出日志
     */
    private void Debug(String msg){
        // Every message gets the "tortatix-sdk" prefix, and the message is written only when
        // openDebug is true.
        if (openDebug) Log.d(TAG,"tortatix-sdk"+msg);
    }

    public void Exit() {}

    public void LogEvent(int eventId) {}
}
