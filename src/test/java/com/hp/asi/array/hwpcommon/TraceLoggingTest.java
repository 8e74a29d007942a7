/*
 * Exercises the array.trace switch from end to end. Each test sets the property, builds an
 * ArrayFixture, then swaps System.err for an in-memory buffer and reads back what the calls
 * printed. tearDown restores standard error, closes the fixture and restores or clears the
 * property.
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.asi.array.hwpcommon.timeout.ArrayAccessTimeoutAware;
import com.hp.asi.array.inmemory.InMemoryArrayAccess;
import com.hp.asi.core.api.array.ArrayCommunicationTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * With array.trace naming the factory's type, set before the factory is built, each backend
 * call leaves entry, exit or throwable records at TRACE on standard error; otherwise none.
 */
public class TraceLoggingTest {

    private static final String TRACE = "array.trace";
    private static final String BACKEND = InMemoryArrayAccess.class.getName();

    /**
     * JUnit 4 makes a new instance for each test method, so this reads the property before that
     * test changes it.
     */
    private final String oldTrace = System.getProperty(TRACE);
    private final PrintStream oldErr = System.err;
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private ArrayFixture f;

    @After
    public void tearDown() {
        // Standard error is put back before close, so anything close prints reaches the real
        // stream and not the buffer.
        System.setErr(oldErr);
        if (f != null) {
            f.close();
        }
        if (oldTrace == null) {
            System.clearProperty(TRACE);
        } else {
            System.setProperty(TRACE, oldTrace);
        }
    }

    @Test
    public void tracedCallsLeaveEntryExitAndThrowableRecords() throws Exception {
        System.setProperty(TRACE, "MEMORY");
        f = new ArrayFixture();
        // The buffer is swapped in only after the fixture is built, so output from construction is
        // not captured; autoflush pushes each record into the buffer at once.
        System.setErr(new PrintStream(err, true));
        f.array.getProcessorIdentifiers();
        // From here the backend's lookup of this array throws ArrayCommunicationTimeoutException,
        // which produces the throwable record.
        f.backend.setUnreachable(f.id, true);
        try {
            f.array.getProcessorIdentifiers();
            fail("an unreachable array answered");
        } catch (ArrayCommunicationTimeoutException expected) {
            // traced, then rethrown
        }
        String log = err.toString();
        assertTrue(log, log.contains("[TRACE] Entering " + BACKEND + " method getProcessorIdentifiers | " + BACKEND
                + ".getProcessorIdentifiers called by " + ArrayAccessTimeoutAware.class.getName()
                + ".getProcessorIdentifiers("));
        assertTrue(log, log.contains(" with arguments " + f.id + "."));
        assertTrue(log, log.contains("[TRACE] Exiting " + BACKEND + " method getProcessorIdentifiers | "));
        // The list's toString gives [A, B], meaning controller ids A and B in insertion order.
        assertTrue(log, log.contains(" with arguments " + f.id + " returned [A, B]."));
        assertTrue(log, log.contains("[TRACE] Exception thrown by " + BACKEND + " method getProcessorIdentifiers | "));
        assertTrue(log, log.contains(" threw " + ArrayCommunicationTimeoutException.class.getName()
                + " with message Array " + f.id + " does not answer."));
    }

    @Test
    public void noRecordsWhenTraceNamesOtherTypes() throws Exception {
        // OTHER matches no type, so the same call must print nothing tagged [TRACE].
        System.setProperty(TRACE, "OTHER");
        f = new ArrayFixture();
        System.setErr(new PrintStream(err, true));
        f.array.getProcessorIdentifiers();
        assertFalse(err.toString(), err.toString().contains("[TRACE]"));
    }
}
