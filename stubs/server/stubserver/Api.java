// Stand-in of the delivery platform's API (stub server for tests and the start harness): the endpoints and their data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every answer is computed from the request and the in-memory state, which starts as a copy of
 * seed.json. Answers are {"status", "message", "data"}: 200 done, 201 refused (wrong credentials,
 * invalid value), 101 session expired (unknown access token), 400 missing parameter.
 */
class Api {

    static final int DONE = 200, INVALID = 201, SESSION_EXPIRED = 101, MISSING = 400;

    // Constants.TaskStatus / TaskType codes of the app
    private static final int SUCCESSFUL = 6, TYPE_DELIVERY = 2, STARTED = 4, ARRIVED = 5;
    private static final Set<Integer> FINAL_STATUSES = new HashSet<>(Arrays.asList(6, 7, 8, 9, 10));

    /** Keys the server keeps on fleets and tasks that are not part of the app's models. */
    private static final Set<String> FLEET_ONLY_KEYS = new HashSet<>(Arrays.asList("password", "popup", "signup_otp"));
    private static final Set<String> TASK_ONLY_KEYS = new HashSet<>(Arrays.asList("fleet_id", "day_offset", "incentive", "cod_remitted"));

    private static final DateTimeFormatter TASK_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter COD_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter EARNING_TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter EARNING_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    final JsonObject state;
    private final File workDir;
    private final File outbox;
    private final Random random = new SecureRandom();
    String baseUrl;

    /** A refused request: answered with this status and message. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    Api(JsonObject seed, File workDir, LocalDate today) {
        this.state = seed.deepCopy();
        this.workDir = workDir;
        this.outbox = new File(workDir, "sms-outbox.txt");
        // each run starts with an empty outbox, so lastOtp never reads an older run's code
        outbox.delete();
        state.remove("_comment");
        state.add("locations", new JsonArray());
        state.add("uploads", new JsonArray());
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            placeInTime(e.getAsJsonObject(), today);
        }
    }

    File outbox() {
        return outbox;
    }

    /**
     * The seed gives a day offset and HH:mm times; the task gets real date-times on the start day.
     * Checklist/table data written as JSON in the seed become the JSON text the app reads.
     */
    private static void placeInTime(JsonObject task, LocalDate today) {
        LocalDate day = today.plusDays(task.has("day_offset") ? task.get("day_offset").getAsInt() : 0);
        String pickup = str(task, "pickup_time"), delivery = str(task, "delivery_time");
        task.remove("pickup_time");
        task.remove("delivery_time");
        if (pickup != null) task.addProperty("job_pickup_datetime", day + " " + pickup + ":00");
        if (delivery != null) task.addProperty("job_delivery_datetime", day + " " + delivery + ":00");
        task.addProperty("job_time", mainDateTime(task));
        JsonObject fields = task.has("fields") ? task.getAsJsonObject("fields") : null;
        if (fields != null && fields.has("custom_field")) {
            for (JsonElement f : fields.getAsJsonArray("custom_field")) {
                JsonObject field = f.getAsJsonObject();
                for (String key : new String[]{"data", "fleet_data"}) {
                    if (field.has(key) && !field.get(key).isJsonPrimitive() && !field.get(key).isJsonNull()) {
                        field.addProperty(key, field.get(key).toString());
                    }
                }
            }
        }
    }

    /**
     * The answer to a request, or null when no endpoint has the path.
     */
    JsonObject handle(Request r) {
        try {
            switch (r.path) {
                case "/get_contact_us_info":
                    return "GET".equals(r.method) ? contactUs() : wrongMethod();
                case "/fleet_login":
                case "/fleet_access_token_login":
                case "/fleet_logout":
                case "/fleet_signup":
                case "/verify_fleet_signup_otp":
                case "/resend_signup_otp":
                case "/forgot_password_by_phone":
                case "/update_fleet_consent":
                case "/insert_checkr_fleet":
                case "/edit_profile_information2":
                case "/get_teams_tags_onsignup":
                case "/view_signup_fleet":
                case "/view_tasks_for_date":
                case "/change_job_status":
                case "/update_custom_fields":
                case "/update_tb_custom_field":
                case "/update_fleet_location":
                case "/fetch_fleet_weekly_job_report":
                case "/fleet/getCodKwiksterPendingAmount":
                    return "POST".equals(r.method) ? post(r) : wrongMethod();
                default:
                    return null;
            }
        } catch (Refusal refusal) {
            return answer(refusal.status, refusal.getMessage(), new JsonObject());
        }
    }

