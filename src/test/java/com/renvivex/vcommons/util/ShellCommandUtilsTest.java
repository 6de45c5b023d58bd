/*
 * Runs real sh processes on the host. User commands start directly, while root commands go through
 * the ShadowRootDaemonSocket shadow to the RootDaemon socket. The tests check exit codes and how
 * output is split between output and errorOutput in the different cases: success, failure, no
 * commands at all, and more output than a pipe holds.
 */
package com.renvivex.vcommons.util;

import com.renvivex.touchservice.stubs.ShadowRootDaemonSocket;
import com.renvivex.vcommons.util.ShellCommandUtils.CommandResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRootDaemonSocket.class)
public class ShellCommandUtilsTest {

    @Test(timeout = 30000)
    public void userCommandsRunInOneShell() {
        // Printing "/" proves that cd and pwd share one shell, and that the null entry caused no
        // failure.
        CommandResult result = ShellCommandUtils.runCommands(new String[]{"cd /", null, "pwd"}, false, true);
        assertEquals(0, result.exitCode);
        assertEquals("/\n", result.output);

        // more output than a pipe holds
        result = ShellCommandUtils.execShell("seq 1 100000", false);
        assertEquals(0, result.exitCode);
        assertEquals(100000, result.output.split("\n").length);
    }

    @Test
    public void rootCommandGoesThroughTheDaemon() {
        CommandResult result = ShellCommandUtils.execShell("echo root; echo done", true);
        assertEquals(0, result.exitCode);
        assertEquals("root\ndone\n", result.output);
        // The daemon merges stderr into its reply, so on success all text lands in output and
        // errorOutput stays null.
        assertNull(result.errorOutput);
    }

    @Test
    public void failingOrMissingCommandsGiveTheirExitCode() {
        CommandResult root = ShellCommandUtils.runCommands(
                new String[]{"echo first", "(echo oops >&2; exit 3)", "echo never"}, true, true);
        // On a non-zero exit, the merged root text goes to errorOutput instead. No "never" shows
        // that the chain stopped at the failing command.
        assertEquals(3, root.exitCode);
        assertEquals("first\noops\n", root.errorOutput);
        assertNull(root.output);

        CommandResult user = ShellCommandUtils.execShell("echo oops >&2; exit 4", false);
        assertEquals(4, user.exitCode);
        // On the user path, stderr stays separate from stdout.
        assertEquals("oops\n", user.errorOutput);

        // An empty or null command array runs nothing and gives -1.
        assertEquals(-1, ShellCommandUtils.runCommands(new String[0], true, true).exitCode);
        assertEquals(-1, ShellCommandUtils.runCommands(null, false, true).exitCode);
    }
}
