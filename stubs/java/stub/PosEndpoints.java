package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/** Point of sale: dashboard counters, the customer and item pickers, carts, their lines and tenders. */
final class PosEndpoints {
    private PosEndpoints() {
    }

    static void register() {
        StubServer.route("android_dashboarddata.php", PosEndpoints::dashboard);
        StubServer.route("android_getcustomers.php", PosEndpoints::customers);
        StubServer.route("android_getitems.php", PosEndpoints::items);
        StubServer.route("android_addcustomertocart.php", PosEndpoints::addCustomer);
        StubServer.route("android_getcart.php", PosEndpoints::cart);
        StubServer.route("android_savecart.php", PosEndpoints::saveCart);
        StubServer.route("android_getcart_tenders.php", PosEndpoints::cartTenders);
        StubServer.route("android_savecart_tender.php", PosEndpoints::saveTenders);
        StubServer.route("android_getcartlist.php", PosEndpoints::cartList);
    }

    /** The "%text%" pattern of a search, lower-cased. */
    static String like(Req req) {
        return "%" + req.p("search").trim().toLowerCase() + "%";
    }

    static int limit(Req req) {
        return Math.max(1, req.i("limit", 20));
    }

    static int offset(Req req) {
        return (Math.max(1, req.i("page", 1)) - 1) * limit(req);
    }

    /** Counters of the carts of the user's cost center (all centers when none is sent). */
    static Object dashboard(Req req) throws Exception {
        String db = Tenant.db(req);
        String center = req.p("usercenter");
        String where = " FROM carts c WHERE c.db_name = ? AND (? = '' OR c.usercenter = ?)";
        Object pending = Db.scalar("SELECT COUNT(*)" + where + " AND c.status = 'Pending'", db, center, center);
        Object posted = Db.scalar("SELECT COUNT(*)" + where + " AND c.status = 'Posted'", db, center, center);
        Object sales = Db.scalar("SELECT COALESCE(SUM(c.grand_total - c.discount_amount), 0)" + where
                + " AND c.status = 'Posted'", db, center, center);
        Object charges = Db.scalar("SELECT COUNT(*)" + where + " AND c.status = 'Posted' AND " + CHARGED, db, center, center);
        return new JSONObject()
                .put("pendingorders", String.valueOf(pending))
                .put("postedorders", String.valueOf(posted))
                .put("postedsales", String.format(Locale.US, "%.2f", ((Number) sales).doubleValue()))
                .put("chargerowcount", String.valueOf(charges));
    }

    /** A cart (alias c) paid at least in part with a tender of the CHARGE group. */
    static final String CHARGED = "EXISTS (SELECT 1 FROM cart_tenders t JOIN tendertypes y"
            + " ON CAST(y.tenderid AS VARCHAR) = t.tenderid AND y.db_name = c.db_name"
            + " WHERE t.cart_id = c.cart_id AND y.tendergroup = 'CHARGE' AND t.tenderamount > 0)";

    /** A page of customers whose name or id matches the search. */
    static Object customers(Req req) throws Exception {
        return new JSONObject().put("AllUsers", Db.rows("SELECT customerid, customer_name AS customername, customer_name,"
                        + " customer_address, customerphone, customeremail, cash_account, charge_account, imagelocation"
                        + " FROM customers WHERE db_name = ? AND (LOWER(customer_name) LIKE ? OR CAST(customerid AS VARCHAR) LIKE ?)"
                        + " ORDER BY customer_name, customerid LIMIT ? OFFSET ?",
                Tenant.db(req), like(req), like(req), limit(req), offset(req)));
    }

    /** A page of the items of a category ("ALL" or "" for every one) matching the search. */
    static Object items(Req req) throws Exception {
        String category = "ALL".equals(req.p("categoryid")) ? "" : req.p("categoryid");
        return new JSONObject().put("AllUsers", Db.rows("SELECT i.itemid, i.description, i.barcode, i.cost, i.price,"
                        + " i.baseunit, i.item_type, i.itemgroup, i.imagelocation, COALESCE(x.vat_type, '') AS vat_type"
                        + " FROM items i LEFT JOIN categories g ON g.db_name = i.db_name AND g.itemgroupid = i.itemgroup"
                        + " LEFT JOIN taxes x ON x.db_name = g.db_name AND x.tax_id = g.tax_id"
                        + " WHERE i.db_name = ? AND (? = '' OR i.itemgroup = ?)"
                        + " AND (LOWER(i.description) LIKE ? OR LOWER(i.barcode) LIKE ? OR LOWER(i.itemid) LIKE ?)"
                        + " ORDER BY i.itemid LIMIT ? OFFSET ?",
                Tenant.db(req), category, category, like(req), like(req), like(req), limit(req), offset(req)));
    }

