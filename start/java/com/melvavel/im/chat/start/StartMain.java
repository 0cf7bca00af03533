package com.melvavel.im.chat.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * The start: opens one screen of the module under Robolectric (the host's part), with its input
 * from the command line. Usage is printed by {@link StartHost#USAGE}.
 */
public final class StartMain {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result result = new JUnitCore().run(Request.method(StartHost.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
