/*
 * Answers item, tender type and customer routes from the tenant's Db tables: lists are paged,
 * cards answer Data not found when no row matches, and saves insert when the id is new or empty
 * and otherwise update.
 */
package stub;

import org.json.JSONObject;

/** Items, tender types and customers: their cards, dropdowns, saves (with photos) and the tender list. */
final class CatalogEndpoints {
    private CatalogEndpoints() {
    }

    static void register() {
        StubServer.route("android_gettendertypes.php", CatalogEndpoints::tenderTypes);
        StubServer.route("android_itemdropdowns.php", CatalogEndpoints::itemDropdowns);
        StubServer.route("android_itemcard.php", CatalogEndpoints::itemCard);
        StubServer.route("android_saveitem.php", CatalogEndpoints::saveItem);
        StubServer.route("android_tendertypecard.php", CatalogEndpoints::tenderCard);
        StubServer.route("android_savetendertype.php", CatalogEndpoints::saveTender);
        StubServer.route("android_customercard.php", CatalogEndpoints::customerCard);
        StubServer.route("android_savecustomer.php", CatalogEndpoints::saveCustomer);
    }

    /** One page (page, limit) of the tender types, by name. */
    static Object tenderTypes(Req req) throws Exception {
        int limit = Math.max(1, req.i("limit", 20));
        int offset = (Math.max(1, req.i("page", 1)) - 1) * limit;
        return new JSONObject().put("AllUsers", Db.rows(
                "SELECT tenderid, tender_name AS tendername, payment_type AS tendertype FROM tendertypes"
                        + " WHERE db_name = ? ORDER BY tender_name LIMIT ? OFFSET ?", Tenant.db(req), limit, offset));
    }

    static Object itemDropdowns(Req req) throws Exception {
        return dropdowns(Tenant.db(req), new JSONObject().put("success", true));
    }

    private static JSONObject dropdowns(String db, JSONObject out) throws Exception {
        return out.put("categories", Db.rows("SELECT itemgroupid FROM categories WHERE db_name = ? ORDER BY itemgroupid", db))
                .put("units", Db.rows("SELECT unitid FROM units WHERE db_name = ? ORDER BY unitid", db));
    }

    static Object itemCard(Req req) throws Exception {
        String db = Tenant.db(req);
        JSONObject header = Db.row("SELECT itemid, item_type, itemgroup, description, barcode, baseunit, cost, price, imagelocation"
                + " FROM items WHERE db_name = ? AND itemid = ?", db, req.p("itemid"));
        if (header == null) {
            return notFound();
        }
        return dropdowns(db, new JSONObject().put("success", true).put("header", header));
    }

    /** Inserts the item, or updates it when its id (its name) exists; a photo replaces the stored one. */
    static Object saveItem(Req req) throws Exception {
        String db = Tenant.db(req);
        String itemid = req.p("itemid").trim();
        if (itemid.isEmpty()) {
            return new JSONObject().put("success", false).put("message", "Item name is required");
        }
        String photo = photo(req);
        Object[] fields = {req.p("description"), req.p("barcode"), req.d("cost"), req.d("price"), req.p("baseunit"),
                req.p("item_type"), req.p("itemgroup")};
        // COUNT is compared as text, so its numeric type does not matter; an insert stores an
        // empty imagelocation when no photo came, while an update passes null so COALESCE keeps
        // the stored path.
        if (Db.scalar("SELECT COUNT(*) FROM items WHERE db_name = ? AND itemid = ?", db, itemid).toString().equals("0")) {
            Db.exec("INSERT INTO items (description, barcode, cost, price, baseunit, item_type, itemgroup, imagelocation, db_name, itemid)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", concat(fields, photo == null ? "" : photo, db, itemid));
        } else {
            Db.exec("UPDATE items SET description = ?, barcode = ?, cost = ?, price = ?, baseunit = ?, item_type = ?, itemgroup = ?,"
                    + " imagelocation = COALESCE(?, imagelocation) WHERE db_name = ? AND itemid = ?", concat(fields, photo, db, itemid));
        }
        return new JSONObject().put("success", true).put("message", "Saved").put("itemid", itemid);
    }

