/*
 * Stand-in for the game's backend servers (AWS and graph.facebook.com, which these machines cannot
 * reach): one HTTPS server on 127.0.0.1:443 that routes on the Host header to small working
 * replacements of DynamoDB, S3, Cognito Identity, Cognito Sync, SNS and the Graph API. Its
 * certificate is made at start, and this JVM trusts it. stubs/hosts maps the names here.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class LoopbackServer {

    private static final String PASSWORD = "loopback";
    private static final String NAMES = "dns:graph.facebook.com,dns:*.us-east-1.amazonaws.com,dns:s3.amazonaws.com,"
            + "dns:*.s3.amazonaws.com,dns:s3-us-west-1.amazonaws.com,dns:*.s3-us-west-1.amazonaws.com";

    /** Handles one service's requests. */
    interface Service {
        void handle(HttpExchange exchange, String body) throws Exception;
    }

    private static HttpsServer sServer;

    public static final DynamoDbService DYNAMODB = new DynamoDbService();
    public static final S3Service S3 = new S3Service();
    public static final GraphService GRAPH = new GraphService();
    public static final CognitoService COGNITO = new CognitoService(GRAPH);
    public static final SnsService SNS = new SnsService();

    /** Starts the server once for this JVM and makes the JVM's HTTPS connections trust it. */
    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        File directory = Files.createTempDirectory("loopback").toFile();
        File keyStoreFile = new File(directory, "loopback.p12");
        // The certificate lasts two days and covers only the names in NAMES, so a client that
        // checks the host name is refused for any other host.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "loopback", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=loopback", "-ext", "SAN=" + NAMES, "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(keytool.getInputStream().readAllBytes()));
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        Certificate certificate = keyStore.getCertificate("loopback");
        trustStore.setCertificateEntry("loopback", certificate);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);

        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        // From here on, HttpsURLConnection's default socket factory trusts this one certificate
        // and no other, so HTTPS connections from this JVM that use it to outside servers fail
        // their certificate checks.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        final Map<String, Service> services = new HashMap<String, Service>();
        services.put("dynamodb.us-east-1.amazonaws.com", DYNAMODB);
        services.put("cognito-identity.us-east-1.amazonaws.com", COGNITO);
        services.put("cognito-sync.us-east-1.amazonaws.com", COGNITO);
        services.put("sns.us-east-1.amazonaws.com", SNS);
        services.put("graph.facebook.com", GRAPH);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                // Any Host containing "s3" goes to S3 however the rest reads; an unknown host gets
                // a plain-text 404 rather than any service's own error form.
                Service service = host.contains("s3") ? S3 : services.get(host);
                try {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    if (service == null) {
                        send(exchange, 404, "text/plain", "No service at " + host);
                    } else {
                        service.handle(exchange, body);
                    }
                } catch (Exception e) {
                    // A failing service answers a plain-text 500 holding the exception text, not
                    // the JSON or XML error form the real service uses.
                    send(exchange, 500, "text/plain", e.toString());
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        sServer = server;
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean empty = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A JSON object's member names. */
    static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<String>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        return names;
    }

    /** The decoded name=value pairs of a query string or a form body. */
    static Map<String, String> parameters(String encoded) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int separator = pair.indexOf('=');
                String name = separator < 0 ? pair : pair.substring(0, separator);
                String value = separator < 0 ? "" : pair.substring(separator + 1);
                parameters.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return parameters;
    }
}
