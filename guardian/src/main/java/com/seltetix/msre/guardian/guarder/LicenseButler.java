/*
 * A background thread that re-checks the license through LicenseService.verify once a minute and
 * ends the whole process after too many failures in a row. Each failure raises the counter and
 * pushes the remaining allowance into the Service. A success resets the counter to zero. switchOff
 * ends the loop quietly instead.
 */
package com.seltetix.msre.guardian.guarder;

import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.guardian.core.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseButler extends Thread {

    private static Logger logger = LoggerFactory.getLogger(LicenseButler.class);

    /**
     * At one check per minute, 180 failures in a row give the node about three hours to recover
     * before it exits.
     */
    private static final Integer MAX_TIMES = 180; // max times
    /**
     * Counts only consecutive failures, because a successful check sets it back to zero.
     */
    private Integer FAILED_TIMES = 0;
    private boolean running = true;
    private volatile LicenseService licenseService;
    private volatile Service service;

    public LicenseButler(LicenseService licenseService,Service service) {
        super("LicenseButler");
        this.service = service;
        this.licenseService = licenseService;
    }

    public void run(){
        while (FAILED_TIMES < MAX_TIMES && running){
            try {
                // The sleep comes before the check, so the first verification runs about a minute
                // after start.
                Thread.sleep((long)(60 * 1 * 1000));
            } catch (InterruptedException e) {
                logger.error("license butler is been interrupted !",e);
                // Restore the interrupted state...
                Thread.currentThread().interrupt();
            }
            Result result = licenseService.verify();
            if(result.isFailed()) {
                logger.error("service [{}] 's instance [{}] is not in license permitted! please contact to the provider!",service.getName(),service.getInstance());
                ++FAILED_TIMES;
                // Reports the allowance left, for example 177 after the third failure in a row.
                service.setLicenseValidTimes(getRestTime()); // update current valid info
            } else {
                FAILED_TIMES = 0;
            }
        }
        // switchOff (the service shutting down) ends the loop without ending the process
        if (running) {
            logger.error("current service will shutdown now for overcome the limited failed times!");
            // The loop can end with running still true only when the counter reached MAX_TIMES, so
            // exit code 10 marks a shutdown caused by the license.
            System.exit(10);
        }
    }

    public void switchOff(){
        if(running) running = false;
    }

    /**
     * Remaining failures allowed, computed as MAX_TIMES - FAILED_TIMES; for example, 180 - 5 =
     * 175.
     */
    public Integer getRestTime(){
        return MAX_TIMES - FAILED_TIMES;
    }

}
