package com.seltetix.msre.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库字段的元数据信息
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Inherited
public @interface Column {

    /**
     * 对应数据库字段名称
     * 
     * @return 数据库字段名
     */
    String value() default "";

    /**
     * 是否允许为空，默认为true
     *
     * @return  是/否
     */
    @SuppressWarnings("SameReturnValue")
    boolean nullable() default true;
}
