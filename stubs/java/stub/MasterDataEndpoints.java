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
    }

    /** Deletes one record of the given type; the id comes as record_id (tax_id for taxes). */
    static Object deleteRecord(Req req) throws Exception {
        String[] target = RECORDS.get(req.p("record_type"));
        if (target == null) {
            return new JSONObject().put("success", false).put("message", "Unknown record type");
        }
        String id = req.p("record_id").isEmpty() ? req.p("tax_id") : req.p("record_id");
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

}
