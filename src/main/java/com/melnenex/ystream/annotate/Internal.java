/*
 * Marker annotation for types, methods and packages, listed in Javadoc and kept in class files but
 * not readable through runtime reflection.
 */
package com.melnenex.ystream.annotate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD,
        ElementType.PACKAGE})
public @interface Internal {
}
