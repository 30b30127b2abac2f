// Stand-in for the app's web service, which can't be had here. It answers the calls that the app
// makes, under both bases (url_tg and url_syritia point at http://localhost:PORT/tg/ and /syritia/),
// from the accounts, vehicles, trips, events and places of standin-data.json, and signals finished
// place names through the Firebase stand-in in stubs/firebase, as the real service does. The tests
// start it once, in their own JVM. Event and trip times in the data are minutes before the moment
// it starts ("min", "startMin").
package standin;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ServiceStandIn {

    public static final int PORT = 18231;
    /** Geocoder entries in one page of a file, so that a file has two pages or more. */
    static final int PAGE_SIZE = 2;

    private static ServiceStandIn running;

    private final JsonObject data;
    private final Map<String, List<JsonObject>> geoFiles = new HashMap<>();
    private final Map<String, Integer> geoCalls = new HashMap<>();
    private final Gson gson = new Gson();

    /** The HTTP error that answers a call: its status and its body, a JSON string. */
    static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ServiceStandIn() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                ServiceStandIn.class.getResourceAsStream("/standin-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        long start = System.currentTimeMillis();
        for (JsonObject vehicle : vehicles()) {
            if (!vehicle.has("events")) {
                vehicle.add("events", new JsonArray());
            }
            for (JsonElement event : vehicle.getAsJsonArray("events")) {
                event.getAsJsonObject().addProperty("time", start - event.getAsJsonObject().get("min").getAsLong() * 60000);
            }
            if (vehicle.has("trip")) {
                JsonObject trip = vehicle.getAsJsonObject("trip");
                trip.addProperty("time", start - trip.get("startMin").getAsLong() * 60000);
            }
        }
    }

    /** Every vehicle of both platforms. */
    private List<JsonObject> vehicles() {
        List<JsonObject> vehicles = new ArrayList<>();
        for (String platform : new String[]{"tg", "syritia"}) {
            for (JsonElement account : data.getAsJsonObject(platform).getAsJsonArray("accounts")) {
                for (JsonElement vehicle : account.getAsJsonObject().getAsJsonArray("vehicles")) {
                    vehicles.add(vehicle.getAsJsonObject());
                }
            }
        }
        return vehicles;
    }

    public static synchronized void start() throws IOException {
        if (running == null) {
            running = new ServiceStandIn();
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/", running::handle);
            server.start();
        }
    }

    /** A device's report of a new event, minutesAgo before now. */
    public static void report(String device, String eventName, int minutesAgo, double lat, double lon) {
        synchronized (running) {
            JsonArray events = null;
            long id = 0;
            for (JsonObject vehicle : running.vehicles()) {
                for (JsonElement event : vehicle.getAsJsonArray("events")) {
                    id = Math.max(id, event.getAsJsonObject().get("ID").getAsLong());
                }
                if (vehicle.get("Id").getAsString().equals(device)) {
                    events = vehicle.getAsJsonArray("events");
                }
            }
            JsonObject event = new JsonObject();
            event.addProperty("ID", String.valueOf(id + 1));
            event.addProperty("eventName", eventName);
            event.addProperty("Lat", lat);
            event.addProperty("Lon", lon);
            event.addProperty("time", System.currentTimeMillis() - minutesAgo * 60000L);
            events.add(event);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            // "/tg/user/getLogin": the platform, then the call.
            String[] path = exchange.getRequestURI().getPath().split("/", 3);
            JsonElement body = JsonParser.parseReader(reader);
            synchronized (this) {
                answer = answer(platform(path[1]), path[2], body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            }
        } catch (Refused refused) {
            status = refused.status;
            answer = gson.toJsonTree(refused.getMessage());
        } catch (RuntimeException | ParseException e) {
            status = 400;
            answer = gson.toJsonTree(e.toString());
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject platform(String name) {
        if (!data.has(name) || name.equals("places")) {
            throw new Refused(404, "Not found");
        }
        return data.getAsJsonObject(name);
    }

    JsonElement answer(JsonObject platform, String call, JsonObject request) throws ParseException {
        if (call.startsWith("geocoder/getFile/")) {
            return geocoderPage(call.substring("geocoder/getFile/".length()));
        }
        switch (call) {
            case "user/getLogin":
                return login(platform, request);
            case "Vehicle/SearchVehicle":
                for (JsonElement account : platform.getAsJsonArray("accounts")) {
                    JsonObject a = account.getAsJsonObject();
                    if (a.get("Dealer").getAsString().equals(text(request, "dealerID"))
                            && a.get("Client").getAsString().equals(text(request, "clientID"))
                            && a.get("Account").getAsString().equals(text(request, "accountID"))) {
                        JsonArray vehicles = new JsonArray();
                        for (JsonElement vehicle : a.getAsJsonArray("vehicles")) {
                            JsonObject row = new JsonObject();
                            row.add("Device", vehicle.getAsJsonObject().get("Id"));
                            row.add("Nick", vehicle.getAsJsonObject().get("Nick"));
                            vehicles.add(row);
                        }
                        return vehicles;
                    }
                }
                return new JsonArray();
            case "vehicle/checktrip":
                return trip(platform, request);
            case "Vehicle/getStatus":
                return status(platform, request);
            case "Vehicle/getActivity":
                return activity(platform, request);
            default:
                throw new Refused(404, "Not found");
        }
    }

    private JsonElement login(JsonObject platform, JsonObject request) {
        for (JsonElement user : platform.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.getAsJsonObject("User").get("Email").getAsString().equalsIgnoreCase(text(request, "email"))) {
                if (!u.get("password").getAsString().equals(text(request, "token"))) {
                    throw new Refused(401, "Invalid credentials");
                }
                JsonObject answer = new JsonObject();
                answer.add("User", array(u.get("User")));
                answer.add("Access", array(u.get("Access")));
                return answer;
            }
        }
        throw new Refused(401, "Invalid user");
    }

    /** The vehicle deviceID of the platform's account of clientID and dealerID, with its account. */
    private JsonObject[] vehicle(JsonObject platform, JsonObject request) {
        for (JsonElement account : platform.getAsJsonArray("accounts")) {
            JsonObject a = account.getAsJsonObject();
            if (!a.get("Dealer").getAsString().equals(text(request, "dealerID"))
                    || !a.get("Client").getAsString().equals(text(request, "clientID"))) {
                continue;
            }
            for (JsonElement vehicle : a.getAsJsonArray("vehicles")) {
                if (vehicle.getAsJsonObject().get("Id").getAsString().equals(text(request, "deviceID"))) {
                    return new JsonObject[]{vehicle.getAsJsonObject(), a};
                }
            }
        }
        throw new Refused(404, "Vehicle not found");
    }

    private JsonElement trip(JsonObject platform, JsonObject request) {
        JsonObject[] found = vehicle(platform, request);
        JsonObject vehicle = found[0].deepCopy();
        JsonObject answer = vehicle.has("trip") ? vehicle.getAsJsonObject("trip") : new JsonObject();
        if (!vehicle.has("trip")) {
            answer.addProperty("id", "ND");
        } else {
            answer.addProperty("startDate", format(answer.get("time").getAsLong()));
        }
        answer.remove("time");
        answer.remove("startMin");
        vehicle.remove("trip");
        vehicle.remove("events");
        answer.add("Carrier", found[1].get("Carrier"));
        answer.add("Vehicle", vehicle);
        return answer;
    }

    private JsonElement status(JsonObject platform, JsonObject request) {
        List<JsonObject> events = events(vehicle(platform, request)[0], Long.MIN_VALUE, System.currentTimeMillis());
        JsonObject position = new JsonObject();
        if (events.isEmpty()) {
            position.addProperty("Lat", "~");
            position.addProperty("Lon", "~");
            position.addProperty("Location", "~");
        } else {
            JsonObject newest = events.get(events.size() - 1);
            position.addProperty("dtGPS", format(newest.get("time").getAsLong()));
            position.add("Lat", newest.get("Lat"));
            position.add("Lon", newest.get("Lon"));
            position.addProperty("Location", nearestPlace(newest));
            position.add("eventName", newest.get("eventName"));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", array(position));
        return answer;
    }

    /**
     * The events of [startTime, endTime], oldest first, each with its duration up to the next event
     * of the vehicle ("ND" for its newest), or null when there is none. Their places are geocoded
     * into a file under a new token, and the app is told on UTRAX/apn/fcmAppID/RespuestaNLP.
     */
    private JsonElement activity(JsonObject platform, JsonObject request) throws ParseException {
        JsonObject vehicle = vehicle(platform, request)[0];
        List<JsonObject> all = events(vehicle, Long.MIN_VALUE, Long.MAX_VALUE);
        List<JsonObject> window = events(vehicle, parse(text(request, "startTime")), parse(text(request, "endTime")));
        if (window.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        JsonArray rows = new JsonArray();
        Map<String, List<String>> idsByPlace = new LinkedHashMap<>();
        for (JsonObject event : window) {
            int next = all.indexOf(event) + 1;
            long time = event.get("time").getAsLong();
            boolean run = event.get("eventName").getAsString().equals("RUN");
            JsonObject row = new JsonObject();
            row.add("ID", event.get("ID"));
            row.add("nRecord", event.get("ID"));
            row.addProperty("DateTime", format(time));
            row.add("Lat", event.get("Lat"));
            row.add("Lon", event.get("Lon"));
            row.addProperty("Location", "ND");
            row.add("eventName", event.get("eventName"));
            row.addProperty(run ? "drivingTime" : "iddleTime", next < all.size()
                    ? String.valueOf((all.get(next).get("time").getAsLong() - time) / 60000) : "ND");
            row.addProperty("Distance", next < all.size()
                    ? String.format(Locale.US, "%.1f", km(event, all.get(next))) : "0");
            rows.add(row);
            idsByPlace.computeIfAbsent(nearestPlace(event), place -> new ArrayList<>()).add(event.get("ID").getAsString());
        }
        String token = UUID.randomUUID().toString();
        List<JsonObject> pages = new ArrayList<>();
        JsonArray entries = new JsonArray();
        for (Map.Entry<String, List<String>> place : idsByPlace.entrySet()) {
            if (entries.size() == PAGE_SIZE) {
                pages.add(page(entries));
                entries = new JsonArray();
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("nRecord", String.join(",", place.getValue()));
            entry.addProperty("Referencia", place.getKey());
            entries.add(entry);
        }
        pages.add(page(entries));
        for (JsonObject page : pages) {
            page.addProperty("totalPages", pages.size());
        }
        geoFiles.put(token, pages);
        FirebaseDatabase.getInstance().getReference("UTRAX").child(text(request, "apn"))
                .child(text(request, "fcmAppID")).child("RespuestaNLP").setValue("GEOCODED " + token);

        JsonObject answer = new JsonObject();
        answer.addProperty("geoRequired", true);
        answer.addProperty("geoToken", token);
        answer.add("Response", rows);
        return answer;
    }

    /** One page of the token's file for each call in turn. */
    private JsonElement geocoderPage(String token) {
        List<JsonObject> pages = geoFiles.get(token);
        if (pages == null) {
            throw new Refused(404, "Unknown file");
        }
        int calls = geoCalls.merge(token, 1, Integer::sum);
        return pages.get((calls - 1) % pages.size());
    }

    private static JsonObject page(JsonArray entries) {
        JsonObject page = new JsonObject();
        page.add("Response", entries);
        return page;
    }

    /** The vehicle's events whose time falls in [from, to], oldest first. */
    private static List<JsonObject> events(JsonObject vehicle, long from, long to) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement event : vehicle.getAsJsonArray("events")) {
            long time = event.getAsJsonObject().get("time").getAsLong();
            if (time >= from && time <= to) {
                events.add(event.getAsJsonObject());
            }
        }
        events.sort(Comparator.comparingLong(event -> event.get("time").getAsLong()));
        return events;
    }

    private String nearestPlace(JsonObject event) {
        JsonObject nearest = null;
        for (JsonElement place : data.getAsJsonArray("places")) {
            if (nearest == null || km(event, place.getAsJsonObject()) < km(event, nearest)) {
                nearest = place.getAsJsonObject();
            }
        }
        return nearest.get("Referencia").getAsString();
    }

    private static double km(JsonObject a, JsonObject b) {
        double latA = a.get("Lat").getAsDouble(), latB = b.get("Lat").getAsDouble();
        double x = Math.toRadians(b.get("Lon").getAsDouble() - a.get("Lon").getAsDouble())
                * Math.cos(Math.toRadians((latA + latB) / 2));
        return 6371 * Math.hypot(x, Math.toRadians(latB - latA));
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String text(JsonObject request, String name) {
        return request.has(name) ? request.get(name).getAsString() : "";
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
    }

    private static long parse(String date) throws ParseException {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date).getTime();
    }
}
