package com.renvivex.touchservice.stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app in Robolectric, its host here. Arguments: the panel to attach ("hx",
 * "fct" or "none") and the PNG file to write. See StartScreen.
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.panel", args.length > 0 ? args[0] : "none");
        System.setProperty("start.png", args.length > 1 ? args[1] : "target/screen.png");
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
