/*
 * Stand-in for a storage-array provider's factory: the concrete ArrayFactoryImpl a provider
 * supplies, here serving the arrays of an InMemoryArrayAccess. It wraps that backend as the
 * decorators' docs say: in ArrayAccessTrace when tracing is enabled for its array types, then
 * always in ArrayAccessTimeoutAware.
 */
package com.hp.asi.array.inmemory;

import com.hp.asi.array.hwpcommon.ArrayAccess;
import com.hp.asi.array.hwpcommon.ArrayFactoryImpl;
import com.hp.asi.array.hwpcommon.HelperMethods;
import com.hp.asi.array.hwpcommon.timeout.ArrayAccessTimeoutAware;
import com.hp.asi.array.hwpcommon.trace.ArrayAccessTrace;

public class InMemoryArrayFactory extends ArrayFactoryImpl {

    private final ArrayAccess arrayAccess;

    public InMemoryArrayFactory(InMemoryArrayAccess backend) {
        ArrayAccess wrapped = backend;
        if (HelperMethods.isTraceEnabled(backend.getSupportedArrayTypes())) {
            wrapped = new ArrayAccessTrace(wrapped);
        }
        arrayAccess = new ArrayAccessTimeoutAware(wrapped, getClass().getName());
    }

    /**
     * The wrapped backend: every call passes the timeout gate, and the trace when enabled. Public,
     * so the start and the tests can make the same backend calls the licence-checked jobs make.
     */
    @Override
    public ArrayAccess getArrayAccess() {
        return arrayAccess;
    }
}
