package com.alipay.iot.sdk.internal.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an API that needs at least the given version of the IoT service app.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface IoTTargetApi {
    // With CLASS retention the annotation stays in class files but cannot be read by reflection at
    // run time.
    String minServiceVersion();
}