    private JsonObject post(Request r) {
        switch (r.path) {
            case "/fleet_login":
                return login(r);
            case "/fleet_access_token_login":
                return answer(DONE, "Logged in", loginData(fleetOf(r, "access_token")));
            case "/fleet_logout":
                return logout(r);
            case "/fleet_signup":
                return signup(r);
            case "/verify_fleet_signup_otp":
                return verifyOtp(r);
            case "/resend_signup_otp":
                return resendOtp(r);
            case "/forgot_password_by_phone":
                return forgotPassword(r);
            case "/update_fleet_consent":
                return consent(r);
            case "/insert_checkr_fleet":
                return checkr(r);
            case "/edit_profile_information2":
                return r.multipart ? uploadImage(r) : editProfile(r);
            case "/get_teams_tags_onsignup":
                fleetOf(r, "access_token");
                JsonObject teams = new JsonObject();
                teams.add("teams", state.getAsJsonArray("teams").deepCopy());
                return answer(DONE, "Teams", teams);
            case "/view_signup_fleet":
                return signupDetails(r);
            case "/view_tasks_for_date":
                return tasksForDate(r);
            case "/change_job_status":
                return changeJobStatus(r);
            case "/update_custom_fields":
                return updateChecklist(r);
            case "/update_tb_custom_field":
                return updateTableCell(r);
            case "/update_fleet_location":
                return updateLocation(r);
            case "/fetch_fleet_weekly_job_report":
                return weeklyReport(r);
            default:
                return codPending(r);
        }
    }

    // ---- sign-in, session, sign-up ----

    private JsonObject login(Request r) {
        String user = require(r, "email");
        String password = require(r, "password");
        JsonObject fleet = null;
        for (JsonObject f : fleets()) {
            if (user.equalsIgnoreCase(str(f, "login_id")) || user.equalsIgnoreCase(str(f, "email"))) fleet = f;
        }
        if (fleet == null) throw new Refusal(INVALID, "No account was found for " + user + ".");
        if (!password.equals(str(fleet, "password"))) throw new Refusal(INVALID, "The password is incorrect.");
        fleet.addProperty("access_token", newToken());
        fleet.addProperty("device_token", r.get("device_token"));
        // a fleet that still has to verify its phone gets a code for the OTP screen that follows
        if (integer(fleet, "registration_status") == 2) sendOtp(fleet);
        return answer(DONE, "Logged in successfully", loginData(fleet));
    }

    private JsonObject logout(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        fleet.add("access_token", JsonNull.INSTANCE);
        return answer(DONE, "Logged out", new JsonObject());
    }

