package com.seltetix.msre.metadata.annotations;

import com.seltetix.msre.metadata.emuns.IgnoreCategory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 忽略不生产SQL字段的注解
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Ignore {
    /**
     * 忽略类型，默认为IgnoreCategory.INSERT
     *
     * @return IgnoreCategory
     */
    IgnoreCategory category() default IgnoreCategory.INSERT;
}
