// Stand-in for the web service, written for this project. Run: java stubs/WebServer.java PORT USER PASSWORD
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.*;

public class WebServer {
    private static final Set<String> KEYS = Collections.synchronizedSet(new HashSet<>());
    private static String[] sArgs;

    public static void main(String[] args) throws IOException {
        sArgs = args;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", WebServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) p.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        String path = exchange.getRequestURI().getPath(), answer = "false";
        if (path.equals("/LoginWeb")) {
            answer = sArgs[1].equals(p.get("user")) && sArgs[2].equals(p.get("password")) ? UUID.randomUUID() + "" : "";
            if (!answer.isEmpty()) KEYS.add(answer);
        } else if (path.matches("/Upload(Login)?Log") && KEYS.contains(p.get("key"))) {
            System.out.println(path + " " + p);
            Files.writeString(Paths.get("web-log.txt"), path + " " + p + "\n", CREATE, APPEND);
            answer = "true";
        }
        byte[] body = answer.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
