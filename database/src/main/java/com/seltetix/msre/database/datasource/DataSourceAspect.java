/*
 * Routes each call to a method annotated with DataSourceSwitch through DynamicDataSource. The
 * around advice reads the annotation, selects the slave or master source before the method runs,
 * and resets the selection in the finally block once the call returns or throws.
 */
package com.seltetix.msre.database.datasource;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class DataSourceAspect {

    private static Logger logger = LoggerFactory.getLogger(DataSourceAspect.class);

    @Pointcut("@annotation(com.seltetix.msre.database.datasource.DataSourceSwitch)")
    private void changeDS() {
    }

    /**
     * Returns whatever the target method returns, so the wrapped method's result reaches the
     * caller unchanged.
     */
    @Around(value = "changeDS() ", argNames = "pjp")
    public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
        MethodSignature methodSignature = (MethodSignature)pjp.getSignature();
        Method method = methodSignature.getMethod();
        DataSourceSwitch annotation = method.getAnnotation(DataSourceSwitch.class);
        // Set only after a source is chosen, so the finally block calls reset only for calls that
        // made a selection. If the resolved method lacks the annotation, the call proceeds with no
        // switch and no reset.
        boolean selectedDataSource = false;
        try {
            if (null == annotation) {
                return pjp.proceed();
            }
            selectedDataSource = true;
            if (annotation.slave()) {
                // 使用从库
                if (logger.isDebugEnabled()) {
                    logger.debug("Method {} use slave datasource", method.getName());
                }
                DynamicDataSource.useSlave();
            }
            else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Method {} use master datasource", method.getName());
                }
                DynamicDataSource.useMaster();
            }
            return pjp.proceed();
        }
        catch (Throwable e) {
            logger.error("DataSource switch exception:", e);
            throw e;
        }
        finally {
            if (selectedDataSource) {
                DynamicDataSource.reset();
            }
        }
    }
}