    static Object tenderCard(Req req) throws Exception {
        // The id is compared as text, so the tenderid sent as a string matches the numeric column.
        JSONObject header = Db.row("SELECT tenderid, tender_name, payment_type, account, tendergroup FROM tendertypes"
                + " WHERE db_name = ? AND CAST(tenderid AS VARCHAR) = ?", Tenant.db(req), req.p("tenderid"));
        return header == null ? notFound() : new JSONObject().put("success", true).put("header", header);
    }

    /** An empty tenderid inserts a tender type; the answer carries its id either way. */
    static Object saveTender(Req req) throws Exception {
        String db = Tenant.db(req);
        String name = req.p("tender_name").trim();
        if (name.isEmpty()) {
            return new JSONObject().put("success", false).put("message", "Tender name is required");
        }
        Object[] fields = {name, req.p("payment_type"), req.p("account"), req.p("tendergroup").trim()};
        String id = req.p("tenderid");
        if (id.isEmpty()) {
            id = String.valueOf(Db.insert("INSERT INTO tendertypes (tender_name, payment_type, account, tendergroup, db_name)"
                    + " VALUES (?, ?, ?, ?, ?)", concat(fields, db)));
        } else if (Db.exec("UPDATE tendertypes SET tender_name = ?, payment_type = ?, account = ?, tendergroup = ?"
                + " WHERE db_name = ? AND CAST(tenderid AS VARCHAR) = ?", concat(fields, db, id)) == 0) {
            return notFound();
        }
        return new JSONObject().put("success", true).put("message", "Saved").put("tenderid", id);
    }

    static Object customerCard(Req req) throws Exception {
        JSONObject header = Db.row("SELECT customerid, customer_name, customer_address, customerphone, customeremail AS email,"
                + " imagelocation, cash_account, charge_account FROM customers WHERE db_name = ? AND CAST(customerid AS VARCHAR) = ?",
                Tenant.db(req), req.p("customerid"));
        return header == null ? notFound() : new JSONObject().put("success", true).put("header", header);
    }

    /** An empty customerid inserts a customer; a photo replaces the stored one; the answer carries the id. */
    static Object saveCustomer(Req req) throws Exception {
        String db = Tenant.db(req);
        String name = req.p("customer_name").trim();
        if (name.isEmpty()) {
            return new JSONObject().put("success", false).put("message", "Customer name is required");
        }
        String photo = photo(req);
        Object[] fields = {name, req.p("customer_address"), req.p("customerphone"), req.p("customeremail"),
                req.p("cash_account"), req.p("charge_account")};
        String id = req.p("customerid");
        if (id.isEmpty()) {
            id = String.valueOf(Db.insert("INSERT INTO customers (customer_name, customer_address, customerphone, customeremail,"
                    + " cash_account, charge_account, imagelocation, db_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    concat(fields, photo == null ? "" : photo, db)));
        } else if (Db.exec("UPDATE customers SET customer_name = ?, customer_address = ?, customerphone = ?, customeremail = ?,"
                + " cash_account = ?, charge_account = ?, imagelocation = COALESCE(?, imagelocation)"
                + " WHERE db_name = ? AND CAST(customerid AS VARCHAR) = ?", concat(fields, photo, db, id)) == 0) {
            return notFound();
        }
        return new JSONObject().put("success", true).put("message", "Saved").put("customerid", id);
    }

    /** The uploaded "photo" stored and its served path ("uploads/<name>"), or null when none came. */
    private static String photo(Req req) throws Exception {
        byte[] data = req.files.get("photo");
        return data == null || data.length == 0 ? null : "uploads/" + Uploads.save(req.p("photo.filename"), data);
    }

    private static JSONObject notFound() throws Exception {
        return new JSONObject().put("success", false).put("message", "Data not found");
    }

    /**
     * Appends tail after head, e.g. the seven item fields plus photo, db and itemid give ten
     * parameters in the order the placeholders expect.
     */
    private static Object[] concat(Object[] head, Object... tail) {
        Object[] all = java.util.Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }
}
