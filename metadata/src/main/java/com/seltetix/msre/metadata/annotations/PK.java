package com.seltetix.msre.metadata.annotations;

import com.seltetix.msre.metadata.meta.PKStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明主键的注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Inherited
public @interface PK {
    /**
     * 主键的生成策略，是AUTO、UUID还是SELF，默认是自动生成
     *
     * @return 生成策略
     */
    PKStrategy value() default PKStrategy.AUTO;
}
