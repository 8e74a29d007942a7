/*
 * Provides an abstract storage-array factory that joins two sources: an ArrayAccess from the
 * subclass for live device data, and repository entities for what has been configured. Array
 * lookups resolve an identifier, then delegate to ArrayImpl.getArray with this factory. Managed
 * arrays are read from the access layer, filtered to accessible ones and cached in one field under
 * the instance lock. The cache is rebuilt when it no longer matches the pool assignments in the
 * repository, and either refresh method clears it. Configure and unconfigure methods create,
 * update or remove "Storage Array" and "Storage Array Manager" entities and the "Managing Servers"
 * links between them.
 */
package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayAlarm;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayFactory;
import com.hp.asi.core.api.array.ArrayManagementServer;
import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.array.ManagedArray;
import com.hp.asi.core.api.array.attributes.ArrayAttribute;
import com.hp.asi.core.api.array.attributes.ArrayControllerAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;
import com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute;
import com.hp.asi.core.api.array.attributes.ArrayManagementServerAttribute;
import com.hp.asi.core.api.array.attributes.ArrayReplicaGroupAttribute;
import com.hp.asi.core.api.array.attributes.ArrayStoragePoolAttribute;
import com.hp.asi.core.api.array.attributes.ManagedArrayAttribute;
import com.hp.asi.core.api.array.enums.ArrayManagementType;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArraySCSIProductId;
import com.hp.asi.core.api.array.enums.ArraySCSIVendorId;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.NotUniqueException;
import com.hp.asi.core.api.common.Severity;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.api.repository.RepositoryEntity;
import com.hp.asi.core.api.repository.RepositoryEntityParameter;
import com.hp.asi.core.api.repository.RepositoryEntityType;
import com.hp.asi.core.api.repository.RepositoryEntityTypeParameter;
import com.hp.asi.core.api.repository.RepositoryFactory;
import com.hp.asi.core.impl.operational.FactoryAccess;
import com.hp.asi.core.util.LoggingHelper;
import com.hp.asi.core.util.RepositoryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply only getArrayAccess; every device query below calls it afresh rather than
 * holding the instance.
 */
public abstract class ArrayFactoryImpl implements ArrayFactory {
	@Override
	public ArrayImpl getArray(String arrayId)
			throws ArrayCommunicationException, LicenseValidationException {
		// Resolution, and any reuse of existing objects, is left to ArrayImpl.getArray, which is
		// handed this factory so the array can call back into it.
		return ArrayImpl.getArray(arrayId, this);
	}

	/**
	 * Synchronized on the factory, so it also excludes getConfiguredManagedArrays and the locked
	 * blocks in both refresh methods while the identifier is looked up.
	 */
	@Override
	public synchronized ArrayImpl getArray(WWN arrayWWN)
			throws ArrayCommunicationException, LicenseValidationException {
		ArrayImpl array = null;
		String arrayId = getArrayAccess().getArrayIdentifier(arrayWWN);
		// A null or empty identifier from the access layer means the WWN is unknown, and the
		// method returns null instead of calling the string overload.
		if (arrayId != null && !arrayId.isEmpty()) {
			array = getArray(arrayId);
		}
		return array;
	}

	List<WWN> getArrayPorts(ArrayImpl array)
			throws UnsupportedOperationException, ArrayCommunicationException {
		return array.getArrayPortWWNs();
	}

	/**
	 * Lists arrays in the order of getSupportedArrayTypes, then the repository order within each
	 * type. Each configured "Storage Array" entity is resolved through its "Unique Identifier"
	 * parameter, and each result is added exactly as getArray returns it.
	 */
	public List<ArrayImpl> getArrays()
			throws ArrayCommunicationException, LicenseValidationException {
		List<ArrayImpl> arrays = new ArrayList<>();
		for (ArrayType arrayType : getSupportedArrayTypes()) {
			List<RepositoryEntity> arrayEntities = RepositoryHelper.getConfiguredArrays(arrayType);
			for (RepositoryEntity arrayEntity : arrayEntities) {
				String arrayId = RepositoryHelper.getParameterValue(arrayEntity, "Unique Identifier");
				ArrayImpl array = getArray(arrayId);
				arrays.add(array);
			}
		}
		return arrays;
	}

