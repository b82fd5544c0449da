/*
 * Part of the stand-in API server (see ApiServer): opening a real-money account in four
 * steps, the banks, the agreements, and the app's plain web pages.
 */
package standin;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class AccOpenApi {

    static void register(ApiServer server) {
        final State state = server.state;

        server.on("user/userActiveAccountV1", call -> {
            State.User user = call.user();
            String step = call.str("step");
            if ("0".equals(step)) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("step", user.openStep);
                if (user.realName != null) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("userName", user.realName);
                    answer.put("bussinessInfo", info);
                }
                return answer;
            } else if ("1".equals(step)) {
                String name = call.str("userName");
                String idCard = call.str("idCardNum");
                if (name == null || name.isEmpty() || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
                    throw new ApiServer.Failure(41001, "请填写正确的姓名和身份证号");
                }
                user.realName = name;
                user.idCardNum = idCard;
            } else if ("3".equals(step)) {
                String bankNum = call.str("bankNum");
                if (call.str("bankCode") == null || bankNum == null || !bankNum.matches("\\d{16,19}")) {
                    throw new ApiServer.Failure(41003, "请填写正确的银行卡信息");
                }
                user.bankCode = call.str("bankCode");
                user.bankNum = bankNum;
            } else if ("4".equals(step)) {
                if (user.realName == null) {
                    throw new ApiServer.Failure(41004, "请先完成实名认证");
                }
                user.accountOpened = true;
            } else {
                throw new ApiServer.Failure(41000, "步骤错误");
            }
            user.openStep = Math.max(user.openStep, Integer.parseInt(step) + 1);
            return null;
        });

        server.on("/lt-interface/fileUploadapi/user/userActiveAccountV1", call -> {
            Map<String, byte[]> files = call.files();
            State.User user = state.userByToken(call.str("token"));
            if (user == null) {
                throw new ApiServer.Failure(40100, "请先登录");
            }
            if (!files.containsKey("picPositive") || !files.containsKey("picReverse")) {
                throw new ApiServer.Failure(41002, "请上传身份证正反面照片");
            }
            user.openStep = Math.max(user.openStep, 3);
            return null;
        });

        server.on("user/getAccountAgreement", call -> state.seed.get("agreements"));

        server.on("fund/getBankList", call -> state.seed.get("banks"));

        server.on("/m/", call -> {
            JsonElement title = state.seed.getAsJsonObject("pages").get(call.path);
            if (title == null) {
                throw new ApiServer.Failure(404, "no such page");
            }
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title.getAsString() + "</title></head>"
                    + "<body><h1>" + title.getAsString() + "</h1></body></html>";
            return new ApiServer.Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }
}
