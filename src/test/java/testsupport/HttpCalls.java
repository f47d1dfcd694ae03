package testsupport;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The HTTP calls the app makes (HttpURLConnection, so Volley's too), each as "path status", seen
 * through the JVM's cookie hook: install() before the calls, uninstall() after.
 */
public final class HttpCalls extends CookieHandler {
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    public static HttpCalls install() {
        HttpCalls calls = new HttpCalls();
        CookieHandler.setDefault(calls);
        return calls;
    }

    public static void uninstall() {
        CookieHandler.setDefault(null);
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
        return Collections.emptyMap();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> headers) {
        List<String> status = headers.get(null);
        seen.add(uri.getPath() + " " + (status == null ? "?" : status.get(0).split(" ")[1]));
    }

    /** The calls so far whose path starts with one of the prefixes. */
    public List<String> matching(String... prefixes) {
        List<String> found = new ArrayList<>();
        synchronized (seen) {
            for (String call : seen) {
                for (String prefix : prefixes) {
                    if (call.startsWith(prefix)) {
                        found.add(call);
                        break;
                    }
                }
            }
        }
        return found;
    }

    public int size() {
        return seen.size();
    }

    /** True when the calls hold these in this order (others may come between). */
    public boolean inOrder(String... expected) {
        int next = 0;
        synchronized (seen) {
            for (String call : seen) {
                if (next < expected.length && call.equals(expected[next])) {
                    next++;
                }
            }
        }
        return next == expected.length;
    }
}
