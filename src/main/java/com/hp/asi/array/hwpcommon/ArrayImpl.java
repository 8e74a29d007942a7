/*
 * Represents one storage array, named by its serial-number string, and turns each array-level
 * request into calls on the ArrayAccess adapter that its ArrayFactoryImpl supplies. Instances come
 * from a static weak cache through getArray, which first requires a repository entry for one of
 * the factory's supported array types and a valid license. Most methods convert disk, port and
 * host-group objects into identifier lists, call the adapter with this array's identifier, and
 * wrap the returned identifiers back into ArrayDiskImpl, ArrayPortImpl and similar objects.
 * Methods that change provisioning end with performPostProvisioningRefresh. The static refresh
 * clears the cached display name of every cached array.
 */
package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayController;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.ArrayDiskPresentationPath;
import com.hp.asi.core.api.array.ArrayHostGroup;
import com.hp.asi.core.api.array.ArrayManagementServer;
import com.hp.asi.core.api.array.ArrayPort;
import com.hp.asi.core.api.array.ArrayReplicaGroup;
import com.hp.asi.core.api.array.ArrayStoragePool;
import com.hp.asi.core.api.array.CloneStepRequirement;
import com.hp.asi.core.api.array.DiskCreationException;
import com.hp.asi.core.api.array.DiskPropertyType;
import com.hp.asi.core.api.array.InconsistentGroupStatusException;
import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.array.ManagedArray;
import com.hp.asi.core.api.array.VolumeCreationException;
import com.hp.asi.core.api.array.attributes.ArrayAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskPresentationPathAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;
import com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute;
import com.hp.asi.core.api.array.attributes.ArrayPortAttribute;
import com.hp.asi.core.api.array.attributes.ArrayStoragePoolAttribute;
import com.hp.asi.core.api.array.enums.ArrayReplicationStatus;
import com.hp.asi.core.api.array.enums.ArrayReplicationType;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.Severity;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.api.license.LicenseValidationFactory;
import com.hp.asi.core.api.repository.RepositoryEntity;
import com.hp.asi.core.impl.operational.ApplicationConfiguration;
import com.hp.asi.core.impl.operational.FactoryAccess;
import com.hp.asi.core.util.LoggingHelper;
import com.hp.asi.core.util.RepositoryHelper;
import com.hp.asi.core.util.WeakCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Holds only the owning factory, the identifier and two lazily fetched values. The other methods
 * ask the adapter on each call instead of keeping results here, so what they return reflects the
 * array at the time of the call.
 */
public class ArrayImpl implements Array
{
    /**
     * Supplies the ArrayAccess adapter behind every adapter call in this class and the set of
     * supported array types checked in getArray. It is set once by the constructor and returned by
     * getArrayFactory.
     */
    private ArrayFactoryImpl arrayFactory;
    
    /**
     * Shared by all instances and keyed by array identifier. getArray looks here before touching
     * the repository or the license, and the static refresh walks its cached objects.
     */
    private final static ArrayCache arrayCache = new ArrayCache();
    
    /**
     * Null until getType first asks the adapter. clearChangeableData does not reset it, so it
     * survives a refresh; equals compares it directly.
     */
    private ArrayType arrayType;
    /**
     * The serial-number string that getName returns and that every adapter call passes. It is the
     * only field hashCode uses.
     */
    private String arrayIdentifier;
    /**
     * Fetched on demand by getDisplayName and reset to null by clearChangeableData, so the next
     * read after a refresh asks the adapter again.
     */
    private String displayName;
    
    /**
     * Gives the weak cache its construction step: the cache key becomes the array identifier and
     * the factory passed in as recipe becomes the owning factory.
     */
    private static class ArrayCache extends WeakCache<String,ArrayImpl,ArrayFactoryImpl>
    {
        @Override
        protected ArrayImpl createObject (String identifier,
            ArrayFactoryImpl recipe)
        {
            return new ArrayImpl(identifier,recipe);
        }
    }
    
    /**
     * Has four outcomes. A cached array whose type the factory supports is returned as is. A
     * cached array of another type gives null with a debug log. With no cached array, a missing
     * repository entry for every supported type gives null. Otherwise the license is validated and
     * a new instance is cached and returned. Example: a cached array of an unsupported type yields
     * null without consulting the repository.
     */
    static final ArrayImpl getArray(String arrayIdentifier,
            ArrayFactoryImpl arrayFactory) throws
            ArrayCommunicationException,LicenseValidationException
    {
        ArrayImpl array = arrayCache.getObject(arrayIdentifier);
        
        // getType on a cache hit may contact the adapter if that instance has not loaded its type
        // yet; a null type is not in the supported set and so takes the else branch.
        if (array == null || arrayFactory.getSupportedArrayTypes().contains(
                array.getType()))
        {
            if(null == array)
            {
                /* Check the repository for the array entity.  If it does not
                 * exist, then the given array factory should not query the
                 * entity.  
                 */
                RepositoryEntity arrayEntity = null;
                // Stops at the first supported type that has a repository entry, so the iteration
                // order of getSupportedArrayTypes decides which type is tried first.
                for(ArrayType arrayType : arrayFactory.getSupportedArrayTypes())
                {
                    // Search the repository for each supported array type
                    arrayEntity = RepositoryHelper.getArrayEntity(
                                arrayIdentifier,arrayType);
                    if(arrayEntity != null)
                    {
                        break;
                    }
                }
                // No entry under any supported type means this factory does not own the array;
                // null is returned before the license is checked or anything is cached.
                if(arrayEntity == null)
                {
                    String summary = "Array factory "
                        + arrayFactory.getClass().getName()
                        + " was unable to connect to the array with "
                        + "serial number: " + arrayIdentifier + ".  The array "
                        + "has not been configured in the repository for this "
                        + "array factory.";
                    
                    LoggingHelper.log(Severity.DEBUG, summary,null,null);
                    return null;
                }
                                
                // Mark a LicenseValidationException with the managing CMS's
                // host name.
                String localHostName = "";

                // The throw inside this try lands in the catch below, which replaces the license
                // description with a message naming this host. On success localHostName ends up
                // holding the license description, not a host name, and that is what is logged at
                // INFORMATION.
                try
                {
                    LicenseValidationFactory licenseValidationFactory =
                        FactoryAccess.getInstance().getLicenseValidationFactory();
                    if (!licenseValidationFactory.isValid())
                    {
                        localHostName = licenseValidationFactory.
                            getLicenseDescription();
                        throw new LicenseValidationException(localHostName);
                    }
                    localHostName = licenseValidationFactory.
                        getLicenseDescription();
                }
                catch (LicenseValidationException lve)
                {
                    // Get host name.
                    localHostName = "";

                    // A failed host-name lookup is only a warning; the error message then reads
                    // UNKNOWN in place of the host name.
                    try
                    {
                        localHostName =
                        InetAddress.getLocalHost().getHostName();
                    }
                    catch (UnknownHostException uhe)
                    {
                        localHostName = "UNKNOWN";
                        LoggingHelper.logException(Severity.WARNING,
                            "Unable to get the name of the CMS.",
                            null,
                            uhe);
                    }

                    String summary = "No valid license for array "
                        + arrayIdentifier + " managed by "
                        + localHostName + ".";

                    String details = summary + "  Please use the HP Syscopy "
                        + "Licensing Tool to enter a valid "
                        + "license.";

                    LoggingHelper.logException (
                            Severity.ERROR,
                            summary,
                            details,
                            lve);

                    // The original exception is kept as cause. Nothing has been cached, so a later
                    // getArray for this identifier repeats the repository search and the license
                    // check.
                    throw new LicenseValidationException(details, lve);
                }
                
                // Log the license description
                LoggingHelper.log(Severity.INFORMATION, localHostName, null,
                        null);

                // Only reached after the repository entry is found and the license is valid; the
                // factory is passed as the recipe that ArrayCache.createObject receives.
                array = arrayCache.addObject(arrayIdentifier,arrayFactory);
            }
        }
        else
        {
            // A cached array whose type is outside this factory's supported types is refused
            // without creating or replacing anything in the cache.
            String summary
                = "Array with serial number: " + arrayIdentifier
                + " does not belong to the array factory: "
                + arrayFactory.getClass().getName() + ".  The array has not "
                + "been configured in the repository for this array factory.";
            
            LoggingHelper.log(Severity.DEBUG, summary, null, null);
            array = null;
        }
        
        return array;
    }
    
    /**
     * Fetches nothing from the array; type and display name are loaded lazily on first use.
     */
    protected ArrayImpl(String identifier,ArrayFactoryImpl arrayFactory)
    {
        this.arrayIdentifier = identifier;
        this.arrayFactory = arrayFactory;
    }

    /**
     * Refreshes only this array's identifier through the adapter, and only when the adapter
     * reports that provisioning needs a refresh and the property Array.SkipPostProvisioningRefresh
     * is not true. Every caller runs it after its adapter call returns, so a call that throws
     * leaves no refresh behind.
     */
    private void performPostProvisioningRefresh()
    {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();

        // The refresh can be disabled by a configuration property
        // (default: false).
        if (arrayAccess.provisioningRequiresRefresh() &&
            !ApplicationConfiguration.getBooleanProperty(
            "Array.SkipPostProvisioningRefresh", false))
        {
            arrayAccess.refresh(Collections.singletonList(arrayIdentifier));
        }
    }

    @Override
    public String getDisplayName()
    {
        // On ArrayCommunicationException the failure is logged and null is returned; because the
        // field stays null, the next call tries the adapter again.
        if(displayName == null)
        {
            ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
            try
            {
                displayName = arrayAccess.getArrayDisplayName(arrayIdentifier);
            }
            catch(ArrayCommunicationException ace)
            {
                String message = "Failed to get array display name for array "
                    + arrayIdentifier;
                LoggingHelper.logException(message, ace);
            }
        }
        return displayName;
    }
    
