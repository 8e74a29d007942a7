/*
 * Wraps another ArrayAccess implementation and, for most methods, writes a TRACE record through
 * LoggingHelper before and after passing each call on unchanged. A traced method packs its
 * arguments into an Object array and calls logEntry. It then invokes the wrapped object and calls
 * logExit with the result, or with the literal VOID for void methods. Exceptions it catches go to
 * logThrowable and are rethrown as the same object. The log helpers share getMessage, which reads
 * the current thread's stack for the traced method name and up to CALL_DEPTH callers, and a set of
 * format methods that render nulls, collections and maps recursively.
 */
package com.hp.asi.array.hwpcommon.trace;

import com.hp.asi.array.hwpcommon.ArrayAccess;
import com.hp.asi.core.api.array.ArrayAlarm;
import com.hp.asi.core.api.array.ArrayCommunicationException;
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
import com.hp.asi.core.util.LoggingHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This class provides a generic mechanism for other implementations of the ArrayAccess class to
 * move all the trace logging out of their classes and into a nice generic class. To use it, simply
 * wrap your existing implementation in order to call ArrayAccessTrace as follows:
 * <p>
 * ArrayAccess a = new ArrayAccessTrace(new ArrayAccessImpl(...));
 * <p>
 * The following Java Virtual Machine(JVM) system property values can be used to control the
 * behavior of this class.
 * {@code ArrayAccess.TraceCallDepth}
 * <p/>
 * This property specifies the number of calling methods shown in each trace message. The default
 * is 5. This property is consulted first.
 * <p>
 * {@code TraceCallDepth}
 * <p/>
 * This property specifies the number of calling methods shown in each trace message. The default
 * is 5. This property is consulted after the previous property is found to be unset.
 */
public class ArrayAccessTrace implements ArrayAccess {

    /**
     * Carries the formatted title and description from getMessage to the three log helpers, which
     * hand them to LoggingHelper as its second and third arguments. The fields are set only by the
     * constructor, so a Message does not change after getMessage returns it. The fallback path in
     * getMessage builds one with the same placeholder text in both fields.
     */
    private static class Message {
        private String title;
        private String description;
        public Message(String title, String description) {
            this.title = title;
            this.description = description;
        }
        public String getTitle() {return this.title;}
        public String getDescription() {return this.description;}
    }

    /*
     * Contains the value of the TraceCallDepth property which specifies the number
     * of called-by levels to show in the trace messages. This value will
     * default to 5 if not specified.
     */
    private static final int CALL_DEPTH;

    /*
     * This value represents the stack elements we need to get past, in order to
     * determine the method and element of the stack trace containing the
     * called-by information for the method.
     */
    private static final int METHOD_STACK_POSITION = 3;

    /*
     * Initialize the static fields
     */
    static {

        // Obtain the value of the TraceCallDepth property, just once since it
        // won't be changed at runtime.
        String depth = System.getProperty("ArrayAccess.TraceCallDepth");
        // Precedence depends on null, not on validity. If ArrayAccess.TraceCallDepth is set at
        // all, TraceCallDepth is never read. So ArrayAccess.TraceCallDepth=abc together with
        // TraceCallDepth=2 still ends at the default 5 after the parse failure below. Only when
        // the first property is absent does the second apply, with the string 5 as its own
        // default.
        if (depth == null) {
            depth = System.getProperty("TraceCallDepth", "5");
        }
        int callDepth;
        try {
            // Integer.parseInt neither trims nor accepts decimals, so values such as " 3" or "3.0"
            // fall to the catch and give 5. Zero or a negative number parses and is kept. The
            // caller loop in getMessage then runs no times, and every trace shows an empty
            // called-by chain.
            callDepth = Integer.parseInt(depth);
        } catch (NumberFormatException e) {
            callDepth = 5;
        }
        CALL_DEPTH = callDepth;
    }

    /*
     * This object is the real implementation of ArrayAccess.
     */
    private ArrayAccess arrayAccess;

    /*
     * The name of the wrapped class, used as prefix in all trace messages.
     */
    private String className;

    /**
     * Constructor to use in order to wrap an existing implementation of ArrayAccess in order to
     * provide trace logging.
     *
     * @param arrayAccess the ArrayAccess implementation to be wrapped for the purpose of trace
     *            logging
     */
    public ArrayAccessTrace(ArrayAccess arrayAccess) {
        // getClass is called on the argument below, so a null implementation fails here
        // with NullPointerException rather than on the first delegated call.
        this.arrayAccess = arrayAccess;
        // The runtime class of the wrapped object supplies the name, not the ArrayAccess
        // interface. Wrapping an instance of a.b.Impl therefore makes every entry title start with
        // Entering a.b.Impl method. The name is spliced into the format patterns as literal text
        // before String.format runs, so only the %n$s placeholders are substituted.
        this.className = arrayAccess.getClass().getName();
    }

