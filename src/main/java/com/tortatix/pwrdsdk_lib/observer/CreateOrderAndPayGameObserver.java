/*
 * Drives a purchase from order creation to server confirmation without showing UI. When the
 * create-order request succeeds, the gateway order id is passed to GWSdkPlatform.doSdkPay for the
 * stored product. The store result is forwarded to the session's pay callback, and on success the
 * purchase signature and original JSON are sent with the game order, role and server ids through
 * ApiServiceManager.confirmOrder. The confirm response decides which first-pay and purchase events
 * DfgaRecorder logs. Create-order errors go to the pay callback, while confirm errors are only
 * logged.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.tortatix.gateway.gwsdk_library.GWSdkPlatform;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.bean.ConfirmOrderBean;
import com.tortatix.pwrdsdk_lib.bean.CreateOrderBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;

public class CreateOrderAndPayGameObserver extends SilentObserver {

    /**
     * The product id and game-side ids are fixed at construction and reused in both the pay call
     * and the confirm request.
     */
    private String productId;

    private String gameOrderId;

    private String gameRoleId;

    private String gameServerId;

    public CreateOrderAndPayGameObserver(Context context, String productId, String gameOrderId, String gameRoleId, String gameServerId) {
        super(context);

        this.productId = productId;

        this.gameOrderId = gameOrderId;

        this.gameRoleId = gameRoleId;

        this.gameServerId = gameServerId;
    }

    private void doPay(String orderId) {
        final UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
        // With no logged-in user the method returns at once, so neither the store flow nor any pay
        // callback runs.
        if (userInfo == null) {
            return;
        }
        GWSdkPlatform.getInstance().doSdkPay(mContext, productId, userInfo.getUid(), orderId, new IGWSdkAPICallback.ISdkPayCallback() {

            @Override
            public void onPaySuccess(final String orderId, final Purchase purchase) {
                // The game is told of success as soon as the store reports it, before the server
                // confirms the order; a later confirm failure does not reverse this.
                if (PwrdSessionState.getInstance().getPayCallback() != null) {
                    PwrdSessionState.getInstance().getPayCallback().onPaySuccess();
                }
                FileLogger.debug("--CreateOrderAndPayGameObserver--支付成功" + orderId);
                // The orderId here is the one the store callback returns, which shadows the method
                // parameter; userInfo was captured before the pay call, so the confirm uses that
                // uid and token.
                ApiServiceManager.confirmOrder(mContext, userInfo.getUid(), gameOrderId, gameRoleId, gameServerId, orderId, userInfo.getToken(), purchase.getSignature(), purchase.getOriginalJson(), new DataObserver(mContext) {
                    @Override
                    protected void onSuccess(Object response) {
                        handleConfirmOrder((ConfirmOrderBean) response);
                    }

                    protected void handleConfirmOrder(ConfirmOrderBean response) {
                        FileLogger.debug(response.toString());
                        // Each of the three flags acts on its own when equal to 1, so one confirm
                        // can record first pay, an Af purchase and a Facebook purchase together;
                        // any other value skips that event.
                        if (response.getFirstConfirm() == 1) {
                            DfgaRecorder.recordFirstPay(userInfo.getUid(), gameRoleId, gameServerId);
                        }
                        if (response.getAddAfLog() == 1) {
                            DfgaRecorder.recordAfPurchase(userInfo.getUid(), gameRoleId, gameServerId, response.getAfLogAmount(), response.getAfLogCurrency());
                        }
                        if (response.getAddFacebookLog() == 1) {
                            DfgaRecorder.recordPurchase(userInfo.getUid(), gameRoleId, gameServerId, response.getFacebookLogAmount(), response.getFacebookLogCurrency());
                        }
                    }

                    @Override
                    protected String getTag() {
                        return mContext.toString();
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        FileLogger.error("--CreateOrderAndPayGameObserver--confirmOrder--" + "\tcode:" + code + "\terrorMsg:" + errorMsg);

                    }
                });

            }

            @Override
            public void onPayFailure() {
                if (PwrdSessionState.getInstance().getPayCallback() != null) {
                    // Store failure is reported with the fixed code 401 and a fixed message, not
                    // with a code from the store.
                    PwrdSessionState.getInstance().getPayCallback().onPayFail(401, "error related to Google Play");
                }
                FileLogger.error("--CreateOrderAndPayGameObserver--支付失败");
            }

            @Override
            public void onPayCancel() {
                if (PwrdSessionState.getInstance().getPayCallback() != null) {
                    PwrdSessionState.getInstance().getPayCallback().onPayCancel();
                }
                FileLogger.debug("--CreateOrderAndPayGameObserver--支付取消");
            }
        });
    }

    protected void onOrderCreated(CreateOrderBean response) {
        FileLogger.debug("--CreateOrderAndPayGameObserver--下单成功GateWayOrderId=" + response.getGatewayOrderId());
        doPay(response.getGatewayOrderId());
    }

    @Override
    protected String getTag() {
        return mContext.toString();
    }

    /**
     * Failures of the create-order request reach the pay callback with the request's own code and
     * message; the store is never started.
     */
    @Override
    protected void onError(int code, String errorMsg) {
        FileLogger.error("--CreateOrderAndPayGameObserver--error" + "\tcode:" + code + "\terrorMsg:" + errorMsg);
        if (PwrdSessionState.getInstance().getPayCallback() != null) {
            PwrdSessionState.getInstance().getPayCallback().onPayFail(code, errorMsg);
        }
    }


    @Override
    protected void onSuccess(Object response) {
        onOrderCreated((CreateOrderBean) response);
    }


}
