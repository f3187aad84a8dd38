// Stand-in for the accounting server's JSON API (SERVER_BASE_URL + endpoint name), the iCredit card gateway and the versions server (Store.svc).
package accounting;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Data in memory, seeded from /accounting/seed.json; every reply is HTTP 200 with the envelope its caller parses. */
public class AccountingServer {
    /**
     * Used by newDocument: when prices exclude VAT, 100 taxable gives 17 VAT; when they include
     * it, 117 taxable gives 117 - 117/1.17 = 17. It is also printed as vat_percent "17".
     */
    static final double VAT = 0.17;
    /**
     * DAY is the format of every date this server writes; TIME is the format of appointment start
     * and end times.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy"), TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * These paths go to legacy(), which checks "Token" instead of api_token. Only
     * ContactPersonList, AttachmentsFiles, ServiceCallsList and GetImageList get a list added; the
     * rest answer with the error block alone.
     */
    static final List<String> LEGACY = Arrays.asList("ContactPersonList", "AttachmentsFiles", "BankList", "ActivityList", "ActivityDelete",
            "ServiceCallsList", "ServiceCallsTypesList", "ServiceCallUpdate", "ServiceCallDelete", "Information", "GetImageList", "Inventory");
    /**
     * The only request fields that Customer.New/Update and Item.New/Update copy into a record; any
     * other field in the request is ignored.
     */
    static final String[] CUSTOMER_KEYS = {"first_name", "last_name", "address", "city", "id_number", "customer_type", "zipcode", "agent_id",
            "price_list_id", "email", "phone", "phone2", "fax", "comments", "paying_customer_id", "vat_number", "exempt_vat"},
            ITEM_KEYS = {"item_name", "barcode", "item_part_num", "item_group_id", "sale_nis", "cost_nis", "item_extended_description", "location"};
    /** Document type names as the app's printers and ledger read them (Constants.printPriceByDocType). */
    static final Map<Integer, String> TYPE_NAMES = Map.of(1, "חשבונית מס", 2, "חשבונית מס קבלה", 3, "חשבונית מס זיכוי", 4, "תעודת משלוח",
            5, "תעודת החזרה", 6, "הצעת מחיר", 7, "הזמנה", 8, "חשבון חיוב", 999, "ת.משלוח בין מחסנים");
    /**
     * copy() turns these fields into numbers: "12.0" is stored as 12, and a value that does not
     * parse, such as "abc", is skipped, so the old value stays.
     */
    static final List<String> NUMERIC = Arrays.asList("id_number", "customer_type", "price_list_id", "paying_customer_id", "vat_number", "item_group_id", "sale_nis", "cost_nis");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * The seed JSON, changed in place by New/Update calls; items, customers and appointments live
     * in it.
     */
    private final JsonObject db;
    /**
     * These start empty and are filled by replaying the seed's documents and receipts through
     * newDocument/newReceipt, so seeded records get totals, numbers and links just as new ones do.
     */
    private final JsonArray docs = new JsonArray(), receipts = new JsonArray();
    /**
     * Uploaded images, keyed by the name sent in the first 20 bytes of the upload.
     */
    private final Map<String, byte[]> pictures = new HashMap<>();

