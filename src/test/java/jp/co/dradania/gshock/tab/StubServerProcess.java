package jp.co.dradania.gshock.tab;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/StubServer.java on this machine once per test run (unless one is running already)
 * and changes what it serves. It also points twitter4j at the server's Twitter part through
 * twitter4j's own system properties (a -D given on the command line stays).
 */
public final class StubServerProcess {

    public static final String BASE = "http://localhost:18080";

    private static Process process;

    private StubServerProcess() {
    }

    public static synchronized void ensureStarted() throws Exception {
        System.getProperties().putIfAbsent("twitter4j.restBaseURL", BASE + "/twitter/1.1/");
        System.getProperties().putIfAbsent("twitter4j.oauth.requestTokenURL", BASE + "/twitter/oauth/request_token");
        System.getProperties().putIfAbsent("twitter4j.oauth.authorizationURL", BASE + "/twitter/oauth/authorize");
        System.getProperties().putIfAbsent("twitter4j.oauth.accessTokenURL", BASE + "/twitter/oauth/access_token");
        if (isUp()) {
            return;
        }
        process = new ProcessBuilder("java", "stubs/StubServer.java").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
        if (!isUp()) {
            throw new IllegalStateException("stub server did not start");
        }
    }

    private static boolean isUp() {
        try (Socket s = new Socket("localhost", 18080)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends a request to the stub server and returns its status code. */
    public static int request(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    /**
     * Opens an authorization URL as the browser would, signing in as the given user, and returns
     * where the server redirects it (the app's callback URL with the verifier).
     */
    public static String authorize(String authorizationUrl, String screenName) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(authorizationUrl + "&screen_name=" + screenName
                + "&name=" + screenName.toUpperCase()).openConnection();
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location;
    }

    /** Replaces the BTL support list. */
    public static void putBtlList(String list) throws IOException {
        request("PUT", "/btl/setting.csv", list);
    }
}
