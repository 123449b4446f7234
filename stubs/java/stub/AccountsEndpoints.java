/*
 * Registers six routes and answers them from Db, scoping every query but the email check to the
 * tenant's db_name; lists are paged, cards answer success false when nothing matches, and saves
 * insert or update.
 */
package stub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Chart of accounts (lists by group, card, save) and the users of a company (list, card, save). */
final class AccountsEndpoints {
    /** The account card's type labels and the group (the settings tile's code) each belongs to. */
    static final Map<String, String> GROUPS = new HashMap<>();

    static {
        GROUPS.put("1 - Cash and Cash Equivalent", "CASH");
        GROUPS.put("1.1 - Accounts Receivable", "AR");
        GROUPS.put("1.2 - Other Current Asset", "CA");
        GROUPS.put("1.3 - Fixed Asset", "LTA");
        GROUPS.put("2 - Long Term Asset", "LTA");
        GROUPS.put("3 - Accounts Payable", "AP");
        GROUPS.put("3.1 - Other Current Liability", "AP");
        GROUPS.put("4 - Long Term Liability", "AP");
        GROUPS.put("5 - Equity", "EQUITY");
        GROUPS.put("6 - Income", "INCOME");
        GROUPS.put("7 - Cost of Goods Sold", "EXPENSE");
        GROUPS.put("8 - Expense", "EXPENSE");
        GROUPS.put("8.1 - Operating Expense", "EXPENSE");
        GROUPS.put("8.2 - Administrative Expense", "EXPENSE");
        GROUPS.put("9 - Other Income/Expense", "INCOME");
        GROUPS.put("9.1 - Income Tax", "EXPENSE");
    }

    private AccountsEndpoints() {
    }

    static void register() {
        StubServer.route("android_getaccounts.php", AccountsEndpoints::accounts);
        StubServer.route("android_accountcard.php", AccountsEndpoints::accountCard);
        StubServer.route("android_saveaccount.php", AccountsEndpoints::saveAccount);
        StubServer.route("android_getusers.php", AccountsEndpoints::users);
        StubServer.route("android_usercard.php", AccountsEndpoints::userCard);
        StubServer.route("android_saveuser.php", AccountsEndpoints::saveUser);
    }

    /** One page of the accounts whose group is the accounttype sent (CASH, AR, ...). */
    static Object accounts(Req req) throws Exception {
        // Both values are clamped to at least 1, so page 3 with limit 20 reads OFFSET 40, and page
        // 0 reads as page 1.
        int limit = Math.max(1, req.i("limit", 20));
        int page = Math.max(1, req.i("page", 1));
        return new JSONObject().put("AllUsers", Db.rows("SELECT accountname, accounttype, accountno,"
                        + " accountdesc AS description, accountgroup, activeaccount FROM accounts"
                        + " WHERE db_name = ? AND accountgroup = ? ORDER BY accountno, accountname LIMIT ? OFFSET ?",
                Tenant.db(req), req.p("accounttype"), limit, (page - 1) * limit));
    }

    static Object accountCard(Req req) throws Exception {
        JSONObject header = Db.row("SELECT accountname, accountdesc, accounttype, accountno FROM accounts"
                + " WHERE db_name = ? AND accountname = ?", Tenant.db(req), req.p("accountname"));
        return header == null
                ? new JSONObject().put("success", false).put("message", "Account not found")
                : new JSONObject().put("success", true).put("header", header);
    }

    /** Inserts the account, or updates the one of that name; its group follows from the type label. */
    static Object saveAccount(Req req) throws Exception {
        String db = Tenant.db(req);
        String name = req.p("accountname").trim();
        String group = GROUPS.get(req.p("accounttype"));
        if (name.isEmpty() || group == null) {
            return new JSONObject().put("message", name.isEmpty() ? "Enter Account Name" : "Unknown account type");
        }
        Db.exec("MERGE INTO accounts (db_name, accountname, accountdesc, accounttype, accountgroup, accountno)"
                        + " KEY (db_name, accountname) VALUES (?, ?, ?, ?, ?, ?)",
                db, name, req.p("accountdesc").trim(), req.p("accounttype"), group, req.p("accountno").trim());
        JSONObject saved = Db.row("SELECT accountname, accounttype, accountdesc, accountno, activeaccount FROM accounts"
                + " WHERE db_name = ? AND accountname = ?", db, name);
        return saved.put("message", "success");
    }

    /** One page of the company's users, by name. */
    static Object users(Req req) throws Exception {
        int limit = Math.max(1, req.i("limit", 20));
        int page = Math.max(1, req.i("page", 1));
        return new JSONObject().put("AllUsers", Db.rows("SELECT userid, username, firstname, lastname, email,"
                        + " active, userposition, imagelocation FROM users WHERE db_name = ?"
                        + " ORDER BY username, userid LIMIT ? OFFSET ?",
                Tenant.db(req), limit, (page - 1) * limit));
    }

    static Object userCard(Req req) throws Exception {
        JSONObject header = Db.row("SELECT userid, username, firstname, lastname, email, usertype, active"
                + " FROM users WHERE db_name = ? AND userid = ?", Tenant.db(req), req.i("user_id", 0));
        return header == null
                ? new JSONObject().put("success", false).put("message", "User not found")
                : new JSONObject().put("success", true).put("header", header);
    }

    /**
     * Inserts a user (user_id "") or updates one; a blank password on an update keeps the old one.
     * The email signs the user in, so it must be unused by any other user.
     */
    static Object saveUser(Req req) throws Exception {
        String db = Tenant.db(req);
        int id = req.i("user_id", 0);
        String email = req.p("email").trim();
        String password = req.p("password");
        JSONObject out = new JSONObject().put("success", false);
        if (req.p("username").trim().isEmpty() || email.isEmpty() || (id == 0 && password.isEmpty())) {
            return out.put("message", "Enter user name, email and password");
        }
        // The lookup spans every tenant, so an email held in any company blocks the save unless
        // its holder is this same user id.
        Object owner = Db.scalar("SELECT userid FROM users WHERE LOWER(email) = LOWER(?)", email);
        if (owner != null && ((Number) owner).intValue() != id) {
            return out.put("message", "Email already in use");
        }
        String active = "Yes".equals(req.p("active")) ? "Yes" : "No";
        // A new user needs a password; on update the CASE keeps the stored one when an empty
        // password is sent.
        if (id == 0) {
            id = (int) Db.insert("INSERT INTO users (email, password, username, firstname, lastname, usertype,"
                            + " db_name, active) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", email, password, req.p("username").trim(),
                    req.p("firstname").trim(), req.p("lastname").trim(), req.p("usertype"), db, active);
        } else if (Db.exec("UPDATE users SET email = ?, password = CASE WHEN ? = '' THEN password ELSE ? END,"
                        + " username = ?, firstname = ?, lastname = ?, usertype = ?, active = ? WHERE db_name = ? AND userid = ?",
                email, password, password, req.p("username").trim(), req.p("firstname").trim(), req.p("lastname").trim(),
                req.p("usertype"), active, db, id) == 0) {
            return out.put("message", "User not found");
        }
        return out.put("success", true).put("message", "success").put("userid", id);
    }
}
