// Stands in for the payment service (https://payments.example/admin/api/yb_wx_pay) that AtOnceCashViewModel
// calls after a withdrawal order; part of the stand-in for the app's server and WeChat's OAuth endpoints
// (StubServer). HTTPS on 127.0.0.1 with a self-signed certificate for payments.example; always answers unpaid.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class PaymentService {
    static final String PASSWORD = "changeit";
    private static final Map<Integer, HttpsServer> RUNNING = new HashMap<>();
    private static int calls;

    private PaymentService() {
    }

    /** The PKCS12 key store of the certificate (also usable as a trust store), made by keytool at first use. */
    static synchronized String trustStore() {
        Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "pedometer-stub-payments");
        Path store = dir.resolve("payments.p12");
        if (Files.exists(store)) return store.toString();
        try {
            Files.createDirectories(dir);
            Path tmp = dir.resolve("pay-" + ProcessHandle.current().pid() + "-" + System.nanoTime() + ".p12");
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "pay", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=payments.example",
                    "-ext", "SAN=dns:payments.example", "-storetype", "PKCS12", "-keystore", tmp.toString(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).redirectOutput(new File(tmp + ".log")).start();
            if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0 || !Files.exists(tmp)) {
                throw new IllegalStateException("keytool failed: " + Files.readString(Paths.get(tmp + ".log")));
            }
            try {
                // A hard link only succeeds when no other JVM has placed its store first.
                Files.createLink(store, tmp);
            } catch (FileAlreadyExistsException ignored) {
                // Another process won; everyone uses its certificate.
            }
            Files.deleteIfExists(tmp);
            Files.deleteIfExists(Paths.get(tmp + ".log"));
            return store.toString();
        } catch (IOException e) {
            throw new IllegalStateException("cannot create the payment key store", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    static synchronized void start(int port) {
        if (RUNNING.containsKey(port)) return;
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(trustStore())) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
            server.createContext("/admin/api/yb_wx_pay", PaymentService::pay);
            server.setExecutor(StubServer.daemonPool("stub-payments"));
            server.start();
            RUNNING.put(port, server);
            System.out.println("[StubServer] payment stand-in on https://127.0.0.1:" + port + "/ (payments.example)");
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the payment stand-in on port " + port, e);
        }
    }

    static synchronized int calls() {
        return calls;
    }

    private static void pay(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
        String orderId = q.getOrDefault("order_id", "");
        synchronized (PaymentService.class) {
            calls++;
        }
        System.out.println("[StubServer] payment asked for order " + orderId + " openid " + q.getOrDefault("openid", ""));
        Map<String, Object> reply = new LinkedHashMap<>();
        // "1" would mean paid; the billing stand-in never pays.
        reply.put("status", "0");
        reply.put("msg", orderId.isEmpty() ? "订单号不能为空" : "未支付");
        StubServer.send(ex, 200, StubServer.GSON.toJson(reply), false);
    }
}
