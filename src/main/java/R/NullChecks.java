/*
 * Null checks that throw NullPointerException with every stack frame up to the last one of this
 * class removed, so the trace starts at the code that made the check. Each of the three checks
 * builds its exception, passes it to sanitizeStackTrace, then throws it. checkParameterNotNull
 * also names the calling method in its message.
 */
package R;

import java.util.Arrays;

public abstract class NullChecks {
    public static final Object[] EMPTY_ARRAY = new Object[0];

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            NullPointerException e = new NullPointerException();
            sanitizeStackTrace(e);
            throw e;
        }
    }

    public static void checkNotNullWithMessage(Object obj, String paramName) {
        if (obj == null) {
            // paramName is dereferenced here, so a null name throws a plain NullPointerException
            // from concat before this one is built.
            NullPointerException e = new NullPointerException(paramName.concat(" must not be null"));
            sanitizeStackTrace(e);
            throw e;
        }
    }

    public static void checkParameterNotNull(Object obj, String paramName) {
        if (obj == null) {
            // The trace from Thread.getStackTrace starts with frames outside this class. The first
            // loop skips them, and the second skips this class's own frames, so the index lands on
            // the method that called the check.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String className = NullChecks.class.getName();
            // skip to the first frame of this class, then past all of its frames to the caller
            int i = 0;
            while (!stackTrace[i].getClassName().equals(className)) {
                i++;
            }
            while (stackTrace[i].getClassName().equals(className)) {
                i++;
            }
            StackTraceElement element = stackTrace[i];
            NullPointerException e = new NullPointerException("Parameter specified as non-null is null: method " + element.getClassName() + "." + element.getMethodName() + ", parameter " + paramName);
            sanitizeStackTrace(e);
            throw e;
        }
    }

    public static void sanitizeStackTrace(NullPointerException e) {
        String className = NullChecks.class.getName();
        StackTraceElement[] trace = e.getStackTrace();
        int lastToRemove = -1;
        int size = trace.length;
        for (int i = 0; i < size; i++) {
            if (className.equals(trace[i].getClassName())) {
                lastToRemove = i;
            }
        }
        // Example: trace [NullChecks.checkNotNull, Caller.run, Main.main] gives lastToRemove 0,
        // and the copy keeps [Caller.run, Main.main]. With no matching frame, lastToRemove stays
        // -1 and the whole trace is kept.
        e.setStackTrace(Arrays.copyOfRange(trace, lastToRemove + 1, size));
    }
}
