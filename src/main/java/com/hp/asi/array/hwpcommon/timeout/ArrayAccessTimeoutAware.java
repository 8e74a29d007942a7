/*
 * Wraps another ArrayAccess and, after it throws ArrayCommunicationTimeoutException, refuses
 * further calls in the same scope for a configured number of milliseconds. The scopes are one
 * array, one management server key, the factory, and all management servers. Most forwarding
 * methods check one scope before calling the wrapped object, mark that scope if the call times
 * out, then rethrow. A check throws a fresh timeout exception while the mark is no older than the
 * period, and deletes the mark once it is older. Marks live in HashMaps and Date fields touched
 * only inside synchronized methods, while the wrapped calls run outside that lock.
 */
package com.hp.asi.array.hwpcommon.timeout;

import com.hp.asi.array.hwpcommon.ArrayAccess;
import com.hp.asi.core.api.array.ArrayAlarm;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayCommunicationTimeoutException;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.CloneStepRequirement;
import com.hp.asi.core.api.array.DiskPropertyType;
import com.hp.asi.core.api.array.attributes.ArrayAttribute;
import com.hp.asi.core.api.array.attributes.ArrayControllerAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskPresentationPathAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;
import com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute;
import com.hp.asi.core.api.array.attributes.ArrayManagementServerAttribute;
import com.hp.asi.core.api.array.attributes.ArrayPortAttribute;
import com.hp.asi.core.api.array.attributes.ArrayReplicaGroupAttribute;
import com.hp.asi.core.api.array.attributes.ArrayStoragePoolAttribute;
import com.hp.asi.core.api.array.attributes.ManagedArrayAttribute;
import com.hp.asi.core.api.array.enums.ArrayReplicationType;
import com.hp.asi.core.api.array.enums.ArraySCSIProductId;
import com.hp.asi.core.api.array.enums.ArraySCSIVendorId;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.Severity;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.impl.operational.ApplicationConfiguration;
import com.hp.asi.core.util.LoggingHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This implementation makes calls to the wrapped implementation of ArrayAccess
 * unless a communication timeout has occurred on the target. When a timeout
 * occurs, requests are not passed to the wrapped implementation and instead an
 * ArrayCommunicationTimeoutException is thrown until a timeout period has
 * expired.
 */
public class ArrayAccessTimeoutAware implements ArrayAccess {

    /**
     * The object every call is forwarded to. Guarded methods reach it only after their check
     * passes, and unguarded methods reach it directly; each method calls it once per invocation.
     */
    private final ArrayAccess wrappedArrayAccess;
    /**
     * Appears only in the warning and exception texts; it is never part of a key and never affects
     * whether a call is refused.
     */
    private final String factoryName;
    /**
     * Per-array marks, keyed by the arrayIdentifier argument exactly as passed. A HashMap accepts
     * a null key, so a null identifier is marked and checked like any other. The map is touched
     * only from the synchronized check and handle methods, because HashMap does no locking of its
     * own.
     */
    private final Map<String, Date> timeoutsByArrayIdentifier =
            new HashMap<String, Date>();
    /**
     * Factory-wide mark, where null means no refusal is active. It is read and set only for
     * getArrayIdentifier, whose sole argument is a port WWN and so offers no array key.
     */
    private Date timeoutForFactory = null;
    /**
     * Mark for the no-argument getManagedArrays, where null means calls pass. It is separate from
     * the per-server map, so a timeout in one does not block the other.
     */
    private Date timeoutForAllManagementServers = null;
    /**
     * Per-management-server marks, keyed by whatever string the caller passes. getManagedArrays
     * with credentials uses the FQDN, and getArrayMgmtServerAttributes uses the array identifier;
     * both share this one map.
     */
    private Map<String, Date> timeoutsByManagementServers =
            new HashMap<String, Date>();
    /**
     * Length of every refusal window in milliseconds, fixed at construction. All four scopes use
     * it, it is compared against wall-clock elapsed time, and it is printed in each message.
     */
    private final long timeoutIgnoreRequestsPeriod;
    /**
     * Fallback period of 60000 ms, one minute, used when the configured value does not parse.
     */
    private static final long TIMEOUT_IGNORE_REQUESTS_PERIOD_DEFAULT_VALUE =
            60000L;
    /**
     * Configuration key, read once in the constructor. Later changes to the property do not affect
     * a wrapper that already exists, because the parsed value is held in a final field.
     */
    private static final String TIMEOUT_IGNORE_REQUESTS_PERIOD_PROPERTY_NAME =
            "ArrayAccess.TimeoutIgnoreRequestsPeriod";

    /**
     * Reads the refusal period once. Neither argument is checked for null here, so a null wrapped
     * object fails only when a method first forwards to it.
     */
    public ArrayAccessTimeoutAware(ArrayAccess wrappedArrayAccess,
            String factoryName) {
        this.wrappedArrayAccess = wrappedArrayAccess;
        this.factoryName = factoryName;
        // The value goes through a local variable because a final field cannot be assigned in both
        // a try block and its catch block.
        long period;
        // Long.parseLong throws NumberFormatException for null as well as for text such as "1m" or
        // "60 000". A null result or a malformed value therefore falls back to the default instead
        // of failing construction.
        try {
            period =
                    Long.parseLong(ApplicationConfiguration.getProperty(
                            TIMEOUT_IGNORE_REQUESTS_PERIOD_PROPERTY_NAME,
                            Long.toString(TIMEOUT_IGNORE_REQUESTS_PERIOD_DEFAULT_VALUE)));
        } catch (NumberFormatException nfe) {
            // Only a parse failure reaches this line; any value that parses is kept, even zero or
            // a negative number. With a negative period, any non-negative elapsed time is greater,
            // so a mark is dropped by the next check and never refuses a call.
            period = TIMEOUT_IGNORE_REQUESTS_PERIOD_DEFAULT_VALUE;
        }
        timeoutIgnoreRequestsPeriod = period;
    }

