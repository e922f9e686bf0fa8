// Stand-in for the log server that LogSenderTask posts to, which can't be reached from here.
// It takes the POST at /videocompres/enviar_mail.php, decodes the log_de_la_aplicacion_videocompres
// field, prints it, appends it to a file when one is given, and answers "ok".
// Start: java -cp target/classes logserver.LogServer [port] [file]
package logserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class LogServer {

    public static final String FIELD = "log_de_la_aplicacion_videocompres=";

    /** Listens on the port (0 takes a free one) and keeps each log it gets in the file, if any. */
    public static HttpServer start(int port, final File file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/videocompres/enviar_mail.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String log = body.startsWith(FIELD) ? URLDecoder.decode(body.substring(FIELD.length()), "UTF-8") : "";
            System.out.println("log: " + log);
            if (file != null) {
                try (Writer out = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                    out.write(log + "\n");
                }
            }
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("Log server on http://127.0.0.1:" + port + "/videocompres/enviar_mail.php");
    }
}
