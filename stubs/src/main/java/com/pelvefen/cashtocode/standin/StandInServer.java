/*
 * STAND-IN: this server stands in for the outside services the app talks to and that cannot be
 * had here. It is not those services and holds none of their code; it is written from what the
 * app sends and reads:
 *  - the Contentful-style content service (https://cdn.contentful.com/spaces/...): the sync API
 *    (initial sync in pages, then delta syncs by sync token), the entries API (content type,
 *    nearest to a location, limit) and the asset files;
 *  - the payments API (https://api.payments.example/devices/...): devices, transactions with one
 *    payment request per payment partner, vouchers;
 *  - the payment partner's till, which pays a payment request by its code (POST /till/pay?code=).
 * Content comes from the data file standin/data.json (and the images in standin/assets/), re-read
 * when it changes; devices, transactions and vouchers live in memory. The app reaches this server
 * when the system property "cashtocode.backend" holds its base URL (CTCApplication maps both
 * origins to it), so the two services are told apart by path: /spaces/..., /devices/...
 */
package com.pelvefen.cashtocode.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class StandInServer {

    /** Items per sync page, small so that the initial sync takes several pages. */
    public static final int PAGE_SIZE = 10;

    private static final String CONTENT_ORIGIN = "https://cdn.contentful.com";
    private static final String DEFAULT_LOCALE = "de";
    /** Field names whose values are links (ids in the data file), as the app's contentful.Field types them. */
    private static final Set<String> LINK_FIELDS = new HashSet<>(Arrays.asList("merchant", "header", "target",
            "icon", "icon_small", "price", "asset", "image", "sector", "brandteasers", "groups", "products",
            "brands", "sectors", "teasers", "offers"));
    /** Payment partners, named as the app's CTCPaymentRequest.PaymentPartner. */
    private static final List<String> PAYMENT_PARTNERS = Arrays.asList("BARZAHLEN", "NAHZAHLEN", "NAHZAHLEN2");
    private static final List<String> DEVICE_FIELDS = Arrays.asList("name", "operatingSystem",
            "operatingSystemVersion", "applicationVersion", "deviceCharacteristics", "language", "region",
            "locale", "timezone", "attribution", "pushToken");
    /** Keys of the product copy a transaction carries, as the app's transaction.ProductCopy reads them. */
    private static final List<String> PRODUCT_COPY_FIELDS = Arrays.asList("id", "sector.id", "sector.title",
            "brand.id", "brand.title", "brand.instructions", "merchant.id", "merchant.title", "group.id",
            "group.title", "group.instructions", "product.id", "product.title", "product.instructions",
            "product.header_asset_id", "product.icon_asset_id", "product.iconSmall_asset_id",
            "product.description1", "product.description2", "product.uvp", "product.currency",
            "product.taxRate", "price.id", "price.grossPrice", "price.netPrice", "price.taxAmount",
            "price.priceText", "market.id", "market.title");
    private static final String CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final ObjectMapper mMapper = new ObjectMapper();
    private final SecureRandom mRandom = new SecureRandom();
    private final URL mDataUrl;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private boolean mVerbose;

    private byte[] mDataBytes;
    private JsonNode mData;

    private final Map<String, ObjectNode> mDevices = new LinkedHashMap<>();
    /** Transactions by id, in creation order; mOwners holds each one's device id. */
    private final Map<String, ObjectNode> mTransactions = new LinkedHashMap<>();
    private final Map<String, String> mOwners = new HashMap<>();
    /** The catalogue price a transaction was created at, for its invoice. */
    private final Map<String, ObjectNode> mPrices = new HashMap<>();
    /** Payment code and voucher id to transaction id. */
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mVouchers = new HashMap<>();
    private final Map<String, Integer> mRequestCounts = new HashMap<>();
    private int mOrderCounter;
    private int mInvoiceCounter;

    private StandInServer(int port, URL dataUrl) throws IOException {
        mDataUrl = dataUrl;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts the server on 127.0.0.1 with the data file on the class path; port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        URL dataUrl = StandInServer.class.getResource("/standin/data.json");
        if (dataUrl == null) {
            throw new IOException("standin/data.json is not on the class path");
        }
        return new StandInServer(port, dataUrl);
    }

    /** Starts the server with another data file (its images in an assets/ folder beside it). */
    public static StandInServer start(int port, Path dataFile) throws IOException {
        return new StandInServer(port, dataFile.toUri().toURL());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = args.length > 1 ? start(port, java.nio.file.Paths.get(args[1])) : start(port);
        server.mVerbose = true;
        System.out.println("Stand-in server on " + server.getBaseUrl()
                + " (run the app with -Dcashtocode.backend=" + server.getBaseUrl() + ")");
        Thread.currentThread().join();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The value for the "cashtocode.backend" setting, e.g. http://127.0.0.1:8080 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The till: pays the payment request with this code and returns its transaction. */
    public synchronized JsonNode pay(String code) {
        try {
            return tillPay(code).deepCopy();
        } catch (Failure e) {
            throw new IllegalArgumentException(e.mStatus + " " + e.getMessage());
        }
    }

    /** The device as stored here, or null. */
    public synchronized JsonNode getDevice(String deviceId) {
        ObjectNode device = mDevices.get(deviceId);
        return device == null ? null : device.deepCopy();
    }

    /** The transaction (with payment requests, invoice and voucher) as stored here, or null. */
    public synchronized JsonNode getTransaction(String transactionId) {
        ObjectNode transaction = mTransactions.get(transactionId);
        return transaction == null ? null : transaction.deepCopy();
    }

    /** How many requests reached a path starting with the given prefix, e.g. "/assets/". */
    public synchronized int getRequestCount(String pathPrefix) {
        int count = 0;
        for (Map.Entry<String, Integer> entry : mRequestCounts.entrySet()) {
            if (entry.getKey().startsWith(pathPrefix)) {
                count += entry.getValue();
            }
        }
        return count;
    }

    // ---- HTTP ----

    /** A reply to a request that created something (201). */
    private static class Created {
        final JsonNode mNode;

        Created(JsonNode node) {
            mNode = node;
        }
    }

    private static class Failure extends Exception {
        final int mStatus;
        final String mId;

        Failure(int status, String id, String message) {
            super(message);
            mStatus = status;
            mId = id;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        int status;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        synchronized (this) {
            mRequestCounts.put(path, mRequestCounts.containsKey(path) ? mRequestCounts.get(path) + 1 : 1);
            try {
                Object result = route(exchange, method, path.split("/"), query(exchange));
                status = result instanceof Created ? 201 : 200;
                if (result instanceof Created) {
                    result = ((Created) result).mNode;
                }
                if (result instanceof byte[]) {
                    body = (byte[]) result;
                    contentType = "image/png";
                } else {
                    body = mMapper.writeValueAsBytes(result);
                }
            } catch (Failure e) {
                status = e.mStatus;
                ObjectNode error = mMapper.createObjectNode();
                if (path.startsWith("/spaces/")) {
                    error.putObject("sys").put("type", "Error").put("id", e.mId);
                } else {
                    error.put("status", e.mStatus).put("error", e.mId);
                }
                error.put("message", e.getMessage());
                body = mMapper.writeValueAsBytes(error);
            } catch (Exception e) {
                status = 500;
                body = mMapper.writeValueAsBytes(mMapper.createObjectNode().put("message", e.toString()));
            }
        }
        if (mVerbose) {
            System.out.println(method + " " + exchange.getRequestURI() + " -> " + status);
        }
        // Every reply, content service included, is labelled application/json (or image/png for
        // asset bytes) here; Contentful's delivery API labels its JSON with its own
        // vendor-specific media type.
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange exchange, String method, String[] p, Map<String, String> query) throws Exception {
        // p[0] is the empty string before the leading '/'
        if (p.length == 4 && "spaces".equals(p[1]) && "GET".equals(method)) {
            checkAccessToken(query);
            if ("sync".equals(p[3])) {
                return sync(p[2], query, exchange);
            } else if ("entries".equals(p[3])) {
                return entries(p[2], query, exchange);
            }
        } else if (p.length == 5 && "assets".equals(p[1]) && "GET".equals(method)) {
            return assetFile(p[2], p[3], p[4]);
        } else if (p.length >= 2 && "devices".equals(p[1])) {
            if (p.length == 2 && "POST".equals(method)) {
                return new Created(registerDevice(readBody(exchange)));
            }
            ObjectNode device = p.length > 2 ? mDevices.get(p[2]) : null;
            if (device == null) {
                throw new Failure(404, "NotFound", "Unknown device");
            }
            if (p.length == 3 && "PUT".equals(method)) {
                return updateDevice(device, readBody(exchange));
            } else if (p.length == 4 && "transactions".equals(p[3]) && "POST".equals(method)) {
                return new Created(createTransaction(p[2], readBody(exchange)));
            } else if (p.length == 4 && "transactions".equals(p[3]) && "GET".equals(method)) {
                return listTransactions(p[2], query.get("id"));
            } else if (p.length == 5 && "transactions".equals(p[3]) && "GET".equals(method)) {
                return transactionOf(p[2], p[4]);
            } else if (p.length == 5 && "vouchers".equals(p[3]) && "POST".equals(method)) {
                return updateVoucher(p[2], p[4], readBody(exchange));
            }
        } else if (p.length == 3 && "till".equals(p[1]) && "pay".equals(p[2]) && "POST".equals(method)) {
            return tillPay(query.get("code"));
        }
        throw new Failure(404, "NotFound", "No such resource: " + method + " " + String.join("/", p));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private ObjectNode readBody(HttpExchange exchange) throws Failure {
        try {
            JsonNode body = mMapper.readTree(IOUtils.toByteArray(exchange.getRequestBody()));
            if (body instanceof ObjectNode) {
                return (ObjectNode) body;
            }
        } catch (IOException e) {
            // falls through to the 400 below
        }
        throw new Failure(400, "BadRequest", "The body must be a JSON object");
    }

    // ---- content service ----

    private static void checkAccessToken(Map<String, String> query) throws Failure {
        if (isEmpty(query.get("access_token"))) {
            throw new Failure(401, "AccessTokenInvalid", "An access token is required");
        }
    }

    /** The data file's content, parsed again whenever the file has changed. */
    private JsonNode data() throws IOException {
        byte[] bytes = IOUtils.toByteArray(mDataUrl);
        if (mData == null || !Arrays.equals(bytes, mDataBytes)) {
            mData = mMapper.readTree(bytes);
            mDataBytes = bytes;
        }
        return mData;
    }

    private JsonNode space(String spaceId) throws Exception {
        JsonNode space = data().path("spaces").get(spaceId);
        if (space == null) {
            throw new Failure(404, "NotFound", "Unknown space " + spaceId);
        }
        return space;
    }

    /** Every entry and asset of the space as the sync API delivers them (all locales), keyed "E:id" / "A:id". */
    private Map<String, ObjectNode> syncItems(String spaceId, String host) throws Exception {
        JsonNode space = space(spaceId);
        Map<String, ObjectNode> items = new LinkedHashMap<>();
        for (JsonNode entry : space.path("entries")) {
            items.put("E:" + entry.path("id").asText(), entryItem(space, entry, null));
        }
        for (JsonNode asset : space.path("assets")) {
            items.put("A:" + asset.path("id").asText(), assetItem(spaceId, asset, null, host));
        }
        return items;
    }

    /** An entry in the service's shape; locale null keeps every locale, else fields hold that locale's value. */
    private ObjectNode entryItem(JsonNode space, JsonNode entry, String locale) {
        ObjectNode item = mMapper.createObjectNode();
        ObjectNode sys = item.putObject("sys").put("type", "Entry").put("id", entry.path("id").asText());
        sys.set("contentType", link("ContentType", entry.path("contentType").asText()));
        if (locale != null) {
            sys.put("locale", locale);
        }
        ObjectNode fields = item.putObject("fields");
        Iterator<Map.Entry<String, JsonNode>> it = entry.path("fields").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> field = it.next();
            ObjectNode values = mMapper.createObjectNode();
            Iterator<Map.Entry<String, JsonNode>> perLocale = field.getValue().fields();
            while (perLocale.hasNext()) {
                Map.Entry<String, JsonNode> value = perLocale.next();
                values.set(value.getKey(), LINK_FIELDS.contains(field.getKey()) ? links(space, value.getValue()) : value.getValue());
            }
            if (locale == null) {
                fields.set(field.getKey(), values);
            } else if (values.has(locale) || values.has(DEFAULT_LOCALE)) {
                fields.set(field.getKey(), values.has(locale) ? values.get(locale) : values.get(DEFAULT_LOCALE));
            }
        }
        return item;
    }

    private JsonNode links(JsonNode space, JsonNode ids) {
        if (ids.isArray()) {
            ArrayNode list = mMapper.createArrayNode();
            for (JsonNode id : ids) {
                list.add(links(space, id));
            }
            return list;
        }
        boolean asset = false;
        for (JsonNode candidate : space.path("assets")) {
            asset |= ids.asText().equals(candidate.path("id").asText());
        }
        return link(asset ? "Asset" : "Entry", ids.asText());
    }

    private ObjectNode link(String linkType, String id) {
        ObjectNode link = mMapper.createObjectNode();
        link.putObject("sys").put("type", "Link").put("linkType", linkType).put("id", id);
        return link;
    }

    /** An asset whose file url points back at this server, e.g. //127.0.0.1:8080/assets/space/id/file.png */
    private ObjectNode assetItem(String spaceId, JsonNode asset, String locale, String host) {
        String id = asset.path("id").asText();
        // The file object holds only url and a fixed contentType of image/png for every asset.
        // Contentful's file object also carries fileName and details such as size and image
        // dimensions, and the asset's real content type.
        ObjectNode file = mMapper.createObjectNode()
                .put("url", "//" + host + "/assets/" + spaceId + "/" + id + "/" + asset.path("file").asText())
                .put("contentType", "image/png");

        ObjectNode item = mMapper.createObjectNode();
        item.putObject("sys").put("type", "Asset").put("id", id);
        ObjectNode fields = item.putObject("fields");
        for (String name : Arrays.asList("title", "description")) {
            JsonNode values = asset.get(name);
            if (values != null) {
                fields.set(name, locale == null ? values : values.has(locale) ? values.get(locale) : values.get(DEFAULT_LOCALE));
            }
        }
        if (locale == null) {
            fields.putObject("file").set(DEFAULT_LOCALE, file);
        } else {
            fields.set("file", file);
        }
        return item;
    }

    /**
     * Sync API. A sync token holds the state the client has (each item's key and a checksum of its
     * content) and, for a page token, the offset into the changes still to deliver; so it keeps
     * working across restarts of this server. Changes are new or changed items and deletions.
     */
    private ObjectNode sync(String spaceId, Map<String, String> query, HttpExchange exchange) throws Exception {
        // The sync token here carries the client's whole known state, compressed: the offset plus
        // each item's key and checksum. Contentful's tokens instead point at state the service
        // keeps. A type parameter, which Contentful accepts on the initial sync to limit items to
        // entries, assets or deletions, is ignored here, so every change is always delivered.
        Map<String, ObjectNode> items = syncItems(spaceId, host(exchange));
        Map<String, String> known = new LinkedHashMap<>();
        int offset = 0;
        if ("true".equals(query.get("initial"))) {
            offset = 0;
        } else if (query.containsKey("sync_token")) {
            String[] lines = decodeToken(query.get("sync_token"));
            offset = Integer.parseInt(lines[0]);
            for (int i = 1; i < lines.length; i++) {
                int eq = lines[i].lastIndexOf('=');
                known.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
            }
        } else {
            throw new Failure(400, "BadRequest", "initial=true or sync_token is required");
        }

        Map<String, String> current = new LinkedHashMap<>();
        List<ObjectNode> changes = new ArrayList<>();
        for (Map.Entry<String, ObjectNode> item : items.entrySet()) {
            CRC32 crc = new CRC32();
            crc.update(mMapper.writeValueAsBytes(item.getValue()));
            String checksum = Long.toHexString(crc.getValue());
            current.put(item.getKey(), checksum);
            if (!checksum.equals(known.get(item.getKey()))) {
                changes.add(item.getValue());
            }
        }
        for (String key : known.keySet()) {
            if (!current.containsKey(key)) {
                ObjectNode deleted = mMapper.createObjectNode();
                deleted.putObject("sys").put("type", key.startsWith("A:") ? "DeletedAsset" : "DeletedEntry")
                        .put("id", key.substring(2));
                changes.add(deleted);
            }
        }

        ObjectNode response = mMapper.createObjectNode();
        response.putObject("sys").put("type", "Array");
        ArrayNode page = response.putArray("items");
        for (int i = offset; i < Math.min(offset + PAGE_SIZE, changes.size()); i++) {
            page.add(changes.get(i));
        }
        String syncUrl = CONTENT_ORIGIN + "/spaces/" + spaceId + "/sync?sync_token=";
        if (offset + PAGE_SIZE < changes.size()) {
            response.put("nextPageUrl", syncUrl + encodeToken(offset + PAGE_SIZE, known));
        } else {
            response.put("nextSyncUrl", syncUrl + encodeToken(0, current));
        }
        return response;
    }

    private static String encodeToken(int offset, Map<String, String> state) {
        StringBuilder text = new StringBuilder().append(offset);
        for (Map.Entry<String, String> entry : state.entrySet()) {
            text.append('\n').append(entry.getKey()).append('=').append(entry.getValue());
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(text.toString().getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    private static String[] decodeToken(String token) throws Failure {
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(Base64.getUrlDecoder().decode(token));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated");
                }
                out.write(buffer, 0, n);
            }
            inflater.end();
            String[] lines = new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n");
            Integer.parseInt(lines[0]);
            for (int i = 1; i < lines.length; i++) {
                if (lines[i].lastIndexOf('=') < 2) {
                    throw new DataFormatException("bad line");
                }
            }
            return lines;
        } catch (IllegalArgumentException | DataFormatException e) {
            throw new Failure(400, "BadRequest", "Invalid sync token");
        }
    }

    /** Entries API: entries of a content type, optionally nearest first to fields.location[near]=lat,lon. */
    private ObjectNode entries(String spaceId, Map<String, String> query, HttpExchange exchange) throws Exception {
        JsonNode space = space(spaceId);
        String locale = isEmpty(query.get("locale")) ? DEFAULT_LOCALE : query.get("locale");
        String contentType = query.get("content_type");
        int limit;
        try {
            limit = isEmpty(query.get("limit")) ? 100 : Integer.parseInt(query.get("limit"));
        } catch (NumberFormatException e) {
            limit = -1;
        }
        if (limit < 0 || limit > 1000) {
            throw new Failure(400, "BadRequest", "limit must be 0..1000");
        }
        double[] near = null;
        String nearField = null;
        for (String name : query.keySet()) {
            if (name.startsWith("fields.") && isEmpty(contentType)) {
                throw new Failure(400, "InvalidQuery", "A field query needs content_type");
            }
            if (name.startsWith("fields.") && name.endsWith("[near]")) {
                String[] latLon = query.get(name).split(",");
                try {
                    near = new double[] {Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])};
                } catch (RuntimeException e) {
                    throw new Failure(400, "InvalidQuery", "near needs lat,lon");
                }
                nearField = name.substring("fields.".length(), name.length() - "[near]".length());
            }
        }

        List<ObjectNode> found = new ArrayList<>();
        final Map<ObjectNode, Double> distances = new HashMap<>();
        for (JsonNode entry : space.path("entries")) {
            if (contentType != null && !contentType.equals(entry.path("contentType").asText())) {
                continue;
            }
            ObjectNode item = entryItem(space, entry, locale);
            if (near != null) {
                JsonNode location = item.path("fields").path(nearField);
                if (!location.has("lat") || !location.has("lon")) {
                    continue;
                }
                distances.put(item, distance(near[0], near[1], location.get("lat").asDouble(), location.get("lon").asDouble()));
            }
            found.add(item);
        }
        if (near != null) {
            Collections.sort(found, (a, b) -> Double.compare(distances.get(a), distances.get(b)));
        }

        ObjectNode response = mMapper.createObjectNode();
        response.putObject("sys").put("type", "Array");
        // skip is always reported as 0 here, and skip and order parameters are ignored, whereas
        // Contentful pages by skip and echoes it. No includes object is ever added, so links stay
        // unresolved; Contentful's entries response resolves linked entries and assets into
        // includes, one level deep by default.
        response.put("total", found.size()).put("skip", 0).put("limit", limit);
        ArrayNode items = response.putArray("items");
        for (ObjectNode item : found.subList(0, Math.min(limit, found.size()))) {
            // the point of sale's icon goes along as a plain URL, the form the app's POS reads
            String iconId = item.path("fields").path("icon").path("sys").path("id").asText();
            for (JsonNode asset : space.path("assets")) {
                if (iconId.equals(asset.path("id").asText())) {
                    ((ObjectNode) item.get("fields")).put("iconUrl",
                            "http:" + assetItem(spaceId, asset, locale, host(exchange)).path("fields").path("file").path("url").asText());
                }
            }
            items.add(item);
        }
        return response;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private byte[] assetFile(String spaceId, String assetId, String fileName) throws Exception {
        for (JsonNode asset : space(spaceId).path("assets")) {
            if (assetId.equals(asset.path("id").asText()) && fileName.equals(asset.path("file").asText())) {
                return IOUtils.toByteArray(new URL(mDataUrl, "assets/" + fileName));
            }
        }
        throw new Failure(404, "NotFound", "Unknown asset file");
    }

    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return isEmpty(host) ? "127.0.0.1:" + getPort() : host;
    }

    // ---- payments API ----

    private ObjectNode registerDevice(ObjectNode body) {
        ObjectNode device = mMapper.createObjectNode();
        device.put("id", UUID.randomUUID().toString());
        device.put("supportId", randomCode(8, 0));
        copyFields(body, device);
        mDevices.put(device.get("id").asText(), device);
        return device;
    }

    /** A PUT replaces the device's fields; id and support id stay as given out. */
    private ObjectNode updateDevice(ObjectNode device, ObjectNode body) {
        for (String field : DEVICE_FIELDS) {
            device.remove(field);
        }
        copyFields(body, device);
        return device;
    }

    private static void copyFields(ObjectNode from, ObjectNode to) {
        for (String field : DEVICE_FIELDS) {
            if (from.hasNonNull(field)) {
                to.set(field, from.get(field));
            }
        }
    }

    /**
     * A transaction for the posted product: its product copy, and one pending payment request per
     * payment partner, each with its own EAN-13 code. A product that the catalogue does not hold,
     * or holds at another price, is a conflict (409): the app's content is out of date.
     */
    private ObjectNode createTransaction(String deviceId, ObjectNode body) throws Exception {
        JsonNode product = body.get("product");
        if (product == null || !product.isObject() || !product.hasNonNull("product.id")) {
            throw new Failure(400, "BadRequest", "A product is required");
        }
        ObjectNode price = cataloguePrice(product.get("product.id").asText());
        if (price == null || !price.path("id").asText().equals(product.path("price.id").asText())
                || Math.abs(price.path("grossPrice").asDouble() - product.path("price.grossPrice").asDouble(-1)) > 0.001) {
            throw new Failure(409, "Conflict", "The product or its price has changed");
        }

        String id = UUID.randomUUID().toString();
        ObjectNode transaction = mMapper.createObjectNode();
        transaction.put("id", id);
        transaction.put("state", "IN_PROGRESS");
        transaction.put("orderId", String.format(Locale.US, "%08d", ++mOrderCounter));
        ArrayNode requests = transaction.putArray("paymentRequests");
        for (String partner : PAYMENT_PARTNERS) {
            String code = newPaymentCode();
            mCodes.put(code, id);
            requests.addObject().put("id", UUID.randomUUID().toString()).put("paymentPartner", partner)
                    .put("code", code).put("transactionId", id).put("state", "PENDING");
        }
        ObjectNode copy = transaction.putObject("product");
        for (String field : PRODUCT_COPY_FIELDS) {
            if (product.hasNonNull(field)) {
                copy.set(field, product.get(field));
            }
        }
        mTransactions.put(id, transaction);
        mOwners.put(id, deviceId);
        mPrices.put(id, price);
        return transaction;
    }

    /** The price of a product in the catalogue (id, grossPrice, netPrice, taxAmount, taxRate, currency), or null. */
    private ObjectNode cataloguePrice(String productId) throws IOException {
        for (JsonNode space : data().path("spaces")) {
            for (JsonNode product : space.path("entries")) {
                if (productId.equals(product.path("id").asText()) && "product".equals(product.path("contentType").asText())) {
                    String priceId = first(product.path("fields").path("price")).asText();
                    for (JsonNode price : space.path("entries")) {
                        if (priceId.equals(price.path("id").asText())) {
                            JsonNode fields = price.path("fields");
                            return mMapper.createObjectNode().put("id", priceId)
                                    .put("grossPrice", first(fields.path("grossPrice")).asDouble())
                                    .put("netPrice", first(fields.path("netPrice")).asDouble())
                                    .put("taxAmount", first(fields.path("taxAmount")).asDouble())
                                    .put("taxRate", first(product.path("fields").path("taxRate")).asDouble())
                                    .put("currency", first(product.path("fields").path("currency")).asText());
                        }
                    }
                }
            }
        }
        return null;
    }

    private static JsonNode first(JsonNode perLocale) {
        return perLocale.has(DEFAULT_LOCALE) ? perLocale.get(DEFAULT_LOCALE) : perLocale.elements().hasNext() ? perLocale.elements().next() : perLocale;
    }

    private ArrayNode listTransactions(String deviceId, String ids) {
        Set<String> wanted = ids == null ? null : new HashSet<>(Arrays.asList(ids.split(",")));
        ArrayNode list = mMapper.createArrayNode();
        for (ObjectNode transaction : mTransactions.values()) {
            String id = transaction.get("id").asText();
            if (deviceId.equals(mOwners.get(id)) && (wanted == null || wanted.contains(id))) {
                list.add(transaction);
            }
        }
        return list;
    }

    private ObjectNode transactionOf(String deviceId, String transactionId) throws Failure {
        ObjectNode transaction = mTransactions.get(transactionId);
        if (transaction == null || !deviceId.equals(mOwners.get(transactionId))) {
            throw new Failure(404, "NotFound", "Unknown transaction");
        }
        return transaction;
    }

    /** Stores the voucher state the app sends; redeemedAt follows it. */
    private ObjectNode updateVoucher(String deviceId, String voucherId, ObjectNode body) throws Failure {
        String transactionId = mVouchers.get(voucherId);
        if (transactionId == null || !deviceId.equals(mOwners.get(transactionId))) {
            throw new Failure(404, "NotFound", "Unknown voucher");
        }
        String state = body.path("state").asText();
        if (!"REDEEMED".equals(state) && !"UNREDEEMED".equals(state)) {
            throw new Failure(400, "BadRequest", "state must be REDEEMED or UNREDEEMED");
        }
        ObjectNode voucher = (ObjectNode) mTransactions.get(transactionId).get("voucher");
        if ("REDEEMED".equals(state) && !"REDEEMED".equals(voucher.path("state").asText())) {
            voucher.put("redeemedAt", format(Calendar.getInstance()));
        } else if ("UNREDEEMED".equals(state)) {
            voucher.remove("redeemedAt");
        }
        voucher.put("state", state);
        return voucher;
    }

    // ---- the payment partner's till ----

    /**
     * Pays the pending payment request with this code: it turns PAID and the transaction's other
     * requests EXPIRED; the transaction turns SUCCESS with an invoice and an unredeemed voucher.
     */
    private ObjectNode tillPay(String code) throws Failure {
        String transactionId = code == null ? null : mCodes.get(code);
        if (transactionId == null) {
            throw new Failure(404, "NotFound", "Unknown code");
        }
        ObjectNode transaction = mTransactions.get(transactionId);
        if (!"IN_PROGRESS".equals(transaction.path("state").asText())) {
            throw new Failure(409, "Conflict", "The transaction is " + transaction.path("state").asText());
        }
        for (JsonNode request : transaction.get("paymentRequests")) {
            ((ObjectNode) request).put("state", code.equals(request.path("code").asText()) ? "PAID" : "EXPIRED");
        }
        ObjectNode price = mPrices.get(transactionId);
        Calendar now = Calendar.getInstance();
        transaction.put("state", "SUCCESS");
        transaction.putObject("invoice")
                .put("id", UUID.randomUUID().toString())
                .put("invoiceNumber", String.format(Locale.US, "RE-%d-%06d", now.get(Calendar.YEAR), ++mInvoiceCounter))
                .put("currency", price.path("currency").asText())
                .put("grossPrice", price.path("grossPrice").asDouble())
                .put("netPrice", price.path("netPrice").asDouble())
                .put("taxAmount", price.path("taxAmount").asDouble())
                .put("taxRate", price.path("taxRate").asDouble())
                .put("purchasedAt", format(now));
        Calendar validUntil = (Calendar) now.clone();
        validUntil.add(Calendar.YEAR, 1);
        String voucherId = UUID.randomUUID().toString();
        transaction.putObject("voucher")
                .put("id", voucherId)
                .put("code", randomCode(16, 4))
                .put("state", "UNREDEEMED")
                .put("validUntil", format(validUntil));
        mVouchers.put(voucherId, transactionId);
        return transaction;
    }

    /** A fresh 13-digit code with a valid EAN-13 check digit (prefix 2: for in-store use). */
    private String newPaymentCode() {
        String code;
        do {
            StringBuilder digits = new StringBuilder("2");
            while (digits.length() < 12) {
                digits.append(mRandom.nextInt(10));
            }
            int sum = 0;
            for (int i = 0; i < 12; i++) {
                sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            }
            code = digits.append((10 - sum % 10) % 10).toString();
        } while (mCodes.containsKey(code));
        return code;
    }

    /** Random letters and digits, grouped by '-' every groupSize characters (0: no groups). */
    private String randomCode(int length, int groupSize) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (groupSize > 0 && i > 0 && i % groupSize == 0) {
                code.append('-');
            }
            code.append(CODE_ALPHABET.charAt(mRandom.nextInt(CODE_ALPHABET.length())));
        }
        return code.toString();
    }

    /** Dates as the app parses them (TimeUtils): 2015-03-01T12:00:00.000+0100 */
    private static String format(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        return format.format(calendar.getTime());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
