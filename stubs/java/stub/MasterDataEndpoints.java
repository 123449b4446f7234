package stub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Master data: deletes of any record, the account dropdowns, categories, units, taxes, cost centers. */
final class MasterDataEndpoints {
    /** record_type of android_deleterecord.php: its table and key column. */
    static final Map<String, String[]> RECORDS = new HashMap<>();

    static {
        RECORDS.put("category", new String[]{"categories", "itemgroupid"});
        RECORDS.put("costcenter", new String[]{"costcenters", "costcenter_id"});
        RECORDS.put("customer", new String[]{"customers", "customerid"});
        RECORDS.put("employee", new String[]{"employees", "unique_id"});
        RECORDS.put("item", new String[]{"items", "itemid"});
        RECORDS.put("tender", new String[]{"tendertypes", "tenderid"});
        RECORDS.put("tax", new String[]{"taxes", "tax_id"});
        RECORDS.put("unit", new String[]{"units", "unitid"});
    }

    private MasterDataEndpoints() {
    }

    static void register() {
        StubServer.route("android_deleterecord.php", MasterDataEndpoints::deleteRecord);
        StubServer.route("android_accountdropdowns.php", MasterDataEndpoints::accountDropdowns);
        StubServer.route("android_getcategories.php", MasterDataEndpoints::getCategories);
        StubServer.route("android_categorycard.php", MasterDataEndpoints::categoryCard);
        StubServer.route("android_savecategory.php", MasterDataEndpoints::saveCategory);
        StubServer.route("android_getunits.php", MasterDataEndpoints::getUnits);
        StubServer.route("android_saveunit.php", MasterDataEndpoints::saveUnit);
        StubServer.route("android_gettaxes.php", MasterDataEndpoints::getTaxes);
        StubServer.route("android_taxcard.php", MasterDataEndpoints::taxCard);
        StubServer.route("android_savetax.php", MasterDataEndpoints::saveTax);
        StubServer.route("android_savecenter.php", MasterDataEndpoints::saveCenter);
    }

    /** Deletes one record of the given type; the id comes as record_id (tax_id for taxes). */
    static Object deleteRecord(Req req) throws Exception {
        String type = req.p("record_type");
        String[] target = RECORDS.get(type);
        if (target == null) {
            return new JSONObject().put("success", false).put("message", "Unknown record type");
        }
        String id = req.p("tax".equals(type) ? "tax_id" : "record_id");
        int n = Db.exec("DELETE FROM " + target[0] + " WHERE db_name = ? AND " + target[1] + " = ?", Tenant.db(req), id);
        return new JSONObject().put("success", n > 0).put("message", n > 0 ? "Deleted" : "Record not found");
    }

    /** The accounts, tender groups and taxes that the cards offer in their dropdowns. */
    static Object accountDropdowns(Req req) throws Exception {
        String db = Tenant.db(req);
        return new JSONObject()
                .put("success", true)
                .put("allaccounts", Db.rows("SELECT accountname FROM accounts WHERE db_name = ? ORDER BY accountname", db))
                .put("cashaccounts", Db.rows("SELECT accountname FROM accounts WHERE db_name = ? AND accountgroup = 'CASH' ORDER BY accountname", db))
                .put("araccounts", Db.rows("SELECT accountname FROM accounts WHERE db_name = ? AND accountgroup = 'AR' ORDER BY accountname", db))
                .put("tendergroups", Db.rows("SELECT DISTINCT tendergroup FROM tendertypes WHERE db_name = ? AND tendergroup <> '' ORDER BY tendergroup", db))
                .put("taxes", Db.rows("SELECT tax_id FROM taxes WHERE db_name = ? ORDER BY tax_id", db));
    }

    /** LIMIT and OFFSET of the page asked for (page from 1, limit 20 unless sent). */
    private static int[] page(Req req) {
        int limit = Math.max(1, req.i("limit", 20));
        return new int[]{limit, (Math.max(1, req.i("page", 1)) - 1) * limit};
    }

    /** One page of categories whose name holds the search text. */
    static Object getCategories(Req req) throws Exception {
        int[] p = page(req);
        return new JSONObject().put("AllUsers", Db.rows("SELECT itemgroupid FROM categories WHERE db_name = ?"
                        + " AND LOWER(itemgroupid) LIKE ? ORDER BY itemgroupid LIMIT ? OFFSET ?",
                Tenant.db(req), "%" + req.p("search").trim().toLowerCase() + "%", p[0], p[1]));
    }

    static Object categoryCard(Req req) throws Exception {
        JSONObject header = Db.row("SELECT itemgroupid, tax_id, income_account, inventory_account, cogs_account"
                + " FROM categories WHERE db_name = ? AND itemgroupid = ?", Tenant.db(req), req.p("itemgroupid"));
        return header == null ? new JSONObject().put("success", false).put("message", "Category not found")
                : new JSONObject().put("success", true).put("header", header);
    }

