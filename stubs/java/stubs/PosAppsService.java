/*
 * Stand-in for the posApps web service, the outside server posApps (ReceiptService, FileUploadClient) talks to at
 * http://localhost:8080/openpos/services/pos. It keeps in memory: accounts with their subscription (name, max
 * e-mails, e-mails sent), customers, uploaded receipts with their address, and the products of each receipt.
 * POST subscription (form user, password), POST customer (form firstName, lastName, emailAddress),
 * POST receipt (multipart file, email; user and password count it against that subscription), POST products (form,
 * one product under its receiptEmailId).
 * Run: java stubs.PosAppsService [user password subscriptionName maxEmails]...
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosAppsService {

    public static final String PATH = "/openpos/services/pos/";

    /** An account and its subscription */
    public static class Account {
        public final String password, name;
        public final int maxEmails;
        public int emailsSent;

        Account(String password, String name, int maxEmails) {
            this.password = password;
            this.name = name;
            this.maxEmails = maxEmails;
        }
    }

    /** An uploaded receipt: the image and the address it goes to */
    public static class Receipt {
        public final byte[] file;
        public final String email, user;

        Receipt(byte[] file, String email, String user) {
            this.file = file;
            this.email = email;
            this.user = user;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> customers = new ConcurrentHashMap<>();
    public final Map<String, Receipt> receipts = new ConcurrentHashMap<>();
    public final Map<String, List<Map<String, String>>> products = new ConcurrentHashMap<>();

    private final HttpServer server;
    private int lastReceiptId;

    public PosAppsService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public void addAccount(String user, String password, String name, int maxEmails) {
        accounts.put(user, new Account(password, name, maxEmails));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes();
        String call = x.getRequestMethod() + " " + x.getRequestURI().getPath().substring(PATH.length());
        String reply;
        int status = 200;
        Map<String, String> in = call.equals("POST receipt")
                ? multipart(x.getRequestHeaders().getFirst("Content-Type"), body) : form(body);
        Account account = accounts.get(String.valueOf(in.get("user")));
        if (account != null && !account.password.equals(in.get("password"))) {
            account = null;
        }
        switch (call) {
            case "POST subscription":
                if (account == null) {
                    status = 401;
                    reply = "Unknown user or wrong password";
                } else {
                    Properties p = new Properties();
                    p.setProperty("name", account.name);
                    p.setProperty("maxEmails", String.valueOf(account.maxEmails));
                    p.setProperty("emailsSent", String.valueOf(account.emailsSent));
                    StringWriter w = new StringWriter();
                    p.store(w, null);
                    reply = w.toString();
                }
                break;
            case "POST customer":
                reply = in.get("emailAddress");
                if (reply == null || reply.isEmpty()) {
                    status = 400;
                    reply = "No email address";
                } else {
                    customers.put(reply, in);
                }
                break;
            case "POST receipt":
                if (in.get("file") == null || in.get("email") == null) {
                    status = 400;
                    reply = "A receipt needs a file and an email";
                } else if (in.containsKey("user") && account == null) {
                    status = 401;
                    reply = "Unknown user or wrong password";
                } else if (account != null && account.emailsSent >= account.maxEmails) {
                    status = 403;
                    reply = "No e-mails left on the subscription";
                } else {
                    if (account != null) {
                        account.emailsSent++;
                    }
                    reply = String.valueOf(++lastReceiptId);
                    receipts.put(reply, new Receipt(in.get("file").getBytes(StandardCharsets.ISO_8859_1),
                            in.get("email"), in.get("user")));
                }
                break;
            case "POST products":
                reply = in.get("receiptEmailId");
                if (reply == null || !receipts.containsKey(reply)) {
                    status = 404;
                    reply = "No such receipt";
                } else {
                    products.computeIfAbsent(reply, k -> new ArrayList<>()).add(in);
                }
                break;
            default:
                status = 404;
                reply = "Not found: " + call;
        }
        System.out.println("posApps service: " + call + " -> " + status);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by name; each value holds the part's bytes as ISO-8859-1 text */
    private static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!b.find()) {
            return fields;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)content-disposition:[^\r\n]*[; ]name=\"([^\"]*)\"");
        for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher n = name.matcher(part);
            if (start > 0 && n.find() && part.endsWith("\r\n")) {
                String value = part.substring(start + 4, part.length() - 2);
                fields.put(n.group(1), n.group(1).equals("file") ? value
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        PosAppsService service = new PosAppsService(8080);
        for (int i = 0; i + 3 < args.length; i += 4) {
            service.addAccount(args[i], args[i + 1], args[i + 2], Integer.parseInt(args[i + 3]));
        }
        System.out.println("posApps service stand-in on http://localhost:8080" + PATH + " with accounts "
                + service.accounts.keySet());
    }

}
