package com.tortatix.gateway.gwsdk_library.network;

import com.tortatix.gateway.gwsdk_library.bean.BaseResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 描述：Google支付相关网络接口
 */
public interface GooglePayApi {

    /**
     * 提交谷歌支付的回执
     *
     * @param formData 表单数据
     * @return Observable
     */
    @FormUrlEncoded
    @POST("googlepay/submitReceipt")
    Observable<BaseResult<Object>> submitReceipt(@FieldMap Map<String, String> formData);

    /**
     * 创建谷歌支付订单
     *
     * @param formData 表单数据
     */
    @FormUrlEncoded
    @POST("googlepay/createOrder")
    Observable<BaseResult<String>> createOrder(@FieldMap Map<String, String> formData);
}
