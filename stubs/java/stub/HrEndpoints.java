package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** HR: dashboard counts, employees and their card, the employee's own totals, attendance, log box. */
final class HrEndpoints {
    private HrEndpoints() {
    }

    static void register() {
        StubServer.route("android_hrdata.php", HrEndpoints::dashboard);
        StubServer.route("android_getemployees.php", HrEndpoints::employees);
        StubServer.route("android_employeecard.php", HrEndpoints::card);
        StubServer.route("android_saveemployee.php", HrEndpoints::save);
        StubServer.route("android_employeedata.php", HrEndpoints::employeeData);
        StubServer.route("android_getattendance.php", HrEndpoints::attendance);
        StubServer.route("android_savelog.php", HrEndpoints::saveLog);
    }

    private static final String[] PERSONAL = {"mobile", "phone", "address", "lastname", "middlename", "firstname",
            "id_number", "date_hired", "birthdate"};
    private static final String[] INCOME = {"pay_type", "daily", "allowance", "income1", "income2", "income3", "income4",
            "income5", "income6", "income7", "income8", "income9", "income10"};
    private static final String[] DEDUCTION = {"deduction_type", "wtax", "sss_ee", "sss_ecc", "phic_ee", "hdmf_ee", "deduction1",
            "deduction2", "deduction3", "deduction4", "deduction5", "deduction6", "deduction7", "deduction8",
            "deduction9", "deduction10"};

    private static String like(Req req) {
        return "%" + req.p("search").trim().toLowerCase(Locale.ROOT) + "%";
    }

    private static int limit(Req req) {
        return Math.max(1, req.i("limit", 20));
    }

    private static int offset(Req req) {
        return (Math.max(1, req.i("page", 1)) - 1) * limit(req);
    }

    /** Employees of the company, and today's clock-ins and clock-outs. */
    static Object dashboard(Req req) throws Exception {
        String db = Tenant.db(req);
        return new JSONObject()
                .put("employees", String.valueOf(Db.scalar("SELECT COUNT(*) FROM employees WHERE db_name = ?", db)))
                .put("clockins", String.valueOf(Db.scalar("SELECT COUNT(*) FROM attendance WHERE db_name = ?"
                        + " AND dtr_date = CURRENT_DATE AND dtr_in <> ''", db)))
                .put("clockouts", String.valueOf(Db.scalar("SELECT COUNT(*) FROM attendance WHERE db_name = ?"
                        + " AND dtr_date = CURRENT_DATE AND dtr_out <> ''", db)));
    }

    /** A page of the employees whose name, id number or email matches the search. */
    static Object employees(Req req) throws Exception {
        String like = like(req);
        return new JSONObject().put("AllUsers", Db.rows("SELECT * FROM employees WHERE db_name = ?"
                        + " AND (LOWER(firstname) LIKE ? OR LOWER(lastname) LIKE ? OR LOWER(id_number) LIKE ? OR LOWER(email) LIKE ?)"
                        + " ORDER BY lastname, firstname, unique_id LIMIT ? OFFSET ?",
                Tenant.db(req), like, like, like, like, limit(req), offset(req)));
    }

    /** One employee of the signed-in user's company. */
    static Object card(Req req) throws Exception {
        JSONObject header = Db.row("SELECT * FROM employees WHERE db_name = ? AND unique_id = ?",
                Tenant.db(req), req.i("emp_id", 0));
        return header == null ? new JSONObject().put("success", false).put("message", "Employee not found")
                : new JSONObject().put("success", true).put("header", header);
    }

    /**
     * Saves one tab of the card (info_type personal, income or deduction). Personal info without
     * an emp_id adds the employee; the answer names the employee's unique_id.
     */
    static Object save(Req req) throws Exception {
        String db = Tenant.db(req);
        int empId = req.i("emp_id", 0);
        String type = req.p("info_type");
        if (type.equals("personal")) {
            if (req.p("firstname").trim().isEmpty() || req.p("lastname").trim().isEmpty()) {
                return new JSONObject().put("success", false).put("message", "First and last name are required");
            }
            if (req.p("emp_id").trim().isEmpty()) {
                empId = (int) Db.insert("INSERT INTO employees (db_name) VALUES (?)", db);
            }
            if (req.files.containsKey("photo")) {
                String stored = Uploads.save(req.p("photo.filename"), req.files.get("photo"));
                Db.exec("UPDATE employees SET image_location = ? WHERE db_name = ? AND unique_id = ?",
                        "uploads/" + stored, db, empId);
            }
        }
        String[] columns = type.equals("personal") ? PERSONAL : type.equals("income") ? INCOME
                : type.equals("deduction") ? DEDUCTION : null;
        if (columns == null) {
            return new JSONObject().put("success", false).put("message", "Unknown info_type");
        }
        StringBuilder sql = new StringBuilder("UPDATE employees SET ");
        List<Object> args = new ArrayList<>();
        for (String c : columns) {
            sql.append(args.isEmpty() ? "" : ", ").append(c).append(" = ?");
            args.add(columns == PERSONAL || c.endsWith("_type") ? req.p(c).trim() : req.d(c));
        }
        sql.append(" WHERE db_name = ? AND unique_id = ?");
        args.add(db);
        args.add(empId);
        boolean saved = Db.exec(sql.toString(), args.toArray()) > 0;
        return new JSONObject().put("success", saved).put("message", saved ? "Saved" : "Employee not found")
                .put("unique_id", empId);
    }

