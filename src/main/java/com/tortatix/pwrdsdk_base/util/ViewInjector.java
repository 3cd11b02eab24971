/*
 * Fills fields marked with ViewMapping by looking up views by resource name. Each annotation's
 * str_ID and type are resolved to an id in the app's package, the view is searched under the given
 * root, and a found view is stored in the field.
 */
package com.tortatix.pwrdsdk_base.util;

import android.content.Context;
import android.view.View;

import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;

import java.lang.reflect.Field;

public class ViewInjector {

    public static void inject(Object object, View view){
        Class classType = object.getClass();
        injectFields(object, view, classType);
    }

    private static void injectFields(Object object, View view, Class classType) {
        //反射出所有的字段
        Context mContext = view.getContext();
        // getDeclaredFields covers only the object's runtime class, so annotated fields declared
        // in a superclass stay unset.
        Field[] fields = classType.getDeclaredFields();
        //遍历
        for (Field field : fields) {
            //元素遍历某个注解的实例
            ViewMapping annotation = field.getAnnotation(ViewMapping.class);
            if (annotation != null) {
                try {
                    String str_id = annotation.str_ID();
                    String type = annotation.type();
                    field.setAccessible(true);
                    View v = view.findViewById(mContext.getResources().getIdentifier(str_id, type, mContext.getPackageName()));
                    // A view that is not found leaves the field at its current value rather than
                    // setting it to null.
                    if (v != null) {
                        field.set(object, v);
                    }
                } catch (Exception e) {
                    // Any reflection failure, such as a field whose type cannot hold the view,
                    // surfaces as a RuntimeException naming the str_ID.
                    throw new RuntimeException(annotation.str_ID() + " map error!");
                }
            }
        }
    }
}