    /**
     * Builds the title and description for one trace record by formatting both patterns against
     * one shared argument array. Slot 1 is the traced method's name, slot 2 the called-by chain,
     * and slot 3 onward the caller's extra strings. Patterns use explicit indexes such as %1$s and
     * %4$s, so each pattern can use any subset of the slots. The stack positions read here assume
     * a fixed nesting: a delegating method calls a log helper, which calls this method directly.
     */
    private Message getMessage(String titlePattern, String descriptionPattern, String... args) {
        try {
            // A new buffer is made on every call, so traces running at once on different threads
            // never share the chain being built.
            StringBuffer calledBy = new StringBuffer();
            // On a JVM that reports every frame, index 0 is Thread.getStackTrace itself and 1 is
            // getMessage. Index 2 is logEntry, logExit or logThrowable, and index 3 is the
            // delegating method, such as getArrayType; that is why METHOD_STACK_POSITION is 3.
            // Index 4 onward hold the code that called the wrapper. Adding another helper between
            // a delegating method and getMessage would shift every reported name by one frame.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // This guards against a shorter trace, since the platform lets a JVM omit frames. With
            // fewer than four elements the name becomes the placeholder. The loop below then adds
            // nothing, because its start index already lies past the end of the array.
            String methodName = stack.length >= METHOD_STACK_POSITION + 1 ?
                stack[METHOD_STACK_POSITION].getMethodName() :
                    "[METHOD NOT FOUND]";
            // Walks from the first caller outward, bounded by both the array length and
            // CALL_DEPTH. With CALL_DEPTH 5 and a 20-element stack it visits indexes 4 to 8, five
            // callers. With a 6-element stack it stops after indexes 4 and 5. With CALL_DEPTH 0 it
            // visits none, and the chain stays empty.
            for (int i = METHOD_STACK_POSITION + 1; i < stack.length && i < METHOD_STACK_POSITION
                    + CALL_DEPTH + 1; ++i) {
                StackTraceElement element = stack[i];
                // The separator goes before each element except the first, so two callers read
                // A.run(A.java:10) called by B.main(B.java:3), with the nearest caller first.
                if (i != METHOD_STACK_POSITION + 1) calledBy.append(" called by ");
                String source = null;
                // A non-negative line number yields file:line. StackTraceElement marks native
                // frames with a negative number, and isNativeMethod recognises that case. Any
                // other negative value means the frame carries no line information.
                if (element.getLineNumber() >= 0) {
                    source = element.getFileName() + ':' + element.getLineNumber();
                } else if (element.isNativeMethod()) {
                    source = "Native Method";
                } else {
                    source = "Unknown Source";
                }
                // Each element is written as class.method(source), the same shape as a line of a
                // printed Java stack trace, for example a.b.Caller.run(Caller.java:42).
                calledBy.append(element.getClassName());
                calledBy.append('.');
                calledBy.append(element.getMethodName());
                calledBy.append("(");
                calledBy.append(source);
                calledBy.append(")");
            }

            // Two slots are reserved ahead of the caller's strings so that positions in the
            // patterns stay fixed. %1$s is always the method name, %2$s the chain, and %3$s the
            // first extra string. logThrowable passes three extra strings, giving five slots, and
            // its highest reference is %5$s.
            Object[] formatArgs = new Object[args.length + 2];
            // The name taken from stack index 3 fills the first slot, so the %1$s in logEntry's
            // title expands to a name such as getArrayType.
            formatArgs[0] = methodName;
            // The buffer itself is stored rather than a String, and %s converts it through
            // toString when formatting, so the chain text appears unchanged.
            formatArgs[1] = calledBy;
            for (int i = 0; i < args.length; ++i) {
                formatArgs[i + 2] = args[i];
            }
            // Both patterns use the same array, so the title can use only %1$s while the
            // description uses every slot. A formatting failure, such as a pattern that refers to
            // a slot past the end, throws here and is handled by the catch below instead of
            // reaching the traced call.
            String title = String.format(titlePattern, formatArgs);
            String description = String.format(descriptionPattern, formatArgs);
            return new Message(title, description);
        } catch (Throwable t) {
            // We must make sure our trace messages don't cause the code in which they are compiled
            // to experience some failure.
            String title = "Problem occurred generating trace message with arguments " +
                    Arrays.toString(args);
            // The title lists the raw extra strings with Arrays.toString, which prints null
            // elements as null. Those strings were already formatted by the calling helper, so
            // they can be read even though the patterns could not be applied.
            String description = "An unexpected problem occurred while generating a trace " +
                    "message: " + t.getMessage();
            // The diagnostics go to standard error, together with the Throwable's own stack trace,
            // and not through LoggingHelper. The calling helper still logs the placeholder Message
            // returned below.
            System.err.println(title);
            System.err.println(description);
            t.printStackTrace();
            // Both fields get the same placeholder text, so the calling helper still writes
            // exactly one record at its normal severity, and the delegated call goes on either
            // way.
            return new Message("[Trace message not available]", "[Trace message not available]");
        }
    }

    /**
     * Generates the textual list of arguments passed into the method.
     *
     * @param arguments an array containing the parameters to the method
     * @return a comma-separated String of the formatted arguments
     */
    private String formatArguments(Object... arguments) {
        // Joins each argument's formatValue text with a comma and a space, with no brackets around
        // the whole. The arguments a1, null and a list of d1 and d2 become a1, null, [d1, d2]. An
        // empty array gives an empty string.
        StringBuffer formattedArguments = new StringBuffer();
        for (int i = 0; i < arguments.length; ++i) {
            if (i != 0) formattedArguments.append(", ");
            formattedArguments.append(formatValue(arguments[i]));
        }
        return formattedArguments.toString();
    }

    /**
     * Formats a value obtained from an object, method call, or string itself. This is just a
     * delegation method which figures out the right formatter to use and encapsulates the
     * interaction with that formatter.
     *
     * @param value the object to be formatted
     * @return a String containing the object formatted appropriately for inclusion in a message
     */
    private String formatValue(Object value) {
        String formattedValue;
        // Null is checked first, so the instanceof tests and the getClass call below never see
        // null. Collections come next, then maps, then arrays. Everything else goes to
        // formatObject, including enums, WWN values, Long and Boolean, which all show their
        // toString text.
        if (value == null) {
            formattedValue = "null";
        } else if (value instanceof Collection<?>) {
            formattedValue = formatCollection((List<?>)value);
        } else if (value instanceof Map<?, ?>) {
            // Maps reach this branch because Map does not extend Collection. formatMap then sends
            // each key and value back through formatValue.
            formattedValue = formatMap((Map<?, ?>)value);
        } else if (value.getClass().isArray()) {
            formattedValue = formatArray(value);
        } else {
            // This is the fallback for scalar values and domain objects that are neither
            // collections, maps nor arrays.
            formattedValue = formatObject(value);
        }
        return formattedValue;
    }

    /**
     * Formats the given array object by converting it to a collection and delegating on to the
     * {@link #formatCollection(Collection)} method.
     *
     * @param value the array object to be formatted
     * @return a String containing the array object formatted appropriately for inclusion in a
     *         message
     */
    private String formatArray(Object value) {
        return formatCollection(Arrays.asList(value));
    }

    /**
     * Formats the given collection object by recursively delegating the formatting of its contained
     * objects to the {@link #formatValue(Object)} method.
     *
     * @param value the collection object to be formatted
     * @return a String containing the collection object formatted appropriately for inclusion in a
     *         message
     */
    private String formatCollection(Collection<?> value) {
        StringBuffer formattedCollection = new StringBuffer();
        // The opening bracket makes the buffer length 1, so the length test adds a separator once
        // anything follows the bracket. A list of d1 and d2 formats as [d1, d2], and an empty list
        // as []. A list holding a map becomes [[K=v]], because each element passes back through
        // formatValue.
        formattedCollection.append("[");
        for (Object subValue : value) {
            if (formattedCollection.length() > 1) formattedCollection.append(", ");
            formattedCollection.append(formatValue(subValue));
        }
        formattedCollection.append("]");
        return formattedCollection.toString();
    }

    /**
     * Formats the given map object by recursively delegating the formatting of its contained key
     * and value pairs to the {@link #formatValue(Object)} method.
     *
     * @param value the map object to be formatted
     * @return a String containing the map object formatted appropriately for inclusion in a message
     */
    private String formatMap(Map<?, ?> value) {
        StringBuffer formattedMap = new StringBuffer();
        // Entries appear in the order the map's entrySet iterates, which for a hash-based map need
        // not match insertion order. A map from key K to a list of a and b renders as [K=[a, b]].
        // Square brackets are used here too, so a map differs from a list only by its = signs. An
        // empty map gives [].
        formattedMap.append("[");
        for (Map.Entry<?, ?> entry : value.entrySet()) {
            Object key = entry.getKey();
            Object subValue = entry.getValue();
            // The separator test holds because every entry appends at least the = sign. From the
            // second entry on, the buffer is therefore longer than the lone bracket.
            if (formattedMap.length() > 1) formattedMap.append(", ");
            formattedMap.append(formatValue(key));
            formattedMap.append("=");
            formattedMap.append(formatValue(subValue));
        }
        formattedMap.append("]");
        return formattedMap.toString();
    }