    @Override
    public String getName()
    {
        return arrayIdentifier;
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.hp.asi.core.api.array.Array
     * #getType()
     */
    public ArrayType getType ()
    {
        // Loaded once from the adapter and kept for the life of the instance. A null answer leaves
        // the field null, so the next call asks again.
        if(arrayType == null)
        {
            arrayType = arrayFactory.getArrayAccess()
                .getArrayType(arrayIdentifier);
        }
        
        return arrayType;
    }
    
    /* (non-Javadoc)
     * @see com.hp.asi.core.api.array.Array
     * #getArrayDisk(java.lang.String)
     */
    @Override
    public ArrayDiskImpl getArrayDisk(String diskIdentifier)
        throws ArrayCommunicationException
    {
        // Delegates to ArrayDiskImpl with this array as owner; no adapter listing is done here.
        return ArrayDiskImpl.getArrayDisk(this,diskIdentifier);
    }
    /**
     * Lists every disk the adapter reports for this array; a null identifier list from the adapter
     * gives an empty list.
     */
    public List<ArrayDiskImpl> getArrayDisks() throws
    ArrayCommunicationException
    {
        List<String> arrayDiskIdentifiers = arrayFactory.getArrayAccess()
            .getArrayDiskIdentifiers(arrayIdentifier);
        if(arrayDiskIdentifiers == null)
        {
            return Collections.emptyList();
        }
        // getValidatedDisks keeps a null slot for each null identifier, and removeAll then drops
        // every null element. Example: identifiers [d1, null, d2] give a list of two disks.
        List<ArrayDiskImpl> arrayDisks = getValidatedDisks(arrayDiskIdentifiers);
        arrayDisks.removeAll(Collections.<ArrayDiskImpl>singletonList(null));
        return arrayDisks;
    }
    
    /**
     * Asks the adapter for only the DISK_IDENTIFIER attribute of the given disks and builds disks
     * from the identifiers it returns, in its order. If that query is unsupported, the given
     * identifiers are used unchanged. Unlike the no-argument form, null slots from
     * getValidatedDisks are kept, so positions can still match the input.
     */
    @Override
    public List<? extends ArrayDisk> getArrayDisks(
        List<String> arrayDiskIdentifiers)
        throws ArrayCommunicationException
    {   
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        
        try
        {
            //Optimize by only getting the disk identifiers
            List<ArrayDiskAttribute> attributes = 
                Collections.singletonList(ArrayDiskAttribute.DISK_IDENTIFIER);
            List<Map<ArrayDiskAttribute, List<String>>> attributeValuesList = 
                arrayAccess.getArrayDiskAttributes(arrayIdentifier, 
                    arrayDiskIdentifiers, attributes);
            List<String> identifiers =
                new ArrayList<String>(arrayDiskIdentifiers.size());
            for(Map<ArrayDiskAttribute, List<String>> attributeValues : 
                attributeValuesList)
            {
                identifiers.add(
                    HelperMethods.getAttributeValue(attributeValues, 
                        ArrayDiskAttribute.DISK_IDENTIFIER));
            }
            return getValidatedDisks(identifiers);
        }
        catch(ArrayCommunicationException ace)
        {
            // Communication errors are rewrapped and propagate; they never lead to the fallback
            // below.
            throw new ArrayCommunicationException(ace);
        }
        catch(UnsupportedOperationException uoe)
        {
            //Not an error: fall back to the given identifiers without
            //logging.
        }
        // Only reached after UnsupportedOperationException, when the identifiers are resolved
        // exactly as given.
        return getValidatedDisks(arrayDiskIdentifiers);
    }
    
    /**
     * Returns the port WWNs for the array.
     * @return the port WWNs
     */
    public List<WWN> getArrayPortWWNs() throws ArrayCommunicationException,
        UnsupportedOperationException
    {
	// The WWN list comes straight from the adapter; getArrayPorts and getArrayControllers build
	// their port and controller queries on it.
	return arrayFactory.getArrayAccess().getArrayPortWWNs(arrayIdentifier);
    }
    
    private List<ArrayPortAttribute> getSupportedArrayPortAttributes()
    {
        // Asks for every port attribute the adapter supports, so the port objects built from the
        // result get full attribute maps.
        return arrayFactory.getArrayAccess
                ().getSupportedArrayPortAttributes();
    }
    
    /**
     * Returns the port specified by the WWN.
     * @param wwn the port WWN
     * @return the port or null
     * @throws ArrayCommunicationException if there is an error communicating
     * with the array.
     */
    public ArrayPort getArrayPort (WWN wwn) throws ArrayCommunicationException
    {
        // Queries all supported attributes for this single WWN; a null or empty answer, or an
        // unsupported query, gives null.
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        List<Map<ArrayPortAttribute, List<String>>> portAttributesList;
        try
        {
            portAttributesList = 
                arrayAccess.getArrayPortAttributes(arrayIdentifier, 
                    Collections.singletonList(wwn), 
                    getSupportedArrayPortAttributes());
            if(portAttributesList == null || portAttributesList.isEmpty())
            {
                return null;
            }
        }
        catch(UnsupportedOperationException uoe)
        {
            //If this operation cannot be performed, null will be returned.
            return null;
        }
        // Only the first attribute map is used; ArrayPortImpl.getArrayPort builds the port from
        // it.
        return ArrayPortImpl.getArrayPort(this, portAttributesList.get(0));
    }
    
    /**
     * Returns the ports of this array.
     * @return the ports
     * @throws ArrayCommunicationException if one occurs
     */
    public List<ArrayPortImpl> getArrayPorts ()
        throws ArrayCommunicationException
    {
	// Queries all supported attributes for every port WWN in one adapter call and skips any port
	// ArrayPortImpl cannot build. getArrayPortWWNs runs inside the try, so an unsupported WWN
	// listing also ends in an empty list rather than an exception.
	List<ArrayPortImpl> ports = new ArrayList<ArrayPortImpl>();
        
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        try
        {
            List<Map<ArrayPortAttribute, List<String>>> portAttributesList = 
                arrayAccess.getArrayPortAttributes(arrayIdentifier, 
                    getArrayPortWWNs(), getSupportedArrayPortAttributes());
            if(portAttributesList == null)
            {
                return Collections.emptyList();
            }
            for(Map<ArrayPortAttribute, List<String>> portAttributes : 
                portAttributesList)
            {
                ArrayPortImpl arrayPort = ArrayPortImpl.getArrayPort(this, 
                        portAttributes);
                if(arrayPort != null)
                {
                    ports.add(arrayPort);
                }
            }
            return ports;
        }
        catch(UnsupportedOperationException uoe)
        {
            //Do nothing.  An unsupported operation simply means that ports
            //is not supported by the array adapter.  Return an empty list.
        }

        // Reached only when the adapter does not support one of the port queries.
        return Collections.emptyList();
    }
    
    public List<String> getProcessorIdentifiers()
        throws ArrayCommunicationException
    {
	return arrayFactory.getArrayAccess().getProcessorIdentifiers(
		arrayIdentifier);
    }

    /**
     * Validates the license and performs the pre-suspend step of a clone.
     * Returns the resulting disks, or null if the array returned none.
     */
    @Override
    public List<? extends ArrayDisk> preSuspendClone(
		List<? extends ArrayDisk> sources,
		List<? extends ArrayDisk> targets,
		ArrayReplicationType replicationType,
                List<Map<DiskPropertyType,String>> diskProperties)
        throws ArrayCommunicationException,
        UnsupportedOperationException, LicenseValidationException
    {
        // The license is checked before any adapter call; a failure throws
        // LicenseValidationException and nothing reaches the array.
        performLicenseValidation();
    
	ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
	List<String> sourceIdentifiers = getIdentifiers(sources);
	List<String> targetIdentifiers = getIdentifiers(targets);
	// Identifier lists keep the order of the disk lists; a null disk list becomes a null
	// identifier list through getIdentifiers. A null answer from the adapter makes this method
	// return null instead of an empty list.
	List<String> diskIdentifiers = arrayAccess.preSuspendClone(arrayIdentifier,
		sourceIdentifiers,targetIdentifiers,replicationType,diskProperties);
	List<? extends ArrayDisk> arrayDisks = null;
        
        if(null != diskIdentifiers)
        {
            arrayDisks = ArrayDiskImpl.getArrayDisks(this, diskIdentifiers);
	}
        
        return arrayDisks;
    }

    public void cleanupPreSuspendClone(List<? extends ArrayDisk> sources,
	    List<? extends ArrayDisk> targets,
	    ArrayReplicationType replicationType)
        throws ArrayCommunicationException, UnsupportedOperationException
    {
	// The cleanup steps of the pre-suspend and suspend phases neither check the license nor
	// refresh afterward.
	ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
	List<String> sourceIdentifiers = getIdentifiers(sources);
	List<String> targetIdentifiers = getIdentifiers(targets);
	arrayAccess.cleanupPreSuspendClone(arrayIdentifier,
		sourceIdentifiers,targetIdentifiers,replicationType);
    }
	
    /**
     * @see
     * com.hp.asi.core.api.array.Array
     * #suspendClone(java.util.List, java.util.List, ArrayReplicationType, java.util.List)
     */
    public List<? extends ArrayDisk> suspendClone(
            List<? extends ArrayDisk> sources,
            List<? extends ArrayDisk> targets,
            ArrayReplicationType replicationType, List<Map<DiskPropertyType,
                String>> diskProperties) throws ArrayCommunicationException,
            UnsupportedOperationException, LicenseValidationException
    {
        // Unlike preSuspendClone, the adapter's identifier list is handed straight to
        // ArrayDiskImpl.getArrayDisks without a null check.
        performLicenseValidation();
        
	ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
	List<String> sourceIdentifiers = getIdentifiers(sources);
	List<String> targetIdentifiers = getIdentifiers(targets);
	
        List<String> disks = arrayAccess.suspendClone(arrayIdentifier,
                sourceIdentifiers, targetIdentifiers,
                replicationType, diskProperties);
        
        return ArrayDiskImpl.getArrayDisks(this, disks);
    }

    public void cleanupSuspendClone(List<? extends ArrayDisk> sources,
	    List<? extends ArrayDisk> targets,
	    ArrayReplicationType replicationType)
        throws ArrayCommunicationException, UnsupportedOperationException
    {	
	ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
	List<String> sourceIdentifiers = getIdentifiers(sources);
	List<String> targetIdentifiers = getIdentifiers(targets);
	arrayAccess.cleanupSuspendClone(arrayIdentifier,sourceIdentifiers,
		targetIdentifiers,replicationType);
    }

    public void postSuspendClone(List<? extends ArrayDisk> sources,
	    List<? extends ArrayDisk> targets,
	    ArrayReplicationType replicationType)
        throws ArrayCommunicationException, UnsupportedOperationException
    {
	ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
	List<String> sourceIdentifiers = getIdentifiers(sources);
	List<String> targetIdentifiers = getIdentifiers(targets);
        // The adapter receives a fresh empty property list rather than null.
        List<Map<DiskPropertyType, String>> diskProperties = new ArrayList<Map<DiskPropertyType, String>>();
	arrayAccess.postSuspendClone(arrayIdentifier,sourceIdentifiers,
		targetIdentifiers,replicationType, diskProperties);
        
        // The refresh runs only once the adapter call has returned; if it throws, no refresh
        // happens.
        performPostProvisioningRefresh();
    }
	
    public void cleanupPostSuspendClone(List<? extends ArrayDisk> sources,
                                        List<? extends ArrayDisk> targets,
                                        ArrayReplicationType replicationType)
        throws ArrayCommunicationException, UnsupportedOperationException
    {	
	// Unlike the other two cleanup steps, this one refreshes after the adapter call.
	ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
	List<String> sourceIdentifiers = getIdentifiers(sources);
	List<String> targetIdentifiers = getIdentifiers(targets);
	arrayAccess.cleanupPostSuspendClone(arrayIdentifier,sourceIdentifiers,
		targetIdentifiers,replicationType);
        
        performPostProvisioningRefresh();
    }

    /**
     * Synchronized on this instance, as is the deprecated createClone, so those two never run at
     * the same time on one array; the other provisioning methods take no lock.
     */
    public synchronized void delete(List<? extends ArrayDisk> disks, 
                                    ArrayReplicationType replicationType)
        throws ArrayCommunicationException
    {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        List<String> diskIdentifiers = getIdentifiers(disks);
        
        arrayAccess.deleteDisk(arrayIdentifier,diskIdentifiers);
        performPostProvisioningRefresh();
    }
    
    public void preResyncClone(List<? extends ArrayDisk> sources,
	    List<? extends ArrayDisk> targets,
	    ArrayReplicationType replicationType)
        throws ArrayCommunicationException, UnsupportedOperationException
    {
	// Each of the three resync steps hands both identifier lists to the adapter and refreshes once
	// the call returns; none of them checks the license.
	ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
	List<String> sourceIdentifiers = getIdentifiers(sources);
	List<String> targetIdentifiers = getIdentifiers(targets);
	arrayAccess.preResyncClone(arrayIdentifier,sourceIdentifiers,targetIdentifiers,
		replicationType);
        performPostProvisioningRefresh();
    }

    public void resyncClone(List<? extends ArrayDisk> sources,
	    List<? extends ArrayDisk> targets,
	    ArrayReplicationType replicationType)
        throws ArrayCommunicationException, UnsupportedOperationException
    {
	ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
	List<String> sourceIdentifiers = getIdentifiers(sources);
	List<String> targetIdentifiers = getIdentifiers(targets);
	arrayAccess.resyncClone(arrayIdentifier,sourceIdentifiers,targetIdentifiers,
		replicationType);
        performPostProvisioningRefresh();
    }
    
    public void postResyncClone(List<? extends ArrayDisk> sources,
                                List<? extends ArrayDisk> targets,
                                ArrayReplicationType replicationType)
        throws ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
	List<String> sourceIdentifiers = getIdentifiers(sources);
	List<String> targetIdentifiers = getIdentifiers(targets);
	arrayAccess.postResyncClone(arrayIdentifier,sourceIdentifiers,targetIdentifiers,
		replicationType);
        performPostProvisioningRefresh();
    }

