/*
 * Marker annotation with no members, allowed only on methods and kept at runtime so reflection can
 * find it.
 */
package com.quatatec.trace.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface TraceWeaving {

}
