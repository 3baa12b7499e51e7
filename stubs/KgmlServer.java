// Stand-in for the KEGG web service that "Retrieve KEGG map" and "Extend map" download KGML from.
// It serves <folder>/<id>.xml for GET <any path>?entry=<id>&format=kgml on 127.0.0.1 and answers
// 404 for an unknown id. Start: java stubs/KgmlServer.java <folder> <port>  (port 0 picks a free one;
// the first line printed names the URL to enter in Setting > Kegg Pathway Configure).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

public class KgmlServer {

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/kegg-bin/download");
        System.out.flush();
    }

    static void answer(HttpExchange exchange, File folder) throws java.io.IOException {
        HashMap<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int ptr = pair.indexOf('=');
                if (ptr > 0) {
                    query.put(pair.substring(0, ptr), URLDecoder.decode(pair.substring(ptr + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String id = query.get("entry");
        File file = new File(folder, id + ".xml");
        byte[] body;
        int status;
        // Only plain ids name a file of the folder; anything else is unknown.
        if ("GET".equals(exchange.getRequestMethod()) && "kgml".equals(query.get("format"))
                && id != null && id.matches("[A-Za-z0-9_.-]+") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
        } else {
            body = ("No KGML for entry " + id + "\n").getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
