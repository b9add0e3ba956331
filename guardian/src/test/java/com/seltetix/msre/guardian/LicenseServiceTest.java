/*
 * Runs the license service of a guardian context that has no license installed: every verification
 * and the install of junk fail, the trial license is handed out instead, and encode and decode
 * round-trip content. The LicenseButler thread count is taken before the context starts, so the
 * first test can check that starting it added exactly one such thread.
 */
package com.seltetix.msre.guardian;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltetix.msre.common.enums.LicenseCatalog;
import com.seltetix.msre.common.model.License;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.guardian.guarder.LicenseService;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class LicenseServiceTest {

    static AnnotationConfigApplicationContext context;

    static LicenseService license;

    static long butlersBefore;

    /**
     * Counts live threads by name across the whole JVM, which is why a baseline is taken before
     * this class's context exists.
     */
    private static long butlers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "LicenseButler".equals(t.getName())).count();
    }

    @BeforeAll
    static void start() throws Exception {
        butlersBefore = butlers();
        // Port 18086 differs from the ports the other test classes register under.
        context = GuardianTestSupport.start("license-test", 18086);
        license = context.getBean(LicenseService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void withoutALicenceEveryCheckRefusesAndTheTrialApplies() throws Exception {
        byte[] notALicence = "not a licence".getBytes(StandardCharsets.UTF_8);

        // With nothing installed, verify without an argument, install of junk, verify of junk and
        // verify of null each report failure instead of throwing.
        assertTrue(license.verify().isFailed());
        assertTrue(license.install(notALicence).isFailed());
        assertTrue(license.verify(notALicence).isFailed());
        assertTrue(license.verify((byte[]) null).isFailed());
        // The trial fallback is expected to be the Free catalog with 24 nodes and an expiry still
        // in the future.
        License trial = license.getLicense();
        assertEquals(LicenseCatalog.Free, trial.getCatalog());
        assertEquals(24, trial.getNode());
        assertTrue(trial.getExpireDate().after(new Date()));
        assertEquals(butlersBefore + 1, butlers());
    }

    @Test
    void licenceMasksRoundTrip() {
        byte[] content = "licence content".getBytes(StandardCharsets.UTF_8);

        Result mask = license.encode(content);
        assertTrue(mask.isSuccess());
        // The mask must differ from the raw text, so encode is more than a pass-through.
        assertNotEquals(new String(content, StandardCharsets.UTF_8), mask.getMessage());
        assertArrayEquals(content, license.decode(mask.getMessage()).getData());
        // Two inputs decode must refuse: a Base64 string that encode did not produce, and a string
        // that is not Base64 at all.
        assertFalse(license.decode("bm90IGEgbWFzaw==").isSuccess());
        assertFalse(license.decode("not base64 !").isSuccess());
    }
}
