/*
 * A stand-in for the site's servers, for tests and local runs: the realty board
 * (/android/objavl.php?ajax&mode=…), the city portal's login (/android/ngr.php?ajax&realm=common&action=login)
 * and the images they serve (/images/<name>). The news and forum side of the portal (the other ngr.php actions,
 * viewforum.php, viewtopic.php) is answered by CityApi. It keeps its state in memory, seeded from stubs/data.json
 * (system property dorrarex.stubData), computes every answer from the request and that state, and always answers
 * HTTP 200 with UTF-8 JSON, errors in error_msg (or msg where the app reads that). It listens on 127.0.0.1 only.
 */
package ru.dorrarex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Builds its state once in start(): it reads the seed JSON, shifts every ad's create_time and
 * update_time by one offset so the latest update_time equals the current epoch second, renders a
 * 96×96 solid-colour PNG for each image named in its own seed and in CityApi's, and only then
 * starts listening. Each request is parsed into a Req, with query pairs plus either a JSON body or
 * multipart fields and files. Image paths and the forum file.php are answered with stored bytes.
 * Every other path goes through dispatch, which routes by path, and realty then picks its handler
 * by the mode query value. Handlers read and change the shared public data object in place, so a
 * later request sees an earlier one's effects, and any exception is answered as an error_msg JSON.
 */
public class StandInServer {