    private JsonObject signup(Request r) {
        String name = require(r, "name"), email = require(r, "email"), phone = require(r, "phone");
        String password = require(r, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal(INVALID, "Please enter a valid email.");
        if (digits(phone).length() < 6) throw new Refusal(INVALID, "Please enter a valid phone number.");
        if (password.length() < 6) throw new Refusal(INVALID, "The password must have at least 6 characters.");
        int maxId = 0;
        for (JsonObject f : fleets()) {
            if (email.equalsIgnoreCase(str(f, "email")) || email.equalsIgnoreCase(str(f, "login_id")))
                throw new Refusal(INVALID, "This email is already registered.");
            if (digits(phone).equals(digits(str(f, "phone"))))
                throw new Refusal(INVALID, "This phone number is already registered.");
            maxId = Math.max(maxId, Integer.parseInt(str(f, "fleet_id")));
        }
        JsonObject fleet = state.getAsJsonObject("settings").getAsJsonObject("new_fleet").deepCopy();
        fleet.addProperty("fleet_id", String.valueOf(maxId + 1));
        fleet.addProperty("login_id", email);
        fleet.addProperty("password", password);
        fleet.addProperty("name", name);
        fleet.addProperty("email", email);
        fleet.addProperty("phone", phone.startsWith("+") ? phone : "+" + digits(phone));
        fleet.addProperty("access_token", newToken());
        state.getAsJsonArray("fleets").add(fleet);
        sendOtp(fleet);
        return answer(DONE, "Signed up. Enter the code we sent to " + str(fleet, "phone") + ".", loginData(fleet));
    }

    private JsonObject verifyOtp(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        String otp = require(r, "otp");
        if (integer(fleet, "registration_status") != 2 || str(fleet, "signup_otp") == null)
            throw new Refusal(INVALID, "This account has no phone verification pending.");
        if (!otp.equals(str(fleet, "signup_otp"))) throw new Refusal(INVALID, "The code is incorrect.");
        fleet.remove("signup_otp");
        fleet.add("registration_status", settings("registration_status_after_otp"));
        JsonObject data = new JsonObject();
        data.add("registration_status", fleet.get("registration_status"));
        return answer(DONE, "Phone number verified", data);
    }

    private JsonObject resendOtp(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        if (integer(fleet, "registration_status") != 2)
            throw new Refusal(INVALID, "This account has no phone verification pending.");
        sendOtp(fleet);
        return answer(DONE, "A new code was sent to " + str(fleet, "phone") + ".", new JsonObject());
    }

    private JsonObject forgotPassword(Request r) {
        String email = r.get("email"), phone = r.get("phone_no");
        if (email == null && phone == null) throw new Refusal(MISSING, "email or phone_no is required");
        for (JsonObject f : fleets()) {
            if (email != null ? email.equalsIgnoreCase(str(f, "email")) : digits(phone).equals(digits(str(f, "phone")))) {
                return answer(DONE, "Instructions to reset your password were sent to "
                        + (email != null ? str(f, "email") : str(f, "phone")) + ".", new JsonObject());
            }
        }
        throw new Refusal(INVALID, email != null ? "No account is registered with this email."
                : "No account is registered with this phone number.");
    }

    private JsonObject consent(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        if (!"1".equals(require(r, "terms_and_conditions")))
            throw new Refusal(INVALID, "The terms and conditions were not accepted.");
        fleet.addProperty("terms_and_conditions", 1);
        return answer(DONE, "Thank you for accepting the terms and conditions", new JsonObject());
    }

    private JsonObject checkr(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        if (integer(fleet, "is_checkr_enabled") != 1)
            throw new Refusal(INVALID, "Background checks are not enabled for this account.");
        fleet.addProperty("checker_authorization", 1);
        JsonObject data = new JsonObject();
        data.addProperty("checker_authorization", 1);
        return answer(DONE, "Background check authorized", data);
    }

    // ---- profile ----

    private JsonObject editProfile(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        String name = require(r, "username");
        String phone = require(r, "phone");
        String newPassword = r.get("new_password");
        if (digits(phone).length() < 6) throw new Refusal(INVALID, "Please enter a valid phone number.");
        String team = r.get("team");
        if (team != null && !contains(state.getAsJsonArray("teams"), team))
            throw new Refusal(INVALID, "There is no team " + team + ".");
        if (newPassword != null) {
            String oldPassword = require(r, "old_password");
            if (!oldPassword.equals(str(fleet, "password"))) throw new Refusal(INVALID, "The current password is incorrect.");
            if (newPassword.length() < 6) throw new Refusal(INVALID, "The new password must have at least 6 characters.");
            fleet.addProperty("password", newPassword);
        }
        fleet.addProperty("name", name);
        fleet.addProperty("phone", phone.startsWith("+") ? phone : "+" + digits(phone));
        if (team != null || r.params.containsKey("team")) fleet.addProperty("team", team == null ? "" : team);
        fleet.addProperty("access_token", newToken());
        JsonObject data = new JsonObject();
        data.add("access_token", fleet.get("access_token"));
        return answer(DONE, "Profile updated", data);
    }

    private JsonObject uploadImage(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        if (r.fileBytes == null || !"fleet_image".equals(r.fileField)) throw new Refusal(MISSING, "fleet_image is required");
        if (r.fileBytes.length == 0) throw new Refusal(INVALID, "The image is empty.");
        String name = r.fileName == null ? "" : r.fileName;
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        if (!extension.matches("\\.[a-z0-9]{1,5}")) extension = ".jpg";
        String stored = "fleet-" + str(fleet, "fleet_id") + "-" + System.currentTimeMillis() + extension;
        File dir = new File(workDir, "uploads");
        try {
            Files.createDirectories(dir.toPath());
            Files.write(new File(dir, stored).toPath(), r.fileBytes);
        } catch (IOException e) {
            throw new Refusal(INVALID, "The image could not be stored: " + e.getMessage());
        }
        String url = baseUrl + "uploads/" + stored;
        fleet.addProperty("fleet_image", url);
        JsonObject upload = new JsonObject();
        upload.addProperty("fleet_id", str(fleet, "fleet_id"));
        upload.addProperty("file", new File(dir, stored).getAbsolutePath());
        upload.addProperty("url", url);
        state.getAsJsonArray("uploads").add(upload);
        JsonObject data = new JsonObject();
        data.addProperty("fleet_image", url);
        return answer(DONE, "Profile picture updated", data);
    }

    /**
     * The file of an uploaded image, or null when the name is no stored upload.
     */
    File uploaded(String name) {
        if (!name.matches("[A-Za-z0-9._-]+")) return null;
        File file = new File(new File(workDir, "uploads"), name);
        return file.isFile() ? file : null;
    }

    private JsonObject signupDetails(Request r) {
        JsonObject fleet = fleetOf(r, "fleet_access_token");
        if (!str(fleet, "fleet_id").equals(require(r, "fleet_id")))
            throw new Refusal(INVALID, "fleet_id does not belong to this session.");
        JsonObject data = new JsonObject();
        data.add("signup_template_items", fleet.has("signup_template_data")
                ? fleet.get("signup_template_data").deepCopy() : new JsonArray());
        data.addProperty("is_team_enabled", integer(fleet, "is_team_enabled"));
        data.add("signup_template_name", settings("signup_template_name"));
        data.add("is_editable", settings("signup_template_editable"));
        return answer(DONE, "Sign-up details", data);
    }

    // ---- tasks ----

    private JsonObject tasksForDate(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        LocalDate date = day(require(r, "date"), "date");
        String show = r.get("show_tasks") == null ? "0" : r.get("show_tasks");
        if (!show.equals("0") && !show.equals("1")) throw new Refusal(INVALID, "show_tasks must be 0 or 1.");
        boolean older = show.equals("1");
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject task : tasksOf(fleet)) {
            LocalDate taskDay = taskDay(task);
            if (older ? taskDay.isBefore(date) : taskDay.equals(date)) chosen.add(task);
        }
        List<List<JsonObject>> groups = groups(chosen, !older);
        JsonArray routed = new JsonArray(), others = new JsonArray();
        for (List<JsonObject> group : groups) {
            boolean isRouted = false;
            JsonArray list = new JsonArray();
            for (JsonObject task : group) {
                isRouted |= integer(task, "is_routed") == 1;
                list.add(forApp(task));
            }
            (isRouted ? routed : others).add(list);
        }
        JsonObject data = new JsonObject();
        data.add("routed_tasks", routed);
        data.add("data", others);
        return answer(DONE, chosen.size() + " tasks", data);
    }

