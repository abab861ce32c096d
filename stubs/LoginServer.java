// Stand-in for the school login server, which can't be had: java stubs/LoginServer.java PORT USERS-FILE
// A POST to /login whose form names a known school, user name and password answers 200 with that
// user as JSON, anything else 401. Each line of the users file: school id,user name,password,name.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LoginServer {
    public static void main(String[] args) throws Exception {
        List<String> users = Files.readAllLines(Path.of(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] keyValue = (pair + "=").split("=");
                form.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
            }
            String answer = "";
            for (String line : users) {
                String[] user = line.split(",");
                if (user[0].equals(form.get("school")) && user[1].equals(form.get("username")) && user[2].equals(form.get("password"))) {
                    answer = String.format("{\"schoolId\":%s,\"username\":\"%s\",\"name\":\"%s\"}", user[0], user[1], user[3]);
                }
            }
            exchange.sendResponseHeaders(answer.isEmpty() ? 401 : 200, answer.isEmpty() ? -1 : answer.getBytes(UTF_8).length);
            exchange.getResponseBody().write(answer.getBytes(UTF_8));
            exchange.close();
        });
        server.start();
    }
}