	/**
	 * Called on every use rather than stored, so a subclass decides whether the same access object
	 * is reused.
	 */
	protected abstract ArrayAccess getArrayAccess();

	// managed arrays cached here are refreshed if any or all of them are no longer valid (arrays taken out
	// of management and back in.
	private List<? extends ManagedArray> configuredManagedArrays = null;

	/**
	 * The null-check, staleness check and reassignment all run under the instance lock, so two
	 * callers never rebuild concurrently. Callers receive the cached list itself, and the same
	 * list is shared until the next rebuild or refresh.
	 */
	public synchronized List<? extends ManagedArray> getConfiguredManagedArrays()
			throws ArrayCommunicationException {
		LoggingHelper.log(Severity.DEBUG, "Entering getConfiguredManagedArrays method", null, null);
		// Rebuilds when nothing is cached yet, or when validateManagedArraysUpToDate finds a
		// repository array whose configured pools no longer match the cached entries.
		if ((configuredManagedArrays == null) || !validateManagedArraysUpToDate(configuredManagedArrays)) {
			List<Map<ManagedArrayAttribute, List<String>>> managedArrayMaps = getArrayAccess().getManagedArrays();
			List<ManagedArray> managedArrays = new ArrayList<>(managedArrayMaps.size());
			for (Map<ManagedArrayAttribute, List<String>> managedArrayMap : managedArrayMaps) {
				String isAccessible = HelperMethods.getAttributeValue(managedArrayMap,
						ManagedArrayAttribute.IS_ACCESSIBLE);				
				// The comparison is exact and case-sensitive against "true", so a value such as
				// "TRUE" or a missing value leaves the array out of the cache.
				if(Boolean.TRUE.toString().equals(isAccessible)) {
					managedArrays.add(createManagedArray(managedArrayMap));
				}
			}
			// cache the list of accessible managed arrays
			configuredManagedArrays = managedArrays;
		}
		// The field cannot be null here, because it was either already set or was just assigned
		// the rebuilt list.
		LoggingHelper.log(Severity.DEBUG, "Leaving getConfiguredManagedArrays method", "The method returned :" + configuredManagedArrays.toString(), null);
		return configuredManagedArrays;
	}

