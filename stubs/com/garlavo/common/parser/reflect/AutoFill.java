// Stand-in for the maker's SDK: com.garlavo.common.parser.reflect.AutoFill (how a bean field is filled).
package com.garlavo.common.parser.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoFill {
    /** Element / member name; the field name when empty. */
    String key() default "";

    /** Elements / objects to descend through before looking for the key. */
    String[] path() default {};

    /** Never fill this field. */
    boolean ignore() default false;
}
