package stub.webconsole;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the web console (the server behind pandora.web.domain), which cannot be had: a
 * small HTTP server on this machine's loopback address.
 * <ul>
 * <li>GET /analytics/report.do?sar=..&amp;pandora=..&amp;... records the report (its query string as
 * received), prints it decoded and answers "ok";</li>
 * <li>GET /reports lists the query strings received, one a line;</li>
 * <li>GET /sar/query.do?version=.. answers {"isExpired":..,"gmtExpired":".."} for a sar version
 * from the data file of sar versions and expiry dates (see {@link #loadSars}), 404 for one it does
 * not list.</li>
 * </ul>
 * Start: java -jar pandora-web-console-stub-2.1.0.jar [port] (0 or none: a free port); then point
 * -Dpandora.web.domain at http://127.0.0.1:&lt;port&gt;/.
 */
public class WebConsole {

    private final HttpServer   server;

    private final List<String> reports = new CopyOnWriteArrayList<String>();

    public WebConsole(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/analytics/report.do", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                reports.add(query);
                System.out.println("report from " + exchange.getRemoteAddress() + ": " + decode(query));
                answer(exchange, "ok");
            }
        });
        server.createContext("/reports", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder list = new StringBuilder();
                for (String report : reports) {
                    list.append(report).append('\n');
                }
                answer(exchange, list.toString());
            }
        });
        server.createContext("/sar/query.do", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String version = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^version=", "");
                String gmtExpired = loadSars().getProperty(version);
                if (gmtExpired == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                try {
                    boolean expired = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(gmtExpired).before(new Date());
                    answer(exchange, "{\"isExpired\":" + expired + ",\"gmtExpired\":\"" + gmtExpired + "\"}");
                } catch (ParseException e) {
                    throw new IOException(e);
                }
            }
        });
        server.start();
    }

    /**
     * The sar versions and their expiry dates, "version=yyyy-MM-dd HH:mm:ss" a line: the file that
     * -Dwebconsole.sars names, else sars.properties beside this class. Read at each query.
     */
    static Properties loadSars() throws IOException {
        String file = System.getProperty("webconsole.sars");
        InputStream in = file != null ? new FileInputStream(file) : WebConsole.class.getResourceAsStream("sars.properties");
        Properties sars = new Properties();
        try {
            sars.load(in);
        } finally {
            in.close();
        }
        return sars;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The query strings received, as they came.
     */
    public List<String> getReports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    static String decode(String query) throws UnsupportedEncodingException {
        StringBuilder text = new StringBuilder();
        for (String pair : String.valueOf(query).split("&")) {
            text.append(text.length() == 0 ? "" : ", ").append(URLDecoder.decode(pair, "UTF-8"));
        }
        return text.toString();
    }

    static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        WebConsole console = new WebConsole(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("web console stand-in on http://127.0.0.1:" + console.getPort() + "/");
    }
}