    private static final int PAGE_SIZE = 25;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());
    // Profile keys stored in a user as DorrarexUser names them; the other keys of user_options_form_list are computed.
    private static final String[] PROFILE_KEYS = {"user_ads_contacts", "user_ads_show_site", "user_address", "user_email",
            "agency_id", "user_hide_special", "user_agency_link", "user_money", "user_rating_ngr", "user_text", "user_type",
            "user_ads_auto_add", "user_show_email", "user_agency_id", "user_registration_time", "user_hide_banners",
            "user_hide_special_comment", "user_icq", "user_rating", "user_name", "user_priority", "user_new",
            "user_organization", "user_phone", "user_index_show"};
    private static final List<String> PCAB_INT_KEYS = Arrays.asList("user_type", "user_agency_id", "user_show_email", "user_ads_show_site");
    private static final String[] PCAB_TEXT_KEYS = {"user_name", "user_address", "user_phone", "user_email", "user_icq",
            "user_text", "user_ads_contacts"};

    /** The whole in-memory state: users, options, ads, filters, notes ("<userId>:<adsId>" → text), images (name → colour). */
    public final JSONObject data;

    private final HttpServer mHttp;
    private final Map<String, byte[]> mImages = new LinkedHashMap<>();
    private CityApi mCity;
    private int mUploads;

    /** One request: path, query, a JSON body (or empty), multipart text fields and file parts. */
    public static class Req {
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public JSONObject json = new JSONObject();
        public Map<String, String> fields = new LinkedHashMap<>();
        public Map<String, byte[]> files = new LinkedHashMap<>();

        /** A multipart field, else a JSON body value as text, else "". */
        public String get(String key) {
            if (fields.containsKey(key)) {
                return fields.get(key);
            }
            Object value = json.opt(key);
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        }
    }

    private StandInServer(int port) throws IOException, JSONException {
        String path = System.getProperty("dorrarex.stubData", "stubs/data.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        // The seeded dates keep their spacing but end now, so the period search finds them.
        JSONArray ads = data.getJSONArray("ads");
        long latest = 0;
        for (int i = 0; i < ads.length(); i++) {
            latest = Math.max(latest, ads.getJSONObject(i).getLong("update_time"));
        }
        long shift = now() - latest;
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            ad.put("create_time", ad.getLong("create_time") + shift).put("update_time", ad.getLong("update_time") + shift);
        }
        seedImages(data.getJSONObject("images"));
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", this::serve);
    }

    /** Makes a solid-colour PNG for each seeded image name. */
    void seedImages(JSONObject images) throws JSONException, IOException {
        for (Iterator<String> it = images.keys(); it.hasNext(); ) {
            String name = it.next();
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(images.getString(name)));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            mImages.put(name, png.toByteArray());
        }
    }

    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.mCity = new CityApi(server);
            server.seedImages(server.mCity.data.getJSONObject("images"));
            server.mHttp.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on " + server.url());
        Thread.currentThread().join();
    }

    /** The news and forum side, for tests that check what it stored. */
    public CityApi city() {
        return mCity;
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** Stores an upload and returns its URL on the stand-in. */
    public String storeImage(byte[] bytes) {
        String name = "upload" + (++mUploads) + (bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? ".jpg" : ".png");
        mImages.put(name, bytes);
        return imageUrl(name);
    }

    /** Stores an uploaded forum photo under the next free attachment id above 1000, served at file.php. */
    public int storeAttachment(byte[] bytes) {
        int id = 1001;
        while (mImages.containsKey("file" + id + ".png")) {
            id++;
        }
        mImages.put("file" + id + ".png", bytes);
        return id;
    }

    /** The URL of a stored or seeded image by name, "" for "". */
    public String imageUrl(String name) {
        return name.isEmpty() ? "" : url() + "/images/" + name;
    }

    public JSONObject userByLogin(String lg, String pw) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("username").equals(lg) && user.optString("password").equals(pw)) {
                return user;
            }
        }
        return null;
    }

    public JSONObject userById(int id) {
        return byId(data.optJSONArray("users"), id);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Req req = parse(ex);
            if (req.path.startsWith("/images/") || req.path.equals("/forum/download/file.php")) {
                // forum attachments are kept as file<id>.png
                out = mImages.get(req.path.startsWith("/images/") ? req.path.substring("/images/".length())
                        : "file" + req.query.get("id") + ".png");
                if (out == null) {
                    out = new byte[0];
                    status = 404;
                }
                type = out.length > 0 && (out[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
            } else {
                out = dispatch(req).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = ("{\"error_msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException, JSONException {
        Req req = new Req();
        req.path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                req.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (contentType.startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, boundary.group(1), req);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                req.json = new JSONObject(text);
            }
        }
        return req;
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int head = indexOf(body, headEnd, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher name = namePattern.matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    req.files.put(name.group(1), content);
                } else {
                    req.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private JSONObject dispatch(Req req) throws Exception {
        switch (req.path) {
            case "/android/objavl.php":
                return realty(req);
            case "/android/ngr.php":
                return "login".equals(req.query.get("action")) ? login(req) : mCity.handle(req);
            case "/android/viewforum.php":
            case "/android/viewtopic.php":
                return mCity.handle(req);
            default:
                return error("Неизвестный адрес " + req.path);
        }
    }

    // ---- login ----

    private JSONObject login(Req req) throws JSONException {
        String login = req.get("login").trim();
        String password = req.get("password");
        if (login.isEmpty() || password.isEmpty()) {
            return error("Введите логин и пароль");
        }
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equalsIgnoreCase(login) || user.optString("user_email").equalsIgnoreCase(login)) {
                if (!user.getString("password").equals(password)) {
                    return error("Неверный пароль");
                }
                return error("").put("username", user.getString("username")).put("user_id", user.getInt("id"))
                        .put("user_avatar", imageUrl(user.optString("avatar")));
            }
        }
        return error("Пользователь «" + login + "» не найден");
    }

    // ---- realty ----

    private JSONObject realty(Req req) throws JSONException {
        int userId = toInt(req.get("user_id"));
        JSONObject user = userById(userId);
        switch (req.query.getOrDefault("mode", "")) {
            case "get_ads_num":
                return error("").put("adsNum", search(req.json).size());
            case "objavl_list_json":
                return page(search(req.json), req, userId);
            case "search_form_options_json": {
                JSONObject out = error("");
                JSONObject options = data.getJSONObject("options");
                for (Iterator<String> it = options.keys(); it.hasNext(); ) {
                    String key = it.next();
                    out.put(key, options.get(key));
                }
                return out;
            }
            case "user_options_form_list":
                return user == null ? error("Пользователь не найден") : error("").put("user", profile(user));
            case "user_ads":
                return page(sorted(userAds(userId), true), req, userId);
            case "user_favorite_ads": {
                JSONArray rows = new JSONArray();
                for (int id : ids(req.json.opt("ads_ids"))) {
                    JSONObject ad = ad(id);
                    if (ad != null) {
                        rows.put(row(ad, userId));
                    }
                }
                return error("").put("ads_count", rows.length()).put("ads_rows", rows);
            }
            case "ads_delete":
                return adsDelete(userId, toInt(req.get("ads_id")));
            case "get_ads_data": {
                JSONObject ad = ad(toInt(req.get("adsId")));
                return ad == null ? error("Объявление не найдено") : adData(ad, userId);
            }
            case "ads_add_edit":
                return adsAddEdit(req, user);
            case "save_options_post":
                return saveOptions(req, user);
            case "save_ads_note": {
                int adsId = toInt(req.get("ads_id"));
                if (user == null || ad(adsId) == null) {
                    return error(user == null ? "Войдите, чтобы сохранять заметки" : "Объявление не найдено");
                }
                String note = req.get("note").trim();
                if (note.isEmpty()) {
                    data.getJSONObject("notes").remove(userId + ":" + adsId);
                } else {
                    data.getJSONObject("notes").put(userId + ":" + adsId, note);
                }
                return error("").put("msg", "Заметка сохранена");
            }
            case "user_filters": {
                JSONArray list = new JSONArray();
                for (JSONObject filter : userFilters(userId)) {
                    list.put(new JSONObject().put("id", filter.getInt("id")).put("name", filter.getString("filter_title"))
                            .put("params", filterParams(filter)));
                }
                return error("").put("filters", list);
            }
            case "user_filter_data": {
                JSONObject filter = filter(userId, toInt(req.get("filter_id")));
                if (filter == null) {
                    return error("Фильтр не найден");
                }
                return error("").put("id", filter.getInt("id")).put("filter_title", filter.getString("filter_title"))
                        .put("period", toInt(filter.optString("period"))).put("price_from", filter.optString("price_from"))
                        .put("price_to", filter.optString("price_to")).put("square_from", filter.optString("square_from"))
                        .put("square_to", filter.optString("square_to")).put("photo", filter.optString("photo", "0"))
                        .put("video", filter.optString("video", "0")).put("keyword", filter.optString("keyword"))
                        .put("cat", filter.optLong("cat")).put("new_building", filter.optString("new_building", "all"))
                        .put("sort", sortWord(filter)).put("type", intArray(filter.opt("type")))
                        .put("district", intArray(filter.opt("raionsIds")));
            }
            case "user_filter_save":
                return filterSave(req, user);
            case "user_filter_delete": {
                JSONObject filter = filter(userId, toInt(req.get("filter_id")));
                if (filter == null) {
                    return error("Фильтр не найден").put("msg", "Фильтр не найден");
                }
                remove(data.getJSONArray("filters"), filter);
                return error("").put("msg", "Фильтр удалён");
            }
            default:
                return error("Неизвестный запрос " + req.query.get("mode"));
        }
    }

    private JSONObject adsDelete(int userId, int adsId) throws JSONException {
        JSONObject ad = ad(adsId);
        String refusal = ad == null ? "Объявление не найдено"
                : ad.getInt("user_id") != userId ? "Можно удалить только своё объявление" : "";
        if (!refusal.isEmpty()) {
            return error(refusal).put("msg", refusal);
        }
        remove(data.getJSONArray("ads"), ad);
        return error("").put("msg", "Объявление удалено");
    }

    private JSONObject adsAddEdit(Req req, JSONObject user) throws JSONException {
        int adsId = toInt(req.get("ads_id"));
        JSONObject ad = adsId > 0 ? ad(adsId) : new JSONObject();
        if (user == null) {
            return error("Войдите, чтобы подавать объявления");
        } else if (ad == null) {
            return error("Объявление не найдено");
        } else if (adsId > 0 && ad.getInt("user_id") != user.getInt("id")) {
            return error("Можно редактировать только свои объявления");
        } else if (nedvTypeTitle(toInt(req.get("objavl_type"))).isEmpty()) {
            return error("Укажите «Недвижимость»");
        } else if (title("razdels", toInt(req.get("bsa_type"))).isEmpty()) {
            return error("Укажите раздел");
        }
        JSONArray photos = new JSONArray();
        for (String url : req.get("images_urls").split("::")) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (url.contains("/images/") && mImages.containsKey(name)) {
                photos.put(name);
            }
        }
        for (byte[] file : req.files.values()) {
            String url = storeImage(file);
            photos.put(url.substring(url.lastIndexOf('/') + 1));
        }
        long now = now();
        if (adsId == 0) {
            adsId = nextId(data.getJSONArray("ads"));
            ad.put("id", adsId).put("user_id", user.getInt("id")).put("create_time", now).put("video", "");
            data.getJSONArray("ads").put(ad);
        }
        ad.put("bsa_id", toInt(req.get("bsa_type"))).put("nedv_type_id", toInt(req.get("objavl_type")))
                .put("novostroy", toInt(req.get("novostroy")) == 1 ? 1 : 0).put("district_id", toInt(req.get("raion")))
                .put("street", req.get("street")).put("floor", req.get("floor")).put("square", req.get("square"))
                .put("descr", req.get("descr")).put("ad_price_int", req.get("price_int").replaceAll("[^0-9]", ""))
                .put("ad_price_text", req.get("price")).put("ad_price_discount", toInt(req.get("price_type_7")))
                .put("ad_separate_entrance", toInt(req.get("ad_separate_entrance"))).put("contacts", req.get("contacts"))
                .put("ad_draft", toInt(req.get("ad_draft"))).put("ad_declaration", req.get("ad_declaration"))
                .put("photos", photos).put("update_time", now);
        return error("").put("ads_id", adsId).put("msg", toInt(req.get("ads_id")) == 0 ? "Объявление добавлено" : "Объявление обновлено");
    }

    private JSONObject saveOptions(Req req, JSONObject user) throws JSONException {
        if (user == null) {
            return error("Пользователь не найден");
        } else if (req.get("user_name").trim().isEmpty()) {
            return error("Укажите Ф.И.О. (название организации)");
        }
        for (String key : PCAB_INT_KEYS) {
            user.put(key, toInt(req.get(key)));
        }
        for (String key : PCAB_TEXT_KEYS) {
            user.put(key, req.get(key));
        }
        user.put("agency_id", user.getInt("user_agency_id"));
        if (!req.files.isEmpty()) {
            String url = storeImage(req.files.values().iterator().next());
            user.put("photo", url.substring(url.lastIndexOf('/') + 1));
        } else if (req.fields.containsKey("user_photo_url") && req.get("user_photo_url").isEmpty()) {
            user.put("photo", "");
        }
        return error("").put("msg", "Настройки сохранены").put("userImage", imageUrl(user.optString("photo")));
    }

    private JSONObject filterSave(Req req, JSONObject user) throws JSONException {
        int filterId = toInt(req.get("id"));
        JSONObject filter = filterId > 0 && user != null ? filter(user.getInt("id"), filterId) : new JSONObject();
        if (user == null) {
            return error("Войдите, чтобы сохранять фильтры").put("msg", "");
        } else if (filter == null) {
            return error("Фильтр не найден").put("msg", "");
        } else if (req.get("filter_title").trim().isEmpty()) {
            return error("Укажите название фильтра").put("msg", "");
        }
        // The filter is stored as the form sends it.
        JSONObject stored = new JSONObject(req.json.toString());
        stored.remove("adsNumResults");
        JSONArray filters = data.getJSONArray("filters");
        if (filterId == 0) {
            filterId = nextId(filters);
            filters.put(stored);
        } else {
            filters.put(indexOf(filters, filter), stored);
        }
        stored.put("id", filterId).put("user_id", user.getInt("id"));
        return error("").put("msg", toInt(req.get("id")) == 0 ? "Фильтр сохранён" : "Фильтр обновлён").put("filter_id", filterId);
    }

    // A saved filter as a search body (the FiltersAdapter joins arrays with ",").
    private JSONObject filterParams(JSONObject filter) throws JSONException {
        JSONObject params = new JSONObject().put("type", intArray(filter.opt("type"))).put("district", intArray(filter.opt("raionsIds")))
                .put("sort", sortWord(filter)).put("photo", filter.optString("photo", "0")).put("video", filter.optString("video", "0"));
        for (String key : new String[] {"cat", "period", "new_building", "price_from", "price_to", "square_from", "square_to",
                "keyword", "obvlNum", "separateEntrance"}) {
            if (filter.has(key)) {
                params.put(key, filter.get(key));
            }
        }
        return params;
    }

    private static String sortWord(JSONObject filter) {
        String sort = filter.optString("sort");
        return sort.equals("2") || sort.equals("update") ? "update" : "create";
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        int userId = user.getInt("id");
        JSONObject out = new JSONObject();
        for (String key : PROFILE_KEYS) {
            out.put(key, user.get(key));
        }
        return out.put("user_id", userId).put("ads_num_user", userAds(userId).size()).put("filters_num", userFilters(userId).size())
                .put("user_image", imageUrl(user.optString("photo"))).put("agency_title", title("agencies", user.optInt("user_agency_id")))
                .put("ads_favor_num_valid", 0);
    }

    // ---- search ----

    private List<JSONObject> search(JSONObject p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray ads = data.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            if (matches(ads.getJSONObject(i), p)) {
                found.add(ads.getJSONObject(i));
            }
        }
        String sort = p.optString("sort");
        return sorted(found, !(sort.equals("1") || sort.equals("create")));
    }

    private boolean matches(JSONObject ad, JSONObject p) throws JSONException {
        long cat = p.optLong("cat", 0);
        int period = toInt(p.optString("period"));
        String newBuilding = p.optString("new_building", "all");
        long price = number(ad.getString("ad_price_int"));
        double square = decimal(ad.getString("square"));
        String keyword = p.optString("keyword").trim().toLowerCase();
        String text = (ad.getString("descr") + " " + ad.getString("street") + " " + districtTitle(ad.getInt("district_id")) + " "
                + nedvTypeTitle(ad.getInt("nedv_type_id"))).toLowerCase();
        List<Integer> types = ids(p.opt("type"));
        List<Integer> districts = ids(p.has("raionsIds") ? p.opt("raionsIds") : p.opt("district"));
        if (ad.getInt("ad_draft") == 1
                || cat > 0 && ad.getInt("bsa_id") != cat
                || period > 0 && ad.getLong("update_time") < now() - period * 86400L
                || newBuilding.matches("\\d+") && !newBuilding.equals("99") && ad.getInt("novostroy") != Integer.parseInt(newBuilding)
                || number(p.optString("price_from")) >= 0 && price < number(p.optString("price_from"))
                || number(p.optString("price_to")) >= 0 && (price < 0 || price > number(p.optString("price_to")))
                || decimal(p.optString("square_from")) >= 0 && square < decimal(p.optString("square_from"))
                || decimal(p.optString("square_to")) >= 0 && (square < 0 || square > decimal(p.optString("square_to")))
                || !keyword.isEmpty() && !text.contains(keyword)
                || !p.optString("obvlNum").trim().isEmpty() && ad.getInt("id") != toInt(p.optString("obvlNum"))
                || (flag(p, "withPhotos") || flag(p, "photo")) && ad.getJSONArray("photos").length() == 0
                || (flag(p, "withVideo") || flag(p, "video")) && ad.getString("video").isEmpty()
                || flag(p, "separateEntrance") && ad.getInt("ad_separate_entrance") != 1
                || !districts.isEmpty() && !districts.contains(ad.getInt("district_id"))) {
            return false;
        }
        if (types.isEmpty() || types.get(0) == 0) {
            return true;
        }
        return category(ad.getInt("nedv_type_id")) == types.get(0)
                && (types.size() == 1 || types.subList(1, types.size()).contains(ad.getInt("nedv_type_id")));
    }

    private static boolean flag(JSONObject p, String key) {
        return "1".equals(p.optString(key));
    }

    private static List<JSONObject> sorted(List<JSONObject> ads, boolean byUpdate) {
        String key = byUpdate ? "update_time" : "create_time";
        ads.sort(Comparator.comparingLong((JSONObject ad) -> ad.optLong(key)).reversed());
        return ads;
    }

    private JSONObject page(List<JSONObject> ads, Req req, int userId) throws JSONException {
        int offset = Math.max(0, toInt(req.get("page")));
        JSONArray rows = new JSONArray();
        for (int i = offset; i < Math.min(ads.size(), offset + PAGE_SIZE); i++) {
            rows.put(row(ads.get(i), userId));
        }
        return error("").put("ads_count", ads.size()).put("ads_rows", rows);
    }

    // ---- ads as the app reads them ----

    private JSONObject row(JSONObject ad, int userId) throws JSONException {
        String descr = ad.getString("descr");
        String meter = pricePerMeter(ad);
        JSONArray photos = ad.getJSONArray("photos");
        return new JSONObject().put("id", ad.getInt("id")).put("floor", ad.getString("floor")).put("square", ad.getString("square"))
                .put("adr", address(ad)).put("cost", cost(ad)).put("description", descr.length() > 100 ? descr.substring(0, 100) + "…" : descr)
                .put("description_full", descr).put("image", photos.length() > 0 ? imageUrl(photos.getString(0)) : "")
                .put("bsa_type_name", title("razdels", ad.getInt("bsa_id"))).put("nedv_type", nedvTypeTitle(ad.getInt("nedv_type_id")))
                .put("has_note", note(userId, ad).isEmpty() ? 0 : 1).put("user_id", ad.getInt("user_id"))
                .put("ad_price_discount", ad.getInt("ad_price_discount")).put("ad_price_meter", meter.isEmpty() ? 0 : Integer.parseInt(meter))
                .put("novostroy", ad.getInt("novostroy"));
    }

    private JSONObject adData(JSONObject ad, int userId) throws JSONException {
        JSONArray photos = new JSONArray();
        for (int i = 0; i < ad.getJSONArray("photos").length(); i++) {
            photos.put(new JSONObject().put("path", imageUrl(ad.getJSONArray("photos").getString(i))));
        }
        String price = ad.getString("ad_price_int");
        return error("").put("id", ad.getInt("id")).put("photos", photos).put("ad_price_int", price.isEmpty() ? "" : spaced(price))
                .put("ad_price_text", ad.getString("ad_price_text")).put("ad_price_meter", pricePerMeter(ad))
                .put("ad_price_discount", ad.getInt("ad_price_discount")).put("ad_separate_entrance", ad.getInt("ad_separate_entrance"))
                .put("type_name", title("razdels", ad.getInt("bsa_id"))).put("nedv_type", nedvTypeTitle(ad.getInt("nedv_type_id")))
                .put("nedv_type_id", ad.getInt("nedv_type_id")).put("bsa_id", ad.getInt("bsa_id")).put("district_id", ad.getInt("district_id"))
                .put("novostroy", ad.getInt("novostroy") == 1 ? "t" : "f").put("adr", address(ad)).put("street", ad.getString("street"))
                .put("square", ad.getString("square")).put("floor", ad.getString("floor")).put("note", note(userId, ad))
                .put("adddate", DATE.format(Instant.ofEpochSecond(ad.getLong("update_time"))))
                .put("create_date", DATE.format(Instant.ofEpochSecond(ad.getLong("create_time"))))
                .put("descr", ad.getString("descr")).put("contacts", ad.getString("contacts")).put("video", ad.getString("video"))
                .put("ad_declaration", ad.getString("ad_declaration")).put("ad_draft", ad.getInt("ad_draft"));
    }

    private String address(JSONObject ad) throws JSONException {
        String district = districtTitle(ad.getInt("district_id"));
        return district.isEmpty() ? ad.getString("street") : district + ", " + ad.getString("street");
    }

    private static String cost(JSONObject ad) throws JSONException {
        String price = ad.getString("ad_price_int");
        return price.isEmpty() ? ad.getString("ad_price_text") : spaced(price);
    }

    private static String pricePerMeter(JSONObject ad) throws JSONException {
        long price = number(ad.getString("ad_price_int"));
        double square = decimal(ad.getString("square"));
        return price > 0 && square > 0 ? String.valueOf(Math.round(price / square)) : "";
    }

    private String note(int userId, JSONObject ad) throws JSONException {
        return data.getJSONObject("notes").optString(userId + ":" + ad.getInt("id"));
    }

    private JSONObject ad(int id) {
        return byId(data.optJSONArray("ads"), id);
    }

    private List<JSONObject> userAds(int userId) throws JSONException {
        return owned(data.getJSONArray("ads"), userId);
    }

    private List<JSONObject> userFilters(int userId) throws JSONException {
        return owned(data.getJSONArray("filters"), userId);
    }

    private JSONObject filter(int userId, int filterId) throws JSONException {
        JSONObject filter = byId(data.getJSONArray("filters"), filterId);
        return filter != null && filter.getInt("user_id") == userId ? filter : null;
    }

    // ---- options ----

    private String title(String list, int id) throws JSONException {
        JSONObject item = byId(data.getJSONObject("options").getJSONArray(list), id);
        return item == null ? "" : item.getString("title");
    }

    private String nedvTypeTitle(int id) throws JSONException {
        for (String list : new String[] {"flats", "houses", "commercial", "realty"}) {
            if (id > 0 && !title(list, id).isEmpty()) {
                return title(list, id);
            }
        }
        return "";
    }

    private String districtTitle(int id) throws JSONException {
        String title = title("raions", id);
        return title.isEmpty() ? title("raions_dachi_land", id) : title;
    }

    // The realty category (search type[0]) of a realty type or sub-type.
    private int category(int nedvTypeId) throws JSONException {
        return !title("flats", nedvTypeId).isEmpty() ? 40 : !title("houses", nedvTypeId).isEmpty() ? 11
                : !title("commercial", nedvTypeId).isEmpty() ? 18 : nedvTypeId;
    }

    // ---- helpers ----

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error_msg", message);
    }

    private static JSONObject byId(JSONArray list, int id) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("id") == id) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> owned(JSONArray list, int userId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            if (userId > 0 && list.getJSONObject(i).getInt("user_id") == userId) {
                out.add(list.getJSONObject(i));
            }
        }
        return out;
    }

    private static int indexOf(JSONArray list, JSONObject item) {
        for (int i = 0; i < list.length(); i++) {
            if (list.opt(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private static void remove(JSONArray list, JSONObject item) {
        list.remove(indexOf(list, item));
    }

    private static int nextId(JSONArray list) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            max = Math.max(max, list.optJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    // Every number in a comma string, a JSON array or its text; "all" and "" give none.
    private static List<Integer> ids(Object value) {
        List<Integer> out = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(value == null ? "" : value.toString());
        while (m.find()) {
            out.add(Integer.parseInt(m.group()));
        }
        return out;
    }

    private static JSONArray intArray(Object value) {
        return new JSONArray(ids(value));
    }

    private static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // An integer amount with any spaces, or -1 when there is none.
    private static long number(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? -1 : Long.parseLong(digits);
    }

    private static double decimal(String s) {
        try {
            return Double.parseDouble(s.replace(" ", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String spaced(String digits) {
        StringBuilder b = new StringBuilder(digits);
        for (int i = b.length() - 3; i > 0; i -= 3) {
            b.insert(i, ' ');
        }
        return b.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
