// Stand-in (stub server) for the outside services: the proxy port the JVM's http.proxyHost/http.proxyPort point at.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * Relays each proxy connection to the stub's HTTP server. A request line such as
 * "GET http://checkip.amazonaws.com HTTP/1.1" (an absolute URI without a path, which the HTTP
 * server would not map to any context) gets its "/" added; everything else passes unchanged.
 * Replies to proxied requests close the connection, so each connection carries one request.
 * CONNECT (https) is refused: nothing leaves this machine.
 */
final class ProxyFront {
    private final ServerSocket socket;
    private final int target;
    private final ExecutorService executor;

    ProxyFront(int target, ExecutorService executor) throws IOException {
        this.target = target;
        this.executor = executor;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::accept);
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> relay(client));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), target)) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            String[] parts = line.split(" ");
            if (parts.length == 3 && parts[0].equals("CONNECT")) {
                c.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            if (parts.length == 3 && parts[1].matches("(?i)https?://[^/?#]+([?#].*)?")) {
                parts[1] = parts[1].replaceFirst("(?i)^(https?://[^/?#]+)", "$1/");
                line = String.join(" ", parts);
            }
            OutputStream out = back.getOutputStream();
            out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            executor.execute(() -> pipe(in, out, back));
            pipe(back.getInputStream(), c.getOutputStream(), c);
        } catch (IOException e) {
            // a side closed
        }
    }

    private static void pipe(InputStream in, OutputStream out, Socket closeAfter) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // a side closed
        } finally {
            try {
                closeAfter.shutdownOutput();
            } catch (IOException ignored) {
            }
        }
    }

    /** The request line without its CRLF. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
