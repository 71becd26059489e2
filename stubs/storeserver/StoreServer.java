package storeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the store server, which can't be had: a small working replacement that answers the
 * app's calls (shared/API.md) on the JDK's HTTP server. Users, addresses and orders live in
 * memory; categories, products, coupons, shipping and delivery slots come from catalogue.json
 * beside it, and product pictures from images/. Its payment page, a billing service not rebuilt,
 * answers unpaid unless a test's own call to allowPayment lets that order pay.
 * Start: StoreServer [port], 8080 by default, the port of the app's server_url setting.
 */
public class StoreServer {
    private static final int PAGE = 10;
    private final Gson gson = new Gson();
    private final JsonObject catalogue;
    private final HttpServer server;
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final Set<Integer> payable = new HashSet<>();
    private int nextAddressId = 1, nextOrderId = 1;

    /** Thrown for a request that lacks a parameter: answered 400. */
    private static class BadRequest extends RuntimeException {
    }

    /** Thrown for an unknown call or picture: answered 404. */
    private static class NotFound extends RuntimeException {
    }

    public static void main(String[] args) throws IOException {
        StoreServer store = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Store server on http://127.0.0.1:" + store.port() + "/");
    }

    public StoreServer(int port) throws IOException {
        try (InputStream in = StoreServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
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

    /** A test's own call: the payment page then lets this order pay. */
    public synchronized void allowPayment(int orderId) {
        payable.add(orderId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (name.startsWith("images/")) {
                try (InputStream in = StoreServer.class.getResourceAsStream(name.replace("..", ""))) {
                    if (in == null) {
                        throw new NotFound();
                    }
                    body = in.readAllBytes();
                }
                type = "image/png";
            } else if (name.equals("payment")) {
                exchange.getResponseHeaders().add("Location", payment(params));
                status = 302;
                body = new byte[0];
            } else if (name.equals("paymentSuccess") || name.equals("paymentFailure")) {
                body = ("<html><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                String apiKey = exchange.getRequestHeaders().getFirst("Authorization");
                body = gson.toJson(call(name, params, apiKey)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (BadRequest e) {
            status = 400;
            body = "Bad request".getBytes(StandardCharsets.UTF_8);
        } catch (NotFound e) {
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String need(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null) {
            throw new BadRequest();
        }
        return value;
    }

    private static Map<String, Object> answer(boolean error, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("error", error);
        map.put("message", message);
        return map;
    }

    private Map<String, Object> call(String name, Map<String, String> params, String apiKey) {
        switch (name) {
            case "register":
                return register(params);
            case "login":
                return login(params);
            case "removeAddress":
                return removeAddress(params);
            case "getCategories":
                Map<String, Object> categories = answer(false, "");
                categories.put("data", catalogue.get("categories"));
                return categories;
            case "getProducts":
                return getProducts(params);
            case "resetPassword":
                if (apiKey == null) {
                    return forgotPassword(params);
                }
                // with an apiKey it is a password change: falls through to the calls that need the user
            case "addAddress":
            case "updateOrder":
            case "applyCoupon":
            case "placeOrder":
            case "getOrders":
                Map<String, Object> user = userByKey(apiKey);
                if (user == null) {
                    return answer(true, "Invalid Api key. Please login again.");
                }
                switch (name) {
                    case "resetPassword":
                        return changePassword(params, user);
                    case "addAddress":
                        return addAddress(params, user);
                    case "updateOrder":
                        return updateOrder(params);
                    case "applyCoupon":
                        return applyCoupon(params);
                    case "placeOrder":
                        return placeOrder(params, user);
                    default:
                        return getOrders(user);
                }
            default:
                throw new NotFound();
        }
    }

    private Map<String, Object> userByKey(String apiKey) {
        for (Map<String, Object> user : users) {
            if (user.get("apiKey").equals(apiKey)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> userByName(String username) {
        for (Map<String, Object> user : users) {
            if (user.get("email").equals(username) || user.get("phone").equals(username)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> account(Map<String, Object> user) {
        Map<String, Object> map = answer(false, "Welcome " + user.get("name"));
        for (String key : new String[]{"apiKey", "name", "email", "phone", "usertype"}) {
            map.put(key, user.get(key));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> addresses(Map<String, Object> user) {
        return (List<Map<String, Object>>) user.get("addresses");
    }

    private Map<String, Object> newAddress(Map<String, String> params, Map<String, Object> user) {
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("id", nextAddressId++);
        for (String key : new String[]{"address", "area", "landmark"}) {
            address.put(key, need(params, key));
        }
        address.put("pincode", Integer.parseInt(need(params, "pincode")));
        addresses(user).add(address);
        return address;
    }

    private Map<String, Object> register(Map<String, String> params) {
        if (userByName(need(params, "email")) != null || userByName(need(params, "phone")) != null) {
            return answer(true, "This email or phone number is already registered.");
        }
        Map<String, Object> user = new HashMap<>();
        for (String key : new String[]{"usertype", "name", "email", "phone", "password"}) {
            user.put(key, need(params, key));
        }
        user.put("apiKey", UUID.randomUUID().toString());
        user.put("addresses", new ArrayList<Map<String, Object>>());
        Map<String, Object> address = newAddress(params, user);
        users.add(user);
        Map<String, Object> map = account(user);
        map.putAll(address);
        return map;
    }

    private Map<String, Object> login(Map<String, String> params) {
        Map<String, Object> user = userByName(need(params, "username"));
        if (user == null || !user.get("password").equals(need(params, "password"))) {
            return answer(true, "Wrong email / phone number or password.");
        }
        Map<String, Object> map = account(user);
        map.put("addresses", addresses(user));
        return map;
    }

    private Map<String, Object> forgotPassword(Map<String, String> params) {
        Map<String, Object> user = userByName(need(params, "username"));
        if (user == null) {
            return answer(true, "No user with this email or phone number.");
        }
        String password = UUID.randomUUID().toString().substring(0, 8);
        user.put("password", password);
        // In place of the mail the real server sends.
        System.out.println("Mail to " + user.get("email") + ": your new password is " + password);
        return answer(false, "A new password has been sent to your email.");
    }

    private Map<String, Object> changePassword(Map<String, String> params, Map<String, Object> user) {
        if (!user.get("password").equals(need(params, "old"))) {
            return answer(true, "Your current password is wrong.");
        }
        user.put("password", need(params, "new"));
        return answer(false, "Password changed.");
    }

    private Map<String, Object> addAddress(Map<String, String> params, Map<String, Object> user) {
        Map<String, Object> map = answer(false, "Address added.");
        map.putAll(newAddress(params, user));
        return map;
    }

    private Map<String, Object> removeAddress(Map<String, String> params) {
        int id = Integer.parseInt(need(params, "id"));
        for (Map<String, Object> user : users) {
            if (addresses(user).removeIf(address -> address.get("id").equals(id))) {
                return answer(false, "Address removed.");
            }
        }
        return answer(true, "No such address.");
    }

    private List<JsonObject> products() {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement product : catalogue.getAsJsonArray("products")) {
            products.add(product.getAsJsonObject());
        }
        return products;
    }

    private Map<String, Object> getProducts(Map<String, String> params) {
        int categoryId = Integer.parseInt(need(params, "categoryId"));
        int slotId = Integer.parseInt(need(params, "slotId"));
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject product : products()) {
            if (categoryId == 0) {
                products.add(0, product);
            } else if (product.get("category_id").getAsInt() == categoryId) {
                products.add(product);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject product : products.subList(Math.min(slotId, products.size()), Math.min(slotId + PAGE, products.size()))) {
            JsonObject item = product.deepCopy();
            item.remove("category_id");
            for (JsonElement varient : item.getAsJsonArray("varients")) {
                varient.getAsJsonObject().add("product_id", item.get("id"));
            }
            page.add(item);
        }
        Map<String, Object> map = answer(false, "");
        map.put("data", page);
        return map;
    }

    private static double price(JsonObject varient) {
        double discount = varient.get("discount_price").getAsDouble();
        return discount > 0 ? discount : varient.get("rate_per_quantity").getAsDouble();
    }

    private Map<String, Object> updateOrder(Map<String, String> params) {
        int[] varientIds = gson.fromJson(need(params, "varientIds"), int[].class);
        int[] quantity = gson.fromJson(need(params, "quantity"), int[].class);
        List<Map<String, Object>> cart = new ArrayList<>();
        double billing = 0;
        for (JsonObject product : products()) {
            for (JsonElement element : product.getAsJsonArray("varients")) {
                JsonObject varient = element.getAsJsonObject();
                for (int i = 0; i < varientIds.length; i++) {
                    if (varientIds[i] == varient.get("id").getAsInt()) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", product.get("id").getAsInt());
                        item.put("name", product.get("name").getAsString());
                        item.put("description", product.get("description").getAsString());
                        item.put("varient_id", varientIds[i]);
                        for (String key : new String[]{"quantity", "rate_per_quantity", "discount_price", "image", "unit"}) {
                            item.put(key, varient.get(key));
                        }
                        item.put("order_quantity", quantity[i]);
                        cart.add(item);
                        billing += quantity[i] * price(varient);
                    }
                }
            }
        }
        JsonObject shipping = catalogue.getAsJsonObject("shipping");
        Map<String, Object> map = answer(false, "");
        map.put("shippingAmount", billing >= shipping.get("free_from").getAsDouble() ? 0 : shipping.get("charge").getAsDouble());
        map.put("data", cart);

        Calendar day = Calendar.getInstance();
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(day.getTime());
        List<Map<String, String>> dates = new ArrayList<>();
        for (int i = 0; i < catalogue.get("days").getAsInt(); i++) {
            Map<String, String> date = new LinkedHashMap<>();
            date.put("title", i == 0 ? "Today" : i == 1 ? "Tomorrow" : new SimpleDateFormat("EEEE", Locale.US).format(day.getTime()));
            date.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
            dates.add(date);
            day.add(Calendar.DATE, 1);
        }
        map.put("date", dates);
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement element : catalogue.getAsJsonArray("slots")) {
            JsonObject slot = element.getAsJsonObject().deepCopy();
            slot.addProperty("is_disable", slot.get("slot_from").getAsString().compareTo(now) <= 0 ? 1 : 0);
            slots.add(slot);
        }
        map.put("time", slots);
        return map;
    }

    private Map<String, Object> applyCoupon(Map<String, String> params) {
        String code = need(params, "couponCode");
        double billingAmount = Double.parseDouble(need(params, "billingAmount"));
        for (JsonElement element : catalogue.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (coupon.get("code").getAsString().equalsIgnoreCase(code)) {
                if (billingAmount < coupon.get("minimum").getAsDouble()) {
                    return answer(true, "This coupon needs a bill of at least " + coupon.get("minimum").getAsInt() + ".");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("couponCode", coupon.get("code").getAsString());
                data.put("discount", coupon.get("discount").getAsInt());
                Map<String, Object> map = answer(false, "Coupon applied.");
                map.put("data", data);
                return map;
            }
        }
        return answer(true, "Invalid coupon code.");
    }

    private Map<String, Object> placeOrder(Map<String, String> params, Map<String, Object> user) {
        Map<String, Object> address = null;
        for (Map<String, Object> candidate : addresses(user)) {
            if (String.valueOf(candidate.get("id")).equals(need(params, "addressId"))) {
                address = candidate;
            }
        }
        if (address == null) {
            return answer(true, "Please select a delivery address.");
        }
        JsonArray products = gson.fromJson(need(params, "products"), JsonArray.class);
        if (products.size() == 0) {
            return answer(true, "Your cart is empty.");
        }
        List<Map<String, Object>> orderItems = new ArrayList<>();
        for (JsonElement element : products) {
            JsonObject product = element.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("thumbnail", product.get("image").getAsString());
            item.put("name", product.get("name").getAsString());
            item.put("quantity", product.get("order_quantity").getAsInt());
            item.put("weight", product.get("quantity").getAsInt());
            item.put("unit", product.get("unit").getAsString());
            item.put("price", product.get("order_quantity").getAsInt() * price(product));
            orderItems.add(item);
        }
        Map<String, Object> order = new LinkedHashMap<>();
        int orderId = nextOrderId++;
        order.put("order_id", orderId);
        order.put("dated_on", need(params, "date") + " " + need(params, "slot_from") + " - " + need(params, "slot_to"));
        order.put("address", address.get("address") + ", " + address.get("area") + ", " + address.get("landmark") + " - " + address.get("pincode"));
        order.put("coupon_discount", Double.parseDouble(need(params, "couponDiscount")));
        order.put("shipping", Double.parseDouble(need(params, "shippingCharge")));
        order.put("total", Double.parseDouble(need(params, "orderAmount")));
        order.put("payment_status", need(params, "payMode").equals("online") ? "unpaid" : "cod");
        order.put("orderItems", orderItems);
        order.put("user", user.get("apiKey"));
        orders.add(0, order);
        Map<String, Object> map = answer(false, "Your order is placed.");
        map.put("orderId", orderId);
        return map;
    }

    private Map<String, Object> getOrders(Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if (order.get("user").equals(user.get("apiKey"))) {
                Map<String, Object> copy = new LinkedHashMap<>(order);
                copy.remove("user");
                list.add(copy);
            }
        }
        Map<String, Object> map = answer(false, "");
        map.put("data", list);
        return map;
    }

    /** The payment page: leads to the failure address unless a test allowed this order to pay. */
    private String payment(Map<String, String> params) {
        int orderId = Integer.parseInt(need(params, "orderId"));
        if (payable.remove(orderId)) {
            for (Map<String, Object> order : orders) {
                if (order.get("order_id").equals(orderId)) {
                    order.put("payment_status", "paid");
                }
            }
            return "/paymentSuccess?orderId=" + orderId;
        }
        return "/paymentFailure?orderId=" + orderId;
    }
}
