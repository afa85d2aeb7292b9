package in.ubee.obfuscated;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key of a model field. The files spell the key as value, key or name; the first
 * non-empty one is used. An optional field may be absent from the JSON.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigKey {
    String value() default "";

    String key() default "";

    String name() default "";

    boolean optional() default false;
}
