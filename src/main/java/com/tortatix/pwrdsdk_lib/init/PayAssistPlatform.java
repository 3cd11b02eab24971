/*
 * Starts an in-app purchase for a logged-in user. pay stores the game's callback in
 * PwrdSessionState and first asks the gateway SDK to consume for the product. Only a result of 0
 * continues to queryProductsAndPay, which fetches the product's SkuDetails and creates a server
 * order with its price, currency, id and title. showUI chooses which order observer is used, and
 * query failures before an order exists are reported through the session's pay callback.
 */
package com.tortatix.pwrdsdk_lib.init;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.tortatix.gateway.gwsdk_library.GWSdkPlatform;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.CreateOrderAndPayGameObserver;
import com.tortatix.pwrdsdk_lib.observer.CreateOrderAndPayUIObserver;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付功能
 */
public class PayAssistPlatform {
	/**
	 * consumeBeforePay -> 拉起查询SKU并发起支付
	 */
	public static void pay(Context context, String productId,String gameOrderId,String gameRoleId, String gameServerId, String gamePaySuccessUrl, String gameExtraInfo, IPwrdSdkAPICallback.IPwrdPayCallback callback, boolean showUI) {
		FileLogger.debug("---PayAssistPlatform---开始支付productId: "+productId);
		// Stored first because queryProductsAndPay reads the callback from the session rather than
		// taking it as a parameter.
		PwrdSessionState.getInstance().setPayCallback(callback);
		final UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
		// Without a session user there is no uid or token for the gateway or the order, so the
		// call logs and returns.
		if (userInfo == null) {
			FileLogger.error("---PayAssistPlatform---支付失败（用户未登录）");
			return;
		}
		GWSdkPlatform.getInstance().consumeBeforePay(context,productId,userInfo.getUid(), new IGWSdkAPICallback.ISdkConsumeCallback() {
			@Override
			public void onConsumeFinish(int result) {
				// Result 1 is reported to the game as a successful payment without starting a
				// purchase. Result -1 becomes failure 402 "gateway confirm fail", and 0 starts the
				// product query. Any other value leaves the callback uncalled.
				if(result == 1){
					FileLogger.debug("---PayAssistPlatform---consumeBeforePay is success.");
					if (callback != null) {
						callback.onPaySuccess();
					}
				}else if (result == -1){
					if (callback != null) {
						callback.onPayFail(402, "gateway confirm fail");
					}
				} else if (result == 0){
					ArrayList<String> productIdList = new ArrayList<>();
					productIdList.add(productId);
					queryProductsAndPay(context,userInfo,gameOrderId,gameRoleId,gameServerId,gamePaySuccessUrl,gameExtraInfo,showUI,productIdList);
				}
			}
		});
	}

	/**
	 * 查询SKU内容并放起支付
	 */
	private static void queryProductsAndPay(final Context context,final UserInfo userInfo,final String gameOrderId,final String gameRoleId,final String gameServerId,final String gamePaySuccessUrl,final String gameExtraInfo,final boolean showUI,final List<String> productIdList) {
		GWSdkPlatform.getInstance().getPurchaseProducts(context, productIdList,true, new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
			@Override
			public void onQuerySuccess(List<SkuDetails> skuDetails) {
				// A null or empty result and onQueryFailure both end as failure 401 "error related
				// to Google Play".
				if (skuDetails == null || skuDetails.isEmpty()) {
					if (PwrdSessionState.getInstance().getPayCallback() != null) {
						PwrdSessionState.getInstance().getPayCallback().onPayFail(401,
								"error related to Google Play");
					}
					FileLogger.error("---PayAssistPlatform---gameAddCash:QueryProducts is null or empty");
				} else {
					// Only the first SkuDetails is used. The price is sent as the micros value
					// turned into a string, so a price of 0.99 goes out as "990000".
					SkuDetails sku = skuDetails.get(0);
					// showUI only selects the observer class; the createOrder arguments are the
					// same in both branches.
					if (showUI) {
						ApiServiceManager.createOrder(context, userInfo.getUid(),gameOrderId,
								gameRoleId,gameServerId,gamePaySuccessUrl,
								sku.getPriceAmountMicros() +"", sku.getPriceCurrencyCode(), sku.getSku(),
								sku.getTitle(), userInfo.getToken(),gameExtraInfo, new CreateOrderAndPayUIObserver(context,sku.getSku(),gameOrderId,gameRoleId,gameServerId));
					} else {
						ApiServiceManager.createOrder(context, userInfo.getUid(),gameOrderId,
								gameRoleId,gameServerId,gamePaySuccessUrl,
								sku.getPriceAmountMicros() +"", sku.getPriceCurrencyCode(), sku.getSku(),
								sku.getTitle(), userInfo.getToken(),gameExtraInfo, new CreateOrderAndPayGameObserver(context,sku.getSku(),gameOrderId,gameRoleId,gameServerId));
					}
				}
			}

			@Override
			public void onQueryFailure() {
				if (PwrdSessionState.getInstance().getPayCallback() != null) {
					PwrdSessionState.getInstance().getPayCallback().onPayFail(401,
							"error related to Google Play");
				}
				FileLogger.error("---PayAssistPlatform-----gameAddCash--onQueryFailure");
			}
		});
	}
}
