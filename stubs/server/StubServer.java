/*
 * Stand-in for the servers the code calls: weather source 0 (w.ws.dorroto.com), weather sources 1 and 2
 * (htc2.accu-weather.com, accuwxturbo.accu-weather.com), AQI (aqi.wd.dorroto.com), city search (geo.example),
 * the event collector (collector.example), the Avazu ad service (avazu.example) and the ad images
 * (img.example). A request is told apart by its Host header and path; any other
 * gets 404. Answers are computed from the request, the current clock in the place's UTC offset and the places in
 * stubs/server/places.csv (read from the working directory, the repository root); weather and AQI are for the
 * place nearest the given point.
 *   GET /api/v1/weather?lat=&lon=[&warning=1]     w.ws.dorroto.com           JSON: d_id, status, loc, cc, fch, fcd, warning
 *   GET /widget/htc2/weather-data.asp?slat=&slon= htc2/accuwxturbo hosts      XML: local, currentconditions, forecast
 *   GET /query.php?lat=&lng=                      aqi.wd.dorroto.com         JSON: status, data
 *   GET /3/geo_translation.php?name=<city name>   geo.example                JSON: every place whose name contains it, any case
 *   GET /e.php?<event parameters>                 collector.example          records the parameters, answers "ok"
 *   GET /native?app_id=&placement_id=             avazu.example              the Avazu ad service: JSON of one plain ad
 *                                                                            built from the placement id
 *   GET /<any path>.png                           img.example                a plain placeholder PNG (ad icons, images):
 *                                                                            one colour from the path, 64x64 for "icon"
 * Standalone: java stubs/server/StubServer.java <port>. In-process (tests): StubServer.start(0), port(), events(), stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

public class StubServer {
    record Place(String name, String country, double lat, double lon, double offset, long lid, int code, int temp,
                 int rh, double wind, String dir, int aqi, String[] warning, int[][] days) {
    }

    record Raw(String s) {
        @Override
        public String toString() {
            return s;
        }
    }

    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final Map<Integer, String[]> conditions = new HashMap<>();
    private final List<Place> places = new ArrayList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        System.out.println("StubServer on http://127.0.0.1:" + start(Integer.parseInt(args[0])).port());
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/places.csv"))) {
            String[] f = line.split(",");
            if (f[0].equals("C")) {
                conditions.put(Integer.parseInt(f[1]), f);
            } else if (f[0].equals("P")) {
                int[][] days = new int[f.length - 14][];
                for (int i = 14; i < f.length; i++) {
                    days[i - 14] = Arrays.stream(f[i].split("/")).mapToInt(Integer::parseInt).toArray();
                }
                places.add(new Place(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]),
                        Double.parseDouble(f[5]), Long.parseLong(f[6]), Integer.parseInt(f[7]), Integer.parseInt(f[8]),
                        Integer.parseInt(f[9]), Double.parseDouble(f[10]), f[11], Integer.parseInt(f[12]),
                        f[13].isEmpty() ? null : f[13].split("/"), days));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The query parameters of each event the collector received, oldest first. */
    public List<Map<String, String>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = null;
        byte[] image = null;
        String type = "application/json";
        int status = 200;
        try {
            if (host.equals("img.example") && ex.getRequestURI().getPath().endsWith(".png")) {
                image = png(ex.getRequestURI().getPath());
            }
            switch (ex.getRequestMethod() + " " + host + ex.getRequestURI().getPath()) {
                case "GET w.ws.dorroto.com/api/v1/weather":
                    body = amber(near(q.get("lat"), q.get("lon")), "1".equals(q.get("warning")));
                    break;
                case "GET htc2.accu-weather.com/widget/htc2/weather-data.asp":
                case "GET accuwxturbo.accu-weather.com/widget/htc2/weather-data.asp":
                    body = accu(near(q.get("slat"), q.get("slon")));
                    type = "text/xml";
                    break;
                case "GET aqi.wd.dorroto.com/query.php":
                    body = aqi(near(q.get("lat"), q.get("lng")));
                    break;
                case "GET geo.example/3/geo_translation.php":
                    body = search(q.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT));
                    break;
                case "GET collector.example/e.php":
                    // Events are kept in memory for events() and printed; nothing is forwarded or
                    // stored beyond this process.
                    synchronized (events) {
                        events.add(q);
                    }
                    System.out.println("event " + q);
                    body = "ok";
                    type = "text/plain";
                    break;
                case "GET avazu.example/native":
                    body = avazu(q.getOrDefault("placement_id", ""));
                    break;
            }
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
            type = "text/plain";
        }
        if (body == null && image == null) {
            status = 404;
            body = "not found";
            type = "text/plain";
        }
        byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", image != null ? "image/png" : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                map.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String avazu(String placement) {
        if (placement.isEmpty()) {
            return obj("error", "placement_id missing").toString();
        }
        // Every placement gets one made-up ad built from its id, not campaign ads from the real ad
        // service.
        String images = "http://img.example/avazu/" + placement;
        return obj("title", "Avazu ad " + placement, "desc", "A plain ad for placement " + placement, "cta", "Open",
                "icon", images + "/icon.png", "image", images + "/image.png",
                "click", "http://avazu.example/click?placement_id=" + placement).toString();
    }

    private static byte[] png(String path) throws IOException {
        boolean icon = path.contains("icon");
        BufferedImage img = new BufferedImage(icon ? 64 : 320, icon ? 64 : 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | path.hashCode() & 0xBFBFBF));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Place near(String lat, String lon) {
        double la = Double.parseDouble(lat);
        double lo = Double.parseDouble(lon);
        double scale = Math.cos(Math.toRadians(la));
        // The nearest listed place answers for any point, however far away, where a live weather
        // service answers for the point itself; longitude gaps are shrunk by cos(lat), so at 60°
        // north one degree of longitude counts as half a degree of latitude.
        return places.stream().min(Comparator.comparingDouble(p ->
                Math.pow(p.lat - la, 2) + Math.pow((p.lon - lo) * scale, 2))).get();
    }

    private String amber(Place p, boolean withWarning) {
        LocalDateTime now = now(p);
        LocalDate today = now.toLocalDate();
        String upt = now.format(DT);
        List<Raw> fch = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            LocalDateTime t = now.truncatedTo(ChronoUnit.HOURS).plusHours(i);
            int code = day(p, today, t.toLocalDate())[0];
            int temp = temp(day(p, today, t.toLocalDate()), t.getHour());
            // Hourly values come from the day's fixed code, high and low through the formulas
            // below, not from a forecast model, so every hour of one day shares one code.
            fch.add(obj("dt", t.format(DT), "t", temp, "s", flag(p, t) + f("%03d", code), "tf", feel(p, temp),
                    "pr", precip(code), "ws", p.wind, "wn", p.dir, "rh", p.rh, "p", hPa(code), "pp", pp(code),
                    "tp", tp(code), "td", dew(p, temp), "uv", uv(p, code, t), "upt", upt));
        }
        List<Raw> fcd = new ArrayList<>();
        for (int i = 0; i < p.days.length; i++) {
            LocalDate date = today.plusDays(i);
            int[] d = p.days[i];
            double[] sun = sun(p, date);
            // The moon phase is a plain 29.53-day cycle counted from a fixed epoch day, and
            // moonrise and moonset are offset from sunrise by it, not computed astronomically.
            double moon = ((date.toEpochDay() - 10962) % 29.53 + 29.53) % 29.53;
            fcd.add(obj("dt", date.toString(), "tn", d[2], "tx", d[1], "s", "d" + f("%03d", d[0]),
                    "pr", precip(d[0]) * 6, "wsx", round(p.wind * 1.5), "wn", p.dir, "pp", pp(d[0]), "tp", tp(d[0]),
                    "rise", hm(sun[0]), "set", hm(sun[1]), "dl", Math.round((sun[1] - sun[0]) * 60),
                    "uv", uvMax(p, d[0]), "ca", 25 * clouds(d[0]), "p", Math.round(hPa(d[0]) * 0.75), "rh_avg", p.rh,
                    "mp", (int) moon, "mrise", hm(sun[0] + moon * 0.83), "mset", hm(sun[0] + moon * 0.83 + 12.4),
                    "upt", upt));
        }
        Raw warning = null;
        if (withWarning && p.warning != null) {
            // The warning always starts at local midnight and lasts the hours given in the place's
            // row, whatever a real warning's times would be.
            LocalDateTime from = today.atStartOfDay();
            LocalDateTime until = from.plusHours(Long.parseLong(p.warning[2]));
            long utc = Math.round(p.offset * 3600);
            warning = obj("f0", p.warning[0], "fs0", p.warning[1], "dtfrom", from.format(DT),
                    "dtuntil", until.format(DT), "f1", p.lid + "-" + today, "dtfromu", from.minusSeconds(utc).format(DT),
                    "dtuntilu", until.minusSeconds(utc).format(DT), "attr", "", "nws", "", "text", p.warning[3]);
        }
        // d_id is always 1, the station is the place itself at a fixed dist of 2 and prestend is
        // always 0, where a live source reports these from real stations.
        return obj("d_id", 1, "status", "ok",
                "loc", obj("tzoffset", Math.round(p.offset * 3600), "lid", p.lid, "lat", p.lat, "lon", p.lon),
                "cc", obj("dt", upt, "station", p.name, "dist", 2, "t", p.temp, "s", flag(p, now) + f("%03d", p.code),
                        "uv", uv(p, p.code, now), "tf", feel(p, p.temp), "ws", p.wind, "wn", p.dir, "rh", p.rh,
                        "p", hPa(p.code), "v", vis(p.code), "pr", precip(p.code), "td", dew(p, p.temp), "prestend", 0,
                        "c", 25 * clouds(p.code)),
                "fch", arr(fch), "fcd", arr(fcd), "warning", warning).toString();
    }

    private String accu(Place p) {
        LocalDateTime now = now(p);
        LocalDate today = now.toLocalDate();
        String[] cc = conditions.get(p.code);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<adc_database>");
        x.append(tags("local", "city", p.name, "lat", p.lat, "lon", p.lon, "time", now.format(HM),
                "currentGmtOffset", p.offset == Math.rint(p.offset) ? String.valueOf((long) p.offset) : p.offset));
        x.append(tags("currentconditions", "observationtime", now.format(HM), "pressure", Math.round(hPa(p.code) / 10.0),
                "temperature", p.temp, "realfeel", feel(p, p.temp), "humidity", p.rh + "%", "weathertext", cc[4],
                "weathericon", cc[flag(p, now).equals("d") ? 2 : 3], "windgusts", Math.round(p.wind * 5.4),
                "windspeed", round(p.wind * 3.6), "winddirection", p.dir, "visibility", round(vis(p.code) / 1000.0),
                "precip", precip(p.code), "uvindex", uv(p, p.code, now), "dewpoint", dew(p, p.temp),
                "cloudcover", 25 * clouds(p.code) + "%"));
        x.append("<forecast>");
        for (int i = 0; i < p.days.length; i++) {
            LocalDate date = today.plusDays(i);
            int[] d = p.days[i];
            String[] c = conditions.get(d[0]);
            double[] sun = sun(p, date);
            x.append("<day number=\"").append(i + 1).append("\">")
                    .append(tags(null, "obsdate", date.format(US_DATE), "sunrise", hm(sun[0]), "sunset", hm(sun[1])));
            for (String half : new String[]{"daytime", "nighttime"}) {
                x.append(tags(half, "txtshort", c[4], "weathericon", c[half.equals("daytime") ? 2 : 3],
                        "hightemperature", d[1], "lowtemperature", d[2], "windspeed", round(p.wind * 3.6),
                        "winddirection", p.dir));
            }
            x.append("</day>");
        }
        x.append("<hourly>");
        for (int i = 0; i < 24; i++) {
            LocalDateTime t = now.truncatedTo(ChronoUnit.HOURS).plusHours(i);
            int[] d = day(p, today, t.toLocalDate());
            String[] c = conditions.get(d[0]);
            int temp = temp(d, t.getHour());
            x.append("<hour time=\"").append(t.format(HM)).append("\">")
                    .append(tags(null, "weathericon", c[flag(p, t).equals("d") ? 2 : 3], "temperature", temp,
                            "realfeel", feel(p, temp), "windspeed", round(p.wind * 3.6), "winddirection", p.dir,
                            "precip", precip(d[0]), "txtshort", c[4], "obsdate", t.format(US_DATE)))
                    .append("</hour>");
        }
        return x.append("</hourly></forecast></adc_database>").toString();
    }

    private String aqi(Place p) {
        String[] keys = {"pm10", "pm25", "co", "so2", "o3", "no2"};
        double[] share = {0.8, 1, 0.1, 0.2, 0.6, 0.4};
        double[] density = {1.1, 0.35, 0.12, 0.9, 1.2, 1};
        Object[] sub = new Object[12];
        Object[] den = new Object[12];
        for (int i = 0; i < 6; i++) {
            sub[2 * i] = den[2 * i] = keys[i];
            // Sub-indices and densities are fixed shares of the place's one AQI value (pm25 equals
            // it, co is a tenth), not measurements.
            sub[2 * i + 1] = round(p.aqi * share[i]);
            den[2 * i + 1] = round(p.aqi * share[i] * density[i]);
        }
        return obj("status", "ok", "data", obj("name", p.name, "aqi", p.aqi, "detail_aqi", obj(sub),
                "detail_density", obj(den), "update_time", now(p).truncatedTo(ChronoUnit.HOURS).format(DT))).toString();
    }

    private String search(String name) {
        List<Raw> found = new ArrayList<>();
        for (Place p : places) {
            // A plain substring match over the listed names only, so an empty name returns every
            // place; a geocoding service would search all places.
            if (p.name.toLowerCase(Locale.ROOT).contains(name)) {
                found.add(obj("lat", p.lat, "lng", p.lon, "long_name", p.name + ", " + p.country,
                        "city_name", p.name, "show_name", p.name + ", " + p.country));
            }
        }
        return obj("status", "OK", "data", arr(found)).toString();
    }

    private static LocalDateTime now(Place p) {
        return LocalDateTime.now(ZoneOffset.ofTotalSeconds((int) Math.round(p.offset * 3600)));
    }

    /** The forecast day {code, high, low} of a local date; the last one past the end of the forecast. */
    private static int[] day(Place p, LocalDate today, LocalDate date) {
        return p.days[(int) Math.min(ChronoUnit.DAYS.between(today, date), p.days.length - 1)];
    }

    /** Local sunrise and sunset in hours from the latitude, the day of the year and the offset from solar time. */
    private static double[] sun(Place p, LocalDate date) {
        // A simple declination formula with no equation of time or refraction, so times can be
        // minutes off real ones; clamping gives a half-day of 12 or 0 hours in polar day or night.
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        double cos = -Math.tan(Math.toRadians(p.lat)) * Math.tan(decl);
        double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        double noon = 12 + p.offset - p.lon / 15;
        return new double[]{noon - half, noon + half};
    }

    private static String flag(Place p, LocalDateTime t) {
        double[] sun = sun(p, t.toLocalDate());
        double h = t.getHour() + t.getMinute() / 60.0;
        return h >= sun[0] && h < sun[1] ? "d" : "n";
    }

    /** Lowest at 03:00, highest at 15:00. */
    private static int temp(int[] day, int hour) {
        // A cosine between low and high: hour 3 gives the low, hour 15 the high, hour 9 the
        // midpoint; real hourly forecasts follow no fixed curve.
        return (int) Math.round(day[2] + (day[1] - day[2]) * (1 + Math.cos(Math.PI * (hour - 15) / 12)) / 2);
    }

    /** Cloudiness 0..4 from the first digit of the code (5 thin high clouds, 6 fog). */
    private static int clouds(int code) {
        return code / 100 == 5 ? 1 : Math.min(code / 100, 4);
    }

    /** Precipitation 0 none, 1 light, 2 showers, 3 heavy, 4 thunder from the second digit. */
    private static int rate(int code) {
        return code / 10 % 10;
    }

    private static double precip(int code) {
        return new double[]{0, 0.5, 2, 6, 4}[rate(code)];
    }

    private static int hPa(int code) {
        // Derived from the code, not measured: code 320 gives 1024 - 3*3 - 2*2 = 1011.
        return 1024 - 3 * clouds(code) - 2 * rate(code);
    }

    private static int pp(int code) {
        return rate(code) == 0 ? 5 * clouds(code) : 40 + 12 * rate(code);
    }

    private static int tp(int code) {
        return rate(code) == 4 ? 60 : 0;
    }

    private static int vis(int code) {
        return code == 600 ? 400 : 20000 - 4000 * rate(code) - 1500 * clouds(code);
    }

    private static int feel(Place p, int t) {
        return (int) Math.round(t < 10 ? t - 0.7 * p.wind : t > 26 ? t + (p.rh - 40) / 10.0 : t);
    }

    private static int dew(Place p, int t) {
        return t - (100 - p.rh) / 5;
    }

    private static int uvMax(Place p, int code) {
        return (int) Math.max(0, Math.round(12 * Math.cos(Math.toRadians(p.lat)) * (1 - 0.15 * clouds(code))));
    }

    private static int uv(Place p, int code, LocalDateTime t) {
        double[] sun = sun(p, t.toLocalDate());
        double h = t.getHour() + t.getMinute() / 60.0;
        return h < sun[0] || h >= sun[1] ? 0
                : (int) Math.round(uvMax(p, code) * Math.sin(Math.PI * (h - sun[0]) / (sun[1] - sun[0])));
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static String hm(double hours) {
        int m = (int) Math.floorMod(Math.round(hours * 60), 1440);
        return f("%02d:%02d", m / 60, m % 60);
    }

    private static String f(String format, Object... args) {
        return String.format(Locale.ROOT, format, args);
    }

    /** A JSON object of key/value pairs; null values are left out. */
    private static Raw obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                j.add("\"" + kv[i] + "\":" + (v instanceof String s
                        ? "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : v));
            }
        }
        return new Raw(j.toString());
    }

    private static Raw arr(List<Raw> items) {
        return new Raw(items.stream().map(Raw::toString).collect(Collectors.joining(",", "[", "]")));
    }

    /** XML elements with text, inside the element wrap when it is not null. */
    private static String tags(String wrap, Object... kv) {
        StringBuilder b = new StringBuilder(wrap == null ? "" : "<" + wrap + ">");
        for (int i = 0; i < kv.length; i += 2) {
            b.append('<').append(kv[i]).append('>')
                    .append(String.valueOf(kv[i + 1]).replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(kv[i]).append('>');
        }
        return wrap == null ? b.toString() : b.append("</").append(wrap).append('>').toString();
    }
}
