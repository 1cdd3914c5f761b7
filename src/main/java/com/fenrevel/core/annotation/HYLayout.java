/*
 * Runtime class annotation carrying a layout resource id, which HYUIAnnotationParser sets as
 * content or inflates.
 */
package com.fenrevel.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HYLayout {
	public int value();
}
