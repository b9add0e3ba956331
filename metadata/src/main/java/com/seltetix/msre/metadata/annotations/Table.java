package com.seltetix.msre.metadata.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对数据库表声明为当前类所对应数据库的表的名字，这是必须的
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Table {
    /**
     * 对应数据库表名称
     *
     * @return 对应的表名称
     */
    String value();
}