    /** The cart of the request's company, or null. */
    static JSONObject header(Req req) throws Exception {
        return Db.row("SELECT cart_id, CAST(transdate AS VARCHAR) AS transdate, customer, customername, status, usercenter,"
                + " subtotal, taxtotal, grand_total, discount_type, discount_amount, totalchange"
                + " FROM carts WHERE cart_id = ? AND db_name = ?", req.i("cart_id", -1), Tenant.db(req));
    }

    static JSONObject failure(String message) throws Exception {
        return new JSONObject().put("success", false).put("message", message);
    }

    /** Sets the customer of a pending cart, or opens a new cart for the customer (cart_id -1). */
    static Object addCustomer(Req req) throws Exception {
        JSONObject cart = header(req);
        long id;
        if (cart == null) {
            id = Db.insert("INSERT INTO carts (db_name, usercenter, email, customer, customername) VALUES (?, ?, ?, ?, ?)",
                    Tenant.db(req), req.p("usercenter"), req.p("email"), req.p("customer"), req.p("customername"));
        } else if (!"Pending".equals(cart.getString("status"))) {
            return failure("Cart is already posted");
        } else {
            id = cart.getLong("cart_id");
            Db.exec("UPDATE carts SET customer = ?, customername = ? WHERE cart_id = ?", req.p("customer"), req.p("customername"), id);
        }
        return new JSONObject().put("success", true).put("cart_id", id);
    }

    /** A cart's header and item lines. */
    static Object cart(Req req) throws Exception {
        JSONObject cart = header(req);
        if (cart == null) {
            return failure("Cart not found");
        }
        return new JSONObject().put("success", true).put("header", cart).put("items", Db.rows("SELECT itemid, description,"
                + " price, qty, total, imagelocation, serial, prevreading, currreading FROM cart_lines WHERE cart_id = ?"
                + " ORDER BY line_id", cart.getLong("cart_id")));
    }

    /**
     * Replaces the lines of a pending cart (a new cart when cart_id is unknown) and computes its
     * totals: each line's tax follows its item's category tax, inside the price when Inclusive.
     */
    static Object saveCart(Req req) throws Exception {
        JSONObject cart = header(req);
        String db = Tenant.db(req);
        long id;
        if (cart == null) {
            id = Db.insert("INSERT INTO carts (db_name, usercenter, email) VALUES (?, ?, ?)", db, req.p("usercenter"), req.p("email"));
        } else if (!"Pending".equals(cart.getString("status"))) {
            return failure("Cart is already posted");
        } else {
            id = cart.getLong("cart_id");
        }
        Db.exec("DELETE FROM cart_lines WHERE cart_id = ?", id);
        double gross = 0;
        double tax = 0;
        JSONArray items = req.json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            double total = round(o.optDouble("price", 0) * o.optDouble("qty", 0));
            JSONObject rate = Db.row("SELECT x.tax_rate, x.tax_type FROM items i JOIN categories g ON g.db_name = i.db_name"
                    + " AND g.itemgroupid = i.itemgroup JOIN taxes x ON x.db_name = g.db_name AND x.tax_id = g.tax_id"
                    + " WHERE i.db_name = ? AND i.itemid = ?", db, o.optString("itemid"));
            double r = rate == null ? 0 : rate.getDouble("tax_rate");
            boolean inclusive = rate == null || "Inclusive".equals(rate.getString("tax_type"));
            tax += inclusive ? total * r / (100 + r) : total * r / 100;
            gross += inclusive ? total : total + total * r / 100;
            Db.exec("INSERT INTO cart_lines (cart_id, itemid, description, price, qty, total, imagelocation, serial,"
                            + " prevreading, currreading) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, o.optString("itemid"),
                    o.optString("description"), o.optDouble("price", 0), o.optDouble("qty", 0), total,
                    o.optString("imagelocation"), o.optString("serial"), o.optInt("prevreading"), o.optInt("currreading"));
        }
        Db.exec("UPDATE carts SET subtotal = ?, taxtotal = ?, grand_total = ? WHERE cart_id = ?",
                round(gross) - round(tax), round(tax), round(gross), id);
        return new JSONObject().put("success", true).put("cart_id", id).put("grand_total", round(gross))
                .put("subtotal", round(round(gross) - round(tax))).put("taxtotal", round(tax))
                .put("discount_type", cart == null ? "NONE" : cart.getString("discount_type"));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** A cart's header, and every tender type of its company with the amount the cart holds in it. */
    static Object cartTenders(Req req) throws Exception {
        JSONObject cart = header(req);
        if (cart == null) {
            return failure("Cart not found");
        }
        return new JSONObject().put("success", true).put("header", cart).put("items", Db.rows("SELECT CAST(y.tenderid AS VARCHAR)"
                + " AS tenderid, y.tender_name AS tendername, COALESCE(t.tenderamount, 0) AS tenderamount FROM tendertypes y"
                + " LEFT JOIN cart_tenders t ON t.cart_id = ? AND t.tenderid = CAST(y.tenderid AS VARCHAR)"
                + " WHERE y.db_name = ? ORDER BY y.tenderid", cart.getLong("cart_id"), Tenant.db(req)));
    }

