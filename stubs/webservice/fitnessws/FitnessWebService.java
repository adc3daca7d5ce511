/*
 * Stand-in for the app's web service (PROTOCOL://HOSTNAME/WSNAME/rest/...), which can't be had
 * here. A small working replacement on the JDK's HTTP server: it takes each POST as the app sends
 * it (multipart/form-data with one JSON part, HTTP Basic auth), keeps its state in memory, and
 * reads its registered users and its own credentials from users.json beside it. It also serves the
 * leaderboard and PME pages that the app's web views load.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=fitnessws.FitnessWebService
 * (it listens where the HOSTNAME and WSNAME strings of src/main/res/values/strings.xml point).
 */
package fitnessws;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FitnessWebService {

    private static final Gson GSON = new Gson();
    private static final String[] METRIC_FLAGS = {"heart_point", "calorie", "distance", "move_minute"};

    private final HttpServer server;
    private final String expectedAuth;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    /** Google account, then "day|datatype" or "day|hour start", then the stored record. */
    private final Map<String, Map<String, JsonObject>> daily = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> hourly = new HashMap<>();
    private final Random random = new Random();

    /** Starts serving /{wsName}/ on this machine's loopback address at the given port. */
    public static FitnessWebService start(int port, String wsName) throws IOException {
        return new FitnessWebService(port, wsName);
    }

    private FitnessWebService(int port, String wsName) throws IOException {
        JsonObject data = GSON.fromJson(new InputStreamReader(
                FitnessWebService.class.getResourceAsStream("users.json"), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject auth = data.getAsJsonObject("auth");
        expectedAuth = "Basic " + Base64.getEncoder().encodeToString(
                (auth.get("username").getAsString() + ":" + auth.get("password").getAsString()).getBytes(StandardCharsets.UTF_8));
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + wsName + "/", this::handle);
        server.start();
    }

    /** Stops serving; the port is free again. */
    public void stop() {
        server.stop(0);
    }

    /** The last SMS sent to that number, as the phone would receive it. */
    public synchronized String lastSms(String mobileNo) {
        return lastSms.get(mobileNo);
    }

    /** The stored daily records of a Google account, keyed "yyyy-MM-dd|datatype". */
    public synchronized Map<String, JsonObject> dailyRecords(String gmail) {
        return new TreeMap<>(daily.getOrDefault(gmail, new HashMap<>()));
    }

    /** The stored hourly records of a Google account, keyed "yyyy-MM-dd|hour start". */
    public synchronized Map<String, JsonObject> hourlyRecords(String gmail) {
        return new TreeMap<>(hourly.getOrDefault(gmail, new HashMap<>()));
    }

    /** A registered user's current record (goals, flags, linked Google account, token). */
    public synchronized JsonObject user(String mobileNo) {
        JsonObject user = find("mobileNo", mobileNo);
        return user == null ? null : user.deepCopy();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.indexOf('/', 1) + 1);
        int status;
        String body;
        String type = "application/json";
        try {
            synchronized (this) {
                if (service.startsWith("HealthApp/")) {
                    type = "text/html; charset=utf-8";
                    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                    JsonObject pmeUser = find("encrypted_empNo", query.get("encEmpNo"));
                    if (service.equals("HealthApp/leaderBoardTop10enc_new.jsp")) {
                        status = 200;
                        body = leaderBoard(query.get("emailid"));
                    } else if (service.equals("HealthApp/pmeStatus.jsp") && pmeUser != null) {
                        status = 200;
                        body = pmePage(pmeUser);
                    } else {
                        status = 404;
                        body = "<html><body><p>Not found</p></body></html>";
                    }
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    status = 405;
                    body = status("Use POST");
                } else if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                    body = status("Unauthorized");
                } else {
                    String json = jsonPart(exchange.getRequestHeaders().getFirst("Content-Type"),
                            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String[] answer = answer(service, GSON.fromJson(json, JsonElement.class));
                    status = Integer.parseInt(answer[0]);
                    body = answer[1];
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            body = status("Bad request: " + e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String[] answer(String service, JsonElement request) {
        switch (service) {
            case "rest/UserFitnessService/fitnessMobileNoValidate":
                return sendOtp(request.getAsJsonObject());
            case "rest/UserFitnessService/fitnessUserOTPValidate":
                return verifyOtp(request.getAsJsonObject());
            case "rest/UserFitnessService/fitnessUserEmailIdValidate":
                return linkGmail(request.getAsJsonObject());
            case "rest/FitnessLogin/verifyFingerprintNewv2":
                return verifyToken(request.getAsJsonObject());
            case "rest/UserFitnessService/exsistingDate":
                return lastDate(request.getAsJsonObject());
            case "rest/UserFitnessService/fitnessData":
                return store(request.getAsJsonArray(), daily, "datatype");
            case "rest/HourlyDataService/fitnessHourlyData":
                return store(request.getAsJsonArray(), hourly, "startTime");
            case "rest/UserFitnessService/updateGoal":
                return update(request.getAsJsonObject(), new String[]{"stepGoal", "heartGoal"}, "Goal updated successfully");
            case "rest/UserFitnessService/userPreference":
                return update(request.getAsJsonObject(), METRIC_FLAGS, "Preference saved successfully");
            default:
                return new String[]{"404", status("No such service")};
        }
    }

    private String[] sendOtp(JsonObject request) {
        String mobileNo = text(request, "mobileNo");
        JsonObject user = find("mobileNo", mobileNo);
        if (user == null) {
            return new String[]{"400", status("Mobile number is not registered")};
        }
        // the app type and version that the request reports (a resend does), kept with the user
        user.add("appType", request.get("appType"));
        user.add("appVersion", request.get("appVersion"));
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobileNo, otp);
        String sms = "<#> " + otp + " is your OTP for HP Fit login. Do not share it with anyone.";
        lastSms.put(mobileNo, sms);
        System.out.println("SMS to " + mobileNo + ": " + sms);
        return new String[]{"200", status("OTP sent")};
    }

    private String[] verifyOtp(JsonObject request) {
        String mobileNo = text(request, "mobileNo");
        JsonObject user = find("mobileNo", mobileNo);
        String otp = otps.get(mobileNo);
        if (user == null || otp == null || !otp.equals(text(request, "otp"))) {
            return new String[]{"400", status("Invalid OTP")};
        }
        otps.remove(mobileNo);
        user.addProperty("token", UUID.randomUUID().toString());
        JsonObject response = new JsonObject();
        for (String key : new String[]{"name", "emailid", "token", "stepGoal", "heartGoal", "empNo", "encrypted_empNo",
                "pmeStatus", "preference", "heart_point", "calorie", "distance", "move_minute"}) {
            response.add(key, user.get(key));
        }
        response.addProperty("status", "OTP verified successfully");
        return new String[]{"200", response.toString()};
    }

    private String[] linkGmail(JsonObject request) {
        JsonObject user = find("mobileNo", text(request, "mobileNo"));
        String gmail = text(request, "emailid");
        JsonObject owner = find("gmail", gmail);
        if (user == null || gmail == null || gmail.isEmpty() || (owner != null && owner != user)) {
            return new String[]{"400", status("This Google account can't be linked to your number")};
        }
        user.addProperty("gmail", gmail);
        return new String[]{"200", status("Google account linked")};
    }

    private String[] verifyToken(JsonObject request) {
        JsonObject user = find("token", text(request, "token"));
        if (user == null) {
            return new String[]{"400", status("Your session has expired. Please log in again")};
        }
        user.addProperty("token", UUID.randomUUID().toString());
        JsonObject response = new JsonObject();
        for (String key : new String[]{"token", "heart_point", "calorie", "distance", "move_minute"}) {
            response.add(key, user.get(key));
        }
        response.addProperty("status", "Verified");
        return new String[]{"200", response.toString()};
    }

    private String[] lastDate(JsonObject request) {
        Map<String, JsonObject> records = daily.getOrDefault(text(request, "emailid"), new HashMap<>());
        LocalDate next = LocalDate.now().minusDays(7);
        for (String key : records.keySet()) {
            LocalDate day = LocalDate.parse(key.substring(0, key.indexOf('|')));
            if (!day.isBefore(next)) {
                next = day.plusDays(1);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("Last_Date", next.toString());
        return new String[]{"200", response.toString()};
    }

    private String[] store(JsonArray records, Map<String, Map<String, JsonObject>> into, String keyField) {
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            into.computeIfAbsent(text(record, "gmailid"), k -> new HashMap<>())
                    .put(text(record, "api_date") + "|" + text(record, keyField), record);
        }
        return new String[]{"200", status(records.size() + " records saved")};
    }

    private String[] update(JsonObject request, String[] fields, String done) {
        JsonObject user = find("token", text(request, "token"));
        if (user == null) {
            return new String[]{"400", status("Invalid token. Please log in again")};
        }
        for (String field : fields) {
            user.add(field, request.get(field));
        }
        return new String[]{"200", status(done)};
    }

    private String leaderBoard(String emailid) {
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject user : users) {
            long steps = 0;
            if (user.has("gmail")) {
                for (JsonObject record : daily.getOrDefault(user.get("gmail").getAsString(), new HashMap<>()).values()) {
                    if ("step_count".equals(text(record, "datatype"))) {
                        steps += (long) Double.parseDouble(text(record, "step_count"));
                    }
                }
            }
            rows.add(new Object[]{user, steps});
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        StringBuilder html = new StringBuilder("<html><body><h3>Top 10 by steps</h3><table>"
                + "<tr><th>Rank</th><th>Name</th><th>Steps</th></tr>");
        for (int i = 0; i < Math.min(10, rows.size()); i++) {
            JsonObject user = (JsonObject) rows.get(i)[0];
            boolean self = text(user, "emailid").equalsIgnoreCase(String.valueOf(emailid));
            html.append(self ? "<tr style=\"font-weight:bold\">" : "<tr>").append("<td>").append(i + 1)
                    .append("</td><td>").append(escape(text(user, "name"))).append("</td><td>")
                    .append(rows.get(i)[1]).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private String pmePage(JsonObject user) {
        return "<html><body><h3>PME status</h3><p>" + escape(text(user, "name")) + " (" + escape(text(user, "empNo"))
                + ")</p><p>" + escape(text(user, "pmeResult")) + "</p></body></html>";
    }

    private JsonObject find(String field, String value) {
        for (JsonObject user : users) {
            if (value != null && value.equals(text(user, field))) {
                return user;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String status(String status) {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        return response.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** The body of the first part of a multipart/form-data request. */
    private static String jsonPart(String contentType, String body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!boundary.find()) {
            throw new IllegalArgumentException("multipart/form-data expected");
        }
        String delimiter = "--" + boundary.group(1);
        int start = body.indexOf(delimiter);
        int headersEnd = body.indexOf("\r\n\r\n", start);
        int end = body.indexOf("\r\n" + delimiter, headersEnd);
        if (start < 0 || headersEnd < 0 || end < 0) {
            throw new IllegalArgumentException("no body part");
        }
        return body.substring(headersEnd + 4, end);
    }

    public static void main(String[] args) throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "src/main/res/values/strings.xml")),
                StandardCharsets.UTF_8);
        String host = stringResource(strings, "HOSTNAME");
        String wsName = stringResource(strings, "WSNAME");
        start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)), wsName);
        System.out.println("Fitness web service stand-in at http://" + host + "/" + wsName + "/");
    }

    private static String stringResource(String xml, String name) {
        Matcher matcher = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(xml);
        if (!matcher.find()) {
            throw new IllegalStateException(name + " is not in the strings file");
        }
        return matcher.group(1);
    }
}