    public boolean isReadyToProvision ()
	    throws ArrayCommunicationException, UnsupportedOperationException
    {
	// Always reports ready; the adapter is not consulted.
	return true;
    }

    public List<? extends ArrayDisk> createArrayDisks(List<Map<DiskPropertyType,
            String>> diskProperties)
        throws ArrayCommunicationException, DiskCreationException,
        UnsupportedOperationException
    {
        // The refresh runs before the returned identifiers are turned into disk objects.
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        List<String> arrayDiskIdentifiers = arrayAccess
		.createDisks(arrayIdentifier, diskProperties);
        performPostProvisioningRefresh();
        return ArrayDiskImpl.getArrayDisks(this,arrayDiskIdentifiers);
    }

    /**
     * @see com.hp.asi.core.api.array.Array
     * #getParkingLocations()
     */
    public List<String> getParkingLocations ()
        throws ArrayCommunicationException
    {
        // TODO: Implement this method if the array supports parking.
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.hp.asi.core.api.array.Array
     * #moveParkingLot(String, String, String, String)
     */
    public void moveParkingLot (
			String parkingLotToConsolidateTo,
			String supportingLotToTakeDisksFrom,
			String parkingLotToEnumerate,
			String supportingLotsToEvacuate)
    	throws ArrayCommunicationException
    {
        // TODO: Implement this method if the array supports parking.
    	throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.asi.core.api.array.Array
     * #parkDisks(java.util.List, java.lang.String, java.lang.String)
     */
    public void parkDisks (List<? extends ArrayDisk> disks,
    			   String parkingLotIdentifier,
    			   String reason)
	    throws ArrayCommunicationException
    {
        // TODO: Implement this method if the array supports parking.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean supportsParking()
	    throws ArrayCommunicationException
    {
        // Always false; the parking methods in this class throw UnsupportedOperationException.
        return false;
    }
    
    /**
     * @see com.hp.asi.core.api.array.Array
     * #unparkDisks(java.util.List, java.lang.String, java.lang.String)
     */
    public void unparkDisks (List<? extends ArrayDisk> disks,
    			     String parkingLotIdentifier,
    			     String reason)
	    throws ArrayCommunicationException
    {
        // TODO: Implement this method if the array supports parking.
    	throw new UnsupportedOperationException();	
    }

    @Deprecated
    public List<ArrayDiskImpl> clone(List<? extends ArrayDisk> disks,
                                     List<String> names)
            throws ArrayCommunicationException, VolumeCreationException,
            LicenseValidationException
    {
        // Always throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
    
    /* (non-Javadoc)
     * @see com.hp.asi.core.api.array.Array
     * #createClone(java.util.List)
     */
    @Deprecated
    public synchronized List<ArrayDiskImpl> createClone(
            List<? extends ArrayDisk> disks) throws ArrayCommunicationException,
            LicenseValidationException
    {
        // The license is checked here with only the license description as message, without the
        // host-name logging that performLicenseValidation adds.
        LicenseValidationFactory licenseValidationFactory =
            FactoryAccess.getInstance().getLicenseValidationFactory();

        if (!licenseValidationFactory.isValid())
        {
            String licDesc = licenseValidationFactory.getLicenseDescription();
            throw new LicenseValidationException(licDesc);
        }

        // Common clone creation code
        List<ArrayDiskImpl> cloneDisks = createClone(disks, ArrayReplicationType. BUSINESS_COPY, null);

        performPostProvisioningRefresh();
        return cloneDisks;
    }

    @Override
    public List<ArrayDiskImpl> createClone(
            List<? extends ArrayDisk> sourceDisks,
            ArrayReplicationType type,
            List<Map<DiskPropertyType, String>> properties)
            throws ArrayCommunicationException, LicenseValidationException
    {
        // No license check happens here even though LicenseValidationException is declared. The
        // source identifiers, type and properties go to the adapter, the refresh follows, and the
        // returned identifiers become disks.
        ArrayAccess access = arrayFactory.getArrayAccess();
        List<String> cloneDiskIdentifiers;
        try
        {
            cloneDiskIdentifiers = access.createClone(arrayIdentifier,
                    getIdentifiers(sourceDisks), type, properties);
        }
        catch (ArrayCommunicationException arrayException)
        {
            // Communication errors are rewrapped with the original as cause; the refresh is
            // skipped when the adapter call fails.
            throw new ArrayCommunicationException(arrayException);
        }
        performPostProvisioningRefresh();
        return ArrayDiskImpl.getArrayDisks(this, cloneDiskIdentifiers);
    }

    public void resize(List<? extends ArrayDisk> disks,
                       List<Long> newSize)
            throws ArrayCommunicationException
    {
        // The disk identifiers and newSize are passed side by side in their given order; no
        // refresh follows a resize and no license check runs.
        ArrayAccess access = arrayFactory.getArrayAccess();

        List<String> diskIdentifiers = this.getIdentifiers(disks);

        access.expandDisks(this.arrayIdentifier, diskIdentifiers, newSize);
    }
    
    /**
     * Returns a capacity-weighted average of the per-pair copy progress. Each source's capacity is
     * scaled down by 1024 twice, with a floor of 1, and multiplied by the progress value of the
     * same index; the sum is then divided by the total weight. The progress and capacity lists are
     * matched purely by position.
     */
    public Integer getOverallCopyProgress(List<? extends ArrayDisk> sources,
            List<? extends ArrayDisk> targets) 
        throws ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
	// Each target's own array name is sent, so a target may sit on a different array from its
	// source.
	List<String> systemNames = new ArrayList<String>(targets.size());
	for(ArrayDisk disk : targets)
        {
	    systemNames.add(disk.getArray().getName());
	}
        List<ArrayDiskReplicaAttribute> attributes =
            new ArrayList<ArrayDiskReplicaAttribute>(2);
        attributes.add(ArrayDiskReplicaAttribute.COPY_PROGRESS);
	List<Map<ArrayDiskReplicaAttribute, List<String>>> attributeValuesList =
            access.getReplicaAttributes(arrayIdentifier, getIdentifiers(sources),
                    systemNames, getIdentifiers(targets), attributes);
        List<Integer> copyProgressList = new ArrayList<Integer>(targets.size());
        
        for(Map<ArrayDiskReplicaAttribute, List<String>> attributeValues :
            attributeValuesList)
        {
            // Integer.valueOf throws NumberFormatException if a progress value is not a decimal
            // integer.
            copyProgressList.add(Integer.valueOf(HelperMethods.getAttributeValue(attributeValues,
                ArrayDiskReplicaAttribute.COPY_PROGRESS)));
        }
        
        // Capacities are read from the source disks, so each source's size stands for its target's
        // size in the weighting.
        List<Long> diskSizes = new ArrayList<Long>(targets.size());
        List<ArrayDiskAttribute> diskAttributes = Collections.singletonList(ArrayDiskAttribute.TOTAL_CAPACITY);
        List<Map<ArrayDiskAttribute, List<String>>> diskAttributeValuesList =
            access.getArrayDiskAttributes(
                arrayIdentifier, getIdentifiers(sources), diskAttributes);
        for(Map<ArrayDiskAttribute,List<String>> attributeValues :
            diskAttributeValuesList)
        {
            diskSizes.add(Long.valueOf(HelperMethods.getAttributeValue(attributeValues, 
                    ArrayDiskAttribute.TOTAL_CAPACITY)));
        }
        // Any mismatch between the number of capacities and the number of targets is logged and
        // reported as a communication error before any arithmetic.
        if(diskSizes.size() != targets.size())
        {
            String diskNames = HelperMethods.getStringDisks(targets);
            String sizeList = HelperMethods.longListToString(diskSizes);
            String summary = "Failed to get disk size.";
            String details = "Failed to determine the size of one or more "
                + "of the target disks: " + diskNames + " on " 
                + getType().getFullName() + " array " + arrayIdentifier 
                + ".  The sizes returned are " + sizeList;

            LoggingHelper.log (Severity.ERROR, summary, details, null);

            throw new ArrayCommunicationException (details);
        }

	long totalMegabytes = 0;
	long overallProgress = 0;
	for(int i = 0; i < diskSizes.size(); i++) {
	    // A disk smaller than one scaled unit counts as 1 so it still adds weight. Example:
	    // capacities 2147483648 and 524288 scale to 2048 and 1; with progress 50 and 100 the sum
	    // is 2048*50 + 1*100 = 102500.
	    long diskSize = (diskSizes.get(i)/1024/1024 == 0) ? 1 : diskSizes.get(i)/1024/1024;
	    overallProgress += diskSize * copyProgressList.get(i);
	    totalMegabytes += diskSize;
	}
	// Integer division truncates: 102500 / 2049 gives 50. With no targets totalMegabytes stays 0
	// and this division throws ArithmeticException.
	overallProgress /= totalMegabytes;
	return (int)overallProgress;
    }

    /**
     * Reduces per-disk statuses to one group status. Every entry must be COPY, PAIR, SMPLEX or
     * SUSPEND. COPY wins when present with no SMPLEX or SUSPEND, so [COPY, PAIR] gives COPY; PAIR,
     * SUSPEND and SMPLEX each need the list to hold that status alone, repeats allowed.
     */
    private ArrayReplicationStatus overallStatus(List<ArrayReplicationStatus> 
        statusList) throws InconsistentGroupStatusException
    {
        ArrayReplicationStatus status = null;
        // Any other status, such as COPYING or SYNCHED, is rejected here before the rules are
        // applied.
        for(ArrayReplicationStatus diskStatus : statusList)
        {
            //This should never happen.  If an array adapter returns an invalid
            //status, reject it.
            if(    !(
                    diskStatus.equals(ArrayReplicationStatus.COPY)
                 || diskStatus.equals(ArrayReplicationStatus.PAIR)
                 || diskStatus.equals(ArrayReplicationStatus.SMPLEX)
                 || diskStatus.equals(ArrayReplicationStatus.SUSPEND)
                ))
            {
                String summary = "ArrayImpl.overallStatus() Error";
                String details 
                    = "Unexpected disk status received: "
                    + diskStatus.toString();
                LoggingHelper.log(Severity.ERROR, summary, details, null);
                throw new InconsistentGroupStatusException();
            }
        }
        
        // COPY if some disks are copying and none are SMPLEX or SUSPEND.
        if(statusList.contains(ArrayReplicationStatus.COPY) &&
           (!statusList.contains(ArrayReplicationStatus.SMPLEX)) &&
           (!statusList.contains(ArrayReplicationStatus.SUSPEND)))
        {
            status = ArrayReplicationStatus.COPY;
        }
        // All disks are in PAIR
        else if(statusList.contains(ArrayReplicationStatus.PAIR) &&
           (!statusList.contains(ArrayReplicationStatus.COPY)) &&
           (!statusList.contains(ArrayReplicationStatus.SMPLEX)) && 
           (!statusList.contains(ArrayReplicationStatus.SUSPEND)))
        {
            status = ArrayReplicationStatus.PAIR;
        }
        // All disks are SUSPENDED
        else if(statusList.contains(ArrayReplicationStatus.SUSPEND) &&
           (!statusList.contains(ArrayReplicationStatus.COPY)) &&
           (!statusList.contains(ArrayReplicationStatus.SMPLEX)) &&
           (!statusList.contains(ArrayReplicationStatus.PAIR)))
        {
            status = ArrayReplicationStatus.SUSPEND;
        }
        // All disks are in SMPLEX
        else if(statusList.contains(ArrayReplicationStatus.SMPLEX) &&
           (!statusList.contains(ArrayReplicationStatus.COPY)) &&
           (!statusList.contains(ArrayReplicationStatus.SUSPEND)) &&
           (!statusList.contains(ArrayReplicationStatus.PAIR)))
        {
            status = ArrayReplicationStatus.SMPLEX;
        }
        else
        {
            // Every other combination ends here, for example [PAIR, SUSPEND] or [SMPLEX, COPY],
            // and so does an empty list, since each rule needs at least one matching entry.
            throw new InconsistentGroupStatusException();
        }
        
        return status;
    }
    
    /**
     * Assumes every target is on this array: the system-name list repeats this array's identifier
     * once per source. Statuses come back in the adapter's order, which checkPairStatus relies on
     * matching the source order.
     */
    public List<ArrayReplicationStatus> getPairStatus(
            List<? extends ArrayDisk> sourceDisks, 
            List<? extends ArrayDisk> targetDisks) 
        throws ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        List<ArrayReplicationStatus> statusList =
            new ArrayList<ArrayReplicationStatus>(sourceDisks.size());
        
        // Make up the necessary input lists for the call to getReplicaAttributes.
        List<String> targetSystemNames = Collections.nCopies(
                            sourceDisks.size(), this.arrayIdentifier);
        List<String> sourceIDList = new ArrayList<String>(sourceDisks.size());
        List<String> targetIDList = new ArrayList<String>(sourceDisks.size());
        for(ArrayDisk sourceDisk : sourceDisks)
        {
            sourceIDList.add(sourceDisk.getIdentifier());
        }
        for(ArrayDisk targetDisk : targetDisks)
        {
            targetIDList.add(targetDisk.getIdentifier());
        }
        
        List<ArrayDiskReplicaAttribute> attributes = Collections.singletonList(
            ArrayDiskReplicaAttribute.REPLICATION_STATUS);
        List<Map<ArrayDiskReplicaAttribute, List<String>>> attributeValuesList =
            access.getReplicaAttributes(
                arrayIdentifier, sourceIDList, targetSystemNames, targetIDList, 
                attributes);
        for (Map<ArrayDiskReplicaAttribute,List<String>> attributeValues :
            attributeValuesList)
        {
            String  statusString = HelperMethods.getAttributeValue(
                    attributeValues, ArrayDiskReplicaAttribute.REPLICATION_STATUS);
            // Enum.valueOf throws IllegalArgumentException for a status string that names no
            // constant and NullPointerException for a null one.
            statusList.add(ArrayReplicationStatus.valueOf(statusString));
        }
        
        return statusList;
    }
    /**
     * Unlike getPairStatus, each target's own array name is sent, so targets on another array are
     * asked about correctly. The resulting statuses are reduced by overallStatus.
     */
    public ArrayReplicationStatus getOverallPairStatus(
            List<? extends ArrayDisk> sources, 
            List<? extends ArrayDisk> targets) 
        throws ArrayCommunicationException, InconsistentGroupStatusException,
        UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
	List<String> systemNames = new ArrayList<String>(targets.size());
	for(ArrayDisk disk : targets)
        {
	    systemNames.add	(disk.getArray().getName());
	}
        List<ArrayDiskReplicaAttribute> attributes =
            new ArrayList<ArrayDiskReplicaAttribute>(2);
        attributes.add(ArrayDiskReplicaAttribute.REPLICATION_STATUS);
	List<Map<ArrayDiskReplicaAttribute, List<String>>> attributeValuesList =
            access.getReplicaAttributes(arrayIdentifier, getIdentifiers(sources), 
                                        systemNames, getIdentifiers(targets), 
                                        attributes);
        List<ArrayReplicationStatus> statusList = 
            new ArrayList<ArrayReplicationStatus>();
        for(Map<ArrayDiskReplicaAttribute, List<String>> attributeValues :
            attributeValuesList)
        {
            String  statusString = HelperMethods.getAttributeValue(
                    attributeValues, ArrayDiskReplicaAttribute.REPLICATION_STATUS);
            statusList.add(ArrayReplicationStatus.valueOf(statusString));
        }
        
        try
        {
            // overallStatus throws without a message; the catch below adds the target disks and
            // their statuses.
            return overallStatus(statusList);
        }
        catch(InconsistentGroupStatusException igse)
        {
            //Log the problems and throw the exception
            String diskList = HelperMethods.getDiskPairStatusString(targets, statusList);
            String summary = "Failed to get the overall pair status.";
            String details = "Received an unexpected status when retrieving the " +
            		"status for the following target disks: " + diskList + ".";
            
            LoggingHelper.log (
                    Severity.ERROR,
                    summary,
                    details,
                    null);

            // The rethrown exception carries the per-disk status text in its message.
            throw new InconsistentGroupStatusException(details);
        }
    }
    
    /**
     * Returns the source disks whose pair status is none of PAIR, COPY,
     * COPYING, SUSPEND, SUSPEND_COPY, SYNCHED, SYNCHING or FULLCOPY.
     * 
     * @param sources
     *            the clone sources
     * @param targets
     *            the clone targets
     * 
     * @return list of sources in any other status
     * 
     * @throws ArrayCommunicationException
     *             if there is an error communicating with the actual array
     * @throws UnsupportedOperationException
     *             if the array factory/adapter does not support this operation
     */
    public List<? extends ArrayDisk> checkPairStatus(
            List<? extends ArrayDisk> sources,
            List<? extends ArrayDisk> targets) 
        throws ArrayCommunicationException, UnsupportedOperationException
    {
        // Statuses are matched to sources by index, so the adapter must return one status per
        // source in source order. Example: sources [s1, s2] with statuses [PAIR, SMPLEX] give
        // [s2].
        List<ArrayDisk> sourcesNotInPair = new ArrayList<ArrayDisk>();
        List<ArrayReplicationStatus> replicationStatuses = getPairStatus(sources,
                targets);
        
        for(int i = 0; i < sources.size(); i++)
        { 
	    ArrayReplicationStatus status = replicationStatuses.get(i);
	    if(!(
		    (status.equals(ArrayReplicationStatus.PAIR)) ||
		    ((status.equals(ArrayReplicationStatus.COPY))) ||
		    ((status.equals(ArrayReplicationStatus.COPYING))) ||
                    ((status.equals(ArrayReplicationStatus.SUSPEND))) || 
                    ((status.equals(ArrayReplicationStatus.SUSPEND_COPY))) || 
                    ((status.equals(ArrayReplicationStatus.SYNCHED))) || 
                    ((status.equals(ArrayReplicationStatus.SYNCHING))) || 
                    ((status.equals(ArrayReplicationStatus.FULLCOPY)))
		))
	    {
                sourcesNotInPair.add(sources.get(i));
	    }
       	}
        
        return sourcesNotInPair;
    }

    public List<CloneStepRequirement> getCloneStepRequirements(
            List<? extends ArrayDisk> disks, ArrayReplicationType replicationType) throws
            ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        // Passes the disks' identifiers and the replication type straight to the adapter and
        // returns its answer unchanged.
        return access.getCloneStepRequirements(arrayIdentifier,
            getIdentifiers(disks), replicationType);
    }

