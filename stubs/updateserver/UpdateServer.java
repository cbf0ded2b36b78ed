// Stand-in for the update platform's server.
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

public class UpdateServer {
    public static String lastQuery;

    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]), args[1], Integer.parseInt(args[2]));
    }

    public static HttpServer start(Path bundle, String updateType, int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        MessageDigest digest = MessageDigest.getInstance("MD5");
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(bundle);
            if (exchange.getRequestURI().getPath().equals("/info")) {
                lastQuery = exchange.getRequestURI().getQuery();
                String md5 = String.format("%032x", new BigInteger(1, digest.digest(body)));
                String json = "{\"webObj\":{\"updateType\":\"" + updateType + "\"}";
                if (!lastQuery.endsWith("md5=" + md5)) {
                    json += ",\"patchObj\":{\"url\":\"http://localhost:" + server.getAddress().getPort() + "/bundle\",\"md5\":\"" + md5 + "\"}";
                }
                body = (json + "}").getBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