    /**
     * Checks if a timeout has occurred for the provided array identifier and
     * throws an exception if the timeout period has not expired.
     *
     * @param arrayIdentifier
     * @throws ArrayCommunicationTimeoutException
     */
    private synchronized void checkArrayTimeoutException(
            String arrayIdentifier)
        throws ArrayCommunicationTimeoutException {
        // The lookup runs under the instance lock, the same lock every handle method takes, so the
        // map is never read while another thread is writing to it.
        final Date time = timeoutsByArrayIdentifier.get(arrayIdentifier);
        // No mark means that either no timeout has been recorded for this key or the last mark was
        // already cleared. Either way the call goes ahead.
        if (time == null) {
            return;
        }
        // This is wall-clock time from Date. If the system clock is set back after a mark,
        // elapsedMillis shrinks or goes negative, and the array stays refused for longer than the
        // period.
        final long elapsedMillis = new Date().getTime() - time.getTime();
        // The test is strictly greater. With the 60000 ms default and a mark at time T, calls at
        // T+59999 and T+60000 are refused, and the first call after T+60000 clears the mark and
        // proceeds.
        if (elapsedMillis > timeoutIgnoreRequestsPeriod) {
            // Expired marks are removed only here, lazily, on the next call for that array. An
            // array that is never asked about again keeps its entry in the map.
            timeoutsByArrayIdentifier.remove(arrayIdentifier);
            return;
        }
        // This text matches the warning written by handleArrayTimeoutException word for word, so
        // the log and the caller show the same sentence.
        final String exceptionDESC = "Communication with array "
                + arrayIdentifier + " by " + factoryName
                + " failed and requests will be ignored for "
                + timeoutIgnoreRequestsPeriod + " milliseconds.";
        // This is a new exception with no cause. It is thrown before the caller's try block, so
        // that catch does not run and the refusal does not restart the window; the window still
        // ends one period after the last real timeout.
        throw new ArrayCommunicationTimeoutException(exceptionDESC);
    }

    /**
     * Catches and handles any timeout of the provided array identifier.
     *
     * @param arrayIdentifier
     * @param exception
     */
    private synchronized void handleArrayTimeoutException(
            String arrayIdentifier, ArrayCommunicationTimeoutException exception) {
        // Overwrites any earlier mark, so each timeout from the wrapped object restarts the full
        // period from now. For example, a second timeout 30000 ms into a 60000 ms window moves the
        // end to 60000 ms after the second timeout.
        timeoutsByArrayIdentifier.put(arrayIdentifier, new Date());
        // The two texts are passed to the logger together with the original exception. The handler
        // neither wraps nor swallows that exception; the calling method rethrows it afterwards.
        final String eventMessageDetail = "Communication timeout for array "
                + arrayIdentifier;
        final String warningMessage = "Communication with array "
                + arrayIdentifier + " by " + factoryName
                + " failed and requests will be ignored for "
                + timeoutIgnoreRequestsPeriod + " milliseconds.";
        // One WARNING is logged per recorded timeout. Refusals thrown by
        // checkArrayTimeoutException are not logged at all.
        LoggingHelper.logThrowable(Severity.WARNING, eventMessageDetail,
                warningMessage, exception);
    }

    /**
     * Checks if a timeout has occurred for the provided array factory and
     * throws an exception if the timeout period has not expired.
     *
     * @throws ArrayCommunicationTimeoutException
     */
    private synchronized void checkFactoryTimeoutException()
        throws ArrayCommunicationTimeoutException {
        // Same rules as the per-array check but on a single shared field. Once getArrayIdentifier
        // times out, every later getArrayIdentifier call, for any port WWN, is refused for the
        // period.
        final Date time = timeoutForFactory;
        if (time == null) {
            return;
        }
        final long elapsedMillis = new Date().getTime() - time.getTime();
        // A call exactly at the period boundary is still refused. The field is reset to null on
        // the first call after the boundary, and that same call then proceeds to the wrapped
        // object.
        if (elapsedMillis > timeoutIgnoreRequestsPeriod) {
            timeoutForFactory = null;
            return;
        }
        final String exceptionDESC = "Communication with array factory "
                + factoryName + " failed and requests will be ignored for "
                + timeoutIgnoreRequestsPeriod + " milliseconds.";
        // Thrown outside the caller's try block, so the factory mark keeps its original time and
        // is not extended by refusals.
        throw new ArrayCommunicationTimeoutException(exceptionDESC);
    }

    /**
     * Catches and handles any timeout of the provided array factory.
     *
     * @param exception
     */
    private synchronized void handleFactoryTimeoutException(
            ArrayCommunicationTimeoutException exception) {
        // Restarts the factory-wide window from now. Per-array marks are not touched, so per-array
        // methods keep forwarding while getArrayIdentifier is refused.
        timeoutForFactory = new Date();
        // The short detail text names no factory; the factory name appears only in the longer
        // warning text.
        final String eventMessageDetail = "Communication timeout for array factory";
        final String warningMessage = "Communication with array factory "
                + factoryName + " failed and requests will be ignored for "
                + timeoutIgnoreRequestsPeriod + " milliseconds.";
        LoggingHelper.logThrowable(Severity.WARNING, eventMessageDetail,
                warningMessage, exception);
    }

    /**
     * Checks if a timeout has occurred for all array management servers and
     * throws an exception if the timeout period has not expired.
     *
     * @throws ArrayCommunicationTimeoutException
     */
    private synchronized void checkAllManagementServerTimeoutException()
        throws ArrayCommunicationTimeoutException {
        // Governs only the no-argument getManagedArrays. A refusal here says nothing about calls
        // that name a specific server.
        final Date time = timeoutForAllManagementServers;
        if (time == null) {
            return;
        }
        final long elapsedMillis = new Date().getTime() - time.getTime();
        // Once the period is exceeded, the mark is cleared and the same call goes on to the
        // wrapped getManagedArrays.
        if (elapsedMillis > timeoutIgnoreRequestsPeriod) {
            timeoutForAllManagementServers = null;
            return;
        }
        final String exceptionDESC =
                "Communication with array management servers "
                + " by " + factoryName
                + " failed and requests will be ignored for "
                + timeoutIgnoreRequestsPeriod + " milliseconds.";
        // Thrown before the caller's try block, so the window is not extended by repeated refused
        // calls.
        throw new ArrayCommunicationTimeoutException(exceptionDESC);
    }

    /**
     * Catches and handles any timeout of all array management servers.
     *
     * @param exception
     */
    private synchronized void handleAllManagementServerTimeoutException(
            ArrayCommunicationTimeoutException exception) {
        // Replaces any earlier time, restarting the window for the no-argument getManagedArrays
        // only.
        timeoutForAllManagementServers = new Date();
        final String eventMessageDetail =
                "Communication timeout for array management servers";
        final String warningMessage =
                "Communication with array management servers "
                + " by " + factoryName
                + " failed and requests will be ignored for "
                + timeoutIgnoreRequestsPeriod + " milliseconds.";
        LoggingHelper.logThrowable(Severity.WARNING, eventMessageDetail,
                warningMessage, exception);
    }

    /**
     * Checks if a timeout has occurred for the provided array management server
     * and throws an exception if the timeout period has not expired.
     *
     * @param managementServer
     * @throws ArrayCommunicationTimeoutException
     */
    private synchronized void checkManagementServerTimeoutException(
            String managementServer)
        throws ArrayCommunicationTimeoutException {
        // The key is the string supplied by the calling method. Because one method passes an array
        // identifier and another passes an FQDN, each is refused only by marks made under the same
        // string.
        final Date time = timeoutsByManagementServers.get(managementServer);
        if (time == null) {
            return;
        }
        final long elapsedMillis = new Date().getTime() - time.getTime();
        if (elapsedMillis > timeoutIgnoreRequestsPeriod) {
            // Cleared lazily in the same way as per-array entries. Keys that are never asked about
            // again stay in the map.
            timeoutsByManagementServers.remove(managementServer);
            return;
        }
        final String exceptionDESC = "Communication with array management server "
                + managementServer
                + " by " + factoryName
                + " failed and requests will be ignored for "
                + timeoutIgnoreRequestsPeriod + " milliseconds.";
        // Thrown outside the caller's try block, so the stored time for this key stays unchanged.
        throw new ArrayCommunicationTimeoutException(exceptionDESC);
    }

