/*
 * Marks a method whose calls DataSourceAspect runs on the slave source when slave() is true, and
 * otherwise on the master source.
 */
package com.seltetix.msre.database.datasource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataSourceSwitch {

    /**
     * Use slave datasource
     *
     * @return boolean
     */
    boolean slave() default false;
}