    /** Stores the tenders of a pending cart with its discount and change, and posts it. */
    static Object saveTenders(Req req) throws Exception {
        JSONObject cart = header(req);
        if (cart == null) {
            return failure("Cart not found");
        }
        if (!"Pending".equals(cart.getString("status"))) {
            return failure("Cart is already posted");
        }
        long id = cart.getLong("cart_id");
        Db.exec("DELETE FROM cart_tenders WHERE cart_id = ?", id);
        JSONArray items = req.json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (o.optDouble("tenderamount", 0) > 0) {
                Db.exec("INSERT INTO cart_tenders (cart_id, tenderid, tendername, tenderamount) SELECT ?, ?, tender_name, ?"
                                + " FROM tendertypes WHERE db_name = ? AND CAST(tenderid AS VARCHAR) = ?", id, o.optString("tenderid"),
                        o.optDouble("tenderamount"), Tenant.db(req), o.optString("tenderid"));
            }
        }
        Db.exec("UPDATE carts SET status = 'Posted', discount_type = ?, discount_amount = ?, totalchange = ? WHERE cart_id = ?",
                req.p("discount_type").isEmpty() ? "NONE" : req.p("discount_type"), round(req.d("discount_amount")),
                round(req.d("totalchange")), id);
        return new JSONObject().put("success", true).put("cart_id", id);
    }

    /** A page of the carts of a kind: Pending, Posted, Today (posted today) or Charge (posted on a charge tender). */
    static Object cartList(Req req) throws Exception {
        String type = req.p("cart_type");
        String kind = "Pending".equals(type) ? "c.status = 'Pending'"
                : "Today".equals(type) ? "c.status = 'Posted' AND c.transdate = CURRENT_DATE"
                : "Charge".equals(type) ? "c.status = 'Posted' AND " + CHARGED
                : "c.status = 'Posted'";
        String center = req.p("usercenter");
        return new JSONObject().put("AllUsers", Db.rows("SELECT c.cart_id AS transno, CAST(c.transdate AS VARCHAR) AS transdate,"
                        + " c.customer, c.customername, c.grand_total AS grosstotal, c.status FROM carts c"
                        + " WHERE c.db_name = ? AND (? = '' OR c.usercenter = ?) AND " + kind
                        + " AND (LOWER(c.customername) LIKE ? OR CAST(c.cart_id AS VARCHAR) LIKE ?)"
                        + " ORDER BY c.cart_id DESC LIMIT ? OFFSET ?",
                Tenant.db(req), center, center, like(req), like(req), limit(req), offset(req)));
    }
}
