/*
 * Reports a script error by throwing a RuntimeException whose message is the error text and whose
 * stack trace is rebuilt from a JavaScript stack string, with one frame per line.
 */
package org.cocos2dx.javascript;

public class LoggingManager {

    /**
     * Never returns normally, because the exception always propagates to the caller.
     */
    public static void log(String category, String text, String stack) {
        RuntimeException exception = new RuntimeException(text);
        exception.setStackTrace(prepareStackTrace(stack));
        throw exception;
    }

    // Parses JS stack lines of the form "...]method@file:line" into stack trace elements
    private static StackTraceElement[] prepareStackTrace(String s) {
        StackTraceElement[] elements;
        if (s == null || s.isEmpty()) {
            elements = new StackTraceElement[0];
        } else {
            String[] stacks = s.split("\n");
            int index;
            String lineText;
            String method;
            int line;
            elements = new StackTraceElement[stacks.length];
            int i = 0;
            for (String stack : stacks) {
                index = stack.lastIndexOf(":");
                if (index != -1) {
                    lineText = stack.substring(index + 1);
                    try {
                        line = Integer.parseInt(lineText);
                    } catch (NumberFormatException e) {
                        // A non-numeric line number becomes -1, the same value used when there is
                        // no colon at all, and StackTraceElement treats a negative line as
                        // unknown.
                        line = -1;
                    }
                    stack = stack.substring(0, index);
                } else {
                    line = -1;
                }
                index = stack.lastIndexOf("@");
                String file = "";
                if (index != -1) {
                    file = stack.substring(index + 1);
                    stack = stack.substring(0, index);
                }
                index = stack.lastIndexOf("]");
                method = "";
                if (index != -1) {
                    method = stack.substring(index + 1);
                }
                // Every input line yields exactly one element with an empty class name, so the
                // array has no gaps.
                elements[i++] = new StackTraceElement("", method, file, line);
            }
        }
        return elements;
    }

}
