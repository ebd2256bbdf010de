// Stand-in of Mojang's profile API (which can't be reached here): a small HTTP server on loopback.
// Start: java -cp server.jar standin.mojang.ProfileApiServer <port> <name> ...
package standin.mojang;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ProfileApiServer {

    /**
     * GET .../<name> answers a known name, in any case, with its id and name; the id is the
     * offline-mode UUID that the stand-in server gives a player of that name. Unknown names get 204.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> names = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            names.put(args[i].toLowerCase(), args[i]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = names.get(path.substring(path.lastIndexOf('/') + 1).toLowerCase());
            if (name == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                String id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                byte[] body = ("{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Mojang profile API stand-in at http://127.0.0.1:" + args[0] + "/ knows " + names.values());
    }
}
