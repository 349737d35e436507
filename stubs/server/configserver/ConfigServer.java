package configserver;

import com.ixvalio.Decryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the config server at ApiClient's endpoint, on this machine. POST
 * /api/v1/hello?pkg=..&cc=.. answers with stubs/configs/<pkg>.json, URL-encoded, encrypted with
 * Decryptor's key and IV (AES/CBC/PKCS5Padding) and sent as bare hex; an unknown package gets 404.
 * Usage: ConfigServer PORT
 */
public class ConfigServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get("stubs", "configs"));
    }

    /** Listens on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path configs) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/hello", exchange -> hello(exchange, configs));
        server.start();
        System.out.println("Config server listening on port " + server.getAddress().getPort());
        return server;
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
