package com.tortatix.pwrdsdk_base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *      第三登录类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ThirdKind {
    /**
     * google
     */
    String Google = "google";
    /**
     * facebook
     */
    String Facebook = "fb";
    /**
     * vk
     */
    String VK ="vk";
    /**
     * google play
     */
    String GooglePlay = "gp";
}