    private JsonObject changeJobStatus(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        JsonObject task = taskOf(fleet, require(r, "job_id"));
        int status = number(require(r, "job_status"), "job_status");
        if (status < 1 || status > 11) throw new Refusal(INVALID, "job_status " + status + " is no task status.");
        int current = integer(task, "job_status");
        if (FINAL_STATUSES.contains(current)) throw new Refusal(INVALID, "This task is already completed.");
        if (status == current) throw new Refusal(INVALID, "The task already has this status.");
        task.addProperty("job_status", status);
        JsonObject data = new JsonObject();
        data.add("job_id", task.get("job_id"));
        data.addProperty("job_status", status);
        return answer(DONE, "Task status updated", data);
    }

    private JsonObject updateChecklist(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        JsonObject task = taskOf(fleet, require(r, "job_id"));
        JsonObject field = customField(task, require(r, "label"));
        String data = require(r, "data");
        try {
            if (!JsonParser.parseString(data).isJsonArray()) throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw new Refusal(INVALID, "data must be the checklist as a JSON list.");
        }
        field.addProperty("fleet_data", data);
        return answer(DONE, "Checklist updated", field.deepCopy());
    }

    private JsonObject updateTableCell(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        JsonObject task = taskOf(fleet, require(r, "job_id"));
        JsonObject field = customField(task, require(r, "custom_field_label"));
        String value = require(r, "data");
        if (!value.matches("[012]")) throw new Refusal(INVALID, "data must be 0, 1 or 2.");
        int row = number(require(r, "row"), "row"), col = number(require(r, "col"), "col");
        String text = str(field, "fleet_data") != null && !str(field, "fleet_data").isEmpty() ? str(field, "fleet_data") : str(field, "data");
        JsonObject table;
        try {
            table = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(INVALID, "The field " + str(field, "label") + " is no table.");
        }
        JsonArray body = table.getAsJsonArray("body");
        if (body == null || row < 0 || row >= body.size() || col < 0 || col >= body.get(row).getAsJsonArray().size())
            throw new Refusal(INVALID, "The table has no cell at row " + row + ", column " + col + ".");
        body.get(row).getAsJsonArray().get(col).getAsJsonObject().addProperty("val", value);
        field.addProperty("fleet_data", table.toString());
        return answer(DONE, "Table updated", field.deepCopy());
    }