    /** Saves a category by name: updates it when the name exists, else adds it. */
    static Object saveCategory(Req req) throws Exception {
        String id = req.p("itemgroupid").trim();
        String db = Tenant.db(req);
        if (id.isEmpty() || db.isEmpty()) {
            return new JSONObject().put("success", false).put("message", "Category name required");
        }
        Object[] values = {req.p("tax_id"), req.p("income_account"), req.p("inventory_account"), req.p("cogs_account"), db, id};
        if (Db.exec("UPDATE categories SET tax_id = ?, income_account = ?, inventory_account = ?, cogs_account = ?"
                + " WHERE db_name = ? AND itemgroupid = ?", values) == 0) {
            Db.exec("INSERT INTO categories (tax_id, income_account, inventory_account, cogs_account, db_name, itemgroupid)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", values);
        }
        return new JSONObject().put("success", true).put("itemgroupid", id);
    }

    static Object getUnits(Req req) throws Exception {
        return new JSONObject().put("AllUnits", Db.rows("SELECT unitid FROM units WHERE db_name = ? ORDER BY unitid", Tenant.db(req)));
    }

    /** Adds a unit (old_unitid empty) or renames old_unitid; a name already taken fails. */
    static Object saveUnit(Req req) throws Exception {
        String db = Tenant.db(req);
        String id = req.p("unitid").trim();
        String old = req.p("old_unitid");
        JSONObject out = new JSONObject().put("success", false);
        if (id.isEmpty() || db.isEmpty()) {
            return out.put("message", "Unit name required");
        }
        if (!id.equals(old) && Db.scalar("SELECT 1 FROM units WHERE db_name = ? AND unitid = ?", db, id) != null) {
            return out.put("message", "Unit already exists");
        }
        int n = old.isEmpty() ? Db.exec("INSERT INTO units (db_name, unitid) VALUES (?, ?)", db, id)
                : Db.exec("UPDATE units SET unitid = ? WHERE db_name = ? AND unitid = ?", id, db, old);
        return n == 0 ? out.put("message", "Unit not found") : out.put("success", true).put("unitid", id);
    }

    static Object getTaxes(Req req) throws Exception {
        int[] p = page(req);
        return new JSONObject().put("AllUsers", Db.rows("SELECT tax_id, tax_description, tax_rate, tax_account, tax_type,"
                + " vat_type, purchase_tax_account FROM taxes WHERE db_name = ? ORDER BY tax_id LIMIT ? OFFSET ?", Tenant.db(req), p[0], p[1]));
    }

    static Object taxCard(Req req) throws Exception {
        JSONObject header = Db.row("SELECT tax_id, tax_description, tax_rate, tax_account, tax_type, vat_type, purchase_tax_account"
                + " FROM taxes WHERE db_name = ? AND tax_id = ?", Tenant.db(req), req.p("tax_id"));
        return header == null ? new JSONObject().put("success", false).put("message", "Tax not found")
                : new JSONObject().put("success", true).put("header", header);
    }

    /** Saves a tax by its id: updates it when the id exists, else adds it. */
    static Object saveTax(Req req) throws Exception {
        String id = req.p("tax_id").trim();
        String db = Tenant.db(req);
        if (id.isEmpty() || db.isEmpty()) {
            return new JSONObject().put("success", false).put("message", "Tax id required");
        }
        Object[] values = {req.p("tax_description"), req.d("tax_rate"), req.p("tax_account"), req.p("tax_type"),
                req.p("vat_type"), req.p("purchase_tax_account"), db, id};
        if (Db.exec("UPDATE taxes SET tax_description = ?, tax_rate = ?, tax_account = ?, tax_type = ?, vat_type = ?,"
                + " purchase_tax_account = ? WHERE db_name = ? AND tax_id = ?", values) == 0) {
            Db.exec("INSERT INTO taxes (tax_description, tax_rate, tax_account, tax_type, vat_type, purchase_tax_account,"
                    + " db_name, tax_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", values);
        }
        return new JSONObject().put("success", true).put("tax_id", id);
    }

    /** Adds a cost center (oldcenterid empty) or renames oldcenterid; answers message "success". */
    static Object saveCenter(Req req) throws Exception {
        String db = Tenant.db(req);
        String id = req.p("costcenter_id").trim();
        String old = req.p("oldcenterid");
        if (id.isEmpty() || db.isEmpty()) {
            return new JSONObject().put("message", "Cost center required");
        }
        if (!id.equals(old) && Db.scalar("SELECT 1 FROM costcenters WHERE db_name = ? AND costcenter_id = ?", db, id) != null) {
            return new JSONObject().put("message", "Cost center already exists");
        }
        int n = old.isEmpty() ? Db.exec("INSERT INTO costcenters (db_name, costcenter_id) VALUES (?, ?)", db, id)
                : Db.exec("UPDATE costcenters SET costcenter_id = ? WHERE db_name = ? AND costcenter_id = ?", id, db, old);
        return new JSONObject().put("message", n == 0 ? "Cost center not found" : "success").put("costcenter_id", id);
    }
}
