package com.melnenex.ystream.annotate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a builder setter's parameter; with CLASS retention it cannot be read reflectively at
 * run time.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ParameterDesc {
    /**
     * Whether the parameter can be set to null.
     */
    boolean nullable();

    /**
     * The descriptive information of the parameter.
     */
    String desc() default "";

    /**
     * Parameter default value.
     */
    String defaultVal() default "";
}
