/*
 * An in-memory backend that answers the app's API calls from a JSON seed file and from what the
 * app posts after start-up. The constructor reads the seed, turns each "file" field into a URL and
 * size, indexes users, courses, key points, resources and exams, and then replays the seeded
 * history. call maps a request path to an Endpoint. For any path outside OPEN it resolves the user
 * from the token, runs the handler, and wraps the result in a successFlg envelope with /files/
 * URLs made absolute. A Req.Fail becomes an error envelope. Mutable state is read and changed only
 * through the synchronized call and file, and every seed time is a count of minutes after t0.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The replacement backend's state and endpoints. Everything is computed from the seed and from
 * what the app posts since start-up; times in the seed are minutes relative to start-up.
 */
final class Backend {

    /**
     * Shared Gson with HTML escaping off, so characters such as < > = in notice or question HTML
     * stay literal. o() uses it to turn plain Java values into JSON trees.
     */
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    private static final long MINUTE = 60000L;
    /** Late submissions are still taken this long after an exam's end (the app submits at the end). */
    private static final long GRACE = 5 * MINUTE;
    /**
     * Route keys that need no token. Every other route needs r.token to be registered in tokens.
     * The keys are compared after call has turned templated paths into their "{...}" form.
     */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/md/user/login.json",
            "/v1/mobile/signup/id_no.json", "/v1/mobile/property.json", "/md/app/getLatestVer.json", "/md/token/refresh.json"));

    /**
     * A handler returns only the body fields. call adds successFlg, and a thrown Req.Fail becomes
     * failure(message).
     */
    interface Endpoint {
        JsonObject run(Req r);
    }

    /**
     * Keys are exact paths, or templates containing {taskId} or {id}, which call fills from the
     * path.
     */
    private final Map<String, Endpoint> routes = new HashMap<>();
    /**
     * Start-up time in milliseconds. at() adds seed minutes to it, so a seed value of -30 means
     * half an hour before start-up.
     */
    private final long t0 = System.currentTimeMillis();
    /**
     * The "files" folder next to the seed file. It is the root for file() lookups and for the
     * sizes computed in attachFiles.
     */
    private final File files;
    private final JsonObject seed;
    /**
     * Account name to user object. Seed users come first; signup adds accounts whose name is their
     * ID number.
     */
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<Long, JsonObject> courses = new HashMap<>();
    /**
     * Leaf nodes (anything that is not an N_KP folder) keyed by resNodeId. They are the same
     * objects as inside the seed course tree, so changes made by index show in both.
     */
    private final Map<Long, JsonObject> kps = new HashMap<>();
    /**
     * Key point id to the id of the course whose tree holds it. Filled by index and used for every
     * check that a key point belongs to one of the user's courses.
     */
    private final Map<Long, Long> kpCourse = new HashMap<>();
    /**
     * resId to resource object, again shared with the seed tree. After index each one carries
     * tagList, keyPoint and keyPointName.
     */
    private final Map<String, JsonObject> resources = new HashMap<>();
    /**
     * Seed order is kept here. examList's stable sort then leaves exams with the same status in
     * this order.
     */
    private final Map<String, JsonObject> exams = new LinkedHashMap<>();
    /**
     * Exam ids referenced by some task. These are left out of examList and out of the exam part of
     * learn's score.
     */
    private final Set<String> taskExams = new HashSet<>();
    /**
     * Access token to account name. Entries are never removed, so each login or refresh adds a
     * further valid session.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /** Per-user marks, "kind|user|id": passed, follow, read, deleted, signed, taskRead. */
    private final Set<String> flags = new HashSet<>();
    /**
     * Key "user|examId" to the graded result from grade(). The presence of the key alone makes the
     * exam COMPLETE for that user.
     */
    private final Map<String, JsonObject> submissions = new HashMap<>();
    /**
     * Key "user|currId" to the application's status name.
     */
    private final Map<String, String> applications = new HashMap<>();
    /**
     * The course a user last opened through courseTree, learnDetail or tasks. addInquery falls
     * back to it.
     */
    private final Map<String, Long> lastCourse = new HashMap<>();
    /**
     * Uploaded bytes, kept only in memory and keyed by their path under /files/, for example
     * "upload/avatar/u1-1001.png".
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Each entry has an "at" time in milliseconds, which newest() sorts on.
     */
    private final List<JsonObject> notes = new ArrayList<>(), bookmarks = new ArrayList<>(), records = new ArrayList<>(),
            appraises = new ArrayList<>(), notices = new ArrayList<>(), inqueries = new ArrayList<>();
    /**
     * One counter behind every generated id (bm, nt, iq, rp, n, ap) and every upload name, so
     * numbers never repeat across kinds. The first id issued is 1001.
     */
    private int seq = 1000;

    /**
     * The order matters. Files are attached before indexing so resources already carry downloadUrl
     * and resSize. Exams are loaded before seeded submissions are graded against them. Routes are
     * registered last.
     */
    Backend(File seedFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        }
        // Taken from the absolute path, so a seed given by a relative path still finds its files
        // folder.
        files = new File(seedFile.getAbsoluteFile().getParentFile(), "files");
        attachFiles(seed);
        for (JsonObject u : list(seed, "users")) {
            users.put(s(u, "userName"), u);
        }
        for (JsonObject c : list(seed, "courses")) {
            courses.put(l(c, "courseId"), c);
            index(l(c, "courseId"), list(c, "chapters"));
        }
        for (JsonObject e : list(seed, "exams")) {
            exams.put(s(e, "examId"), e);
        }
        for (JsonObject t : list(seed, "tasks")) {
            if (t.has("examId")) {
                taskExams.add(s(t, "examId"));
            }
        }
        for (JsonObject n : list(seed, "notices")) {
            // The seed gives minutes relative to start-up. "at" stores the absolute time in
            // milliseconds that newest, time and rel expect.
            n.addProperty("at", at(n, "min"));
            notices.add(n);
        }
        for (JsonObject q : list(seed, "inqueries")) {
            q.addProperty("at", at(q, "min"));
            for (JsonObject rep : list(q, "replies")) {
                rep.addProperty("at", at(rep, "min"));
            }
            inqueries.add(q);
        }
        // The seeded history goes through the same steps as posted data.
        JsonObject st = seed.getAsJsonObject("state");
        // Seeded flags are whole keys in the key() format, for example "passed|u1|42".
        for (JsonElement f : a(st, "flags")) {
            flags.add(f.getAsString());
        }
        for (JsonObject n : list(st, "notes")) {
            // Seeded notes take ids from seq just like posted ones.
            addNote(s(n, "userName"), l(n, "keyPointId"), s(n, "content"), at(n, "min"));
        }
        for (JsonObject b : list(st, "bookmarks")) {
            // Seeded bookmarks get generated ids here, so their ids depend on the order of the
            // seed.
            bookmarks.add(o("bookmarkId", "bm" + (++seq), "userName", s(b, "userName"), "keyPointId", l(b, "keyPointId"), "at", at(b, "min")));
        }
        for (JsonObject x : list(st, "learnRecords")) {
            x.addProperty("at", at(x, "min"));
            records.add(x);
        }
        for (JsonObject x : list(st, "submissions")) {
            // Seeded answer sheets are graded now, so their "at" is start-up time. A seed sheet
            // that answers a question twice throws Req.Fail out of the constructor.
            submissions.put(s(x, "userName") + "|" + s(x, "examId"), grade(questions(exams.get(s(x, "examId"))), a(x, "answerList")));
        }
        for (JsonObject x : list(st, "applications")) {
            // Only the status name is kept; a later apply for the same user and project is
            // refused.
            applications.put(s(x, "userName") + "|" + s(x, "currId"), s(x, "statusName"));
        }
        for (JsonObject x : list(st, "appraises")) {
            // Seeded appraisals are checked like posted ones. A bad item id or a score outside 0
            // to 5 aborts start-up with Req.Fail.
            storeAppraise(s(x, "userName"), clz(s(x, "tClzName")), s(x, "content"), a(x, "appraiseDtlList"), at(x, "min"));
        }
        routes();
    }

    /**
     * Handlers for every route. Several paths share a handler, and the appraises.json path uses
     * the HTTP method to choose between storing and listing.
     */
    private void routes() {
        routes.put("/md/token/refresh.json", this::auth);
        routes.put("/md/user/login.json", this::login);
        routes.put("/v1/mobile/signup/id_no.json", this::signup);
        routes.put("/v1/mobile/property.json", this::property);
        routes.put("/md/app/getLatestVer.json", this::latestVer);
        // The user always exists here, because call only sets r.user from a token, and token() is
        // only issued for stored accounts.
        routes.put("/md/user/getDetail.json", r -> o("user", userJson(users.get(r.user))));
        routes.put("/md/user/update.json", this::updateUser);
        routes.put("/md/credential/update.json", this::password);
        routes.put("/md/file", this::upload);
        routes.put("/v1/teaching_classes.json", this::classes);
        routes.put("/md/course/list.json", this::courseList);
        routes.put("/md/course/detail.json", this::courseTree);
        routes.put("/md/bookmark/addResMarkBook", r -> follow(r, true));
        routes.put("/md/bookmark/removeResMarkBook", r -> follow(r, false));
        routes.put("/md/bookmark/add.json", this::addBookmark);
        routes.put("/md/bookmark/list.json", this::bookmarkList);
        // kp() checks that the key point exists and belongs to one of the user's courses before
        // the note is stored with the current time.
        routes.put("/md/note/add.json", r -> o("noteId", addNote(r.user, kp(r.user, r.id("keyPointId")), r.need("content"), now())));
        routes.put("/md/note/modify.json", this::modifyNote);
        routes.put("/md/note/delete", this::deleteNote);
        routes.put("/md/note/queryListByCourseId.json", this::noteList);
        routes.put("/md/learnHis/timeRecord.json", this::learnRecord);
        routes.put("/md/report/getLearnProcess.json", this::learnList);
        routes.put("/md/report/getLearnProcessDetail", this::learnDetail);
        routes.put("/md/report/getLearnProcessByTclz.json", this::learnDetail);
        routes.put("/md/tasks.json", this::tasks);
        routes.put("/v1/tasks.json", this::tasks);
        routes.put("/md/tasks/{taskId}", this::readTask);
        routes.put("/md/test/listExam.json", this::examList);
        routes.put("/md/test/getExamPaper.json", this::examPaper);
        // Lets the client resync its countdown: server time plus the exam's current status and
        // seconds left.
        routes.put("/md/test/getHeartBeat.json", r -> o("currentLongTime", now(), "exam", examJson(r.user, exam(r.user, r.need("examId")))));
        routes.put("/md/test/submitExam.json", this::submitExam);
        routes.put("/md/test/kpPractice.json", this::practice);
        routes.put("/md/test/submitKpPractice.json", this::submitPractice);
        routes.put("/md/inquery/list.json", this::inqueryList);
        routes.put("/md/inquery/add.json", this::addInquery);
        // Details of one question. Unlike the note and notice lookups, this one does not filter by
        // user.
        routes.put("/md/inquery/details.json", r -> o("detail", problem(inquery(r.need("inqueryId")))));
        routes.put("/md/reply/list.json", this::replyList);
        routes.put("/md/reply/add.json", this::addReply);
        // The seed's notice types are returned as they are.
        routes.put("/md/notice/fetchTypeItems", r -> o("noticeTypeList", a(seed, "noticeTypes")));
        routes.put("/md/notice/pagelist", this::noticeList);
        routes.put("/md/notice/list.json", this::noticeList);
        // notice() refuses ids the user may not see, including ones they deleted.
        routes.put("/md/notice/detail.json", r -> o("notice", noticeJson(notice(r.user, r.need("noticeId")))));
        routes.put("/md/notice/ackNotice", r -> mark("read", r));
        routes.put("/md/notice/removeNotice", r -> mark("deleted", r));
        routes.put("/md/attendence/checkIn.json", this::sign);
        routes.put("/v1/curriculums.json", this::projects);
        routes.put("/v1/curriculums/{id}/apply", this::apply);
        // Appraisal items come from the course that classOf returns, after it has checked the user
        // is in the named class.
        routes.put("/v1/teaching_classes/appraises/appraise_item.json",
                r -> o("items", a(classOf(r, r.id("courseId"), false), "appraiseItems")));
        routes.put("/v1/teaching_classes/appraises.json", r -> "POST".equals(r.method) ? postAppraise(r) : appraiseList(r));
    }

    /** Answers one API call with its enveloped body, or null when the path is unknown. */
    synchronized JsonObject call(Req r) throws IOException {
        // By default the route key is the path itself.
        String key = r.path;
        // Splitting on "/" gives a leading empty element. For "/md/tasks/t1" this is ["", "md",
        // "tasks", "t1"], so seg[3] is the id in both templates.
        String[] seg = r.path.split("/");
        if (r.path.matches("/md/tasks/[^/]+")) {
            key = "/md/tasks/{taskId}";
            // The id is URL-decoded into params, where the handler reads it like a query
            // parameter.
            r.params.put("taskId", URLDecoder.decode(seg[3], "UTF-8"));
        } else if (r.path.matches("/v1/curriculums/[^/]+/apply")) {
            key = "/v1/curriculums/{id}/apply";
            r.params.put("id", URLDecoder.decode(seg[3], "UTF-8"));
        }
        // An unknown path gives null here, before any token check, so the caller can tell "no such
        // route" apart from an error.
        Endpoint e = routes.get(key);
        if (e == null) {
            return null;
        }
        try {
            // Protected routes need a known token. A userName given as a parameter (or, failing
            // that, in the JSON body) must equal the token's user; otherwise the call is refused.
            if (!OPEN.contains(key)) {
                r.user = r.token == null ? null : tokens.get(r.token);
                if (r.user == null) {
                    throw new Req.Fail("登录已失效，请重新登录");
                }
                String claimed = r.p("userName") != null ? r.p("userName") : r.json != null ? s(r.json, "userName") : null;
                if (claimed != null && !claimed.equals(r.user)) {
                    throw new Req.Fail("用户身份与登录信息不符");
                }
            }
            // successFlg goes in first, then the body fields are copied. abs rewrites /files/ URLs
            // against r.base and drops JSON nulls, so handlers can put null for optional fields.
            JsonObject out = o("successFlg", true);
            for (Map.Entry<String, JsonElement> x : ((JsonObject) abs(e.run(r), r.base, "")).entrySet()) {
                out.add(x.getKey(), x.getValue());
            }
            return out;
        } catch (Req.Fail f) {
            // Only Req.Fail becomes an error envelope. Any other exception leaves call unhandled.
            return failure(f.getMessage());
        }
    }

    /**
     * The error envelope, successFlg false plus errMsg. It is package-visible, so other code can
     * build the same shape.
     */
    static JsonObject failure(String msg) {
        return o("successFlg", false, "errMsg", msg);
    }

    // ---------------------------------------------------------------- account

    private JsonObject auth(Req r) {
        // A token refresh checks the app's appId and appKey against the seed, but no password. Any
        // stored account name gets a fresh token.
        JsonObject app = seed.getAsJsonObject("app");
        if (!r.need("appId").equals(s(app, "appId")) || !r.need("appKey").equals(s(app, "appKey"))) {
            throw new Req.Fail("应用认证失败");
        }
        if (!users.containsKey(r.need("userName"))) {
            throw new Req.Fail("用户不存在");
        }
        return o("accessToken", token(r.need("userName")));
    }

    /** Logs in by account name or ID number. */
    private JsonObject login(Req r) {
        // First an exact match on the account name. Failing that, a case-insensitive match on any
        // user's identityCardNo, and the first match found is kept.
        String name = r.need("userName");
        JsonObject u = users.get(name);
        for (JsonObject x : users.values()) {
            if (u == null && name.equalsIgnoreCase(s(x, "identityCardNo"))) {
                u = x;
            }
        }
        // A missing account and a wrong password give the same message.
        if (u == null || !r.need("pwd").equals(s(u, "pwd"))) {
            throw new Req.Fail("用户名或密码错误");
        }
        // profile() registers a new token. isInner is added only to login responses.
        JsonObject p = profile(u);
        p.addProperty("isInner", u.get("isInner").getAsBoolean());
        return p;
    }

    /**
     * Each call issues a new token, so every login and signup opens a separate session.
     */
    private JsonObject profile(JsonObject u) {
        return o("userName", s(u, "userName"), "realName", s(u, "realName"), "gender", s(u, "gender"), "userType", s(u, "userType"),
                "accessToken", token(s(u, "userName")), "avatarImgUrl", s(u, "avatarImgUrl"));
    }

    private String token(String user) {
        // A random UUID without dashes, 32 hex characters.
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, user);
        return t;
    }

    /** Registration by ID number: the account is the ID number, the first password its last six characters. */
    private JsonObject signup(Req r) {
        // Upper-casing lets a final lower-case x pass the check and be stored as X.
        String idNo = r.need("identityCardNo").toUpperCase();
        String phone = r.need("phoneNo");
        String name = r.need("userName");
        // Exactly 17 digits, then a digit or X: 18 characters.
        if (!idNo.matches("\\d{17}[\\dX]")) {
            throw new Req.Fail("身份证号格式不正确");
        }
        // Eleven digits, starting with 1.
        if (!phone.matches("1\\d{10}")) {
            throw new Req.Fail("手机号格式不正确");
        }
        for (JsonObject x : users.values()) {
            // An ID is taken if it equals any user's identityCardNo or account name.
            if (idNo.equals(s(x, "identityCardNo")) || idNo.equals(s(x, "userName"))) {
                throw new Req.Fail("该身份证号已注册，请直接登录");
            }
        }
        JsonObject su = seed.getAsJsonObject("signup");
        // Values are derived from the ID. For "000000200001021234": the password is substring(12),
        // "021234"; gender comes from char 16 ('3', odd), giving M; and birthDay is "2000-1-2",
        // because each part is parsed as an int and loses its leading zeros.
        JsonObject u = o("userName", idNo, "pwd", idNo.substring(12), "realName", name, "identityCardNo", idNo, "tel", phone,
                "gender", (idNo.charAt(16) - '0') % 2 == 1 ? "M" : "F", "isInner", false, "userType", s(su, "userType"),
                "birthDay", Integer.parseInt(idNo.substring(6, 10)) + "-" + Integer.parseInt(idNo.substring(10, 12)) + "-" + Integer.parseInt(idNo.substring(12, 14)),
                "imei", r.p("imei"), "email", "", "avatarImgUrl", "", "empStatus", "UN_EMPL", "orgName", s(su, "orgName"));
        users.put(idNo, u);
        // The new account becomes a student of each class named in the seed's signup.classes, so
        // myCourses finds its courses at once. a() returns a detached empty array for an unknown
        // class name, so the add then changes nothing.
        for (JsonElement c : a(su, "classes")) {
            a(clz(c.getAsString()), "students").add(new JsonPrimitive(idNo));
        }
        JsonObject p = profile(u);
        p.addProperty("appNotice", s(su, "appNotice"));
        return p;
    }

    private JsonObject property(Req r) {
        // A device counts as registered when any stored user has its imei. signup saves the imei
        // it gets, so a device becomes registered after it signs up.
        String imei = r.need("imei");
        boolean known = false;
        for (JsonObject u : users.values()) {
            known |= imei.equals(s(u, "imei"));
        }
        return seed.getAsJsonObject("mobileProperty").getAsJsonObject(known ? "registered" : "unregistered");
    }

    /**
     * hasUpdate when the seed's latestVer.version is above curVer (the app sends its versionCode);
     * forced when the release is mandatory or curVer is below minVersion, the oldest supported.
     */
    private JsonObject latestVer(Req r) {
        JsonObject v = seed.getAsJsonObject("latestVer");
        // The platform name is compared without regard to case.
        if (!s(v, "plateForm").equalsIgnoreCase(r.need("plateForm"))) {
            throw new Req.Fail("不支持该平台");
        }
        // curVer defaults to 0 when absent. With version 12 and minVersion 11, a curVer of 10
        // gives a forced update, while a curVer of 11 gives an optional one unless mandatoryInd is
        // "Y".
        boolean newer = l(v, "version") > r.num("curVer", 0);
        boolean forced = "Y".equals(s(v, "mandatoryInd")) || r.num("curVer", 0) < l(v, "minVersion");
        return o("hasUpdate", newer, "forceUpdate", newer && forced, "latestVer", v);
    }

    private JsonObject userJson(JsonObject u) {
        // Note the renaming: userId carries the account name and userName carries the real name.
        return o("userId", s(u, "userName"), "userName", s(u, "realName"), "gender", s(u, "gender"), "birthDay", s(u, "birthDay"),
                "avatarImgUrl", s(u, "avatarImgUrl"), "email", s(u, "email"), "tel", s(u, "tel"), "empStatus", s(u, "empStatus"),
                "org", o("orgName", s(u, "orgName")));
    }

    /** Absent fields stay; an empty avatar is ignored. */
    private JsonObject updateUser(Req r) {
        JsonObject u = users.get(r.user);
        String gender = r.p("gender"), emp = r.p("empStatus"), avatar = r.p("avatarImgUrl");
        // Empty strings are allowed for gender and empStatus; they clear the field.
        if (gender != null && !gender.matches("[MF]?")) {
            throw new Req.Fail("性别取值不正确");
        }
        if (emp != null && !emp.matches("(UN_EMPL|EMPLOYED|ENTPR)?")) {
            throw new Req.Fail("就业状态取值不正确");
        }
        // Request parameter name to stored field name. A parameter that is present, even if empty,
        // overwrites the field; an absent one leaves it unchanged.
        String[][] map = {{"realName", "realName"}, {"birthday", "birthDay"}, {"gender", "gender"}, {"email", "email"},
                {"mobilePhone", "tel"}, {"empStatus", "empStatus"}};
        for (String[] m : map) {
            if (r.p(m[0]) != null) {
                u.addProperty(m[1], r.p(m[0]));
            }
        }
        // An absolute URL from this server, such as absFileUrl from an upload, is stored as its
        // "/files/..." path. abs then rebuilds it against whatever base later requests use.
        if (avatar != null && avatar.startsWith(r.base)) {
            avatar = avatar.substring(r.base.length());
        }
        if (avatar != null && !avatar.isEmpty()) {
            u.addProperty("avatarImgUrl", avatar);
        }
        return o("user", userJson(u));
    }

    /** A changed password keeps the account's sessions. */
    private JsonObject password(Req r) {
        // Only the password changes. Tokens issued before stay valid.
        JsonObject u = users.get(r.user);
        if (!r.need("oldPwd").equals(s(u, "pwd"))) {
            throw new Req.Fail("原密码错误");
        }
        if (r.need("newPwd").length() < 6) {
            throw new Req.Fail("新密码不能少于6位");
        }
        u.addProperty("pwd", r.need("newPwd"));
        return o();
    }

    private JsonObject upload(Req r) {
        String dir = r.need("dirName");
        if (r.file == null) {
            throw new Req.Fail("没有收到文件");
        }
        // Only letters, digits, underscore and hyphen are allowed, so the directory name cannot
        // contain a path separator.
        if (!dir.matches("[A-Za-z0-9_-]+")) {
            throw new Req.Fail("目录名不正确");
        }
        // Keeps a final "." followed by 1 to 5 letters or digits, lower-cased, or nothing.
        // "photo.JPEG" gives ".jpeg", "a.tar.gz" gives ".gz", "README" gives "". A null fileName
        // becomes "null", which also gives "".
        String ext = String.valueOf(r.fileName).replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1").toLowerCase();
        // For user "u1", dir "avatar" and seq 1001 this is "/files/upload/avatar/u1-1001.jpeg".
        // Characters of the user name outside the allowed set become "_".
        String rel = "/files/upload/" + dir + "/" + r.user.replaceAll("[^A-Za-z0-9_-]", "_") + "-" + (++seq) + ext;
        // The key drops the leading "/files/" (7 characters), because file() looks paths up
        // relative to that prefix. relFileUrl stays relative in the response because abs skips
        // that key.
        uploads.put(rel.substring(7), r.file);
        return o("absFileUrl", r.base + rel, "relFileUrl", rel);
    }

    // ---------------------------------------------------------------- classes, courses, trees

    private JsonObject classes(Req r) {
        JsonArray items = new JsonArray();
        for (JsonObject c : list(seed, "classes")) {
            // Teacher and students alike see the classes they belong to.
            if (member(r.user, c)) {
                items.add(o("name", s(c, "name"), "course", courseJson(r.user, l(c, "courseId")), "teacher", person(s(c, "teacher"))));
            }
        }
        return o("items", items);
    }

    private JsonObject courseList(Req r) {
        JsonArray items = new JsonArray();
        // One entry per distinct course over all the user's classes, in seed class order.
        for (long id : myCourses(r.user)) {
            items.add(courseJson(r.user, id));
        }
        return o("courseList", items);
    }

    /** updateNo counts the task updates the user has not opened yet in this course. */
    private JsonObject courseJson(String user, long id) {
        // course() fails for an id with no course, so a task or project naming a missing course
        // makes the whole response fail.
        JsonObject c = course(id);
        int unread = 0;
        for (JsonObject t : list(seed, "tasks")) {
            // Only tasks of classes the user belongs to add to updateNo. Each adds its "updates"
            // count until the user opens it through readTask.
            if (l(t, "courseId") == id && member(user, clz(s(t, "tClzName")))) {
                unread += updates(user, t);
            }
        }
        return o("courseId", id, "courseName", s(c, "courseName"), "coverImgUrl", s(c, "coverImgUrl"), "introductionTxt",
                s(c, "introductionTxt"), "verNum", s(c, "verNum"), "updateNo", String.valueOf(unread), "chiefTeacher", person(s(c, "chiefTeacher")));
    }

    /** One body for both readers of this path: RPChapterTree (nodeList) and RPCourseDetail (chapterList). */
    private JsonObject courseTree(Req r) {
        long id = r.id("courseId");
        JsonObject c = course(id);
        // The course must be taught by one of the user's classes.
        if (!myCourses(r.user).contains(id)) {
            throw new Req.Fail("您未加入该课程");
        }
        // Remembered so that addInquery without a key point files the question under this course.
        lastCourse.put(r.user, id);
        // With no tagId parameter there is no tag filter. Otherwise the number is read with num,
        // using 0 as its default.
        Integer tag = r.p("tagId") == null ? null : r.num("tagId", 0);
        // The isMarked and hasNote filters apply only when the parameter is literally "true".
        JsonArray nodes = tree(r.user, list(c, "chapters"), tag, "true".equals(r.p("isMarked")), "true".equals(r.p("hasNote")));
        JsonArray chapters = new JsonArray();
        // Each top-level node of the already filtered tree becomes one chapter, with all the key
        // points under it flattened in order.
        for (JsonElement n : nodes) {
            JsonArray kpl = new JsonArray();
            knowledge(r.user, n.getAsJsonObject(), kpl);
            chapters.add(o("chapterName", s(n.getAsJsonObject(), "resNodeName"), "keyPointList", kpl));
        }
        // Tags of every resource in this course, keyed by tagId, so each id appears once and the
        // list comes out in ascending id order.
        TreeMap<Integer, JsonElement> tags = new TreeMap<>();
        for (JsonObject x : resources.values()) {
            if (kpCourse.get(l(x, "keyPoint")) == id) {
                for (JsonElement t : a(x, "tagList")) {
                    tags.put(t.getAsJsonObject().get("tagId").getAsInt(), t);
                }
            }
        }
        return o("courseName", s(c, "courseName"), "nodeList", nodes, "tagConfList", new ArrayList<>(tags.values()),
                "course", courseJson(r.user, id), "chapterList", chapters);
    }

    /** The user's tree; a filter keeps only matching resources, or key points with notes, and the folders above them. */
    private JsonArray tree(String user, List<JsonObject> nodes, Integer tag, boolean marked, boolean noted) {
        JsonArray out = new JsonArray();
        // orderNo is the 1-based position among siblings in the seed. It is counted before
        // filtering, so a filtered list can skip numbers.
        int order = 0;
        for (JsonObject n : nodes) {
            order++;
            long id = l(n, "resNodeId");
            JsonArray kids = new JsonArray(), res = new JsonArray();
            if (folder(n)) {
                kids = tree(user, list(n, "childNodes"), tag, marked, noted);
                // A folder left with no children is dropped only while some filter is active.
                // Without filters, empty folders stay.
                if ((tag != null || marked || noted) && kids.size() == 0) {
                    continue;
                }
            } else {
                for (JsonObject x : list(n, "resources")) {
                    // Marking is per user, through the "follow" flag set by addResMarkBook.
                    boolean mark = flags.contains(key("follow", user, s(x, "resId")));
                    boolean tagged = false;
                    for (JsonElement t : a(x, "tagList")) {
                        tagged |= tag != null && t.getAsJsonObject().get("tagId").getAsInt() == tag;
                    }
                    if ((!marked || mark) && (tag == null || tagged)) {
                        // A copy, so that the per-user isMarked never lands on the shared seed
                        // resource.
                        res.add(copy(x, "isMarked", mark));
                    }
                }
                // && binds tighter than ||. A key point is dropped if a tag or mark filter left it
                // no resources, or if hasNote is set and the user has no note on it.
                if ((tag != null || marked) && res.size() == 0 || noted && noteCount(user, id) == 0) {
                    continue;
                }
            }
            // Seed nodes without "mandatory" count as not mandatory.
            out.add(o("resNodeId", id, "resNodeName", s(n, "resNodeName"), "resNodeType", s(n, "resNodeType"), "passed", done(user, n),
                    "mandatory", n.has("mandatory") && n.get("mandatory").getAsBoolean(), "orderNo", order, "resources", res, "childNodes", kids));
        }
        return out;
    }

    /** A key point the user passed; a folder whose countable key points are all passed. */
    private boolean done(String user, JsonObject n) {
        // A key point starts from its passed flag, a folder starts as true, and every child that
        // is not UNCNT_KP must be done too. A folder with no children is therefore done.
        boolean all = folder(n) || flags.contains(key("passed", user, l(n, "resNodeId")));
        for (JsonObject k : list(n, "childNodes")) {
            all &= "UNCNT_KP".equals(s(k, "resNodeType")) || done(user, k);
        }
        return all;
    }

    /** Flattens an output tree node into RPCourseDetail's key point list. */
    private void knowledge(String user, JsonObject node, JsonArray out) {
        // This walks output nodes of tree(), so folders and resources removed by its filters stay
        // out of the flattened list.
        if (folder(node)) {
            for (JsonObject k : list(node, "childNodes")) {
                knowledge(user, k, out);
            }
        } else {
            JsonObject k = kpJson(user, l(node, "resNodeId"));
            // The resources are the filtered, per-user copies from tree(), not the raw seed list.
            k.add("resourceList", node.get("resources"));
            out.add(k);
        }
    }

    private JsonObject kpJson(String user, long id) {
        JsonObject n = kps.get(id);
        // keyPointInd is false only for UNCNT_KP nodes, the ones that count toward no score.
        // noteNo is this user's notes on the key point.
        return o("keyPointId", String.valueOf(id), "keyPointName", s(n, "resNodeName"), "passed", flags.contains(key("passed", user, id)),
                "mandatory", n.has("mandatory") && n.get("mandatory").getAsBoolean(), "keyPointInd", !"UNCNT_KP".equals(s(n, "resNodeType")),
                "noteNo", noteCount(user, id));
    }

    private JsonObject follow(Req r, boolean on) {
        String id = r.need("resId");
        JsonObject x = resources.get(id);
        if (x == null) {
            throw new Req.Fail("资源不存在");
        }
        // Used only as a check: it fails unless the resource's key point is in one of the user's
        // courses.
        kp(r.user, l(x, "keyPoint"));
        if (on) {
            flags.add(key("follow", r.user, id));
        } else {
            // Removing a follow that was never set does nothing.
            flags.remove(key("follow", r.user, id));
        }
        return o();
    }

    private JsonObject addBookmark(Req r) {
        long kp = kp(r.user, r.id("keyPointId"));
        // One bookmark per user and key point.
        for (JsonObject b : bookmarks) {
            if (r.user.equals(s(b, "userName")) && l(b, "keyPointId") == kp) {
                throw new Req.Fail("该知识点已收藏");
            }
        }
        bookmarks.add(o("bookmarkId", "bm" + (++seq), "userName", r.user, "keyPointId", kp, "at", now()));
        return o();
    }

    private JsonObject bookmarkList(Req r) {
        long course = r.id("courseId");
        JsonArray items = new JsonArray();
        // Newest first, only the user's own bookmarks whose key point lies in the requested
        // course.
        for (JsonObject b : newest(bookmarks)) {
            long kp = l(b, "keyPointId");
            if (r.user.equals(s(b, "userName")) && kpCourse.get(kp) == course) {
                JsonObject k = kpJson(r.user, kp);
                JsonArray res = new JsonArray();
                for (JsonObject x : list(kps.get(kp), "resources")) {
                    // Resources come from the seed key point, with isMarked per user, much as in
                    // tree() but without any filter.
                    res.add(copy(x, "isMarked", flags.contains(key("follow", r.user, s(x, "resId")))));
                }
                k.add("resourceList", res);
                // createTs is formatted from the stored "at" time.
                items.add(o("bookmarkId", s(b, "bookmarkId"), "createTs", time(l(b, "at")), "keyPoint", k));
            }
        }
        return o("bookmarkList", items);
    }

    // ---------------------------------------------------------------- notes and learning records

    private String addNote(String user, long kp, String content, long at) {
        // The id is "nt" plus the next seq value, for example "nt1001".
        String id = "nt" + (++seq);
        notes.add(o("noteId", id, "userName", user, "keyPointId", kp, "content", content, "at", at));
        return id;
    }

    private int noteCount(String user, long kp) {
        int n = 0;
        for (JsonObject x : notes) {
            // Counts only this user's notes on this key point.
            n += user.equals(s(x, "userName")) && l(x, "keyPointId") == kp ? 1 : 0;
        }
        return n;
    }

    private JsonObject myNote(Req r) {
        for (JsonObject x : notes) {
            // Only the owner's notes are searched, so another user's note id is reported as
            // missing.
            if (r.user.equals(s(x, "userName")) && r.need("noteId").equals(s(x, "noteId"))) {
                return x;
            }
        }
        throw new Req.Fail("笔记不存在");
    }

    private JsonObject modifyNote(Req r) {
        myNote(r).addProperty("content", r.need("content"));
        return o();
    }

    private JsonObject deleteNote(Req r) {
        // Removes this exact object. notes is searched linearly, so ids need not be indexed.
        notes.remove(myNote(r));
        return o();
    }

    /** Newest first, of one key point or of a whole course. */
    private JsonObject noteList(Req r) {
        String kp = r.p("keyPointId"), course = r.p("courseId");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject x : newest(notes)) {
            long k = l(x, "keyPointId");
            // keyPointId wins when given. Otherwise courseId filters by the key point's course.
            // With neither, all of the user's notes are listed. Ids are compared in their string
            // form.
            if (r.user.equals(s(x, "userName")) && (kp != null ? kp.equals(String.valueOf(k)) : course == null || course.equals(String.valueOf(kpCourse.get(k))))) {
                all.add(o("noteId", s(x, "noteId"), "content", s(x, "content"), "keyPointId", String.valueOf(k), "createTs", time(l(x, "at"))));
            }
        }
        // "records" is the count before paging.
        return o("noteList", o("items", page(all, r.num("pageNo", 1), r.num("pageSize", 10)), "records", all.size()));
    }

    private JsonObject learnRecord(Req r) {
        String type = r.need("actionType"), res = r.p("resId");
        long course = r.id("courseId");
        // A missing timeSpent becomes -1, so it is refused below together with negative values.
        int secs = r.num("timeSpent", -1);
        if (!type.matches("preview|practice|playback|browse")) {
            throw new Req.Fail("未知的学习行为");
        }
        if (!myCourses(r.user).contains(course)) {
            throw new Req.Fail("您未加入该课程");
        }
        if (secs < 0) {
            throw new Req.Fail("学习时长不正确");
        }
        // resId is optional. When given, it must name a known resource, though that resource need
        // not belong to the course.
        if (res != null && !resources.containsKey(res)) {
            throw new Req.Fail("资源不存在");
        }
        records.add(o("userName", r.user, "actionType", type, "courseId", course, "resId", res, "timeSpent", secs, "at", now()));
        return o();
    }

    // ---------------------------------------------------------------- progress

    private JsonObject learnList(Req r) {
        JsonArray items = new JsonArray();
        for (JsonObject c : list(seed, "classes")) {
            if (member(r.user, c)) {
                // ranked is true here, so each list entry also computes every classmate's total.
                items.add(learn(r.user, c, true));
            }
        }
        return o("items", items);
    }

    private JsonObject learnDetail(Req r) {
        long course = r.id("courseId");
        String name = r.p("tClzName");
        // The course is remembered before the class is found, so a failed lookup still changes
        // lastCourse.
        lastCourse.put(r.user, course);
        for (JsonObject c : list(seed, "classes")) {
            // The first of the user's classes teaching this course wins, unless tClzName narrows
            // it to one class.
            if (member(r.user, c) && l(c, "courseId") == course && (name == null || name.equals(s(c, "name")))) {
                return o("detail", learn(r.user, c, true));
            }
        }
        throw new Req.Fail("未找到该课程的教学班");
    }

    /**
     * Scores from what is stored: attendance = signed / sessions so far; process = 70 % key points
     * passed + 30 % study time against the course's studyMinutes; exam = mean of the submitted exam
     * scores on a 100 scale. Each seed scoreItem weighs one of them by its power (out of 100).
     */
    private JsonObject learn(String user, JsonObject clz, boolean ranked) {
        long id = l(clz, "courseId");
        JsonObject c = course(id);
        int kpTotal = 0, passed = 0, sessions = 0, signed = 0, examCount = 0;
        for (Map.Entry<Long, Long> e : kpCourse.entrySet()) {
            // Only counted key points (not UNCNT_KP) of this course enter kpTotal and passed.
            if (e.getValue() == id && !"UNCNT_KP".equals(s(kps.get(e.getKey()), "resNodeType"))) {
                kpTotal++;
                passed += flags.contains(key("passed", user, e.getKey())) ? 1 : 0;
            }
        }
        double secs = 0, exam = 0;
        for (JsonObject x : records) {
            // All of this user's recorded seconds in the course, of any action type.
            secs += user.equals(s(x, "userName")) && l(x, "courseId") == id ? l(x, "timeSpent") : 0;
        }
        // With 10 counted key points, 4 passed, 1800 s recorded and studyMinutes 60, this is 70 ×
        // 0.4 + 30 × min(1, 0.5) = 28 + 15 = 43. A course with no counted key points counts as
        // fully passed.
        long process = Math.round(70.0 * (kpTotal == 0 ? 1 : passed / (double) kpTotal) + 30 * Math.min(1, secs / (l(c, "studyMinutes") * 60.0)));
        for (JsonObject at : list(seed, "attendances")) {
            // A session counts once it has started, even while it is still open for sign-in.
            if (s(clz, "name").equals(s(at, "tClzName")) && at(at, "startMin") <= now()) {
                sessions++;
                signed += flags.contains(key("signed", user, s(at, "attendanceId"))) ? 1 : 0;
            }
        }
        for (JsonObject e : exams.values()) {
            JsonObject sub = submissions.get(user + "|" + s(e, "examId"));
            // Only exams of this course that the user submitted and that are not task exams. An
            // exam never taken does not lower the mean.
            if (l(e, "courseId") == id && sub != null && !taskExams.contains(s(e, "examId"))) {
                double full = 0;
                for (JsonObject q : questions(e)) {
                    // The full mark is the sum of all question points, subjective ones included.
                    full += d(q, "points");
                }
                exam += 100 * d(sub, "score") / full;
                examCount++;
            }
        }
        exam = examCount == 0 ? 0 : exam / examCount;
        Map<String, Double> raw = new HashMap<>();
        // With no session started yet, attendance is a full 100.
        raw.put("attendance", sessions == 0 ? 100 : 100.0 * signed / sessions);
        raw.put("process", (double) process);
        raw.put("exam", exam);
        JsonArray items = new JsonArray();
        double total = 0, peace = 0;
        for (JsonObject item : list(c, "scoreItems")) {
            // The item score is raw × power / 100, rounded to one decimal: a raw of 43 with power
            // 30 gives round(129) / 10 = 12.9.
            double power = d(item, "power"), score = Math.round(raw.get(s(item, "key")) * power / 10) / 10.0;
            items.add(o("itemName", s(item, "itemName"), "score", score, "power", power, "baseScore", power));
            total += score;
            // peacetimeScore is the sum of every item except the exam item.
            peace += "exam".equals(s(item, "key")) ? 0 : score;
        }
        JsonObject learn = o("course", courseJson(user, id), "teachingClz", o("name", s(clz, "name"), "course", courseJson(user, id),
                        "teacher", person(s(clz, "teacher"))), "totalScore", Math.round(total * 10) / 10.0, "peacetimeScore", fmt(peace),
                "examScore", fmt(exam), "attendenceNo", String.valueOf(signed), "attendenceSum", String.valueOf(sessions),
                "process", String.valueOf(process), "scoreList", items);
        if (ranked) {
            int rank = 1;
            for (JsonElement st : a(clz, "students")) {
                // Rank is 1 plus the number of other students whose totalScore is strictly higher,
                // so ties share a rank. Classmates are computed with ranked false so the recursion
                // stops after one level.
                rank += !st.getAsString().equals(user) && d(learn(st.getAsString(), clz, false), "totalScore") > total ? 1 : 0;
            }
            learn.addProperty("rank", String.valueOf(rank));
            // The total is the number of students in the class; the teacher is not included.
            learn.addProperty("totaRank", String.valueOf(a(clz, "students").size()));
        }
        return learn;
    }

    // ---------------------------------------------------------------- tasks

    private int updates(String user, JsonObject t) {
        // Counts stay at the seed's "updates" until the user opens the task, and are 0 from then
        // on.
        return flags.contains(key("taskRead", user, s(t, "taskId"))) ? 0 : (int) l(t, "updates");
    }

    /** The user's tasks in a course, of one class when tClzName is given. */
    private JsonObject tasks(Req r) {
        long course = r.id("courseId");
        String name = r.p("tClzName");
        lastCourse.put(r.user, course);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject t : list(seed, "tasks")) {
            // Tasks of the course, optionally of one class, limited to classes the user belongs
            // to.
            if (l(t, "courseId") == course && (name == null || name.equals(s(t, "tClzName"))) && member(r.user, clz(s(t, "tClzName")))) {
                // Boundaries belong to ONGOING: a task is NOT_START before start, COMPLETE after
                // end, and ONGOING in between.
                long start = at(t, "startMin"), end = at(t, "endMin");
                JsonArray kpl = new JsonArray();
                for (JsonElement k : a(t, "kpIds")) {
                    kpl.add(kpJson(r.user, k.getAsLong()));
                }
                // endDt shows only the date. The exam, when present, carries this user's status
                // and countdown.
                all.add(o("taskId", s(t, "taskId"), "taskName", s(t, "taskName"), "taskType", s(t, "taskType"),
                        "taskStatus", now() < start ? "NOT_START" : now() > end ? "COMPLETE" : "ONGOING", "endDt", date(end),
                        "updateNo", updates(r.user, t), "kpList", kpl, "exam", t.has("examId") ? examJson(r.user, exams.get(s(t, "examId"))) : null));
            }
        }
        // Same paging as the other lists; "records" is the unpaged count.
        return o("items", page(all, r.num("pageNo", 1), r.num("pageSize", 10)), "records", all.size());
    }

    private JsonObject readTask(Req r) {
        for (JsonObject t : list(seed, "tasks")) {
            // The task must be in a class the user belongs to. Reading it again only re-adds the
            // same flag.
            if (r.need("taskId").equals(s(t, "taskId")) && member(r.user, clz(s(t, "tClzName")))) {
                flags.add(key("taskRead", r.user, s(t, "taskId")));
                return o();
            }
        }
        throw new Req.Fail("任务不存在");
    }

    // ---------------------------------------------------------------- exams and practice

    private JsonObject exam(String user, String id) {
        // Fails for unknown ids and for exams of courses the user does not take. A single message
        // covers each case.
        JsonObject e = exams.get(id);
        if (e == null) {
            throw new Req.Fail("考试不存在");
        }
        if (!myCourses(user).contains(l(e, "courseId"))) {
            throw new Req.Fail("您没有参加该考试的权限");
        }
        return e;
    }

    private String status(String user, JsonObject e) {
        long start = at(e, "startMin");
        // A submission ends the exam for that user whatever the clock says.
        if (submissions.containsKey(user + "|" + s(e, "examId"))) {
            return "COMPLETE";
        }
        // With a start 10 minutes after t0 and examLength 90, the exam is ONGOING from minute 10
        // to minute 100 after start-up, both ends included.
        return now() < start ? "NOT_START" : now() > start + l(e, "examLength") * MINUTE ? "COMPLETE" : "ONGOING";
    }

    /** countDown: seconds left while the exam is ongoing. */
    private JsonObject examJson(String user, JsonObject e) {
        long start = at(e, "startMin");
        String st = status(user, e);
        // countDown is the remaining milliseconds divided by 1000 and truncated: 5 min 30.9 s left
        // gives "330". It is null, and so dropped by abs, unless ONGOING.
        return o("examId", s(e, "examId"), "examName", s(e, "examName"), "examStatus", st, "examType", s(e, "examType"),
                "countDown", "ONGOING".equals(st) ? String.valueOf((start + l(e, "examLength") * MINUTE - now()) / 1000) : null,
                "testLongTime", start, "examLength", s(e, "examLength"), "testDate", time(start), "examTerm", s(e, "examTerm"),
                "course", courseJson(user, l(e, "courseId")));
    }

    /** Exams of the user's courses, except those set as task practice; ongoing first. */
    private JsonObject examList(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject e : exams.values()) {
            if (myCourses(r.user).contains(l(e, "courseId")) && !taskExams.contains(s(e, "examId"))) {
                all.add(examJson(r.user, e));
            }
        }
        // The position of each status in the string gives the order: ONGOING 0, NOT_START 8,
        // COMPLETE 18. List.sort is stable, so seed order holds within a status.
        all.sort((x, y) -> "ONGOING NOT_START COMPLETE".indexOf(s(x, "examStatus")) - "ONGOING NOT_START COMPLETE".indexOf(s(y, "examStatus")));
        return o("examList", all, "currentLongTime", now());
    }

    /** Right answers and the user's graded sheets are shown only once the exam is complete. */
    private JsonObject examPaper(Req r) {
        JsonObject e = exam(r.user, r.need("examId"));
        String st = status(r.user, e);
        // An ongoing exam's paper is served without answers. A complete one includes answers and
        // the user's sheets.
        if ("NOT_START".equals(st)) {
            throw new Req.Fail("考试尚未开始");
        }
        boolean done = "COMPLETE".equals(st);
        JsonObject sub = submissions.get(r.user + "|" + s(e, "examId"));
        JsonArray tests = new JsonArray();
        for (JsonObject g : list(e, "tests")) {
            JsonArray ql = new JsonArray();
            for (JsonObject q : list(g, "questionList")) {
                JsonObject x = question(q, done);
                if (done && sub != null) {
                    // Unanswered questions have no sheet in sub, so their answerSheet is absent.
                    x.add("answerSheet", sub.getAsJsonObject("sheets").get(s(q, "questionId")));
                }
                ql.add(x);
            }
            tests.add(o("questionList", ql));
        }
        // examScore is the formatted score once submitted, "0" for a finished exam with no
        // submission, and null (left out) while ongoing.
        return o("exam", examJson(r.user, e), "tests", tests, "examScore", sub != null ? fmt(d(sub, "score")) : done ? "0" : null,
                "isSubmitted", sub != null);
    }

    private JsonObject question(JsonObject q, boolean withAnswer) {
        // A copy, so removing "answer" never touches the seed. Questions without attachments get
        // an empty array.
        JsonObject x = copy(q, "attachments", q.has("attachments") ? q.get("attachments") : new JsonArray());
        if (!withAnswer) {
            x.remove("answer");
        }
        return x;
    }

    private static List<JsonObject> questions(JsonObject exam) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : list(exam, "tests")) {
            all.addAll(list(g, "questionList"));
        }
        return all;
    }

    private static boolean objective(JsonObject q) {
        // Only these test types are graded automatically.
        return Arrays.asList("SINGLE_SEL", "MULT_SEL", "YES_OR_NO").contains(s(q, "testType"));
    }

    /**
     * Grades one answer per question; a sheet that answers a question twice is refused. Objective
     * answers are compared as sets of option codes; subjective ones keep no score until a teacher
     * marks them.
     */
    private JsonObject grade(List<JsonObject> questions, JsonArray answers) {
        Map<String, JsonObject> given = new HashMap<>();
        for (JsonElement x : answers) {
            // Map.put returns the earlier entry, which reveals a second answer to the same
            // questionId.
            if (given.put(s(x.getAsJsonObject(), "questionId"), x.getAsJsonObject()) != null) {
                throw new Req.Fail("答卷中有重复作答的题目");
            }
        }
        JsonObject sheets = new JsonObject();
        double score = 0;
        for (JsonObject q : questions) {
            JsonObject x = given.get(s(q, "questionId"));
            // Unanswered questions get no sheet and score nothing. Answers to ids not in the paper
            // are ignored.
            if (x == null) {
                continue;
            }
            JsonObject sheet = o("answer", s(x, "answer"), "answerTxt", s(x, "answerTxt"), "picture", s(x, "picture"),
                    "attachmentList", x.get("attachmentList"));
            if (objective(q)) {
                // Compared as sets of characters, so "BA" equals "AB", and "AAB" also equals "AB".
                // A missing answer is wrong.
                boolean right = s(x, "answer") != null && chars(s(x, "answer")).equals(chars(s(q, "answer")));
                score += right ? d(q, "points") : 0;
                // Only objective questions get a "score" on their sheet.
                sheet.addProperty("score", fmt(right ? d(q, "points") : 0));
            }
            sheets.add(s(q, "questionId"), sheet);
        }
        return o("sheets", sheets, "score", score, "at", now());
    }

    private static Set<Character> chars(String s) {
        Set<Character> set = new TreeSet<>();
        for (char c : s.toCharArray()) {
            set.add(c);
        }
        return set;
    }

    private JsonObject submitExam(Req r) {
        // A JSON body is required. Its examId goes through exam(), which checks the user takes the
        // course.
        JsonObject b = body(r);
        JsonObject e = exam(r.user, s(b, "examId"));
        long start = at(e, "startMin");
        // One submission per user and exam.
        if (submissions.containsKey(r.user + "|" + s(e, "examId"))) {
            throw new Req.Fail("您已交卷，不能重复提交");
        }
        if (now() < start) {
            throw new Req.Fail("考试尚未开始");
        }
        // Late sheets are accepted until GRACE after the end: with examLength 60, up to 65 minutes
        // after start, even though status already reads COMPLETE from minute 60.
        if (now() > start + l(e, "examLength") * MINUTE + GRACE) {
            throw new Req.Fail("考试已结束，不能再交卷");
        }
        JsonObject sub = grade(questions(e), a(b, "answerList"));
        submissions.put(r.user + "|" + s(e, "examId"), sub);
        return o("examScore", fmt(d(sub, "score")));
    }

    /** A key point of one of the user's courses, fit for practice when asked. */
    private long kp(String user, long id) {
        // Checks that the key point exists and is in one of the user's courses, and returns the
        // same id so calls can be chained inline.
        if (!kps.containsKey(id)) {
            throw new Req.Fail("知识点不存在");
        }
        if (!myCourses(user).contains(kpCourse.get(id))) {
            throw new Req.Fail("您未加入该课程");
        }
        return id;
    }

    private JsonObject practiceKp(String user, long id) {
        JsonObject n = kps.get(kp(user, id));
        // UNCNT_KP key points have no practice.
        if ("UNCNT_KP".equals(s(n, "resNodeType"))) {
            throw new Req.Fail("该知识点不需要测试");
        }
        return n;
    }

    private JsonObject practice(Req r) {
        JsonObject n = practiceKp(r.user, r.id("keyPointId"));
        JsonArray ql = new JsonArray(), tests = new JsonArray();
        for (JsonObject q : list(n, "practice")) {
            ql.add(question(q, false));
        }
        // A key point without practice questions gives an empty tests array, not an empty group.
        if (ql.size() > 0) {
            tests.add(o("questionList", ql));
        }
        // passThreshold is a percentage; see submitPractice.
        return o("passThreshold", l(n, "passThreshold"), "tests", tests);
    }

    /** Passed when the objective score reaches passThreshold percent; a pass marks the key point passed. */
    private JsonObject submitPractice(Req r) {
        JsonObject b = body(r);
        long id;
        try {
            // kpId may arrive as a JSON number or string. A missing one turns into "null", fails
            // to parse, and is reported as an unknown key point.
            id = Long.parseLong(String.valueOf(s(b, "kpId")));
        } catch (NumberFormatException e) {
            throw new Req.Fail("知识点不存在");
        }
        JsonObject n = practiceKp(r.user, id);
        List<JsonObject> qs = list(n, "practice");
        if (qs.isEmpty()) {
            throw new Req.Fail("该知识点没有练习题");
        }
        // grade() refuses duplicate answers and scores only objective questions, so full sums only
        // those too.
        double full = 0, score = d(grade(qs, a(b, "answerList")), "score");
        for (JsonObject q : qs) {
            full += objective(q) ? d(q, "points") : 0;
        }
        // With full 10, score 6 and passThreshold 60, 100 × 6 / 10 = 60 ≥ 60 passes. A set with
        // only subjective questions (full 0) always passes.
        boolean pass = full == 0 || 100 * score / full >= l(n, "passThreshold");
        if (pass) {
            // The passed flag is only ever added here, so a later failed attempt does not clear an
            // earlier pass.
            flags.add(key("passed", r.user, id));
        }
        return o("isPassed", pass, "score", fmt(score));
    }

    // ---------------------------------------------------------------- questions and replies

    private JsonObject inquery(String id) {
        for (JsonObject q : inqueries) {
            if (id.equals(s(q, "inqueryId"))) {
                return q;
            }
        }
        throw new Req.Fail("问题不存在");
    }

    private JsonObject problem(JsonObject q) {
        long at = l(q, "at");
        // A question without a key point reads id 0. No key point has it, so the keyPoint field is
        // null and is left out.
        JsonObject kp = kps.get(l(q, "keyPointId"));
        // replyNo counts every stored reply.
        return o("inqueryId", s(q, "inqueryId"), "subject", s(q, "subject"), "content", s(q, "content"), "relativeTime", rel(at),
                "createTs", time(at), "replyNo", String.valueOf(a(q, "replies").size()), "creator", person(s(q, "userName")),
                "keyPoint", kp == null ? null : o("keyPointId", s(q, "keyPointId"), "keyPointName", s(kp, "resNodeName")),
                "course", o("courseId", l(q, "courseId"), "courseName", s(courses.get(l(q, "courseId")), "courseName")));
    }

    private JsonObject inqueryList(Req r) {
        String kp = r.p("keyPointId"), course = r.p("courseId");
        // A course or key point filter is required.
        if (kp == null && course == null) {
            throw new Req.Fail("缺少课程或知识点");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject q : newest(inqueries)) {
            // keyPointId wins when both are given. Both are compared in their string form.
            if (kp != null ? kp.equals(s(q, "keyPointId")) : course.equals(s(q, "courseId"))) {
                all.add(problem(q));
            }
        }
        // The total is reported as totalCnt here, not records, and the default page size is 15.
        return o("inqueryList", page(all, r.num("pageNo", 1), r.num("pageSize", 15)), "totalCnt", all.size());
    }

    /** Without a key point the question goes to the course the user last opened (or the first one). */
    private JsonObject addInquery(Req r) {
        String content = r.need("content");
        Long course;
        // A given keyPointId must belong to one of the user's courses and decides the course.
        Long kp = r.p("keyPointId") == null ? null : kp(r.user, r.id("keyPointId"));
        if (kp != null) {
            course = kpCourse.get(kp);
        } else {
            course = lastCourse.get(r.user);
            if (course == null && myCourses(r.user).isEmpty()) {
                throw new Req.Fail("您还没有加入任何课程");
            }
            // The fallback is the first course of the user's classes in seed order.
            course = course != null ? course : myCourses(r.user).iterator().next();
        }
        String id = "iq" + (++seq);
        inqueries.add(o("inqueryId", id, "userName", r.user, "courseId", course, "keyPointId", kp, "content", content,
                "subject", content.length() > 20 ? content.substring(0, 20) : content, "at", now(), "replies", new JsonArray()));
        return o("inqueryId", id);
    }

    /** Oldest first, like a conversation. */
    private JsonObject replyList(Req r) {
        List<JsonObject> all = new ArrayList<>();
        // Replies are stored oldest first and kept in that order.
        for (JsonObject x : list(inquery(r.need("inqueryId")), "replies")) {
            all.add(o("replyId", s(x, "replyId"), "content", s(x, "content"), "relativeTime", rel(l(x, "at")), "createTs", time(l(x, "at")),
                    "creator", person(s(x, "userName"))));
        }
        return o("items", page(all, r.num("pageNo", 1), r.num("pageSize", 15)), "records", all.size());
    }

    /** Stores the reply and tells the asker through an INQUERY_REPLY notice. */
    private JsonObject addReply(Req r) {
        JsonObject q = inquery(r.need("inqueryId"));
        String content = r.need("content"), id = "rp" + (++seq);
        // The reply goes straight into the question's stored array, so replyNo in problem() grows
        // with it.
        q.getAsJsonArray("replies").add(o("replyId", id, "userName", r.user, "content", content, "at", now()));
        // Replying to one's own question sends no notice.
        if (!r.user.equals(s(q, "userName"))) {
            JsonArray to = new JsonArray();
            to.add(new JsonPrimitive(s(q, "userName")));
            // The "users" list makes the notice visible only to the asker (see sees). Its targetId
            // points back to the question.
            notices.add(o("noticeId", "n" + (++seq), "noticeType", "INQUERY_REPLY", "title", s(users.get(r.user), "realName") + "回复了您的提问",
                    "content", content, "senderName", s(users.get(r.user), "realName"), "targetId", s(q, "inqueryId"), "users", to, "at", now()));
        }
        return o("replyId", id);
    }

    // ---------------------------------------------------------------- notices

    private boolean sees(String user, JsonObject n) {
        // A notice the user deleted is hidden from every notice route.
        if (flags.contains(key("deleted", user, s(n, "noticeId")))) {
            return false;
        }
        // An explicit users list wins. Otherwise a class notice is for that class's members, and a
        // notice with neither field is for everyone.
        return n.has("users") ? contains(a(n, "users"), user) : !n.has("tClzName") || member(user, clz(s(n, "tClzName")));
    }

    private JsonObject notice(String user, String id) {
        for (JsonObject n : notices) {
            // Hidden and unknown notices give the same message.
            if (id.equals(s(n, "noticeId")) && sees(user, n)) {
                return n;
            }
        }
        throw new Req.Fail("通知不存在或已删除");
    }

    private JsonObject noticeJson(JsonObject n) {
        long at = l(n, "at");
        String type = s(n, "noticeType"), typeName = null;
        // The type name comes from the seed's noticeTypes. The last match wins, and with none the
        // name is null and left out.
        for (JsonObject t : list(seed, "noticeTypes")) {
            typeName = type.equals(s(t, "attrKey")) ? s(t, "attrValue") : typeName;
        }
        // createLongtime is the creation time in milliseconds as a string.
        return o("noticeId", s(n, "noticeId"), "title", s(n, "title"), "content", s(n, "content"), "noticeType", type,
                "noticeTypeName", typeName, "createLongtime", String.valueOf(at), "createTs", time(at), "relativeTime", rel(at),
                "senderName", s(n, "senderName"), "targetId", s(n, "targetId"),
                "tClzName", s(n, "tClzName"), "attachmentList", a(n, "attachmentList"));
    }

    /** Newest first, filtered by type, with the text of each notice without its markup; page and rows are 1-based (the old list sends neither: everything). */
    private JsonObject noticeList(Req r) {
        String type = r.p("noticeType");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : newest(notices)) {
            // An empty noticeType parameter means all types.
            if (sees(r.user, n) && (type == null || type.isEmpty() || type.equals(s(n, "noticeType")))) {
                JsonObject j = noticeJson(n);
                // Removes anything between < and >, leaving the inner text. The detail route keeps
                // the markup.
                j.addProperty("content", s(n, "content").replaceAll("<[^>]*>", ""));
                all.add(j);
            }
        }
        // rows defaults to Integer.MAX_VALUE, so a request without paging gets one page with
        // everything. page() multiplies in long arithmetic, so that size does not overflow.
        return o("noticeList", o("items", page(all, r.num("page", 1), r.num("rows", Integer.MAX_VALUE)), "paginator", o("items", all.size())));
    }

    private JsonObject mark(String kind, Req r) {
        // notice() checks visibility first, so only a notice the user can still see can be marked.
        // The flag is stored under the notice's own id.
        flags.add(key(kind, r.user, s(notice(r.user, r.need("noticeId")), "noticeId")));
        return o();
    }

    // ---------------------------------------------------------------- attendance, projects, appraisals

    /** Checks the user in to every open session of the classes they study in; one item per session. */
    private JsonObject sign(Req r) {
        JsonArray items = new JsonArray();
        for (JsonObject at : list(seed, "attendances")) {
            // Only students can sign in, not the class teacher. The window includes both ends.
            // Signing in again changes nothing, because flags is a set.
            if (contains(a(clz(s(at, "tClzName")), "students"), r.user) && at(at, "startMin") <= now() && now() <= at(at, "endMin")) {
                flags.add(key("signed", r.user, s(at, "attendanceId")));
                items.add(o("attendanceId", s(at, "attendanceId"), "title", s(at, "title"), "tClzName", s(at, "tClzName")));
            }
        }
        return o("items", items);
    }

    private JsonObject projects(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : list(seed, "projects")) {
            JsonArray cs = new JsonArray();
            for (JsonElement c : a(p, "courseIds")) {
                // course ids are read as numbers. An id with no course fails the whole list
                // through course().
                cs.add(courseJson(r.user, c.getAsLong()));
            }
            String st = applications.get(r.user + "|" + s(p, "currId"));
            all.add(o("currId", s(p, "currId"), "currName", s(p, "currName"), "introductionTxt", s(p, "introductionTxt"), "courses", cs,
                    "trainApplication", st == null ? null : o("statusName", st)));
        }
        return o("items", page(all, r.num("pageNo", 1), r.num("pageSize", 10)), "records", all.size());
    }

    private JsonObject apply(Req r) {
        String id = r.need("id");
        for (JsonObject p : list(seed, "projects")) {
            if (id.equals(s(p, "currId"))) {
                // One application per user and project. The stored status is the seed's
                // applyStatusName.
                if (applications.containsKey(r.user + "|" + id)) {
                    throw new Req.Fail("您已申请过该项目");
                }
                applications.put(r.user + "|" + id, s(seed, "applyStatusName"));
                return o();
            }
        }
        throw new Req.Fail("培训项目不存在");
    }

    /** The named class, which must teach the course (and, to post, have the user as a student). */
    private JsonObject classOf(Req r, long course, boolean student) {
        JsonObject c = clz(r.need("tClzName"));
        // An unknown class name and a class teaching another course get the same message.
        if (c == null || l(c, "courseId") != course) {
            throw new Req.Fail("教学班不存在");
        }
        // Posting needs a student of the class; listing accepts the teacher as well.
        if (student ? !contains(a(c, "students"), r.user) : !member(r.user, c)) {
            throw new Req.Fail("您不在该教学班");
        }
        // Returns the course, not the class. Callers read its appraiseItems.
        return course(course);
    }

    private JsonObject appraiseList(Req r) {
        long course = r.id("courseId");
        classOf(r, course, false);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject x : newest(appraises)) {
            // The class is matched by name, because appraisals store tClzName.
            if (l(x, "courseId") == course && r.need("tClzName").equals(s(x, "tClzName"))) {
                all.add(o("appraiseId", s(x, "appraiseId"), "content", s(x, "content"), "createTs", time(l(x, "at")),
                        "appraiser", person(s(x, "userName")), "appraiseDtlList", x.get("appraiseDtlList")));
            }
        }
        return o("items", page(all, r.num("pageNo", 1), r.num("pageSize", 10)), "records", all.size());
    }

    private JsonObject postAppraise(Req r) {
        JsonObject b = body(r), t = b.getAsJsonObject("tClz");
        // An appraiser in the body must carry the logged-in user's id.
        if (b.has("appraiser") && !r.user.equals(s(b.getAsJsonObject("appraiser"), "userId"))) {
            throw new Req.Fail("评价人与登录用户不符");
        }
        if (t == null || !t.has("course")) {
            throw new Req.Fail("缺少教学班");
        }
        // Copied into params so that classOf can read the class name from the JSON body, since it
        // looks only at params.
        r.params.put("tClzName", String.valueOf(s(t, "name")));
        classOf(r, l(t.getAsJsonObject("course"), "courseId"), true);
        // Content that is empty or only whitespace is refused.
        if (s(b, "content") == null || s(b, "content").trim().isEmpty()) {
            throw new Req.Fail("评价内容不能为空");
        }
        storeAppraise(r.user, clz(s(t, "name")), s(b, "content"), a(b, "appraiseDtlList"), now());
        return o();
    }

    /** Keeps each score (0 to 5) with the course's own name for the item. */
    private void storeAppraise(String user, JsonObject clz, String content, JsonArray details, long at) {
        JsonArray dtl = new JsonArray();
        for (JsonElement x : details) {
            String itemId = s(x.getAsJsonObject().getAsJsonObject("appraiseItem"), "appraiseItemId");
            double score = d(x.getAsJsonObject(), "score");
            JsonObject item = null;
            // The item is looked up in the course's own appraiseItems; the last match wins. The
            // stored item is the course's object, so a client cannot rename items.
            for (JsonObject i : list(course(l(clz, "courseId")), "appraiseItems")) {
                item = s(i, "appraiseItemId").equals(itemId) ? i : item;
            }
            // One bad detail, for example a score of 5.5, refuses the whole appraisal before
            // anything is stored.
            if (item == null || score < 0 || score > 5) {
                throw new Req.Fail("评价项目或分数不正确");
            }
            dtl.add(o("appraiseItem", item, "score", score));
        }
        appraises.add(o("appraiseId", "ap" + (++seq), "userName", user, "courseId", l(clz, "courseId"), "tClzName", s(clz, "name"),
                "content", content, "appraiseDtlList", dtl, "at", at));
    }

    // ---------------------------------------------------------------- files

    /** A seed file or an upload, by its path under /files/; null when there is none. */
    synchronized byte[] file(String rel) {
        try {
            // Decoded, so "%20" and the like match stored names. Bad escapes throw
            // IllegalArgumentException and give null.
            rel = URLDecoder.decode(rel, "UTF-8");
            // Uploads are found before the files folder.
            if (uploads.containsKey(rel)) {
                return uploads.get(rel);
            }
            File f = new File(files, rel);
            // The canonical path must lie strictly inside the files folder, so paths climbing out
            // with ".." give null, as do directories and missing files.
            return f.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator) && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Where a document of this server is served as PDF: itself, or its copy in files/converted. */
    String convert(String url) {
        int i = url == null ? -1 : url.indexOf("/files/");
        if (i < 0) {
            return null;
        }
        // Takes the part after the first "/files/" and drops any query or fragment:
        // "<base>/files/docs/a.docx?x=1" gives "docs/a.docx".
        String rel = url.substring(i + 7).replaceAll("[?#].*", "");
        if (file(rel) == null) {
            return null;
        }
        String name = rel.substring(rel.lastIndexOf('/') + 1);
        // A PDF is its own conversion. Any other file maps to converted/ plus its base name with
        // ".pdf", so "docs/a.docx" becomes "converted/a.pdf", and files with the same name in
        // different folders share one conversion.
        String pdf = rel.toLowerCase().endsWith(".pdf") ? rel : "converted/" + name.replaceAll("\\.[^.]*$", "") + ".pdf";
        // Both the source and the PDF must exist; otherwise null.
        return file(pdf) == null ? null : "/files/" + pdf;
    }

    static String mime(String path) {
        // The text after the last dot, lower-cased. A path without a dot compares the whole path.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String[][] types = {{"pdf", "application/pdf"}, {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"},
                {"txt", "text/plain; charset=UTF-8"}, {"doc", "application/msword"}, {"apk", "application/vnd.android.package-archive"}};
        for (String[] t : types) {
            if (t[0].equals(ext)) {
                return t[1];
            }
        }
        // Anything not listed is served as generic binary.
        return "application/octet-stream";
    }

    /** Seed objects naming a "file" get its URL and size under the field names of their kind. */
    private void attachFiles(JsonElement e) {
        // Arrays are walked element by element. Objects then have their values walked before their
        // own "file" is handled.
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                attachFiles(x);
            }
        }
        if (!e.isJsonObject()) {
            return;
        }
        JsonObject o = e.getAsJsonObject();
        for (Map.Entry<String, JsonElement> x : o.entrySet()) {
            attachFiles(x.getValue());
        }
        String f = s(o, "file");
        if (f != null) {
            // File.length gives 0 for a missing file, so a missing file still gets a URL, with
            // size 0.
            long size = new File(files, f).length();
            String url = "/files/" + f;
            // The field names depend on the kind of object: a resource (has resName), a notice
            // attachment (has noticeAttachmentName, whose size is a string and whose type is the
            // extension), or a generic attachment.
            if (o.has("resName")) {
                o.addProperty("downloadUrl", url);
                o.addProperty("resSize", size);
            } else if (o.has("noticeAttachmentName")) {
                o.addProperty("noticeAttachmentUrl", url);
                o.addProperty("noticeAttachmentSize", String.valueOf(size));
                o.addProperty("noticeAttachmentType", f.substring(f.lastIndexOf('.') + 1));
            } else {
                o.addProperty("attachmentUrl", url);
                o.addProperty("attachmentSize", size);
            }
            // "file" is removed, so the raw name never reaches a response.
            o.remove("file");
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Indexes key points and resources; a resource's tag ids become its tagList. */
    private void index(long course, List<JsonObject> nodes) {
        for (JsonObject n : nodes) {
            // Folders only recurse. Every other node, UNCNT_KP included, is recorded as a key
            // point of this course.
            if (folder(n)) {
                index(course, list(n, "childNodes"));
                continue;
            }
            long id = l(n, "resNodeId");
            kps.put(id, n);
            kpCourse.put(id, course);
            for (JsonObject x : list(n, "resources")) {
                JsonArray tags = new JsonArray();
                for (JsonElement t : a(x, "tags")) {
                    // Each tag id in the resource is replaced by the matching seed tag object. Ids
                    // with no seed tag vanish.
                    for (JsonObject tag : list(seed, "tags")) {
                        if (tag.get("tagId").getAsInt() == t.getAsInt()) {
                            tags.add(tag);
                        }
                    }
                }
                x.remove("tags");
                x.add("tagList", tags);
                // keyPoint is stored as a string. l() parses it back wherever resources are traced
                // to their course.
                x.addProperty("keyPoint", String.valueOf(id));
                x.addProperty("keyPointName", s(n, "resNodeName"));
                resources.put(s(x, "resId"), x);
            }
        }
    }

    private static boolean folder(JsonObject n) {
        // N_KP marks a folder. Every other node type is a key point.
        return "N_KP".equals(s(n, "resNodeType"));
    }

    private JsonObject course(long id) {
        JsonObject c = courses.get(id);
        if (c == null) {
            throw new Req.Fail("课程不存在");
        }
        return c;
    }

    private JsonObject clz(String name) {
        // Linear search by name. The first class with the name wins, and an unknown name gives
        // null.
        for (JsonObject c : list(seed, "classes")) {
            if (s(c, "name").equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static boolean member(String user, JsonObject clz) {
        // A null class, such as one from an unknown name, has no members.
        return clz != null && (user.equals(s(clz, "teacher")) || contains(a(clz, "students"), user));
    }

    private Set<Long> myCourses(String user) {
        // A LinkedHashSet, so each course appears once, in seed class order. addInquery relies on
        // that order for its first course.
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonObject c : list(seed, "classes")) {
            if (member(user, c)) {
                ids.add(l(c, "courseId"));
            }
        }
        return ids;
    }

    /** How a user is shown to others: display name and avatar. */
    private JsonObject person(String user) {
        JsonObject u = users.get(user);
        // An unknown user is shown only by the raw name.
        return u == null ? o("userName", user) : o("userName", s(u, "realName"), "avatarImgUrl", s(u, "avatarImgUrl"));
    }

    private static JsonObject body(Req r) {
        // Handlers that read a JSON body refuse requests without one.
        if (r.json == null) {
            throw new Req.Fail("请求内容为空或格式不正确");
        }
        return r.json;
    }

    private long now() {
        return System.currentTimeMillis();
    }

    private long at(JsonObject j, String k) {
        // Fractional minutes are allowed: 1.5 gives t0 + 90000 ms.
        return t0 + Math.round(d(j, k) * MINUTE);
    }

    private static String key(String kind, String user, Object id) {
        // id is an Object, so numeric and string ids join the same way: key("passed", "u1", 42L)
        // gives "passed|u1|42", matching seeded flag strings.
        return kind + "|" + user + "|" + id;
    }

    private static List<JsonObject> newest(List<JsonObject> items) {
        // Sorts a copy, descending by "at". The sort is stable, so items with equal times keep
        // their insertion order.
        List<JsonObject> all = new ArrayList<>(items);
        all.sort((x, y) -> Long.compare(l(y, "at"), l(x, "at")));
        return all;
    }

    private static List<JsonObject> page(List<JsonObject> all, int pageNo, int size) {
        // 1-based pages. A size below 1 counts as 1, and a pageNo of 0 or less clamps to the first
        // page. With 23 items, page 3 of size 10 is items 20 to 22; page 4 is empty.
        int from = (int) Math.min(all.size(), Math.max(0, (pageNo - 1L) * Math.max(size, 1)));
        // The sum is done in long, so a size of Integer.MAX_VALUE cannot overflow. The result is a
        // view of the freshly built list passed in.
        return all.subList(from, (int) Math.min(all.size(), from + (long) Math.max(size, 1)));
    }

    private static String time(long ms) {
        // Both formatters use the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    private String rel(long ms) {
        // Whole minutes since ms. A future time counts as under a minute.
        long min = (now() - ms) / MINUTE;
        // Under 1 minute gives the "just now" text. Then minutes up to 59, hours below 1440
        // minutes (150 minutes gives 2 hours), and days below 43200 minutes (30 days). Older times
        // show the date.
        return min < 1 ? "刚刚" : min < 60 ? min + "分钟前" : min < 1440 ? min / 60 + "小时前" : min < 43200 ? min / 1440 + "天前" : date(ms);
    }

    private static String fmt(double v) {
        // Whole values print without decimals; others are rounded to one decimal: 12.0 gives "12",
        // 12.34 gives "12.3".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 10) / 10.0);
    }

    /** A copy whose "Url" fields and HTML image sources that point into /files/ are made absolute (relFileUrl stays relative); nulls are left out. */
    private static JsonElement abs(JsonElement e, String base, String key) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                // JSON nulls are dropped at every object level, not just the top.
                if (!x.getValue().isJsonNull()) {
                    o.add(x.getKey(), abs(x.getValue(), base, x.getKey()));
                }
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                // Array elements inherit the parent's key, so an array under a "...Url" key is
                // rewritten element by element.
                a.add(abs(x, base, key));
            }
            return a;
        }
        // A string under a key ending in "Url" (except relFileUrl) that starts with "/files/" is
        // prefixed with base. Inside any other string, each src="/files/ in HTML gets the base
        // inserted.
        boolean local = e.isJsonPrimitive() && key.endsWith("Url") && !key.equals("relFileUrl") && e.getAsString().startsWith("/files/");
        boolean html = e.isJsonPrimitive() && e.getAsString().contains("src=\"/files/");
        return local ? new JsonPrimitive(base + e.getAsString()) : html ? new JsonPrimitive(e.getAsString().replace("src=\"/files/", "src=\"" + base + "/files/")) : e;
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Pairs with a null value are skipped, so optional fields simply go missing.
            // JsonElements are added as they are, not copied.
            if (kv[i + 1] != null) {
                j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
            }
        }
        return j;
    }

    /** A shallow copy with the given fields added or replaced. */
    private static JsonObject copy(JsonObject src, Object... kv) {
        JsonObject j = new JsonObject();
        for (Map.Entry<String, JsonElement> x : src.entrySet()) {
            // Values are shared with src, so changing a nested object of the copy changes the
            // seed. Only the top level is new.
            j.add(x.getKey(), x.getValue());
        }
        for (Map.Entry<String, JsonElement> x : o(kv).entrySet()) {
            j.add(x.getKey(), x.getValue());
        }
        return j;
    }

    private static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        // A null object, a missing key and JSON null all give null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long l(JsonObject j, String k) {
        String v = s(j, k);
        // Absent or empty gives 0, which is why missing ids and counts read as 0 throughout.
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static double d(JsonObject j, String k) {
        String v = s(j, k);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static JsonArray a(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        // A missing or non-array field gives a new array attached to nothing, so adding to it
        // changes nothing in j.
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonObject> list(JsonObject j, String k) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : a(j, k)) {
            // Every element must be a JSON object.
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    private static boolean contains(JsonArray arr, String v) {
        for (JsonElement e : arr) {
            // Compares each element's string form with v.
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }
}
