// Stand-in for the accounting server's JSON API (SERVER_BASE_URL + endpoint name) and the iCredit card gateway.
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

/** Holds its data in memory (seeded from /accounting/seed.json) and answers HTTP 200 with the reply shapes the app parses. */
public class AccountingServer {
    static final double VAT = 0.17;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy"), TIME = DateTimeFormatter.ofPattern("HH:mm");
    static final Set<String> LEGACY = new HashSet<>(Arrays.asList("ContactPersonList", "AttachmentsFiles", "BankList", "ActivityList",
            "ActivityDelete", "ServiceCallsList", "ServiceCallsTypesList", "ServiceCallUpdate", "ServiceCallDelete", "Information", "GetImageList", "Inventory"));
    static final String[] CUSTOMER_KEYS = {"first_name", "last_name", "address", "city", "id_number", "customer_type", "zipcode", "agent_id",
            "price_list_id", "email", "phone", "phone2", "fax", "comments", "paying_customer_id", "vat_number", "exempt_vat"};
    static final String[] ITEM_KEYS = {"item_name", "barcode", "item_part_num", "item_group_id", "sale_nis", "cost_nis", "item_extended_description", "location"};
    static final Set<String> NUMERIC = new HashSet<>(Arrays.asList("id_number", "customer_type", "price_list_id", "paying_customer_id", "vat_number", "item_group_id", "sale_nis", "cost_nis"));

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject db;
    private final JsonArray docs = new JsonArray(), receipts = new JsonArray();
    private final Map<String, byte[]> pictures = new HashMap<>();

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private AccountingServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(AccountingServer.class.getResourceAsStream("/accounting/seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (JsonElement d : db.getAsJsonArray("documents")) newDocument(d.getAsJsonObject());
        for (JsonElement d : db.getAsJsonArray("receipts")) newReceipt(d.getAsJsonObject());
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static AccountingServer start(int port) throws IOException { return new AccountingServer(port); }

    /** Base for SERVER_BASE_URL; the path part lets "base + /Name" (a double slash) still be a valid request URI. */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        System.out.println("Accounting stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    // ---- HTTP ----
    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/(api/)?", "");
        String[] seg = path.split("/");
        byte[] in = x.getRequestBody().readAllBytes();
        try {
            synchronized (this) {
                switch (seg[0]) {
                    case "getItemPic": case "GetImage": case "GetBpCardImage":
                        byte[] pic = pictures.get(seg[seg.length - 1]);
                        send(x, pic != null ? "image/jpeg" : "image/png", pic != null ? pic : picture(seg[seg.length - 1])); return;
                    case "UploadPhoto": case "UploadBPPhoto":
                        pictures.put(new String(in, 0, Math.min(20, in.length), StandardCharsets.US_ASCII).replace("\0", "").trim(), Arrays.copyOfRange(in, Math.min(20, in.length), in.length));
                        send(x, "text/plain", new byte[0]); return;
                    case "UploadAttachedToDocument": case "UploadAttachedToReceipt":
                        send(x, "application/json", "{\"ErrorCode\":0}".getBytes()); return;
                    case "doc": case "docs": case "rcpt": case "DocumentPDF":
                        send(x, "application/pdf", pdf(seg)); return;
                }
                JsonObject q = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject out;
                if (seg[0].equals("iCredit")) out = charge(q);
                else if (LEGACY.contains(seg[0])) out = legacy(seg[0], q);
                else {
                    try {
                        if (str(q, "api_token").isEmpty()) throw new Fail(401, "Missing api_token");
                        out = envelope(0, "", api(seg[0], q));
                    } catch (Fail f) {
                        out = envelope(f.code, f.getMessage(), null);
                    }
                }
                send(x, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(x, "application/json; charset=utf-8", envelope(500, "Server error: " + e, null).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange x, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = x.getResponseBody()) { os.write(body); }
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("client_message", msg);
        o.addProperty("debug_message", msg);
        if (data != null) o.add("data", data);
        e.addProperty("ErrorCode", code);
        e.addProperty("ErrorMessage", msg);
        if (code != 0) o.add("Error", e);
        return o;
    }

    // ---- new-style endpoints ----
    private JsonElement api(String m, JsonObject q) {
        switch (m) {
            case "Company.Details": return db.get("company");
            case "Item.Groups": return wrap("item_group_list", db.get("item_groups"));
            case "Item.List": {
                JsonArray a = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("items"))
                    if (!q.has("item_group_id") || id(str(q, "item_group_id")).equals(id(str(e.getAsJsonObject(), "item_group_id")))) a.add(itemOut(e.getAsJsonObject()));
                return wrap("item_list", a);
            }
            case "Item.New": case "Item.Update": {
                boolean add = m.equals("Item.New");
                JsonObject it = add ? new JsonObject() : find(db.getAsJsonArray("items"), "item_id", str(q, "item_id"), "Item");
                if (add && str(q, "item_name").isEmpty()) throw new Fail(500, "Item name is required");
                copy(q, it, ITEM_KEYS);
                if (add) {
                    it.addProperty("item_id", nextId(db.getAsJsonArray("items"), "item_id"));
                    it.add("stock", new JsonObject());
                    move(it, firstStore(), num(q, "quantity"));
                    db.getAsJsonArray("items").add(it);
                }
                return add ? prop("item_id", it.get("item_id")) : new JsonObject();
            }
            case "Item.Quantity": return prop("quantity", new JsonPrimitive(stock(find(db.getAsJsonArray("items"), "item_id", str(q, "item_id"), "Item"))));
            case "Item.Details": {
                JsonObject it = find(db.getAsJsonArray("items"), "item_id", str(q, "item_id"), "Item"), o = itemOut(it);
                o.addProperty("avitem", (int) stock(it));
                o.addProperty("storage_id", Integer.parseInt(firstStore()));
                o.addProperty("cost_mtc", num(it, "cost_nis"));
                return o;
            }
            case "Item.StorageReport": {
                JsonArray a = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("items")) {
                    JsonObject it = e.getAsJsonObject();
                    if (!inRange(q, "from_item_id", "to_item_id", num(it, "item_id"))) continue;
                    for (Map.Entry<String, JsonElement> s : it.getAsJsonObject("stock").entrySet()) {
                        if (!inRange(q, "from_storage_id", "to_storage_id", Double.parseDouble(s.getKey()))) continue;
                        JsonObject r = new JsonObject();
                        r.add("item_id", it.get("item_id"));
                        r.add("item_name", it.get("item_name"));
                        r.add("quantity", s.getValue());
                        r.addProperty("storage_id", Integer.parseInt(s.getKey()));
                        a.add(r);
                    }
                }
                return wrap("item_storage_report", a);
            }
            case "Item.History": {
                JsonArray a = new JsonArray();
                for (JsonObject d : docsOf(customer(q))) {
                    int t = (int) num(d, "document_type");
                    if (t != 1 && t != 2 && t != 4) continue;
                    for (JsonElement l : d.getAsJsonArray("items")) {
                        JsonObject li = l.getAsJsonObject(), h = new JsonObject();
                        for (String k : new String[]{"customer_id", "document_type", "document_number", "document_date"}) h.add(k, d.get(k));
                        for (String k : new String[]{"item_id", "quantity", "price_nis", "bruto_price_nis"}) h.add(k, li.get(k));
                        h.add("discount_percent", li.get("discount"));
                        a.add(h);
                    }
                }
                return wrap("purchase_history", a);
            }
            case "Customer.List": {
                JsonArray a = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("customers"))
                    if (!q.has("customer_type") || id(str(q, "customer_type")).equals(id(str(e.getAsJsonObject(), "customer_type")))) a.add(e);
                return wrap("customer_list", a);
            }
            case "Customer.New": case "Customer.Update": {
                boolean add = m.equals("Customer.New");
                JsonObject c = add ? new JsonObject() : customer(q);
                if (add && str(q, "last_name").isEmpty() && str(q, "first_name").isEmpty()) throw new Fail(500, "Customer name is required");
                copy(q, c, CUSTOMER_KEYS);
                if (c.has("address")) c.add("street", c.remove("address"));
                if (add) {
                    c.addProperty("customer_id", nextId(db.getAsJsonArray("customers"), "customer_id"));
                    db.getAsJsonArray("customers").add(c);
                }
                return add ? prop("customer_id", c.get("customer_id")) : new JsonObject();
            }
            case "Customer.Balance": return prop("balance", new JsonPrimitive(balance(customer(q))));
            case "Customer.Obligo": {
                JsonObject c = customer(q);
                double o = balance(c);
                for (JsonObject d : docsOf(c)) if (num(d, "document_type") == 4 && !d.get("closed").getAsBoolean()) o += num(d, "document_total");
                for (JsonElement r : receipts)
                    if (same(r.getAsJsonObject(), c)) for (JsonElement p : r.getAsJsonObject().getAsJsonArray("payments")) {
                        LocalDate due = date(str(p.getAsJsonObject(), "due_date"));
                        if (num(p.getAsJsonObject(), "payment_type") == 1 && due != null && due.isAfter(LocalDate.now())) o += num(p.getAsJsonObject(), "amount");
                    }
                return prop("obligo_value", new JsonPrimitive(r2(o)));
            }
            case "Customer.JournalReport": return wrap("customer_journal", journal(customer(q)));
            case "Customer.OpenDocuments": return wrap("open_documents", openDocuments(q));
            case "Customer.TypeList": return wrap("customer_type_list", db.get("customer_types"));
            case "Currency.List": return wrap("currency_list", db.get("currencies"));
            case "Storage.List": return wrap("storage_list", db.get("storages"));
            case "PriceList.List": return wrap("price_list_list", db.get("price_lists"));
            case "PriceList.Items": {
                JsonArray a = new JsonArray();
                for (JsonElement pl : db.getAsJsonArray("price_lists")) {
                    JsonObject p = pl.getAsJsonObject();
                    if (q.has("price_list_id") && !id(str(q, "price_list_id")).equals(id(str(p, "price_list_id")))) continue;
                    for (JsonElement e : db.getAsJsonArray("items")) {
                        JsonObject it = e.getAsJsonObject(), r = new JsonObject();
                        if (q.has("item_id") && !id(str(q, "item_id")).equals(id(str(it, "item_id")))) continue;
                        double disc = num(p, "discount_percent"), price = r2(num(it, "sale_nis") * (1 - disc / 100));
                        r.add("price_list_id", p.get("price_list_id"));
                        r.add("item_id", it.get("item_id"));
                        r.addProperty("price_nis", price);
                        r.addProperty("currency_id", 1);
                        r.addProperty("price_mtc", price);
                        r.add("original_price_nis", it.get("sale_nis"));
                        r.add("original_price_mtc", it.get("sale_nis"));
                        r.addProperty("discount_percent", disc);
                        r.addProperty("quantity", stock(it));
                        a.add(r);
                    }
                }
                if (a.size() == 0) throw new Fail(204, "No prices for this request");
                return wrap("price_list_items", a);
            }
            case "Document.New": return newDocument(q);
            case "Document.List": {
                JsonArray a = new JsonArray();
                for (JsonElement e : docs) {
                    JsonObject d = e.getAsJsonObject();
                    if (inRange(q, "from_customer_id", "to_customer_id", num(d, "customer_id")) && inRange(q, "from_document_type", "to_document_type", num(d, "document_type"))
                            && inRange(q, "from_agent_id", "to_agent_id", num(d, "agent_id")) && inDates(q, d.get("document_date").getAsString())) {
                        JsonObject r = d.deepCopy();
                        r.remove("items");
                        a.add(r);
                    }
                }
                return wrap("document_list", a);
            }
            case "Document.Details": return doc(str(q, "document_type"), str(q, "document_number"));
            case "Document.Copy": {
                JsonObject d = doc(str(q, "document_type"), str(q, "document_number")), o = prop("document_link", d.get("document_link"));
                o.add("document_type", d.get("document_type"));
                o.add("document_number", d.get("document_number"));
                return o;
            }
            case "Document.Copies": {
                StringBuilder b = new StringBuilder();
                for (JsonElement e : q.getAsJsonArray("document_list")) {
                    JsonObject d = doc(str(e.getAsJsonObject(), "document_type"), str(e.getAsJsonObject(), "document_number"));
                    b.append(b.length() == 0 ? "" : "_").append(id(str(d, "document_type"))).append('-').append(id(str(d, "document_number")));
                }
                return prop("document_link", new JsonPrimitive(url() + "docs/" + b + ".pdf"));
            }
            case "Document.TypeList": return wrap("document_type_list", db.get("document_types"));
            case "Receipt.New": return newReceipt(q);
            case "Receipt.List": {
                JsonArray a = new JsonArray();
                for (JsonElement e : receipts) {
                    JsonObject r = e.getAsJsonObject();
                    if (inRange(q, "from_customer_id", "to_customer_id", num(r, "customer_id")) && inRange(q, "from_receipt_type", "to_receipt_type", num(r, "receipt_type"))
                            && inRange(q, "from_agent_id", "to_agent_id", num(r, "agent_id")) && inDates(q, r.get("receipt_date").getAsString())) a.add(r);
                }
                return wrap("receipt_list", a);
            }
            case "Receipt.Details": return receipt(q);
            case "Receipt.Copy": return prop("document_link", receipt(q).get("document_link"));
            case "Appointment.New": case "Appointment.Update": {
                boolean add = m.equals("Appointment.New");
                JsonArray all = db.getAsJsonArray("appointments");
                JsonObject a = add ? new JsonObject() : find(all, "appointment_id", str(q, "appointment_id"), "Appointment");
                customer(q);
                copy(q, a, new String[]{"customer_id", "start_time", "start_date", "duration", "crm_user_id", "address", "description"});
                if (add) {
                    a.addProperty("appointment_id", nextId(all, "appointment_id"));
                    all.add(a);
                }
                return add ? prop("appointment_id", a.get("appointment_id")) : prop("status", new JsonPrimitive(1));
            }
            case "Appointment.List": {
                JsonArray a = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("appointments")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    if (num(q, "crm_user_id") > 0 && num(q, "crm_user_id") != num(o, "crm_user_id")) continue;
                    LocalDate day = date(str(o, "start_date"));
                    if (day != null) {
                        LocalDateTime end = day.atTime(LocalTime.parse(str(o, "start_time"), TIME)).plusMinutes((long) num(o, "duration"));
                        o.addProperty("end_date", end.format(DAY));
                        o.addProperty("end_time", end.format(TIME));
                    }
                    a.add(o);
                }
                return a;
            }
        }
        throw new Fail(404, "Unknown method " + m);
    }

    private JsonObject legacy(String m, JsonObject q) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        boolean ok = !str(q, "Token").isEmpty();
        e.addProperty("ErrorCode", ok ? 0 : 401);
        e.addProperty("ErrorMessage", ok ? "" : "Missing Token");
        o.add("Error", e);
        if (!ok) return o;
        if (m.equals("ContactPersonList")) o.add("cnt_list", db.get("contacts"));
        if (m.equals("AttachmentsFiles")) o.add("filesList", new JsonArray());
        if (m.equals("ServiceCallsList")) o.add("sc_list", new JsonArray());
        if (m.equals("GetImageList")) {
            JsonArray a = new JsonArray();
            for (JsonElement it : db.getAsJsonArray("items")) {
                JsonObject i = new JsonObject();
                i.add("ItemCode", it.getAsJsonObject().get("item_id"));
                i.addProperty("ImageName", "item_" + id(str(it.getAsJsonObject(), "item_id")));
                i.addProperty("CreateDate", "01-01-2026 09:00");
                i.addProperty("ImageSize", picture(id(str(it.getAsJsonObject(), "item_id"))).length);
                i.addProperty("Extention", "png");
                a.add(i);
            }
            o.add("img_list", a);
        }
        return o;
    }