    /**
     * Formats the given object such that it is fit for inclusion in a message. This is a fallback
     * method used by the {@link #formatValue(Object)} method when there is no more specifically
     * defined method of formatting the given object. This method will return the given value if it
     * is an instance of <code>String</code>. Otherwise, the <code>value.toString()</code> method
     * will be called to obtain the trace string for the value. If any problems arise during this
     * process, a default message will be returned which indicates the problem that occurred.
     *
     * @param value the object to be formatted
     * @return a String containing the object formatted appropriately for inclusion in a message
     */
    private String formatObject(Object value) {
        String formattedValue;
        try {
            // Strings are returned without quotes. A String holding the text null therefore prints
            // the same as an actual null, and a string containing a comma cannot be told apart
            // from two arguments in the joined text.
            if (value instanceof String) {
                formattedValue = (String)value;
            } else {
                // toString runs inside the try, so an exception thrown by a domain object's
                // toString is caught below and does not end the trace.
                formattedValue = value.toString();
            }
        } catch (Throwable t) {
            // A failing toString() must not break the traced call; log it and go on.
            String summary = "Error occurred formatting object for trace logging";
            String description = "Object=" + value;
            LoggingHelper.logThrowable(Severity.WARNING, summary, description, t);
            formattedValue = "[Error occurred formatting object " + value + "]";
        }
        return formattedValue;
    }

    /**
     * Logs the entry into the method at trace level logging.
     *
     * @param arguments an array containing the parameters for the method
     */
    private void logEntry(Object[] arguments) {
        // For className a.b.Impl, traced method getArrayType, argument a1 and one caller, the
        // title is Entering a.b.Impl method getArrayType. The description is a.b.Impl.getArrayType
        // called by x.C.run(C.java:42) with arguments a1. The formatted arguments arrive as the
        // only extra string, so they fill %3$s.
        Message message = getMessage("Entering " + className + " method %1$s", className
            + ".%1$s called by %2$s with arguments %3$s.", formatArguments(arguments));
        // Every entry record is sent at TRACE severity with no level check here. The stack walk
        // and formatting above have already run whatever LoggingHelper then does with the record.
        LoggingHelper.log(Severity.TRACE, message.getTitle(), message.getDescription(), null);
    }

    /**
     * Logs the exit from the method at trace level logging, including the return value.
     *
     * @param returnResult the object returned from this method
     * @param arguments an array containing the parameters for the method
     */
    private void logExit(Object returnResult, Object[] arguments) {
        // returnResult has the static type Object, so Java wraps it as a one-element varargs
        // array. A returned list therefore prints as one bracketed list, a boolean as true or
        // false, a null result as null, and the literal VOID as VOID. An exit description ends
        // like with arguments a1 returned [d1, d2].
        Message message = getMessage("Exiting " + className + " method %1$s", className
            + ".%1$s called by %2$s with arguments %3$s returned %4$s.", formatArguments(arguments),
            formatArguments(returnResult));
        // Exit records use the same severity and the same null final argument as entry records. A
        // matching pair can therefore be found by method name and argument text.
        LoggingHelper.log(Severity.TRACE, message.getTitle(), message.getDescription(), null);
    }

    /**
     * Logs a thrown object at trace level logging.
     *
     * @param throwable the thrown object
     * @param arguments an array containing the parameters for the method
     */
    private void logThrowable(Throwable throwable, Object[] arguments) {
        // The exception's class name fills %4$s and its message %5$s. A Throwable whose getMessage
        // is null produces with message null. A failing deleteDisk call ends its description with
        // threw, the exception's fully qualified class name, and with message followed by the
        // message text.
        Message message = getMessage("Exception thrown by " + className + " method %1$s", className
            + ".%1$s called by %2$s with arguments %3$s threw %4$s with message %5$s.",
            formatArguments(arguments), throwable.getClass().getName(), throwable.getMessage());
        // Entry and exit records pass null as the last argument to LoggingHelper.log. This record
        // passes the throwable itself to LoggingHelper.logThrowable.
        LoggingHelper.logThrowable(Severity.TRACE, message.getTitle(), message.getDescription(),
            throwable);
    }

    // below are the ArrayAccess methods delegating to the wrapped implementation. Exceptions and
    // errors thrown by the wrapped implementation are logged at TRACE level before being re-thrown

    /**
     * {@inheritDoc} Delegates without logging.
     */
    @Override
    public List<ArrayType> getSupportedArrayTypes() {
        // Nothing here calls getMessage, so the stack walk is skipped entirely. Any exception from
        // the delegate reaches the caller without a trace record from this class.
        return arrayAccess.getSupportedArrayTypes();
    }

