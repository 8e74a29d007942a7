package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.asi.core.api.array.LicenseValidationException;

import java.io.File;

import org.junit.Test;

public class LicenseValidationTest {

    @Test
    public void keyIsRefusedAndLicenceFileIsCreated() throws Exception {
        File installDir = new File(System.getProperty("AutoPass.InstallDir"));
        installDir.mkdirs();
        File licFile = new File(installDir, "LicFile.txt");
        licFile.delete();
        try {
            LicenseValidation.validateLicense("SPECIFIC-KEY-1");
            fail("a licence was granted");
        } catch (LicenseValidationException e) {
            // every lookup finds nothing, so the evaluation fallback tries InstantOn and fails
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to install InstantOn License."));
        }
        assertTrue(licFile.isFile());
    }
}