    private JsonObject updateLocation(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        double latitude = decimal(require(r, "latitude"), "latitude");
        double longitude = decimal(require(r, "longitude"), "longitude");
        JsonObject location = new JsonObject();
        location.add("fleet_id", fleet.get("fleet_id"));
        location.addProperty("latitude", latitude);
        location.addProperty("longitude", longitude);
        location.addProperty("battery_level", r.get("battery_level"));
        location.addProperty("time", LocalDateTime.now().format(TASK_TIME));
        state.getAsJsonArray("locations").add(location);
        return answer(DONE, "Location updated", new JsonObject());
    }

    // ---- earnings and cash on delivery ----

    private JsonObject weeklyReport(Request r) {
        JsonObject fleet = fleetOf(r, "access_token");
        LocalDate start = day(require(r, "start_date"), "start_date");
        int days = r.get("num_of_days") == null ? 7 : number(r.get("num_of_days"), "num_of_days");
        if (days != 7 && days != 1) throw new Refusal(INVALID, "num_of_days must be 7 or 1.");
        int offset = r.get("offset") == null ? 0 : number(r.get("offset"), "offset");
        if (offset < 0) throw new Refusal(INVALID, "offset must be 0 or more.");
        LocalDate end = start.plusDays(days - 1);

        List<JsonObject> done = new ArrayList<>();
        for (JsonObject task : tasksOf(fleet)) {
            LocalDate taskDay = taskDay(task);
            if (integer(task, "job_status") == SUCCESSFUL && !taskDay.isBefore(start) && !taskDay.isAfter(end)) done.add(task);
        }
        JsonArray report = new JsonArray();
        double weekTotal = 0, incentives = 0;
        for (int i = 0; i < days; i++) {
            LocalDate day = start.plusDays(i);
            double total = 0;
            for (JsonObject task : done) {
                if (taskDay(task).equals(day)) total += amount(task, "driver_job_total");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("day", day.getDayOfWeek().getDisplayName(TextStyle.NARROW, Locale.ENGLISH));
            entry.addProperty("date", String.valueOf(day.getDayOfMonth()));
            entry.addProperty("total", round(total));
            report.add(entry);
            weekTotal += total;
        }
        for (JsonObject task : done) incentives += amount(task, "incentive");

        List<List<JsonObject>> groups = groups(done, false);
        int pageSize = settings("week_page_size").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(groups.size(), offset + pageSize); i++) {
            JsonArray group = new JsonArray();
            for (JsonObject task : groups.get(i)) group.add(weekTask(task));
            page.add(group);
        }
        JsonObject data = new JsonObject();
        data.addProperty("week_total", String.format(Locale.US, "%.2f", weekTotal));
        data.addProperty("offset", offset + pageSize < groups.size() ? offset + pageSize : -1);
        data.add("week_report", report);
        data.addProperty("week_incentives", round(incentives));
        data.addProperty("overall_pending_amount", round(codTotal(codTasks(fleet))));
        data.add("week_tasks", page);
        return answer(DONE, "Weekly report", data);
    }

    private JsonObject weekTask(JsonObject task) {
        LocalDateTime time = LocalDateTime.parse(mainDateTime(task), TASK_TIME);
        JsonObject row = new JsonObject();
        row.addProperty("job_id", task.get("job_id").getAsInt());
        row.addProperty("job_type", str(task, "job_type"));
        row.addProperty("time", time.format(EARNING_TIME));
        row.addProperty("date", time.format(EARNING_DATE));
        row.addProperty("total", String.format(Locale.US, "%.2f", amount(task, "driver_job_total")));
        long minutes = Math.round(amount(task, "total_time") / 60);
        row.addProperty("duration", minutes >= 60 ? (minutes / 60) + " h " + (minutes % 60) + " min" : minutes + " min");
        row.addProperty("distance", String.format(Locale.US, "%.1f km", amount(task, "total_distance_travelled")));
        row.addProperty("order_id", str(task, "order_id"));
        row.addProperty("unique_order_id", str(task, "unique_order_id"));
        row.addProperty("job_status", integer(task, "job_status"));
        return row;
    }

