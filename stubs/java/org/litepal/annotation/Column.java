/*
 * Stand-in for LitePal (org.litepal): a small working replacement, see org.litepal.LitePal.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column options of a model field: unique adds a UNIQUE constraint, defaultValue a DEFAULT clause,
 * ignore keeps the field out of the table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    boolean unique() default false;

    String defaultValue() default "";

    boolean ignore() default false;
}