    /**
     * Catches and handles any timeout of the provided array management server.
     *
     * @param managementServer
     * @param exception
     */
    private synchronized void handleManagementServerTimeoutException(
            String managementServer,
            ArrayCommunicationTimeoutException exception) {
        // Stamps the key with the current time. Under the default period, calls for that key are
        // refused until more than 60000 ms have passed.
        timeoutsByManagementServers.put(managementServer, new Date());
        final String eventMessageDetail =
                "Communication timeout for array management server "
                + managementServer;
        final String warningMessage =
                "Communication with array management server "
                + managementServer
                + " by " + factoryName
                + " failed and requests will be ignored for "
                + timeoutIgnoreRequestsPeriod + " milliseconds.";
        // The original exception is passed to the logger only; the forwarding method still
        // rethrows it to its caller.
        LoggingHelper.logThrowable(Severity.WARNING, eventMessageDetail,
                warningMessage, exception);
    }

    /**
     * @see ArrayAccess#getSupportedArrayTypes()
     */
    @Override
    public List<ArrayType> getSupportedArrayTypes() {
        // Capability lists pass straight through with no check or mark, so they still answer while
        // an array, a server or the factory is being refused.
        return wrappedArrayAccess.getSupportedArrayTypes();
    }

    /**
     * @see ArrayAccess#getSupportedSCSIVendorProducts()
     */
    @Override
    public Map<ArraySCSIVendorId, List<ArraySCSIProductId>> getSupportedSCSIVendorProducts() {
        // Also forwarded without any check or mark.
        return wrappedArrayAccess.getSupportedSCSIVendorProducts();
    }

