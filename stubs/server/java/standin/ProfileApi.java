/*
 * Part of the stand-in API server (see ApiServer): the profile, that is the nickname, signature,
 * password and avatar of the logged-in user, and the user's promotion address.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

class ProfileApi {

    /** Where the app reaches this server: the avatars' and promotion pages' addresses start so. */
    static final String ADDRESS = "http://127.0.0.1:" + ApiServer.PORT;

    static void register(ApiServer server) {
        final State state = server.state;
        final Map<String, byte[]> avatars = new HashMap<>();
        state.onReset(avatars::clear);

        server.on("user/updateNickName", call -> {
            String nickName = call.str("nickName");
            if (nickName == null || nickName.trim().isEmpty()) {
                throw new ApiServer.Failure(42001, "昵称不能为空");
            }
            call.user().nickName = nickName.trim();
            return null;
        });

        server.on("user/updateSignature", call -> {
            String signature = call.str("signature");
            call.user().signature = signature == null ? "" : signature;
            return null;
        });

        server.on("user/updatePassword", call -> {
            State.User user = call.user();
            if (!user.checkPassword(call.str("oldPassword"))) {
                throw new ApiServer.Failure(42002, "原密码错误");
            }
            String password = call.str("newPassword");
            if (password == null || password.length() < 6) {
                throw new ApiServer.Failure(40005, "密码至少6位");
            }
            user.setPassword(password);
            return null;
        });

        // The picture is kept under a new id on every upload, so the new address differs from the old.
        server.on("/lt-interface/fileUploadapi/user/updateUserHeadPic", call -> {
            byte[] photo = call.files().get("photoFile");
            State.User user = state.userByToken(call.str("token"));
            if (user == null) {
                throw new ApiServer.Failure(40100, "请先登录");
            }
            if (photo == null || photo.length == 0) {
                throw new ApiServer.Failure(42003, "请选择头像图片");
            }
            String id = user.userId + "-" + (avatars.size() + 1);
            avatars.put(id, photo);
            user.headPic = ADDRESS + "/file/avatar?id=" + id;
            return user.headPic;
        });

        server.on("/file/avatar", call -> {
            byte[] photo = avatars.get(call.str("id"));
            if (photo == null) {
                throw new ApiServer.Failure(404, "no such picture");
            }
            return new ApiServer.Page("image/jpeg", photo);
        });

        server.on("/promote/getPromoterUrl", call -> ADDRESS + "/m/promotion/" + call.user().userId);
    }
}
