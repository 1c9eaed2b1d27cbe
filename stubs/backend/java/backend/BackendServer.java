// Stands in for the app's backend, which is not served here: one HTTPS server on 127.0.0.1 for
// every host the app calls, answering the app's API from seed.json with real per-account state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    /** Expiry that the app reads as "no expiration". */
    public static final String NO_EXPIRY = "1970-01-01T00:00:00";
    public static final String PAYMENT_PAGE = "https://mobileapp.operator.example/Payment/";
    public static final int CIRCLE_MAX = 5;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static BackendServer instance;

    /** A subscriber with an app account; tests read and change these fields directly. */
    public static class Account {
        public String msisdn, password, name, photoUrl, deviceId, paidType, customerType, tariff, accountCode, language;
        public String expireDate = NO_EXPIRY, superCircleExpiry, pikaValidityOld, pikaValidityNew;
        public double balance, seconds, sms, bytes, units, pikaOldPoints, pikaNewPoints;
        public int myCircle, superCircle, superCircleType;
        public boolean pikaAvailable, pikaRegistered;
        public List<String> circle = new ArrayList<>();
        public List<ActiveOffer> offers = new ArrayList<>();
        public List<Invoice> invoices = new ArrayList<>();

        /** Prepaid and business lines pay from their balance. */
        public boolean paysFromBalance() {
            return "PRE".equals(paidType) || "2".equals(customerType);
        }
    }

    /** An active offer: id is the product's crmId; name and details only for offers with no product. */
    public static class ActiveOffer {
        public String id, expiry, name;
        public List<String> details;
    }

    public static class Invoice {
        public String invoiceNumber, dateIssued, dueDate;
        public double issuedAmount, openedAmount;
    }

    private static class Product {
        String crmId, category, subcategory;
        double price, seconds, sms, bytes;
        Integer days;
        boolean gift, recent;
        List<String> title, description;
    }

    private static class Payment {
        Invoice invoice;
        String msisdn;
        double amount;
        int lang;
        boolean used;
    }

    private record Reply(int status, String type, byte[] body) {
    }

    /** One request: path segments, query, JSON body, bearer token. */
    private static class Call {
        String method, path, token;
        String[] seg;
        Map<String, String> query = new HashMap<>();
        JsonObject body;

        String s(int i) {
            return i < seg.length ? seg[i] : "";
        }

        String q(String key) {
            return query.getOrDefault(key, "");
        }
    }

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private JsonObject seed;
    private List<JsonObject> languages;
    private final List<List<JsonObject>> screens = new ArrayList<>(), messages = new ArrayList<>();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), settings = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Set<Long> campaigns = new HashSet<>();
    private final Map<String, Reply> answers = new HashMap<>();
    private volatile Held held;

    /** A call whose answer waits, with the server's work done, until it is released. */
    public static class Held {
        private final String path;
        private final CountDownLatch arrived = new CountDownLatch(1), released = new CountDownLatch(1), sent = new CountDownLatch(1);

        Held(String path) {
            this.path = path;
        }

        public boolean arrived() {
            return arrived.getCount() == 0;
        }

        public boolean sent() {
            return sent.getCount() == 0;
        }

        public void release() {
            released.countDown();
        }
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer(Integer.getInteger("backend.port", 443),
                        System.getProperty("backend.keystore", "target/backend/keystore.p12"),
                        System.getProperty("backend.keystore.password", "changeit").toCharArray());
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private BackendServer(int port, String keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        reset();
        server.start();
        System.out.println("[backend] listening on https://127.0.0.1:" + port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // ---- state that tests use

    /** Back to the seed state: configuration, accounts, tokens, codes, payments, photos. */
    public synchronized void reset() {
        seed = JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), UTF_8)).getAsJsonObject();
        languages = objects(seed.getAsJsonArray("languages"));
        settings.clear();
        seed.getAsJsonObject("settings").entrySet().forEach(e -> settings.put(e.getKey(), e.getValue().getAsString()));
        products.clear();
        seed.getAsJsonArray("products").forEach(e -> {
            Product p = GSON.fromJson(e, Product.class);
            products.put(p.crmId, p);
        });
        buildConfiguration();
        accounts.clear();
        for (JsonObject j : objects(seed.getAsJsonArray("accounts"))) {
            Account a = GSON.fromJson(j, Account.class);
            a.expireDate = inDays(j, "expireDays", NO_EXPIRY);
            a.superCircleExpiry = inDays(j, "superCircleDays", null);
            a.pikaValidityOld = inDays(j, "pikaOldDays", null);
            a.pikaValidityNew = inDays(j, "pikaNewDays", null);
            for (Invoice i : a.invoices) {
                i.dateIssued = LocalDate.now().plusDays(Long.parseLong(i.dateIssued)).atStartOfDay().format(ISO);
                i.dueDate = LocalDate.now().plusDays(Long.parseLong(i.dueDate)).atStartOfDay().format(ISO);
            }
            for (int i = 0; i < a.offers.size(); i++) {
                a.offers.get(i).expiry = inDays(j.getAsJsonArray("offers").get(i).getAsJsonObject(), "days", NO_EXPIRY);
            }
            accounts.put(a.msisdn, a);
        }
        tokens.clear();
        otps.clear();
        payments.clear();
        photos.clear();
        campaigns.clear();
        answers.clear();
        held = null;
    }

    public synchronized Account account(String msisdn) {
        return accounts.get(msisdn);
    }

    /** The code last sent by SMS to the number, or null. */
    public synchronized String lastOtp(String msisdn) {
        String[] otp = otps.get(msisdn);
        return otp == null ? null : otp[0];
    }

    /** Answers the call (e.g. "POST account/login") with the status and body as given, until the next reset. */
    public synchronized void answer(String call, int status, String body) {
        answers.put(call, new Reply(status, "application/json; charset=utf-8", body.getBytes(UTF_8)));
    }

    /** Holds back the answer to the next call whose path starts with the prefix, e.g. "api/Balance". */
    public Held hold(String pathPrefix) {
        return held = new Held(pathPrefix);
    }

    /** Changes a setting, e.g. "app_version_android", until the next reset. */
    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
    }

    /** Signs the account in as Login would and returns the token. */
    public synchronized String issueToken(String msisdn) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(token, msisdn);
        return token;
    }

    /**
     * What opening the payment page does: completes the payment once and returns the code its
     * script hands to app.ExitWebView (1 done, -1 unknown or already used).
     */
    public synchronized int completePayment(String pageUrl) {
        Payment p = payments.get(pageUrl.substring(pageUrl.lastIndexOf('/') + 1));
        if (p == null || p.used || (p.invoice != null && p.invoice.openedAmount <= 0)) {
            return -1;
        }
        p.used = true;
        Account a = accounts.get(p.msisdn);
        if (p.invoice != null) {
            p.invoice.openedAmount = 0;
        } else if (a != null) {
            a.balance = cents(a.balance + p.amount);
        }
        return 1;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        Call c = new Call();
        try {
            URI uri = ex.getRequestURI();
            c.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            c.path = uri.getPath().replaceFirst("^/+", "");
            c.seg = c.path.split("/", -1);
            if (uri.getRawQuery() != null) {
                for (String kv : uri.getRawQuery().split("&")) {
                    int i = kv.indexOf('=');
                    c.query.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            c.token = auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7) ? auth.substring(7).trim() : null;
            String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JsonElement body = text.isBlank() ? null : JsonParser.parseString(text);
            c.body = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            synchronized (this) {
                r = c.s(0).equalsIgnoreCase("api") ? api(c) : web(c);
            }
        } catch (RuntimeException e) {
            System.out.println("[backend] " + c.method + " " + c.path + ": " + e);
            r = json(400, result(false, "error_occured", null));
        }
        Held h = held;
        if (h != null && c.path != null && c.path.startsWith(h.path)) {
            held = null;
            h.arrived.countDown();
            try {
                h.released.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            h = null;
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.status == 401) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            }
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
            ex.close();
        } finally {
            // also when the app has given up on a held answer
            if (h != null) {
                h.sent.countDown();
            }
        }
    }

    private Reply api(Call c) {
        JsonObject b = c.body;
        String call = c.method + " " + (c.s(1) + "/" + c.s(2)).toLowerCase(Locale.ROOT);
        if (answers.containsKey(call)) {
            return answers.get(call);
        }
        switch (call) {
            case "GET settings/":
                String value = settings.get(c.q("key"));
                return value == null ? json(404, result(false, "error_occured", null)) : ok(obj("value", value));
            case "GET configuration/languages":
                return ok(languages);
            case "GET configuration/screens":
                return ok(page(screens.get(lang(c.s(3))), c));
            case "GET configuration/messages":
                return ok(page(messages.get(lang(c.s(3))), c));
            case "GET configuration/themes":
                return ok(page(objects(seed.getAsJsonArray("themes")).stream()
                        .filter(t -> !c.q("Active").equals("true") || t.get("active").getAsBoolean()).collect(Collectors.toList()), c));
            case "GET location/":
                return ok(page(objects(seed.getAsJsonArray("stores")), c));
            case "POST account/login":
                Account user = accounts.get(str(b, "username"));
                if (user == null || !user.password.equals(str(b, "password"))) {
                    return json(401, obj("message", "validation_wrong_user"));
                }
                if (b.has("deviceId")) {
                    user.deviceId = str(b, "deviceId");
                }
                return ok(obj("token", issueToken(user.msisdn)));
            case "POST account/requestotp":
                return ok(requestOtp(str(b, "username"), str(b, "process")));
            case "POST account/validateotp":
                return ok(otpMatches(str(b, "username"), str(b, "otp"), null) ? result(true, null, null) : result(false, "validation_invalid_otp", null));
            case "POST account/register":
                return ok(register(b));
            case "POST account/resetpassword":
                return ok(resetPassword(b));
            default:
                Account a = accounts.get(tokens.get(c.token));
                if (a == null) {
                    return json(401, obj("message", "unauthorized"));
                }
                refresh(a);
                return signedIn(c, a);
        }
    }

    private Reply signedIn(Call c, Account a) {
        JsonObject b = c.body;
        int li = lang(a);
        String area = c.s(1).toLowerCase(Locale.ROOT);
        switch (c.method + " " + area + "/" + c.s(2).toLowerCase(Locale.ROOT)) {
            case "GET account/userdata":
                return ok(user(a));
            case "GET account/pika":
                return ok(pika(a));
            case "POST account/logout":
                tokens.remove(c.token);
                return ok(result(true, null, null));
            case "DELETE account/delete":
                accounts.remove(a.msisdn);
                tokens.values().removeIf(a.msisdn::equals);
                return ok(result(true, null, null));
            case "POST account/updateprofile":
                return updateProfile(a, b);
            case "PUT account/updatedeviceid":
                a.deviceId = str(b, "deviceId");
                return ok(result(true, null, null));
            case "POST account/uploadphoto":
                return uploadPhoto(a, str(b, "image"));
            case "GET offer/active":
                return ok(a.offers.stream().map(o -> offer(o, lang(c.s(3)))).collect(Collectors.toList()));
            case "GET offer/categories":
                JsonArray names = seed.getAsJsonObject("categories").getAsJsonArray(c.q("category").toUpperCase(Locale.ROOT));
                return ok(names == null ? List.of() : names.asList().stream().map(n -> obj("name", n.getAsString())).collect(Collectors.toList()));
            case "GET offer/products":
                String category = c.q("category"), sub = c.q("subcategory");
                return ok(products(lang(c.s(3)), p -> category.equalsIgnoreCase("RECENT") ? p.recent
                        : category.equalsIgnoreCase(p.category) && (sub.isEmpty() || sub.equalsIgnoreCase(p.subcategory))));
            case "GET offer/gifts":
                return ok(products(lang(c.s(3)), p -> p.gift));
            case "POST offer/activate":
                return ok(activate(a, products.get(c.s(3)), li));
            case "POST offer/gift":
                return ok(gift(a, products.get(c.s(3)), c.s(4), li));
            case "POST campaign/activate":
                return ok(activateCampaign(a, b.has("SelfCareMessage") ? b.getAsJsonObject("SelfCareMessage") : null, li));
            case "GET balance/":
                return ok(c.seg.length > 3 ? lookupInvoices(c.s(2), c.s(3)) : a.invoices);
            case "POST balance/payinvoice":
                return ok(payInvoice(a, str(b, "invoiceId"), str(b, "accountNo"), lang(str(b, "languageId"))));
            case "GET balance/payrefill":
                return ok(payRefill(c.s(4), c.s(5), lang(c.s(3))));
            case "GET circle/":
                return ok(obj("friends", a.circle, "actionText", ""));
            case "POST circle/activatesupercircle":
                return ok(activateSuperCircle(a, c.s(3), li));
            default:
                if (c.method.equals("GET") && area.equals("balance")) {
                    return ok(lookupInvoices(c.s(2), c.s(3)));
                }
                if (area.equals("circle") && (c.method.equals("PUT") || c.method.equals("DELETE"))) {
                    return ok(changeCircle(a, c.s(2), c.method.equals("PUT"), li));
                }
                return json(404, result(false, "error_occured", null));
        }
    }

    /** Payment pages, uploaded photos, placeholder images and the plain web pages. */
    private Reply web(Call c) {
        if (c.s(0).equalsIgnoreCase("Payment")) {
            Payment p = payments.get(c.s(1));
            int code = completePayment(c.path);
            String key = code == 1 ? "Label_Payment_Completed_" : "Label_Payment_Failed_";
            int li = p == null ? lang("") : p.lang;
            return html(labelText(li, key + "Title"), "<p>" + labelText(li, key + "Text") + "</p><script>app.ExitWebView(" + code + ");</script>");
        }
        if (photos.containsKey(c.path)) {
            return new Reply(200, c.path.endsWith(".png") ? "image/png" : "image/jpeg", photos.get(c.path));
        }
        if (c.path.startsWith("images/") || c.path.matches("(?i).*\\.(png|jpe?g|gif|webp)")) {
            return new Reply(200, "image/png", png(0xA0A0A0 | (c.path.hashCode() & 0x5F5F5F)));
        }
        JsonArray pageText = seed.getAsJsonObject("pages").getAsJsonArray(c.path.endsWith("/") ? c.path : c.path + "/");
        if (pageText != null) {
            return html(pageText.get(0).getAsString(), "<p>" + pageText.get(1).getAsString() + "</p>");
        }
        return new Reply(404, "text/plain", "Not found".getBytes(UTF_8));
    }

    // ---- accounts

    private JsonObject requestOtp(String msisdn, String process) {
        if (!validPhone(msisdn)) {
            return result(false, "validation_invalid_phone", null);
        }
        if (!"1".equals(process) && !"2".equals(process)) {
            return result(false, "error_occured", null);
        }
        if (process.equals("1") == accounts.containsKey(msisdn)) {
            return result(false, process.equals("1") ? "validation_user_exists" : "validation_user_not_found", null);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        otps.put(msisdn, new String[]{code, process});
        System.out.println("[backend] SMS to " + msisdn + ": Your verification code is " + code);
        return result(true, null, null);
    }

    private boolean otpMatches(String msisdn, String otp, String process) {
        String[] sent = otps.get(msisdn);
        return sent != null && sent[0].equals(otp) && (process == null || sent[1].equals(process));
    }

    /** The fault of a new password, as a message key, or null. */
    private static String passwordFault(String password) {
        if (password == null || password.isEmpty()) {
            return "validation_required_field";
        }
        boolean valid = password.length() >= 6 && password.matches(".*\\p{L}.*") && password.matches(".*[0-9].*");
        return valid ? null : "validation_password_complexity";
    }

    private JsonObject register(JsonObject b) {
        String msisdn = str(b, "username"), name = str(b, "name"), password = str(b, "password");
        String fault = !validPhone(msisdn) ? "validation_invalid_phone"
                : accounts.containsKey(msisdn) ? "validation_user_exists"
                : !otpMatches(msisdn, str(b, "otp"), "1") ? "validation_invalid_otp"
                : name == null || name.isBlank() ? "validation_required_field" : passwordFault(password);
        if (fault != null) {
            return result(false, fault, null);
        }
        otps.remove(msisdn);
        Account a = new Account();
        a.msisdn = msisdn;
        a.name = name.trim();
        a.password = password;
        a.deviceId = str(b, "deviceId");
        a.paidType = "PRE";
        a.customerType = "1";
        a.tariff = "Smart Prepaid";
        a.expireDate = LocalDateTime.now().plusDays(30).format(ISO);
        a.language = languages.get(lang("")).get("name").getAsString();
        a.myCircle = 1;
        a.superCircle = 1;
        a.pikaAvailable = true;
        accounts.put(msisdn, a);
        return result(true, null, issueToken(msisdn));
    }

    private JsonObject resetPassword(JsonObject b) {
        String msisdn = str(b, "username"), password = str(b, "password");
        Account a = accounts.get(msisdn);
        String fault = a == null ? "validation_user_not_found"
                : !otpMatches(msisdn, str(b, "otp"), "2") ? "validation_invalid_otp" : passwordFault(password);
        if (fault != null) {
            return result(false, fault, null);
        }
        otps.remove(msisdn);
        a.password = password;
        tokens.values().removeIf(msisdn::equals);
        return result(true, "password_changed", null);
    }

    private Reply updateProfile(Account a, JsonObject b) {
        String newPassword = str(b, "newPassword");
        if (newPassword != null && !newPassword.isEmpty()) {
            String fault = !a.password.equals(str(b, "oldPassword")) ? "validation_oldpassword_mismatch"
                    : !newPassword.equals(str(b, "confirmPassword")) ? "validation_password_mismatch" : passwordFault(newPassword);
            if (fault != null) {
                return json(400, result(false, fault, null));
            }
            a.password = newPassword;
        }
        String name = str(b, "name"), photo = str(b, "photoUrl");
        if (name != null && !name.isBlank()) {
            a.name = name.trim();
        }
        if (b.has("photoUrl")) {
            a.photoUrl = photo == null || photo.isEmpty() ? null : photo;
        }
        if (b.has("deviceId")) {
            a.deviceId = str(b, "deviceId");
        }
        return ok(obj("token", issueToken(a.msisdn)));
    }

    private Reply uploadPhoto(Account a, String image) {
        byte[] data = image == null ? new byte[0] : Base64.getMimeDecoder().decode(image);
        boolean png = data.length > 8 && (data[0] & 0xFF) == 0x89 && data[1] == 'P';
        boolean jpeg = data.length > 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
        if (!png && !jpeg) {
            return json(400, result(false, "error_occured", null));
        }
        String path = "uploads/" + a.msisdn + "-" + (photos.size() + 1) + (png ? ".png" : ".jpg");
        photos.put(path, data);
        return ok(result(true, null, path));
    }

    /** Drops expired offers and an expired super circle. */
    private static void refresh(Account a) {
        String now = LocalDateTime.now().format(ISO);
        a.offers.removeIf(o -> !o.expiry.equals(NO_EXPIRY) && o.expiry.compareTo(now) < 0);
        if (a.superCircle == 2 && a.superCircleExpiry != null && a.superCircleExpiry.compareTo(now) < 0) {
            a.superCircle = 1;
            a.superCircleType = 0;
            a.superCircleExpiry = null;
        }
    }

    private JsonObject user(Account a) {
        return obj("id", "u" + a.msisdn, "name", a.name, "photoUrl", a.photoUrl, "username", a.msisdn,
                "subscriptionId", "S" + a.msisdn, "tarrif", a.tariff, "customerType", a.customerType, "paidType", a.paidType,
                "expireDate", a.expireDate, "language", a.language, "balance", a.balance, "myCircle", a.myCircle,
                "superCircle", a.superCircle, "superCircleType", a.superCircleType, "superCircleExpiry", a.superCircleExpiry,
                "seconds", a.seconds, "sms", a.sms, "bytes", a.bytes, "units", a.units);
    }

    private JsonObject pika(Account a) {
        boolean r = a.pikaRegistered;
        return obj("pikaAvailable", a.pikaAvailable, "pikaUrl", "https://www.operator.example/pika/?msisdn=" + a.msisdn,
                "pikaMainPoints", r ? a.pikaOldPoints + a.pikaNewPoints : 0, "pikaOldPoints", r ? a.pikaOldPoints : 0,
                "pikaNewPoints", r ? a.pikaNewPoints : 0, "pikaValidityOld", r ? a.pikaValidityOld : null,
                "pikaValidityNew", r ? a.pikaValidityNew : null, "isRegistered", r);
    }

    // ---- offers

    private JsonObject product(Product p, int li) {
        String details = details(p).stream().map(d -> "<li>" + d + "</li>").collect(Collectors.joining());
        String body = "<html><body><h2>" + p.title.get(li) + "</h2><p>" + p.description.get(li) + "</p><ul>" + details
                + "</ul><p><b>" + String.format(Locale.US, "%.2f", p.price) + " €</b></p></body></html>";
        return obj("crmId", p.crmId, "title", p.title.get(li), "description", p.description.get(li),
                "imageUrl", "images/products/" + p.crmId + ".png", "body", body, "canBeSentAsGift", p.gift);
    }

    private List<JsonObject> products(int li, Predicate<Product> filter) {
        return products.values().stream().filter(filter).map(p -> product(p, li)).collect(Collectors.toList());
    }

    private static List<String> details(Product p) {
        List<String> d = new ArrayList<>();
        if (p.bytes > 0) {
            d.add(p.bytes >= 1 << 30 ? Math.round(p.bytes / (1 << 30)) + " GB" : Math.round(p.bytes / (1 << 20)) + " MB");
        }
        if (p.seconds > 0) {
            d.add(Math.round(p.seconds / 60) + " min");
        }
        if (p.sms > 0) {
            d.add(Math.round(p.sms) + " SMS");
        }
        return d;
    }

    private JsonObject offer(ActiveOffer o, int li) {
        Product p = products.get(o.id);
        return obj("id", o.id, "defaultName", p != null ? p.title.get(li) : o.name, "expiry", o.expiry,
                "details", p != null ? details(p) : o.details, "product", p != null ? product(p, li) : null);
    }

    /** Takes the price from a balance-paying line; false when the balance is too low. */
    private static boolean charge(Account a, double price) {
        if (a.paysFromBalance()) {
            if (a.balance + 1e-9 < price) {
                return false;
            }
            a.balance = cents(a.balance - price);
        }
        if (a.pikaRegistered) {
            a.pikaNewPoints += Math.floor(price);
        }
        return true;
    }

    /** Adds (or renews) the product as an active offer and adds its allowances. */
    private static void addOffer(Account a, Product p) {
        a.offers.removeIf(o -> o.id.equals(p.crmId));
        ActiveOffer o = new ActiveOffer();
        o.id = p.crmId;
        o.expiry = p.days == null ? NO_EXPIRY : LocalDateTime.now().plusDays(p.days).format(ISO);
        a.offers.add(o);
        a.seconds = allowance(a.seconds, p.seconds);
        a.sms = allowance(a.sms, p.sms);
        a.bytes = allowance(a.bytes, p.bytes);
    }

    private static double allowance(double current, double added) {
        return current == -999999 ? current : Math.max(current, 0) + added;
    }

    private JsonObject activate(Account a, Product p, int li) {
        if (p == null) {
            return code(-1, message(li, "offer_not_available"));
        }
        if (!charge(a, p.price)) {
            return code(-2, message(li, "balance_too_low"));
        }
        addOffer(a, p);
        return code(0, message(li, "offer_activated", p.title.get(li)));
    }

    private JsonObject gift(Account a, Product p, String to, int li) {
        if (p == null || !p.gift) {
            return code(-1, message(li, "offer_not_available"));
        }
        if (!validPhone(to)) {
            return code(-1, message(li, "validation_invalid_phone"));
        }
        if (!charge(a, p.price)) {
            return code(-2, message(li, "balance_too_low"));
        }
        Account receiver = accounts.get(to);
        if (receiver != null) {
            addOffer(receiver, p);
        }
        return code(0, message(li, "offer_gift_sent", p.title.get(li), to));
    }

    /** Activates the first offer of a pushed campaign once; the answer's message is shown as is. */
    private JsonObject activateCampaign(Account a, JsonObject m, int li) {
        JsonArray offers = m == null || !m.has("ProductOffers") || m.get("ProductOffers").isJsonNull() ? null : m.getAsJsonArray("ProductOffers");
        long uniqueId = m != null && m.has("UniqueID") ? m.get("UniqueID").getAsLong() : 0;
        if (offers == null || offers.isEmpty() || campaigns.contains(uniqueId)) {
            return result(false, message(li, "offer_not_available"), null);
        }
        String expiry = str(m, "ExpiryDate");
        if (expiry != null && expiry.substring(0, Math.min(19, expiry.length())).compareTo(LocalDateTime.now().format(ISO)) <= 0) {
            return result(false, message(li, "dialog_offer_expired"), null);
        }
        JsonObject o = offers.get(0).getAsJsonObject();
        if (!charge(a, o.has("Price") ? o.get("Price").getAsDouble() : 0)) {
            return result(false, message(li, "balance_too_low"), null);
        }
        campaigns.add(uniqueId);
        String id = o.has("ProductOfferID") ? String.valueOf(o.get("ProductOfferID").getAsLong()) : "0";
        if (products.containsKey(id)) {
            addOffer(a, products.get(id));
        } else {
            ActiveOffer added = new ActiveOffer();
            added.id = id;
            added.name = str(o, "Name");
            added.details = str(o, "Description") == null ? List.of() : List.of(str(o, "Description"));
            added.expiry = LocalDateTime.now().plusDays(30).format(ISO);
            a.offers.add(added);
        }
        return result(true, message(li, "campaign_activated"), null);
    }

    // ---- invoices and payments

    /** Invoices of the account with the code, all of them or the one with the number. */
    private List<Invoice> lookupInvoices(String accountCode, String number) {
        return accounts.values().stream().filter(x -> !accountCode.isEmpty() && accountCode.equals(x.accountCode))
                .flatMap(x -> x.invoices.stream()).filter(i -> number.isEmpty() || number.equals(i.invoiceNumber))
                .collect(Collectors.toList());
    }

    private JsonObject payInvoice(Account a, String number, String accountNo, int li) {
        List<Invoice> found = accountNo == null || accountNo.isEmpty() ? a.invoices : lookupInvoices(accountNo, "");
        Invoice invoice = found.stream().filter(i -> i.invoiceNumber.equals(number)).findFirst().orElse(null);
        if (invoice == null) {
            return result(false, "invoice_account_missmatch", null);
        }
        if (invoice.openedAmount <= 0) {
            return result(false, "invoice_already_paid", null);
        }
        Payment p = new Payment();
        p.invoice = invoice;
        p.amount = invoice.openedAmount;
        return result(true, null, paymentPage(p, li));
    }

    private JsonObject payRefill(String number, String amount, int li) {
        if (!validPhone(number)) {
            return result(false, "validation_invalid_phone", null);
        }
        int euros = amount.matches("[0-9]{1,3}") ? Integer.parseInt(amount) : 0;
        if (euros < 1 || euros > 50) {
            return result(false, "validation_refil_amount", null);
        }
        Payment p = new Payment();
        p.msisdn = number;
        p.amount = euros;
        return result(true, null, paymentPage(p, li));
    }

    private String paymentPage(Payment p, int li) {
        byte[] b = new byte[9];
        random.nextBytes(b);
        String id = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        p.lang = li;
        payments.put(id, p);
        return PAYMENT_PAGE + id;
    }

    // ---- circle

    private JsonObject changeCircle(Account a, String number, boolean add, int li) {
        String text;
        if (!add) {
            text = message(li, a.circle.remove(number) ? "circle_number_removed" : "circle_number_not_found", number);
        } else if (!validPhone(number) || number.equals(a.msisdn)) {
            text = message(li, "validation_invalid_phone");
        } else if (a.circle.contains(number)) {
            text = message(li, "circle_number_exists", number);
        } else if (a.circle.size() >= CIRCLE_MAX) {
            text = message(li, "circle_full", CIRCLE_MAX);
        } else {
            a.circle.add(number);
            text = message(li, "circle_number_added", number);
        }
        return obj("friends", a.circle, "actionText", text);
    }

    /** Type 1 is a week for 1 €, type 2 a month for 3 €; an active one is extended. */
    private JsonObject activateSuperCircle(Account a, String type, int li) {
        if (a.superCircle == 0 || !type.equals("1") && !type.equals("2")) {
            return code(-1, message(li, "super_circle_unavailable"));
        }
        boolean weekly = type.equals("1");
        if (!charge(a, weekly ? 1 : 3)) {
            return code(-2, message(li, "balance_too_low"));
        }
        LocalDateTime from = a.superCircle == 2 && a.superCircleExpiry != null ? LocalDateTime.parse(a.superCircleExpiry, ISO) : LocalDateTime.now();
        LocalDateTime until = weekly ? from.plusWeeks(1) : from.plusMonths(1);
        a.superCircle = 2;
        a.superCircleType = weekly ? 1 : 2;
        a.superCircleExpiry = until.format(ISO);
        return code(0, message(li, "super_circle_activated", until.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))));
    }

    // ---- configuration

    /** Screens with their labels, and messages, per language, from the compact seed. */
    private void buildConfiguration() {
        screens.clear();
        messages.clear();
        int screenId = 0, labelId = 0, messageId = 0;
        for (int li = 0; li < languages.size(); li++) {
            JsonElement languageId = languages.get(li).get("id");
            List<JsonObject> screenList = new ArrayList<>(), messageList = new ArrayList<>();
            for (Map.Entry<String, JsonElement> s : seed.getAsJsonObject("screens").entrySet()) {
                JsonObject screen = s.getValue().getAsJsonObject();
                JsonArray labels = new JsonArray();
                for (Map.Entry<String, JsonElement> l : screen.getAsJsonObject("labels").entrySet()) {
                    JsonArray texts = l.getValue().getAsJsonArray();
                    JsonObject label = seed.getAsJsonObject("labelDefaults").deepCopy();
                    label.addProperty("id", ++labelId);
                    label.addProperty("labelId", l.getKey());
                    label.addProperty("text", texts.get(li).getAsString());
                    if (texts.size() > 2) {
                        texts.get(2).getAsJsonObject().entrySet().forEach(e -> label.add(e.getKey(), e.getValue()));
                    }
                    labels.add(label);
                }
                screenList.add(obj("id", ++screenId, "screenId", s.getKey(), "screenName", screen.getAsJsonArray("name").get(li).getAsString(),
                        "languageId", languageId, "backgroundColorHex", "FFFFFF", "isBackgroundImage", false,
                        "useThemeSettings", true, "labels", labels));
            }
            for (Map.Entry<String, JsonElement> m : seed.getAsJsonObject("messages").entrySet()) {
                messageList.add(obj("id", ++messageId, "messageId", m.getKey(), "text", m.getValue().getAsJsonArray().get(li).getAsString()));
            }
            screens.add(screenList);
            messages.add(messageList);
        }
    }

    /** {data: [...]} after OrderBy (default id), Ascending, Page and PerPage. */
    private static JsonObject page(List<JsonObject> items, Call c) {
        String field = c.q("OrderBy").isEmpty() ? "id" : c.q("OrderBy");
        Comparator<JsonObject> order = Comparator.comparing(o -> o.has(field) ? o.get(field).getAsString() : "",
                (x, y) -> x.matches("-?[0-9.]+") && y.matches("-?[0-9.]+") ? Double.compare(Double.parseDouble(x), Double.parseDouble(y)) : x.compareTo(y));
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(c.q("Ascending").equalsIgnoreCase("false") ? order.reversed() : order);
        int perPage = c.q("PerPage").matches("[0-9]+") ? Math.max(1, Integer.parseInt(c.q("PerPage"))) : Integer.MAX_VALUE;
        long skip = c.q("Page").matches("[0-9]+") ? (long) Math.max(0, Integer.parseInt(c.q("Page")) - 1) * perPage : 0;
        return obj("data", sorted.stream().skip(skip).limit(perPage).collect(Collectors.toList()));
    }

    /** Index of the language with this id or short name, else of the default language. */
    private int lang(String idOrName) {
        int fallback = 0;
        for (int i = 0; i < languages.size(); i++) {
            JsonObject l = languages.get(i);
            if (l.get("id").getAsString().equals(idOrName) || l.get("name").getAsString().equalsIgnoreCase(idOrName)) {
                return i;
            }
            if (l.get("isDefault").getAsBoolean()) {
                fallback = i;
            }
        }
        return fallback;
    }

    private int lang(Account a) {
        return lang(a.language == null ? "" : a.language);
    }

    /** The message's text with {0}, {1}... filled in. */
    private String message(int li, String key, Object... args) {
        String text = seed.getAsJsonObject("messages").getAsJsonArray(key).get(li).getAsString();
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    private String labelText(int li, String key) {
        for (JsonObject s : screens.get(li)) {
            for (JsonElement l : s.getAsJsonArray("labels")) {
                if (l.getAsJsonObject().get("labelId").getAsString().equals(key)) {
                    return l.getAsJsonObject().get("text").getAsString();
                }
            }
        }
        return key;
    }

    // ---- helpers

    private static boolean validPhone(String n) {
        return n != null && n.matches("04[0-9]{7}");
    }

    private static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String inDays(JsonObject j, String key, String otherwise) {
        return j.has(key) && !j.get(key).isJsonNull() ? LocalDateTime.now().plusDays(j.get(key).getAsLong()).format(ISO) : otherwise;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        });
        return list;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static JsonObject result(boolean success, String message, String result) {
        return obj("success", success, "message", message, "result", result);
    }

    private static JsonObject code(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static Reply ok(Object body) {
        return json(200, body);
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static Reply html(String title, String content) {
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>").getBytes(UTF_8));
    }

    /** A small solid-colour PNG. */
    private static byte[] png(int rgb) {
        int size = 16;
        ByteArrayOutputStream rows = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            rows.write(0);
            for (int x = 0; x < size; x++) {
                rows.write(rgb >> 16);
                rows.write(rgb >> 8);
                rows.write(rgb);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(deflated)) {
            rows.writeTo(d);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(UTF_8));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