    private JsonObject codPending(Request r) {
        JsonObject fleet = fleetOf(r, "fleet_access_token");
        if (!str(fleet, "fleet_id").equals(require(r, "kwikster_id")))
            throw new Refusal(INVALID, "kwikster_id does not belong to this session.");
        List<JsonObject> cod = codTasks(fleet);
        cod.sort(Comparator.comparing(Api::mainDateTime).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject task : cod) {
            JsonObject row = new JsonObject();
            row.addProperty("unique_order_id", str(task, "unique_order_id") == null ? "0" : str(task, "unique_order_id"));
            row.addProperty("job_date", LocalDateTime.parse(mainDateTime(task), TASK_TIME).atZone(ZoneId.systemDefault())
                    .withZoneSameInstant(ZoneOffset.UTC).format(COD_TIME));
            row.addProperty("total_amount", String.format(Locale.US, "%.2f", amount(task, "total_amount")));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("job_details", rows);
        data.addProperty("overall_cod_pending_amount", String.format(Locale.US, "%.2f", codTotal(cod)));
        return answer(DONE, cod.size() + " cash on delivery orders", data);
    }

    /**
     * Completed cash-on-delivery tasks whose cash has not been handed in yet.
     */
    private List<JsonObject> codTasks(JsonObject fleet) {
        int cod = settings("cod_payment_method").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject task : tasksOf(fleet)) {
            boolean remitted = task.has("cod_remitted") && task.get("cod_remitted").getAsBoolean();
            if (integer(task, "payment_method") == cod && integer(task, "job_status") == SUCCESSFUL && !remitted) list.add(task);
        }
        return list;
    }

    private static double codTotal(List<JsonObject> tasks) {
        double sum = 0;
        for (JsonObject task : tasks) sum += amount(task, "total_amount");
        return sum;
    }

    private JsonObject contactUs() {
        JsonObject data = new JsonObject();
        data.add("contactUsInfo", state.getAsJsonObject("contact_us").deepCopy());
        return answer(DONE, "Contact details", data);
    }

    // ---- common pieces ----

