package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.common.Severity;
import com.hp.asi.core.impl.operational.ApplicationConfiguration;
import com.hp.asi.core.util.LoggingHelper;
import com.hp.ov.lic.sm.Err;
import com.hp.ov.lic.sm.OvLicException;
import com.hp.ov.lic.sm.OvLicLicense;
import com.hp.ov.lic.sm.OvLicLock;
import com.hp.ov.lic.sm.SecurityModule;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;

/**
 * This class performs the AutoPass Fulfillment of SC4SAP.  It uses the
 * Security Module API to verify and install license files.
 */
public final class LicenseValidation
{

    // features we need to license
    private static final int FEATURE_UNLIMITED_XP = 4093;
    private static final int FEATURE_UNLIMITED_UPGRADE_XP = 4089;
    private static final int FEATURE_SPECIFIC_XP = 4085;

    /**
     * Cached after the first successful initialization. It stays null if initialization throws, so
     * the next call tries again.
     */
    private static SecurityModule securityModule = null;
    /**
     * A missing property falls back to "UNKNOWN", so every path below is then built under a
     * directory of that name.
     */
    private static final String AUTOPASS_INSTALL_DIR = ApplicationConfiguration
            .getProperty ("AutoPass.InstallDir", "UNKNOWN");
    private static final String AUTOPASS_DATA_DIR = ApplicationConfiguration
    .getProperty ("AutoPass.DataDir", "UNKNOWN");
    /**
     * Built from the install directory, the platform separator and "LicFile.txt", so it changes
     * whenever AutoPass.InstallDir does.
     */
    private static final String AUTOPASS_LIC_FILE_PATH = AUTOPASS_INSTALL_DIR
    + File.separator + "LicFile.txt";
    private static final String AUTOPASS_PD_FILE_NAME = ApplicationConfiguration
    .getProperty ("AutoPass.PDFileName", "HPSC_pdf.txt");
    private static final String AUTOPASS_PD_FILE_PATH = AUTOPASS_INSTALL_DIR
    + File.separator + AUTOPASS_PD_FILE_NAME;

    //----------------------------------------------------------------
    
    private static synchronized SecurityModule getSecurityModule()
    throws LicenseValidationException
    {
        // initialize the autopass security module
        if (securityModule == null)
        {
            String password = null;

            Err err = new Err ();

            // create file if it does not exist
            File licFile = new File (AUTOPASS_LIC_FILE_PATH);
            
            // The license file is created empty when missing, so initialization always gets a path
            // that exists. If createNewFile returns false because the file appeared in the
            // meantime, that is ignored.
            try {
            	if (! licFile.exists()) {
            		licFile.createNewFile ();
            	}
			} catch (IOException e) {

                String summary = "Failed to validate license.";
                String details = "Failed to validate license because the file '"
                    + AUTOPASS_LIC_FILE_PATH
                    + " does not exist, and can not be created.";
                LoggingHelper.log (Severity.ERROR, summary, details, null);
                throw new LicenseValidationException(details, e);				
			}
            
            // Any code other than 2007 aborts with the module still null.
            try {
            SecurityModule.ovLicInitializePath (
                                       AUTOPASS_INSTALL_DIR,
                                       AUTOPASS_DATA_DIR,
                                       AUTOPASS_LIC_FILE_PATH,
                                       password, err);
            } catch (OvLicException e) {
            	// error code 2007 is tolerated
            	if (e.getCode() != 2007) {
                String summary = "Failed to validate license.";
                String details = "Unable to access license file at: "
                	+ AUTOPASS_LIC_FILE_PATH;
                String exceptionText = "Exception returned is: "
                    + e.getMessage();
                LoggingHelper.log (Severity.ERROR, summary, details, 
                    exceptionText);
                throw new LicenseValidationException(details, e);            		
            	}
            }

            // Reached only after initialization succeeded or failed with the tolerated code.
            securityModule = SecurityModule.getSM ();
        }

        return securityModule;
    }


    //--------------------------------------------------------

    /**
     * This method will perform check the license to see if the product
     * has been licensed and is allowed to work.
     */
    private final static String isValid (int feature, String license)
        throws LicenseValidationException
    {

		// No authorization number needed.
		String authNumber = "X";
		OvLicLock lock = new OvLicLock();

		// If given, lock the lookup to the license key
		if (license != null) {
			lock.putValue(4, license);
		}

		try {
		    // Get license details for the specified feature
		    OvLicLicense lic = getSecurityModule().ovLicGetLicenseDetail (AUTOPASS_PD_FILE_PATH, feature, authNumber, lock);
			// Any lookup error other than 5997 is logged and rethrown rather than treated as
			// unlicensed.
			String description = lic.getFeatureDescription ();
		    return "Using valid " + description + " License.";
		}
		catch (OvLicException e) {
			// 5997: no license found for this feature
			if (e.getCode() == 5997) {
				// Null means "not licensed for this feature", and the caller then moves on to the
				// next check.
				return null;
			}
			String summary = "Unable to validate license.";
			String details = "The license " + AUTOPASS_PD_FILE_PATH + " may not be valid";
			LoggingHelper.logException(Severity.ERROR, summary, details, e);
	        throw new LicenseValidationException(details, e);
		}

    }

