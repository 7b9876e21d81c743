/*
 * Prints a throwable's stack trace only while the public static enabled flag is true.
 */
package com.melsabex.assistant.dadapter.log;

/**
 * <p>针对异常的简单log输出类</p>
 *
 */
public class ErrorLogger {

    public static boolean enabled = true;

    public static void log(Throwable throwable) {
        if (enabled) {
            throwable.printStackTrace();
        }
    }
}