    /**
     * The code goes into the envelope's error_code; the HTTP status is still 200. Codes used
     * include 401, 404, 500, 204 and -10.
     */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /**
     * Order matters: db must be loaded before seeding, and http must be created first because
     * newDocument calls url(), which reads the bound port. A seed document that fails throws out
     * of the constructor.
     */
    private AccountingServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(AccountingServer.class.getResourceAsStream("/accounting/seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        // Bound to loopback only; port 0 lets the system pick a free port, which url() reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (JsonObject d : arr("documents")) newDocument(d);
        for (JsonObject r : arr("receipts")) newReceipt(r);
        // One context for every path; handle() dispatches on the first path segment.
        http.createContext("/", this::handle);
        // Requests may arrive on several pool threads, but handle() locks the server, so data is
        // touched by one request at a time.
        http.setExecutor(pool);
        http.start();
    }

    public static AccountingServer start(int port) throws IOException { return new AccountingServer(port); }

    /** Base for SERVER_BASE_URL; its path part keeps "base + /Name" (a double slash) a valid request URI. */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/"; }

    /**
     * stop(0) does not wait for exchanges in progress, and shutdownNow interrupts the pool's
     * threads.
     */
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        // Headless mode lets BufferedImage and ImageIO in picture() run without a display.
        System.setProperty("java.awt.headless", "true");
        // With no argument the port is 0, so the printed URL shows which port was chosen.
        System.out.println("Accounting stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private void handle(HttpExchange x) throws IOException {
        // Collapses repeated slashes, then drops a leading "/" or "/api/". For example,
        // "/api//Item.List" becomes "Item.List", and "/getItemPic/12" becomes ["getItemPic",
        // "12"].
        String[] seg = x.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/(api/)?", "").split("/");
        byte[] in = x.getRequestBody().readAllBytes();
        JsonObject out;
        try {
            // Every read and write of db, docs, receipts and pictures happens inside this lock.
            synchronized (this) {
                switch (seg[0]) {
                    case "getItemPic": case "GetImage": case "GetBpCardImage":
                        // An uploaded picture is served as JPEG; otherwise a generated PNG for
                        // that code is sent.
                        byte[] pic = pictures.get(seg[seg.length - 1]);
                        send(x, pic != null ? "image/jpeg" : "image/png", pic != null ? pic : picture(seg[seg.length - 1])); return;
                    case "UploadPhoto": case "UploadBPPhoto":
                        // The first up to 20 bytes are the picture's name, with NULs removed and
                        // spaces trimmed, and the rest is the image. A body shorter than 20 bytes
                        // is all name, which leaves an empty image.
                        int h = Math.min(20, in.length);
                        pictures.put(new String(in, 0, h, StandardCharsets.US_ASCII).replace("\0", "").trim(), Arrays.copyOfRange(in, h, in.length));
                        send(x, "text/plain", new byte[0]); return;
                    case "UploadAttachedToDocument": case "UploadAttachedToReceipt":
                        // Attachments are acknowledged and not stored.
                        send(x, "application/json", "{\"ErrorCode\":0}".getBytes()); return;
                    case "doc": case "docs": case "rcpt": case "DocumentPDF":
                        send(x, "application/pdf", pdf(seg)); return;
                    // store() writes its own reply, including a 404 for a missing file.
                    case "Store.svc": store(x, seg, in); return;
                }
                // An empty body counts as {}; a body that is not a JSON object throws and ends up
                // as a 500 envelope.
                JsonObject q = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Card charges and legacy calls skip the api_token check; every other method needs
                // a non-empty api_token, whose value is not checked further.
                if (seg[0].equals("iCredit")) out = charge(q);
                else if (LEGACY.contains(seg[0])) out = legacy(seg[0], q);
                else try {
                    if (str(q, "api_token").isEmpty()) throw new Fail(401, "Missing api_token");
                    out = envelope(0, "", api(seg[0], q));
                } catch (Fail f) {
                    out = envelope(f.code, f.getMessage(), null);
                }
            }
        } catch (Exception e) {
            // Catches anything else, including a Fail thrown while building a picture or PDF, and
            // answers with a 500 JSON envelope.
            out = envelope(500, "Server error: " + e, null);
        }
        send(x, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body, which an empty upload reply needs.
        x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = x.getResponseBody()) { os.write(body); }
    }

    /** {error_code, client_message, debug_message, data}; errors also carry Error.ErrorCode/ErrorMessage. */
    private static JsonObject envelope(int code, String msg, JsonElement data) {
        // Success is error_code 0, with no Error block.
        JsonObject o = obj("error_code", code, "client_message", msg, "debug_message", msg);
        if (data != null) o.add("data", data);
        if (code != 0) o.add("Error", obj("ErrorCode", code, "ErrorMessage", msg));
        return o;
    }

    private JsonElement api(String m, JsonObject q) {
        // add is true for *.New methods, which create a record, and false for *.Update, which
        // finds an existing one.
        boolean add = m.endsWith(".New");
        JsonArray a = new JsonArray();
        switch (m) {
            case "Company.Details": return db.get("company");
            case "Item.Groups": return obj("item_group_list", db.get("item_groups"));
            case "Item.List":
                // same() compares as ids, so a group sent as "3" matches a stored 3.0.
                for (JsonObject it : arr("items")) if (!q.has("item_group_id") || same(q, it, "item_group_id")) a.add(itemOut(it));
                return obj("item_list", a);
            case "Item.New": case "Item.Update": {
                // A new item starts with an empty stock map; an update fails with 500 when item_id
                // is unknown.
                JsonObject it = add ? obj("stock", new JsonObject()) : find(arr("items"), "item_id", str(q, "item_id"), "Item");
                if (add && str(q, "item_name").isEmpty()) throw new Fail(500, "Item name is required");
                copy(q, it, ITEM_KEYS);
                // An update answers with an empty data object.
                if (!add) return new JsonObject();
                it.addProperty("item_id", nextId(arr("items"), "item_id"));
                // The request's opening quantity goes into the first storage; with no quantity
                // that store is set to 0.
                move(it, firstStore(), num(q, "quantity"));
                arr("items").add(it);
                return obj("item_id", it.get("item_id"));
            }
            case "Item.Quantity": return obj("quantity", stock(find(arr("items"), "item_id", str(q, "item_id"), "Item")));
            case "Item.Details": {
                JsonObject it = find(arr("items"), "item_id", str(q, "item_id"), "Item"), o = itemOut(it);
                // avitem is the stock over all stores, truncated to an int; storage_id is always
                // the first store.
                return merge(o, obj("avitem", (int) stock(it), "storage_id", Integer.parseInt(firstStore()), "cost_mtc", num(it, "cost_nis")));
            }
            case "Item.StorageReport":
                // One row per item and store; each end of a range is applied only when sent as a
                // number.
                for (JsonObject it : arr("items"))
                    if (inRange(q, "from_item_id", "to_item_id", num(it, "item_id")))
                        for (Map.Entry<String, JsonElement> s : it.getAsJsonObject("stock").entrySet())
                            if (inRange(q, "from_storage_id", "to_storage_id", Double.parseDouble(s.getKey())))
                                a.add(obj("item_id", it.get("item_id"), "item_name", it.get("item_name"), "quantity", s.getValue(), "storage_id", Integer.parseInt(s.getKey())));
                return obj("item_storage_report", a);
            case "Item.History":
                // Only invoices, invoice-receipts and delivery notes (types 1, 2, 4) count. The
                // customer must exist, or the request fails with 500.
                for (JsonObject d : docsOf(customer(q)))
                    if (Arrays.asList(1, 2, 4).contains((int) num(d, "document_type")))
                        for (JsonObject l : objs(d.getAsJsonArray("items")))
                            a.add(obj("customer_id", d.get("customer_id"), "document_type", d.get("document_type"), "document_number", d.get("document_number"),
                                    "document_date", d.get("document_date"), "item_id", l.get("item_id"), "quantity", l.get("quantity"), "price_nis", l.get("price_nis"),
                                    "bruto_price_nis", l.get("bruto_price_nis"), "discount_percent", l.get("discount")));
                return obj("purchase_history", a);
            case "Customer.List":
                for (JsonObject c : arr("customers")) if (!q.has("customer_type") || same(q, c, "customer_type")) a.add(c);
                return obj("customer_list", a);
            case "Customer.New": case "Customer.Update": {
                JsonObject c = add ? new JsonObject() : customer(q);
                // Fails only when both last_name and first_name are empty.
                if (add && (str(q, "last_name") + str(q, "first_name")).isEmpty()) throw new Fail(500, "Customer name is required");
                copy(q, c, CUSTOMER_KEYS);
                // Stored as street, which head() reads back as customer_address.
                if (c.has("address")) c.add("street", c.remove("address"));
                if (!add) return new JsonObject();
                c.addProperty("customer_id", nextId(arr("customers"), "customer_id"));
                arr("customers").add(c);
                return obj("customer_id", c.get("customer_id"));
            }
            case "Customer.Balance": return obj("balance", balance(customer(q)));
            case "Customer.Obligo": {
                // balance + delivery notes not yet invoiced + checks not yet due
                JsonObject c = customer(q);
                double o = balance(c);
                // For example, a balance of 500, an open delivery note of 200 and a check of 300
                // due next month give 1000.
                for (JsonObject d : docsOf(c)) if (num(d, "document_type") == 4 && !d.get("closed").getAsBoolean()) o += num(d, "document_total");
                for (JsonObject r : objs(receipts))
                    if (same(r, c, "customer_id")) for (JsonObject p : objs(r.getAsJsonArray("payments"))) {
                        LocalDate due = date(str(p, "due_date"));
                        // Only checks (payment_type 1) count. A due date that does not parse
                        // counts as not pending.
                        if (num(p, "payment_type") == 1 && due != null && due.isAfter(LocalDate.now())) o += num(p, "amount");
                    }
                return obj("obligo_value", r2(o));
            }
            case "Customer.JournalReport": return obj("customer_journal", journal(customer(q)));
            // Takes the whole request, not a customer, because with no customer_id it runs over
            // all customers.
            case "Customer.OpenDocuments": return obj("open_documents", openDocuments(q));
            case "Customer.TypeList": return obj("customer_type_list", db.get("customer_types"));
            case "Currency.List": return obj("currency_list", db.get("currencies"));
            case "Storage.List": return obj("storage_list", db.get("storages"));
            case "PriceList.List": return obj("price_list_list", db.get("price_lists"));
            case "PriceList.Items":
                for (JsonObject p : arr("price_lists"))
                    if (!q.has("price_list_id") || same(q, p, "price_list_id"))
                        for (JsonObject it : arr("items")) {
                            if (q.has("item_id") && !same(q, it, "item_id")) continue;
                            // For example, sale_nis 100 with a 15% discount gives 85.0.
                            double disc = num(p, "discount_percent"), price = r2(num(it, "sale_nis") * (1 - disc / 100));
                            a.add(obj("price_list_id", p.get("price_list_id"), "item_id", it.get("item_id"), "price_nis", price, "currency_id", 1, "price_mtc", price,
                                    "original_price_nis", it.get("sale_nis"), "original_price_mtc", it.get("sale_nis"), "discount_percent", disc, "quantity", stock(it)));
                        }
                // No matching list and item gives code 204 inside the envelope, still with HTTP
                // 200.
                if (a.size() == 0) throw new Fail(204, "No prices for this request");
                return obj("price_list_items", a);
            case "Document.New": return newDocument(q);
            case "Document.List": return obj("document_list", listed(docs, q, "document"));
            case "Document.Details": { // the type by name, as the printers print and match it
                // Works on a copy, so the stored numeric type stays intact. A type missing from
                // TYPE_NAMES is written as null.
                JsonObject d = doc(str(q, "document_type"), str(q, "document_number")).deepCopy();
                d.addProperty("document_type", TYPE_NAMES.get((int) num(d, "document_type")));
                return d;
            }
            case "Document.Copy": {
                JsonObject d = doc(str(q, "document_type"), str(q, "document_number"));
                return obj("document_link", d.get("document_link"), "document_type", d.get("document_type"), "document_number", d.get("document_number"));
            }
            case "Document.Copies": {
                StringJoiner j = new StringJoiner("_");
                for (JsonObject e : objs(q.getAsJsonArray("document_list"))) {
                    JsonObject d = doc(str(e, "document_type"), str(e, "document_number"));
                    // For example, entries for 1/1001 and 4/4003 give "docs/1-1001_4-4003.pdf",
                    // which pdf() splits back apart. Any unknown entry fails the whole call with
                    // 404.
                    j.add(str(d, "document_type") + "-" + str(d, "document_number"));
                }
                return obj("document_link", url() + "docs/" + j + ".pdf");
            }
            case "Document.TypeList": return obj("document_type_list", db.get("document_types"));
            case "Receipt.New": return newReceipt(q);
            case "Receipt.List": return obj("receipt_list", listed(receipts, q, "receipt"));
            case "Receipt.Details": { // payment types by name (index = code), as the printers compare them
                JsonObject r = find(objs(receipts), "receipt_number", str(q, "receipt_number"), "Receipt").deepCopy();
                String[] names = {"", "שיק", "", "מזומן", "כרטיס אשראי", "תשלומים", "קרדיט", "", "", "העברה בנקאית"};
                // Codes 0 to 9 map by index; a code outside that range throws, which becomes a 500
                // envelope.
                for (JsonObject p : objs(r.getAsJsonArray("payments"))) p.addProperty("payment_type", names[(int) num(p, "payment_type")]);
                r.addProperty("receipt_type", "קבלה");
                return r;
            }
            case "Receipt.Copy": return obj("document_link", find(objs(receipts), "receipt_number", str(q, "receipt_number"), "Receipt").get("document_link"));
            case "Appointment.New": case "Appointment.Update": {
                JsonObject p = add ? new JsonObject() : find(arr("appointments"), "appointment_id", str(q, "appointment_id"), "Appointment");
                // Fails with 500 when the customer is unknown; appointment fields are copied as
                // sent, without numeric conversion.
                customer(q);
                copy(q, p, new String[]{"customer_id", "start_time", "start_date", "duration", "crm_user_id", "address", "description"});
                // An update answers with status 1 and no id.
                if (!add) return obj("status", 1);
                p.addProperty("appointment_id", nextId(arr("appointments"), "appointment_id"));
                arr("appointments").add(p);
                return obj("appointment_id", p.get("appointment_id"));
            }
            case "Appointment.List":
                for (JsonObject p : arr("appointments")) {
                    // A crm_user_id above 0 limits the list to that user.
                    if (num(q, "crm_user_id") > 0 && num(q, "crm_user_id") != num(p, "crm_user_id")) continue;
                    JsonObject o = p.deepCopy();
                    try {
                        // For example, a start at 09:30 with duration 90 ends at 11:00; 23:30 plus
                        // 60 ends at 00:30 on the next day.
                        LocalDateTime end = date(str(p, "start_date")).atTime(LocalTime.parse(str(p, "start_time"), TIME)).plusMinutes((long) num(p, "duration"));
                        merge(o, obj("end_date", end.format(DAY), "end_time", end.format(TIME)));
                    } catch (RuntimeException e) { /* start not in dd/MM/yyyy HH:mm: no end given */ }
                    a.add(o);
                }
                // The list is returned bare, not wrapped in a named field.
                return a;
        }
        throw new Fail(404, "Unknown method " + m);
    }

    /** Documents or receipts filtered by the request's customer, type and agent ranges and date range (lines left out). */
    private static JsonArray listed(JsonArray all, JsonObject q, String kind) {
        JsonArray a = new JsonArray();
        for (JsonObject d : objs(all))
            if (inRange(q, "from_customer_id", "to_customer_id", num(d, "customer_id")) && inRange(q, "from_" + kind + "_type", "to_" + kind + "_type", num(d, kind + "_type"))
                    && inRange(q, "from_agent_id", "to_agent_id", num(d, "agent_id")) && inDates(q, str(d, kind + "_date"))) {
                JsonObject r = d.deepCopy();
                // Only the copy loses its lines; the stored record keeps them.
                r.remove("items");
                a.add(r);
            }
        return a;
    }

    /** Older endpoints: "Token" in, {"Error":{"ErrorCode",...}, list} out. */
    private JsonObject legacy(String m, JsonObject q) {
        // A missing Token still gives a reply, with ErrorCode 401 in the body.
        boolean ok = !str(q, "Token").isEmpty();
        JsonObject o = obj("Error", obj("ErrorCode", ok ? 0 : 401, "ErrorMessage", ok ? "" : "Missing Token"));
        if (ok && m.equals("ContactPersonList")) o.add("cnt_list", db.get("contacts"));
        if (ok && m.equals("AttachmentsFiles")) o.add("filesList", new JsonArray());
        if (ok && m.equals("ServiceCallsList")) o.add("sc_list", new JsonArray());
        if (ok && m.equals("GetImageList")) {
            JsonArray a = new JsonArray();
            for (JsonObject it : arr("items"))
                a.add(obj("ItemCode", it.get("item_id"), "ImageName", "item_" + str(it, "item_id"), "CreateDate", "01-01-2026 09:00",
                        "ImageSize", picture(str(it, "item_id")).length, "Extention", "png"));
            o.add("img_list", a);
        }
        return o;
    }

    /** The versions server (Store.svc): APKsList {Token, FolderName} lists a folder of /accounting/apks ("" the top: its files
     *  as folder "-1", then its folders), {"Error":{ErrorCode}, "List":[{FileName, FolderName}]}; APK/Token/folder?FileName= is the file. */
    private void store(HttpExchange x, String[] seg, byte[] in) throws Exception {
        // The resource folder must exist as a plain directory on disk, since File(URI) accepts
        // only file: URIs.
        File root = new File(AccountingServer.class.getResource("/accounting/apks").toURI());
        if (seg[1].equals("APK")) { // without a Token the path is a part short
            // Expects seg = ["Store.svc", "APK", token, folder] and the query "FileName=name".
            // Folder "-1" means the top folder, so "/Store.svc/APK/t/-1?FileName=a.apk" reads
            // apks/a.apk. With fewer segments f is the folder itself, which is not a file, so the
            // reply is 404.
            File f = seg.length < 4 ? root : new File(seg[3].equals("-1") ? root : new File(root, seg[3]), x.getRequestURI().getQuery().replaceFirst("^FileName=", ""));
            if (!f.isFile()) x.sendResponseHeaders(404, -1);
            else send(x, "application/vnd.android.package-archive", java.nio.file.Files.readAllBytes(f.toPath()));
            // Needed for the 404 case, which sends headers but never opens and closes a body.
            x.close();
            return;
        }
        JsonObject q = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        String folder = str(q, "FolderName");
        // null when the folder does not exist or is not a directory, which makes ok false and the
        // list empty.
        File[] files = new File(root, folder).listFiles();
        boolean ok = !str(q, "Token").isEmpty() && files != null;
        JsonArray a = new JsonArray();
        if (ok) {
            // Files sort before folders, each group by name in descending order: a.apk, b.apk and
            // folder v1 give b.apk, a.apk, v1.
            Arrays.sort(files, Comparator.comparing(File::isDirectory).thenComparing(File::getName, Comparator.reverseOrder()));
            // File rows carry the current folder, or "-1" at the top; folder rows carry an empty
            // FileName and the folder's own name.
            for (File f : files) a.add(obj("FileName", f.isFile() ? f.getName() : "", "FolderName", f.isDirectory() ? f.getName() : folder.isEmpty() ? "-1" : folder));
        }
        JsonObject o = obj("Error", obj("ErrorCode", ok ? 0 : 401, "ErrorMessage", ok ? "" : "Missing Token or no folder " + folder), "List", a);
        send(x, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Stores and numbers a document: totals and VAT from its lines, stock moved, closed source documents marked. */
    private JsonObject newDocument(JsonObject q) {
        // A non-empty request_reference already stored returns that document again, with no new
        // number and no stock moved. An empty reference is never matched, because same() treats
        // two empty values as equal.
        for (JsonObject e : objs(docs)) if (!str(q, "request_reference").isEmpty() && same(q, e, "request_reference")) return e;
        int type = (int) num(q, "document_type");
        // The type must be in the seed's document_types and the customer must exist, or the
        // request fails with 500.
        JsonObject dt = find(arr("document_types"), "document_type", String.valueOf(type), "Document type"), c = customer(q), d = head(c, q, "document");
        JsonArray lines = q.getAsJsonArray("items"), out = new JsonArray();
        // Code -10 with nothing stored.
        if (lines == null || lines.size() == 0) throw new Fail(-10, "The document has no lines");
        boolean incl = bool(q, "price_include_vat"), custExempt = bool(c, "exempt_vat");
        // Stock effect: types 1, 2 and 4 take stock out, types 3 and 5 put it back, and every
        // other type moves none.
        int sign = type == 1 || type == 2 || type == 4 ? -1 : type == 3 || type == 5 ? 1 : 0;
        String to = id(str(q, "reference"));
        if (type == 999 && to.isEmpty()) throw new Fail(-10, "A store transfer needs a target warehouse (reference)");
        double taxable = 0, exempt = 0;
        // Moves are only collected while lines are read and run after the loop, so an unknown item
        // on a later line throws before any stock changes.
        List<Runnable> moves = new ArrayList<>();
        for (JsonObject l : objs(lines)) {
            JsonObject it = find(arr("items"), "item_id", str(l, "item_id"), "Item");
            // price defaults to the item's sale price, and bruto defaults to price.
            double qty = num(l, "quantity"), price = l.has("price_nis") ? num(l, "price_nis") : num(it, "sale_nis"), bruto = l.has("bruto_price_nis") ? num(l, "bruto_price_nis") : price;
            double total = r2(qty * price);
            // A VAT-exempt customer makes every line exempt; otherwise the line's own flag wins
            // over the item's.
            boolean ex = custExempt || (l.has("exempt_vat") ? bool(l, "exempt_vat") : bool(it, "exempt_vat"));
            if (ex) exempt += total; else taxable += total;
            // Defaults to the first storage; a storage id that is not an integer throws at
            // parseInt and becomes a 500 envelope.
            String store = l.has("storage_id") ? id(str(l, "storage_id")) : firstStore();
            // discount is derived from the two prices: bruto 100 and price 85 give 15.0, and a
            // bruto of 0 gives 0.
            JsonObject o = obj("line", out.size() + 1, "LineNum", out.size() + 1, "item_id", it.get("item_id"), "catalog_number", it.get("item_part_num"),
                    "description", str(l, "description").isEmpty() ? str(it, "item_name") : str(l, "description"), "quantity", qty, "storage_id", Integer.parseInt(store),
                    "discount", bruto > 0 ? r2((1 - price / bruto) * 100) : 0, "bruto_price_nis", bruto, "price_nis", price, "total_line", total, "exempt_vat", ex);
            boolean delivered = false;
            if (l.has("closed_document_type")) {
                JsonObject src = doc(str(l, "closed_document_type"), str(l, "closed_document_num"));
                src.addProperty("closed", true);
                // A line closing a delivery note moves no stock, since the note already moved it,
                // so an invoice made from a note does not take stock out twice.
                delivered = num(src, "document_type") == 4;
                for (String k : new String[]{"closed_document_type", "closed_document_num", "closed_document_line"}) o.add(k, l.get(k));
            }
            // A warehouse transfer takes stock out of the line's store and adds it to the target
            // store.
            if (type == 999) moves.add(() -> { move(it, store, -qty); move(it, to, qty); });
            else if (sign != 0 && !delivered) moves.add(() -> move(it, store, sign * qty));
            out.add(o);
        }
        moves.forEach(Runnable::run);
        double gross = taxable + exempt, disc = num(q, "discount_value");
        // discount_type "" or "1" means discount_value is a percent; any other type means an
        // amount. For example, gross 200 and amount 20 give 10%, and a gross of 0 gives 0.
        double pct = str(q, "discount_type").matches("1?") ? disc : gross == 0 ? 0 : disc * 100 / gross;
        taxable *= 1 - pct / 100;
        exempt *= 1 - pct / 100;
        // Prices with VAT included: taxable 117 gives vat 17 and net 100. Prices without VAT:
        // taxable 100 gives vat 17 and net 100. Exempt amounts get no VAT.
        double vat = incl ? taxable - taxable / (1 + VAT) : taxable * VAT, net = taxable - (incl ? vat : 0), total = r2(net + vat + exempt);
        // Numbers run per type from type*1000: the first invoice is 1001, the first credit invoice
        // 3001 and the first transfer 999001.
        int number = nextNumber(docs, "document_type", "document_number", type, type * 1000);
        // reference is kept as an int only when it is all digits. The due date is 30 days after
        // the date head() wrote, which date() can parse back.
        merge(d, obj("document_type", type, "document_number", number, "document_type_name", str(dt, "document_name"), "is_accounting", dt.get("is_accounting"),
                "reference", to.matches("\\d+") ? Integer.parseInt(to) : 0, "discount_percent", r2(pct), "discount_amount", r2(gross * pct / 100),
                "total_without_vat", r2(net + exempt), "total_vat", r2(vat), "vat_percent", String.valueOf((int) (VAT * 100)), "amount_exempt", r2(exempt),
                "document_total", total, "amount", total, "receipt_total", type == 2 ? total : 0, "document_due_date", date(str(d, "document_date")).plusDays(30).format(DAY),
                "closed", false, "doc_entry", docs.size() + 1, "items", out, "payments", new JsonArray(), "document_link", url() + "doc/" + type + "-" + number + ".pdf"));
        docs.add(d);
        return d;
    }

    private JsonObject newReceipt(JsonObject q) {
        // The customer must exist.
        JsonObject c = customer(q), r = head(c, q, "receipt");
        JsonArray pays = q.getAsJsonArray("payments"), out = new JsonArray();
        if (pays == null || pays.size() == 0) throw new Fail(500, "The receipt has no payments");
        double total = 0;
        for (JsonObject p : objs(pays)) {
            total += num(p, "amount_nis");
            // payment_type is normalized by id(); a missing due_date takes the receipt's date.
            out.add(obj("line_number", out.size() + 1, "payment_type", id(str(p, "payment_type")), "bank", (int) num(p, "bank_code"), "branch", (int) num(p, "branch_number"),
                    "account_number", str(p, "bank_account_number"), "check_number", (int) num(p, "check_number"),
                    "due_date", str(p, "due_date").isEmpty() ? str(r, "receipt_date") : str(p, "due_date"), "amount", num(p, "amount_nis"), "details", str(p, "description")));
        }
        // receipt_type defaults to 1. Numbers run per type from 60000 + type*1000, so the first
        // type-1 receipt is 61001.
        int type = q.has("receipt_type") ? (int) num(q, "receipt_type") : 1, number = nextNumber(receipts, "receipt_type", "receipt_number", type, 60000 + type * 1000);
        merge(r, obj("receipt_type", type, "receipt_number", number, "amount", r2(total), "receipt_total", r2(total), "payments", out,
                "document_link", url() + "rcpt/" + number + ".pdf"));
        receipts.add(r);
        return r;
    }

    /** Fields documents and receipts share: date, time, customer, agent, company. */
    private JsonObject head(JsonObject c, JsonObject q, String kind) {
        JsonObject co = db.getAsJsonObject("company");
        // The request's date, or today when it is absent or does not parse; the time is always
        // now.
        LocalDate day = date(str(q, kind + "_date"));
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        // The agent comes from the request when the key is present, otherwise from the customer.
        int agent = (int) num(q.has("agent_id") ? q : c, "agent_id");
        // The request's last_name and address, when given, replace the customer's name and street.
        return obj(kind + "_date", (day == null ? LocalDate.now() : day).format(DAY), kind + "_time", time, "documnet_time", time,
                "customer_id", c.get("customer_id"), "customer_name", str(q, "last_name").isEmpty() ? (str(c, "first_name") + " " + str(c, "last_name")).trim() : str(q, "last_name"),
                "customer_address", str(q, "address").isEmpty() ? str(c, "street") : str(q, "address"), "customer_phone", str(c, "phone"), "customer_city", str(c, "city"),
                "customer_type", c.get("customer_type"), "customer_zipcode", (int) num(c, "zipcode"), "customer_id_number", (int) num(c, "id_number"),
                "agent_id", agent, "crm_user_id", agent, "comments", str(q, "comments"), "request_reference", str(q, "request_reference"), "currency_id", 1,
                "exchange_rate", 1, "order", "", "sort_code", (int) num(q, "sort_code"), "is_cancelled", false, "company_name", co.get("name"),
                "company_address", co.get("street"), "company_phone", co.get("phone"), "company_fax", co.get("fax"), "company_id", co.get("company_id"));
    }

    /** Invoices less credit invoices and receipts; invoice-receipts are paid in full. */
    private double balance(JsonObject c) {
        double b = 0;
        // Invoice-receipts (type 2) weigh 0. For example, an invoice of 1170, a credit invoice of
        // 117 and a receipt of 500 give 553.
        for (JsonObject d : docsOf(c)) b += num(d, "document_total") * (num(d, "document_type") == 1 ? 1 : num(d, "document_type") == 3 ? -1 : 0);
        for (JsonObject r : objs(receipts)) if (same(r, c, "customer_id")) b -= num(r, "amount");
        return r2(b);
    }

    private JsonArray journal(JsonObject c) {
        // Each row holds {record, kind, debit, credit, opposite account}.
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject d : docsOf(c)) {
            int t = (int) num(d, "document_type");
            if (t == 1 || t == 2) rows.add(new Object[]{d, "document", num(d, "document_total"), 0.0, 40000});
            // An invoice-receipt adds a debit row and a matching credit row, so it nets to zero.
            if (t == 2 || t == 3) rows.add(new Object[]{d, "document", 0.0, num(d, "document_total"), t == 2 ? 10000 : 40000});
        }
        for (JsonObject r : objs(receipts)) if (same(r, c, "customer_id")) rows.add(new Object[]{r, "receipt", 0.0, num(r, "amount"), 10000});
        // The sort is stable, so rows on the same date keep this insertion order: documents first,
        // then receipts.
        rows.sort(Comparator.comparing(o -> date(str((JsonObject) o[0], o[1] + "_date"))));
        JsonArray a = new JsonArray();
        for (Object[] o : rows) {
            JsonObject s = (JsonObject) o[0];
            String k = (String) o[1];
            LocalDate day = date(str(s, k + "_date"));
            a.add(obj("journal_id", a.size() + 1, "journal_month", day.getMonthValue(), "journal_year", day.getYear(), "reference_date", day.format(DAY),
                    "due_date", k.equals("document") ? str(s, "document_due_date") : day.format(DAY),
                    "details", (k.equals("document") ? TYPE_NAMES.get((int) num(s, "document_type")) : "קבלה") + " " + str(s, k + "_number"),
                    "reference1", str(s, k + "_number"), "reference2", str(s, k + "_type"), "debit_amount", o[2], "credit_amount", o[3], "opposite_account", o[4]));
        }
        return a;
    }

    /** Invoices not covered by receipts and credit invoices (oldest first), plus delivery notes and orders not yet closed. */
    private JsonArray openDocuments(JsonObject q) {
        if (str(q, "customer_id").isEmpty()) { // no customer named: every customer's
            JsonArray all = new JsonArray();
            // Each customer is run on a copy of the request with its customer_id set, keeping the
            // other filters.
            for (JsonObject each : arr("customers")) all.addAll(openDocuments(merge(q.deepCopy(), obj("customer_id", each.get("customer_id")))));
            return all;
        }
        JsonObject c = customer(q);
        // credit is receipts plus credit invoices (sum of invoices minus balance), applied to
        // invoices in stored order. For example, invoices of 1000 and 500 with receipts of 1200
        // give credit 1200: the first is fully paid and the second has 300 open.
        double credit = -balance(c);
        for (JsonObject d : docsOf(c)) if (num(d, "document_type") == 1) credit += num(d, "document_total");
        LocalDate until = date(str(q, "until_date"));
        JsonArray a = new JsonArray();
        for (JsonObject d : docsOf(c)) {
            int t = (int) num(d, "document_type");
            double total = num(d, "document_total"), paid = 0;
            if (t == 1) {
                // Payment is capped by the invoice total and by the credit left.
                paid = Math.min(total, Math.max(credit, 0));
                credit -= paid;
            } else if ((t != 4 && t != 7) || bool(d, "closed")) continue;
            // Filters come after the credit has been taken, so an invoice left out here still uses
            // up credit, and the split does not change with the filters. Less than half a cent
            // open counts as paid.
            if (total - paid < 0.005 || (until != null && date(str(d, "document_date")).isAfter(until))
                    || (num(q, "document_type") > 0 && num(q, "document_type") != t) || (num(q, "agent_id") > 0 && num(q, "agent_id") != num(d, "agent_id"))) continue;
            a.add(obj("balance", r2(total - paid), "customer_name", d.get("customer_name"), "document_number", str(d, "document_number"), "document_type", t,
                    "customer_id", d.get("customer_id"), "due_date", d.get("document_due_date"), "issue_date", d.get("document_date"),
                    "paid_amount", String.valueOf(r2(paid)), "total_amount", String.valueOf(total)));
        }
        return a;
    }

    /** A one-page PDF of stored documents (doc/T-N, docs/T-N_T-N, DocumentPDF/token/T/N) or a receipt (rcpt/N). */
    private byte[] pdf(String[] seg) {
        List<String> lines = new ArrayList<>();
        // The last path segment without ".pdf": a receipt number, "T-N" joined by "_", or a
        // document number.
        String last = seg[seg.length - 1].replace(".pdf", "");
        if (seg[0].equals("rcpt")) {
            // An unknown receipt number fails with 500.
            JsonObject r = find(objs(receipts), "receipt_number", last, "Receipt");
            lines.add("Receipt " + str(r, "receipt_number") + "   " + str(r, "receipt_date") + "   Customer " + str(r, "customer_id") + " " + str(r, "customer_name"));
            for (JsonObject p : objs(r.getAsJsonArray("payments"))) lines.add("  type " + str(p, "payment_type") + "  " + str(p, "details") + "  " + str(p, "amount"));
            lines.add("Total " + str(r, "amount"));
        } else for (String p : last.split("_")) {
            // DocumentPDF takes the type from the second-to-last segment and the number from the
            // last; the other paths split "T-N".
            JsonObject d = seg[0].equals("DocumentPDF") ? doc(seg[seg.length - 2], p) : doc(p.split("-")[0], p.split("-")[1]);
            lines.add(str(db.getAsJsonObject("company"), "name") + " - " + str(d, "document_type_name") + " " + str(d, "document_number") + "   " + str(d, "document_date"));
            lines.add("Customer " + str(d, "customer_id") + " " + str(d, "customer_name"));
            for (JsonObject l : objs(d.getAsJsonArray("items")))
                lines.add("  " + str(l, "item_id") + "  " + str(l, "description") + "  " + str(l, "quantity") + " x " + str(l, "price_nis") + " = " + str(l, "total_line"));
            lines.add("Before VAT " + str(d, "total_without_vat") + "   VAT " + str(d, "total_vat") + "   Total " + str(d, "document_total"));
            lines.add("");
        }
        // Starts the text block with font F1 at 11 points, the first line at (40, 810) and 15
        // points between lines; each ' operator moves down one line and shows it.
        StringBuilder c = new StringBuilder("BT /F1 11 Tf 40 810 Td 15 TL\n");
        // Every character outside printable ASCII, including Hebrew, becomes '?', and (, ) and \
        // are escaped, so "a(b)" is written "a\(b\)".
        for (String l : lines) c.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") '\n");
        // The stream Length is c plus the two bytes of "ET"; the newline before endstream is not
        // part of the stream.
        String[] o = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + (c.length() + 2) + ">>stream\n" + c + "ET\nendstream"};
        StringBuilder p = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < o.length; i++) {
            // Each object's offset is the length written so far, which equals the byte offset
            // because every character is one ISO-8859-1 byte.
            xref.append(String.format("%010d 00000 n \n", p.length()));
            p.append(i + 1).append(" 0 obj\n").append(o[i]).append("\nendobj\n");
        }
        // startxref must hold the byte offset of the "xref" keyword.
        int start = p.length();
        p.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return p.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] picture(String code) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The colour is fixed per code, with each channel kept between 0x40 and 0xff, so the
        // foreground is never near black.
        int fg = 0x404040 | (code.hashCode() & 0xbfbfbf);
        // A 4-by-4 checkerboard of 16-pixel squares alternating the colour with light grey.
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? fg : 0xf0f0f0);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", b); } catch (IOException e) { throw new UncheckedIOException(e); }
        return b.toByteArray();
    }

    /** iCredit ChargeSimple / ChargeMagneticCard: approved when the card passes Luhn and ExpDate_YYMM is not past. */
    private JsonObject charge(JsonObject q) {
        // Card readers' track sentinels ;, % and ? are stripped.
        String card = str(q, "CardNum"), exp = str(q, "ExpDate_YYMM"), track = str(q, "Track2").replaceAll("[;%?]", "");
        if (!track.isEmpty()) {
            // Track data wins over CardNum: "4111111111111111=2712101" gives card 4111111111111111
            // and expiry "2712".
            card = track.split("=")[0];
            if (track.matches("\\d+=\\d{4}.*")) exp = track.split("=")[1].substring(0, 4);
        }
        double amount = num(q, "Amount");
        // Checked in order: Luhn, YYMM form, not before the current month (a card expiring this
        // month passes), then an amount above 0; the first failure gives the message.
        String error = !luhn(card) ? "Invalid card number" : !exp.matches("\\d\\d(0[1-9]|1[0-2])") ? "Invalid expiry date"
                : YearMonth.of(2000 + Integer.parseInt(exp.substring(0, 2)), Integer.parseInt(exp.substring(2))).isBefore(YearMonth.now()) ? "Card expired"
                : amount <= 0 ? "Invalid amount" : "";
        // At least one payment.
        int n = Math.max(1, (int) num(q, "NumOfPayment"));
        // FirstAmount is used when above 0, otherwise an even split: 90 over 3 gives 30. With
        // amount 100, FirstAmount 40 and 3 payments, each other payment is 30.
        double first = num(q, "FirstAmount") > 0 ? num(q, "FirstAmount") : r2(amount / n);
        // Status 0 is approved and 3 declined. Only approvals get a 7-digit AuthNum. ExpDate_MMYY
        // swaps the halves, so "2712" gives "1227", and CardNum keeps only the last four digits.
        JsonObject o = obj("Status", error.isEmpty() ? 0 : 3, "ErrorMessage", error,
                "AuthNum", error.isEmpty() ? String.format("%07d", Math.floorMod((card + amount + System.nanoTime()).hashCode(), 10000000)) : "",
                "Amount", amount, "FirstAmount", first, "NonFirstAmount", n > 1 ? r2((amount - first) / (n - 1)) : 0, "NumOfPayment", n,
                "CardNum", card.length() >= 4 ? card.substring(card.length() - 4) : card, "ExpDate_MMYY", exp.length() == 4 ? exp.substring(2) + exp.substring(0, 2) : "",
                "CardName", card.startsWith("4") ? "VISA" : card.startsWith("5") ? "MASTERCARD" : "ISRACARD", "TransactionDatetime", "/Date(" + System.currentTimeMillis() + "+0200)/",
                "TransactionType", (int) num(q, "TransactionType"), "CustomerTransactionId", str(q, "RequestReference"), "CardHolderId", str(q, "Id"),
                "UniqueNum", String.valueOf(System.currentTimeMillis() % 1000000000), "Currency", 1, "CreditTerms", n > 1 ? 8 : 1,
                "TerminalName", "Stand-in terminal", "TerminalNum", "0880000");
        // Fields the reply always carries, filled with fixed empty strings here and zeros on the
        // next line.
        for (String k : new String[]{"AddData", "ApprovalReason", "ClubCode", "ExtraInformation", "FileNum", "SolekSapak", "Token", "TransactionCurrency", "Version"}) o.addProperty(k, "");
        for (String k : new String[]{"ApprovalBy", "CardLabel", "CardProducer", "CochavAmount", "Code", "DefrayelCompany", "ForeignSign", "ParamJ", "RegisterNum", "SerialNum"}) o.addProperty(k, 0);
        return o;
    }

    static boolean luhn(String s) {
        // Only 12 to 19 digits can pass.
        if (!s.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            // Doubles every second digit from the right: a final "59" gives 9 and 5*2=10, and 10
            // counts as 1.
            int d = (s.charAt(s.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += d > 9 ? d - 9 : d;
        }
        return sum % 10 == 0;
    }

    // ---- helpers ----
    private List<JsonObject> arr(String key) { return objs(db.getAsJsonArray(key)); }

    /**
     * A live view: add() appends to the JsonArray itself, so arr("items").add(it) writes into db.
     * set and remove throw UnsupportedOperationException, as AbstractList does.
     */
    private static List<JsonObject> objs(JsonArray a) {
        return new AbstractList<JsonObject>() {
            public JsonObject get(int i) { return a.get(i).getAsJsonObject(); }
            public int size() { return a.size(); }
            public boolean add(JsonObject o) { a.add(o); return true; }
        };
    }

    /**
     * An empty or unknown customer_id fails with 500.
     */
    private JsonObject customer(JsonObject q) { return find(arr("customers"), "customer_id", str(q, "customer_id"), "Customer"); }

    private JsonObject doc(String type, String number) {
        // Compares through id(), so "1" and 1.0 match; no match fails with 404.
        for (JsonObject d : objs(docs)) if (id(str(d, "document_type")).equals(id(type)) && id(str(d, "document_number")).equals(id(number))) return d;
        throw new Fail(404, "Document " + type + "/" + number + " not found");
    }

    private List<JsonObject> docsOf(JsonObject c) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : objs(docs)) if (same(d, c, "customer_id")) l.add(d);
        return l;
    }

    /**
     * After id(): "7", 7.0 and " 7 " are all equal, and two missing keys are equal too, since both
     * read as "".
     */
    private static boolean same(JsonObject a, JsonObject b, String key) { return id(str(a, key)).equals(id(str(b, key))); }

    private static JsonObject find(List<JsonObject> list, String key, String value, String what) {
        // Returns the first match; none fails with 500.
        for (JsonObject o : list) if (id(str(o, key)).equals(id(value))) return o;
        throw new Fail(500, what + " " + value + " not found");
    }

    private static int nextId(List<JsonObject> a, String key) {
        int n = 0;
        // The highest id plus one, so an empty list gives 1.
        for (JsonObject o : a) n = Math.max(n, (int) num(o, key));
        return n + 1;
    }

    private static int nextNumber(JsonArray a, String typeKey, String key, int type, int n) {
        // The floor n counts as an existing number, so with no documents of type 3 the result is
        // 3001.
        for (JsonObject o : objs(a)) if (num(o, typeKey) == type) n = Math.max(n, (int) num(o, key));
        return n + 1;
    }

    /**
     * The first storage listed in the seed; an empty list throws.
     */
    private String firstStore() { return id(str(arr("storages").get(0), "storage_id")); }

    private static void move(JsonObject it, String store, double qty) {
        JsonObject s = it.getAsJsonObject("stock");
        // A store not yet in the map counts as 0 and is created, so 5 moved by -2 leaves 3.0.
        s.addProperty(store, r2(num(s, store) + qty));
    }

    private static double stock(JsonObject it) {
        double t = 0;
        // The total over every store, rounded to 2 places.
        for (Map.Entry<String, JsonElement> e : it.getAsJsonObject("stock").entrySet()) t += e.getValue().getAsDouble();
        return r2(t);
    }

    private JsonObject itemOut(JsonObject it) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"item_id", "item_name", "barcode", "item_part_num", "item_group_id", "sale_nis", "cost_nis", "item_extended_description", "location"})
            o.addProperty(k, str(it, k));
        return merge(o, obj("picture_link", url() + "getItemPic/" + str(it, "item_id"), "quantity", stock(it), "currency_id", 1, "sale_mtc", num(it, "sale_nis"),
                "exempt_vat", bool(it, "exempt_vat")));
    }

    private static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String k : keys) {
            JsonElement v = from.get(k);
            // Absent or null fields are skipped, so an update keeps what was there.
            if (v == null || v.isJsonNull()) continue;
            if (NUMERIC.contains(k)) {
                try { v = new JsonPrimitive(Double.parseDouble(v.getAsString().trim())); } catch (Exception e) { continue; }
                // Whole numbers are stored as longs, so "3" and "3.0" both become 3.
                if (v.getAsDouble() == Math.rint(v.getAsDouble())) v = new JsonPrimitive(v.getAsLong());
            }
            to.add(k, v);
        }
    }

    private static boolean inRange(JsonObject q, String from, String to, double v) {
        String a = str(q, from), b = str(q, to);
        // A bound counts only when it looks like a number; "" or a word means that side is open.
        return (!a.matches("-?[\\d.]+") || v >= Double.parseDouble(a)) && (!b.matches("-?[\\d.]+") || v <= Double.parseDouble(b));
    }

    private static boolean inDates(JsonObject q, String day) {
        LocalDate d = date(day), a = date(str(q, "from_date")), b = date(str(q, "to_date"));
        // A record whose date does not parse always passes.
        return d == null || ((a == null || !d.isBefore(a)) && (b == null || !d.isAfter(b)));
    }

    /** Reads d-M-yyyy, dd/MM/yyyy, d.M.yyyy or yyyy-MM-dd; null when it is none of them. */
    static LocalDate date(String s) {
        // The first piece having four digits means year first. A bad value, such as month 13 or an
        // empty string, throws and gives null.
        String[] p = s.trim().split("[-/. ]");
        try {
            return p[0].length() == 4 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]))
                    : LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // Missing keys, nulls, objects and arrays all read as "".
        if (e == null || !e.isJsonPrimitive()) return "";
        String s = e.getAsString();
        // Whole-valued numbers lose ".0", so 5.0 reads "5" while 5.5 stays "5.5".
        return e.getAsJsonPrimitive().isNumber() && s.matches("-?\\d+\\.0") ? s.substring(0, s.length() - 2) : s;
    }

    static double num(JsonObject o, String k) {
        // Missing or non-numeric values give 0.
        try { return Double.parseDouble(str(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * True only for a boolean true or the string "true".
     */
    static boolean bool(JsonObject o, String k) { return str(o, k).equals("true"); }

    static String id(String s) {
        // Numeric text becomes a whole number: "12.0" gives "12" and 12.9 is truncated to "12";
        // other text is just trimmed.
        try { return String.valueOf((long) Double.parseDouble(s.trim())); } catch (NumberFormatException e) { return s.trim(); }
    }

    /**
     * Rounds half up to 2 decimals: 3.14159 gives 3.14.
     */
    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    /** obj(k1, v1, k2, v2, ...) with String, Number, Boolean or JsonElement values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            // A null value becomes JSON null, and any type not listed becomes its toString() text.
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject merge(JsonObject to, JsonObject from) {
        // Overwrites matching keys in to and adds from's elements to it as they are, without
        // copying them.
        from.entrySet().forEach(e -> to.add(e.getKey(), e.getValue()));
        return to;
    }
}