    /**
     * The same lock is used to read the status after installing, so the returned status matches
     * the key used in the failed lookup.
     */
    private final static String installInstantOnLicense (OvLicLock ovlLock) throws LicenseValidationException
    {
        OvLicLicense ovLicense = null;
        try
        {
            getSecurityModule().ovLicInstallInstantOn(AUTOPASS_PD_FILE_PATH);
            // Get feature details from LicFile.txt.
            ovLicense = getSecurityModule().ovLicGetLicenseStatus (AUTOPASS_PD_FILE_PATH, ovlLock);
            // 1000L makes the product a long value in milliseconds. For example, 2,000,000,000
            // seconds gives 2,000,000,000,000 ms without wrapping in int arithmetic.
            long longExpiry = (ovLicense.getExtExpiryDate())*1000L;
            Date dtExpirationDate = new Date(longExpiry);
            return "Using " + ovLicense.getFeatureDescription ()
            + ".  License expires on: " + DateFormat.getInstance().format(dtExpirationDate);
        }
        catch (OvLicException e)        
        {
            // Every failure here, whether from installing or from reading the status, ends up with
            // this one message.
            throw new LicenseValidationException ("Failed to install InstantOn License.  InstantOn License may have already been used and is expired.", e);
        }
    }
    
    /**
     * Returns a status message or throws. When no license is found, it falls back to installing
     * the InstantOn license.
     */
    private final static String isValidEval (String license) throws LicenseValidationException
    {

		OvLicLock lock = new OvLicLock();

		// If given, lock the lookup to the license key
		if (license != null) {
		    lock.putValue(4, license);
		}

        try
        {
            // Get feature details from LicFile.txt.
            OvLicLicense ovLicense = getSecurityModule().ovLicGetLicenseStatus (AUTOPASS_PD_FILE_PATH, lock);
            long longExpiry = (ovLicense.getExtExpiryDate())*1000L;
            Date dtExpirationDate = new Date(longExpiry);

            return "Using " + ovLicense.getFeatureDescription ()
            + ".  License expires on: " + DateFormat.getInstance().format(dtExpirationDate);
        }
        catch (OvLicException e)
        {
            // If no existing license is found, the InstantOn license should be installed.
            if (e.getCode() == 5997)
            {
                // Only the "no license found" code (5997) leads to an InstantOn install. Other
                // codes are logged and rethrown.
                return installInstantOnLicense(lock);
            }
            else
            {
                String summary = "Failed to validate the license.";
                String details = "Failed to validate the license.  Unable to find a valid HP StorageWorks System Copy Software for SAP array license.";
                LoggingHelper.logException(Severity.ERROR, summary, details, e);
                throw new LicenseValidationException(details, e);
            }
        }
    }
    
    /**
     * Checks that there is a valid license for this product,
     * or that the install of temporary License is successful. If the license
     * is valid, the name of the feature purchased will be returned. If it is
     * not valid, an exception will be thrown.
     * 
     * @param specificLicense a specific license key that can see if the user
     * has a license for a specific array type.
     * @return a description of the feature purchased
     * @throws LicenseValidationException if there is a problem 
     * determining if the host is licensed
     */
    final static String validateLicense (String specificLicense) 
        throws LicenseValidationException
    {
    	// The host name is the lock value for the unlimited, upgrade and evaluation checks.
    	String localHost;
    	try {
    		localHost = InetAddress.getLocalHost().getHostName();
    	}
        catch (UnknownHostException  e)
        {
            String summary = "Failed to validate the license.";
            String details = summary 
                + "  Unable to determine the name of this host";
            LoggingHelper.log (Severity.ERROR, summary, details, null);
            throw new LicenseValidationException(details, e);
        }

    	// The checks run in a fixed order: unlimited, then upgrade plus specific, then specific
    	// with the caller's key, then evaluation. The first match wins.
    	String retVal = isValid (FEATURE_UNLIMITED_XP, localHost);
        
        if (retVal != null)
        {
            return retVal;
        }
        
        else
        {
        	// maybe they have a unlimited upgrade license and a specific license
        	String upgradeVal = isValid (FEATURE_UNLIMITED_UPGRADE_XP, localHost);
            
            if (upgradeVal != null)
            {
            	// This check is not locked, so any specific license qualifies here, not only
            	// specificLicense.
            	String specificVal = isValid (FEATURE_SPECIFIC_XP, null);
                
                if (specificVal != null)
            		return upgradeVal + " and " + specificVal;
            	else {
                    // unlimited upgrade, but no specific license
                    String summary = "Failed to validate the license.";
                    String details = "Failed to validate the license.  Unable to find a valid HP StorageWorks System Copy Software for SAP array license.";
                    LoggingHelper.log (Severity.ERROR, summary, details, "Exception thrown from LicenseValidation.validateLicense()");
                	throw new LicenseValidationException (details);
            	}
            }
            
        }
    	
        // Reached only when neither the unlimited nor the upgrade license was found. A null
        // specificLicense gives an unlocked lookup.
        retVal = isValid (FEATURE_SPECIFIC_XP, specificLicense);

        if (retVal != null)
        {
            return retVal;
        }
        
        else
        {
            // This is the last resort, and it may install and consume the InstantOn license.
            retVal = isValidEval (localHost);

            if (retVal != null)
            {
                return retVal;
            }

            else
            {        	
                String summary = "Failed to validate the license.";
                String details = "Failed to validate the license.  Unable to find a valid HP StorageWorks System Copy Software for SAP array license.";
                LoggingHelper.log (Severity.ERROR, summary, details, "Exception thrown from LicenseValidation.validateLicense()");
            	throw new LicenseValidationException (details);
            }
        }
    }
}
