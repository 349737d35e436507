/*
 * Two listeners work together: the HttpsServer on a free loopback port and a plain ServerSocket
 * whose port is the one clients see. A daemon accept loop hands each connection to its own daemon
 * thread, which reads the CONNECT head up to the blank line, ignores the host it names and joins
 * the HTTPS server, then copies bytes both ways until either side closes. The key store is made
 * only when missing and reused after that. stop closes the proxy first, ending the accept loop,
 * then stops HTTPS at once.
 */
package configserver;

import com.ixvalio.Decryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the HTTPS config server at ApiClient's endpoint, on this machine. POST
 * /api/v1/hello?pkg=..&cc=.. answers with stubs/configs/<pkg>.json, URL-encoded, encrypted with
 * Decryptor's key and IV (AES/CBC/PKCS5Padding) and sent as bare hex; an unknown package gets 404.
 * Clients reach it through its port as their HTTPS proxy (CONNECT), and trust it with KEY_STORE
 * as their trust store: a self-signed key for api.sample.example that keytool makes when missing.
 * Usage: ConfigServer PORT
 */
public class ConfigServer {

    public static final Path KEY_STORE = Paths.get("target", "configserver.p12");
    public static final String STORE_PASSWORD = "configserver";

    public final HttpsServer https;
    private final ServerSocket proxy;

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get("stubs", "configs"));
    }

    /** Listens on the loopback address; port 0 takes a free one. */
    public static ConfigServer start(int port, Path configs) throws IOException, GeneralSecurityException, InterruptedException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/api/v1/hello", exchange -> hello(exchange, configs));
        https.start();
        ConfigServer server = new ConfigServer(https, new ServerSocket(port, 0, InetAddress.getLoopbackAddress()));
        System.out.println("Config server listening on port " + server.port());
        return server;
    }

    private ConfigServer(HttpsServer https, ServerSocket proxy) {
        this.https = https;
        this.proxy = proxy;
        daemon(this::accept);
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        https.stop(0);
    }

    private static synchronized SSLContext sslContext() throws IOException, GeneralSecurityException, InterruptedException {
        if (!Files.exists(KEY_STORE)) {
            Files.createDirectories(KEY_STORE.getParent());
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", KEY_STORE.toString(), "-storepass", STORE_PASSWORD, "-alias", "configserver",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=api.sample.example",
                    "-ext", "SAN=dns:api.sample.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Takes each CONNECT request and joins its connection to the HTTPS server. */
    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void tunnel(Socket client) {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            System.out.println(head.substring(0, head.indexOf("\r\n")));
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> copy(target, client));
            copy(client, target);
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void copy(Socket from, Socket to) {
        try (to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    private static void hello(HttpExchange exchange, Path configs) throws IOException {
        String pkg = query(exchange.getRequestURI().getRawQuery()).get("pkg");
        Path file = pkg == null || !pkg.matches("[\\w.]+") ? null : configs.resolve(pkg + ".json");
        int status;
        byte[] body;
        if (file == null || !Files.isRegularFile(file)) {
            status = 404;
            body = new byte[0];
        } else {
            status = 200;
            body = encode(Files.readString(file)).getBytes(StandardCharsets.US_ASCII);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** The encoding that Decryptor reverses. */
    public static String encode(String json) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(Decryptor.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Decryptor.IV.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = URLEncoder.encode(json, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
            return HexFormat.of().formatHex(cipher.doFinal(plain));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
