/*
 * Part of the stand-in API server (see ApiServer): the newest version of the app with its APK,
 * which this server builds, the users' feedback with the replies to it, and the official site's
 * home page. Seeded from stubs/server/data/settings.json.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SettingsApi {

    static final String DATA = "stubs/server/data/settings.json";
    static final String APK_PATH = "/download/magnifier.apk";

    /** The newest version of the app that the server offers. */
    public static class Version {
        public int versionCode;
        public String versionName;
        public String content;
    }

    /** A feedback and the reply to it, as the app lists them. */
    public static class Feedback {
        public String content;
        public String subTime;
        public boolean haveReply;
        public String message;
        public String answerTime;
        transient boolean replyRead;
    }

    public static Version newestVersion;
    private static JsonObject data;
    /** Each user's feedback, oldest first. */
    private static final Map<String, List<Feedback>> feedbackByUser = new HashMap<>();

    static void register(ApiServer server) {
        load();
        server.state.onReset(SettingsApi::load);

        server.on("sys/getNewVersion", call -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("versionCode", newestVersion.versionCode);
            answer.put("versionName", newestVersion.versionName);
            answer.put("content", newestVersion.content);
            answer.put("url", APK_PATH);
            return answer;
        });

        server.on(APK_PATH, call -> new ApiServer.Page("application/vnd.android.package-archive", buildApk(newestVersion)));

        server.on("/user/feedback/save", call -> {
            String text = call.str("feedback");
            if (text == null || text.trim().isEmpty()) {
                throw new ApiServer.Failure(42001, "请填写反馈内容");
            }
            if (text.length() > 500) {
                throw new ApiServer.Failure(42002, "反馈内容不能超过500字");
            }
            Feedback feedback = new Feedback();
            feedback.content = text;
            feedback.subTime = now();
            feedbackOf(call.user()).add(feedback);
            return null;
        });

        server.on("/user/feedback/list", call -> {
            List<Feedback> newestFirst = new ArrayList<>(feedbackOf(call.user()));
            Collections.reverse(newestFirst);
            int rows = (int) call.num("rows", 20);
            int from = Math.min(((int) call.num("page", 1) - 1) * rows, newestFirst.size());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("onlist", newestFirst.subList(from, Math.min(from + rows, newestFirst.size())));
            return answer;
        });

        server.on("/user/feedback/isRead", call -> {
            int unread = 0;
            for (Feedback feedback : feedbackOf(call.user())) {
                if (feedback.haveReply && !feedback.replyRead) {
                    unread = 1;
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("isbool", unread);
            return answer;
        });

        server.on("/user/feedback/updateRead", call -> {
            for (Feedback feedback : feedbackOf(call.user())) {
                feedback.replyRead = true;
            }
            return null;
        });

        server.on("/", call -> {
            String title = data.get("siteTitle").getAsString();
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            return new ApiServer.Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Customer service answers the oldest feedback of the user with this phone number that has no reply yet. */
    public static void answer(ApiServer server, String tele, String message) {
        synchronized (server.state) {
            for (Feedback feedback : feedbackOf(server.state.usersByTele.get(tele))) {
                if (!feedback.haveReply) {
                    feedback.haveReply = true;
                    feedback.message = message;
                    feedback.answerTime = now();
                    return;
                }
            }
        }
    }

    public static List<Feedback> feedbackOf(State.User user) {
        List<Feedback> list = feedbackByUser.get(user.userId);
        if (list == null) {
            list = new ArrayList<>();
            feedbackByUser.put(user.userId, list);
        }
        return list;
    }

    private static void load() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        newestVersion = ApiServer.GSON.fromJson(data.get("newestVersion"), Version.class);
        feedbackByUser.clear();
    }

    /** A package for the version: a zip whose release.txt names it. */
    static byte[] buildApk(Version version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("release.txt"));
            zip.write((version.versionName + "\n" + version.content).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
