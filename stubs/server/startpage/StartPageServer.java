package startpage;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the start-page server that APIService.queryUrl asks (GET prefix + "/app"), which
 * can't be reached from here: serves the JSON it is given on 127.0.0.1. Point the app at it with
 * -Dapiservice.prefix=http://127.0.0.1:PORT.
 */
public class StartPageServer {

    /**
     * Port 0 takes any free port; read it from getAddress().getPort().
     */
    public static HttpServer start(int port, String json) throws IOException {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            boolean found = "/app".equals(exchange.getRequestURI().getPath());
            if (found) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Arguments: port, then the JSON text or @path/to/file.json.
     */
    public static void main(String[] args) throws IOException {
        String json = args[1].startsWith("@")
                ? new String(Files.readAllBytes(Paths.get(args[1].substring(1))), StandardCharsets.UTF_8)
                : args[1];
        HttpServer server = start(Integer.parseInt(args[0]), json);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }
}
