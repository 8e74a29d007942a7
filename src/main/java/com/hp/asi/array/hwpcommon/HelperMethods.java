package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayController;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.ArrayDiskPresentationPath;
import com.hp.asi.core.api.array.ArrayFactory;
import com.hp.asi.core.api.array.DiskPropertyType;
import com.hp.asi.core.api.array.attributes.ManagedArrayAttribute;
import com.hp.asi.core.api.array.enums.ArrayManagementType;
import com.hp.asi.core.api.array.enums.ArrayReplicationStatus;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.Severity;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.api.repository.RepositoryEntity;
import com.hp.asi.core.impl.operational.ApplicationConfiguration;
import com.hp.asi.core.impl.operational.FactoryAccess;
import com.hp.asi.core.util.Encryptor;
import com.hp.asi.core.util.LoggingHelper;
import com.hp.asi.core.util.RepositoryHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class HelperMethods {

	// Below are the correlated parameter names for various array properties
	// stored in a repository.
	public static final String MGMT_SERVER_HOSTNAME = "Host Name";
	public static final String MGMT_SERVER_USERNAME = "Login Name";
	public static final String MGMT_SERVER_PASSWORD = "Password";
	public static final String ARRAY_ID = "Unique Identifier";
	public static final String ARRAY_NAME = "Display Name";
	
	private static final String ARRAY_TRACE_PROPERTY = "array.trace";
	private static final String ARRAY_TRACE_PROPERTY_ALL = "ALL";
	private static final String ARRAY_TRACE_PROPERTY_NONE = "NONE";
		
	/**
	 * Check whether tracing is enabled for any of the specified array types
	 * 
	 * @param types array types to check against
	 * @return true if tracing enabled, false otherwise
	 */
	public static boolean isTraceEnabled(List<ArrayType> types) {
		// Global tracing enables every type, whatever array.trace says.
		if (LoggingHelper.isTraceEnabled()) {
			return true;
		}
		
		String traceProp = ApplicationConfiguration.getProperty(ARRAY_TRACE_PROPERTY, ARRAY_TRACE_PROPERTY_NONE);
		if (traceProp == null) {
			return false;
		}
		
		traceProp = traceProp.trim();
		// ALL must match exactly, case included, after trimming. Single type names below are
		// compared ignoring case.
		if (traceProp.equals(ARRAY_TRACE_PROPERTY_ALL)) {
			return true;
		}
		
		// Entries may be separated by '|', ',' or ';', so "A|b; C" yields three names, and each is
		// trimmed before comparison.
		String[] tracedTypeNames = traceProp.split("[|,;]");
		for (ArrayType type : types) {
			String typeName = type.toString();
			for (int i = 0; i < tracedTypeNames.length; i++) {
				if (typeName.equalsIgnoreCase(tracedTypeNames[i].trim())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	//--------------------------------------------------------------------------
	// Data format conversion
	//--------------------------------------------------------------------------
	
	/**
	 * Convert given list of strings to array of strings
	 * 
	 * @param list list to convert
	 * @return string array
	 */
	public static String[] toArray(List<String> list) {
		if (list == null) {
			return null;
		}
		
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Convert given array of strings to list of strings
	 * 
	 * @param array array to convert
	 * @return string list
	 */
	public static List<String> toList(String[] array) {
		if (array == null) {
			return null;
		}
		
		// A fixed-size view backed by the array: add and remove throw, and writes show through in
		// both directions.
		return Arrays.asList(array);
	}
	
	//--------------------------------------------------------------------------
	
	/**
	 * Given an ip address or fully qualified domain name, return an ip address
	 * 
	 * @param hostname
	 *            which can be an ipv4 address or fqdn
	 * @return an ipv4 ip address
	 */
	public static String getIPAddress(String hostname) {
		String ip = null;
		// Only the shape is matched, four groups of one to three digits, so such input is returned
		// as given without any lookup.
		if (hostname.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {
			ip = hostname;
		} else {
			try {
				byte[] b = InetAddress.getByName(hostname).getAddress();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < b.length; i++) {
					if (i > 0) {
						sb.append(".");
					}
					// Masks the signed byte to 0-255, for example -64 becomes 192. An IPv6 result
					// gives sixteen dot-separated groups.
					sb.append(b[i] & 0xFF);
				}
				ip = sb.toString();
			} catch (UnknownHostException e) {
				// Returns null when the name cannot be resolved.
				LoggingHelper.logException("Could not resolve hostname " + hostname + " to ip address.", e);
			}
		}
		return ip;
	}

	/**
	 * Given an ip address or fully qualified domain name, return a fully
	 * qualified domain name
	 * 
	 * @param hostname
	 *            which can be an ipv4 address or fqdn
	 * @return a fully qualified domain name
	 */
	public static String getHostname(String hostname) {
		if (hostname.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {
			String fqdn = null;
			try {
				// Returns null when getByName throws. A non-numeric name is returned unchanged
				// with no lookup.
				fqdn = InetAddress.getByName(hostname).getHostName();
			} catch (UnknownHostException e) {
				LoggingHelper.logException("Could not resolve ip address " + hostname + " to hostname.", e);
			}
			return fqdn;
		} else {
			return hostname;
		}
	}
	
	/**
	 * Gets list of array disk objects for the given disk identifiers
     * @param arrayImpl array impl object
     * @param diskIdentifiers array disk identifiers
	 * @return array disk list
     * @throws ArrayCommunicationException if unrecoverable communication failure has occurred with the array
	 */
	public static List<? extends ArrayDisk> getDisks(ArrayImpl arrayImpl, String[] diskIdentifiers) throws ArrayCommunicationException {
		// A null identifier array gives null, not an empty list.
		if (diskIdentifiers == null) {
			return null;
		}

		return ArrayDiskImpl.getArrayDisks(arrayImpl, toList(diskIdentifiers));
	}
	
	//--------------------------------------------------------------------------
	// Methods to ensure array methods are published with unique disks across methods 
	// in case of multithreading
	//--------------------------------------------------------------------------
	
	/**
	 * Lock the given disks preventing them from being used by other simultaneous operations.
	 * If someone already has a lock on one of the disks, wait until they are
	 * completely unlocked.
	 * 
	 * @param diskIds ids of disks to lock
	 * @param locks set used to lock disk ids
	 */
	public static void lockDisks(Collection<String> diskIds, Set<String> locks) {
		// A copy, because doLock shrinks this set as disks are acquired and the caller's
		// collection must not change.
		Set<String> disksToLock = new HashSet<String>(diskIds);
		while (!doLock(disksToLock, locks)) {
			synchronized (locks) {
				try {
					// Woken by notifyAll in unlockDisks, or after at most 10000 ms, and then tries
					// again. An interrupt only causes another attempt.
					locks.wait(1000 * 10); //10 seconds
				} catch (InterruptedException e) {}
			}
		}
	}
	
	/**
	 * Unlock the given disks allowing them to used by other simultaneous operations.
	 * 
	 * @param diskIds ids of disks to unlock
	 * @param locks set used to lock disk ids
	 */
	public static void unlockDisks(Collection<String> diskIds, Set<String> locks) {
		// Ids that are not currently held are ignored. Every waiter is woken so each can check
		// again whether its remaining disks are free.
		locks.removeAll(diskIds);
		synchronized (locks) {
			locks.notifyAll();
		}
	}
	
	/**
	 * Takes the requested disks that are free now, in descending order down to the first one held
	 * elsewhere, and removes them from disksToLock, so later
	 * attempts only wait for the rest. It returns true only once every remaining id is free, and
	 * then disksToLock ends up empty. The locks set is the shared monitor that both this method
	 * and the waiters in lockDisks use.
	 */
	private synchronized static boolean doLock(Set<String> disksToLock, Set<String> locks) {
		synchronized (locks) {
			if (Collections.disjoint(locks, disksToLock)) {
				locks.addAll(disksToLock);
				disksToLock.clear();
				return true;
			}
			
			// lock, in descending order, the disks that are free down to the first one held
			// elsewhere, so two callers never each hold a disk the other waits for; keep the rest
			// for the next attempt
			Set<String> freeDisks = new HashSet<String>();
			for (String diskId : new TreeSet<String>(disksToLock).descendingSet()) {
				if (locks.contains(diskId))
					break;
				freeDisks.add(diskId);
			}
			locks.addAll(freeDisks);
			disksToLock.removeAll(freeDisks);
			return false;
		}
	}
	
	/** Remove the specified disk id from the ids remaining if present. */
	public static boolean checkForLock(String diskId, List<String> disksToLock) throws ArrayCommunicationException {
		// Removes only the first matching id. Returning right after the removal means the iterator
		// is never advanced past a structural change.
		for (String s : disksToLock) {
			if (diskId.equals(s)) {
				disksToLock.remove(s);
				return true;
			}
		}
		
		return false;
	}
	
	//--------------------------------------------------------------------------
	// Conversions between various object types
	//--------------------------------------------------------------------------
	
	/**
	 * Given a list of presentations, return the array of disk identifiers
	 * @param presentations
	 * @return an array of disk identifiers
     * @throws ArrayCommunicationException if unrecoverable communication failure has occurred with the array
	 */
	public static String[] getDisksFromPresentations(List<? extends ArrayDiskPresentationPath> presentations) throws ArrayCommunicationException{
		// One identifier per presentation, in list order.
		String[] disks = new String[presentations.size()];
		for(int x = 0; x < presentations.size(); x++){
			disks[x] = presentations.get(x).getArrayDisk().getDiskIdentifier();
		}
		return disks;
	}

	/**
	 * Given a list of WWNs return an array of WWN string repesentations
	 * @param wwns
	 * @return an array of WWN strings
	 */
	public static String[] getHostWWNs(List<? extends WWN> wwns){
		String[] wwnstr = new String[wwns.size()];
		for(int x = 0; x < wwns.size(); x++){
			wwnstr[x] = wwns.get(x).toString();
		}
		return wwnstr;
	}

	/**
	 * Given an array of copyProgress integeres returns a list of Integers
	 * of the int values.
	 * @param progress
	 * @return a list of Integers
	 */
	public static List<Integer> getCopyProgresses(int[] progress){
		List<Integer> progIntegers = new ArrayList<Integer>();
		for(int i : progress){
			progIntegers.add(new Integer(i));
		}
		return progIntegers;
	}

	/**
	 * Given a list of Array Disks return a String that holds specific
	 * identifiers and format
	 * @param disks
	 * @return a string of disk info
	 */
	public static String getStringDisks(List<? extends ArrayDisk> disks){
		if(disks == null || disks.size() == 0){
			return "";
		}
		String disksStr = "";
		// Disks whose identifiers cannot be read are left out of the string.
		for(ArrayDisk disk : disks){
			try{
				disksStr += disk.getDiskIdentifier() + " - " + disk.getIdentifier() + ", ";
			}
			catch(ArrayCommunicationException e){

			}
		}
		// Drops the trailing ", ", so "d1 - a, d2 - b, " becomes "d1 - a, d2 - b". Empty when no
		// identifier could be read.
		return disksStr.isEmpty() ? disksStr : disksStr.substring(0, disksStr.length() - 2);
	}

	/**
	 * Given an array of Strings, return a comma separated String of them
	 * @param strings
	 * @return the joined strings
	 */
	public static String stringArrayToString(String[] strings){
		if(strings.length == 0){
			return "";
		}
		String s = "";
		for(String st : strings){
			s += st + ", ";
		}
		// Drops the trailing ", ". Null elements appear as "null".
		return s.substring(0, s.length() - 2);
	}

	/**
	 * Given a list of Integers, return a String that holds the int list
	 * @param ints
	 * @return the comma separated ints
	 */
	public static String intListToString(List<Integer> ints){
		if(ints.size() == 0){
			return "";
		}
		String s = "";
		// Unboxing throws NullPointerException on a null element.
		for(int i : ints){
			s += i + ", ";
		}
		return s.substring(0, s.length() - 2);
	}

	/**
	 * Given a list of Longs, return a String that holds the long list
	 * @param longs
	 * @return the comma separated longs
	 */
	public static String longListToString(List<Long> longs){
		if(longs.size() == 0){
			return "";
		}
		String s = "";
		// Unboxing throws NullPointerException on a null element.
		for(long l : longs){
			s += l + ", ";
		}
		return s.substring(0, s.length() - 2);
	}

	/**
	 * Given a list of Longs, return a String array that holds the string representation of the longs
	 * @param longs the list of longs
	 * @return an array of strings
	 */
	public static String[] longListToStringArray(List<Long> longs){
		String[] lstring = new String[longs.size()];
		for(int x = 0; x < longs.size(); x++){
			lstring[x] = longs.get(x).toString();
		}
		return lstring;
	}

	/**
	 * Given an array of longs, return a List of Longs
	 * @param longs the array of longs
	 * @return the Longs within a list
	 */
	public static List<Long> longArrayToLongList(long[] longs){
		// An empty input gives null, not an empty list.
		if(longs.length == 0){
			return null;
		}
		List<Long> llist = new ArrayList<Long>();
		for(int i = 0; i < longs.length; i++){
			llist.add(longs[i]);
		}
		return llist;
	}

	/**
	 * Return a sorted copy of the given disk ids.
	 * @param disks
	 * @return the sorted disk ids
	 */
	public static String[] sortDisks(String[] disks) {
		// Sorts a copy, so the caller's array keeps its order.
		String[] copy = Arrays.copyOf(disks, disks.length);
		Arrays.sort(copy);
		return copy;
	}

	/**
	 * Return the disk ids and there corresponding pair status given the set of disks and set of status objects.
	 * 
	 * @param disks
	 * @param status
	 * @return a disk ID to pair status mapping in a string format
	 */
	public static String getDiskPairStatusString(List<? extends ArrayDisk> disks, List<? extends ArrayReplicationStatus> status){
		String s = "";
		// Disks and statuses are paired by index. If the sizes differ, the result is an empty
		// string.
		if(disks.size() == status.size()){
			for(int x = 0; x < disks.size(); x++){
				try {
					s +=  disks.get(x).getDiskIdentifier() + " - " + status.get(x).toString();

				} catch (ArrayCommunicationException e) {
					// The status is still reported for a disk whose identifier cannot be read.
					s += "Unable to retrieve disk identifer " + " - " + status.get(x).toString();
				}
				if(x+ 1 < disks.size()){
					s += ", ";
				}
			}
		}
		return s;
	}

	/**
	 * Get the location of the logs directory as the full path.
	 * 
	 * @return the full path to the logs directory
	 */
	public static String getLogDir(){
		// Logging.dir takes precedence. Otherwise the ProgramDirectory system property must be
		// set, because new File(null) throws NullPointerException.
		String logDirString = ApplicationConfiguration.getProperty("Logging.dir");
		File logDir = null;
		if (logDirString != null) {
			logDir = new File(logDirString);
		} else {
			File baseDir = new File(System.getProperty("ProgramDirectory"));
			logDir = new File(baseDir, "logs");
		}
		return logDir.getAbsolutePath();
	}

	/**
	 * Given an array of encrypted passwords, decrypt the passwords and return a new array.
	 * 
	 * @param encryptedPassword
	 * @return an array of decrypted passwords
	 */
	public static String[] getDecryptedPasswords(String[] encryptedPassword){
		// The result has the same length and order as the input. An entry that fails to decrypt
		// stays null.
		String[] decryptedPasswords = new String[encryptedPassword.length];
		for(int x = 0; x < decryptedPasswords.length; x++){
			try {
				decryptedPasswords[x] = Encryptor.getInstance().decrypt(encryptedPassword[x]);
			} catch (InvalidKeyException e) {
				HelperMethods.LogException("InvalidKeyException",
					"Invalid decryption key encountered while decrypting passwords.",
					e.getClass().getName() + " from " + "Encryptor: " + e.getMessage(), e, new Object[]{encryptedPassword});

			} catch (BadPaddingException e) {
				HelperMethods.LogException("BadPaddingException",
					"Bad padding encountered while decrypting passwords.",
					e.getClass().getName() + " from " + "Encryptor: " + e.getMessage(), e, new Object[]{encryptedPassword});

			} catch (IllegalBlockSizeException e) {
				HelperMethods.LogException("IllegalBlockSizeException",
					"IllegalBlockSizeException encountered while decrypting passwords.",
					e.getClass().getName() + " from " + "Encryptor: " + e.getMessage(), e, new Object[]{encryptedPassword});

			} 
		}
		return decryptedPasswords;
	}

	/**
	 * Utility method to get a list of configured array unique identifiers
	 * for the given array type.
	 * @return a list of array identifiers
	 */
	public static List<String> getConfiguredArrays(ArrayType type) {
		List<String> arrayIds = new ArrayList<String>();
		List<RepositoryEntity> arrays = RepositoryHelper.getConfiguredArrays(type);
		for (RepositoryEntity array : arrays) {
			String arrayId = RepositoryHelper.getParameterValue(array,
					HelperMethods.ARRAY_ID);
			// Identifiers are added as read, so a null or repeated identifier appears in the list
			// as is.
			arrayIds.add(arrayId);
		}
		return arrayIds;
	}

	/**
	 * Utility method to get a map of configured array identifiers and names
	 * for the given array type.
	 * 
	 * @param type ArrayType
	 * @return a map of array identifiers and there display names
	 */
	public static Map<String, String> getConfiguredArrayIdentifiersAndNames(ArrayType type) {
		Map<String, String> configuredArrays = new HashMap<String, String>();

		List<RepositoryEntity> arrays = RepositoryHelper.getConfiguredArrays(type);
		if(arrays != null && !arrays.isEmpty()){
			for(RepositoryEntity array: arrays){
				String arrayId = RepositoryHelper.getParameterValue(array,
						HelperMethods.ARRAY_ID);
				String arrayName = RepositoryHelper.getParameterValue(array, HelperMethods.ARRAY_NAME);
				// Arrays without an identifier are dropped. For a repeated identifier, the later
				// name wins, and a name may be null.
				if(arrayId != null){
					configuredArrays.put(arrayId, arrayName);
				}
			}
			return configuredArrays;
		}
		return configuredArrays;
	}

	/**
	 * Utility method to get a map of management server details (i.e., host name, user name
	 * and password) for the given array identifier.
	 * @return a map of management servers keyed by type (i.e., host name, user name,
	 * password)
	 */
	public static Map<String, List<String>> getManagementServersOfArray(String arrayId, ArrayType type) {
		Map<String, List<String>> managementServersMap = new HashMap<String, List<String>>();
		RepositoryEntity array = RepositoryHelper.getArrayEntity(arrayId, type);
		// Returns a map with no keys when the array is unknown or has no servers. When every
		// server is incomplete, the map has all three keys with empty lists.
		if(array == null){
			return managementServersMap;
		}
		List<RepositoryEntity> servers = RepositoryHelper.getManagingServersforArray(array);
		if(servers.isEmpty()){
			return managementServersMap;
		}
		int serversCount = servers.size();
		List<String> managementServerHostNames = new ArrayList<String>(serversCount);
		List<String> managementServerUserNames = new ArrayList<String>(serversCount);
		List<String> managementServerPasswords = new ArrayList<String>(serversCount);
		for (RepositoryEntity server : servers) {
			String hostname = RepositoryHelper.getParameterValue(server,
					HelperMethods.MGMT_SERVER_HOSTNAME);
			String username = RepositoryHelper.getParameterValue(server,
					HelperMethods.MGMT_SERVER_USERNAME);
			String pwd = RepositoryHelper.getParameterValue(server,
					HelperMethods.MGMT_SERVER_PASSWORD);
			// A server missing any of the three values is skipped entirely. This keeps the three
			// lists index-aligned, so entry i of each list belongs to the same server.
			if ( hostname == null || username == null || pwd == null ) {
				continue;
			}
			else {
				managementServerHostNames.add(hostname);
				managementServerUserNames.add(username);
				managementServerPasswords.add(pwd);
			}
		}
		managementServersMap.put(HelperMethods.MGMT_SERVER_HOSTNAME, managementServerHostNames);
		managementServersMap.put(HelperMethods.MGMT_SERVER_USERNAME, managementServerUserNames);
		managementServersMap.put(HelperMethods.MGMT_SERVER_PASSWORD, managementServerPasswords);
		return managementServersMap;
	}

	/**
	 * One entry per disk map, in order, and null where a map lacks the property.
	 */
	public static List<String> getProperty(List<Map<DiskPropertyType, String>> diskProperties, DiskPropertyType propertyName) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < diskProperties.size(); i++) {
			result.add(diskProperties.get(i).get(propertyName));
		}
		return result;
	}
	
	/**
	 * All or nothing: if any disk lacks the property, an empty array is returned instead of a
	 * partial one.
	 */
	public static String[] getPropertyArrayNoNull(List<Map<DiskPropertyType, String>> diskProperties,DiskPropertyType propertyName) {
		String[] diskPropArray = new String[diskProperties.size()];
		for (int i = 0; i < diskProperties.size(); i++) {
			String diskProp = diskProperties.get(i).get(propertyName);
			if(diskProp == null){
				return new String[0];
			}
			else{
				diskPropArray[i] = diskProp;
			}
		}
		return diskPropArray;
	}

	/**
	 * All or nothing: one disk without a suggested name gives an empty array.
	 */
	public static String[] getSuggestedNames(List<Map<DiskPropertyType, String>> diskProperties) {
		String[] suggestedNames = new String[diskProperties.size()];
		for (int i = 0; i < diskProperties.size(); i++) {
			String propValue = diskProperties.get(i).get(DiskPropertyType.SUGGESTED_NAME);
			if(propValue == null){
				return new String[0];
			}
			else{
				suggestedNames[i] = propValue;
			}
		}
		return suggestedNames;
	}

	/**
	 * All or nothing: one disk without a RAID value gives an empty array.
	 */
	public static String[] getRAIDTypes(List<Map<DiskPropertyType, String>> diskProperties) {
		String[] raids = new String[diskProperties.size()];
		for (int i = 0; i < diskProperties.size(); i++) {
			String propValue = diskProperties.get(i).get(DiskPropertyType.RAID);
			if(propValue == null){
				return new String[0];
			}
			else{
				raids[i] = propValue;
			}
		}
		return raids;
	}

	/**
	 * All or nothing: one disk without a disk group gives an empty array.
	 */
	public static String[] getDiskGroups(List<Map<DiskPropertyType, String>> diskProperties) {
		String[] dgs = new String[diskProperties.size()];
		for (int i = 0; i < diskProperties.size(); i++) {
			String propValue = diskProperties.get(i).get(DiskPropertyType.DISK_GROUP);
			if(propValue == null){
				return new String[0];
			}
			else{
				dgs[i] = propValue;
			}
		}
		return dgs;
	}
	
	/**
	 * 
	 * @param category String - Message Category
	 * @param message String - Severity message
	 * @param resolution
	 * @param e
	 * @param args
	 */
	public static void LogException(String category, String message, String resolution, Exception e, Object ... args){
		// Writes an ERROR entry, then passes the exception and the arguments to method tracing.
		LoggingHelper.log(Severity.ERROR, category, 
				message, resolution);
		LoggingHelper.logTraceMethodException(e, args);

	}

	// Get the array controller for the given array.
	public static ArrayController getArrayControllerInstance(ArrayImpl arrayImpl, String arrayId) throws ArrayCommunicationException {
		return ArrayControllerImpl.getArrayController(arrayImpl, arrayId);
	}
	
	/**
	 * Get array data regardless of management type.
	 * 
	 * @return List of maps containing array data.
	 * @throws ArrayCommunicationException if unrecoverable communication failure has occurred with the array
	 */
	public static List<Map<ManagedArrayAttribute, List<String>>> getManagedArrays(ArrayAccess arrayAccess) throws ArrayCommunicationException {

		// create a list that will store the information for later
		List<Map<ManagedArrayAttribute, List<String>>> arrays = new ArrayList<Map<ManagedArrayAttribute, List<String>>>();

		// get the different array types that are supported by this driver
		for (ArrayType arrayType : arrayAccess.getSupportedArrayTypes()) {
			List<RepositoryEntity> arrayObjs = RepositoryHelper.getConfiguredArrays(arrayType);

			// storage for data to be collected
			Map<String, List<String>> activeArrays = new HashMap<String, List<String>>();
			Map<String, List<String>> arrayPoolIds = new HashMap<String, List<String>>();
			Map<String, String> arrayModels = new HashMap<String, String>();

			// for each array found in the repositories
			for (RepositoryEntity arrayObj : arrayObjs) {
				List<RepositoryEntity> rcms = RepositoryHelper.getManagingServersforArray(arrayObj);
				String arrayId = RepositoryHelper.getParameterValue(arrayObj, HelperMethods.ARRAY_ID);

				String displayName = "";
				try {
					displayName = arrayAccess.getArrayDisplayName(arrayId);
				} catch (Exception e) {
					LoggingHelper.log(Severity.ERROR, "Array Display Name",
							"Failed to get array display name",
							"Could not get display name for the array " + arrayId
									+ ". CV server may be down");
				}

				// one, more or none were found, so one entry is added
				// for each management server of the array
				String rcmHostName = "";
				// An array with no management servers contributes no entry. Otherwise it gets one
				// map per server.
				for (RepositoryEntity rcm : rcms) {
					// get the information for the rcm
					try {
						rcmHostName = RepositoryHelper.getParameterValue(rcm, HelperMethods.MGMT_SERVER_HOSTNAME);

						// if we haven't captured the arrays under this rcm yet
						List<String> arraysUnderRCM = activeArrays.get(rcmHostName);
						if (arraysUnderRCM == null) {
							// capture list of managed arrays from the rcm
							String rcmUserName = RepositoryHelper.getParameterValue(rcm, HelperMethods.MGMT_SERVER_USERNAME);
							String rcmPassword = RepositoryHelper.getParameterValue(rcm, HelperMethods.MGMT_SERVER_PASSWORD);
							List<Map<ManagedArrayAttribute, List<String>>> arrayMaps = arrayAccess.getManagedArrays(rcmHostName, rcmUserName, rcmPassword);

							// store the active arrays we find
							Map<String, List<String>> activeArraysByServer = new HashMap<String, List<String>>();
							for (Map<ManagedArrayAttribute, List<String>> managedArrayMap : arrayMaps) {

								// Results are grouped by the server name each returned array
								// reports, and every name found is cached. They are not all filed
								// under rcmHostName.
								String serverName = getAttributeValue(managedArrayMap, ManagedArrayAttribute.MANAGEMENT_SERVER_NAME);
								List<String> activeArrayIds = activeArraysByServer.get(serverName);
								if (activeArrayIds == null) {
									activeArrayIds = new ArrayList<String>();
									activeArraysByServer.put(serverName, activeArrayIds);
								}

								// valueOf throws for an unknown name, and get(0) throws for a
								// missing attribute. Either one sends this server to the catch
								// below.
								ArrayManagementType type = ArrayManagementType.valueOf(managedArrayMap.get(ManagedArrayAttribute.ACTIVELY_MANAGED).get(0));

								// track some information about the arrays as we need to fill in some
								// gaps for the end user
								String arrayIdx = managedArrayMap.get(ManagedArrayAttribute.ARRAY_IDENTIFIER).get(0);
								List<String> newPoolIds = managedArrayMap.get(ManagedArrayAttribute.ARRAY_STORAGE_POOL_IDS);
								// put returns the list stored earlier for this array, which the
								// check below may put back.
								List<String> existingPoolIds = arrayPoolIds.put(arrayIdx, newPoolIds);
								// keep the pool identifiers found earlier when this server reports none
								if ((newPoolIds == null || newPoolIds.size() == 0) && existingPoolIds != null && existingPoolIds.size() > 0) {
									arrayPoolIds.put(arrayIdx, existingPoolIds);
									arrayModels.put(arrayIdx, managedArrayMap.get(ManagedArrayAttribute.ARRAY_MODEL).get(0));
								} else {
									arrayPoolIds.put(arrayIdx, newPoolIds);
									arrayModels.put(arrayIdx, managedArrayMap.get(ManagedArrayAttribute.ARRAY_MODEL).get(0));
								}

								// only keep arrays that are actively managed or have no management type
								if (ArrayManagementType.ACTIVE.equals(type) || ArrayManagementType.NA.equals(type)) {
									activeArrayIds.add(arrayIdx);
								}
							}
							for (Map.Entry<String, List<String>> e : activeArraysByServer.entrySet()) {
								activeArrays.put(e.getKey(), e.getValue());
							}

							// try to retrieve the arrays that were found to be active
							arraysUnderRCM = activeArrays.get(rcmHostName);
						}

						// reference the pools found in all management servers
						List<String> poolIds = arrayPoolIds.get(arrayId);

						// track if the array was found to be active
						String activeStatus = arraysUnderRCM.contains(arrayId) ? ArrayManagementType.ACTIVE.toString() : ArrayManagementType.PASSIVE.toString();

						// create the map for the array
						Map<ManagedArrayAttribute, List<String>> arrayMap = new HashMap<ManagedArrayAttribute, List<String>>();
						arrayMap.put(ManagedArrayAttribute.ARRAY_IDENTIFIER, Collections.singletonList(arrayId));
						arrayMap.put(ManagedArrayAttribute.ARRAY_NAME, Collections.singletonList(displayName));
						arrayMap.put(ManagedArrayAttribute.ARRAY_TYPE, Collections.singletonList(arrayType.toString()));
						arrayMap.put(ManagedArrayAttribute.MANAGEMENT_SERVER_NAME, Collections.singletonList(rcmHostName));
						arrayMap.put(ManagedArrayAttribute.ACTIVELY_MANAGED, Collections.singletonList(activeStatus));
						arrayMap.put(ManagedArrayAttribute.ARRAY_STORAGE_POOL_IDS, poolIds);
						arrayMap.put(ManagedArrayAttribute.IS_ACCESSIBLE, Collections.singletonList(Boolean.TRUE.toString()));

						arrayMap.put(ManagedArrayAttribute.ARRAY_MODEL, Collections.singletonList(arrayModels.get(arrayId)));

						arrays.add(arrayMap);

					} catch (Exception e) {
						LoggingHelper.log(Severity.ERROR, "Managed Arrays",
								"Failed to get managed arrays",
								"Could not get managed arrays from the management server " + rcmHostName
										+ ". It may be down");
						// create the map for the array
						Map<ManagedArrayAttribute, List<String>> arrayMap = new HashMap<ManagedArrayAttribute, List<String>>();
						arrayMap.put(ManagedArrayAttribute.MANAGEMENT_SERVER_NAME, Collections.singletonList(rcmHostName));
						arrayMap.put(ManagedArrayAttribute.ARRAY_IDENTIFIER, Collections.singletonList(arrayId));
						String emptyValue = "";
						arrayMap.put(ManagedArrayAttribute.ARRAY_NAME, Collections.singletonList(emptyValue));
						String activeStatus = ArrayManagementType.NA.toString();
						arrayMap.put(ManagedArrayAttribute.ACTIVELY_MANAGED,
								Collections.singletonList(activeStatus));
						arrayMap.put(ManagedArrayAttribute.ARRAY_STORAGE_POOL_IDS,
								Collections.singletonList(emptyValue));
						arrayMap.put(ManagedArrayAttribute.IS_ACCESSIBLE,
								Collections.singletonList(Boolean.FALSE.toString()));

						arrays.add(arrayMap);
					}
				}
			}
		}

		return arrays;
	}

	public static <T> String getAttributeValue(Map<T, List<String>> objectMap, T attribute) {
		if (objectMap == null) {
			return null;
		}

		List<String> values = objectMap.get(attribute);
		// Only the first value is used. A missing or empty list gives null.
		if (values == null || values.size() == 0) {
			return null;
		} else {
			return values.get(0);
		}
	}

	public static <T> String[] getAttributeValueForEach(List<Map<T, List<String>>> objectMaps, T attribute) {
		if (objectMaps == null) {
			return null;
		}

		int n = objectMaps.size();
		String[] s = new String[n];
		for (int i = 0; i < n; i++) {
			// Each element is null where its map is null or lacks the attribute.
			s[i] = getAttributeValue(objectMaps.get(i), attribute);
		}

		return s;
	}

	/**
	 * Changes the given array in place and returns that same array.
	 */
	public static <T> T[] changeAttributeValuesFromNullToDefault(T[] ts, T defaultT) {
		if (ts == null) {
			return null;
		}

		for (int i = 0; i < ts.length; i++) {
			if (ts[i] == null) {
				ts[i] = defaultT;
			}
		}

		return ts;
	}

	/**
	 * Given an array type, load the corresponding ArrayFactory instance
	 * @param arrayType
	 * @return the instance of array factory corresponding to the array type
	 */
	public static ArrayFactory getArrayFactory(ArrayType arrayType) {
		// The first factory that supports the type wins. If none does, the failure is logged and
		// null is returned.
		List<ArrayFactory> arrayFactories = FactoryAccess.getInstance().getArrayFactories();
		for(ArrayFactory arrayFactory : arrayFactories){
			if(arrayFactory.getSupportedArrayTypes().contains(arrayType)){
				return arrayFactory;
			}
		}
		String category = "Failed to find an array factory of the specified array type";
		String message = "Specified array type is " + arrayType;

		LoggingHelper.log(Severity.ERROR, category, message, null);
		return null;
	}

}
