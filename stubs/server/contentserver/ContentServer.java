// Stand-in for the app's content server, which does not exist here. It serves the files of a
// folder over http on 127.0.0.1:80 and over https on 127.0.0.1:443, with a localhost certificate
// that keytool makes at start and that this JVM is made to trust, and answers 404 for a file that
// is not there.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ContentServer {
    private final HttpServer http;
    private final HttpsServer https;

    public ContentServer(final File root) throws Exception {
        HttpHandler files = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(root, exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", files);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(localhostTls()));
        https.createContext("/", files);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        String name = file.getName();
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".txt") ? "text/plain; charset=utf-8"
                    : name.endsWith(".png") ? "image/png" : "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    /** Makes the localhost certificate, and makes it this JVM's default trust. */
    private static SSLContext localhostTls() throws Exception {
        File keyStoreFile = new File(Files.createTempDirectory("content-server").toFile(), "localhost.p12");
        String password = "changeit";
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "localhost",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", password, "-keypass", password)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }
}
