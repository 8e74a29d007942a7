/*
 * Represents one controller of an array and reads its attributes on demand through the ArrayAccess
 * of the array's factory, keeping no attribute values itself. Instances live in a static weak
 * cache keyed by the array name and controller ID joined with an underscore. getArrayController
 * first looks in the cache, and on a miss hands the key and a DataStructure to addObject.
 * ArrayControllerCache.createObject is the hook that builds an instance from such a pair.
 */
package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayController;
import com.hp.asi.core.api.array.attributes.ArrayControllerAttribute;
import com.hp.asi.core.util.LoggingHelper;
import com.hp.asi.core.util.WeakCache;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ArrayControllerImpl implements ArrayController {

	private static final ArrayControllerCache controllerCache = 
		new ArrayControllerCache();
	
	/**
	 * The cache key is built here from the array and ID, so two calls for the same array name and
	 * controller ID look up the same entry.
	 */
	final static ArrayControllerImpl getArrayController(ArrayImpl array, String controllerID) 
		throws ArrayCommunicationException {
		
		DataStructure struct = new DataStructure(array, controllerID);
		ArrayControllerImpl object = controllerCache.getObject(struct.getIdentifier());

		if (object == null) {
			object = getArrayController(struct);
		}
		
		return object;
	}

	private static final ArrayControllerImpl getArrayController(DataStructure struct) {
		return controllerCache.addObject(struct.getIdentifier(), struct);
	}

	private final ArrayImpl array;
	private final ArrayAccess access;
	private final String controllerID;
	
	private ArrayControllerImpl(ArrayImpl array, DataStructure struct) 
		throws ArrayCommunicationException {
		
		this.array = array;
		// The access object is fetched once at construction; every later query goes through it.
		this.access = array.getArrayFactory().getArrayAccess();
		this.controllerID = struct.getControllerID();
	}
	
	public Array getArray() {
		return this.array;
	}

	public String getID() {
		return this.controllerID;
	}
	
	public String getName() throws UnsupportedOperationException, ArrayCommunicationException {
		// Asks for only NAME and extracts that one value from the returned map.
		return HelperMethods.getAttributeValue(queryAttributes(
				Collections.<ArrayControllerAttribute>singletonList(
						ArrayControllerAttribute.NAME)),
						ArrayControllerAttribute.NAME);
	}

	public List<ArrayControllerAttribute> getSupportedAttributes() {
		return this.access.getSupportedArrayControllerAttributes();
	}
	
	public Map<ArrayControllerAttribute, List<String>> queryAttributes(
			List<ArrayControllerAttribute> desiredAttributes) throws ArrayCommunicationException {
		// Passes the array's name and this controller's ID, so the result always comes from
		// ArrayAccess and is never cached here.
		return this.access.getArrayControllerAttributes(this.array.getName(), 
				this.controllerID, desiredAttributes);
	}

	/**
	 * Cache which provides lazy initialization for ArrayControllerImpl objects
	 */
	private static class ArrayControllerCache extends WeakCache<String, ArrayControllerImpl, DataStructure> {

		@Override
		protected ArrayControllerImpl createObject(String id, DataStructure struct) {
			ArrayControllerImpl object;
			try {
				// A construction failure is logged and null returned instead of propagating the
				// checked exception.
				object = new ArrayControllerImpl(struct.getArray(), struct);
			} catch (ArrayCommunicationException e) {
				LoggingHelper.logException("Failed to construct array controller with identifier " + 
						id, e);
				object = null;
			}
			return object;
		}
		
	}
	
	/**
	 * Private class for storing necessary data structure
	 */
	private static class DataStructure {
		private ArrayImpl array;
		private String controllerID;
		private String arrayControllerIdentifier;
		
		DataStructure(ArrayImpl array, String controllerID) {
			this.array = array;
			this.controllerID = controllerID;
			// Example: array "A1" with controller "0" gives the key "A1_0".
			this.arrayControllerIdentifier = array.getName() + "_" + controllerID;
		}
		
		ArrayImpl getArray() {
			return this.array;
		}
		
		String getControllerID() {
			return this.controllerID;
		}

		String getIdentifier() {
			return this.arrayControllerIdentifier;
		}
		
	}
	
}
