package com.tortatix.pwrdsdk_base.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the resource a field is bound to; ViewInjector reads it by reflection at run time, so it
 * must be kept at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewMapping {
    /**
     * 资源名，例如 "global_btn_login_guest"
     */
    String str_ID();

    /**
     * 资源类型，例如 "id"
     */
    String type();
}
