/*
 * Part of the backend stand-in (see Backend): the in-memory store, loaded from the plain data files
 * in stubs/data, and every call's work on it. Tab-separated files, one row a line, '#' starts a
 * comment line; ads.jsonl holds one ad a line under the JSON keys the app's AdListing reads, plus
 * RegionID (region id) and BodyType (body type code); the pictures are the JPEG files
 * pictures/<folder>/<adCode>/<name>.jpg with their thumbnails in t/; pages/<key>.txt are the
 * static pages. Devices, received SMS, saved searches, bookmarks and reports start empty.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class Store {
    static final int GUEST = 1, PAGE_SIZE = 5, BOOKMARK_LIMIT = 10;
    /** The statuses the lists show: approved (344) and edited (343). */
    static final List<Integer> LISTED = List.of(343, 344);
    /** Filter keys and flags (querybuilder.md §4) under the ad key they test, where the names differ. */
    static final Map<String, String> FIELD = Map.of("MadeIn", "BuiltPlace", "Plate", "PlateType",
            "Installment", "IsPriceInstallable", "Draft", "IsDraft", "Cartex", "IsCartex", "LaneRadar", "RadarLane");
    /** The range keys and what they measure (see measure). */
    static final Map<String, String> RANGE = Map.of("MinPrice", "Price", "MaxPrice", "Price",
            "MinInsurance", "Insurance", "MaxInsurance", "Insurance", "FromYear", "Year", "ToYear", "Year",
            "MinMileage", "Mileage", "MaxMileage", "Mileage");
    /** Keys the store computes on every answer, and keys only the store sets: a sent ad loses both. */
    static final List<String> DERIVED = List.of("Region", "BrandModeFullname", "AdderMobile", "AdTime", "AdTimeUp",
            "IsBookmarked", "UserType", "PictureSpecificNames", "PictureIDs");
    static final List<String> OWNED = List.of("ID", "AdCode", "AdStatus", "AderID", "UserDeviceID",
            "CreateDateInitial", "CreateDate", "LeadupDate", "PendingReason");

    /** One picture of an ad: full size and thumbnail JPEG bytes. */
    record Picture(int id, int adId, String name, byte[] full, byte[] thumb) {}

    /** Server settings: the config values the app reads at start. */
    public final Properties config = new Properties();
    /** id, parent id (empty at the root), region type, name */
    public final List<String[]> regions;
    /** id, parent id, type (1 brand, 2 model, 3 sub-model), codename, name */
    public final List<String[]> brandModels;
    /** id, group id, codename, name, possible value */
    public final List<String[]> nameValues;
    /** Accounts by id, in the shape of the app's Place: I id, P phone, N full name, E email, R region. */
    final Map<Integer, JSONObject> users = new TreeMap<>();
    public final List<JSONObject> ads = new ArrayList<>();
    final List<Picture> pictures = new ArrayList<>();
    /** Devices by id: DeviceID, FcmToken, PlatformType. */
    public final Map<Integer, JSONObject> devices = new TreeMap<>();
    /** Received SMS: sender, text. */
    final List<String[]> sms = new ArrayList<>();
    /** Saved searches in the shape of the app's StoredRecord: I, C, UD, N, S, U (absent for a guest). */
    final List<JSONObject> searches = new ArrayList<>();
    /** Bookmarks: user id, device id, ad id. */
    final List<int[]> bookmarks = new ArrayList<>();
    public final List<JSONObject> reports = new ArrayList<>();
    private final File pages;

    public Store(File dir) throws Exception {
        try (InputStream in = new FileInputStream(new File(dir, "config.properties"))) {
            config.load(in);
        }
        regions = rows(new File(dir, "regions.tsv"));
        brandModels = rows(new File(dir, "brandmodels.tsv"));
        nameValues = rows(new File(dir, "namevalues.tsv"));
        for (String[] r : rows(new File(dir, "users.tsv"))) {
            users.put(Integer.parseInt(r[0]), new JSONObject().put("I", Integer.parseInt(r[0])).put("P", r[1]).put("N", r[2])
                    .put("E", r[3].isEmpty() ? null : r[3]).put("R", r[4].isEmpty() ? -1 : Integer.parseInt(r[4])));
        }
        for (String line : Files.readAllLines(new File(dir, "ads.jsonl").toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) ads.add(new JSONObject(line));
        }
        try (Stream<Path> files = Files.walk(new File(dir, "pictures").toPath())) {
            for (Path p : files.filter(f -> f.toString().endsWith(".jpg") && !f.getParent().endsWith("t")).sorted().toList()) {
                JSONObject ad = byCode(Integer.parseInt(p.getParent().getFileName().toString()));
                pictures.add(new Picture(pictures.size() + 1, ad.getInt("ID"), p.getFileName().toString().replace(".jpg", ""),
                        Files.readAllBytes(p), Files.readAllBytes(p.resolveSibling("t").resolve(p.getFileName()))));
            }
        }
        pages = new File(dir, "pages");
    }

    static List<String[]> rows(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    /** The config as one JSON object; each value is written as it stands, a JSON number or true/false; YearMax is this year's. */
    public synchronized String preference() {
        List<String> fields = new ArrayList<>();
        for (String key : config.stringPropertyNames()) fields.add(JSONObject.quote(key) + ":" + config.getProperty(key));
        fields.add("\"YearMax\":" + (LocalDate.now().getYear() - 621)); // this solar year, as the app counts it
        return "{" + String.join(",", fields) + "}";
    }

    public synchronized JSONArray regions() throws Exception {
        JSONArray a = new JSONArray();
        for (String[] r : regions) {
            JSONObject o = new JSONObject().put("I", Integer.parseInt(r[0])).put("N", r[3]).put("RT", Integer.parseInt(r[2]));
            a.put(r[1].isEmpty() ? o.put("RI", JSONObject.NULL) : o.put("RI", Integer.parseInt(r[1])));
        }
        return a;
    }

    public synchronized JSONArray brandModels() throws Exception {
        JSONArray a = new JSONArray();
        for (String[] r : brandModels) {
            a.put(new JSONObject().put("I", Integer.parseInt(r[0])).put("BI", Integer.parseInt(r[1]))
                    .put("BT", Integer.parseInt(r[2])).put("C", r[3]).put("N", r[4]));
        }
        return a;
    }

    public synchronized JSONArray nameValues() throws Exception {
        JSONArray a = new JSONArray();
        for (String[] r : nameValues) {
            a.put(new JSONObject().put("I", Integer.parseInt(r[0])).put("NI", Integer.parseInt(r[1]))
                    .put("C", r[2]).put("N", r[3]).put("PV", r[4]));
        }
        return a;
    }

    // ---- search, searchw, howmany

    public synchronized JSONArray search(String q, int page) throws JSONException {
        List<JSONObject> all = found(q);
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return summaries(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    public synchronized JSONObject searchw(String q, int page) throws JSONException {
        return new JSONObject().put("AdCount", found(q).size()).put("Ads", search(q, page));
    }

    public synchronized int howMany(String q) {
        return found(q).size();
    }

    /** The listed ads that pass every segment of the query, in its order (newest lead-up first by default). */
    private List<JSONObject> found(String q) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String s : q == null || q.equals("nofilter") ? new String[0] : q.split("/")) {
            int dash = s.indexOf('-');
            if (!s.isEmpty()) f.put(dash < 0 ? s : s.substring(0, dash), dash < 0 ? null : s.substring(dash + 1));
        }
        String by = f.getOrDefault("SortBy", "Leadup");
        Comparator<Long> direction = "Ascending".equals(f.get("SortDirection")) ? Comparator.naturalOrder() : Comparator.reverseOrder();
        return ads.stream().filter(ad -> LISTED.contains(ad.optInt("AdStatus")) && matches(ad, f))
                .sorted(Comparator.comparing(ad -> measure(ad, by), Comparator.nullsLast(direction))).toList();
    }

    private boolean matches(JSONObject ad, Map<String, String> f) {
        for (Map.Entry<String, String> e : f.entrySet()) {
            String k = e.getKey(), field = FIELD.getOrDefault(k, k);
            long n = e.getValue() == null || k.startsWith("Sort") ? 0 : (long) Double.parseDouble(e.getValue());
            boolean ok = switch (k) {
                case "SortBy", "SortDirection" -> true;
                case "Place" -> under(regions, ad.optInt("RegionID"), n);
                case "Brand" -> under(brandModels, ad.optInt("BrandModelID"), n);
                case "Color" -> under(nameValues, ad.optInt("BodyColor"), n);
                case "BodyType", "Gearbox", "MadeIn", "FuelType", "Plate" -> ad.optInt(field) == n;
                case "Picture" -> !pictures(ad).isEmpty();
                default -> RANGE.containsKey(k) ? inRange(measure(ad, RANGE.get(k)), k, n)
                        : e.getValue() == null && (ad.optBoolean(field) || ad.optInt(field) > 0);
            };
            if (!ok) return false;
        }
        return true;
    }

    /** Min/From keys are lower bounds, Max/To upper; prices count in millions, mileage in thousands of km. */
    private static boolean inRange(Long value, String key, long bound) {
        long scaled = bound * (key.endsWith("Price") ? 1_000_000 : key.endsWith("Mileage") ? 1000 : 1);
        return value != null && (key.startsWith("Min") || key.startsWith("From") ? value >= scaled : value <= scaled);
    }

    /** Price (the deposit for installments; none when negotiable), km, solar build year, months of insurance left, creation time (Date) or lead-up time. */
    private static Long measure(JSONObject ad, String what) {
        switch (what) {
            case "Price":
                return ad.optBoolean("IsPriceOnAgree") ? null
                        : ad.optLong(ad.optBoolean("IsPriceInstallable") ? "PriceInstallmentDeposit" : "Price");
            case "Mileage":
                return ad.optLong("UsageKm");
            case "Year":
                long year = ad.optLong("BuiltYear");
                return year > 1900 ? year - 621 : year;
            case "Insurance":
                int[] now = solar(LocalDate.now());
                long expires = ad.optLong("InsuranceExpireYear") * 12 + ad.optLong("InsuranceExpireMonth");
                return expires == 0 ? null : Math.max(0, expires - now[0] * 12L - now[1]);
            case "Date":
                return LocalDateTime.parse(ad.optString("CreateDate")).toEpochSecond(ZoneOffset.UTC);
            default:
                return LocalDateTime.parse(ad.optString("LeadupDate")).toEpochSecond(ZoneOffset.UTC);
        }
    }

    // ---- one ad: ad/{code}, the sell form's calls, pictures

    public synchronized JSONObject ad(int code, int user, int device) throws JSONException {
        JSONObject ad = byCode(code);
        return ad == null ? null : full(ad, user, device);
    }

    public synchronized JSONObject adToEdit(int id) throws JSONException {
        JSONObject ad = byId(id);
        return ad == null ? null : full(ad, GUEST, -1);
    }

    /** A new ad, saved (341) until createend; the sender's AderID and UserDeviceID make it theirs. */
    public synchronized JSONObject createBegin(JSONObject body) throws JSONException {
        JSONObject ad = strip(body);
        if (row(brandModels, ad.optInt("BrandModelID")) == null || row(regions, ad.optInt("RegionID")) == null)
            return envelope(-1, "آگهی ثبت نشد.", "برند یا منطقه آگهی نامعلوم است.");
        String now = now();
        ad.put("ID", next(ads, "ID")).put("AdCode", next(ads, "AdCode")).put("AdStatus", 341)
                .put("AderID", users.containsKey(body.optInt("AderID")) ? body.optInt("AderID") : GUEST)
                .put("UserDeviceID", body.optInt("UserDeviceID", -1)).put("CreateDateInitial", now.substring(0, 7).replace("-", ""))
                .put("CreateDate", now).put("LeadupDate", now);
        ads.add(ad);
        return envelope(ad.getInt("ID"), String.valueOf(ad.getInt("AdCode")), null);
    }

    /** Ends the creation: with no moderator here, the ad is approved (344) at once. */
    public synchronized int createEnd(int id) throws JSONException {
        JSONObject ad = byId(id);
        if (ad == null || ad.optInt("AdStatus") != 341) return -1;
        ad.put("AdStatus", 344);
        return id;
    }

    /** Replaces the sent data of the sender's ad; an approved ad becomes edited, a suspended one edited and pending. */
    public synchronized JSONObject edit(JSONObject body) throws JSONException {
        JSONObject old = byId(body.optInt("ID", -1));
        if (old == null || old.optInt("AderID", GUEST) != body.optInt("AderID", GUEST))
            return envelope(-1, "آگهی ویرایش نشد.", "این آگهی پیدا نشد یا از آن شما نیست.");
        JSONObject ad = strip(body);
        for (String key : OWNED) ad.put(key, old.opt(key));
        int status = old.getInt("AdStatus");
        ad.put("AdStatus", status == 344 ? 343 : status == 345 ? 349 : status);
        ads.set(ads.indexOf(old), ad);
        return envelope(ad.getInt("ID"), "آگهی ویرایش شد.", null);
    }

    /** Form AdID and PictureString (base64 JPEG, whitespace allowed): the new picture's id, or -1. */
    public synchronized int upload(JSONObject form) throws IOException {
        JSONObject ad = byId(form.optInt("AdID", -1));
        byte[] jpeg = Base64.getDecoder().decode(form.optString("PictureString").replaceAll("\\s", ""));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        if (ad == null || image == null) return -1;
        BufferedImage thumb = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        thumb.createGraphics().drawImage(image, 0, 0, 120, 90, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        int id = pictures.stream().mapToInt(Picture::id).max().orElse(0) + 1;
        pictures.add(new Picture(id, ad.optInt("ID"), UUID.randomUUID().toString().substring(0, 8), jpeg, out.toByteArray()));
        return id;
    }

    public synchronized JSONObject deletePicture(int id) throws JSONException {
        return pictures.removeIf(p -> p.id() == id) ? envelope(id, "عکس حذف شد.", null)
                : envelope(-1, "عکس حذف نشد.", "این عکس پیدا نشد.");
    }

    /** The CDN path after /picture/ad/car/: {folder}/{adCode}/[t/]{name}.jpg. */
    public synchronized byte[] picture(String path) {
        String[] p = path.split("/");
        JSONObject ad = p.length < 3 ? null : byCode(Integer.parseInt(p[1]));
        if (ad == null || !ad.optString("CreateDateInitial").equals(p[0])) return null;
        for (Picture picture : pictures(ad)) {
            if ((picture.name() + ".jpg").equals(p[p.length - 1])) return p[2].equals("t") ? picture.thumb() : picture.full();
        }
        return null;
    }

    // ---- account: device, SMS, login, info

    /** Registers a device, or updates a known DeviceID's token; I = the device id. */
    public synchronized JSONObject device(JSONObject body) throws JSONException {
        int id = body.optInt("DeviceID", -1);
        if (!devices.containsKey(id)) {
            id = next(devices.values(), "DeviceID");
            devices.put(id, new JSONObject().put("DeviceID", id));
        }
        devices.get(id).put("FcmToken", body.optString("FcmToken")).put("PlatformType", body.optString("PlatformType"));
        return new JSONObject().put("I", id);
    }

    /** The SMS gateway's part: an SMS received from sender with text. */
    public synchronized int sms(JSONObject body) {
        sms.add(new String[] {body.optString("sender"), body.optString("text")});
        return 1;
    }

    /** Logs in when an SMS from PhoneNumber held RegisterPassCode (used up), creating the account the first time. */
    public synchronized JSONObject login(JSONObject body) throws JSONException {
        String phone = lastTen(body.optString("PhoneNumber")), code = body.optString("RegisterPassCode");
        for (String[] m : sms) {
            if (!code.isEmpty() && lastTen(m[0]).equals(phone) && List.of(m[1].trim().split("\\s+")).contains(code)) {
                sms.remove(m);
                JSONObject user = users.values().stream().filter(u -> lastTen(u.optString("P")).equals(phone)).findFirst().orElse(null);
                if (user == null) {
                    int id = Math.max(GUEST + 1, next(users.values(), "I"));
                    users.put(id, user = new JSONObject().put("I", id).put("P", "0" + phone).put("N", "").put("R", -1));
                }
                return envelope(user.getInt("I"), user.optString("N"), null);
            }
        }
        return envelope(GUEST, "کد ورود دریافت نشد.", "کد نشان داده شده را از همین شماره پیامک کنید و دوباره بزنید.");
    }

    public synchronized JSONObject info(int id) {
        return users.get(id);
    }

    public synchronized JSONObject saveInfo(JSONObject body) throws JSONException {
        JSONObject user = users.get(body.optInt("I", -1));
        if (user == null) return envelope(-1, "اطلاعات ذخیره نشد.", "این حساب پیدا نشد.");
        user.put("N", body.optString("N")).put("E", body.optString("E", null)).put("R", body.optInt("R", -1));
        return envelope(user.getInt("I"), "اطلاعات ذخیره شد.", null);
    }

    // ---- profile: my ads, bookmarks, recent views, saved searches, ad actions, reports

    public synchronized JSONArray profileAds(int user, int device) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject ad : ads) {
            if (mine(ad.optInt("AderID", GUEST), ad.optInt("UserDeviceID", -1), user, device)) list.add(0, ad);
        }
        return summaries(list);
    }

    /** Toggles the bookmark: 1 now bookmarked, 0 not, -1 past the limit. */
    public synchronized Integer setBooked(int id, int user, int device) {
        if (byId(id) == null) return null;
        int[] b = bookmark(id, user, device);
        if (b != null) {
            bookmarks.remove(b);
            return 0;
        }
        if (bookmarks.stream().filter(x -> mine(x[0], x[1], user, device)).count() >= BOOKMARK_LIMIT) return -1;
        bookmarks.add(new int[] {user, device, id});
        return 1;
    }

    public synchronized JSONArray bookmarks(int user, int device) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int[] b : bookmarks) {
            if (mine(b[0], b[1], user, device)) list.add(0, byId(b[2]));
        }
        return summaries(list);
    }

    /** The ads of the "-"-joined codes, in that order; unknown codes are left out. */
    public synchronized JSONArray recentViews(String codes) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (String code : codes.split("-")) {
            JSONObject ad = code.matches("\\d+") ? byCode(Integer.parseInt(code)) : null;
            if (ad != null) list.add(ad);
        }
        return summaries(list);
    }

    public synchronized JSONArray savedSearches(int user, int device) {
        JSONArray a = new JSONArray();
        for (JSONObject s : searches) {
            if (mine(s.optInt("U", GUEST), s.optInt("UD"), user, device)) a.put(s);
        }
        return a;
    }

    /** A new search (I = -1) or a change to one of the sender's; I = the search id. */
    public synchronized JSONObject saveSearch(JSONObject body) throws JSONException {
        int id = body.optInt("I", -1), user = body.optInt("U", GUEST), device = body.optInt("UD", -1);
        JSONObject s = search(id);
        if (body.optString("S").isEmpty() || id != -1 && (s == null || !mine(s.optInt("U", GUEST), s.optInt("UD"), user, device)))
            return envelope(-1, "جستجو ذخیره نشد.", "جستجو خالی است یا پیدا نشد.");
        if (s == null) {
            id = next(searches, "I");
            searches.add(s = new JSONObject().put("I", id).put("C", "S" + id).put("UD", device).put("U", user == GUEST ? null : user));
        }
        s.put("S", body.getString("S")).put("N", body.optBoolean("N", true));
        return envelope(id, "جستجو ذخیره شد.", null);
    }

    public synchronized int deleteSearch(int id) {
        return searches.remove(search(id)) ? 1 : 0;
    }

    public synchronized int turnNotify(int id, boolean on) throws JSONException {
        JSONObject s = search(id);
        if (s != null) s.put("N", on);
        return s == null ? 0 : 1;
    }

    /** Moves the user's listed ad to the top of the lists. */
    public synchronized JSONObject leadUp(int id, int user) throws JSONException {
        JSONObject ad = owned(byId(id), user);
        if (ad == null || !LISTED.contains(ad.optInt("AdStatus")))
            return envelope(-1, "آگهی صدرنشین نشد.", "فقط آگهی فعال خودتان را می‌توانید صدرنشین کنید.");
        ad.put("LeadupDate", now());
        return envelope(id, " " + when(ad.getString("LeadupDate")), null);
    }

    /** Renews the user's expired ad: approved again, at the top. */
    public synchronized JSONObject renew(int id, int user) throws JSONException {
        JSONObject ad = owned(byId(id), user);
        if (ad == null || ad.optInt("AdStatus") != 346)
            return envelope(-1, "آگهی تمدید نشد.", "فقط آگهی منقضی خودتان را می‌توانید تمدید کنید.");
        ad.put("AdStatus", 344).put("LeadupDate", now());
        return envelope(id, " " + when(ad.getString("LeadupDate")), null);
    }

    /** Deletes the user's ad (by code) with reason 347 (sold) or 348 (deleted), which becomes its status. */
    public synchronized JSONObject removeAd(int code, int user, int reason) throws JSONException {
        JSONObject ad = owned(byCode(code), user);
        if (ad == null || (reason != 347 && reason != 348) || ad.optInt("AdStatus") == 347 || ad.optInt("AdStatus") == 348)
            return envelope(-1, "آگهی حذف نشد.", "این آگهی پیدا نشد، از آن شما نیست یا پیش‌تر حذف شده.");
        ad.put("AdStatus", reason);
        return envelope(ad.getInt("ID"), "آگهی حذف شد.", null);
    }

    /** Stores a report on the ad AdID with whatever else it carries; I = the report id. */
    public synchronized JSONObject report(JSONObject body) throws JSONException {
        if (byId(body.optInt("AdID", -1)) == null) return envelope(-1, "گزارش ثبت نشد.", "این آگهی پیدا نشد.");
        reports.add(body.put("I", next(reports, "I")));
        return envelope(body.getInt("I"), "گزارش شما ثبت شد.", "سپاس از همراهی شما.");
    }

    /** A static page's text (privacy, terms, termsSafe, contact). */
    public synchronized String page(String key) throws IOException {
        File file = new File(pages, key + ".txt");
        return key.matches("\\w+") && file.isFile() ? Files.readString(file.toPath()) : null;
    }

    // ---- shapes and helpers

    /** The AdListing shape, plus UserType (1 guest, 2 registered) and PictureIDs (in the order of the names) for the sell form. */
    private JSONObject full(JSONObject ad, int user, int device) throws JSONException {
        int ader = ad.optInt("AderID", GUEST);
        JSONArray names = new JSONArray(), ids = new JSONArray();
        for (Picture p : pictures(ad)) {
            names.put(p.name());
            ids.put(p.id());
        }
        return new JSONObject(ad.toString()).put("Region", path(regions, ad.optInt("RegionID"), 3))
                .put("BrandModeFullname", path(brandModels, ad.optInt("BrandModelID"), 4))
                .put("AdderMobile", ader == GUEST ? "09000000000" : users.get(ader).optString("P"))
                .put("AdTime", when(ad.optString("CreateDate"))).put("AdTimeUp", when(ad.optString("LeadupDate")))
                .put("IsBookmarked", bookmark(ad.getInt("ID"), user, device) != null).put("UserType", ader == GUEST ? 1 : 2)
                .put("PictureSpecificNames", names).put("PictureIDs", ids);
    }

    /** The short-key AdSummary shape of the lists. */
    private JSONArray summaries(List<JSONObject> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject ad : list) {
            List<Picture> p = pictures(ad);
            int expireYear = ad.optInt("InsuranceExpireYear");
            a.put(new JSONObject().put("AC", ad.optInt("AdCode")).put("AS", ad.optInt("AdStatus"))
                    .put("CDI", ad.optString("CreateDateInitial")).put("CD", ad.optString("CreateDate")).put("LD", ad.optString("LeadupDate"))
                    .put("CDL", ago(ad.optString("LeadupDate")))
                    .put("PI", ad.optBoolean("IsPriceInstallable")).put("POA", ad.optBoolean("IsPriceOnAgree"))
                    .put("PIDStr", String.format(Locale.ROOT, "%,d", ad.optLong("PriceInstallmentDeposit")))
                    .put("PStr", String.format(Locale.ROOT, "%,d", ad.optLong("Price")))
                    .put("BY", ad.optInt("BuiltYear")).put("UK", ad.optInt("UsageKm"))
                    .put("BCN", name(nameValues, ad.optInt("BodyColor"), 3))
                    .put("IEStr", expireYear == 0 ? null : expireYear + "/" + ad.optInt("InsuranceExpireMonth"))
                    .put("BS", ad.optInt("BodyStatus", -1)).put("BSN", name(nameValues, ad.optInt("BodyStatus", -1), 3))
                    .put("BP", ad.optInt("BuiltPlace")).put("PT", ad.optInt("PlateType"))
                    .put("PTN", name(nameValues, ad.optInt("PlateType"), 3)).put("PZN", name(nameValues, ad.optInt("PlateRegionFreeZone"), 3))
                    .put("PNI", ad.optBoolean("PlateNotInstalled")).put("RN", path(regions, ad.optInt("RegionID"), 3))
                    .put("BN", path(brandModels, ad.optInt("BrandModelID"), 4))
                    .put("FT", ad.optInt("FuelType")).put("FTN", name(nameValues, ad.optInt("FuelType"), 3))
                    .put("DR", ad.optBoolean("IsDraft")).put("CTX", ad.optBoolean("IsCartex"))
                    .put("PSN", p.isEmpty() ? null : p.get(0).name()));
        }
        return a;
    }

    static JSONObject envelope(long i, String m, String md) throws JSONException {
        return new JSONObject().put("I", i).put("M", m).put("MD", md);
    }

    /** A user's things go by user id; a guest's (user 1) by device id. */
    static boolean mine(int user, int device, int askingUser, int askingDevice) {
        return askingUser != GUEST ? user == askingUser : user == GUEST && device == askingDevice && device != -1;
    }

    private JSONObject owned(JSONObject ad, int user) {
        return ad != null && user != GUEST && ad.optInt("AderID", GUEST) == user ? ad : null;
    }

    private int[] bookmark(int id, int user, int device) {
        for (int[] b : bookmarks) {
            if (b[2] == id && mine(b[0], b[1], user, device)) return b;
        }
        return null;
    }

    private JSONObject search(int id) {
        for (JSONObject s : searches) {
            if (s.optInt("I") == id) return s;
        }
        return null;
    }

    private JSONObject byId(int id) {
        for (JSONObject ad : ads) {
            if (ad.optInt("ID") == id) return ad;
        }
        return null;
    }

    private JSONObject byCode(int code) {
        for (JSONObject ad : ads) {
            if (ad.optInt("AdCode") == code) return ad;
        }
        return null;
    }

    private List<Picture> pictures(JSONObject ad) {
        return pictures.stream().filter(p -> p.adId() == ad.optInt("ID")).toList();
    }

    /** A copy of a sent ad without the keys the store sets. */
    private static JSONObject strip(JSONObject body) throws JSONException {
        JSONObject ad = new JSONObject(body.toString());
        for (String key : DERIVED) ad.remove(key);
        for (String key : OWNED) ad.remove(key);
        return ad;
    }

    static int next(Collection<JSONObject> list, String key) {
        return list.stream().mapToInt(o -> o.optInt(key)).max().orElse(0) + 1;
    }

    private static String[] row(List<String[]> table, int id) {
        for (String[] r : table) {
            if (r[0].equals(String.valueOf(id))) return r;
        }
        return null;
    }

    private static String name(List<String[]> table, int id, int column) {
        String[] r = row(table, id);
        return r == null ? null : r[column];
    }

    /** Whether id is top or lies under it, following the table's parent links (column 1). */
    private static boolean under(List<String[]> table, int id, long top) {
        while (id != top) {
            String[] r = row(table, id);
            if (r == null || r[1].isEmpty()) return false;
            id = Integer.parseInt(r[1]);
        }
        return true;
    }

    /** The names from the top of the tree down to id (the root left out), joined with the Arabic comma. */
    private static String path(List<String[]> table, int id, int column) {
        LinkedList<String> names = new LinkedList<>();
        for (String[] r = row(table, id); r != null && !r[1].isEmpty(); r = row(table, Integer.parseInt(r[1]))) {
            names.addFirst(r[column]);
        }
        return String.join("، ", names);
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString();
    }

    /** A Gregorian date as a solar year, month and day, the year taken to start on 21 March. */
    static int[] solar(LocalDate date) {
        LocalDate start = LocalDate.of(date.getYear(), 3, 21);
        if (date.isBefore(start)) start = start.minusYears(1);
        int d = (int) ChronoUnit.DAYS.between(start, date);
        return d < 186 ? new int[] {start.getYear() - 621, d / 31 + 1, d % 31 + 1}
                : new int[] {start.getYear() - 621, (d - 186) / 30 + 7, (d - 186) % 30 + 1};
    }

    /** A stored time as solar date and clock time, e.g. 1405/09/27 13:50. */
    private static String when(String time) {
        LocalDateTime t = LocalDateTime.parse(time);
        int[] s = solar(t.toLocalDate());
        return String.format(Locale.ROOT, "%d/%02d/%02d %02d:%02d", s[0], s[1], s[2], t.getHour(), t.getMinute());
    }

    /** How long ago a stored time was. */
    private static String ago(String time) {
        long m = Duration.between(LocalDateTime.parse(time), LocalDateTime.now()).toMinutes();
        return m < 1 ? "لحظاتی پیش" : m < 60 ? m + " دقیقه پیش" : m < 1440 ? m / 60 + " ساعت پیش" : m / 1440 + " روز پیش";
    }

    private static String lastTen(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }
}
