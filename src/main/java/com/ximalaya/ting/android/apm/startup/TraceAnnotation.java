/*
 * A marker annotation for constructors and methods that is kept in class files but cannot be seen
 * through runtime reflection.
 */
package com.ximalaya.ting.android.apm.startup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface TraceAnnotation {
}
