/*
 * Checks that LoggingManager.log throws a RuntimeException whose message is the given text and
 * whose Java stack trace is parsed from the script stack string.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LoggingManagerTest {

    /**
     * Returns what log throws and fails the test if log returns normally; fail always throws, so
     * the return null is never reached.
     */
    private static RuntimeException logged(String stack) {
        try {
            LoggingManager.log("error", "boom", stack);
        } catch (RuntimeException e) {
            return e;
        }
        fail("log returned normally");
        return null;
    }

    @Test
    public void throwsTheTextWithTheParsedScriptStack() {
        RuntimeException e = logged("at x]update@game.js:12\nat y]draw@ui.js:line");

        assertEquals("boom", e.getMessage());
        StackTraceElement[] trace = e.getStackTrace();
        assertEquals(2, trace.length);
        assertEquals("update", trace[0].getMethodName());
        assertEquals("game.js", trace[0].getFileName());
        assertEquals(12, trace[0].getLineNumber());
        assertEquals("draw", trace[1].getMethodName());
        assertEquals(-1, trace[1].getLineNumber());
    }

    @Test
    public void anEmptyStackGivesAnEmptyTrace() {
        assertEquals(0, logged("").getStackTrace().length);
    }
}
