/*
 * Runs shell commands either through a local sh process or by sending them to a daemon over a
 * local socket, and returns the exit code, standard output and error output as a CommandResult.
 * runCommands chooses the path. The local path writes each command to sh on its own line followed
 * by exit, then reads the streams and waits for the process. The root path joins the commands with
 * && into one string, writes it to the socket and reads the reply until the other side closes. The
 * last line of that reply carries the exit code, which decides whether the remaining lines become
 * output or error output.
 */
package com.renvivex.vcommons.util;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ShellCommandUtils {
    private static final String TAG = "ShellCommandUtils";

    /**
     * Receives lines as they are read; only runShell accepts one, and runCommands passes null.
     */
    public interface OutputListener {
        void onLine(String line);
    }

    public static CommandResult execShell(String command, boolean isRoot) {
        String[] commands = {command};
        return runCommands(commands, isRoot, true);
    }

    public static CommandResult runCommands(String[] commands, boolean runAsRoot, boolean getResult) {

        // Null or empty input returns exit code -1 with both outputs null, without starting
        // anything.
        if (commands == null || commands.length == 0) {
            return new CommandResult(-1, null, null);
        }

        CommandResult result;
        if (runAsRoot) {
            result = runRootCommands(commands, getResult);
        } else {
            result = runShell(commands, getResult, null);
        }

        return result;
    }

    private static CommandResult runShell(String[] commands, boolean getResult, OutputListener listener) {
        // Stays -1 when starting, writing or waiting fails, or when a listener is given.
        int resultCode = -1;
        Process process = null;
        DataOutputStream stdIn = null;
        StringBuilder result = null;
        StringBuilder errorInfo = null;
        BufferedReader reader = null;
        BufferedReader error = null;

        try {
            process = Runtime.getRuntime().exec("sh");
            stdIn = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped, so an array of only nulls just runs exit.
                if (command == null) {
                    continue;
                }
                LogUtils.logVerbose(TAG, "user#" + command);
                stdIn.write(command.getBytes());
                stdIn.writeBytes("\n");
                stdIn.flush();
            }
            // exit makes sh terminate after the last command, so the readers below reach end of
            // stream instead of waiting for more input.
            stdIn.writeBytes("exit\n");
            stdIn.flush();
            // Without getResult no stream is read and both outputs stay null, though the exit code
            // is still collected.
            if (getResult) {
                result = new StringBuilder();
                errorInfo = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                error = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                String line;

                while ((line = reader.readLine()) != null) {
                    result.append(line).append('\n');
                    if (listener != null) {
                        listener.onLine(line);
                    }
                }

                while ((line = error.readLine()) != null) {
                    errorInfo.append(line);
                    errorInfo.append('\n');
                    if (listener != null) {
                        listener.onLine(errorInfo.toString());
                    }
                }
            }
            // Waits only after the output is read, so a full stdout pipe cannot block the command.
            // With a listener the exit code is not collected and stays -1.
            if (listener == null) {
                resultCode = process.waitFor();
            }

        } catch (IOException e) {
            Log.e(TAG, "execute shell command error", e);
        } catch (InterruptedException e) {
            Log.e(TAG, "process.waitFor exception", e);
        } finally {
            // Streams are closed and the process destroyed on every path, including after an
            // exception.
            try {
                if (stdIn != null) {
                    stdIn.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (error != null) {
                    error.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close stream error", e);
            }

            if (process != null) {
                process.destroy();
            }
        }
        // Each collected line keeps a trailing newline in the returned strings.
        return new CommandResult(resultCode, result == null ? null : result.toString(),
                errorInfo == null ? null : errorInfo.toString());
    }


    private static CommandResult runRootCommands(String[] commands, boolean getResult) {
        InputStream is = null;
        StringBuilder sendCommand = new StringBuilder();

        // Null commands are skipped and the rest joined with &&, so {a, null, b} becomes a && b
        // sent as one string.
        for (int i = 0; i < commands.length; i++) {
            if (commands[i] != null) {
                if (sendCommand.length() > 0) {
                    sendCommand.append(" && ");
                }
                sendCommand.append(commands[i]);
            }
        }

        String cmd = sendCommand.toString();
        LogUtils.logVerbose(TAG, "root#" + cmd);

        StringBuilder result = new StringBuilder("");
        OutputStream os = null;
        LocalSocket mClientSocket = null;

        try {
            mClientSocket = new LocalSocket();
            // Connects to the socket named rootdaemon in the reserved namespace; if that fails,
            // the reply stays empty.
            mClientSocket.connect(new LocalSocketAddress(
                    "rootdaemon", LocalSocketAddress.Namespace.RESERVED));

            os = mClientSocket.getOutputStream();
            // The command is written with no trailing newline or terminator.
            os.write(cmd.getBytes());
            is = mClientSocket.getInputStream();

            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line;
            // Reads until the daemon closes its side, so this blocks while the command runs.
            while ((line = br.readLine()) != null) {
                result.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "execute root shell command error", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (mClientSocket != null) {
                    mClientSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close stream error", e);
            }
        }
        // An empty reply, as after a failed connection, parses to exit code -1 and, with
        // getResult, an empty error output.
        return parseResult(result, getResult);
    }

    private static CommandResult parseResult(StringBuilder originResult, boolean getResult) {
        String output = null;
        String errorInfo = null;
        int exitCode = parseExitCode(originResult);
        // Exit code 0 puts the lines in output; any other code, including -1, puts them in
        // errorOutput, so at most one of the two is set.
        if (exitCode == 0) {
            if (getResult) {
                output = extractOutput(originResult);
            }
        } else {
            if (getResult) {
                errorInfo = extractOutput(originResult);
            }
        }

        return new CommandResult(exitCode, output, errorInfo);
    }

    // 最后一行的格式为三段，第二段为退出码
    private static int parseExitCode(StringBuilder originResult) {
        // A reply of hello then x 0 y splits into two lines; the last splits into three fields and
        // gives 0. A last line with any other field count leaves -1, and trailing empty lines are
        // dropped by split.
        String[] lines = originResult.toString().split("\n");
        int exitCode = -1;
        if (lines.length > 0) {
            String lastLine = lines[lines.length - 1];
            String[] parts = lastLine.split(" ");
            if (parts.length == 3) {
                exitCode = Integer.parseInt(parts[1]);
            }
        }
        return exitCode;
    }

    private static String extractOutput(StringBuilder originResult) {
        String[] lines = originResult.toString().split("\n");
        StringBuilder result = new StringBuilder("");
        // Drops the last line, which holds the exit code; for lines hello and x 0 y the result is
        // hello plus a newline.
        for (int i = 0; i < lines.length - 1; i++) {
            result.append(lines[i]).append('\n');
        }
        LogUtils.logVerbose(TAG, "response#" + result);
        return result.toString();
    }

    /**
     * exitCode is -1 when no code could be obtained, and a string field is null when output was
     * not requested or, on the socket path, belongs to the other outcome.
     */
    public static class CommandResult {
        public int exitCode;
        public String output;
        public String errorOutput;

        public CommandResult(int exitCode, String output, String errorOutput) {
            this.exitCode = exitCode;
            this.output = output;
            this.errorOutput = errorOutput;
        }
    }

}
