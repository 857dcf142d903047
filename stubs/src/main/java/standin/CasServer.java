/*
 * Stand-in for the CAS sign-in server: a plain HTTP server (JDK com.sun.net.httpserver) on localhost, port 8443
 * unless one is given as the first argument. It answers a ticket DELETE and prints the token it was asked to
 * invalidate (the last segment of the path).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class CasServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = 405;
            if ("DELETE".equals(exchange.getRequestMethod())) {
                System.out.println("CAS stand-in: invalidated token " + path.substring(path.lastIndexOf('/') + 1));
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("CAS stand-in listening on http://localhost:" + port);
    }
}
