/*
 * Stand-in server (test code, not the real services): a small working replacement for the pharmacy
 * API (/api/v3/[lang/]...), the Yandex geocoder (/1.x/) and the skin-photo service (/skinive/),
 * plus the images their answers name (/img/<name>.png, generated). Every answer is computed from
 * standin-data.json (class path) and from the request; what the app sends (accounts, SMS codes,
 * reminders, orders, complaints, calls) is kept in memory. It runs in-process on a free loopback
 * port and points RetrofitHelper's three base URLs at itself through system properties.
 */
package io.valvarix.arzonapteka.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class StandInServer {
    static final String KEY = "standin-8f3a2c71e9d4";
    // smallest side (px) of a photo the skin service accepts
    static final int MIN_PHOTO_SIDE = 100;

    private final HttpServer server;
    private final JsonObject data;
    private final String base;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private int failStatus = 0;
    private int nextId = 1;
    private int nextOrder = 1001;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> reminders = new HashMap<>();
    private final Map<String, String> baskets = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();

    private StandInServer() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.server.start();
            System.setProperty("arzonapteka.api.url", s.base + "api/v3/");
            System.setProperty("arzonapteka.yandex.url", s.base + "yandex/");
            System.setProperty("arzonapteka.skinive.url", s.base + "skinive/");
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    // test hook: every service request answers this HTTP status from now on (0 = normal again)
    public synchronized void failWith(int status) {
        failStatus = status;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    // ---------------- HTTP ----------------

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5).replace(".png", "")));
                return;
            }
            if (failStatus != 0) {
                send(ex, failStatus, "text/plain", ("stand-in answers " + failStatus).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> f = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = readFields(type, body, ex.getRequestURI().getRawQuery(), f, files);
            Object reply = null;
            if (path.startsWith("/api/v3/")) {
                // Api-Key = md5hex(url + key), url as OkHttp's HttpUrl.toString() gives it
                String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
                if (!md5(url + KEY).equals(ex.getRequestHeaders().getFirst("Api-Key"))) {
                    send(ex, 403, "text/plain", "wrong Api-Key".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String endpoint = path.substring(8);
                String lang = "ru";
                if (endpoint.matches("(en|ru|uz)/.+")) {
                    lang = endpoint.substring(0, 2);
                    endpoint = endpoint.substring(3);
                }
                record(endpoint, f);
                reply = api(endpoint, lang, f, json);
            } else if (path.endsWith("/1.x/")) {
                // Only the geocode parameter is read further on. Any apikey or format parameter is
                // neither checked nor honoured, and the answer is always JSON. Yandex's geocoder,
                // by contrast, refuses a request without a valid key and answers in XML unless
                // format=json is asked for.
                record("1.x", f);
                reply = geocode(f);
            } else if (path.startsWith("/skinive/")) {
                record(path.substring(9), f);
                reply = skin(path.substring(9), f, files.get("img"));
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) reply);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // form, JSON or multipart body (and query string) into fields; the JSON body itself is returned
    private static JsonObject readFields(String type, byte[] body, String query, Map<String, String> f, Map<String, byte[]> files) throws IOException {
        if (query != null) decodeForm(query, f);
        if (type != null && type.startsWith("application/json") && body.length > 0) {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet())
                f.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            return json;
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            // ISO-8859-1 keeps every byte as one char, so the parts can be cut as text
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String name = between(head, "name=\"", "\"");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=\"")) {
                    files.put(name, bytes);
                    f.put(name, between(head, "filename=\"", "\"") + " (" + bytes.length + " bytes)");
                } else {
                    f.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), f);
        }
        return new JsonObject();
    }

    private static void decodeForm(String text, Map<String, String> f) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void record(String path, Map<String, String> f) {
        if (!received.containsKey(path)) received.put(path, new ArrayList<Map<String, String>>());
        received.get(path).add(f);
    }

    // ---------------- pharmacy API ----------------

    private Object api(String endpoint, String lang, Map<String, String> f, JsonObject json) throws Exception {
        String country = f.containsKey("country_code") ? f.get("country_code") : "1";
        String user = str(f.get("user"));
        switch (endpoint) {
            case "settings": {
                JsonObject result = data.getAsJsonObject("settings").deepCopy();
                result.add("countries", data.get("countries"));
                return ok(result);
            }
            case "all/nomedecines": {
                Map<String, Object> result = new LinkedHashMap<>();
                // Russian names under the unsuffixed key, as the app reads them
                result.put("regions", regions(country, "ru"));
                result.put("regions_en", regions(country, "en"));
                result.put("regions_uz", regions(country, "uz"));
                List<Object> drugstores = new ArrayList<>();
                for (JsonObject p : pharmacies(country, "-3"))
                    drugstores.add(m("org_name", s(p, "name"), "phone", s(p, "phone"), "address", s(p, "address"),
                            "lat_c", p.get("lat").getAsDouble(), "long_c", p.get("lon").getAsDouble()));
                result.put("drugstores", drugstores);
                List<Object> notifs = new ArrayList<>();
                for (JsonObject n : objects("news")) {
                    String image = s(n, "image").isEmpty() ? "" : base + "img/" + s(n, "image") + ".png";
                    notifs.add(m("title_ru", s(n, "title_ru"), "title_en", s(n, "title_en"), "title_uz", s(n, "title_uz"),
                            "text_ru", s(n, "text_ru"), "text_en", s(n, "text_en"), "text_uz", s(n, "text_uz"),
                            "image_ru", image, "image_en", image, "image_uz", image,
                            "link_ru", s(n, "link_ru"), "link_en", s(n, "link_en"), "link_uz", s(n, "link_uz")));
                }
                result.put("notifs", notifs);
                return ok(result);
            }
            case "trigrams":
            case "trigrams/all": {
                List<JsonObject> scope = pharmacies(country, str(f.get("region")));
                List<Object> result = new ArrayList<>();
                String text = str(f.get("search")).toLowerCase(Locale.ROOT);
                String atx = f.get("atx_form_id");
                for (JsonObject med : objects("medicines")) {
                    boolean match = atx != null ? atx.equals(s(med, "atx"))
                            : s(med, "name").toLowerCase(Locale.ROOT).contains(text) || s(med, "fullname").toLowerCase(Locale.ROOT).contains(text);
                    if (match) result.add(medicine(med, scope, true));
                }
                return ok(result);
            }
            case "search":
                return search(json, country);
            case "search/advert": {
                List<Object> result = new ArrayList<>();
                List<String> searched = strings(json.getAsJsonArray("search"));
                for (String name : searched) {
                    JsonObject med = findMedicine(name);
                    JsonObject ad = med == null ? null : advertFor(med);
                    if (ad != null && !searched.contains(s(ad, "fullname")))
                        result.add(m("for_medicine", s(med, "fullname"), "fullname", s(ad, "fullname"), "name", s(ad, "name"),
                                "vendor", s(ad, "vendor"), "country", s(ad, "country"),
                                "desc_ru", s(ad, "desc_ru"), "desc_uz", s(ad, "desc_uz"), "desc_en", s(ad, "desc_en")));
                }
                return ok(result);
            }
            case "ads": {
                JsonObject ads = data.getAsJsonObject("ads");
                return ok(m("text", s(ads, "text_" + lang), "adw_url", s(ads, "url"),
                        "img", base + "img/" + s(ads, "img") + ".png", "big_img", base + "img/" + s(ads, "big_img") + ".png"));
            }
            case "calls":
                return Boolean.TRUE;
            case "send_review":
            case "send_add_drug":
                return m("ok", true, "error", 0, "result", "saved");
            case "unblock":
                return m("ok", true, "error", 0, "result", "unblocked");
            case "order_search": {
                JsonObject p = pharmacy(f.get("org_id"));
                JsonObject med = findMedicine(str(f.get("search")));
                JsonArray row = p == null || med == null ? null : stock(p, s(med, "id"));
                if (row == null) return ok(m("have", false));
                return ok(m("have", true, "good_id", goodId(p, med), "count", row.get(2).getAsString(), "price", row.get(1).getAsInt()));
            }
            case "delivery_fee": {
                double[] from = point(f.get("origin")), to = point(f.get("dest"));
                JsonObject fee = data.getAsJsonObject("delivery_fee");
                if (from == null || to == null) return m("ok", false, "error", 2);
                double km = km(from[0], from[1], to[0], to[1]);
                if (km > fee.get("max_km").getAsDouble()) return m("ok", false, "error", 3);
                return ok(m("delivery_fee", fee.get("base").getAsInt() + fee.get("per_km").getAsInt() * (int) Math.ceil(km)));
            }
            case "basket/add": {
                if (pharmacy(f.get("org_id")) == null) return m("ok", false, "error", 2);
                String number = String.valueOf(nextOrder++);
                baskets.put(user + "|" + f.get("org_id"), number);
                return ok(m("order_number", number));
            }
            case "order/complete": {
                if (pharmacy(f.get("org_id")) == null) return m("ok", false, "error", 2);
                String number = baskets.remove(user + "|" + f.get("org_id"));
                if (number == null) number = String.valueOf(nextOrder++);
                Map<String, String> order = new LinkedHashMap<>(f);
                order.put("order_number", number);
                orders.add(order);
                return ok(m("order_number", number));
            }
            case "get_account": {
                Map<String, Object> account = accounts.get(user);
                // a user without an account gets an empty one, so the profile shows local values
                return ok(account != null ? account : account(0, f));
            }
            case "create_account": {
                if (accounts.containsKey(user)) return m("ok", false, "error", 3);
                accounts.put(user, account(nextId++, f));
                return ok(accounts.get(user));
            }
            case "update_account": {
                if (!accounts.containsKey(user)) return m("ok", false, "error", 2);
                accounts.put(user, account((Integer) accounts.get(user).get("id"), f));
                return ok(accounts.get(user));
            }
            case "send_sms": {
                String phone = str(f.get("phone"));
                if (phone.isEmpty()) return m("ok", false, "error", 1);
                String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
                smsCodes.put(phone, code);
                // no SMS leaves this machine: the code is printed instead
                System.out.println("[stand-in] SMS code for " + phone + ": " + code);
                return m("ok", true, "error", 0);
            }
            case "check_sms": {
                String code = smsCodes.get(str(f.get("phone")));
                return code != null && code.equals(f.get("code")) ? m("ok", true, "error", 0) : m("ok", false, "error", 2);
            }
            case "create_reminder": {
                List<Map<String, Object>> list = reminders(user);
                for (Map<String, Object> r : list)
                    if (r.get("text").equals(str(f.get("text"))) && r.get("datetime").equals(str(f.get("datetime"))))
                        return m("ok", false, "error", 1);
                list.add(reminder(nextId++, f));
                return m("ok", true, "error", 0);
            }
            case "update_reminder":
            case "delete_reminder": {
                List<Map<String, Object>> list = reminders(user);
                for (int i = 0; i < list.size(); i++) {
                    if (String.valueOf(list.get(i).get("id")).equals(f.get("id"))) {
                        if (endpoint.equals("delete_reminder")) list.remove(i);
                        else list.set(i, reminder((Integer) list.get(i).get("id"), f));
                        return m("ok", true, "error", 0);
                    }
                }
                return m("ok", false, "error", 2);
            }
            case "get_list_of_reminders":
                return ok(m("reminders", reminders(user)));
            case "search_mnn": {
                JsonObject med = findMedicine(str(f.get("value")));
                if (med == null || med.getAsJsonArray("mnn").size() == 0) return m("ok", false, "error", 2);
                return ok(m("medicines", Collections.singletonList(m("name", s(med, "name"), "mnn", strings(med.getAsJsonArray("mnn"))))));
            }
            case "arzonika": {
                BitMatrix matrix = new QRCodeWriter().encode(str(f.get("phone")), BarcodeFormat.QR_CODE, 300, 300);
                BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < matrix.getWidth(); x++)
                    for (int y = 0; y < matrix.getHeight(); y++)
                        image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                return pngBytes(image);
            }
            default:
                return null;
        }
    }

    // pharmacies of the region stocking any searched medicine, with those drugs, ordered by order_by:
    // "location" nearest first, "delivery" delivering ones first, else by price
    private Object search(JsonObject json, String country) {
        List<JsonObject> scope = pharmacies(country, json.has("region") ? json.get("region").getAsString() : "");
        List<JsonObject> meds = new ArrayList<>();
        for (String name : strings(json.getAsJsonArray("search"))) {
            JsonObject med = findMedicine(name);
            if (med != null && !meds.contains(med)) meds.add(med);
        }
        final double[] from = point(json.has("location") ? json.get("location").getAsString() : null);
        final String orderBy = json.has("order_by") ? json.get("order_by").getAsString() : "price";
        List<Map<String, Object>> cards = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (JsonObject p : scope) {
            List<Object> drugs = new ArrayList<>();
            int total = 0;
            for (JsonObject med : meds) {
                JsonArray row = stock(p, s(med, "id"));
                if (row == null) continue;
                total += row.get(1).getAsInt();
                drugs.add(m("good_name", s(med, "fullname"), "good_id", goodId(p, med), "vendor", s(med, "vendor"),
                        "vendor_country", s(med, "country"), "count", row.get(2).getAsString(), "price_with_spaces", row.get(1).getAsString(),
                        "minimal_price_with_spaces", String.valueOf(minPrice(med, scope))));
            }
            if (drugs.isEmpty()) continue;
            double lat = p.get("lat").getAsDouble(), lon = p.get("lon").getAsDouble();
            Map<String, Object> card = m("org_name", s(p, "name"), "org_id", s(p, "id"), "address", s(p, "address"),
                    "work_time", s(p, "hours"), "phone", s(p, "phone"), "refpoint", s(p, "refpoint"),
                    "lat_c", String.valueOf(lat), "long_c", String.valueOf(lon),
                    "last_update", format.format(new Date(System.currentTimeMillis() - p.get("updated_min").getAsLong() * 60000)),
                    "is_fulltime", s(p, "fulltime"), "delivery", s(p, "delivery"), "total_price_with_spaces", spaced(total),
                    "drugs", drugs, "whatsapp_contact", s(p, "whatsapp"), "telegram_contact", s(p, "telegram"),
                    "website_contact", s(p, "website"), "org_rating", s(p, "rating"),
                    "image_url", base + "img/" + s(p, "logo") + ".png", "is_vet", "false");
            card.put("_total", total);
            card.put("_km", from == null ? 0.0 : km(from[0], from[1], lat, lon));
            cards.add(card);
        }
        Collections.sort(cards, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                if (orderBy.equals("location")) return Double.compare((Double) a.get("_km"), (Double) b.get("_km"));
                if (orderBy.equals("delivery") && !a.get("delivery").equals(b.get("delivery")))
                    return a.get("delivery").equals("true") ? -1 : 1;
                // by price: those with more of the searched drugs first, then the lower total
                int found = Integer.compare(((List<?>) b.get("drugs")).size(), ((List<?>) a.get("drugs")).size());
                return found != 0 ? found : Integer.compare((Integer) a.get("_total"), (Integer) b.get("_total"));
            }
        });
        for (Map<String, Object> card : cards) {
            card.remove("_total");
            card.remove("_km");
        }
        return ok(m("drugstores", cards));
    }

    // ---------------- geocoder and skin service ----------------

    // nearest address of the data to geocode = "longitude,latitude" (the geocoder's order)
    private Object geocode(Map<String, String> f) {
        // A geocode value that is not exactly two comma-separated numbers gives an empty
        // featureMember list here. Yandex's geocoder instead treats such text as an address to
        // look up.
        double[] p = point(f.get("geocode"));
        List<Object> members = new ArrayList<>();
        if (p != null) {
            JsonObject best = null;
            // The coordinates arrive longitude first, so p[1] is passed as the latitude:
            // "10.5,20.25" gives p = {10.5, 20.25}, and km is called with latitude 20.25 and
            // longitude 10.5. The single nearest entry of the data's addresses list wins, with no
            // distance limit, so a point far from every entry still gets that entry. Yandex's
            // geocoder resolves the point against its own map data and can return several members.
            for (JsonObject a : objects("addresses"))
                if (best == null || km(p[1], p[0], a.get("lat").getAsDouble(), a.get("lon").getAsDouble())
                        < km(p[1], p[0], best.get("lat").getAsDouble(), best.get("lon").getAsDouble())) best = a;
            // This answer has at most one GeoObject, carrying only
            // AddressDetails.Country.AddressLine and Point.pos (in "lon lat" order). A response
            // from Yandex's geocoder holds many more fields around these two.
            members.add(m("GeoObject", m("metaDataProperty", m("GeocoderMetaData", m("AddressDetails", m("Country", m("AddressLine", s(best, "line"))))),
                    "Point", m("pos", s(best, "lon") + " " + s(best, "lat")))));
        }
        return m("response", m("GeoObjectCollection", m("featureMember", members)));
    }

    private Object skin(String endpoint, Map<String, String> f, byte[] photo) throws IOException {
        BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
        boolean good = image != null && image.getWidth() >= MIN_PHOTO_SIDE && image.getHeight() >= MIN_PHOTO_SIDE;
        if (endpoint.equals("validate")) return m("isgood", good);
        if (!endpoint.equals("predict")) return null;
        if (!good) return m("class", "", "prob", "0", "desease", "", "description", "");
        // the answer follows the photo's mean colour: reddish, dark or clear
        long r = 0, g = 0, b = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 255;
                g += (rgb >> 8) & 255;
                b += rgb & 255;
            }
        double n = image.getWidth() * image.getHeight();
        double red = (r - (g + b) / 2.0) / n, bright = (r + g + b) / 3.0 / n;
        String kind = red > 40 ? "red" : bright < 90 ? "dark" : "clear";
        double prob = kind.equals("red") ? 50 + red / 4.3 : kind.equals("dark") ? 50 + (90 - bright) / 1.8 : 50 + bright / 5.1;
        String lang = f.containsKey("lang") && f.get("lang").matches("en|ru|uz") ? f.get("lang") : "ru";
        // class name and description in the language asked; desease, which the app only matches against
        // its Russian and Uzbek words, in those words (Russian where its list has none of that language)
        JsonArray texts = data.getAsJsonObject("skin").getAsJsonObject(kind).getAsJsonArray(lang);
        return m("class", texts.get(0).getAsString(), "prob", String.format(Locale.ROOT, "%.1f", Math.min(prob, 99.9)),
                "desease", texts.get(1).getAsString(), "description", texts.get(2).getAsString());
    }

    // ---------------- data helpers ----------------

    private List<JsonObject> objects(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private List<Object> regions(String country, String lang) {
        List<Object> list = new ArrayList<>();
        for (JsonObject r : objects("regions"))
            if (s(r, "country").equals(country)) list.add(m("name", s(r, lang), "code", s(r, "code")));
        return list;
    }

    // the pharmacies of a known region code, else all of the country
    private List<JsonObject> pharmacies(String country, String region) {
        String regionCountry = null;
        for (JsonObject r : objects("regions"))
            if (s(r, "code").equals(region)) regionCountry = s(r, "country");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : objects("pharmacies")) {
            if (regionCountry != null ? s(p, "region").equals(region) : countryOf(p).equals(country)) list.add(p);
        }
        return list;
    }

    private String countryOf(JsonObject pharmacy) {
        for (JsonObject r : objects("regions"))
            if (s(r, "code").equals(s(pharmacy, "region"))) return s(r, "country");
        return "";
    }

    private JsonObject pharmacy(String id) {
        for (JsonObject p : objects("pharmacies"))
            if (s(p, "id").equals(id)) return p;
        return null;
    }

    private JsonObject findMedicine(String name) {
        for (JsonObject med : objects("medicines"))
            if (s(med, "fullname").equalsIgnoreCase(name) || s(med, "name").equalsIgnoreCase(name)) return med;
        return null;
    }

    // the advert medicine the data ties to this one, if any
    private JsonObject advertFor(JsonObject med) {
        for (JsonObject ad : objects("medicines"))
            if (ad != med && ad.has("advert_for") && strings(ad.getAsJsonArray("advert_for")).contains(s(med, "id"))) return ad;
        return null;
    }

    // [medicine id, price, count] of that pharmacy with a count above 0, else null
    private static JsonArray stock(JsonObject pharmacy, String medId) {
        for (JsonElement e : pharmacy.getAsJsonArray("stock")) {
            JsonArray row = e.getAsJsonArray();
            if (row.get(0).getAsString().equals(medId) && row.get(2).getAsInt() > 0) return row;
        }
        return null;
    }

    private static String goodId(JsonObject pharmacy, JsonObject med) {
        return s(pharmacy, "id") + String.format(Locale.ROOT, "%03d", Integer.parseInt(s(med, "id")));
    }

    private static int minPrice(JsonObject med, List<JsonObject> scope) {
        int min = 0;
        for (JsonObject p : scope) {
            JsonArray row = stock(p, s(med, "id"));
            if (row != null && (min == 0 || row.get(1).getAsInt() < min)) min = row.get(1).getAsInt();
        }
        return min;
    }

    // a medicine as the suggestion lists read it; availability = % of the scope's pharmacies stocking it
    private Map<String, Object> medicine(JsonObject med, List<JsonObject> scope, boolean withAdvert) {
        int stocked = 0;
        for (JsonObject p : scope) if (stock(p, s(med, "id")) != null) stocked++;
        int min = minPrice(med, scope);
        Map<String, Object> result = m("fullname", s(med, "fullname"), "name", s(med, "name"), "vendor", s(med, "vendor"),
                "country", s(med, "country"), "availability", String.valueOf(scope.isEmpty() ? 0 : stocked * 100 / scope.size()),
                "min_price_with_spaces", min == 0 ? "" : spaced(min),
                "photo_url", s(med, "photo").isEmpty() ? "" : base + "img/" + s(med, "photo") + ".png",
                "atx_form_id", s(med, "atx"), "analogues", String.valueOf(analogues(med) > 0), "for_animal", "false");
        JsonObject ad = withAdvert ? advertFor(med) : null;
        if (ad != null) result.put("ad_medicine", medicine(ad, scope, false));
        return result;
    }

    private int analogues(JsonObject med) {
        int n = 0;
        for (JsonObject other : objects("medicines"))
            if (other != med && s(other, "atx").equals(s(med, "atx"))) n++;
        return n;
    }

    private static Map<String, Object> account(int id, Map<String, String> f) {
        return m("id", id, "user", str(f.get("user")), "fullname", str(f.get("fullname")), "phone", str(f.get("phone")),
                "idfa", str(f.get("idfa")), "sex", f.containsKey("sex") ? Integer.parseInt(f.get("sex")) : 0,
                "birthday", str(f.get("birthday")), "firebasetoken", str(f.get("firebasetoken")), "email", str(f.get("email")),
                "active", f.containsKey("phone") ? 1 : 0);
    }

    private List<Map<String, Object>> reminders(String user) {
        if (!reminders.containsKey(user)) reminders.put(user, new ArrayList<Map<String, Object>>());
        return reminders.get(user);
    }

    private static Map<String, Object> reminder(int id, Map<String, String> f) {
        String from = str(f.get("wait_from")), to = str(f.get("wait_to"));
        return m("id", id, "text", str(f.get("text")), "datetime", str(f.get("datetime")), "repeat_time", str(f.get("repeat_time")),
                "dnd", from.isEmpty() || to.isEmpty() ? "" : from + " - " + to);
    }

    // ---------------- small helpers ----------------

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object result) {
        return m("ok", true, "error", 0, "result", result);
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) for (JsonElement e : array) list.add(e.getAsString());
        return list;
    }

    private static String between(String text, String start, String end) {
        int i = text.indexOf(start);
        return i < 0 ? "" : text.substring(i + start.length(), text.indexOf(end, i + start.length()));
    }

    // "12500" -> "12 500"
    private static String spaced(int value) {
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }

    // "a, b" or "a,b" -> {a, b}
    private static double[] point(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String md5(String s) throws Exception {
        String digest = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
        while (digest.length() < 32) digest = "0" + digest;
        return digest;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // a plain image for any name the data gives: a disc on a colour taken from the name, adverts bigger
    private static byte[] png(String name) throws IOException {
        int w = name.startsWith("ads") ? 600 : 64, h = name.startsWith("ads") ? 300 : 64;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                image.setRGB(x, y, Math.hypot(x - w / 2.0, y - h / 2.0) < h / 4.0 ? 0xFFFFFF : name.hashCode() & 0xFFFFFF);
        return pngBytes(image);
    }

    private static byte[] pngBytes(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
