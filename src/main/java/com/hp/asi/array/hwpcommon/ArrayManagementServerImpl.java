/*
 * Models one management server, identified by the exact name string it was registered with, and
 * hands out instances from a shared weak cache so a repeated name yields the same object. At
 * construction the name is classed as either a dotted IPv4 address or a host name, and the other
 * form is resolved lazily through InetAddress and stored. Array lookups use the factory's map of
 * managed arrays per management server, trying the host name first and then the resolved IP,
 * optionally filtered by active or passive state. Attribute queries and active-management requests
 * are forwarded to the factory's ArrayAccess.
 */
package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayManagementServer;
import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.array.ManagedArray;
import com.hp.asi.core.api.array.attributes.ArrayManagementServerAttribute;
import com.hp.asi.core.util.LoggingHelper;
import com.hp.asi.core.util.WeakCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArrayManagementServerImpl implements ArrayManagementServer
{
	/**
	 * Keyed by the raw string given to getManagementServer, so a host name and its IP address
	 * produce two separate cached instances.
	 */
	private static final ManagementCache cache = new ManagementCache();
    private ArrayFactoryImpl arrayFactory;
	private ArrayAccess access;
	private String serverName = null;
	private String ipAddress = null;
	private String registeredName = null;
    
    // Get a management server with the given name from the cache.
    static final ArrayManagementServerImpl getManagementServer(String mgmtServer, ArrayFactoryImpl arrayFactory)
    {
    	ArrayManagementServerImpl server = cache.getObject(mgmtServer);
    	if (server != null)
    		return server;
    	// On a cache miss the DataStructure carries the name and factory that
    	// ManagementCache.createObject passes to the private constructor.
    	DataStructure datastructure =
                new DataStructure(mgmtServer, arrayFactory);
            return cache.addObject(mgmtServer, datastructure);
    }
    
    private ArrayManagementServerImpl(DataStructure ds)
    {
    	String regName = ds.getServerName();
    	this.registeredName = regName;
    	if (regName.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}"))
    		ipAddress = regName;
    	else
    		serverName = regName;
        arrayFactory = ds.getArrayFactory();
        access = ds.getArrayFactory().getArrayAccess();
    }
    
    static private class ManagementCache extends WeakCache<String, ArrayManagementServerImpl, DataStructure>
    {
        @Override
        protected ArrayManagementServerImpl createObject(String managementServer,
            DataStructure datastructure)
        {
            return new ArrayManagementServerImpl(datastructure);
        }
    }
    
    private static class DataStructure
    {
        private String serverName;
        private ArrayFactoryImpl factory;

        // Constructor.
        public DataStructure(String serverName, ArrayFactoryImpl factory)
        {
            this.serverName = serverName;
            this.factory = factory;
        }

        public String getServerName()
        {
            return serverName;
        }

        public ArrayFactoryImpl getArrayFactory()
        {
            return factory;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayManagementServer#getActiveArrays()
     */
    @Override
    public List<Array> getActiveArrays() throws ArrayCommunicationException, LicenseValidationException
    {
    	return getAllManagedArrays(true);
    }

    /*
     * (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayManagementServer#getAllManagedArrays()
     */
    @Override
    public List<Array> getAllManagedArrays() throws ArrayCommunicationException, LicenseValidationException
    {
    	return getAllManagedArrays(null);
    }
    
    /**
     * Tri-state filter: null keeps every managed array, true keeps only actively managed ones,
     * false keeps only passive ones.
     */
    private List<Array> getAllManagedArrays(Boolean activeNeeded) throws ArrayCommunicationException, LicenseValidationException
    {
    	List<Array> matchingArrays = new ArrayList<Array>();
    	Map<String,List<ManagedArray>> managedArrays = arrayFactory.getManagedArraysByManagementServer();
    	List<ManagedArray> arrays = managedArrays.get(serverName);
    	// Falls back to the IP form when the host-name key finds nothing, which also covers
    	// servers registered by address whose serverName is still unresolved.
    	if (arrays==null)
    		arrays = managedArrays.get(getServerIP());
    	if (arrays!=null) {
        	for(ManagedArray ma: arrays)
        	{
        		// The Boolean is unboxed for the comparison, e.g. activeNeeded=false skips any
        		// array whose isActivelyManaged() is true.
        		if (activeNeeded!=null && ma.isActivelyManaged()!=activeNeeded)
        			continue;
        		String arrayId = ma.getArrayIdentifier();
        		ArrayImpl array = ArrayImpl.getArray(arrayId, arrayFactory);
        		// An array that cannot be resolved is reported and skipped rather than failing the
        		// whole call.
        		if (array==null)
        			System.out.println("Unable to get array for " + arrayId + " on " + serverName);
        		else
        			matchingArrays.add(array);
        	}
    	}
    	return matchingArrays;
    }

    /*
     * (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayManagementServer#getPassiveArrays()
     */
    @Override
    public List<Array> getPassiveArrays() throws ArrayCommunicationException, LicenseValidationException
    {
    	return getAllManagedArrays(false);
    }

    /*
     * (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayManagementServer#getServerIP()
     */
    @Override
    public String getServerIP()
    {
    	// Resolution happens at most once on success; after an UnknownHostException ipAddress
    	// stays null and the next call tries again.
    	if (ipAddress != null)
    		return ipAddress;
    	try {
        	InetAddress address = InetAddress.getByName(serverName);
        	byte[] bytes = address.getAddress();
        	StringBuilder builder = new StringBuilder();
        	for (int i = 0; i < bytes.length; i++) {
        		if (i>0)
        			builder.append(".");
        		// Masking turns a signed byte into 0..255, e.g. byte -64 becomes 192; every byte
        		// of the returned address is joined with dots.
        		builder.append(bytes[i] & 0xFF);
        	}
        	ipAddress = builder.toString();
		} catch (UnknownHostException e) {
	       	LoggingHelper.logException("Could not resolve hostname " + serverName + " to ip address.", e);
		}
    	return ipAddress;
    }

    /*
     * (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayManagementServer#getServerName()
     */
    @Override
    public String getServerName()
    {
    	// Reverse lookup mirrors getServerIP: cached once resolved, retried on later calls while
    	// it remains null.
    	if (serverName != null)
    		return serverName;
    	try {
			InetAddress address = InetAddress.getByName(ipAddress);
			serverName = address.getHostName();
		} catch (UnknownHostException e) {
			LoggingHelper.logException("Could not resolve ip address " + ipAddress + " to hostname.", e);
		}
    	return serverName;
    }

    /*
     * (non-Javadoc)
     * @see com.hp.asi.core.api.common.Attributable#getSupportedAttributes()
     */
    @Override
    public List<ArrayManagementServerAttribute> getSupportedAttributes()
    {
    	return access.getSupportedMgmtServerAttributes();
    }

    /*
     * (non-Javadoc)
     * @see com.hp.asi.core.api.common.Attributable#queryAttributes(java.util.List)
     */
    @Override
    public Map<ArrayManagementServerAttribute, List<String>> queryAttributes(List<ArrayManagementServerAttribute> attributes) throws ArrayCommunicationException
    {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        // Queries by the name originally registered, not by either resolved form.
        return arrayAccess.getArrayMgmtServerAttributes(registeredName, attributes);
    }

    /*
     * (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayManagementServer#activeManageArrays(java.util.List)
     */
    @Override
    public void activeManageArrays(List<Array> arrays) throws ArrayCommunicationException
    {
        ArrayAccess arrayAccess = arrayFactory.getArrayAccess();
        List<String> arrayNames = new ArrayList<String>();
        List<String> managementServers = new ArrayList<String>();
        for(Array a:arrays)
        {
        	arrayNames.add(a.getName());
        }
        // The server is always passed to activeManageArrays in IP form, resolving the host name
        // first if needed.
        managementServers.add(this.getServerIP());

        arrayAccess.activeManageArrays(arrayNames, managementServers);

    }


}