	/**
	 * Returns false when the cached entries no longer reflect the repository. The first loop
	 * builds array identifier to pool ids, letting later entries replace earlier ones unless the
	 * later list is empty. For example, array A seen through server S1 with [p1] and through S2
	 * with [] keeps [p1]. Cached arrays that are absent from the repository never cause a false
	 * result.
	 */
	private boolean validateManagedArraysUpToDate(List<? extends ManagedArray> managedArrays) {
		Map<String, List<String>> poolsWithCV = new HashMap<>();
		for (ManagedArray mArray : managedArrays) {
			String arrayId = mArray.getArrayIdentifier();
			ArrayList<String> sPoolIds = mArray.getStoragePoolIds();
			// put returns the previous list for the same array, which lets an empty later entry be
			// undone on the next line.
			List<String> oldPoolIds = poolsWithCV.put(arrayId, sPoolIds);
			if (((sPoolIds == null) || (sPoolIds.size() == 0)) && (oldPoolIds != null)
					&& (oldPoolIds.size() > 0)) {
				poolsWithCV.put(arrayId, oldPoolIds);
			}
		}
		// gather arrays contained in CV
		List<RepositoryEntity> configuredArrays = new ArrayList<>();
		for (ArrayType supportedArrayType : getSupportedArrayTypes()) {
			configuredArrays.addAll(RepositoryHelper.getConfiguredArrays(supportedArrayType));
		}
		// compare arrays that should be managed to arrays that are in CV
		for (RepositoryEntity arrayEntity : configuredArrays) {
			// Assumes every configured array entity carries a "Unique Identifier" parameter with
			// at least one value, and that its first value is a String.
			String arrayId = (String) arrayEntity.getParameter("Unique Identifier").getValues().get(0);
			Map<String, String> pools = RepositoryHelper.getStorageArrayPoolAccess(arrayId);
			List<String> poolsInCV = poolsWithCV.get(arrayId);
			// Stale when the repository assigns pools to this array but the cache has none. For
			// example, repository pools {p1, p2} with a cached [] returns false.
			if (!pools.isEmpty() && ((poolsInCV == null) || (poolsInCV.isEmpty()))) {
				return false;
			} else if (poolsInCV != null && pools != null && Collections.disjoint(poolsInCV, pools.keySet())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Queries the given server with explicit credentials. Unlike getConfiguredManagedArrays, it
	 * neither filters out inaccessible arrays nor touches the cache.
	 */
	public List<ManagedArray> getManagedArrays(String managementServer, String userName, String password)
			throws ArrayCommunicationException {
		List<ManagedArray> managedArrays = new ArrayList<ManagedArray>();
		List<Map<ManagedArrayAttribute, List<String>>> managedArrayMaps = getArrayAccess().getManagedArrays(managementServer,
				userName, password);
		for (Map<ManagedArrayAttribute, List<String>> managedArrayMap : managedArrayMaps) {
			managedArrays.add(createManagedArray(managedArrayMap));
		}
		return managedArrays;
	}

	/**
	 * Each attribute read here with get(0) must be present in the map with at least one value. The
	 * array type and pool names come from a separate access-layer call keyed by the array
	 * identifier.
	 */
	private ManagedArray createManagedArray(Map<ManagedArrayAttribute, List<String>> managedArrayMap)
			throws ArrayCommunicationException {
		String managementServerName = managedArrayMap.get(ManagedArrayAttribute.MANAGEMENT_SERVER_NAME).get(0);
		String arrayId = managedArrayMap.get(ManagedArrayAttribute.ARRAY_IDENTIFIER).get(0);
		String arrayName = managedArrayMap.get(ManagedArrayAttribute.ARRAY_NAME).get(0);
		String activelyManaged = managedArrayMap.get(ManagedArrayAttribute.ACTIVELY_MANAGED).get(0);
		String model = managedArrayMap.get(ManagedArrayAttribute.ARRAY_MODEL).get(0);
		// valueOf requires the text to match an ArrayManagementType constant name exactly;
		// otherwise the unchecked IllegalArgumentException propagates to the caller.
		ArrayManagementType arrayManagementType = ArrayManagementType.valueOf(activelyManaged);
		ArrayType arrayType = getArrayAccess().getArrayType(arrayId);
		
		ArrayModel arrayModel = null;
		// The model is optional: a null or empty value gives a null ArrayModel, while any other
		// text must name a constant.
		if(null != model && !model.isEmpty()){
			arrayModel = ArrayModel.valueOf(model);
		}
		// The pool id list is passed on as read, and may be null if the attribute is absent.
		List<String> storagePoolIds = managedArrayMap.get(ManagedArrayAttribute.ARRAY_STORAGE_POOL_IDS);
		List<String> storagePoolNames = getArrayAccess().getStoragePoolNames(arrayId, storagePoolIds);
		return new ManagedArray(managementServerName, arrayId, arrayName,
				arrayManagementType, arrayType, arrayModel, storagePoolIds, storagePoolNames);
	}

	public void checkManagementConnection(String mgmtServer, String userName,
			String password) throws ArrayCommunicationException {
		getArrayAccess().checkManagementConnection(mgmtServer, userName, password);
	}

	// array types whose management servers are not dedicated override this
	// method and return false.
	public boolean isDedicatedManagementServers(ArrayType arrayType) {
		// With this default, getManagementServers, unconfigureManagedArrays and
		// unconfigureManagementServers throw for the type. removeArray also deletes each of the
		// array's managing server entities together with the array.
		return true;
	}

	// configures the managed arrays as well as management servers for the type.
	public void configureManagedArrays(ArrayType arrayType, List<ManagedArray> managedArrays, String mgmtServerUserName,
			String mgmtServerPassword) throws ArrayCommunicationException {
		// Both maps last only for this call. They make each server name add or update its entity
		// once, and each array name create its entity once, even if it repeats. For example,
		// (A,S1) then (A,S2) creates S1 and S2 and creates A linked to [S1]; the second pass then
		// appends S2 through addAssociations. The array name becomes the entity's "Unique
		// Identifier".
		Map<String, RepositoryEntity> addedMgmtServers = new HashMap<>();
		Map<String, RepositoryEntity> addedArrays = new HashMap<>();
		for (ManagedArray managedArray : managedArrays) {
			String arrayName = managedArray.getName();
			String arrayDisplayName = managedArray.getDisplayName();
			String managementServer = managedArray.getManagementServer();
			if (managementServer != null) {
				RepositoryEntity managementServerEntity = addedMgmtServers.get(managementServer);
				if (managementServerEntity == null) {
					// Every server named in this call gets the same login and password passed in.
					// An existing server has its stored credentials overwritten.
					managementServerEntity = addManagementServer(managementServer, mgmtServerUserName, mgmtServerPassword,
							arrayType);
					addedMgmtServers.put(managementServer, managementServerEntity);
				}

				if (!addedArrays.containsKey(arrayName)) {
					RepositoryEntity arrayEntity = addArray(arrayName, arrayDisplayName,
							Collections.singletonList(managementServerEntity), arrayType);

					addedArrays.put(arrayName, arrayEntity);
				}
				// Also runs right after addArray for the same server; addAssociations skips
				// entities already linked, so S1 is not listed twice.
				addAssociations(arrayName, Collections.singletonList(managementServer), arrayType);
			} else if (!addedArrays.containsKey(arrayName)) {
				// Arrays with no management server are created with an empty "Managing Servers"
				// list, or left untouched if already added earlier in this call.
				RepositoryEntity arrayEntity = addArray(arrayName, arrayDisplayName, Collections.<RepositoryEntity>emptyList(),
						arrayType);
				addedArrays.put(arrayName, arrayEntity);
			}
		}
	}

	// returns all known CV config management servers.
	public List<ArrayManagementServerImpl> getManagementServers(ArrayType arrayType) throws UnsupportedOperationException {
		// Listing servers is only supported for types whose management servers are not dedicated.
		if (isDedicatedManagementServers(arrayType)) {
			throw new UnsupportedOperationException();
		}
		// Each server entity is mapped through its "Host Name" parameter to an
		// ArrayManagementServerImpl tied to this factory.
		List<RepositoryEntity> configuredMgmtServers = RepositoryHelper.getConfiguredArrayManagementServers(arrayType);
		List<ArrayManagementServerImpl> mgmtServers = new ArrayList<ArrayManagementServerImpl>(configuredMgmtServers.size());
		for (RepositoryEntity configuredMgmtServer : configuredMgmtServers) {
			String hostName = RepositoryHelper.getParameterValue(configuredMgmtServer, "Host Name");
			mgmtServers.add(ArrayManagementServerImpl.getManagementServer(hostName, this));
		}
		return mgmtServers;
	}

	// get managed arrays from the array access and return them organized by the
	// management server they are configured thru.
	Map<String, List<ManagedArray>> getManagedArraysByManagementServer() throws ArrayCommunicationException {
		// Works from the cached list, so it may trigger a rebuild. A null server name becomes a
		// HashMap key like any other, and each list keeps the cached order.
		List<? extends ManagedArray> managedArrays = getConfiguredManagedArrays();
		Map<String, List<ManagedArray>> managedArraysByMgmtServer = new HashMap<>();
		for (ManagedArray managedArray : managedArrays) {
			String mgmtServer = managedArray.getManagementServer();
			List<ManagedArray> managedArraysOnMgmtServer = managedArraysByMgmtServer.get(mgmtServer);
			if (managedArraysOnMgmtServer == null) {
				managedArraysOnMgmtServer = new ArrayList<>();
				managedArraysByMgmtServer.put(mgmtServer, managedArraysOnMgmtServer);
			}
			managedArraysOnMgmtServer.add(managedArray);
		}
		return managedArraysByMgmtServer;
	}

	// get managed arrays from the array access and return them organized by the
	// array identifier.
	Map<String, List<ManagedArray>> getManagedArraysByArrayIdentifier() throws ArrayCommunicationException {
		// The same array reached through several management servers yields one list with several
		// entries under its identifier.
		List<? extends ManagedArray> managedArrays = getConfiguredManagedArrays();
		Map<String, List<ManagedArray>> managedArraysByIdentifier = new HashMap<>();
		for (ManagedArray managedArray : managedArrays) {
			String arrayId = managedArray.getArrayIdentifier();
			List<ManagedArray> managedArraysOnMgmtServer = managedArraysByIdentifier.get(arrayId);
			if (managedArraysOnMgmtServer == null) {
				managedArraysOnMgmtServer = new ArrayList<>();
				managedArraysByIdentifier.put(arrayId, managedArraysOnMgmtServer);
			}
			managedArraysOnMgmtServer.add(managedArray);
		}
		return managedArraysByIdentifier;
	}

	/**
	 * Not gated on isDedicatedManagementServers, and it does not clear the managed-array cache.
	 */
	public void unconfigureArrays(ArrayType arrayType, List<Array> arrays) {
		for (Array array : arrays) {
			removeArray(array.getName(), arrayType);
		}

	}

	// Map contains arrays as keys and their management servers as values.
	public void unconfigureManagedArrays(ArrayType arrayType, Map<Array, List<ArrayManagementServer>> unconfigArrayMap)
			throws UnsupportedOperationException {
		// Removes only the links between each array and the listed servers; both the array and the
		// server entities stay in the repository.
		if (isDedicatedManagementServers(arrayType)) {
			throw new UnsupportedOperationException();
		}
		for (Map.Entry<Array, List<ArrayManagementServer>> entry : unconfigArrayMap.entrySet()) {
			String arrayName = entry.getKey().getName();
			List<String> managementServers = new ArrayList<>();
			for (ArrayManagementServer managementServer : entry.getValue()) {
				managementServers.add(managementServer.getServerName());
			}
			removeAssociations(arrayName, managementServers, arrayType);
		}
	}

	public void unconfigureManagementServers(ArrayType arrayType, List<ArrayManagementServer> mgmtServers)
			throws UnsupportedOperationException {
		if (isDedicatedManagementServers(arrayType)) {
			throw new UnsupportedOperationException();
		}
		// Servers with no repository entity for this type resolve to null, and
		// removeManagementServer skips them.
		for (ArrayManagementServer mgmtServer : mgmtServers) {
			String hostName = mgmtServer.getServerName();
			RepositoryEntity mgmtServerEntity = RepositoryHelper.getArrayManagementServerEntity(hostName, arrayType);
			removeManagementServer(mgmtServerEntity, arrayType);
		}
	}

	// validates the given license key through LicenseValidation
	public String validateArrayLicense(String license) throws LicenseValidationException {
		return LicenseValidation.validateLicense(license);
	}

	public void refresh() {
		// The access layer and the class-level refresh calls run outside the lock; only clearing
		// the cached field is synchronized. The next getConfiguredManagedArrays call therefore
		// rebuilds the cache.
		getArrayAccess().refresh();
		ArrayImpl.refresh();
		ArrayPortImpl.refresh();
		ArrayStoragePoolImpl.refresh();
		ArrayDiskImpl.refresh();
		synchronized (this) {
			configuredManagedArrays = null;
		}
	}

	@Override
	public List<ArrayType> getSupportedArrayTypes() {
		return getArrayAccess().getSupportedArrayTypes();
	}

	public Map<ArraySCSIVendorId, List<ArraySCSIProductId>> getSupportedSCSIVendorProducts() {
		return getArrayAccess().getSupportedSCSIVendorProducts();
	}

	/**
	 * The arrayType argument is not passed on, here and in the other getSupported methods, so
	 * every type receives whatever list the single access layer reports.
	 */
	public List<ArrayAttribute> getSupportedArrayAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedArrayAttributes();
	}

	public List<ArrayDiskAttribute> getSupportedArrayDiskAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedArrayDiskAttributes();
	}

	public List<ArrayStoragePoolAttribute> getSupportedStoragePoolAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedStoragePoolAttributes();
	}

