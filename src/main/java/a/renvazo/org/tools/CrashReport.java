/*
 * Turns an uncaught exception into its printed stack trace and sends that text to
 * JSONConnection.submitCrashLog on a new thread. It then passes the same thread and exception to
 * the handler given to the constructor. Any exception thrown in these steps is swallowed, and the
 * streams used to capture the trace are closed in finally.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.connections.JSONConnection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CrashReport implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler handler;

    public CrashReport(Thread.UncaughtExceptionHandler pHandler) {
        this.handler = pHandler;
    }

    public void uncaughtException(Thread pThread, Throwable pException) {
        // value stays null when pException is null, and handleException then sends nothing.
        String value = null;
        PrintStream ps = null;
        ByteArrayOutputStream baos = null;
        try {
            if (pException != null) {
                // retrieve exception stack trace
                baos = new ByteArrayOutputStream();
                ps = new PrintStream(baos);
                pException.printStackTrace(ps);
                byte[] data = baos.toByteArray();
                // Decodes with the platform default charset, which is the same one the PrintStream
                // used to encode.
                value = new String(data);
            }

            // send back to our server - should be quiet and on a separate thread
            handleException(value);

            // continue with default handler
            handler.uncaughtException(pThread, pException);
        } catch (Exception e) {
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean handleException(final String ex) {
        if (ex == null) {
            return false;
        }
        // Each crash report gets a new thread, so the network call does not run on the crashing
        // thread. ex is final so the anonymous class can capture it.
        new Thread() {
            public void run() {
                JSONConnection.submitCrashLog(ex);
            }
        }.start();
        return true;
    }
}
