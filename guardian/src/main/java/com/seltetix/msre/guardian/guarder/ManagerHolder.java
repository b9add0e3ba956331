/*
 * Lazily builds one `LicenseManager` for the whole JVM and hands that same instance to every
 * caller.
 */
package com.seltetix.msre.guardian.guarder;

import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

/**
 * 共享一个 LicenseManager
 */
public class ManagerHolder {

    private static LicenseManager licenseManager;

    /**
     * Only the first call's param is used; later calls get the existing manager whatever param
     * they pass. `synchronized` keeps two concurrent first calls from building two managers.
     */
    public static synchronized LicenseManager getLicenseManager(LicenseParam param) {
        if (null == licenseManager) {
            licenseManager = new LicenseManager(param);
        }
        return licenseManager;
    }
}