	public List<ArrayControllerAttribute> getSupportedArrayControllerAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedArrayControllerAttributes();
	}

	public List<ArrayDiskReplicaAttribute> getSupportedArrayDiskReplicaAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedArrayDiskReplicaAttributes();
	}

	public List<ArrayDiskAttribute> getSupportedCreateArrayDiskAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedCreateArrayDiskAttributes();
	}

	public List<ArrayHostGroupAttribute> getSupportedCreateHostGroupAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedCreateHostGroupAttributes();
	}

	public List<ArrayHostGroupAttribute> getSupportedHostGroupAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedHostGroupAttributes();
	}

	public List<ArrayManagementServerAttribute> getSupportedMgmtServerAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedMgmtServerAttributes();
	}

	public List<ArrayDiskAttribute> getSupportedModifyArrayDiskAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedModifyArrayDiskAttributes();
	}

	public List<ArrayHostGroupAttribute> getSupportedModifyHostGroupAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedModifyHostGroupAttributes();
	}

	public List<? extends ArrayAlarm> getArrayAlarms(List<String> arrayIdentifiers) {
		return getArrayAccess().getArrayAlarms(arrayIdentifiers);
	}

	/**
	 * Refreshes only the given identifiers in the access layer and clears their changeable data. A
	 * failed lookup is logged and the loop moves on. The whole managed-array cache is still
	 * dropped afterwards, not just the entries for these arrays.
	 */
	public void refresh(List<String> fullArrayIDs) {
		getArrayAccess().refresh(fullArrayIDs);
		for(String arrayIdentifier : fullArrayIDs) {
			try{
				ArrayImpl arrayImpl = getArray(arrayIdentifier);
				if(null != arrayImpl) {
					arrayImpl.clearChangeableData();
				}	
			} catch(ArrayCommunicationException e) {
				LoggingHelper.log(Severity.ERROR, e.getMessage(), "ArrayFactoryImpl:refresh()", null);
			} catch(LicenseValidationException e) {
				LoggingHelper.log(Severity.ERROR, e.getMessage(), "ArrayFactoryImpl:refresh()", null);
			}	
		}
		synchronized (this) {
			configuredManagedArrays = null;
		}
	}

	/**
	 * First looks up repository entities by name and collects their non-null "Unique Identifier"
	 * values. If none are found, whether because no entities exist or none has an identifier, it
	 * falls back to scanning every configured array by display name.
	 */
	public List<? extends Array> getArraysByName(String arrayName)
			throws ArrayCommunicationException, LicenseValidationException {
		List<String> identifiers = null;		
		List<RepositoryEntity> arrayEntities = RepositoryHelper.getArrayEntities(arrayName);
		if (arrayEntities != null && !arrayEntities.isEmpty()) {
			identifiers = new ArrayList<>();
			for (RepositoryEntity arrayEntity : arrayEntities) {
				String id = RepositoryHelper.getParameterValue(arrayEntity, "Unique Identifier");
				if (id != null) {
					identifiers.add(id);
				}
			}
		}
		List<Array> arrayList = new ArrayList<>();	
		if (identifiers != null && !identifiers.isEmpty()) {
			for (String identifier : identifiers) {
				if (getArray(identifier) != null) {
					arrayList.add(getArray(identifier));
				}
			}
		} else {
			List<? extends Array> arrays = this.getArrays();
			for (Array array : arrays) {					
					// A null arrayName matches every array, so the fallback then returns the full
					// result of getArrays.
					if (arrayName == null || array.getDisplayName().equals(arrayName)) {
						arrayList.add(array);
					}				
			}
		}			

		return arrayList;
	}

	// add the array with the specified identifier and name, associated with the
	// specified management servers.
	protected RepositoryEntity addArray(String arrayName, String arrayDisplayName, List<RepositoryEntity> mgmtServers,
			ArrayType arrayType) {
		// For an existing entity, only "Display Name" is rewritten; its managing servers and type
		// are left as they were. Otherwise it creates a "Storage Array" entity whose entity name
		// and "Unique Identifier" are both arrayName.
		RepositoryFactory repositoryFactory = FactoryAccess.getInstance().getRepositoryFactory();
		RepositoryEntity arrayEntity = RepositoryHelper.getArrayEntity(arrayName, arrayType);
		if (arrayEntity != null) {
			// update array display name
			RepositoryEntityParameter displayNameParameter = arrayEntity.getParameter("Display Name");
			displayNameParameter.setValues(Collections.singletonList(arrayDisplayName));
		} else {
			RepositoryEntityType entityType;
			RepositoryEntityTypeParameter idParameter;
			RepositoryEntityTypeParameter dispNameParameter;
			RepositoryEntityTypeParameter mgmtServerParameter;
			RepositoryEntityTypeParameter arrayTypeParameter;
			entityType = repositoryFactory.getEntityTypeByName("Storage Array");
			idParameter = entityType.getParameter("Unique Identifier");
			dispNameParameter = entityType.getParameter("Display Name");
			mgmtServerParameter = entityType.getParameter("Managing Servers");
			arrayTypeParameter = entityType.getParameter("Array Type");
			Map<RepositoryEntityTypeParameter, List<? extends Object>> parameters = new HashMap<>();
			parameters.put(idParameter, Collections.singletonList(arrayName));
			parameters.put(dispNameParameter, Collections.singletonList(arrayDisplayName));
			// Copies the caller's server list into a new list for the repository parameter.
			parameters.put(mgmtServerParameter, new ArrayList<>(mgmtServers));
			parameters.put(arrayTypeParameter, Collections.singletonList(arrayType.toString()));
			try {
				// If another thread adds the same entity first, NotUniqueException leads to
				// re-reading the entity, so the caller still receives it.
				arrayEntity = repositoryFactory.addEntity(arrayName, null, entityType, parameters);
			} catch (NotUniqueException ex) {
				// ignore; the entity was added while this thread was executing
				// add.
				arrayEntity = RepositoryHelper.getArrayEntity(arrayName, arrayType);
			}
		}
		return arrayEntity;
	}

	// add the mgmt server for the specified user name and password, or update
	// the
	// login name and password of an existing management server.
	protected RepositoryEntity addManagementServer(String name, String loginName, String password, ArrayType arrayType) {
		// For an existing server, it overwrites only "Login Name" and "Password". A new "Storage
		// Array Manager" entity is named by, and has its "Host Name" set to, the server name. A
		// concurrent add is handled as in addArray.
		RepositoryFactory repositoryFactory = FactoryAccess.getInstance().getRepositoryFactory();
		RepositoryEntity arrayMgmtServerEntity = RepositoryHelper.getArrayManagementServerEntity(name, arrayType);
		if (arrayMgmtServerEntity != null) {
			RepositoryEntityParameter loginNameParameter = arrayMgmtServerEntity
					.getParameter("Login Name");
			RepositoryEntityParameter passwordParameter = arrayMgmtServerEntity
					.getParameter("Password");
			loginNameParameter.setValues(Collections.singletonList(loginName));
			passwordParameter.setValues(Collections.singletonList(password));
		} else {
			RepositoryEntityType entityType;
			RepositoryEntityTypeParameter hostNameParameter;
			RepositoryEntityTypeParameter loginNameParameter;
			RepositoryEntityTypeParameter passwordParameter;
			RepositoryEntityTypeParameter arrayTypeParameter;
			entityType = repositoryFactory.getEntityTypeByName("Storage Array Manager");
			hostNameParameter = entityType.getParameter("Host Name");
			loginNameParameter = entityType.getParameter("Login Name");
			passwordParameter = entityType.getParameter("Password");
			arrayTypeParameter = entityType.getParameter("Array Type");
			Map<RepositoryEntityTypeParameter, List<? extends Object>> parameters = new HashMap<>();
			parameters.put(hostNameParameter, Collections.singletonList(name));
			parameters.put(loginNameParameter, Collections.singletonList(loginName));
			parameters.put(passwordParameter, Collections.singletonList(password));
			parameters.put(arrayTypeParameter, Collections.singletonList(arrayType.toString()));
			try {
				arrayMgmtServerEntity = repositoryFactory.addEntity(name, null, entityType, parameters);
			} catch (NotUniqueException ex) {
				// ignore; the entity was added while this thread was executing
				// add.
				arrayMgmtServerEntity = RepositoryHelper.getArrayManagementServerEntity(name, arrayType);
			}
		}
		return arrayMgmtServerEntity;
	}

	/**
	 * A null entity is ignored; arrayType is not used.
	 */
	private void removeManagementServer(RepositoryEntity mgmtServerEntity, ArrayType arrayType) {
		if (mgmtServerEntity != null) {
			RepositoryFactory repositoryFactory = FactoryAccess.getInstance().getRepositoryFactory();
			repositoryFactory.removeCVServerEntity(mgmtServerEntity);
		}
	}

	/**
	 * Does nothing if the array entity is not found. For dedicated types, the managing servers are
	 * read from the array entity and removed before the array itself, while the link can still be
	 * followed.
	 */
	private void removeArray(String arrayName, ArrayType arrayType) {
		RepositoryEntity arrayEntity = RepositoryHelper.getArrayEntity(arrayName, arrayType);
		if (arrayEntity != null) {
			RepositoryFactory repositoryFactory = FactoryAccess.getInstance().getRepositoryFactory();
			if (isDedicatedManagementServers(arrayType)) {
				List<RepositoryEntity> mgmtServerEntities = RepositoryHelper.getManagingServersforArray(arrayEntity);
				for (RepositoryEntity mgmtServerEntity : mgmtServerEntities) {
					removeManagementServer(mgmtServerEntity, arrayType);
				}
			}
			repositoryFactory.removeEntity(arrayEntity);
		}
	}

	/**
	 * Names with no server entity for this type are skipped. If none resolve, or the array is
	 * missing, the links stay unchanged. Otherwise the existing list minus those entities is
	 * written back, and removeAll drops every equal occurrence.
	 */
	private void removeAssociations(String arrayName, List<String> mgmtServerNames, ArrayType arrayType) {
		List<RepositoryEntity> manMgtServerEntities = new ArrayList<>(mgmtServerNames.size());
		for (String mgmtServerName : mgmtServerNames) {
			// check is it valid entity
			RepositoryEntity mgmtServerEntity = RepositoryHelper.getArrayManagementServerEntity(mgmtServerName, arrayType);
			if (mgmtServerEntity != null) {
				manMgtServerEntities.add(mgmtServerEntity);
			}
		}
		RepositoryEntity arrayEntity = RepositoryHelper.getArrayEntity(arrayName, arrayType);
		if (manMgtServerEntities.size() > 0 && arrayEntity != null) {
			RepositoryEntityParameter mgmtServersParam = arrayEntity.getParameter("Managing Servers");
			List<RepositoryEntity> existingManMgtServerEntities = mgmtServersParam.getEntities();
			List<RepositoryEntity> newManMgtServerEntities = new ArrayList<>(existingManMgtServerEntities);

			newManMgtServerEntities.removeAll(manMgtServerEntities);
			mgmtServersParam.setEntities(newManMgtServerEntities);
		}
	}

	/**
	 * Appends only resolved servers not already linked. For example, existing [S1] with request
	 * [S1, S2] becomes [S1, S2]. Nothing is written when no name resolves or the array entity is
	 * missing.
	 */
	private void addAssociations(String arrayName, List<String> mgmtServerNames, ArrayType arrayType) {
		List<RepositoryEntity> manMgtServerEntities = new ArrayList<>(mgmtServerNames.size());
		for (String mgmtServerName : mgmtServerNames) {
			RepositoryEntity mgmtServerEntity = RepositoryHelper.getArrayManagementServerEntity(mgmtServerName, arrayType);
			if (mgmtServerEntity != null) {
				manMgtServerEntities.add(mgmtServerEntity);
			}
		}
		RepositoryEntity arrayEntity = RepositoryHelper.getArrayEntity(arrayName, arrayType);
		if (manMgtServerEntities.size() > 0 && arrayEntity != null) {
			RepositoryEntityParameter mgmtServersParam = arrayEntity.getParameter("Managing Servers");
			List<RepositoryEntity> existingManMgtServerEntities = mgmtServersParam.getEntities();
			List<RepositoryEntity> newManMgtServerEntities = new ArrayList<>(existingManMgtServerEntities);

			manMgtServerEntities.removeAll(newManMgtServerEntities);
			newManMgtServerEntities.addAll(manMgtServerEntities);
			mgmtServersParam.setEntities(newManMgtServerEntities);
		}
	}

	/**
	 * As with the other getSupported methods, the arrayType argument is not passed on.
	 */
	public List<ArrayReplicaGroupAttribute> getSupportedArrayReplicaGroupAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedArrayReplicaGroupAttributes();
	}

	public List<ArrayReplicaGroupAttribute> getSupportedModifyReplicaGroupAttributes(ArrayType arrayType) {
		return getArrayAccess().getSupportedModifyReplicaGroupAttributes();
	}

}