    /**
     * The signed-in employee's totals over their time records: days with a clock-in, hours between
     * clock-in and clock-out, minutes late after shift_in, overtime hours after shift_out, and
     * minutes of undertime before shift_out.
     */
    static Object employeeData(Req req) throws Exception {
        JSONArray rows = Db.rows("SELECT a.dtr_in, a.dtr_out, e.shift_in, e.shift_out FROM attendance a"
                        + " JOIN employees e ON e.unique_id = a.employee_id"
                        + " WHERE e.db_name = ? AND LOWER(e.email) = LOWER(?) AND a.dtr_in <> ''",
                Tenant.db(req), req.p("email").trim());
        long days = rows.length(), worked = 0, late = 0, overtime = 0, undertime = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            LocalTime in = LocalTime.parse(row.getString("dtr_in"));
            LocalTime shiftIn = LocalTime.parse(row.getString("shift_in"));
            LocalTime shiftOut = LocalTime.parse(row.getString("shift_out"));
            late += Math.max(0, Duration.between(shiftIn, in).toMinutes());
            String outText = row.getString("dtr_out");
            if (outText.isEmpty()) {
                continue;
            }
            LocalTime out = LocalTime.parse(outText);
            worked += Duration.between(in, out).toMinutes();
            overtime += Math.max(0, Duration.between(shiftOut, out).toMinutes());
            undertime += Math.max(0, Duration.between(out, shiftOut).toMinutes());
        }
        return new JSONObject()
                .put("daysattended", String.valueOf(days))
                .put("hrsattended", String.format(Locale.US, "%.2f", worked / 60.0))
                .put("lates", String.valueOf(late))
                .put("regularot", String.format(Locale.US, "%.2f", overtime / 60.0))
                .put("undertime", String.valueOf(undertime));
    }

    /** A page of the company's time records, newest first, matching a name or date. */
    static Object attendance(Req req) throws Exception {
        String like = like(req);
        return new JSONObject().put("AllUsers", Db.rows("SELECT a.dtr_date, e.unique_id, e.lastname, e.firstname,"
                        + " a.filename, a.clockoutimage, a.dtr_in, a.dtr_out FROM attendance a"
                        + " JOIN employees e ON e.unique_id = a.employee_id WHERE a.db_name = ?"
                        + " AND (LOWER(e.firstname) LIKE ? OR LOWER(e.lastname) LIKE ? OR CAST(a.dtr_date AS VARCHAR) LIKE ?)"
                        + " ORDER BY a.dtr_date DESC, e.lastname, e.firstname LIMIT ? OFFSET ?",
                Tenant.db(req), like, like, like, limit(req), offset(req)));
    }

    /**
     * One log of the log box (time_type IN or OUT at created_at "yyyy-MM-dd HH:mm:ss") for the
     * employee whose email is sent: IN opens the day's record, OUT closes it.
     */
    static Object saveLog(Req req) throws Exception {
        String db = Tenant.db(req);
        JSONObject out = new JSONObject().put("success", false);
        Object emp = Db.scalar("SELECT unique_id FROM employees WHERE db_name = ? AND LOWER(email) = LOWER(?)",
                db, req.p("email").trim());
        if (emp == null) {
            return out.put("message", "No employee record for " + req.p("email"));
        }
        String[] when = req.p("created_at").trim().split(" ");
        LocalDate date;
        LocalTime time;
        try {
            date = LocalDate.parse(when[0]);
            time = LocalTime.parse(when.length > 1 ? when[1] : "");
        } catch (DateTimeParseException e) {
            return out.put("message", "Invalid date: " + req.p("created_at"));
        }
        JSONObject day = Db.row("SELECT id, dtr_in FROM attendance WHERE employee_id = ? AND dtr_date = ?", emp, date);
        String at = time.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        if (req.p("time_type").equals("IN")) {
            if (day != null) {
                return out.put("message", "Already clocked in at " + day.getString("dtr_in"));
            }
            Db.exec("INSERT INTO attendance (db_name, employee_id, dtr_date, dtr_in) VALUES (?, ?, ?, ?)", db, emp, date, at);
            return out.put("success", true).put("message", "Clocked in at " + at);
        }
        if (!req.p("time_type").equals("OUT")) {
            return out.put("message", "Unknown time_type");
        }
        if (day == null || at.compareTo(day.getString("dtr_in")) < 0) {
            return out.put("message", "No clock-in before " + at + " on " + date);
        }
        Db.exec("UPDATE attendance SET dtr_out = ? WHERE id = ?", at, day.getInt("id"));
        return out.put("success", true).put("message", "Clocked out at " + at);
    }
}
