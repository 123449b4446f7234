/*
 * Checks the email case-insensitively and the password exactly, then answers the user's columns
 * without password and active; a missing active value counts as Yes.
 */
package stub;

import org.json.JSONObject;

/** Sign-in (android_login.php), the session it answers, and the cost centers picked after it. */
final class AuthEndpoints {
    private AuthEndpoints() {
    }

    static void register() {
        StubServer.route("android_login.php", AuthEndpoints::login);
        StubServer.route("android_getcenters.php", AuthEndpoints::centers);
    }

    static Object login(Req req) throws Exception {
        JSONObject user = Db.row("SELECT userid, email, password, username, usertype, db_name, userimage, active"
                + " FROM users WHERE LOWER(email) = LOWER(?)", req.p("email").trim());
        JSONObject out = new JSONObject();
        if (user == null || !user.getString("password").equals(req.p("password"))) {
            return out.put("success", false).put("message", "Invalid email or password");
        }
        if (!"Yes".equalsIgnoreCase(user.optString("active", "Yes"))) {
            return out.put("success", false).put("message", "Account is inactive");
        }
        user.remove("password");
        user.remove("active");
        for (java.util.Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String k = keys.next();
            out.put(k, user.get(k));
        }
        return out.put("success", true).put("message", "Login successful");
    }

    /** The tenant's cost centers, filtered by {@code search}; paged when {@code page} is sent. */
    static Object centers(Req req) throws Exception {
        String sql = "SELECT costcenter_id FROM costcenters WHERE db_name = ? AND LOWER(costcenter_id) LIKE ?"
                + " ORDER BY costcenter_id";
        String like = "%" + req.p("search").trim().toLowerCase() + "%";
        org.json.JSONArray rows;
        if (req.p("page").isEmpty()) {
            rows = Db.rows(sql, Tenant.db(req), like);
        } else {
            int limit = Math.max(1, req.i("limit", 20));
            int offset = (Math.max(1, req.i("page", 1)) - 1) * limit;
            rows = Db.rows(sql + " LIMIT ? OFFSET ?", Tenant.db(req), like, limit, offset);
        }
        return new JSONObject()
                .put("success", rows.length() > 0)
                .put("message", rows.length() > 0 ? "success" : "No cost centers found")
                .put("AllUsers", rows);
    }
}