    /**
     * @see ArrayAccess#checkManagementConnection(java.lang.String,
     * @see java.lang.String, java.lang.String)
     */
    @Override
    public void checkManagementConnection(String managementFQDN, String username,
            String password)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Not gated by the per-server map even though it takes a management FQDN. A server marked
        // by getManagedArrays with credentials can still be contacted here, and a timeout here
        // records no mark.
        wrappedArrayAccess.checkManagementConnection(managementFQDN, username,
                password);
    }

    /**
     * @see ArrayAccess#cleanupPostSuspendClone(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType)
     */
    @Override
    public void cleanupPostSuspendClone(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // First of the many methods with one pattern: refuse early if the array is marked,
        // otherwise forward, and on a timeout from the wrapped object mark the array, log, and
        // rethrow. Any other exception passes through without marking anything.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.cleanupPostSuspendClone(arrayIdentifier,
                    masterDiskIds,
                    cloneDiskIds,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            // The mark is recorded before the rethrow, so by the time the caller sees the
            // exception, the next checked call for this array from any thread is already refused.
            handleArrayTimeoutException(arrayIdentifier, ex);
            // Rethrows the original object rather than a new one, so the caller sees the wrapped
            // implementation's own message.
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#cleanupPreSuspendClone(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType)
     */
    @Override
    public void cleanupPreSuspendClone(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Only arrayIdentifier is used as a key; the master and clone disk lists play no part in
        // deciding whether the call is refused.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.cleanupPreSuspendClone(arrayIdentifier,
                    masterDiskIds,
                    cloneDiskIds,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            // A timeout here marks the whole array, so later calls for any disk on that array are
            // refused for the period.
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#cleanupSuspendClone(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType)
     */
    @Override
    public void cleanupSuspendClone(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Refused calls never reach the wrapped object, so a cleanup request made inside the
        // window is not retried by this wrapper later; the caller receives the exception.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.cleanupSuspendClone(arrayIdentifier,
                    masterDiskIds,
                    cloneDiskIds,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            // The timeout is recorded against the array even though the call concerns particular
            // disks; the disk lists are not kept.
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#createClone(java.lang.String, java.util.List,
     * @see ArrayReplicationType, java.util.List)
     */
    @Override
    public List<String> createClone(String arrayIdentifier,
            List<String> diskIds, ArrayReplicationType type,
            List<Map<DiskPropertyType, String>> properties)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // If the array is refused, nothing is sent and no list is returned; the caller gets an
        // exception instead of an empty result.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.createClone(arrayIdentifier,
                    diskIds,
                    type,
                    properties);
        } catch (ArrayCommunicationTimeoutException ex) {
            // This wrapper neither retries nor undoes anything; it only marks, logs and rethrows.
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#deleteDisk(java.lang.String, java.util.List)
     */
    @Override
    public void deleteDisk(String arrayIdentifier, List<String> diskIds)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Deletions are gated like every other per-array write. A deletion for an array marked
        // within the last period is refused without contacting the wrapped implementation.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.deleteDisk(arrayIdentifier, diskIds);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#unpresent(java.lang.String, java.util.List,
     * @see java.util.List)
     */
    @Override
    public void unpresent(String arrayIdentifier, List<String> diskIdentifiers,
            List<WWN> targetPorts)
        throws ArrayCommunicationException, UnsupportedOperationException {
        // Only the array is keyed; the target port WWNs are passed on untouched and cannot be
        // marked separately.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.unpresent(arrayIdentifier, diskIdentifiers,
                    targetPorts);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayPortAttributes(java.lang.String,
     * @see java.util.List, java.util.List)
     */
    @Override
    public List<Map<ArrayPortAttribute, List<String>>> getArrayPortAttributes(
            String arrayIdentifier, List<WWN> portWwns,
            List<ArrayPortAttribute> attributes)
        throws ArrayCommunicationException {

        // Queries are gated the same way as changes. While an array is marked, port lookups for it
        // fail at once with the wrapper's own exception.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayPortAttributes(arrayIdentifier,
                    portWwns, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getProcessorIdentifiers(java.lang.String)
     */
    @Override
    public List<String> getProcessorIdentifiers(String arrayIdentifier)
        throws ArrayCommunicationException {

        // Gated by the per-array mark; the returned list comes straight from the wrapped object
        // when the check passes.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getProcessorIdentifiers(arrayIdentifier);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayAttributes(java.lang.String, java.util.List)
     */
    @Override
    public Map<ArrayAttribute, List<String>> getArrayAttributes(
            String arrayIdentifier, List<ArrayAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // A refused call throws before the requested attribute list is looked at, so an empty or
        // null attribute list is refused just the same.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayAttributes(arrayIdentifier,
                    attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayControllerAttributes(java.lang.String,
     * @see java.lang.String, java.util.List)
     */
    @Override
    public Map<ArrayControllerAttribute, List<String>> getArrayControllerAttributes(
            String arrayIdentifier, String controllerIdentifier,
            List<ArrayControllerAttribute> attributes)
        throws ArrayCommunicationException {
        // The controller identifier is not a key; a timeout for one controller refuses calls for
        // every controller of the same array.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayControllerAttributes(
                    arrayIdentifier, controllerIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayControllerIdentifiers(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public List<String> getArrayControllerIdentifiers(String arrayIdentifier,
            List<WWN> hostPortWwns)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Only the array identifier is checked; the host port WWNs are passed on as they are.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayControllerIdentifiers(
                    arrayIdentifier, hostPortWwns);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayDiskAttributes(java.lang.String,
     * @see java.lang.String, java.util.List)
     */
    @Override
    public Map<ArrayDiskAttribute, List<String>> getArrayDiskAttributes(
            String arrayIdentifier, String diskIdentifier,
            List<ArrayDiskAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // This single-disk overload shares its per-array key with the list overload further down,
        // so a timeout in either refuses both.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayDiskAttributes(arrayIdentifier,
                    diskIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayDiskIdentifier(java.lang.String,
     * @see WWN, java.lang.Long, com.hp.asi.core.api.common.WWN)
     */
    @Override
    public String getArrayDiskIdentifier(String arrayIdentifier,
            WWN arrayPortWwn, Long lun, WWN hostPortWwn)
        throws ArrayCommunicationException {
        // Gated by arrayIdentifier only; the port WWNs and the LUN are passed on untouched and are
        // never used as keys.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayDiskIdentifier(arrayIdentifier,
                    arrayPortWwn, lun, hostPortWwn);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getPresentationPathAttributes(java.lang.String,
     * @see WWN, java.lang.Long, com.hp.asi.core.api.common.WWN,
     * @see List)
     */
    @Override
    public Map<ArrayDiskPresentationPathAttribute, List<String>> getPresentationPathAttributes(
            String arrayIdentifier, WWN arrayPortWwn, Long lun,
            WWN hostPortWwn, List<ArrayDiskPresentationPathAttribute> attributes)
        throws ArrayCommunicationException {

        // Unlike its sibling path lookups, this method forwards with no check and no mark. It
        // reaches the wrapped object even while arrayIdentifier is marked, and a timeout here does
        // not start a window.
        return wrappedArrayAccess.getPresentationPathAttributes(
                arrayIdentifier,
                arrayPortWwn, lun, hostPortWwn, attributes);
    }

    /**
     * @see ArrayAccess#getReplicaAttributes(java.lang.String,
     * @see java.lang.String, java.lang.String, java.lang.String,
     * @see List)
     */
    @Override
    public Map<ArrayDiskReplicaAttribute, List<String>> getReplicaAttributes(
            String arrayIdentifier, String diskIdentifier,
            String targetArrayName, String targetDiskIdentifier,
            List<ArrayDiskReplicaAttribute> attributes)
        throws ArrayCommunicationException {

        // Only the source arrayIdentifier is checked and marked. targetArrayName is passed on, but
        // a timeout does not mark the target array.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getReplicaAttributes(arrayIdentifier,
                    diskIdentifier, targetArrayName, targetDiskIdentifier,
                    attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getAvailableReplicationTypes(java.util.List)
     */
    @Override
    public Map<ArrayReplicationType, Integer> getAvailableReplicationTypes(
            List<ArrayDisk> targetDisks)
        throws ArrayCommunicationException {
        // Takes disks rather than an array identifier and forwards with no check or mark.
        return wrappedArrayAccess.getAvailableReplicationTypes(targetDisks);
    }

    /**
     * @see ArrayAccess#getArrayDisplayName(java.lang.String)
     */
    @Override
    public String getArrayDisplayName(String arrayIdentifier)
        throws ArrayCommunicationException {

        // Even a display-name lookup is refused while the array is marked, so callers that only
        // need a label also receive the timeout exception.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayDisplayName(arrayIdentifier);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayIdentifier(com.hp.asi.core.api.common.WWN)
     */
    @Override
    public String getArrayIdentifier(WWN portWwn)
        throws ArrayCommunicationException {

        // The input is a port WWN, not an array identifier, and this method uses the factory-wide
        // mark instead of the per-array map.
        checkFactoryTimeoutException();
        try {
            return wrappedArrayAccess.getArrayIdentifier(portWwn);
        } catch (ArrayCommunicationTimeoutException ex) {
            // Marks the factory rather than any array. Afterwards getArrayIdentifier refuses every
            // port WWN for the period, while per-array methods keep forwarding.
            handleFactoryTimeoutException(ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayMgmtServerAttributes(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public Map<ArrayManagementServerAttribute, List<String>> getArrayMgmtServerAttributes(
            String arrayIdentifier, List<ArrayManagementServerAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Checked and marked in the per-management-server map under the array identifier, not in
        // the per-array map. A marked array does not block this call, and a timeout here does not
        // block that array's other methods.
        checkManagementServerTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayMgmtServerAttributes(
                    arrayIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            // The mark lands in the per-server map under the array identifier string.
            handleManagementServerTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayPortWWNs(java.lang.String)
     */
    @Override
    public List<WWN> getArrayPortWWNs(String arrayIdentifier)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Port listing is gated by the same per-array mark as the attribute lookups above.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayPortWWNs(arrayIdentifier);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayType(java.lang.String)
     */
    @Override
    public ArrayType getArrayType(String arrayIdentifier) {
        // Forwarded with no check and no mark, and it declares no checked exception.
        return wrappedArrayAccess.getArrayType(arrayIdentifier);
    }

    /**
     * @see ArrayAccess#getReplicaTargets(java.lang.String,
     * @see java.lang.String, java.util.List)
     */
    @Override
    public List<Map<ArrayDiskReplicaAttribute, List<String>>> getReplicaTargets(
            String arrayIdentifier, String sourceIdentifier,
            List<ArrayDiskReplicaAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Only arrayIdentifier is keyed; sourceIdentifier is passed on and plays no part in
        // refusals.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getReplicaTargets(arrayIdentifier,
                    sourceIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getReplicaSource(java.lang.String,
     * @see java.lang.String, java.util.List)
     */
    @Override
    public Map<ArrayDiskReplicaAttribute, List<String>> getReplicaSource(
            String arrayIdentifier, String targetDiskIdentifier,
            List<ArrayDiskReplicaAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Same per-array gating; the target disk identifier is not tracked separately.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getReplicaSource(arrayIdentifier,
                    targetDiskIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getCloneStepRequirements(java.lang.String,
     * @see java.util.List, ArrayReplicationType)
     */
    @Override
    public List<CloneStepRequirement> getCloneStepRequirements(
            String arrayIdentifier, List<String> diskIdentifiers,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Refused while the array is marked, so a clone workflow that asks for its step
        // requirements first stops at this call.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getCloneStepRequirements(arrayIdentifier,
                    diskIdentifiers,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayDiskPresentationPathAttributes(java.lang.String,
     * @see java.lang.String, java.util.List)
     */
    @Override
    public List<Map<ArrayDiskPresentationPathAttribute, List<String>>> getArrayDiskPresentationPathAttributes(
            String arrayIdentifier, String diskIdentifier,
            List<ArrayDiskPresentationPathAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // The disk identifier is not a key; refusal depends on the array alone.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayDiskPresentationPathAttributes(
                    arrayIdentifier,
                    diskIdentifier,
                    attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayDiskIdentifiers(java.lang.String)
     */
    @Override
    public List<String> getArrayDiskIdentifiers(String arrayIdentifier)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // This no-filter overload and the two filtered overloads further down all share one key,
        // the array identifier.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayDiskIdentifiers(arrayIdentifier);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getHostPresentationPathAttributes(java.lang.String,
     * @see java.util.List, java.util.List)
     */
    @Override
    public List<Map<ArrayDiskPresentationPathAttribute, List<String>>> getHostPresentationPathAttributes(
            String arrayIdentifier, List<WWN> hostWWNs,
            List<ArrayDiskPresentationPathAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Host WWNs are passed on; only the array is gated and marked.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getHostPresentationPathAttributes(
                    arrayIdentifier, hostWWNs, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getHostGroupsByIds(java.lang.String, java.util.List,
     * @see java.util.List)
     */
    @Override
    public List<Map<ArrayHostGroupAttribute, List<String>>> getHostGroupsByIds(
            String arrayIdentifier, List<String> hostGroupIdentifiers,
            List<ArrayHostGroupAttribute> attributes)
        throws ArrayCommunicationException {

        // Refused while the array is marked, whatever host group identifiers are requested.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getHostGroupsByIds(arrayIdentifier,
                    hostGroupIdentifiers,
                    attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getManagedArrays()
     */
    @Override
    public List<Map<ManagedArrayAttribute, List<String>>> getManagedArrays()
        throws ArrayCommunicationException, UnsupportedOperationException {

        // The no-argument listing uses the all-management-servers mark; no other method reads or
        // writes that field.
        checkAllManagementServerTimeoutException();
        try {
            return wrappedArrayAccess.getManagedArrays();
        } catch (ArrayCommunicationTimeoutException ex) {
            // Starts the window that refuses only this no-argument listing.
            handleAllManagementServerTimeoutException(ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getManagedArrays(java.lang.String, java.lang.String,
     * @see java.lang.String)
     */
    @Override
    public List<Map<ManagedArrayAttribute, List<String>>> getManagedArrays(
            String managementFQDN, String username, String password)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Keyed by managementFQDN in the per-server map. The username and password play no part,
        // so a timeout with one set of credentials also refuses calls to that server with any
        // other credentials for the period.
        checkManagementServerTimeoutException(managementFQDN);
        try {
            return wrappedArrayAccess.getManagedArrays(managementFQDN,
                    username, password);
        } catch (ArrayCommunicationTimeoutException ex) {
            // Marks the FQDN key, which is also the key getArrayMgmtServerAttributes would check
            // if it were passed the same string.
            handleManagementServerTimeoutException(managementFQDN, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getSupportedArrayAttributes()
     */
    @Override
    public List<ArrayAttribute> getSupportedArrayAttributes() {
        // Forwarded directly, as are the other argument-free capability getters that follow.
        return wrappedArrayAccess.getSupportedArrayAttributes();
    }

    /**
     * @see
     * ArrayAccess#getSupportedArrayControllerAttributes()
     */
    @Override
    public List<ArrayControllerAttribute> getSupportedArrayControllerAttributes() {
        return wrappedArrayAccess.getSupportedArrayControllerAttributes();
    }

    /**
     * @see ArrayAccess#getSupportedArrayDiskAttributes()
     */
    @Override
    public List<ArrayDiskAttribute> getSupportedArrayDiskAttributes() {
        return wrappedArrayAccess.getSupportedArrayDiskAttributes();
    }

    /**
     * @see
     * ArrayAccess#getSupportedArrayDiskPathAttributes()
     */
    @Override
    public List<ArrayDiskPresentationPathAttribute> getSupportedArrayDiskPathAttributes() {
        return wrappedArrayAccess.getSupportedArrayDiskPathAttributes();
    }

    /**
     * @see
     * ArrayAccess#getSupportedArrayDiskReplicaAttributes()
     */
    @Override
    public List<ArrayDiskReplicaAttribute> getSupportedArrayDiskReplicaAttributes() {
        return wrappedArrayAccess.getSupportedArrayDiskReplicaAttributes();
    }

    /**
     * @see ArrayAccess#getSupportedArrayPortAttributes()
     */
    @Override
    public List<ArrayPortAttribute> getSupportedArrayPortAttributes() {
        return wrappedArrayAccess.getSupportedArrayPortAttributes();
    }

    /**
     * @see
     * ArrayAccess#getSupportedMgmtServerAttributes()
     */
    @Override
    public List<ArrayManagementServerAttribute> getSupportedMgmtServerAttributes() {
        return wrappedArrayAccess.getSupportedMgmtServerAttributes();
    }

    /**
     * @see ArrayAccess#getSupportedProperties(java.lang.String,
     * @see java.util.List, ArrayReplicationType)
     */
    @Override
    public List<Map<DiskPropertyType, List<String>>> getSupportedProperties(
            String arrayIdentifier, List<String> diskIdentifiers,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Unlike the argument-free capability getters, this per-array property query is gated by
        // the array mark.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getSupportedProperties(arrayIdentifier,
                    diskIdentifiers,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#isCloneResyncSupported(java.lang.String,
     * @see ArrayReplicationType)
     */
    @Override
    public boolean isCloneResyncSupported(String arrayIdentifier,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Takes an array identifier but forwards with no check or mark, so it answers even while
        // the array is refused.
        return wrappedArrayAccess.isCloneResyncSupported(arrayIdentifier, type);
    }

    /**
     * @see ArrayAccess#isCloneSplitSupported(java.lang.String,
     * @see ArrayReplicationType)
     */
    @Override
    public boolean isCloneSplitSupported(String arrayIdentifier,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Also unguarded, like the resync query above.
        return wrappedArrayAccess.isCloneSplitSupported(arrayIdentifier, type);
    }

    /**
     * @see ArrayAccess#isCloneSupported(java.lang.String,
     * @see ArrayReplicationType)
     */
    @Override
    public boolean isCloneSupported(String arrayIdentifier,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Also unguarded; none of the three clone-support queries read or write marks.
        return wrappedArrayAccess.isCloneSupported(arrayIdentifier, type);
    }

    /**
     * @see ArrayAccess#postResyncClone(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType)
     */
    @Override
    public void postResyncClone(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Per-array gating applies to every clone step, so one timeout during a resync sequence
        // refuses the remaining steps for the period.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.postResyncClone(arrayIdentifier,
                    masterDiskIds,
                    cloneDiskIds,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#postSplitClone(java.lang.String,
     * @see java.util.List, ArrayReplicationType)
     */
    @Override
    public void postSplitClone(String arrayIdentifier,
            List<String> diskIds, ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Only arrayIdentifier is checked; the disk list is passed on untouched.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.postSplitClone(arrayIdentifier,
                    diskIds,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#postSuspendClone(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType, java.util.List)
     */
    @Override
    public void postSuspendClone(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type,
            List<Map<DiskPropertyType, String>> properties)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // The properties list is forwarded unchanged; a refused call never looks at it.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.postSuspendClone(arrayIdentifier,
                    masterDiskIds,
                    cloneDiskIds,
                    type,
                    properties);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#preResyncClone(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType)
     */
    @Override
    public void preResyncClone(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Checked before forwarding; a timeout here restarts the array's window.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.preResyncClone(arrayIdentifier, masterDiskIds,
                    cloneDiskIds,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#present(java.lang.String, java.util.List,
     * @see java.util.List, java.util.List, java.util.List)
     */
    @Override
    public void present(String arrayIdentifier, List<String> diskIdentifiers,
            List<Long> luns, List<WWN> targetPorts,
            List<Map<ArrayDiskPresentationPathAttribute, List<String>>> pathAttributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Refused while the array is marked, so no presentation change is sent to the wrapped
        // object during that time.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.present(arrayIdentifier, diskIdentifiers,
                    luns, targetPorts, pathAttributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#preSplitClone(java.lang.String,
     * @see java.util.List, ArrayReplicationType)
     */
    @Override
    public void preSplitClone(String arrayIdentifier,
            List<String> diskIds, ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Same per-array gating as the other split steps.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.preSplitClone(arrayIdentifier, diskIds,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#preSuspendClone(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType, java.util.List)
     */
    @Override
    public List<String> preSuspendClone(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type,
            List<Map<DiskPropertyType, String>> properties)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Returns the wrapped object's list only when the check passes and no timeout occurs.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.preSuspendClone(arrayIdentifier,
                    masterDiskIds,
                    cloneDiskIds,
                    type,
                    properties);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#refresh()
     */
    @Override
    public void refresh() {
        // Forwarded with no check, and it does not clear any mark; marks end only by expiring.
        wrappedArrayAccess.refresh();
    }

    /**
     * @see ArrayAccess#resyncClone(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType)
     */
    @Override
    public void resyncClone(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // A timeout here marks the array and restarts its window from now.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.resyncClone(arrayIdentifier, masterDiskIds,
                    cloneDiskIds,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#splitClone(java.lang.String,
     * @see java.util.List, ArrayReplicationType)
     */
    @Override
    public void splitClone(String arrayIdentifier, List<String> diskIds,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Only arrayIdentifier is a key; the disk list is passed on as given.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.splitClone(arrayIdentifier, diskIds, type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#suspendClone(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType, java.util.List)
     */
    @Override
    public List<String> suspendClone(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type,
            List<Map<DiskPropertyType, String>> properties)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Same pattern as preSuspendClone; the result list is returned unchanged.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.suspendClone(arrayIdentifier,
                    masterDiskIds,
                    cloneDiskIds,
                    type,
                    properties);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getConfiguredHostWWNs(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public List<WWN> getConfiguredHostWWNs(String arrayIdentifier,
            List<WWN> candidateWWNs)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // The candidate WWN list is passed on; only the array is gated.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getConfiguredHostWWNs(arrayIdentifier,
                    candidateWWNs);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#waitForCloneSync(java.lang.String,
     * @see java.util.List, java.util.List,
     * @see ArrayReplicationType)
     */
    @Override
    public void waitForCloneSync(String arrayIdentifier,
            List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // A wait that ends in a timeout from the wrapped object marks the array just like any
        // shorter call.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.waitForCloneSync(arrayIdentifier,
                    masterDiskIds,
                    cloneDiskIds, type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#waitForSuspendSync(java.lang.String,
     * @see java.util.List, ArrayReplicationType)
     */
    @Override
    public void waitForSuspendSync(String arrayIdentifier,
            List<String> replicaIdentifiers, ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // The replica identifiers are not keys; the refusal depends on the array alone.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.waitForSuspendSync(arrayIdentifier, replicaIdentifiers,
                    type);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#provisioningRequiresRefresh()
     */
    @Override
    public boolean provisioningRequiresRefresh() {
        // Forwarded directly with no check or mark.
        return wrappedArrayAccess.provisioningRequiresRefresh();
    }

    /**
     * @see ArrayAccess#createDisks(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public List<String> createDisks(String arrayIdentifier, List<Map<DiskPropertyType, String>> properties)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Disk creation is refused while the array is marked; no properties are sent to the
        // wrapped object during that time.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.createDisks(arrayIdentifier, properties);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#expandDisks(java.lang.String,
     * @see java.util.List, java.util.List)
     */
    @Override
    public List<String> expandDisks(String arrayIdentifier, List<String> diskIdentifiers, List<Long> newDiskSizesGiB)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // The size list is passed on unchanged; a refused call never examines it.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.expandDisks(arrayIdentifier, diskIdentifiers, newDiskSizesGiB);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayDiskAttributes(java.lang.String,
     * @see java.util.List, java.util.List)
     */
    @Override
    public List<Map<ArrayDiskAttribute, List<String>>> getArrayDiskAttributes(String arrayIdentifier,
            List<String> diskIdentifiers, List<ArrayDiskAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // This list overload shares its per-array key with the single-disk overload above, so a
        // timeout in either refuses both.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayDiskAttributes(arrayIdentifier,
                    diskIdentifiers, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayDiskIdentifiers(java.lang.String,
     * @see java.lang.String)
     */
    @Override
    public List<String> getArrayDiskIdentifiers(String arrayIdentifier, String storagePoolIdentifier)
        throws ArrayCommunicationException {
        // The storage pool identifier is not a key; refusal is per array.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayDiskIdentifiers(arrayIdentifier, storagePoolIdentifier);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayDiskIdentifiers(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public List<String> getArrayDiskIdentifiers(String arrayIdentifier,
            List<String> diskNames) throws ArrayCommunicationException, UnsupportedOperationException {

        // Same per-array key as the other getArrayDiskIdentifiers overloads.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getArrayDiskIdentifiers(arrayIdentifier,
                    diskNames);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getConfiguredHostWWNs(java.lang.String)
     */
    @Override
    public List<WWN> getConfiguredHostWWNs(String arrayIdentifier)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // This overload without candidates shares the array key with the candidate overload above.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getConfiguredHostWWNs(arrayIdentifier);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getReplicaAttributes(java.lang.String,
     * @see java.util.List, java.util.List, java.util.List,
     * @see List)
     */
    @Override
    public List<Map<ArrayDiskReplicaAttribute, List<String>>> getReplicaAttributes(String arrayIdentifier,
            List<String> diskIdentifiers, List<String> targetArrayNames,
            List<String> targetDiskIdentifiers,
            List<ArrayDiskReplicaAttribute> attributes)
        throws ArrayCommunicationException {
        // Only the source array is keyed; the target array names in the list are never marked.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getReplicaAttributes(arrayIdentifier,
                    diskIdentifiers, targetArrayNames, targetDiskIdentifiers, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getStoragePoolAttributes(java.lang.String,
     * @see java.util.List, java.util.List)
     */
    @Override
    public List<Map<ArrayStoragePoolAttribute, List<String>>> getStoragePoolAttributes(
            String arrayIdentifier, List<String> storagePoolIdentifiers,
            List<ArrayStoragePoolAttribute> attributes)
        throws ArrayCommunicationException {
        // Gated by the array mark; the pool identifiers play no part in the refusal.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getStoragePoolAttributes(arrayIdentifier, storagePoolIdentifiers, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getStoragePools(java.lang.String)
     */
    @Override
    public List<String> getStoragePools(String arrayIdentifier)
        throws ArrayCommunicationException {
        // Refused while the array is marked, like the other pool queries.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getStoragePools(arrayIdentifier);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getStoragePoolNames(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public List<String> getStoragePoolNames(String arrayIdentifier,
            List<String> storagePoolIdentifiers) throws ArrayCommunicationException {
        // Per-array gating; the pool identifier list is forwarded unchanged.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getStoragePoolNames(arrayIdentifier, storagePoolIdentifiers);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getSupportedStoragePoolAttributes()
     */
    @Override
    public List<ArrayStoragePoolAttribute> getSupportedStoragePoolAttributes() {
        // Forwarded directly, with no check or mark.
        return wrappedArrayAccess.getSupportedStoragePoolAttributes();
    }

    /**
     * @see ArrayAccess#getSupportedCreateProperties(java.lang.String)
     */
    @Override
    public Map<DiskPropertyType, List<String>> getSupportedCreateProperties(String arrayIdentifier) {
        // Takes an arrayIdentifier yet forwards with no check, so it answers even while that array
        // is refused.
        return wrappedArrayAccess.getSupportedCreateProperties(arrayIdentifier);
    }

    /**
     * @see ArrayAccess#getMaxDiskName(java.lang.String)
     */
    @Override
    public int getMaxDiskName(String arrayIdentifier) throws ArrayCommunicationException {
        // Declares ArrayCommunicationException but forwards with no check or mark; a timeout here
        // leaves no window.
        return wrappedArrayAccess.getMaxDiskName(arrayIdentifier);
    }

    /**
     * @see ArrayAccess#getSupportedHostGroupAttributes()
     */
    @Override
    public List<ArrayHostGroupAttribute> getSupportedHostGroupAttributes() {
        // Forwarded directly, with no check or mark.
        return wrappedArrayAccess.getSupportedHostGroupAttributes();
    }

    /**
     * @see ArrayAccess#createArrayDisks(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public List<String> createArrayDisks(String arrayIdentifier, List<Map<ArrayDiskAttribute, List<String>>> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {

        // Refused while the array is marked; otherwise the result comes from the wrapped object as
        // is.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.createArrayDisks(arrayIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#createHostGroup(java.lang.String, java.util.Map)
     */
    @Override
    public Map<ArrayHostGroupAttribute, List<String>> createHostGroup(String arrayIdentifier,
            Map<ArrayHostGroupAttribute, List<String>> attributes) throws ArrayCommunicationException {

        // Host group creation follows the same check-forward-mark pattern.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.createHostGroup(arrayIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#deleteHostGroup(java.lang.String, java.lang.String)
     */
    @Override
    public void deleteHostGroup(String arrayIdentifier, String hostGroupId) throws ArrayCommunicationException {

        // The host group identifier is not a key; refusal is decided by the array alone.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.deleteHostGroup(arrayIdentifier, hostGroupId);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getHostGroups(java.lang.String, java.util.List)
     */
    @Override
    public List<Map<ArrayHostGroupAttribute, List<String>>> getHostGroups(String arrayIdentifier, List<ArrayHostGroupAttribute> attributes) throws ArrayCommunicationException {

        // Refused while the array is marked, whatever attributes are requested.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getHostGroups(arrayIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getHostGroupsByHostPorts(java.lang.String,
     * @see java.util.List, java.util.List)
     */
    @Override
    public Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>> getHostGroupsByHostPorts(String arrayIdentifier,
            List<WWN> hostPortWwns, List<ArrayHostGroupAttribute> attributes) throws ArrayCommunicationException {

        // The returned map comes straight from the wrapped object when the check passes.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.getHostGroupsByHostPorts(arrayIdentifier, hostPortWwns, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getSupportedCreateArrayDiskAttributes()
     */
    @Override
    public List<ArrayDiskAttribute> getSupportedCreateArrayDiskAttributes() {
        // Forwarded directly, with no check or mark.
        return wrappedArrayAccess.getSupportedCreateArrayDiskAttributes();
    }

    /**
     * @see ArrayAccess#getSupportedCreateHostGroupAttributes()
     */
    @Override
    public List<ArrayHostGroupAttribute> getSupportedCreateHostGroupAttributes() {
        return wrappedArrayAccess.getSupportedCreateHostGroupAttributes();
    }

    /**
     * @see ArrayAccess#getSupportedModifyArrayDiskAttributes()
     */
    @Override
    public List<ArrayDiskAttribute> getSupportedModifyArrayDiskAttributes() {
        // Forwarded directly, with no check or mark.
        return wrappedArrayAccess.getSupportedModifyArrayDiskAttributes();
    }

    /**
     * @see ArrayAccess#getSupportedModifyHostGroupAttributes()
     */
    @Override
    public List<ArrayHostGroupAttribute> getSupportedModifyHostGroupAttributes() {
        return wrappedArrayAccess.getSupportedModifyHostGroupAttributes();
    }

    /**
     * @see ArrayAccess#modifyDisk(java.lang.String,
     * @see java.lang.String, java.util.Map)
     */
    @Override
    public String modifyDisk(String arrayIdentifier, String diskIdentifier, Map<ArrayDiskAttribute, List<String>> attributes) throws ArrayCommunicationException {
        // Only arrayIdentifier is checked; the disk identifier and attributes are passed on
        // untouched.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.modifyDisk(arrayIdentifier, diskIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#modifyHostGroup(java.lang.String,
     * @see java.lang.String, java.util.Map)
     */
    @Override
    public Map<ArrayHostGroupAttribute, List<String>> modifyHostGroup(String arrayIdentifier, String hostGroupId, Map<ArrayHostGroupAttribute, List<String>> attributes) throws ArrayCommunicationException {
        // Same gating as the other host group changes.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.modifyHostGroup(arrayIdentifier, hostGroupId, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#refresh(java.util.List)
     */
    @Override
    public void refresh(List<String> arrayIdentifiers) {
        // Forwarded with no check, and it does not clear marks for the listed arrays.
        wrappedArrayAccess.refresh(arrayIdentifiers);
    }

    /**
     * @see ArrayAccess#getArrayAlarms(java.util.List)
     */
    @Override
    public List<ArrayAlarm> getArrayAlarms(List<String> arrayIdentifiers) {
        // Takes a list of arrays but checks none of them, so alarms are requested even for marked
        // arrays.
        return wrappedArrayAccess.getArrayAlarms(arrayIdentifiers);
    }

    /**
     * @see ArrayAccess#activeManageArrays(java.util.List, java.util.List)
     */
    @Override
    public void activeManageArrays(List<String> arrayIdentifiers, List<String> managementServers) throws ArrayCommunicationException {
        // No check runs before the call, so the listed arrays are forwarded even if some of them
        // are marked. The managementServers list is never marked.
        try {
            wrappedArrayAccess.activeManageArrays(arrayIdentifiers, managementServers);
        } catch (ArrayCommunicationTimeoutException ex) {
            // Every listed array is marked, then the timeout is rethrown, also with no arrays.
            for (String arrayIdentifier : arrayIdentifiers) {
                // Each array gets its own mark and its own warning, so a list of three arrays
                // produces three log entries for one timeout. A null list throws
                // NullPointerException from the loop, and that replaces the timeout exception.
                handleArrayTimeoutException(arrayIdentifier, ex);
            }
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#changeReplicationDirection(java.lang.String,
     * @see java.util.List, boolean)
     */
    @Override
    public void changeReplicationDirection(String arrayIdentifier, List<String> groupIds, boolean replicationOnly) throws ArrayCommunicationException {
        // Checked and marked per array; the group identifiers are not keys.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.changeReplicationDirection(arrayIdentifier, groupIds, replicationOnly);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#suspendReplication(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public void suspendReplication(String arrayIdentifier, List<String> groupIds) throws ArrayCommunicationException {
        // Same per-array pattern as changeReplicationDirection.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.suspendReplication(arrayIdentifier, groupIds);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#resumeReplication(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public void resumeReplication(String arrayIdentifier, List<String> groupIds) throws ArrayCommunicationException {
        // Same per-array pattern as suspendReplication.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            wrappedArrayAccess.resumeReplication(arrayIdentifier, groupIds);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#modifyReplicaGroup(java.lang.String,
     * @see java.lang.String, java.util.Map)
     */
    @Override
    public Map<ArrayReplicaGroupAttribute, List<String>> modifyReplicaGroup(String arrayIdentifier, String replicaGroupIdentifier, Map<ArrayReplicaGroupAttribute, List<String>> attributes) throws ArrayCommunicationException {
        // The replica group identifier is passed on; only the array is gated.
        checkArrayTimeoutException(arrayIdentifier);
        try {
            return wrappedArrayAccess.modifyReplicaGroup(arrayIdentifier, replicaGroupIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getReplicaGroupAttributes(java.lang.String,
     * @see java.util.List)
     */
    @Override
    public List<Map<ArrayReplicaGroupAttribute, List<String>>> getReplicaGroupAttributes(String arrayIdentifier, List<ArrayReplicaGroupAttribute> attributes) throws ArrayCommunicationException {
        // No check runs before the call, but a timeout still marks the array. A marked array
        // therefore still reaches the wrapped object here, and a new timeout restarts its window.
        try {
            return wrappedArrayAccess.getReplicaGroupAttributes(arrayIdentifier, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getReplicaGroupAttributes(java.lang.String,
     * @see java.util.List, java.util.List)
     */
    @Override
    public List<Map<ArrayReplicaGroupAttribute, List<String>>> getReplicaGroupAttributes(String arrayIdentifier, List<String> replicaGroupIdentifiers, List<ArrayReplicaGroupAttribute> attributes) throws ArrayCommunicationException {
        // Same as the overload above: there is no check, but a timeout still marks the array.
        try {
            return wrappedArrayAccess.getReplicaGroupAttributes(arrayIdentifier, replicaGroupIdentifiers, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getReplicaGroups(java.lang.String)
     */
    @Override
    public List<String> getReplicaGroups(String arrayIdentifier) throws ArrayCommunicationException {
        // The wrapped object is reached even while the array is marked, and a timeout here extends
        // that array's refusal for the other methods.
        try {
            return wrappedArrayAccess.getReplicaGroups(arrayIdentifier);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#rollback(java.lang.String,
     * @see java.util.List, java.util.List)
     */
    @Override
    public void rollback(String arrayIdentifier, List<String> diskIdentifiers, List<String> cloneIdentifiers) throws ArrayCommunicationException {
        // Not checked before the call, so a rollback is forwarded even during a refusal window; a
        // timeout still marks the array.
        try {
            wrappedArrayAccess.rollback(arrayIdentifier, diskIdentifiers, cloneIdentifiers);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getArrayDiskReplicas(java.lang.String,
     * @see java.lang.String, java.util.List)
     */
    @Override
    public List<Map<ArrayDiskReplicaAttribute, List<String>>> getArrayDiskReplicas(String arrayIdentifier,
            String replicaGroupId, List<ArrayDiskReplicaAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {
        // Marks the array on timeout without checking it first, like the replica group methods.
        try {
            return wrappedArrayAccess.getArrayDiskReplicas(arrayIdentifier, replicaGroupId, attributes);
        } catch (ArrayCommunicationTimeoutException ex) {
            handleArrayTimeoutException(arrayIdentifier, ex);
            throw ex;
        }
    }

    /**
     * @see ArrayAccess#getSupportedArrayReplicaGroupAttributes()
     */
    @Override
    public List<ArrayReplicaGroupAttribute> getSupportedArrayReplicaGroupAttributes() {
        // Forwarded directly, with no check or mark.
        return wrappedArrayAccess.getSupportedArrayReplicaGroupAttributes();
    }

    /**
     * @see ArrayAccess#getSupportedModifyReplicaGroupAttributes()
     */
    @Override
    public List<ArrayReplicaGroupAttribute> getSupportedModifyReplicaGroupAttributes() {
        // Forwarded directly, with no check or mark.
        return wrappedArrayAccess.getSupportedModifyReplicaGroupAttributes();
    }
}
