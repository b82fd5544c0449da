/*
 * Part of the stand-in API server (see ApiServer): accounts, login and balances.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountApi {

    static void register(ApiServer server) {
        final State state = server.state;

        server.on("user/register", call -> {
            String tele = checkTele(call.str("tele"));
            String password = checkPassword(call.str("password"));
            if (state.usersByTele.containsKey(tele)) {
                throw new ApiServer.Failure(40001, "该手机号已注册");
            }
            state.addUser(tele, password);
            return null;
        });

        server.on("user/resetPassword", call -> {
            State.User user = state.usersByTele.get(checkTele(call.str("tele")));
            if (user == null) {
                throw new ApiServer.Failure(40002, "该手机号未注册");
            }
            user.setPassword(checkPassword(call.str("password")));
            user.token = null;
            return null;
        });

        server.on("user/login", call -> {
            State.User user = state.usersByTele.get(call.str("tele"));
            if (user == null || !user.checkPassword(call.str("password"))) {
                throw new ApiServer.Failure(40003, "手机号或密码错误");
            }
            state.newToken(user);
            return loginModel(user);
        });

        server.on("user/logout", call -> {
            call.user().token = null;
            return null;
        });

        server.on("user/getUserInfo", call -> loginModel(call.user()));

        server.on("user/getUserAmt", call -> {
            State.User user = call.user();
            Map<String, Object> finances = new LinkedHashMap<>();
            finances.put("cashAmt", user.cashAmt);
            finances.put("scoreAmt", user.scoreAmt);
            finances.put("holdScoreFund", TradeApi.held(user, 1));
            return finances;
        });
    }

    /** Logs a user in as user/login does, for a test that starts logged in. */
    public static Map<String, Object> loginFor(State state, String tele) {
        State.User user = state.usersByTele.get(tele);
        state.newToken(user);
        return loginModel(user);
    }

    static Map<String, Object> loginModel(State.User user) {
        Map<String, Object> tokenInfo = new LinkedHashMap<>();
        tokenInfo.put("token", user.token);
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("userId", user.userId);
        userInfo.put("tele", user.tele);
        userInfo.put("nickName", user.nickName);
        userInfo.put("signature", user.signature);
        userInfo.put("headPic", user.headPic);
        userInfo.put("accountOpened", user.accountOpened);
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("tokenInfo", tokenInfo);
        model.put("userInfo", userInfo);
        return model;
    }

    private static String checkTele(String tele) {
        if (tele == null || !tele.matches("1\\d{10}")) {
            throw new ApiServer.Failure(40004, "请输入正确的手机号");
        }
        return tele;
    }

    private static String checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw new ApiServer.Failure(40005, "密码至少6位");
        }
        return password;
    }
}