    // ---- documents and receipts ----
    private JsonObject newDocument(JsonObject q) {
        for (JsonElement e : docs)
            if (!str(q, "request_reference").isEmpty() && str(q, "request_reference").equals(str(e.getAsJsonObject(), "request_reference"))) return e.getAsJsonObject();
        int type = (int) num(q, "document_type");
        JsonObject type_ = null;
        for (JsonElement t : db.getAsJsonArray("document_types")) if (num(t.getAsJsonObject(), "document_type") == type) type_ = t.getAsJsonObject();
        if (type_ == null) throw new Fail(-10, "Unknown document type " + type);
        JsonObject c = customer(q), d = head(c, q, "document");
        JsonArray lines = q.getAsJsonArray("items"), out = new JsonArray();
        if (lines == null || lines.size() == 0) throw new Fail(-10, "The document has no lines");
        boolean incl = q.has("price_include_vat") && q.get("price_include_vat").getAsBoolean(), custExempt = c.has("exempt_vat") && c.get("exempt_vat").getAsBoolean();
        int sign = type == 1 || type == 2 || type == 4 ? -1 : type == 3 || type == 5 ? 1 : 0;
        String to = id(str(q, "reference"));
        double taxable = 0, exempt = 0;
        List<Runnable> moves = new ArrayList<>();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject(), it = find(db.getAsJsonArray("items"), "item_id", str(l, "item_id"), "Item"), o = new JsonObject();
            double qty = num(l, "quantity"), price = l.has("price_nis") ? num(l, "price_nis") : num(it, "sale_nis"), bruto = l.has("bruto_price_nis") ? num(l, "bruto_price_nis") : price;
            double total = r2(qty * price);
            boolean ex = custExempt || (l.has("exempt_vat") ? l.get("exempt_vat").getAsBoolean() : it.has("exempt_vat") && it.get("exempt_vat").getAsBoolean());
            if (ex) exempt += total; else taxable += total;
            String store = l.has("storage_id") ? id(str(l, "storage_id")) : firstStore();
            o.addProperty("line", out.size() + 1);
            o.addProperty("LineNum", out.size() + 1);
            o.add("item_id", it.get("item_id"));
            o.add("catalog_number", it.get("item_part_num"));
            o.addProperty("description", str(l, "description").isEmpty() ? str(it, "item_name") : str(l, "description"));
            o.addProperty("quantity", qty);
            o.addProperty("storage_id", Integer.parseInt(store));
            o.addProperty("discount", bruto > 0 ? r2((1 - price / bruto) * 100) : 0);
            o.addProperty("bruto_price_nis", bruto);
            o.addProperty("price_nis", price);
            o.addProperty("total_line", total);
            o.addProperty("exempt_vat", ex);
            boolean delivered = false;
            if (l.has("closed_document_type")) {
                JsonObject src = doc(str(l, "closed_document_type"), str(l, "closed_document_num"));
                src.addProperty("closed", true);
                delivered = num(src, "document_type") == 4;
                for (String k : new String[]{"closed_document_type", "closed_document_num", "closed_document_line"}) o.add(k, l.get(k));
            }
            if (type == 999) {
                if (to.isEmpty()) throw new Fail(-10, "A store transfer needs a target warehouse (reference)");
                moves.add(() -> { move(it, store, -qty); move(it, to, qty); });
            } else if (sign != 0 && !delivered) moves.add(() -> move(it, store, sign * qty));
            out.add(o);
        }
        moves.forEach(Runnable::run);
        double gross = taxable + exempt, disc = num(q, "discount_value");
        double pct = str(q, "discount_type").equals("1") || str(q, "discount_type").isEmpty() ? disc : gross == 0 ? 0 : disc * 100 / gross;
        taxable *= 1 - pct / 100;
        exempt *= 1 - pct / 100;
        double vat = incl ? taxable - taxable / (1 + VAT) : taxable * VAT, net = incl ? taxable - vat : taxable;
        d.addProperty("document_type", type);
        d.addProperty("document_number", nextNumber(docs, "document_type", "document_number", type, type * 1000));
        d.addProperty("document_type_name", str(type_, "document_name"));
        d.add("is_accounting", type_.get("is_accounting"));
        d.addProperty("reference", to.matches("\\d+") ? Integer.parseInt(to) : 0);
        d.addProperty("discount_percent", r2(pct));
        d.addProperty("discount_amount", r2(gross * pct / 100));
        d.addProperty("total_without_vat", r2(net + exempt));
        d.addProperty("total_vat", r2(vat));
        d.addProperty("vat_percent", String.valueOf((int) (VAT * 100)));
        d.addProperty("amount_exempt", r2(exempt));
        d.addProperty("document_total", r2(net + vat + exempt));
        d.addProperty("amount", r2(net + vat + exempt));
        d.addProperty("receipt_total", type == 2 ? r2(net + vat + exempt) : 0);
        d.addProperty("document_due_date", date(str(d, "document_date")).plusDays(30).format(DAY));
        d.addProperty("closed", false);
        d.addProperty("doc_entry", docs.size() + 1);
        d.add("items", out);
        d.add("payments", new JsonArray());
        d.addProperty("document_link", url() + "doc/" + type + "/" + str(d, "document_number") + ".pdf");
        docs.add(d);
        return d;
    }

    private JsonObject newReceipt(JsonObject q) {
        JsonObject c = customer(q), r = head(c, q, "receipt");
        JsonArray pays = q.getAsJsonArray("payments"), out = new JsonArray();
        if (pays == null || pays.size() == 0) throw new Fail(500, "The receipt has no payments");
        double total = 0;
        for (JsonElement e : pays) {
            JsonObject p = e.getAsJsonObject(), o = new JsonObject();
            total += num(p, "amount_nis");
            o.addProperty("line_number", out.size() + 1);
            o.addProperty("payment_type", id(str(p, "payment_type")));
            o.addProperty("bank", (int) num(p, "bank_code"));
            o.addProperty("branch", (int) num(p, "branch_number"));
            o.addProperty("account_number", str(p, "bank_account_number"));
            o.addProperty("check_number", (int) num(p, "check_number"));
            o.addProperty("due_date", str(p, "due_date").isEmpty() ? str(r, "receipt_date") : str(p, "due_date"));
            o.addProperty("amount", num(p, "amount_nis"));
            o.addProperty("details", str(p, "description"));
            out.add(o);
        }
        int type = q.has("receipt_type") ? (int) num(q, "receipt_type") : 1;
        r.addProperty("receipt_type", type);
        r.addProperty("receipt_number", nextNumber(receipts, "receipt_type", "receipt_number", type, 60000 + type * 1000));
        r.addProperty("amount", r2(total));
        r.addProperty("receipt_total", r2(total));
        r.addProperty("is_cancelled", false);
        r.add("payments", out);
        r.addProperty("document_link", url() + "rcpt/" + type + "/" + str(r, "receipt_number") + ".pdf");
        receipts.add(r);
        return r;
    }

    /** Fields common to documents and receipts: date, customer, agent, company. */
    private JsonObject head(JsonObject c, JsonObject q, String kind) {
        JsonObject d = new JsonObject(), co = db.getAsJsonObject("company");
        LocalDate day = date(str(q, kind + "_date"));
        if (day == null) day = LocalDate.now();
        d.addProperty(kind + "_date", day.format(DAY));
        d.addProperty(kind.equals("document") ? "documnet_time" : "receipt_time", LocalTime.now().format(TIME));
        if (kind.equals("document")) d.add("document_time", d.get("documnet_time"));
        d.add("customer_id", c.get("customer_id"));
        d.addProperty("customer_name", str(q, "last_name").isEmpty() ? name(c) : str(q, "last_name"));
        d.addProperty("customer_address", str(q, "address").isEmpty() ? str(c, "street") : str(q, "address"));
        d.add("customer_phone", c.get("phone"));
        d.add("customer_city", c.get("city"));
        d.add("customer_type", c.get("customer_type"));
        d.addProperty("customer_zipcode", (int) num(c, "zipcode"));
        d.addProperty("customer_id_number", (int) num(c, "id_number"));
        d.addProperty("agent_id", q.has("agent_id") ? (int) num(q, "agent_id") : (int) num(c, "agent_id"));
        d.addProperty("crm_user_id", (int) num(d, "agent_id"));
        d.addProperty("comments", str(q, "comments"));
        d.addProperty("request_reference", str(q, "request_reference"));
        d.addProperty("currency_id", 1);
        d.addProperty("exchange_rate", 1);
        d.addProperty("order", "");
        d.addProperty("sort_code", (int) num(q, "sort_code"));
        d.addProperty("is_cancelled", false);
        d.add("company_name", co.get("name"));
        d.add("company_address", co.get("street"));
        d.add("company_phone", co.get("phone"));
        d.add("company_fax", co.get("fax"));
        d.add("company_id", co.get("company_id"));
        return d;
    }

    private double balance(JsonObject c) {
        double b = 0;
        for (JsonObject d : docsOf(c)) {
            int t = (int) num(d, "document_type");
            b += t == 1 ? num(d, "document_total") : t == 3 ? -num(d, "document_total") : 0;
        }
        for (JsonElement r : receipts) if (same(r.getAsJsonObject(), c)) b -= num(r.getAsJsonObject(), "amount");
        return r2(b);
    }

    private JsonArray journal(JsonObject c) {
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject d : docsOf(c)) {
            int t = (int) num(d, "document_type");
            if (t == 1 || t == 2) rows.add(new Object[]{d, "document", num(d, "document_total"), 0.0, 40000});
            if (t == 2 || t == 3) rows.add(new Object[]{d, "document", 0.0, num(d, "document_total"), t == 2 ? 10000 : 40000});
        }
        for (JsonElement r : receipts) if (same(r.getAsJsonObject(), c)) rows.add(new Object[]{r.getAsJsonObject(), "receipt", 0.0, num(r.getAsJsonObject(), "amount"), 10000});
        rows.sort(Comparator.comparing(o -> date(str((JsonObject) o[0], o[1] + "_date"))));
        JsonArray a = new JsonArray();
        for (Object[] o : rows) {
            JsonObject s = (JsonObject) o[0], j = new JsonObject();
            String k = (String) o[1];
            LocalDate day = date(str(s, k + "_date"));
            j.addProperty("journal_id", a.size() + 1);
            j.addProperty("journal_month", day.getMonthValue());
            j.addProperty("journal_year", day.getYear());
            j.addProperty("reference_date", day.format(DAY));
            j.addProperty("due_date", k.equals("document") ? str(s, "document_due_date") : day.format(DAY));
            j.addProperty("details", (k.equals("document") ? str(s, "document_type_name") : "Receipt") + " " + str(s, k + "_number"));
            j.addProperty("reference1", str(s, k + "_number"));
            j.addProperty("reference2", str(s, k + "_type"));
            j.addProperty("debit_amount", (double) o[2]);
            j.addProperty("credit_amount", (double) o[3]);
            j.addProperty("opposite_account", (int) o[4]);
            a.add(j);
        }
        return a;
    }

    /** Invoices less receipts and credit invoices (oldest first), plus delivery notes and orders not yet closed. */
    private JsonArray openDocuments(JsonObject q) {
        JsonObject c = customer(q);
        double credit = -balance(c);
        for (JsonObject d : docsOf(c)) if (num(d, "document_type") == 1) credit += num(d, "document_total");
        LocalDate until = date(str(q, "until_date"));
        JsonArray a = new JsonArray();
        for (JsonObject d : docsOf(c)) {
            int t = (int) num(d, "document_type");
            double total = num(d, "document_total"), paid = 0;
            if (t == 1) {
                paid = Math.min(total, Math.max(credit, 0));
                credit -= paid;
            } else if ((t != 4 && t != 7) || d.get("closed").getAsBoolean()) continue;
            if (total - paid < 0.005 || (until != null && date(str(d, "document_date")).isAfter(until))) continue;
            if (num(q, "document_type") > 0 && num(q, "document_type") != t) continue;
            if (num(q, "agent_id") > 0 && num(q, "agent_id") != num(d, "agent_id")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("balance", r2(total - paid));
            o.add("customer_name", d.get("customer_name"));
            o.addProperty("document_number", str(d, "document_number"));
            o.addProperty("document_type", t);
            o.add("customer_id", d.get("customer_id"));
            o.add("due_date", d.get("document_due_date"));
            o.add("issue_date", d.get("document_date"));
            o.addProperty("paid_amount", String.valueOf(r2(paid)));
            o.addProperty("total_amount", String.valueOf(total));
            a.add(o);
        }
        return a;
    }

    // ---- files ----
    private byte[] pdf(String[] seg) {
        List<String> lines = new ArrayList<>();
        String last = seg[seg.length - 1].replace(".pdf", "");
        if (seg[0].equals("rcpt")) {
            JsonObject r = find(receipts, "receipt_number", last, "Receipt");
            lines.add("Receipt " + str(r, "receipt_number") + "   " + str(r, "receipt_date"));
            lines.add("Customer " + str(r, "customer_id") + " " + str(r, "customer_name"));
            for (JsonElement p : r.getAsJsonArray("payments"))
                lines.add("  type " + str(p.getAsJsonObject(), "payment_type") + "  " + str(p.getAsJsonObject(), "details") + "  " + str(p.getAsJsonObject(), "amount"));
            lines.add("Total " + str(r, "amount"));
        } else {
            List<JsonObject> ds = new ArrayList<>();
            if (seg[0].equals("doc")) ds.add(doc(seg[1], last));
            else if (seg[0].equals("docs")) for (String p : last.split("_")) ds.add(doc(p.split("-")[0], p.split("-")[1]));
            else ds.add(find(docs, "doc_entry", last, "Document"));
            for (JsonObject d : ds) {
                lines.add(str(db.getAsJsonObject("company"), "name") + " - " + str(d, "document_type_name") + " " + str(d, "document_number") + "   " + str(d, "document_date"));
                lines.add("Customer " + str(d, "customer_id") + " " + str(d, "customer_name"));
                for (JsonElement l : d.getAsJsonArray("items")) {
                    JsonObject li = l.getAsJsonObject();
                    lines.add("  " + str(li, "item_id") + "  " + str(li, "description") + "  " + str(li, "quantity") + " x " + str(li, "price_nis") + " = " + str(li, "total_line"));
                }
                lines.add("Before VAT " + str(d, "total_without_vat") + "   VAT " + str(d, "total_vat") + "   Total " + str(d, "document_total"));
                lines.add("");
            }
        }
        StringBuilder c = new StringBuilder("BT /F1 11 Tf 40 810 Td 15 TL\n");
        for (String l : lines) c.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        c.append("ET");
        String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + c.length() + ">>stream\n" + c + "\nendstream"};
        StringBuilder p = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[obj.length];
        for (int i = 0; i < obj.length; i++) {
            off[i] = p.length();
            p.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int xref = p.length();
        p.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) p.append(String.format("%010d 00000 n \n", o));
        p.append("trailer\n<</Size ").append(obj.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return p.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] picture(String code) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int h = code.hashCode(), fg = 0x404040 | (h & 0xbfbfbf);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? fg : 0xf0f0f0);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", b); } catch (IOException e) { throw new UncheckedIOException(e); }
        return b.toByteArray();
    }

    // ---- card gateway ----
    private JsonObject charge(JsonObject q) {
        String card = str(q, "CardNum"), exp = str(q, "ExpDate_YYMM"), track = str(q, "Track2");
        if (!track.isEmpty()) {
            String t = track.replaceAll("[;%?]", "");
            card = t.split("=")[0];
            if (t.contains("=") && t.split("=")[1].length() >= 4) exp = t.split("=")[1].substring(0, 4);
        }
        String error = "";
        if (!luhn(card)) error = "Invalid card number";
        else if (!exp.matches("\\d{4}") || YearMonth.of(2000 + Integer.parseInt(exp.substring(0, 2)), Math.max(1, Math.min(12, Integer.parseInt(exp.substring(2))))).isBefore(YearMonth.now())) error = "Card expired";
        else if (num(q, "Amount") <= 0) error = "Invalid amount";
        boolean ok = error.isEmpty();
        JsonObject o = new JsonObject();
        int n = Math.max(1, (int) num(q, "NumOfPayment"));
        double amount = num(q, "Amount"), first = num(q, "FirstAmount") > 0 ? num(q, "FirstAmount") : r2(amount / n);
        o.addProperty("Status", ok ? 0 : 3);
        o.addProperty("ErrorMessage", error);
        o.addProperty("AuthNum", ok ? String.format("%07d", Math.abs((card + amount + System.nanoTime()).hashCode()) % 10000000) : "");
        o.addProperty("Amount", amount);
        o.addProperty("FirstAmount", first);
        o.addProperty("NonFirstAmount", n > 1 ? r2((amount - first) / (n - 1)) : 0);
        o.addProperty("NumOfPayment", n);
        o.addProperty("CardNum", card.length() >= 4 ? card.substring(card.length() - 4) : card);
        o.addProperty("ExpDate_MMYY", exp.length() == 4 ? exp.substring(2) + exp.substring(0, 2) : "");
        o.addProperty("CardName", card.startsWith("4") ? "VISA" : card.startsWith("5") ? "MASTERCARD" : "ISRACARD");
        o.addProperty("TransactionDatetime", "/Date(" + System.currentTimeMillis() + "+0200)/");
        o.addProperty("TransactionType", (int) num(q, "TransactionType"));
        o.addProperty("CustomerTransactionId", str(q, "RequestReference"));
        o.addProperty("CardHolderId", str(q, "Id"));
        o.addProperty("UniqueNum", String.valueOf(System.currentTimeMillis() % 1000000000));
        for (String k : new String[]{"AddData", "ApprovalReason", "ClubCode", "ExtraInformation", "FileNum", "SolekSapak", "Token", "TransactionCurrency", "Version"}) o.addProperty(k, "");
        for (String k : new String[]{"ApprovalBy", "CardLabel", "CardProducer", "CochavAmount", "Code", "CreditTerms", "DefrayelCompany", "ForeignSign", "ParamJ", "RegisterNum", "SerialNum"}) o.addProperty(k, 0);
        o.addProperty("Currency", 1);
        o.addProperty("TerminalName", "Stand-in terminal");
        o.addProperty("TerminalNum", "0880000");
        o.addProperty("CreditTerms", n > 1 ? 8 : 1);
        return o;
    }

    static boolean luhn(String s) {
        if (!s.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(s.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    // ---- helpers ----
    private JsonObject customer(JsonObject q) { return find(db.getAsJsonArray("customers"), "customer_id", str(q, "customer_id"), "Customer"); }

    private JsonObject doc(String type, String number) {
        for (JsonElement e : docs)
            if (id(str(e.getAsJsonObject(), "document_type")).equals(id(type)) && id(str(e.getAsJsonObject(), "document_number")).equals(id(number))) return e.getAsJsonObject();
        throw new Fail(404, "Document " + type + "/" + number + " not found");
    }

    private JsonObject receipt(JsonObject q) {
        for (JsonElement e : receipts)
            if (id(str(e.getAsJsonObject(), "receipt_number")).equals(id(str(q, "receipt_number")))) return e.getAsJsonObject();
        throw new Fail(404, "Receipt " + str(q, "receipt_number") + " not found");
    }

    private List<JsonObject> docsOf(JsonObject c) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : docs) if (same(e.getAsJsonObject(), c)) l.add(e.getAsJsonObject());
        return l;
    }

    private static boolean same(JsonObject d, JsonObject c) { return id(str(d, "customer_id")).equals(id(str(c, "customer_id"))); }

    private static JsonObject find(JsonArray a, String key, String value, String what) {
        for (JsonElement e : a) if (id(str(e.getAsJsonObject(), key)).equals(id(value))) return e.getAsJsonObject();
        throw new Fail(500, what + " " + value + " not found");
    }

    private static int nextId(JsonArray a, String key) {
        int n = 0;
        for (JsonElement e : a) n = Math.max(n, (int) num(e.getAsJsonObject(), key));
        return n + 1;
    }

    private static int nextNumber(JsonArray a, String typeKey, String key, int type, int n) {
        for (JsonElement e : a)
            if (num(e.getAsJsonObject(), typeKey) == type) n = Math.max(n, (int) num(e.getAsJsonObject(), key));
        return n + 1;
    }

    private String firstStore() { return id(str(db.getAsJsonArray("storages").get(0).getAsJsonObject(), "storage_id")); }

    private static void move(JsonObject it, String store, double qty) {
        JsonObject s = it.getAsJsonObject("stock");
        s.addProperty(store, r2(num(s, store) + qty));
    }

    private static double stock(JsonObject it) {
        double t = 0;
        for (Map.Entry<String, JsonElement> e : it.getAsJsonObject("stock").entrySet()) t += e.getValue().getAsDouble();
        return r2(t);
    }

    private JsonObject itemOut(JsonObject it) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"item_id", "item_name", "barcode", "item_part_num", "item_group_id", "sale_nis", "cost_nis", "item_extended_description", "location"})
            o.addProperty(k, str(it, k));
        o.addProperty("picture_link", url() + "getItemPic/" + id(str(it, "item_id")));
        o.addProperty("quantity", stock(it));
        o.addProperty("currency_id", 1);
        o.addProperty("sale_mtc", num(it, "sale_nis"));
        o.addProperty("exempt_vat", it.has("exempt_vat") && it.get("exempt_vat").getAsBoolean());
        return o;
    }

    private static String name(JsonObject c) { return (str(c, "first_name") + " " + str(c, "last_name")).trim(); }

    private static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String k : keys) {
            JsonElement v = from.get(k);
            if (v == null || v.isJsonNull()) continue;
            if (NUMERIC.contains(k)) {
                try { v = new JsonPrimitive(Double.parseDouble(v.getAsString().trim())); } catch (Exception e) { continue; }
                if (v.getAsDouble() == Math.rint(v.getAsDouble())) v = new JsonPrimitive(v.getAsLong());
            }
            to.add(k, v);
        }
    }

    private static boolean inRange(JsonObject q, String from, String to, double v) {
        String a = str(q, from), b = str(q, to);
        return (!a.matches("-?[\\d.]+") || v >= Double.parseDouble(a)) && (!b.matches("-?[\\d.]+") || v <= Double.parseDouble(b));
    }

    private static boolean inDates(JsonObject q, String day) {
        LocalDate d = date(day), a = date(str(q, "from_date")), b = date(str(q, "to_date"));
        return d == null || ((a == null || !d.isBefore(a)) && (b == null || !d.isAfter(b)));
    }

    /** Reads d-M-yyyy, dd/MM/yyyy, d.M.yyyy or yyyy-MM-dd. */
    static LocalDate date(String s) {
        String[] p = s.trim().split("[-/.]");
        if (p.length != 3) return null;
        try {
            return p[0].length() == 4 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, 2)))
                    : LocalDate.of(Integer.parseInt(p[2].substring(0, 4)), Integer.parseInt(p[1]), Integer.parseInt(p[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String k) {
        try { return Double.parseDouble(str(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String id(String s) {
        try { return String.valueOf((long) Double.parseDouble(s.trim())); } catch (NumberFormatException e) { return s.trim(); }
    }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static JsonObject wrap(String key, JsonElement v) { return prop(key, v); }

    static JsonObject prop(String key, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(key, v);
        return o;
    }
}