    static JsonObject answer(int status, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject wrongMethod() {
        return answer(405, "Method not allowed", new JsonObject());
    }

    private static String require(Request r, String key) {
        String value = r.get(key);
        if (value == null) throw new Refusal(MISSING, key + " is required");
        return value;
    }

    /**
     * The fleet whose session the token in the parameter is.
     */
    private JsonObject fleetOf(Request r, String tokenKey) {
        String token = require(r, tokenKey);
        for (JsonObject f : fleets()) {
            if (token.equals(str(f, "access_token"))) return f;
        }
        throw new Refusal(SESSION_EXPIRED, "Your session has expired. Please sign in again.");
    }

    private List<JsonObject> fleets() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("fleets")) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> tasksOf(JsonObject fleet) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("tasks")) {
            if (str(fleet, "fleet_id").equals(str(e.getAsJsonObject(), "fleet_id"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject taskOf(JsonObject fleet, String jobId) {
        for (JsonObject task : tasksOf(fleet)) {
            if (jobId.equals(str(task, "job_id"))) return task;
        }
        throw new Refusal(INVALID, "There is no task " + jobId + " for this account.");
    }

    private static JsonObject customField(JsonObject task, String label) {
        JsonObject fields = task.getAsJsonObject("fields");
        if (fields != null && fields.has("custom_field")) {
            for (JsonElement e : fields.getAsJsonArray("custom_field")) {
                if (label.equals(str(e.getAsJsonObject(), "label"))) {
                    if ("0".equals(str(e.getAsJsonObject(), "app_side")))
                        throw new Refusal(INVALID, "The field " + label + " is read only.");
                    return e.getAsJsonObject();
                }
            }
        }
        throw new Refusal(INVALID, "The task has no field " + label + ".");
    }

    /**
     * Tasks in groups: a pickup and its delivery (or a route) share pickup_delivery_relationship;
     * any other task is a group of its own. Tasks and groups are ordered by time.
     */
    private static List<List<JsonObject>> groups(List<JsonObject> tasks, boolean ascending) {
        List<JsonObject> sorted = new ArrayList<>(tasks);
        sorted.sort(Comparator.comparing(Api::mainDateTime));
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject task : sorted) {
            String relation = str(task, "pickup_delivery_relationship");
            String key = relation == null || relation.isEmpty() ? "job-" + str(task, "job_id") : relation;
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(task);
        }
        List<List<JsonObject>> list = new ArrayList<>(groups.values());
        Comparator<List<JsonObject>> byTime = Comparator.comparing(g -> mainDateTime(g.get(0)));
        list.sort(ascending ? byTime : byTime.reversed());
        return list;
    }

    /**
     * The task as the app's Task model reads it, without the server's own keys.
     */
    private static JsonObject forApp(JsonObject task) {
        JsonObject copy = task.deepCopy();
        for (String key : TASK_ONLY_KEYS) copy.remove(key);
        return copy;
    }

    private JsonObject loginData(JsonObject fleet) {
        JsonObject info = fleet.deepCopy();
        for (String key : FLEET_ONLY_KEYS) info.remove(key);
        if (integer(fleet, "registration_status") == 2) {
            info.addProperty("fleet_signup_otp_message", "Enter the code we sent to " + str(fleet, "phone") + ".");
        }
        if (integer(fleet, "vertical") == 1) {
            // open taxi rides, the one in progress first
            List<JsonObject> rides = new ArrayList<>();
            for (JsonObject task : tasksOf(fleet)) {
                if (integer(task, "vertical") == 1 && !FINAL_STATUSES.contains(integer(task, "job_status"))) rides.add(task);
            }
            rides.sort(Comparator.comparing(t -> {
                int s = integer(t, "job_status");
                return s == STARTED || s == ARRIVED ? 0 : 1;
            }));
            JsonArray taxiTasks = new JsonArray();
            for (JsonObject task : rides) taxiTasks.add(forApp(task));
            info.add("taxi_tasks", taxiTasks);
        }
        JsonArray fleetInfo = new JsonArray();
        fleetInfo.add(info);
        JsonObject data = new JsonObject();
        data.add("fleet_info", fleetInfo);
        data.add("popup", fleet.has("popup") ? fleet.get("popup").deepCopy() : new JsonObject());
        return data;
    }

    /**
     * Issues a new random code and "sends" it: a line in the SMS outbox file and in the log.
     */
    private void sendOtp(JsonObject fleet) {
        int length = settings("otp_length").getAsInt();
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < length; i++) otp.append(random.nextInt(10));
        fleet.addProperty("signup_otp", otp.toString());
        String line = LocalDateTime.now().format(TASK_TIME) + " to " + str(fleet, "phone") + ": Your OTP is " + otp;
        try (Writer writer = new FileWriter(outbox, true)) {
            writer.write(line + System.lineSeparator());
        } catch (IOException e) {
            throw new Refusal(INVALID, "The code could not be sent: " + e.getMessage());
        }
        System.out.println("[stubserver] SMS " + line);
    }

    private String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) token.append(Integer.toHexString(random.nextInt(16)));
        return token.toString();
    }

    private JsonElement settings(String key) {
        return state.getAsJsonObject("settings").get(key);
    }

    /**
     * A delivery is dated by its delivery time, every other task by its pickup time (as Task does).
     */
    private static String mainDateTime(JsonObject task) {
        String delivery = str(task, "job_delivery_datetime"), pickup = str(task, "job_pickup_datetime");
        if (integer(task, "job_type") == TYPE_DELIVERY) return delivery != null ? delivery : pickup;
        return pickup != null ? pickup : delivery;
    }

    private static LocalDate taskDay(JsonObject task) {
        return LocalDate.parse(mainDateTime(task).substring(0, 10), DAY);
    }

    /**
     * A date sent as "yyyy-MM-dd", optionally followed by a time ("yyyy-MM-dd hh:mm aa").
     */
    private static LocalDate day(String text, String key) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text, DAY);
        } catch (RuntimeException e) {
            throw new Refusal(INVALID, key + " must be a date like 2024-05-06.");
        }
    }

    private static int number(String text, String key) {
        return (int) decimal(text, key);
    }

    private static double decimal(String text, String key) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Refusal(INVALID, key + " must be a number.");
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int integer(JsonObject o, String key) {
        return (int) amount(o, key);
    }

    private static double amount(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (value.equals(e.getAsString())) return true;
        }
        return false;
    }
}