    /**
     * {@inheritDoc} Delegates without logging.
     */
    @Override
    public Map<ArraySCSIVendorId, List<ArraySCSIProductId>> getSupportedSCSIVendorProducts() {
        // The returned map goes back as the same reference the delegate produced. It is neither
        // formatted nor inspected, because no trace is written for this call.
        return arrayAccess.getSupportedSCSIVendorProducts();
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void checkManagementConnection(String arrayId, String username, String password)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // A non-null password is replaced by eight asterisks in the trace only; a null password
        // stays null and shows as null. The call with a1, admin and a secret traces as a1, admin,
        // ********.
        Object[] arguments = { arrayId, username, password == null ? null : "********" };
        try {
            // logEntry runs inside the try. A RuntimeException or Error raised while building the
            // entry record therefore reaches the handlers below, is itself traced, and is rethrown
            // before the wrapped method is called.
            logEntry(arguments);
            // The real password, not the mask, goes to the wrapped implementation. Only the trace
            // array holds the asterisks.
            arrayAccess.checkManagementConnection(arrayId, username, password);
            // The literal VOID takes the place of a return value, so the exit description ends
            // with returned VOID.
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void cleanupPostSuspendClone(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // Both id lists go through formatCollection. Array a1, disk ids d1 and d2, and clone id c1
        // trace as "a1, [d1, d2], [c1], " followed by the type's toString text.
        Object[] arguments = { arrayId, diskIds, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.cleanupPostSuspendClone(arrayId, diskIds, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void cleanupPreSuspendClone(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // cleanupPreSuspendClone, cleanupPostSuspendClone and cleanupSuspendClone record the same
        // four-value layout. With equal inputs their argument text is identical, and in the trace
        // they differ only by the method name read from stack index 3.
        Object[] arguments = { arrayId, diskIds, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.cleanupPreSuspendClone(arrayId, diskIds, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void cleanupSuspendClone(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type) throws ArrayCommunicationException,
        UnsupportedOperationException {
        Object[] arguments = { arrayId, diskIds, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.cleanupSuspendClone(arrayId, diskIds, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> createClone(String arrayId, List<String> diskIds, ArrayReplicationType type,
        List<Map<DiskPropertyType, String>> properties) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // properties is a list of maps and formatValue nests into it. Two entries with one
        // property each render as [[P=x], [P=y]], where P is the DiskPropertyType's toString text.
        Object[] arguments = { arrayId, diskIds, type, properties };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.createClone(arrayId, diskIds, type, properties);
            // The returned list is held in toReturn so logExit can trace it before it is handed
            // back unchanged. A null return traces as null and is still returned.
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void deleteDisk(String arrayId, List<String> diskIds) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // The trace shows the array id followed by the bracketed id list, as in a1, [d1, d2]. A
        // null list shows as null rather than failing, because formatValue checks for null first.
        Object[] arguments = { arrayId, diskIds };
        try {
            logEntry(arguments);
            arrayAccess.deleteDisk(arrayId, diskIds);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void unpresent(String arrayId, List<String> diskIds, List<WWN> targetPorts)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // Each WWN in targetPorts is rendered by its own toString through formatObject, inside
        // brackets, after the bracketed disk id list.
        Object[] arguments = { arrayId, diskIds, targetPorts };
        try {
            logEntry(arguments);
            arrayAccess.unpresent(arrayId, diskIds, targetPorts);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public String getArrayDisplayName(String arrayId) throws ArrayCommunicationException {
        // Only ArrayCommunicationException is declared, but an UnsupportedOperationException
        // handler is still present. That exception is unchecked and can come from the delegate
        // anyway, and it is traced in the same shape as any other RuntimeException.
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            String toReturn = arrayAccess.getArrayDisplayName(arrayId);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<WWN> getArrayPortWWNs(String arrayId) throws ArrayCommunicationException,
            UnsupportedOperationException {
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            List<WWN> toReturn = arrayAccess.getArrayPortWWNs(arrayId);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public ArrayType getArrayType(String arrayId) {
        // No checked exception is declared, so there are only Error and RuntimeException handlers.
        // An UnsupportedOperationException here is caught by the RuntimeException handler and
        // traced the same way.
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            ArrayType toReturn = arrayAccess.getArrayType(arrayId);
            // The returned ArrayType is an enum-typed value, so the exit record shows its toString
            // text, or null if the delegate returns null.
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<CloneStepRequirement> getCloneStepRequirements(String arrayId,
        List<String> diskIds, ArrayReplicationType type) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // In the exit record, each returned CloneStepRequirement shows its toString text inside
        // the brackets of the result list.
        Object[] arguments = { arrayId, diskIds, type };
        try {
            logEntry(arguments);
            List<CloneStepRequirement> toReturn = arrayAccess.getCloneStepRequirements(arrayId,
                diskIds, type);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> getArrayDiskIdentifiers(String arrayId) throws ArrayCommunicationException,
            UnsupportedOperationException {
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            // With one argument the entry description ends with arguments a1. The exit record adds
            // returned followed by the bracketed identifier list.
            List<String> toReturn = arrayAccess.getArrayDiskIdentifiers(arrayId);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ManagedArrayAttribute, List<String>>> getManagedArrays()
            throws ArrayCommunicationException, UnsupportedOperationException {
        // An empty argument array makes formatArguments return an empty string. The entry
        // description therefore ends with arguments followed directly by the period, and the exit
        // description reads with arguments, two spaces, then returned.
        Object[] arguments = {};
        try {
            logEntry(arguments);
            // Each element of the result is a map from attribute to a list of strings. One array
            // with a single attribute traces as [[A=[v]]], three bracket levels deep.
            List<Map<ManagedArrayAttribute, List<String>>> toReturn = arrayAccess
                .getManagedArrays();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ManagedArrayAttribute, List<String>>> getManagedArrays(String managementServer,
        String username, String password) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // managementServer, username and password are traced as plain text, in that order. This
        // argument text is all that separates this overload from the no-argument one in the trace.
        Object[] arguments = { managementServer, username, password };
        try {
            logEntry(arguments);
            List<Map<ManagedArrayAttribute, List<String>>> toReturn = arrayAccess.getManagedArrays(
                managementServer, username, password);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<DiskPropertyType, List<String>>> getSupportedProperties(String arrayId,
        List<String> diskIds, ArrayReplicationType type) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // diskIds and type appear as they do in the clone methods. The result is a list of maps
        // from property to lists of strings, so it nests three levels, as in [[P=[a, b]]].
        Object[] arguments = { arrayId, diskIds, type };
        try {
            logEntry(arguments);
            List<Map<DiskPropertyType, List<String>>> toReturn = arrayAccess.getSupportedProperties(
                arrayId, diskIds, type);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public boolean isCloneResyncSupported(String arrayId, ArrayReplicationType type)
            throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, type };
        try {
            logEntry(arguments);
            boolean toReturn = arrayAccess.isCloneResyncSupported(arrayId, type);
            // The primitive result is boxed to Boolean when passed to logExit, so the exit
            // description ends with returned true or returned false. The unboxed value is then
            // returned.
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public boolean isCloneSplitSupported(String arrayId, ArrayReplicationType type)
            throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, type };
        try {
            logEntry(arguments);
            boolean toReturn = arrayAccess.isCloneSplitSupported(arrayId, type);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public boolean isCloneSupported(String arrayId, ArrayReplicationType type)
            throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, type };
        try {
            logEntry(arguments);
            // This query has the same shape as isCloneResyncSupported and isCloneSplitSupported.
            // Each of the three records the array id followed by the replication type's toString
            // text, so in the trace they differ only by method name.
            boolean toReturn = arrayAccess.isCloneSupported(arrayId, type);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void postResyncClone(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type) throws ArrayCommunicationException,
        UnsupportedOperationException {
        Object[] arguments = { arrayId, diskIds, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.postResyncClone(arrayId, diskIds, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void postSplitClone(String arrayId, List<String> cloneIds, ArrayReplicationType type)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // Split operations take no disk id list, so the trace holds three values: the array id,
        // the bracketed clone ids and the type.
        Object[] arguments = { arrayId, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.postSplitClone(arrayId, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void postSuspendClone(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type, List<Map<DiskPropertyType, String>> properties)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // Five values are recorded in parameter order. properties is last and the most deeply
        // nested, rendering like [[P=x]].
        Object[] arguments = { arrayId, diskIds, cloneIds, type, properties };
        try {
            logEntry(arguments);
            arrayAccess.postSuspendClone(arrayId, diskIds, cloneIds, type, properties);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void preResyncClone(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // preResyncClone, resyncClone and postResyncClone record identical four-value argument
        // text. Calls to these three differ in the trace only by method name.
        Object[] arguments = { arrayId, diskIds, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.preResyncClone(arrayId, diskIds, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void preSplitClone(String arrayId, List<String> cloneIds, ArrayReplicationType type)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // preSplitClone, splitClone and postSplitClone share the three-value layout of array id,
        // bracketed clone ids and type, and each ends its exit record with returned VOID.
        Object[] arguments = { arrayId, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.preSplitClone(arrayId, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> preSuspendClone(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type, List<Map<DiskPropertyType, String>> properties)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // Unlike postSuspendClone, this method returns a list. Its exit record therefore shows
        // returned followed by that bracketed list instead of VOID.
        Object[] arguments = { arrayId, diskIds, cloneIds, type, properties };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.preSuspendClone(arrayId, diskIds, cloneIds, type,
                properties);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void present(String arrayId, List<String> diskIds, List<Long> lunIds,
        List<WWN> targetPorts,
        List<Map<ArrayDiskPresentationPathAttribute, List<String>>> pathAttributes)
            throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, diskIds, lunIds, targetPorts };
        try {
            logEntry(arguments);
            arrayAccess.present(arrayId, diskIds, lunIds, targetPorts, pathAttributes);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void resyncClone(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type) throws ArrayCommunicationException,
        UnsupportedOperationException {
        Object[] arguments = { arrayId, diskIds, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.resyncClone(arrayId, diskIds, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void splitClone(String arrayId, List<String> cloneIds, ArrayReplicationType type)
            throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.splitClone(arrayId, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> suspendClone(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type, List<Map<DiskPropertyType, String>> properties)
            throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, diskIds, cloneIds, type, properties };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.suspendClone(arrayId, diskIds, cloneIds, type,
                properties);
            // Like preSuspendClone, the returned list is traced after returned. postSuspendClone
            // takes the same five values but is void and records VOID instead.
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<WWN> getConfiguredHostWWNs(String arrayId, List<WWN> targetWwns)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // This is the two-argument overload. Its trace lists the bracketed targetWwns after the
        // array id, while the one-argument overload shows the array id alone.
        Object[] arguments = { arrayId, targetWwns };
        try {
            logEntry(arguments);
            List<WWN> toReturn = arrayAccess.getConfiguredHostWWNs(arrayId, targetWwns);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void waitForCloneSync(String arrayId, List<String> diskIds, List<String> cloneIds,
        ArrayReplicationType type) throws ArrayCommunicationException,
        UnsupportedOperationException {
        Object[] arguments = { arrayId, diskIds, cloneIds, type };
        try {
            // The entry record is written before the delegate runs and the exit record only after
            // it returns. If the wrapped call takes long, the gap between the two records spans
            // that time.
            logEntry(arguments);
            arrayAccess.waitForCloneSync(arrayId, diskIds, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void waitForSuspendSync(String arrayId, List<String> cloneIds, ArrayReplicationType type)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // This records three values: the array id, the clone ids and the type. No disk ids are
        // passed, unlike waitForCloneSync.
        Object[] arguments = { arrayId, cloneIds, type };
        try {
            logEntry(arguments);
            arrayAccess.waitForSuspendSync(arrayId, cloneIds, type);
            logExit("VOID", arguments);
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayPortAttribute, List<String>>> getArrayPortAttributes(String arrayId,
        List<WWN> portWWNs, List<ArrayPortAttribute> attributes)
        throws ArrayCommunicationException {
        // Only ArrayCommunicationException is declared, but the full four-handler set is used. The
        // result, a list of maps, traces as [[A=[v]], ...].
        Object[] arguments = { arrayId, portWWNs, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayPortAttribute, List<String>>> toReturn = arrayAccess
                .getArrayPortAttributes(arrayId, portWWNs, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> getProcessorIdentifiers(String arrayId) throws ArrayCommunicationException {
        // Only ArrayCommunicationException is declared. Unchecked exceptions still reach the
        // UnsupportedOperationException and RuntimeException handlers, so the declared list does
        // not limit what gets traced.
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.getProcessorIdentifiers(arrayId);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayAttribute, List<String>> getArrayAttributes(String arrayId,
        List<ArrayAttribute> attributes) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // The result is a single map, not a list. It traces as [A=[v1, v2]], one bracket level
        // fewer than the list-returning attribute queries.
        Object[] arguments = { arrayId, attributes };
        try {
            logEntry(arguments);
            Map<ArrayAttribute, List<String>> toReturn = arrayAccess.getArrayAttributes(arrayId,
                attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayControllerAttribute, List<String>> getArrayControllerAttributes(String arrayId,
        String controllerId, List<ArrayControllerAttribute> attributes)
        throws ArrayCommunicationException {
        // controllerId is a plain string and traces unquoted between the array id and the
        // bracketed attribute list.
        Object[] arguments = { arrayId, controllerId, attributes };
        try {
            logEntry(arguments);
            Map<ArrayControllerAttribute, List<String>> toReturn = arrayAccess
                .getArrayControllerAttributes(arrayId, controllerId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> getArrayControllerIdentifiers(String arrayId, List<WWN> hostPortWWNs)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // hostPortWWNs is a list of WWN objects, so the trace reads like a1, [w1, w2], with each
        // entry in its own toString form.
        Object[] arguments = { arrayId, hostPortWWNs };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.getArrayControllerIdentifiers(arrayId, hostPortWWNs);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayDiskAttribute, List<String>> getArrayDiskAttributes(String arrayId,
        String diskId, List<ArrayDiskAttribute> attributes) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // In this single-disk overload, the trace shows the disk id as a bare string and the
        // result as one map. The list overload further down shows a bracketed id list and returns
        // a list of maps.
        Object[] arguments = { arrayId, diskId, attributes };
        try {
            logEntry(arguments);
            Map<ArrayDiskAttribute, List<String>> toReturn = arrayAccess.getArrayDiskAttributes(
                arrayId, diskId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public String getArrayDiskIdentifier(String arrayId, WWN arrayPortWWN, Long lun,
        WWN hostPortWWN) throws ArrayCommunicationException, UnsupportedOperationException {
        // lun is a Long and may be null, in which case it traces as null between the two
        // WWNs' own toString text.
        Object[] arguments = { arrayId, arrayPortWWN, lun, hostPortWWN };
        try {
            logEntry(arguments);
            String toReturn = arrayAccess.getArrayDiskIdentifier(arrayId, arrayPortWWN, lun,
                hostPortWWN);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayDiskPresentationPathAttribute, List<String>> getPresentationPathAttributes(
        String arrayId, WWN arrayPortWWN, Long lun, WWN hostPortWWN,
        List<ArrayDiskPresentationPathAttribute> attributes) throws ArrayCommunicationException,
        UnsupportedOperationException {
        Object[] arguments = { arrayPortWWN, lun, hostPortWWN, attributes };
        try {
            logEntry(arguments);
            Map<ArrayDiskPresentationPathAttribute, List<String>> toReturn = arrayAccess
                .getPresentationPathAttributes(arrayId, arrayPortWWN, lun, hostPortWWN,
                    attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayDiskReplicaAttribute, List<String>> getReplicaAttributes(String arrayId,
        String sourceDiskId, String targetArrayName, String targetDiskId,
        List<ArrayDiskReplicaAttribute> attributes) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // This overload traces four bare strings and an attribute list and returns one map. The
        // overload that follows takes lists in the same positions, so the two are told apart in
        // the trace by the brackets around the ids.
        Object[] arguments = { arrayId, sourceDiskId, targetArrayName, targetDiskId, attributes };
        try {
            logEntry(arguments);
            Map<ArrayDiskReplicaAttribute, List<String>> toReturn = arrayAccess
                .getReplicaAttributes(arrayId, sourceDiskId, targetArrayName, targetDiskId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayDiskReplicaAttribute, List<String>>> getReplicaAttributes(String arrayId,
        List<String> sourceDiskIds, List<String> targetArrayNames, List<String> targetDiskIds,
        List<ArrayDiskReplicaAttribute> attributes) throws ArrayCommunicationException,
        UnsupportedOperationException {
        // Each of the three id lists is rendered separately in brackets, so their lengths can be
        // compared in the entry record.
        Object[] arguments = { arrayId, sourceDiskIds, targetArrayNames, targetDiskIds, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayDiskReplicaAttribute, List<String>>> toReturn = arrayAccess
                .getReplicaAttributes(arrayId, sourceDiskIds, targetArrayNames, targetDiskIds, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayReplicationType, Integer> getAvailableReplicationTypes(List<ArrayDisk> diskList)
            throws ArrayCommunicationException {
        // Only the disk list is traced, each ArrayDisk by its toString. The result map from
        // replication type to Integer renders like [T=2], with the type's toString text as the
        // key.
        Object[] arguments = { diskList };
        try {
            logEntry(arguments);
            Map<ArrayReplicationType, Integer> toReturn = arrayAccess
                .getAvailableReplicationTypes(diskList);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public String getArrayIdentifier(WWN portWWN) throws ArrayCommunicationException,
            UnsupportedOperationException {
        // The single WWN argument is traced by its toString, and the string result follows
        // returned without quotes.
        Object[] arguments = { portWWN };
        try {
            logEntry(arguments);
            String toReturn = arrayAccess.getArrayIdentifier(portWWN);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayManagementServerAttribute, List<String>> getArrayMgmtServerAttributes(
        String arrayId, List<ArrayManagementServerAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, attributes };
        try {
            logEntry(arguments);
            Map<ArrayManagementServerAttribute, List<String>> toReturn = arrayAccess
                .getArrayMgmtServerAttributes(arrayId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayDiskReplicaAttribute, List<String>> getReplicaSource(String arrayId,
        String cloneId, List<ArrayDiskReplicaAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {
        // cloneId is traced as a bare string. The result is a single map and so has one bracket
        // level.
        Object[] arguments = { arrayId, cloneId, attributes };
        try {
            logEntry(arguments);
            Map<ArrayDiskReplicaAttribute, List<String>> toReturn = arrayAccess
                .getReplicaSource(arrayId, cloneId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayDiskPresentationPathAttribute, List<String>>> getArrayDiskPresentationPathAttributes(
        String arrayId, String diskId, List<ArrayDiskPresentationPathAttribute> attributes)
        throws ArrayCommunicationException {
        // diskId is traced as a bare string. The result list adds an outer bracket around each
        // map, as in [[A=[v]]].
        Object[] arguments = { arrayId, diskId, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayDiskPresentationPathAttribute, List<String>>> toReturn = arrayAccess
                .getArrayDiskPresentationPathAttributes(arrayId, diskId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayDiskPresentationPathAttribute, List<String>>> getHostPresentationPathAttributes(
        String arrayId, List<WWN> hostPortWWNs, List<ArrayDiskPresentationPathAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, hostPortWWNs, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayDiskPresentationPathAttribute, List<String>>> toReturn = arrayAccess
                .getHostPresentationPathAttributes(arrayId, hostPortWWNs, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayHostGroupAttribute, List<String>>> getHostGroupsByIds(String arrayId,
        List<String> hostGroupIds, List<ArrayHostGroupAttribute> attributes)
        throws ArrayCommunicationException {
        Object[] arguments = { arrayId, hostGroupIds, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayHostGroupAttribute, List<String>>> toReturn = arrayAccess
                .getHostGroupsByIds(arrayId, hostGroupIds, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayAttribute> getSupportedArrayAttributes() {
        // Parameterless queries like this one record empty argument text and a bracketed list of
        // attribute values, such as returned [A, B] when those constants print as A and B.
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayAttribute> toReturn = arrayAccess.getSupportedArrayAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayControllerAttribute> getSupportedArrayControllerAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayControllerAttribute> toReturn = arrayAccess
                .getSupportedArrayControllerAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayDiskAttribute> getSupportedArrayDiskAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayDiskAttribute> toReturn = arrayAccess.getSupportedArrayDiskAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayDiskPresentationPathAttribute> getSupportedArrayDiskPathAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayDiskPresentationPathAttribute> toReturn = arrayAccess
                .getSupportedArrayDiskPathAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayDiskReplicaAttribute> getSupportedArrayDiskReplicaAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayDiskReplicaAttribute> toReturn = arrayAccess
                .getSupportedArrayDiskReplicaAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayPortAttribute> getSupportedArrayPortAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayPortAttribute> toReturn = arrayAccess.getSupportedArrayPortAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayManagementServerAttribute> getSupportedMgmtServerAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayManagementServerAttribute> toReturn = arrayAccess
                .getSupportedMgmtServerAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayStoragePoolAttribute> getSupportedStoragePoolAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayStoragePoolAttribute> toReturn = arrayAccess
                .getSupportedStoragePoolAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void refresh() {
        // The no-argument refresh and refresh(List) share a traced name. This one's entry reads
        // with arguments followed directly by a period, while the other shows a bracketed list of
        // names.
        Object[] arguments = {};
        try {
            logEntry(arguments);
            arrayAccess.refresh();
            logExit("VOID", arguments);
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public boolean provisioningRequiresRefresh() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            boolean toReturn = arrayAccess.provisioningRequiresRefresh();
            // The boxed boolean is traced before the value is returned. This method declares no
            // checked exception, yet it still has an UnsupportedOperationException handler ahead
            // of the RuntimeException one, and both give the same trace shape.
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> createDisks(String arrayId, List<Map<DiskPropertyType, String>> properties)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // properties is a list of maps, each rendered in brackets. The returned list of
        // identifiers follows returned in the exit record.
        Object[] arguments = { arrayId, properties };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.createDisks(arrayId, properties);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> expandDisks(String arrayId, List<String> diskIds, List<Long> newDiskSizesGiB)
            throws ArrayCommunicationException, UnsupportedOperationException {
        // newDiskSizesGiB traces as a bracketed list of decimal Long values, after the list of
        // disk ids.
        Object[] arguments = { arrayId, diskIds, newDiskSizesGiB };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.expandDisks(arrayId, diskIds, newDiskSizesGiB);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayDiskAttribute, List<String>>> getArrayDiskAttributes(String arrayId,
        List<String> diskIds, List<ArrayDiskAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, diskIds, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayDiskAttribute, List<String>>> toReturn = arrayAccess
                .getArrayDiskAttributes(arrayId, diskIds, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> getArrayDiskIdentifiers(String arrayId, String storagePoolId)
            throws ArrayCommunicationException {
        // Three overloads share this traced name. This one shows two plain strings, the disk names
        // overload ends with a bracketed list, and the first overload shows a single value.
        Object[] arguments = { arrayId, storagePoolId };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.getArrayDiskIdentifiers(arrayId, storagePoolId);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> getArrayDiskIdentifiers(String arrayId, List<String> diskNames)
            throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, diskNames };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.getArrayDiskIdentifiers(arrayId, diskNames);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<WWN> getConfiguredHostWWNs(String arrayId) throws ArrayCommunicationException,
            UnsupportedOperationException {
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            List<WWN> toReturn = arrayAccess.getConfiguredHostWWNs(arrayId);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayDiskReplicaAttribute, List<String>>> getReplicaTargets(String arrayId,
        String diskId, List<ArrayDiskReplicaAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, diskId, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayDiskReplicaAttribute, List<String>>> toReturn = arrayAccess
                .getReplicaTargets(arrayId, diskId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayStoragePoolAttribute, List<String>>> getStoragePoolAttributes(
        String arrayId, List<String> poolIds, List<ArrayStoragePoolAttribute> attributes)
        throws ArrayCommunicationException {
        // poolIds and attributes are both bracketed lists, so the entry text has the form a1,
        // [p1], [A, B].
        Object[] arguments = { arrayId, poolIds, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayStoragePoolAttribute, List<String>>> toReturn = arrayAccess
                .getStoragePoolAttributes(arrayId, poolIds, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> getStoragePools(String arrayId) throws ArrayCommunicationException {
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            // In this single-argument query, the exit record shows the bracketed pool id list, or
            // null if the delegate returns null.
            List<String> toReturn = arrayAccess.getStoragePools(arrayId);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> getStoragePoolNames(String arrayId, List<String> poolIds)
            throws ArrayCommunicationException {
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.getStoragePoolNames(arrayId, poolIds);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (ArrayCommunicationException acex) {
            logThrowable(acex, arguments);
            throw acex;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<DiskPropertyType, List<String>> getSupportedCreateProperties(String arrayId) {
        // No checked exception is declared, and the handler set starts at
        // UnsupportedOperationException. The result map from property type to lists of strings
        // traces like [P=[a, b]].
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            Map<DiskPropertyType, List<String>> toReturn = arrayAccess
                .getSupportedCreateProperties(arrayId);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Delegates without logging.
     */
    @Override
    public int getMaxDiskName(String arrayId) throws ArrayCommunicationException {
        // The int result goes straight back. This method writes no records, so a failure here
        // appears only in whatever the caller logs.
        return arrayAccess.getMaxDiskName(arrayId);
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void deleteHostGroup(String arrayId, String hostGroupId)
            throws ArrayCommunicationException {
        // Only UnsupportedOperationException, other RuntimeExceptions and Errors have handlers
        // here. An ArrayCommunicationException declared by this method propagates from the
        // delegate without a record from this class.
        Object[] arguments = { arrayId, hostGroupId };
        try {
            logEntry(arguments);
            arrayAccess.deleteHostGroup(arrayId, hostGroupId);
            logExit("VOID", arguments);
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayHostGroupAttribute> getSupportedHostGroupAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayHostGroupAttribute> toReturn = arrayAccess.getSupportedHostGroupAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> createArrayDisks(String arrayId,
        List<Map<ArrayDiskAttribute, List<String>>> createdDiskParameters)
        throws ArrayCommunicationException, UnsupportedOperationException {
        // createdDiskParameters nests a list of maps whose values are lists, rendering like
        // [[A=[x]]]. The same handler set as deleteHostGroup applies, so the declared checked
        // exception is not traced.
        Object[] arguments = { arrayId, createdDiskParameters };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.createArrayDisks(arrayId, createdDiskParameters);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayHostGroupAttribute, List<String>> createHostGroup(String arrayId,
        Map<ArrayHostGroupAttribute, List<String>> attributes) throws ArrayCommunicationException {
        // The single map argument traces as [A=[x, y]] after the array id. The returned map is
        // traced the same way in the exit record.
        Object[] arguments = { arrayId, attributes };
        try {
            logEntry(arguments);
            Map<ArrayHostGroupAttribute, List<String>> toReturn = arrayAccess.createHostGroup(
                arrayId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayHostGroupAttribute, List<String>>> getHostGroups(String arrayId,
        List<ArrayHostGroupAttribute> attributes) throws ArrayCommunicationException {
        Object[] arguments = { arrayId, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayHostGroupAttribute, List<String>>> toReturn = arrayAccess.getHostGroups(
                arrayId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>> getHostGroupsByHostPorts(
        String arrayId, List<WWN> hostPortWWNs, List<ArrayHostGroupAttribute> attributes)
        throws ArrayCommunicationException {
        Object[] arguments = { arrayId, hostPortWWNs, attributes };
        try {
            logEntry(arguments);
            // The result map is keyed by WWN, and each value is a list of attribute maps.
            // formatValue descends three levels, and the output looks like [w=[[A=[x]]]], where w
            // is the WWN's toString text.
            Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>> toReturn = arrayAccess
                .getHostGroupsByHostPorts(arrayId, hostPortWWNs, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayDiskAttribute> getSupportedCreateArrayDiskAttributes() {
        // Parameterless queries in this group have an UnsupportedOperationException handler,
        // unlike the earlier getSupported methods. The trace they write for it is the same as for
        // any RuntimeException.
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayDiskAttribute> toReturn = arrayAccess.getSupportedCreateArrayDiskAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayHostGroupAttribute> getSupportedCreateHostGroupAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayHostGroupAttribute> toReturn = arrayAccess
                .getSupportedCreateHostGroupAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayDiskAttribute> getSupportedModifyArrayDiskAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayDiskAttribute> toReturn = arrayAccess
                .getSupportedModifyArrayDiskAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<ArrayHostGroupAttribute> getSupportedModifyHostGroupAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayHostGroupAttribute> toReturn = arrayAccess
                .getSupportedModifyHostGroupAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public String modifyDisk(String arrayId, String diskId,
        Map<ArrayDiskAttribute, List<String>> deltaAttributes) throws ArrayCommunicationException {
        Object[] arguments = { arrayId, diskId, deltaAttributes };
        try {
            logEntry(arguments);
            // deltaAttributes appears as one bracketed map after the disk id. The returned string
            // prints without quotes after returned.
            String toReturn = arrayAccess.modifyDisk(arrayId, diskId, deltaAttributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayHostGroupAttribute, List<String>> modifyHostGroup(String arrayId,
        String hostGroupId, Map<ArrayHostGroupAttribute, List<String>> deltaAttributes)
                throws ArrayCommunicationException {
        Object[] arguments = { arrayId, hostGroupId, deltaAttributes };
        try {
            logEntry(arguments);
            Map<ArrayHostGroupAttribute, List<String>> toReturn = arrayAccess.modifyHostGroup(
                arrayId, hostGroupId, deltaAttributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void refresh(List<String> arrayNames) {
        Object[] arguments = { arrayNames };
        try {
            logEntry(arguments);
            arrayAccess.refresh(arrayNames);
            logExit("VOID", arguments);
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Delegates without logging.
     */
    @Override
    public List<ArrayAlarm> getArrayAlarms(List<String> arrayIds) {
        // As with the other untraced methods, the call is forwarded directly, and the returned
        // list is passed back without being formatted.
        return arrayAccess.getArrayAlarms(arrayIds);
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void activeManageArrays(List<String> arrayIds, List<String> managementServers)
            throws ArrayCommunicationException {
        // There is no array id here; both arguments are lists, so the entry text is two bracketed
        // lists separated by a comma, as in [a1], [m1].
        Object[] arguments = { arrayIds, managementServers };
        try {
            logEntry(arguments);
            arrayAccess.activeManageArrays(arrayIds, managementServers);
            logExit("VOID", arguments);
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void changeReplicationDirection(String arrayId, List<String> groupIds,
        boolean reverseActiveConfigured) throws ArrayCommunicationException {
        Object[] arguments = { arrayId, groupIds };
        try {
            logEntry(arguments);
            arrayAccess.changeReplicationDirection(arrayId, groupIds,
                reverseActiveConfigured);
            logExit("VOID", arguments);
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void suspendReplication(String arrayId, List<String> groupIds)
            throws ArrayCommunicationException {
        // suspendReplication and resumeReplication record the same array id and bracketed group
        // list. Two calls on the same groups differ in the trace only by method name.
        Object[] arguments = { arrayId, groupIds };
        try {
            logEntry(arguments);
            arrayAccess.suspendReplication(arrayId, groupIds);
            logExit("VOID", arguments);
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public void resumeReplication(String arrayId, List<String> groupIds)
            throws ArrayCommunicationException {
        Object[] arguments = { arrayId, groupIds };
        try {
            logEntry(arguments);
            arrayAccess.resumeReplication(arrayId, groupIds);
            logExit("VOID", arguments);
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public Map<ArrayReplicaGroupAttribute, List<String>> modifyReplicaGroup(String arrayId,
        String replicaGroupId, Map<ArrayReplicaGroupAttribute, List<String>> deltaAttributes)
            throws ArrayCommunicationException {
        Object[] arguments = { arrayId, replicaGroupId, deltaAttributes };
        try {
            logEntry(arguments);
            // deltaAttributes traces as a bracketed map. The returned map is traced in the same
            // form in the exit record.
            Map<ArrayReplicaGroupAttribute, List<String>> toReturn = arrayAccess.modifyReplicaGroup(
                arrayId, replicaGroupId, deltaAttributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayReplicaGroupAttribute, List<String>>> getReplicaGroupAttributes(
        String arrayId, List<ArrayReplicaGroupAttribute> attributes)
        throws ArrayCommunicationException {
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            List<Map<ArrayReplicaGroupAttribute, List<String>>> toReturn = arrayAccess
                .getReplicaGroupAttributes(arrayId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<Map<ArrayReplicaGroupAttribute, List<String>>> getReplicaGroupAttributes(
        String arrayId, List<String> replicaGroupIds, List<ArrayReplicaGroupAttribute> attributes)
        throws ArrayCommunicationException {
        Object[] arguments = { arrayId, replicaGroupIds };
        try {
            logEntry(arguments);
            List<Map<ArrayReplicaGroupAttribute, List<String>>> toReturn = arrayAccess
                .getReplicaGroupAttributes(arrayId, replicaGroupIds, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * {@inheritDoc} Fully implemented with logging. {@inheritDoc}
     */
    @Override
    public List<String> getReplicaGroups(String arrayId) throws ArrayCommunicationException {
        Object[] arguments = { arrayId };
        try {
            logEntry(arguments);
            List<String> toReturn = arrayAccess.getReplicaGroups(arrayId);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * Traces entry, delegates the rollback of the given disks and clones, and traces exit
     * with "VOID". UnsupportedOperationException, other RuntimeExceptions and Errors are traced at
     * TRACE and rethrown unchanged.
     */
    @Override
    public void rollback(String arrayId, List<String> diskIds, List<String> cloneIds)
            throws ArrayCommunicationException {
        Object[] arguments = { arrayId, diskIds, cloneIds };
        try {
            logEntry(arguments);
            arrayAccess.rollback(arrayId, diskIds, cloneIds);
            logExit("VOID", arguments);
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * Traces entry, delegates the replica lookup for one replica group, and traces the returned
     * list of attribute maps. Unchecked failures and Errors are traced and rethrown unchanged.
     */
    @Override
    public List<Map<ArrayDiskReplicaAttribute, List<String>>> getArrayDiskReplicas(String arrayId,
        String replicaGroupId, List<ArrayDiskReplicaAttribute> attributes)
        throws ArrayCommunicationException, UnsupportedOperationException {
        Object[] arguments = { arrayId, replicaGroupId, attributes };
        try {
            logEntry(arguments);
            List<Map<ArrayDiskReplicaAttribute, List<String>>> toReturn = arrayAccess
                .getArrayDiskReplicas(arrayId, replicaGroupId, attributes);
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * This is traced like the other parameterless capability queries. The entry has empty argument
     * text, the exit shows a bracketed list of attribute values, and unchecked failures or Errors
     * are traced and then rethrown.
     */
    @Override
    public List<ArrayReplicaGroupAttribute> getSupportedArrayReplicaGroupAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayReplicaGroupAttribute> toReturn = arrayAccess
                .getSupportedArrayReplicaGroupAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }

    /**
     * This has the same shape as getSupportedArrayReplicaGroupAttributes. Neither takes an
     * argument, so in the trace only the method name read from the stack tells the two apart.
     */
    @Override
    public List<ArrayReplicaGroupAttribute> getSupportedModifyReplicaGroupAttributes() {
        Object[] arguments = {};
        try {
            logEntry(arguments);
            List<ArrayReplicaGroupAttribute> toReturn = arrayAccess
                .getSupportedModifyReplicaGroupAttributes();
            logExit(toReturn, arguments);
            return toReturn;
        } catch (UnsupportedOperationException uoex) {
            logThrowable(uoex, arguments);
            throw uoex;
        } catch (Error e) {
            logThrowable(e, arguments);
            throw e;
        } catch (RuntimeException rex) {
            logThrowable(rex, arguments);
            throw rex;
        }
    }
}
