// Stand-in for the device's root daemon (host: the root process behind the "rootdaemon" local
// socket in the reserved namespace), used by tests through ShadowRootDaemonSocket. It listens on a
// Unix-domain socket file and, per connection, reads one command chain, runs it with `sh -c`
// (not as root: as the user running the tests, in the app's folder) and answers with the output
// (stdout and stderr), then a last line of three parts, "S <exit code> E", and closes.
package com.renvivex.touchservice.stubs;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

public class RootDaemon {

    private static Path socketFile;

    /** The daemon's socket file; the daemon starts on first use. */
    static synchronized Path socketFile() throws IOException {
        if (socketFile == null) {
            Path dir = Files.createTempDirectory("rootdaemon");
            Path file = dir.resolve("socket");
            dir.toFile().deleteOnExit();
            file.toFile().deleteOnExit();
            ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            server.bind(UnixDomainSocketAddress.of(file));
            Thread thread = new Thread(() -> serve(server), "rootdaemon");
            thread.setDaemon(true);
            thread.start();
            socketFile = file;
        }
        return socketFile;
    }

    private static void serve(ServerSocketChannel server) {
        while (true) {
            SocketChannel client;
            try {
                client = server.accept();
            } catch (IOException e) {
                return;
            }
            try (SocketChannel channel = client) {
                ByteBuffer request = ByteBuffer.allocate(64 * 1024);
                channel.read(request);
                String reply = run(new String(request.array(), 0, request.position()));
                channel.write(ByteBuffer.wrap(reply.getBytes()));
            } catch (IOException e) {
                // the client left; serve the next one
            }
        }
    }

    private static String run(String command) throws IOException {
        Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            exitCode = -1;
        }
        if (!output.isEmpty() && !output.endsWith("\n")) {
            output += "\n";
        }
        return output + "S " + exitCode + " E\n";
    }
}
