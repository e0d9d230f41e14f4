/*
 * A plain stand-in for the device, not the device: it serves the JNLP pages of stubs/ and the
 * jars of target/, holds the DNS settings that the DNS page reads and applies, and answers the
 * NTP page with the clock of this machine. Run from the project's root:
 * java stubs/Device.java [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class Device
{
    private static Map<String, String> dns = new LinkedHashMap<String, String>();
    private static int requests = 0;

    public static void main(String[] args) throws IOException
    {
        dns.put("primaryDNS", "");
        dns.put("secondaryDNS", "");
        dns.put("domainname", "");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cgi/dns", Device::dns);
        server.createContext("/cgi/ntp", Device::ntp);
        server.createContext("/", Device::file);
        server.start();
        System.out.println("Device stand-in on http://localhost:" + port + "/");
    }

    private static synchronized void dns(HttpExchange exchange) throws IOException
    {
        if (exchange.getRequestMethod().equals("POST"))
        {
            String[] lines = new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("\n");
            for (int i = 0; i < lines.length; i++)
            {
                int equals = lines[i].indexOf("=");
                if (equals > 0 && dns.containsKey(lines[i].substring(0, equals)))
                {
                    dns.put(lines[i].substring(0, equals), lines[i].substring(equals + 1));
                }
            }
        }
        StringBuffer answer = new StringBuffer();
        for (Map.Entry<String, String> setting : dns.entrySet())
        {
            answer.append(setting.getKey()).append("=").append(setting.getValue()).append("\n");
        }
        send(exchange, 200, answer.toString().getBytes("UTF-8"));
    }

    private static synchronized void ntp(HttpExchange exchange) throws IOException
    {
        requests++;
        Date now = new Date();
        TimeZone zone = TimeZone.getDefault();
        String answer = "status=Synchronized\n"
            + "linkedtotheNTPserver=1\n"
            + "server=localhost\n"
            + "numberofrequests=" + requests + "\n"
            + "numberoferrors=0\n"
            + "numberofresponses=" + requests + "\n"
            + "lasterror=None\n"
            + "date=" + new SimpleDateFormat("yyyy-MM-dd").format(now) + "\n"
            + "time=" + new SimpleDateFormat("HH:mm:ss").format(now) + "\n"
            + "dststatus=" + (zone.inDaylightTime(now) ? "On" : "Off") + "\n"
            + "timezone=" + zone.getID() + "\n";
        send(exchange, 200, answer.getBytes("UTF-8"));
    }

    private static void file(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        File file = new File(path.endsWith(".jnlp") ? "stubs" : "target", path);
        if (!file.isFile())
        {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type",
            path.endsWith(".jnlp") ? "application/x-java-jnlp-file" : "application/java-archive");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
