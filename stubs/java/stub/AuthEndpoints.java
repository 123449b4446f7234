package stub;

import org.json.JSONObject;

/** Sign-in (android_login.php) and the session it answers. */
final class AuthEndpoints {
    private AuthEndpoints() {
    }

    static void register() {
        StubServer.route("android_login.php", AuthEndpoints::login);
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
}
