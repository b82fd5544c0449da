/*
 * Part of the stand-in API server (see ApiServer): withdrawals. The bound bank card (with a
 * placeholder logo, a disc in a colour of the bank's own), the limits and rates, the identity
 * check, applying (the amount leaves the cash and is held), cancelling a pending one (the amount
 * returns), the history and a withdrawal's detail. Limits, rates, fee and status names come from
 * stubs/server/data/withdraw.json.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class WithdrawApi {

    static final String DATA = "stubs/server/data/withdraw.json";
    static final int PENDING = 0;
    static final int CANCELLED = 4;

    static class Withdrawal {
        String id;
        String userId;
        String externalId;
        String payId;
        String bankInfo;
        double amount;
        double tax;
        int status = PENDING;
        long withdrawDate = System.currentTimeMillis();
        Long doneDate;
        String remark = "";
    }

    static void register(ApiServer server) {
        final State state = server.state;
        final JsonObject data = read();
        final JsonObject limits = data.getAsJsonObject("limits");
        final List<Withdrawal> withdrawals = new ArrayList<>();
        // The identity checks done here, by user id; a user without one counts as checked when
        // the account opening took a real name and ID number.
        final Map<String, Integer> identity = new HashMap<>();
        state.onReset(() -> {
            withdrawals.clear();
            identity.clear();
        });

        server.on("fund/getWithdrawBankInfo", call -> {
            State.User user = card(call.user());
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("bankcardPic", "http://127.0.0.1:" + ApiServer.PORT + "/bank/logo?bankCode=" + user.bankCode);
            card.put("bankName", bankName(state, user));
            card.put("bankCardNum", user.bankNum);
            return card;
        });

        server.on("fund/checkBankCard", call -> {
            State.User user = card(call.user());
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("bankName", bankName(state, user));
            card.put("bankNum", user.bankNum);
            return card;
        });

        server.on("/bank/logo", call -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(String.valueOf(call.str("bankCode")).hashCode() & 0x7F7F7F));
            g.fillOval(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new ApiServer.Page("image/png", png.toByteArray());
        });

        server.on("user/getUserFundInOutLimitInfo", call -> {
            call.user();
            return limits;
        });

        server.on("product/getRateByCurrency", call -> {
            JsonElement rate = data.getAsJsonObject("rates").get(String.valueOf(call.str("currency")));
            if (rate == null) {
                throw new ApiServer.Failure(42000, "不支持的币种");
            }
            return rate;
        });

        // isTrade is left out (the app reads 0): the stand-in keeps no trades in this area.
        server.on("fund/checkWithdrawApply", call -> {
            Map<String, Object> check = new LinkedHashMap<>();
            check.put("useStatus", useStatus(identity, call.user()));
            return check;
        });

        server.on("user/authIdentity", call -> {
            State.User user = call.user();
            String name = call.str("realName");
            String idCard = call.str("idCardNum");
            if (name == null || name.isEmpty() || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
                throw new ApiServer.Failure(42001, "请填写正确的姓名和身份证号");
            }
            if (user.idCardNum != null && (!idCard.equalsIgnoreCase(user.idCardNum) || !name.equals(user.realName))) {
                identity.put(user.userId, 3);
                throw new ApiServer.Failure(42002, "姓名或身份证号与开户信息不符");
            }
            user.realName = name;
            user.idCardNum = idCard;
            identity.put(user.userId, 2);
            return null;
        });

        server.on("fund/withdrawApply", call -> {
            State.User user = card(call.user());
            String externalId = call.str("externalId");
            for (Withdrawal w : withdrawals) {
                if (w.userId.equals(user.userId) && w.externalId.equals(externalId)) {
                    return result(data, w);
                }
            }
            if (useStatus(identity, user) != 2) {
                throw new ApiServer.Failure(42004, "请先完成身份认证");
            }
            double amount = round(call.num("outAmount", 0));
            if (amount < limits.get("minWithdrawAmount").getAsDouble()) {
                throw new ApiServer.Failure(42005, "单笔出金最低" + limits.get("minWithdrawAmount").getAsDouble() + "美元");
            }
            if (amount > limits.get("maxWithdrawAmount").getAsDouble()) {
                throw new ApiServer.Failure(42006, "单笔出金最高金额不得超过" + limits.get("maxWithdrawAmount").getAsDouble() + "美元");
            }
            if (amount > user.cashAmt) {
                throw new ApiServer.Failure(42007, "输入金额超过可出金金额");
            }
            Withdrawal w = new Withdrawal();
            w.id = String.valueOf(withdrawals.size() + 1);
            w.userId = user.userId;
            w.externalId = externalId;
            w.payId = "WD" + new SimpleDateFormat("yyyyMMdd").format(new Date(w.withdrawDate)) + String.format("%06d", withdrawals.size() + 1);
            w.bankInfo = bankName(state, user) + " (尾号" + user.bankNum.substring(user.bankNum.length() - 4) + ")";
            w.amount = amount;
            w.tax = round(amount * data.get("feeRate").getAsDouble());
            user.cashAmt = round(user.cashAmt - amount);
            withdrawals.add(w);
            return result(data, w);
        });

        server.on("fund/withdrawCancel", call -> {
            State.User user = call.user();
            Withdrawal w = find(withdrawals, user, call.str("ioId"));
            if (w.status != PENDING) {
                throw new ApiServer.Failure(42009, "已审核，不能撤销");
            }
            w.status = CANCELLED;
            w.doneDate = System.currentTimeMillis();
            w.tax = 0;
            w.remark = "用户撤回";
            user.cashAmt = round(user.cashAmt + w.amount);
            return null;
        });

        server.on("fund/getWithdrawHistory", call -> {
            State.User user = call.user();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = withdrawals.size() - 1; i >= 0; i--) {
                Withdrawal w = withdrawals.get(i);
                if (w.userId.equals(user.userId)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", w.id);
                    row.put("status", w.status);
                    row.put("statusName", statusName(data, w));
                    row.put("amount", w.amount);
                    row.put("withdrawDate", w.withdrawDate);
                    rows.add(row);
                }
            }
            return rows;
        });

        server.on("fund/getWithdrawHistoryDetail", call -> {
            Withdrawal w = find(withdrawals, call.user(), call.str("ioId"));
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("amount", w.amount);
            detail.put("payId", w.payId);
            detail.put("bankInfo", w.bankInfo);
            detail.put("withdrawDate", String.valueOf(w.withdrawDate));
            detail.put("doneDate", w.doneDate == null ? "" : String.valueOf(w.doneDate));
            detail.put("factTax", w.tax);
            detail.put("remark", w.remark);
            return detail;
        });
    }

    private static JsonObject read() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user, who must have a bank card bound. */
    private static State.User card(State.User user) {
        if (user.bankNum == null) {
            throw new ApiServer.Failure(42003, "请先绑定银行卡");
        }
        return user;
    }

    private static String bankName(State state, State.User user) {
        for (JsonElement bank : state.seed.getAsJsonArray("banks")) {
            if (bank.getAsJsonObject().get("bankCode").getAsString().equals(user.bankCode)) {
                return bank.getAsJsonObject().get("bankName").getAsString();
            }
        }
        return user.bankCode;
    }

    private static int useStatus(Map<String, Integer> identity, State.User user) {
        Integer status = identity.get(user.userId);
        return status != null ? status : user.idCardNum != null ? 2 : 0;
    }

    private static Withdrawal find(List<Withdrawal> withdrawals, State.User user, String id) {
        for (Withdrawal w : withdrawals) {
            if (w.userId.equals(user.userId) && w.id.equals(id)) {
                return w;
            }
        }
        throw new ApiServer.Failure(42008, "没有这笔出金");
    }

    private static String statusName(JsonObject data, Withdrawal w) {
        return data.getAsJsonObject("statusNames").get(String.valueOf(w.status)).getAsString();
    }

    private static Map<String, Object> result(JsonObject data, Withdrawal w) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("amount", w.amount);
        result.put("statusName", statusName(data, w));
        result.put("withdrawDate", w.withdrawDate);
        return result;
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
