// Stand-in for the link to the device's root daemon (host: the "rootdaemon" local socket in the
// reserved namespace). Robolectric has no shadow of LocalSocket and its native socket calls do
// nothing; this one connects that address to RootDaemon over a Unix-domain socket and refuses
// any other. Register it with @Config(shadows = ShadowRootDaemonSocket.class).
package com.renvivex.touchservice.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

@Implements(LocalSocket.class)
public class ShadowRootDaemonSocket {

    private SocketChannel channel;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        if (!"rootdaemon".equals(endpoint.getName())
                || endpoint.getNamespace() != LocalSocketAddress.Namespace.RESERVED) {
            throw new IOException("Connection refused: " + endpoint.getName());
        }
        // The reserved name maps to RootDaemon's socket file here, not the system's reserved
        // socket directory.
        channel = SocketChannel.open(UnixDomainSocketAddress.of(RootDaemon.socketFile()));
    }

    @Implementation
    protected InputStream getInputStream() {
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }
}