    @Override
    public boolean isCloneResyncSupported(ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        // Asks the adapter about this array; no disks are involved in the answer.
        return access.isCloneResyncSupported(arrayIdentifier,type);
    }

    @Override
    public boolean isCloneSplitSupported(ArrayReplicationType type) throws
            ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        return access.isCloneSplitSupported(arrayIdentifier,type);
    }

    @Override
    public boolean isCloneSupported(ArrayReplicationType type)
        throws ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        return access.isCloneSupported(arrayIdentifier,type);
    }

    public List<Map<DiskPropertyType, List<String>>> getSupportedProperties(
            List<ArrayDisk> disks, ArrayReplicationType type) throws
            ArrayCommunicationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        
        List<String> diskIdentifiers = getIdentifiers(disks);
        
        // Passes only identifiers; the result comes straight from the adapter, one property map
        // per disk as the adapter returns it.
        return access.getSupportedProperties(arrayIdentifier,
            diskIdentifiers, type); 
    }

    /**
     * Prepares the targets for the split.
     */
    public void preSplitClone(List<? extends ArrayDisk> targets,
                              ArrayReplicationType replicationType)
     throws ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        // The split steps send only target identifiers; of the three, only postSplitClone
        // refreshes afterward.
        access.preSplitClone(arrayIdentifier, 
                             getIdentifiers(targets),
                             replicationType);
    }
    
    /**
     * See Array.splitClone() for a description of this operation.
     */
    public void splitClone(List<? extends ArrayDisk> targets,
                           ArrayReplicationType replicationType)
     throws ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        access.splitClone(arrayIdentifier, 
                          getIdentifiers(targets),
                          replicationType);
    }
    
    /**
     * See Array.postSplitClone() for a description of this operation.
     */
    public void postSplitClone(List<? extends ArrayDisk> targets,
                               ArrayReplicationType replicationType)
    throws ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        access.postSplitClone(arrayIdentifier, 
                              getIdentifiers(targets),
                              replicationType);
        
        performPostProvisioningRefresh();
    }
    
    public void waitForCloneSync(List<? extends ArrayDisk> sources,
                                 List<? extends ArrayDisk> targets,
                                 ArrayReplicationType type)
            throws ArrayCommunicationException, LicenseValidationException
    {
        // Checks the license before waiting, with the same short message as the deprecated
        // createClone; the refresh follows once the adapter's wait returns.
        LicenseValidationFactory licenseValidationFactory =
            FactoryAccess.getInstance().getLicenseValidationFactory();

        if (!licenseValidationFactory.isValid())
        {
            String licDesc = licenseValidationFactory.getLicenseDescription();
            throw new LicenseValidationException(licDesc);
        }

        ArrayAccess access = arrayFactory.getArrayAccess();
        access.waitForCloneSync(arrayIdentifier, getIdentifiers(sources),
                                getIdentifiers(targets), type);
        performPostProvisioningRefresh();
    }

    /**
     * Waits for a suspension (split) operation to complete.
     */
    @Override
    public void waitForSuspendSync(List<? extends ArrayDisk> targets,
                                   ArrayReplicationType replicationType)
            throws ArrayCommunicationException, UnsupportedOperationException
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        // No license check runs here, unlike waitForCloneSync; the refresh follows the adapter's
        // wait.
        access.waitForSuspendSync(arrayIdentifier, getIdentifiers(targets),
                                  replicationType);
        performPostProvisioningRefresh();
    }

    /**
     * Returns the array factory.
     * @return the factory
     */
    public ArrayFactoryImpl getArrayFactory()
    {
        // The same factory instance given to the constructor; getManagementServer passes it to
        // ArrayManagementServerImpl.
        return arrayFactory;
    }
    
    /**
     * Shared by the clone entry points preSuspendClone and suspendClone. A failing license throws
     * inside the try so the catch can log a message naming this host and rethrow it with details;
     * on success the license description is logged at INFORMATION.
     */
    private void performLicenseValidation() throws LicenseValidationException
    {
        String localHostName = "";

        try
        {
            LicenseValidationFactory licenseValidationFactory =
                FactoryAccess.getInstance().getLicenseValidationFactory();
            if (!licenseValidationFactory.isValid())
            {
                localHostName = licenseValidationFactory.
                    getLicenseDescription();
                throw new LicenseValidationException(localHostName);
            }
            localHostName = licenseValidationFactory.
                getLicenseDescription();
        }
        catch (LicenseValidationException lve)
        {
            // Get host name.
            localHostName = "";

            try
            {
                localHostName =
                InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException uhe)
            {
                localHostName = "UNKNOWN";
                LoggingHelper.logException(Severity.WARNING,
                    "Unable to get the name of the CMS.",
                    null,
                    uhe);
            }

            String summary = "No valid license for array "
                + arrayIdentifier + " managed by "
                + localHostName + ".";

            String details = summary + "  Please use the HP Syscopy "
                + "Licensing Tool to enter a valid "
                + "license.";

            LoggingHelper.logException (
                    Severity.ERROR,
                    summary,
                    details,
                    lve);

            throw new LicenseValidationException(details, lve);
        }

        LoggingHelper.log(Severity.INFORMATION, localHostName, null,
                null);
    }
   
    /**
     * Asks for actively managed entries only. Unsupported, communication and license failures are
     * each logged and turned into an empty list, so callers never see them.
     */
    public List<ArrayManagementServer> getActiveManagementServers() {
        try {
            return getManagementServers(true);
        } catch (UnsupportedOperationException ex) {
            LoggingHelper.logException("Exception caught while querying for "
                    + "management servers for array " + arrayIdentifier, ex);
        } catch (ArrayCommunicationException ex) {
            LoggingHelper.logException("Exception caught while querying for "
                    + "management servers for array " + arrayIdentifier, ex);
        } catch (LicenseValidationException ex) {
            LoggingHelper.logException("Exception caught while querying for "
                    + "management servers for array " + arrayIdentifier, ex);
        }
        return Collections.emptyList();
    }
 
    @Override
    public ArrayController getArrayController(String identifier)
            throws ArrayCommunicationException {
        return ArrayControllerImpl.getArrayController(this, identifier);
    }

    @Override
    public List<ArrayControllerImpl> getArrayControllers()
            throws UnsupportedOperationException, ArrayCommunicationException {
        // The controller identifiers are asked for per port WWN of this array.
        List<WWN> portWWNs = getArrayPortWWNs();
        List<String> controllerIDs = arrayFactory.getArrayAccess().
                getArrayControllerIdentifiers(arrayIdentifier, portWWNs);
        // Remove duplicate controller identifiers.
        Collection<String> uniqueIDs = new HashSet<String>(controllerIDs);
        List<ArrayControllerImpl> arrayControllers =
                new ArrayList<ArrayControllerImpl>();
        
        for (String id : uniqueIDs) {
            arrayControllers.add(ArrayControllerImpl.getArrayController(this, id));
        }
        return arrayControllers;
    }

    /**
     * Same handling as getActiveManagementServers, keeping only passively managed entries.
     */
    public List<ArrayManagementServer> getPassiveManagementServers() {
        try {
            return getManagementServers(false);
        } catch (UnsupportedOperationException ex) {
            LoggingHelper.logException("Exception caught while querying for "
                    + "management servers for array " + arrayIdentifier, ex);
        } catch (ArrayCommunicationException ex) {
            LoggingHelper.logException("Exception caught while querying for "
                    + "management servers for array " + arrayIdentifier, ex);
        } catch (LicenseValidationException ex) {
            LoggingHelper.logException("Exception caught while querying for "
                    + "management servers for array " + arrayIdentifier, ex);
        }
        return Collections.emptyList();
    }

    @Override
    public List<ArrayAttribute> getSupportedAttributes() {
        // The attribute list comes from the adapter and does not depend on this array's
        // identifier.
        return this.arrayFactory.getArrayAccess().getSupportedArrayAttributes();
    }

    @Override
    public boolean isManagedByManagementServer() {
        // The repository entry is looked up by identifier and type, which may make getType contact
        // the adapter; the result is true when that entry lists at least one managing server.
        RepositoryEntity entity = RepositoryHelper.getArrayEntity(
                arrayIdentifier, getType());
        if (RepositoryHelper.getManagingServersforArray(entity).isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public Map<ArrayAttribute, List<String>> queryAttributes(List<ArrayAttribute> attrs)
            throws UnsupportedOperationException, ArrayCommunicationException {
        ArrayAccess access = arrayFactory.getArrayAccess();
        // Returns the adapter's map as is, keyed by the requested attributes.
        return access.getArrayAttributes(arrayIdentifier, attrs);
    }

    @Override
    public ArrayController getArrayController(WWN portWWN)
            throws UnsupportedOperationException, ArrayCommunicationException {
        ArrayAccess access = arrayFactory.getArrayAccess();
        List<WWN> portWWNs = Collections.singletonList(portWWN);
        List<String> controllerIDs = access.getArrayControllerIdentifiers(
                arrayIdentifier, portWWNs);

		// Only the first returned identifier is used; an empty list or a null first entry gives
		// null.
		if (controllerIDs.size() > 0) {
			String id = controllerIDs.get(0);
			if (null != id) {
				return ArrayControllerImpl.getArrayController(this, id);
			}
			return null;
        } else {
            return null;
        }
    }

    @Override
    public List<? extends ArrayDiskPresentationPath> getDiskPaths(
            List<ArrayDisk> disks) throws ArrayCommunicationException {
        // Concatenates each disk's presentation paths in disk order; paths are not de-duplicated.
        List<ArrayDiskPresentationPath> paths
                = new ArrayList<ArrayDiskPresentationPath>();
        for (ArrayDisk disk : disks) {
            paths.addAll(disk.getPresentationPaths());
        }
        return paths;
    }

    @Override
    public List<? extends ArrayDiskPresentationPath> getHostPaths(
            List<WWN> hostPortWWNs)
            throws UnsupportedOperationException, ArrayCommunicationException {
        List<ArrayDiskPresentationPath> paths
                = new ArrayList<ArrayDiskPresentationPath>();

        // Only these four attributes are requested, and the loop below reads exactly these four.
        ArrayAccess access = arrayFactory.getArrayAccess();
        List<ArrayDiskPresentationPathAttribute> attrs =
                new ArrayList<ArrayDiskPresentationPathAttribute>();
        attrs.add(ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN);
        attrs.add(ArrayDiskPresentationPathAttribute.HOST_WWN);
        attrs.add(ArrayDiskPresentationPathAttribute.LUN_NUMBER);
        attrs.add(ArrayDiskPresentationPathAttribute.DISK_ID);
        List<Map<ArrayDiskPresentationPathAttribute, List<String>>> pathAttributesList
                = access.getHostPresentationPathAttributes(arrayIdentifier,
                hostPortWWNs, attrs);
        for (Map<ArrayDiskPresentationPathAttribute, List<String>> pathAttributes
                : pathAttributesList) {
            // Each map must carry all four attributes. A path without a LUN cannot be addressed,
            // so it is left out; Long.valueOf throws NumberFormatException on a non-numeric LUN.
            String lun = HelperMethods.getAttributeValue(pathAttributes,
                    ArrayDiskPresentationPathAttribute.LUN_NUMBER);
            if (lun == null) {
                continue;
            }
            WWN arrayPortWWN = WWN.parse(
                    HelperMethods.getAttributeValue(pathAttributes,
                    ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN));
            WWN hostPortWWN = WWN.parse(
                    HelperMethods.getAttributeValue(pathAttributes,
                    ArrayDiskPresentationPathAttribute.HOST_WWN));
            Long lunNumber = Long.valueOf(lun);
            String diskId = HelperMethods.getAttributeValue(pathAttributes,
                    ArrayDiskPresentationPathAttribute.DISK_ID);
            // The path comes from the same ArrayDiskPresentationPathImpl.getPath that this class's
            // getPath uses, then receives the disk identifier read above.
            ArrayDiskPresentationPathImpl path = ArrayDiskPresentationPathImpl
                    .getPath(this, arrayPortWWN, hostPortWWN, lunNumber);
            path.setDiskIdentifier(diskId);
            paths.add(path);
        }
        return paths;
    }

    @Override
    public Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>>
            getArrayHostGroupAttributes(List<WWN> hostPortWwns,
            List<ArrayHostGroupAttribute> attrs)
            throws ArrayCommunicationException {
        ArrayAccess access = arrayFactory.getArrayAccess();
        // Delegates with this array's identifier; getConfiguredWWNs reads the returned map by host
        // WWN.
        return access.getHostGroupsByHostPorts(this.arrayIdentifier,
                hostPortWwns, attrs);
    }

    @Override
    public ArrayDiskPresentationPath getPath(WWN arrayPort, WWN hostPort,
            long lun) {
        return ArrayDiskPresentationPathImpl.getPath(this, arrayPort, hostPort,
                lun);
    }

    @Override
    public List<? extends ArrayDiskPresentationPath> getPaths(
            List<WWN> hostPortWWNs, List<ArrayDisk> disks)
            throws ArrayCommunicationException {
        // For each disk in turn, keeps only the presentation paths whose host port WWN is in the
        // given list; matching uses List.contains, and so WWN.equals.
        List<ArrayDiskPresentationPath> paths
                = new ArrayList<ArrayDiskPresentationPath>();
        for (ArrayDisk disk : disks) {
            paths.addAll(getPathsToHost(disk, hostPortWWNs));
        }
        return paths;
    }

    /**
     * Get the paths to the specified host ports for the disk.
     */
    private List<ArrayDiskPresentationPath> getPathsToHost(ArrayDisk disk,
            List<WWN> hostPortWWNs) throws ArrayCommunicationException {
        List<ArrayDiskPresentationPath> paths
                = new ArrayList<ArrayDiskPresentationPath>();
        for (ArrayDiskPresentationPath path : disk.getPresentationPaths()) {
            if (hostPortWWNs.contains(path.getHostPortWWN())) {
                paths.add(path);
            }
        }
        return paths;
    }

    @Override
    public List<ArrayController> getArrayControllers(List<WWN> portWWNs)
            throws UnsupportedOperationException, ArrayCommunicationException {
        // Null or empty identifiers are skipped and repeats are removed by equals, keeping
        // first-seen order. Example: identifiers [c1, null, c1, c2] give controllers for c1 and
        // c2.
        ArrayAccess access = arrayFactory.getArrayAccess();
        List<ArrayController> controllers =
                new ArrayList<ArrayController>();
        for (String controllerId
                : access.getArrayControllerIdentifiers(arrayIdentifier,
                portWWNs)) {
            // If no controller, skip this one.
            if (controllerId == null || controllerId.isEmpty()) {
                continue;
            }
            ArrayController controller =
                    ArrayControllerImpl.getArrayController(this, controllerId);
            if (!controllers.contains(controller)) {
               controllers.add(controller);
            }
        }
        return controllers;
    }

    @Override
    public Map<ArrayReplicationType, Integer> getAvailableReplicationTypes(
            List<ArrayDisk> disks) throws ArrayCommunicationException {
        ArrayAccess access = arrayFactory.getArrayAccess();
        // Passes the disk objects themselves, not identifiers, and no array identifier.
        return access.getAvailableReplicationTypes(disks);
    }
    
    @Override
    public List<? extends ArrayDisk> present(List<WWN> hostPortWWNs,
            List<? extends ArrayDisk> disks, List<Long> luns)
            throws ArrayCommunicationException, LicenseValidationException {
        // Defaults to no path attributes and to filtering the WWNs through getConfiguredWWNs.
        return present(hostPortWWNs, disks, luns, null, false);
    }

    @Override
    public List<? extends ArrayDisk> present(List<WWN> hostPortWWNs,
            List<? extends ArrayDisk> disks, List<Long> luns,
            List<Map<ArrayDiskPresentationPathAttribute, List<String>>> attrs,
                                             boolean presentToWwns)
            throws ArrayCommunicationException, LicenseValidationException {
        List<WWN> filteredWWNList;
        // With presentToWwns set, the WWNs go to the adapter unfiltered; otherwise only those the
        // array knows, in sorted order, are sent.
        if (presentToWwns) {
            filteredWWNList = hostPortWWNs;
        }
        else {            
            filteredWWNList = new ArrayList<WWN>(getConfiguredWWNs(hostPortWWNs));
        }
        
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        arrayAccess.present(arrayIdentifier, 
                getIdentifiers(disks), luns, filteredWWNList, attrs);
        performPostProvisioningRefresh();
        // Returns the same disk list that was passed in, not objects rebuilt from the array.
        return disks;
    }

    /**
     * Keeps the requested WWNs that the array reports as configured. The TreeSet removes
     * duplicates and sorts, so the result follows WWN ordering, not request order. Example:
     * requested [w2, w1, w3] with w1 and w2 configured gives [w1, w2].
     */
    private Collection<WWN> getConfiguredWWNs(List<WWN> hostPortWWNs)
            throws ArrayCommunicationException
    {
       // Keep the requested WWNs that are configured on the array.
       SortedSet<WWN> filteredWWNs = new TreeSet<WWN>(hostPortWWNs);
       try {
          filteredWWNs.retainAll(getHostPortWWNs());
       } catch (UnsupportedOperationException e) {
          // The array cannot list configured WWNs; keep only those found in a host group.
          filteredWWNs.clear();
          // In this fallback a requested WWN is kept only when the host-group query returns at
          // least one group for it; only PORT_WWNS is requested because the group contents are not
          // used.
          Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>> hostGroupsByWWN =
                getArrayHostGroupAttributes(hostPortWWNs, Collections.singletonList(ArrayHostGroupAttribute.PORT_WWNS));
          for (WWN hostPortWWN : hostPortWWNs) {
             List<Map<ArrayHostGroupAttribute, List<String>>> hostGroups = hostGroupsByWWN.get(hostPortWWN);
             if (hostGroups != null && !hostGroups.isEmpty()) {
                filteredWWNs.add(hostPortWWN);
             }
          }
       }
       
       return filteredWWNs;
    }

    @Override
    public void unpresent(List<WWN> hostPortWWNs, 
            List<? extends ArrayDisk> disks)
            throws ArrayCommunicationException, LicenseValidationException {
        // Defaults to filtering the WWNs through getConfiguredWWNs.
        unpresent(hostPortWWNs, disks, false);
    }

    @Override
    public void unpresent(List<WWN> hostPortWWNs,
            List<? extends ArrayDisk> disks, 
                          boolean unPresentToWwns)
            throws ArrayCommunicationException, LicenseValidationException {
        List<WWN> filteredWWNList;
        if (unPresentToWwns) {
            filteredWWNList = hostPortWWNs;
        }
        else {
            filteredWWNList = new ArrayList<WWN>(getConfiguredWWNs(hostPortWWNs));
        }
        // With no disks nothing is sent and no refresh runs, although the WWN filtering above has
        // already queried the array when unPresentToWwns is false.
        if (!disks.isEmpty()) {
            ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
            arrayAccess.unpresent(arrayIdentifier, getIdentifiers(disks),
                filteredWWNList);
            performPostProvisioningRefresh();
        }
    }

    @Override
    public ArrayManagementServer getManagementServer(String identifier) {
        // Builds the server object from the identifier and this array's factory; the array is not
        // contacted.
        return ArrayManagementServerImpl.getManagementServer(
                identifier, getArrayFactory());
    }
    
    /**
     * activelyManaged null accepts both actively and passively managed entries.
     */
    private List<ArrayManagementServer> getManagementServers(
            Boolean activelyManaged)
            throws ArrayCommunicationException, LicenseValidationException {
        // Gathers, from every management server recorded for this array, the managed-array entries
        // whose identifier matches this array and whose active flag fits the filter. Each match is
        // turned into an ArrayManagementServer; a missing server description or an empty map gives
        // an empty list.
        List<ArrayManagementServer> filteredServers =
                new ArrayList<ArrayManagementServer>();
        List<ManagedArray> managedArrays = new ArrayList<ManagedArray>();

        // The field is read before getType runs, so on a first call the log can show a null type
        // followed by the loaded one.
        LoggingHelper.log(Severity.DEBUG, "ArrayType from class field:" + this.arrayType
            + " and from method:" + this.getType(), null, null);
        // The map holds parallel lists under the keys Host Name, Login Name and Password; index i
        // of each list describes one server.
        Map<String, List<String>> mgmtServers =
                HelperMethods.getManagementServersOfArray(getName(),
                getType());
        if (mgmtServers == null || mgmtServers.isEmpty()) {
            return filteredServers;
        }

        // The number of servers comes from the Host Name list alone.
        int numServers = mgmtServers.get("Host Name").size();
        String[] hostNames = new String[numServers];
        mgmtServers.get("Host Name").toArray(hostNames);

        String[] loginNames = new String[numServers];
        mgmtServers.get("Login Name").toArray(loginNames);
        String[] passwords = new String[numServers];
        mgmtServers.get("Password").toArray(passwords);
        // Each server's managed-array list is fetched from the factory with that server's own
        // login and merged into one list before filtering.
        for (int i = 0; i < numServers; i++) {
            managedArrays.addAll(
                    arrayFactory.getManagedArrays(hostNames[i],
                    loginNames[i], passwords[i]));
        }

        if (managedArrays != null) {
            for (ManagedArray managedArray : managedArrays) {
                // Identifiers are compared ignoring case.
                if (managedArray.
                        getArrayIdentifier().equalsIgnoreCase(arrayIdentifier)
                        && (activelyManaged == null
                        || managedArray.
                        isActivelyManaged() == activelyManaged.booleanValue())) {
                    String managementServer =
                            managedArray.getManagementServer();
                    // Entries that name no management server are skipped rather than producing a
                    // server object.
                    if (managementServer == null) {
                        continue;
                    }
                    filteredServers.add(ArrayManagementServerImpl.
                            getManagementServer(managementServer,
                            arrayFactory));
                }
            }
        }
        return filteredServers;
    }
    
    /**
     * Gives one entry per input identifier in the same order, with null for a null identifier, so
     * callers can match results to inputs by position.
     */
    private List<ArrayDiskImpl> getValidatedDisks(
            List<String> arrayDiskIdentifiers) throws 
            ArrayCommunicationException
    {        
        List<ArrayDiskImpl> arrayDisks
            = new ArrayList<ArrayDiskImpl>(arrayDiskIdentifiers.size());
        for(String arrayDiskIdentifier : arrayDiskIdentifiers)
        {
            if(arrayDiskIdentifier == null)
            {
                arrayDisks.add(null);
            }
            else
            {
                arrayDisks.add(ArrayDiskImpl.getArrayDisk(this, 
                    arrayDiskIdentifier));
            }
        }
        
        return arrayDisks;
    }
    
    /**
     * Only the display name is cleared; the array type survives a refresh.
     */
    void clearChangeableData()
    {
        displayName = null;
    }
    
    static void refresh()
    {
        // Clears every array the cache still holds; instances already dropped from the weak cache
        // are not reached.
        List<ArrayImpl> arrays = arrayCache.getCachedObjects();
        
        for(ArrayImpl array : arrays)
        {
            array.clearChangeableData();
        }
    }
    
    @Override
    public int hashCode()
    {
        // Based only on the identifier; equals also requires the identifier to match, so equal
        // arrays always share a hash code.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((arrayIdentifier == null) ? 0
                                   : arrayIdentifier.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ArrayImpl)
        {
            // Two instances are equal only when both the identifier and the type field match, with
            // two null types counting as a match.
            ArrayImpl other = (ArrayImpl) obj;
            
            // The type is loaded lazily and may still be null.
            return (this.arrayType == null ? other.arrayType == null
                        : this.arrayType.equals(other.arrayType)) &&
                this.arrayIdentifier.equals(other.arrayIdentifier);
        }
        
        return false;
    }
    
    
    /**
     * Translates disks to their String identifiers; returns null for a null
     * list.
     */
    private List<String> getIdentifiers(List<? extends ArrayDisk> disks)
    {
        // Keeps the order of the disks; a null element throws NullPointerException when its
        // identifier is read.
        if (disks == null)
        {
            return null;
        }
        
        List<String> identifiers = new ArrayList<String>(disks.size());
        
        for (ArrayDisk disk : disks)
        {
            identifiers.add(disk.getIdentifier());
        }
        
        return identifiers;
    }

    @Override
    public List<? extends ArrayStoragePool> getAllStoragePools()
            throws ArrayCommunicationException, LicenseValidationException {
        // A null identifier list gives an empty list and null identifiers are skipped, so the
        // result never holds null entries.
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        List<String> storagePoolIDs = arrayAccess.getStoragePools(arrayIdentifier);
        List<ArrayStoragePool> storagePools = new ArrayList<ArrayStoragePool>();
        
        if (null == storagePoolIDs) {
            return storagePools;
        }
        for(String storagePoolID : storagePoolIDs) {
            if(storagePoolID == null) {
                continue;
            }
            storagePools.add(ArrayStoragePoolImpl.getArrayStoragePool(this, storagePoolID));
        }
        return storagePools;
    }

    @Override
    public ArrayStoragePool getStoragePool(String poolIdentifier) throws
            ArrayCommunicationException, LicenseValidationException {
        // Delegates to ArrayStoragePoolImpl without asking the adapter whether the pool exists.
        return ArrayStoragePoolImpl.getArrayStoragePool(this, poolIdentifier);
    }

    @Override
    public List<? extends ArrayHostGroup> getHostGroups() throws
            ArrayCommunicationException, LicenseValidationException {
        // Requests only the ID attribute of each host group; ArrayHostGroupImpl.getHostGroups
        // turns that id list into group objects.
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        
        //We only care about the id attribute.
        List<ArrayHostGroupAttribute> hostGroupAttributes
            = new ArrayList<ArrayHostGroupAttribute>();
        hostGroupAttributes.add(ArrayHostGroupAttribute.ID);
        
        List<Map<ArrayHostGroupAttribute, List<String>>> hostGroupAttrs = 
                arrayAccess.getHostGroups(arrayIdentifier, hostGroupAttributes);
        
        List<String> hostGroupIds = new ArrayList<String>();
        for(Map<ArrayHostGroupAttribute, List<String>> attrs : hostGroupAttrs)
        {
            hostGroupIds.add(HelperMethods.getAttributeValue(attrs, 
                    ArrayHostGroupAttribute.ID));
        }
        return ArrayHostGroupImpl.getHostGroups(this, hostGroupIds);
    }
    
    @Override
    public List<? extends ArrayHostGroup> getHostGroupsByIDs(
            List<String> identifiers) throws ArrayCommunicationException, LicenseValidationException {
        // Same as getHostGroups, restricted to the given identifiers.
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        
        //We only care about the id attribute.
        List<ArrayHostGroupAttribute> hostGroupAttributes
            = new ArrayList<ArrayHostGroupAttribute>();
        hostGroupAttributes.add(ArrayHostGroupAttribute.ID);
        
        List<Map<ArrayHostGroupAttribute, List<String>>> hostGroupAttrs = 
                arrayAccess.getHostGroupsByIds(arrayIdentifier, identifiers, hostGroupAttributes);
        
        List<String> hostGroupIds = new ArrayList<String>();
        for(Map<ArrayHostGroupAttribute, List<String>> attrs : hostGroupAttrs)
        {
            hostGroupIds.add(HelperMethods.getAttributeValue(attrs, 
                    ArrayHostGroupAttribute.ID));
        }
        return ArrayHostGroupImpl.getHostGroups(this, hostGroupIds);
    }

    @Override
    public List<? extends ArrayHostGroup> getHostGroupsByWWNs(
            List<WWN> hostWWNs) throws ArrayCommunicationException, LicenseValidationException {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        
        //We only care about the id attribute.
        List<ArrayHostGroupAttribute> hostGroupAttributes
            = new ArrayList<ArrayHostGroupAttribute>();
        hostGroupAttributes.add(ArrayHostGroupAttribute.ID);
        
        Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>> 
            hostGroupAttrs = arrayAccess.getHostGroupsByHostPorts(
                arrayIdentifier, hostWWNs, hostGroupAttributes);
        
        // The TreeSet merges ids found under several WWNs, so a group shared by two host ports
        // appears once, and the ids come out sorted.
        Set<String> hostGroupIds = new TreeSet<String>();
        
        for(List<Map<ArrayHostGroupAttribute, List<String>>> attrMapList : 
            hostGroupAttrs.values())
        {
            for(Map<ArrayHostGroupAttribute, List<String>> attrs : attrMapList)
            {
                hostGroupIds.add(HelperMethods.getAttributeValue(attrs, 
                        ArrayHostGroupAttribute.ID));
            }
        }
        return ArrayHostGroupImpl.getHostGroups(this, hostGroupIds);
    }
    
    @Override
    public List<WWN> getHostPortWWNs() throws ArrayCommunicationException,
            UnsupportedOperationException {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        
        // getConfiguredWWNs relies on this call throwing UnsupportedOperationException to switch
        // to its host-group fallback.
        return arrayAccess.getConfiguredHostWWNs(arrayIdentifier);
    }

    @Override
    public List<? extends ArrayDisk> createDisks(List<Map<ArrayDiskAttribute, List<String>>> diskAttrs)
            throws ArrayCommunicationException, DiskCreationException, UnsupportedOperationException {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        
        // The refresh runs before the disk objects are built; one disk is made per returned
        // identifier, in the adapter's order.
        List<String> newDiskIDs = arrayAccess.createArrayDisks(arrayIdentifier, diskAttrs);
        
        performPostProvisioningRefresh();
        List<ArrayDisk> newDisks = new ArrayList<ArrayDisk>(newDiskIDs.size());
        for(String id : newDiskIDs) {
            newDisks.add(ArrayDiskImpl.getArrayDisk(this, id));
        }
        return newDisks;
    }

    @Override
    public ArrayHostGroup createHostGroup(Map<ArrayHostGroupAttribute, List<String>> hostGroupAttrs)
            throws ArrayCommunicationException, LicenseValidationException {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        // The new group's identity is read from the ID attribute in the map the adapter returns,
        // not from the request map.
        Map<ArrayHostGroupAttribute, List<String>> attrs =
            arrayAccess.createHostGroup(arrayIdentifier, hostGroupAttrs);
        return ArrayHostGroupImpl.getHostGroup(this,
            HelperMethods.getAttributeValue(attrs, ArrayHostGroupAttribute.ID));
    }

    @Override
    public void deleteHostGroup(ArrayHostGroup hostGroup) throws
            ArrayCommunicationException, LicenseValidationException {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        // Only the group's identifier is sent to the adapter.
        arrayAccess.deleteHostGroup(arrayIdentifier, hostGroup.getIdentifier());
    }

    @Override
    public List<? extends ArrayStoragePool> getStoragePools(List<String> identifiers) throws
            ArrayCommunicationException, LicenseValidationException {
        // Keeps one slot per returned map: a null map or a map without an ID gives a null entry,
        // so positions line up with the adapter's list; a null list gives an empty result.
        ArrayAccess access = arrayFactory.getArrayAccess();
        List<ArrayStoragePoolAttribute> attrs =
                Collections.singletonList(ArrayStoragePoolAttribute.ID);
        
        List<Map<ArrayStoragePoolAttribute, List<String>>> poolAttributeMaps = 
            access.getStoragePoolAttributes(arrayIdentifier, identifiers, attrs);
        if(poolAttributeMaps == null)
        {
            return Collections.emptyList();
        }
        
        List<ArrayStoragePoolImpl> storagePools = new ArrayList<ArrayStoragePoolImpl>();
        for(Map<ArrayStoragePoolAttribute, List<String>> values : poolAttributeMaps)
        {
            if(values == null) 
                {
                storagePools.add(null);
                continue;
            }
            String poolID = HelperMethods.getAttributeValue(values, 
                    ArrayStoragePoolAttribute.ID);

            if(poolID != null) {
                storagePools.add(ArrayStoragePoolImpl.
                        getArrayStoragePool(this, poolID));
            }
            else
            {
                storagePools.add(null);
            }
        }
        return storagePools;

    }

    @Override
    public List<? extends ArrayDisk> modifyDisks(List<? extends ArrayDisk> disks, List<Map<ArrayDiskAttribute,List<String>>> diskAttrs)
            throws ArrayCommunicationException, LicenseValidationException {
        ArrayAccess access = arrayFactory.getArrayAccess();
        // diskAttrs is read by index, so it needs at least as many maps as there are disks. Disks
        // are modified one adapter call at a time; if a call throws, earlier disks stay modified
        // and the exception propagates.
        List<ArrayDisk> modifiedDisks = new ArrayList<ArrayDisk>(disks.size());
        
        for(int i=0; i<disks.size(); i++)
        {
            String id = disks.get(i).getIdentifier();
            Map<ArrayDiskAttribute, List<String>> attributes = diskAttrs.get(i);
            
            // The disk object is built from the identifier the adapter returns rather than the one
            // sent.
            String arrayDiskID = access.modifyDisk(arrayIdentifier, id, attributes);
            modifiedDisks.add(ArrayDiskImpl.getArrayDisk(this, arrayDiskID)); 
        }
        
        return modifiedDisks;
    }

    @Override
    public void changeReplicationDirection(Array replicationTargetSystem, List<ArrayReplicaGroup> replicationGroups, boolean isSwap)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // With an empty group list the adapter is never called. Otherwise it receives the target
        // system's name and the group identifiers, but not this array's identifier.
        ArrayAccess access = arrayFactory.getArrayAccess();
        
        if(replicationGroups.size() > 0 )
        {
            String secondaryArrayName = replicationTargetSystem.getName();

            List<String> groupIds = new ArrayList<String>();
            for(ArrayReplicaGroup group : replicationGroups)
            {
                groupIds.add(group.getIdentifier());
            }
        
            access.changeReplicationDirection(secondaryArrayName,groupIds,isSwap);
        }
    }

    @Override
    public void suspendReplication(Array replicationTargetSystem, List<ArrayReplicaGroup> replicationGroups)
            throws ArrayCommunicationException {
        // Same shape as changeReplicationDirection: an empty group list skips the adapter
        // entirely.
        ArrayAccess access = arrayFactory.getArrayAccess();
        if(replicationGroups.size() > 0)
        {
            String secondaryArrayName = replicationTargetSystem.getName();
            List<String> groupIds = new ArrayList<String>();
            for(ArrayReplicaGroup group : replicationGroups)
            {
                groupIds.add(group.getIdentifier());
            }

            access.suspendReplication(secondaryArrayName, groupIds);
        }
    }

    @Override
    public void resumeReplication(Array replicationTargetSystem,
            List<ArrayReplicaGroup> replicationGroups) throws ArrayCommunicationException {
        // Same shape as suspendReplication; only the target system's name and the group
        // identifiers reach the adapter.
        ArrayAccess access = arrayFactory.getArrayAccess();
        
        if(replicationGroups.size() > 0)
        {
            String secondaryArrayName = replicationTargetSystem.getName();
            List<String> groupIds = new ArrayList<String>();
            for(ArrayReplicaGroup group : replicationGroups)
            {
                groupIds.add(group.getIdentifier());
            }
            access.resumeReplication(secondaryArrayName, groupIds);
        }
    }

    @Override
    public List<? extends ArrayReplicaGroup> getReplicaGroups()
        throws ArrayCommunicationException 
    {
        ArrayAccess access = arrayFactory.getArrayAccess();
        
        // Each returned group identifier becomes a replica group object, in the adapter's order.
        List<String> replicaGroupIDs = access.getReplicaGroups(arrayIdentifier);
                
        List<ArrayReplicaGroup> replicaGroups =
                new ArrayList<ArrayReplicaGroup>();
        
        for(String groupID : replicaGroupIDs )
        {
            replicaGroups.add(ArrayReplicaGroupImpl.getReplicaGroup(this,
                groupID));
        }
        
        return replicaGroups;
    }

    @Override
    public void rollback(List<? extends ArrayDisk> origA,
            List<? extends ArrayDisk> clone1B) throws ArrayCommunicationException {
       // Reads getDiskIdentifier rather than the getIdentifier that getIdentifiers uses; original
       // disk identifiers are passed before clone identifiers.
       ArrayAccess access = arrayFactory.getArrayAccess();
       List<String> cloneIdentifiers = new ArrayList<String>();
       List<String> diskIdentifiers = new ArrayList<String>();
       for(ArrayDisk disk : clone1B) 
       {
           cloneIdentifiers.add(disk.getDiskIdentifier());
       }
       for(ArrayDisk disk : origA)
       {
           diskIdentifiers.add(disk.getDiskIdentifier());
       }
       access.rollback(this.arrayIdentifier, diskIdentifiers, cloneIdentifiers);
    }

    @Override
    public ArrayReplicaGroup getReplicaGroup(String replicaGroupIdentifier)
        throws ArrayCommunicationException
    {
        return ArrayReplicaGroupImpl.getReplicaGroup(
            this, replicaGroupIdentifier);
    }

    @Override
    public List<? extends ArrayDisk> getArrayDiskByName(List<String> 
        arrayDiskNames) throws UnsupportedOperationException, 
        ArrayCommunicationException, LicenseValidationException 
    {
        // Returns null, not an empty list, when no names resolve; found identifiers go through
        // getArrayDisks(List), which queries the adapter a second time for them.
        ArrayAccess access = arrayFactory.getArrayAccess();
        List<String> arrayDiskIdentifiers = access.getArrayDiskIdentifiers(
                                            this.getName(), arrayDiskNames);
        
        if(arrayDiskIdentifiers == null || arrayDiskIdentifiers.isEmpty())
        {
            return null;
        }
        
        return getArrayDisks(arrayDiskIdentifiers);
    }
}
