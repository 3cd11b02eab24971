package com.tortatix.pwrdsdk_base.util;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * For tests: the SDK's call guard keeps the time of each call for the process, while Robolectric
 * starts its clock again for each test, so a time kept from another test would block calls.
 * Forgetting them after each test is what a new process would do.
 */
public final class CallGuardTimes {

    private CallGuardTimes() {
    }

    public static void forget() {
        try {
            // The field is found by name, so renaming it in ApiCallGuard fails here at run time
            // with IllegalStateException, not at compile time.
            Field times = ApiCallGuard.class.getDeclaredField("lastCallTimes");
            times.setAccessible(true);
            ((Map<?, ?>) times.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
