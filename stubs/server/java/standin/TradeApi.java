/*
 * Part of the stand-in API server (see ApiServer): the trading table of each product, market and
 * conditional orders, open positions with their stops, closing them into settlement records, and
 * the counts the hall shows. Prices are the ones QuoteServer pushes; a checker closes positions
 * whose stop the price reaches and fills conditional orders whose trigger it crosses.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers the trading endpoints on the given ApiServer and answers them from three in-memory
 * lists: open positions, settlement records and waiting conditional orders, which State.reset
 * clears through the hook set in register. Opening an order checks it against the product's fee
 * table, its market status, a daily price limit and the user's balance, then takes fee and cash
 * margin from the user and stores a Position. Closing gives margin and profit back, with the loss
 * capped at the margin held, and moves the position into a Settlement. A daemon thread wakes every
 * 300 ms and, holding the State lock, closes positions whose stop is reached and fills triggered
 * conditional orders, recording a failed fill as a settlement with status 2. After any change it
 * pushes "refresh" through the quote server; held relies on the instance that register sets.
 */
public class TradeApi {

    /** Fields as the app's PositionOrder reads them. */
    static class Position {
        transient String userId;
        String orderId;
        int fundType;
        int tradeType;
        String productName;
        String productCode;
        String unit;
        double perStopLoss;
        double perStopProfit;
        int trailStopLoss;
        double stopLoss;
        double stopProfit;
        int status = 1;
        String sysCommitBuyDate;
        String sysSaleTime;
        double userBuyPrice;
        double sysBuyAvgPrice;
        String quotationTime;
        double askPrice;
        double bidPrice;
        int buyEntrustType;
        int buySuccCount;
        int count;
        double deferFund;
        double deferInterest;
        int deferStatus;
        double actualCounterFee;
        String expirationTime;
        int holdCount;
        double holdFund;
        double jumpPrice;
        double jumpValue;
        int marketStatus;
        Double moveStopPrice;
        int plate;
        double rate = 1;
        int decimalDigits;
    }

    /** A closed order, as the app's SettlementOrder reads it. */
    static class Settlement {
        transient String userId;
        String orderId;
        String productCode;
        String productName;
        int tradeType;
        int fundType;
        int status;
        int saleType;
        int count;
        double lossProfit;
        double holdFund;
        double actualCounterFee;
        double rate = 1;
        double sysBuyAvgPrice;
        double sysSaleAvgPrice;
        String sysCommitBuyDate;
        String sysCommitSaleDate;
        String balanceDate;
    }

    /** A conditional order waiting for its trigger, as the app's EntrustingOrder reads it. */
    static class Entrust {
        transient String userId;
        transient JsonObject order;
        transient double trigger;
        transient int triggerType;
        transient int fundType;
        transient String productCode;
        String orderId;
        int tradeType;
        Integer tradeDirection;
        String productName;
        String userCommitBuyPrice;
        String entrustBuyPrice;
        String buyEntrustCount;
        String buySuccessCount = "0";
        long createDate;
    }

    static final int SALE_BY_USER = 1;
    static final int SALE_STOP_PROFIT = 2;
    static final int SALE_STOP_LOSS = 3;
    static final int[] FACTORS = {1, 2, 3, 5, 8, 10};
    /** A price may move this far from the pre-close in a day (a fraction of it). */
    static final double DAILY_LIMIT = 0.1;
    /** The coupons of stubs/server/data/orders.json: id, userId, productId and the fee it pays. */
    private static final JsonObject DATA = readData();

    final State state;
    final MarketApi market;
    private final ApiServer server;
    final List<Position> positions = new ArrayList<>();
    final List<Settlement> settlements = new ArrayList<>();
    final List<Entrust> entrusts = new ArrayList<>();
    private final Map<String, Object> answered = new LinkedHashMap<>();
    private final Set<String> usedCoupons = new HashSet<>();
    private int nextOrderId;

    static TradeApi instance;

    private TradeApi(ApiServer server, MarketApi market) {
        this.server = server;
        this.state = server.state;
        this.market = market;
    }

    static void register(ApiServer server, MarketApi market) {
        final TradeApi trade = new TradeApi(server, market);
        instance = trade;
        server.state.onReset(trade::reset);
        trade.reset();
        Thread checker = new Thread(() -> trade.check(server.state), "trade-checker");
        checker.setDaemon(true);
        checker.start();

        server.on("user/getFeeRangeConfig", call -> trade.feeTable(market.product(call.str("productCode")), (int) call.num("fundType", 0)));
        server.on("order/createOrder", call -> trade.placeOnce(call, false));
        server.on("order/createEntrustOrder", call -> trade.placeOnce(call, true));
        server.on("user/getUsableCoupons", call -> trade.coupons(call.user(), (int) call.num("productId", 0)));
        server.on("order/findPositionOrder", call -> trade.positionsOf(call.user(), (int) call.num("fundType", 0), null));
        server.on("order/findSinglePositionList", call -> trade.positionsOf(call.user(), (int) call.num("fundType", 0), call.str("productCode")));
        server.on("order/findEntrustTheOrdersCount", call -> trade.entrustsOf(call.user()).size());
        server.on("order/closeOutByProduct", call -> {
            List<Position> open = trade.positionsOf(call.user(), (int) call.num("fundType", 0), call.str("productCode"));
            if (open.isEmpty()) {
                throw new ApiServer.Failure(44050, "没有可平仓的持仓");
            }
            for (Position position : open) {
                trade.close(position, SALE_BY_USER);
            }
            return null;
        });
        server.on("order/closePositionOrder", call -> {
            Position position = trade.positionOf(call.user(), call.str("orderId"));
            if (position.marketStatus != 3 || trade.market.product(position.productCode).get("marketStatus").getAsInt() != 3) {
                throw new ApiServer.Failure(44040, "当前非交易时间");
            }
            trade.close(position, SALE_BY_USER);
            throw new ApiServer.Ok("平仓成功");
        });
        server.on("order/closeAllPositionOrder", call -> {
            int closed = 0;
            for (Position position : trade.positionsOf(call.user(), (int) call.num("fundType", 0), null)) {
                if (trade.market.product(position.productCode).get("marketStatus").getAsInt() == 3) {
                    trade.close(position, SALE_BY_USER);
                    closed++;
                }
            }
            if (closed == 0) {
                throw new ApiServer.Failure(44050, "没有可平仓的持仓");
            }
            throw new ApiServer.Ok("平仓成功");
        });
        server.on("order/editPositionOrder", call -> trade.edit(call));
        server.on("product/queryMarketStatus", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String code : call.str("productCode").split(",")) {
                for (JsonObject product : trade.state.products) {
                    if (product.get("productCode").getAsString().equals(code)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("productCode", code);
                        item.put("marketStatus", product.get("marketStatus").getAsInt());
                        list.add(item);
                    }
                }
            }
            return list;
        });
        server.on("order/findSettlementOrders", call -> {
            List<Settlement> mine = new ArrayList<>();
            for (int i = trade.settlements.size() - 1; i >= 0; i--) {
                Settlement settlement = trade.settlements.get(i);
                if (settlement.userId.equals(call.user().userId) && settlement.fundType == (int) call.num("fundType", 0)) {
                    mine.add(settlement);
                }
            }
            int size = (int) call.num("pageSize", 20);
            int from = ((int) call.num("page", 1) - 1) * size;
            return mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()));
        });
        server.on("order/findEntrustTheOrders", call -> {
            List<Entrust> mine = trade.entrustsOf(call.user());
            java.util.Collections.reverse(mine);
            return mine;
        });
        server.on("order/findPosiOrderCount", call -> trade.counts(call.user(), (int) call.num("fundType", 0)));
        server.on("/order/posiOrderCount", call -> trade.counts(call.user(), 1));
        server.on("/order/moniTotalProfit", call -> {
            double total = 0;
            for (Settlement settlement : trade.settlements) {
                if (settlement.userId.equals(call.user().userId) && settlement.fundType == 1) {
                    total += settlement.lossProfit;
                }
            }
            return String.valueOf(MarketApi.round(total, 2));
        });
    }

    /** The amount an open position of this fund type holds. */
    static double held(State.User user, int fundType) {
        double held = 0;
        synchronized (instance.state) {
            for (Position position : instance.positions) {
                if (position.userId.equals(user.userId) && position.fundType == fundType) {
                    held += position.holdFund;
                }
            }
        }
        return held;
    }

    private void reset() {
        positions.clear();
        settlements.clear();
        entrusts.clear();
        answered.clear();
        usedCoupons.clear();
        nextOrderId = 1;
    }

    /** The product's table: margin, fees, stop options per lot, lot options, tick size and value. */
    Map<String, Object> feeTable(JsonObject product, int fundType) {
        double step = product.get("stopStep").getAsDouble();
        float[] stops = new float[FACTORS.length];
        for (int i = 0; i < FACTORS.length; i++) {
            stops[i] = (float) (step * FACTORS[i]);
        }
        int decimals = product.get("decimalPlaces").getAsInt();
        double jumpValue = Math.pow(10, -decimals);
        Map<String, Object> table = new LinkedHashMap<>();
        table.put("rate", 1);
        table.put("surcharge", product.get("surcharge").getAsDouble());
        table.put("counterfee", product.get("counterfee").getAsDouble());
        table.put("deferFee", product.get("deferFee").getAsDouble());
        table.put("deferFund", product.get("deferFund").getAsDouble());
        table.put("sign", fundType == 1 ? "" : "$");
        table.put("unit", fundType == 1 ? "积分" : "美元");
        table.put("profits", stops);
        table.put("losses", stops);
        table.put("multiples", FACTORS);
        table.put("defaultCount", 1);
        table.put("defaultStopProfit", stops[2]);
        table.put("defaultStopLoss", stops[1]);
        table.put("jumpPrice", (float) (product.get("pointValue").getAsDouble() * jumpValue));
        table.put("jumpValue", jumpValue);
        table.put("deferState", 0);
        return table;
    }

    /** One order per (user, externalId): a repeat gets the first answer again. */
    private Object placeOnce(ApiServer.Call call, boolean entrust) {
        String key = call.user().userId + "/" + call.str("externalId");
        if (call.str("externalId") != null && answered.containsKey(key)) {
            return answered.get(key);
        }
        Object answer = entrust ? entrust(call) : open(call.user(), call.data, 1, null);
        if (call.str("externalId") != null) {
            answered.put(key, answer);
        }
        return answer;
    }

    /** What can be spent: the cash, or the points not held by open points positions. */
    private double balance(State.User user, int fundType) {
        return fundType == 1 ? user.scoreAmt - held(user, 1) : user.cashAmt;
    }

    private static void pay(State.User user, int fundType, double amount) {
        if (fundType == 1) {
            user.scoreAmt = MarketApi.round(user.scoreAmt - amount, 2);
        } else {
            user.cashAmt = MarketApi.round(user.cashAmt - amount, 2);
        }
    }

    /** Checks an order against the product's table, the market and the balance. */
    private double[] check(State.User user, JsonObject order, JsonObject product, Map<String, Object> table) {
        int fundType = order.get("fundType").getAsInt();
        if (fundType == 0 && !user.accountOpened) {
            throw new ApiServer.Failure(49999, "暂不支持现金交易");
        }
        if (fundType == 0 && product.get("status").getAsInt() != 1) {
            throw new ApiServer.Failure(49997, "该产品暂不支持现金交易");
        }
        if (product.get("marketStatus").getAsInt() != 3) {
            throw new ApiServer.Failure(44040, "当前非交易时间");
        }
        int count = order.get("count").getAsInt();
        double stopLoss = order.get("stopLoss").getAsDouble() / count;
        double stopProfit = order.get("stopProfit").getAsDouble() / count;
        int[] lots = (int[]) table.get("multiples");
        if (count < lots[0] || count > lots[lots.length - 1] || !between((float[]) table.get("losses"), stopLoss)
                || !between((float[]) table.get("profits"), stopProfit)) {
            throw new ApiServer.Failure(44020, "交易手数或止盈止损不在可选范围内");
        }
        boolean defer = order.has("deferStatus") && order.get("deferStatus").getAsInt() == 1;
        double margin = ((Double) table.get("surcharge") + stopLoss) * count;
        double fee = Math.max(0, (Double) table.get("counterfee") * count - couponsPay(user, order))
                + (defer ? (Double) table.get("deferFund") * count : 0);
        if (margin + fee > balance(user, fundType)) {
            throw new ApiServer.Failure(44007, fundType == 1 ? "积分余额不足" : "余额不足，请充值");
        }
        return new double[]{margin, fee, stopLoss, stopProfit};
    }

    /** A market order (buyEntrustType 1), or a filled conditional one (2) at the given price. */
    private Map<String, Object> open(State.User user, JsonObject order, int entrustType, Double price) {
        String code = order.get("productCode").getAsString();
        JsonObject product = market.product(code);
        int fundType = order.get("fundType").getAsInt();
        Map<String, Object> table = feeTable(product, fundType);
        double[] money = check(user, order, product, table);
        int tradeType = order.get("tradeType").getAsInt();
        QuoteServer.Quote quote = QuoteServer.current(code);
        double fill = price != null ? price : tradeType == 1 ? quote.getAskPrice1() : quote.getBidPrice1();
        double tick = (Double) table.get("jumpValue");
        double preClose = product.get("lastPrice").getAsDouble();
        if (Math.abs(fill - preClose) > preClose * DAILY_LIMIT) {
            throw new ApiServer.Failure(44026, "申报失败，超过涨跌幅限制");
        }
        if (entrustType == 1 && order.has("userBuyPrice")) {
            double moved = fill - order.get("userBuyPrice").getAsDouble();
            if (Math.abs(moved) > 50 * tick) {
                throw new ApiServer.Failure(moved > 0 ? 44031 : 44032,
                        (moved > 0 ? "行情上涨过快" : "行情下跌过快") + "|请确认价格后重新下单");
            }
        }
        // Cash pays its margin out of the balance; points keep theirs in the total, held.
        pay(user, fundType, (fundType == 1 ? 0 : money[0]) + money[1]);
        Position position = new Position();
        position.userId = user.userId;
        position.orderId = String.valueOf(nextOrderId++);
        position.fundType = fundType;
        position.tradeType = tradeType;
        position.productName = product.get("productName").getAsString();
        position.productCode = code;
        position.unit = (String) table.get("unit");
        position.count = position.holdCount = position.buySuccCount = order.get("count").getAsInt();
        position.stopLoss = money[2];
        position.stopProfit = money[3];
        position.perStopLoss = money[2] * position.count;
        position.perStopProfit = money[3] * position.count;
        position.trailStopLoss = order.has("trailStopLoss") ? order.get("trailStopLoss").getAsInt() : 0;
        position.deferStatus = order.has("deferStatus") ? order.get("deferStatus").getAsInt() : 0;
        position.deferFund = position.deferStatus == 1 ? (Double) table.get("deferFund") * position.count : 0;
        position.sysCommitBuyDate = now();
        position.sysSaleTime = new SimpleDateFormat("yyyy-MM-dd 04:00:00").format(new Date(System.currentTimeMillis() + 86400000L));
        position.quotationTime = position.sysCommitBuyDate;
        position.userBuyPrice = order.has("userBuyPrice") ? order.get("userBuyPrice").getAsDouble() : fill;
        position.sysBuyAvgPrice = fill;
        position.buyEntrustType = entrustType;
        position.actualCounterFee = money[1];
        position.holdFund = money[0];
        position.jumpPrice = ((Float) table.get("jumpPrice")).doubleValue();
        position.jumpValue = tick;
        position.marketStatus = product.get("marketStatus").getAsInt();
        position.plate = product.has("plate") ? product.get("plate").getAsInt() : 0;
        position.decimalDigits = product.get("decimalPlaces").getAsInt();
        position.expirationTime = new SimpleDateFormat("yyyy-MM-dd 04:00:00.0").format(new Date(System.currentTimeMillis() + 86400000L));
        quote(position);
        if (position.trailStopLoss == 1) {
            // A trailing stop set with the order starts at the price the position could close at.
            position.moveStopPrice = position.tradeType == 1 ? position.bidPrice : position.askPrice;
        }
        positions.add(position);
        if (order.has("couponIds")) {
            usedCoupons.addAll(java.util.Arrays.asList(order.get("couponIds").getAsString().split(",")));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("orderId", position.orderId);
        return answer;
    }

    private Object entrust(ApiServer.Call call) {
        State.User user = call.user();
        JsonObject order = call.data;
        JsonObject product = market.product(order.get("productCode").getAsString());
        check(user, order, product, feeTable(product, order.get("fundType").getAsInt()));
        Entrust entrust = new Entrust();
        entrust.userId = user.userId;
        entrust.order = order.deepCopy();
        entrust.orderId = "E" + nextOrderId++;
        entrust.trigger = order.get("triggerPrice").getAsDouble();
        entrust.triggerType = order.get("triggerType").getAsInt();
        entrust.fundType = order.get("fundType").getAsInt();
        entrust.productCode = product.get("productCode").getAsString();
        entrust.tradeType = 2;
        entrust.tradeDirection = order.get("tradeType").getAsInt();
        entrust.productName = product.get("productName").getAsString();
        entrust.userCommitBuyPrice = call.str("triggerPrice");
        entrust.entrustBuyPrice = call.str("triggerPrice");
        entrust.buyEntrustCount = call.str("count");
        entrust.createDate = System.currentTimeMillis();
        entrusts.add(entrust);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("orderId", entrust.orderId);
        return answer;
    }

    /** The user's unused coupons for the product, as {id}. */
    private List<Map<String, Object>> coupons(State.User user, int productId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement element : DATA.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            String id = coupon.get("id").getAsString();
            if (coupon.get("userId").getAsString().equals(user.userId) && coupon.get("productId").getAsInt() == productId
                    && !usedCoupons.contains(id)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", id);
                list.add(item);
            }
        }
        return list;
    }

    /** What the order's coupons pay of its fee: those of the user still unused. */
    private double couponsPay(State.User user, JsonObject order) {
        if (!order.has("couponIds")) {
            return 0;
        }
        List<String> ids = java.util.Arrays.asList(order.get("couponIds").getAsString().split(","));
        double pays = 0;
        for (JsonElement element : DATA.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            String id = coupon.get("id").getAsString();
            if (ids.contains(id) && coupon.get("userId").getAsString().equals(user.userId) && !usedCoupons.contains(id)) {
                pays += coupon.get("amount").getAsDouble();
            }
        }
        return pays;
    }

    private static JsonObject readData() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/orders.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    List<Position> positionsOf(State.User user, int fundType, String code) {
        List<Position> list = new ArrayList<>();
        for (Position position : positions) {
            if (position.userId.equals(user.userId) && position.fundType == fundType
                    && (code == null || position.productCode.equals(code))) {
                quote(position);
                position.marketStatus = market.product(position.productCode).get("marketStatus").getAsInt();
                list.add(position);
            }
        }
        return list;
    }

    Position positionOf(State.User user, String orderId) {
        for (Position position : positions) {
            if (position.userId.equals(user.userId) && position.orderId.equals(orderId)) {
                return position;
            }
        }
        throw new ApiServer.Failure(44051, "持仓不存在");
    }

    /** New per-lot stops, overnight holding (its margin paid now) and the trailing stop of a position. */
    private Object edit(ApiServer.Call call) {
        State.User user = call.user();
        Position position = positionOf(user, call.str("orderId"));
        Map<String, Object> table = feeTable(market.product(position.productCode), position.fundType);
        double stopLoss = call.num("stopLoss", position.stopLoss);
        double stopProfit = call.num("stopProfit", position.stopProfit);
        if (!contains((float[]) table.get("losses"), stopLoss) && !between((float[]) table.get("losses"), stopLoss)
                || !contains((float[]) table.get("profits"), stopProfit) && !between((float[]) table.get("profits"), stopProfit)) {
            throw new ApiServer.Failure(44020, "止盈止损不在可选范围内");
        }
        int deferStatus = (int) call.num("deferStatus", position.deferStatus);
        if (deferStatus == 1 && position.deferStatus != 1) {
            double deferFund = (Double) table.get("deferFund") * position.holdCount;
            if (deferFund > balance(user, position.fundType)) {
                throw new ApiServer.Failure(44007, "余额不足，请充值");
            }
            pay(user, position.fundType, deferFund);
            position.deferFund = deferFund;
        }
        position.deferStatus = deferStatus;
        position.stopLoss = stopLoss;
        position.stopProfit = stopProfit;
        position.perStopLoss = stopLoss * position.holdCount;
        position.perStopProfit = stopProfit * position.holdCount;
        int trail = (int) call.num("trailStopLoss", position.trailStopLoss);
        if (trail == 1 && position.trailStopLoss != 1) {
            quote(position);
            position.moveStopPrice = position.tradeType == 1 ? position.bidPrice : position.askPrice;
        } else if (trail == 0) {
            position.moveStopPrice = null;
        }
        position.trailStopLoss = trail;
        return null;
    }

    private static boolean between(float[] options, double value) {
        return value >= options[0] && value <= options[options.length - 1];
    }

    List<Entrust> entrustsOf(State.User user) {
        List<Entrust> list = new ArrayList<>();
        for (Entrust entrust : entrusts) {
            if (entrust.userId.equals(user.userId)) {
                list.add(entrust);
            }
        }
        return list;
    }

    private List<Map<String, Object>> counts(State.User user, int fundType) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Position position : positionsOf(user, fundType, null)) {
            Integer count = counts.get(position.productCode);
            counts.put(position.productCode, count == null ? 1 : count + 1);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("productCode", entry.getKey());
            item.put("count", entry.getValue());
            list.add(item);
        }
        return list;
    }

    private static void quote(Position position) {
        QuoteServer.Quote quote = QuoteServer.current(position.productCode);
        position.askPrice = quote.getAskPrice1();
        position.bidPrice = quote.getBidPrice1();
    }

    /** The profit of a position at the current price: long sells at the bid, short at the ask. */
    static double profit(Position position) {
        quote(position);
        double diff = position.tradeType == 1 ? position.bidPrice - position.sysBuyAvgPrice : position.sysBuyAvgPrice - position.askPrice;
        return MarketApi.round(diff / position.jumpValue * position.jumpPrice * position.rate * position.holdCount, 2);
    }

    /** Closes a position at the current price: its margin and profit go back to the balance. */
    Settlement close(Position position, int saleType) {
        double profit = Math.max(profit(position), -position.holdFund);
        State.User user = state.userById(position.userId);
        pay(user, position.fundType, -((position.fundType == 1 ? 0 : position.holdFund) + profit));
        positions.remove(position);
        Settlement settlement = new Settlement();
        settlement.userId = position.userId;
        settlement.orderId = position.orderId;
        settlement.productCode = position.productCode;
        settlement.productName = position.productName;
        settlement.tradeType = position.tradeType;
        settlement.fundType = position.fundType;
        settlement.status = 1;
        settlement.saleType = saleType;
        settlement.count = position.holdCount;
        settlement.lossProfit = profit;
        settlement.holdFund = position.holdFund;
        settlement.actualCounterFee = position.actualCounterFee;
        settlement.sysBuyAvgPrice = position.sysBuyAvgPrice;
        settlement.sysSaleAvgPrice = position.tradeType == 1 ? position.bidPrice : position.askPrice;
        settlement.sysCommitBuyDate = position.sysCommitBuyDate;
        settlement.sysCommitSaleDate = now();
        settlement.balanceDate = settlement.sysCommitSaleDate;
        settlements.add(settlement);
        return settlement;
    }

    /** Three times a second: stops that the price reached close their position; triggers fill. */
    private void check(State state) {
        while (true) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (state) {
                boolean changed = false;
                for (Position position : new ArrayList<>(positions)) {
                    double profit = profit(position);
                    double loss = profit;
                    if (position.trailStopLoss == 1) {
                        double sale = position.tradeType == 1 ? position.bidPrice : position.askPrice;
                        boolean better = position.tradeType == 1 ? sale > position.moveStopPrice : sale < position.moveStopPrice;
                        if (better) {
                            position.moveStopPrice = sale;
                        }
                        double fromBest = position.tradeType == 1 ? sale - position.moveStopPrice : position.moveStopPrice - sale;
                        loss = MarketApi.round(fromBest / position.jumpValue * position.jumpPrice * position.holdCount, 2);
                    }
                    if (loss <= -position.perStopLoss) {
                        close(position, SALE_STOP_LOSS);
                        changed = true;
                    } else if (profit >= position.perStopProfit) {
                        close(position, SALE_STOP_PROFIT);
                        changed = true;
                    }
                }
                for (Iterator<Entrust> it = entrusts.iterator(); it.hasNext(); ) {
                    Entrust entrust = it.next();
                    QuoteServer.Quote quote = QuoteServer.current(entrust.productCode);
                    double price = entrust.tradeDirection == 1 ? quote.getAskPrice1() : quote.getBidPrice1();
                    if (entrust.triggerType == 1 ? price <= entrust.trigger : price >= entrust.trigger) {
                        it.remove();
                        changed = true;
                        try {
                            open(state.userById(entrust.userId), entrust.order, 2, price);
                        } catch (ApiServer.Failure failure) {
                            Settlement failed = new Settlement();
                            failed.userId = entrust.userId;
                            failed.orderId = entrust.orderId;
                            failed.productCode = entrust.productCode;
                            failed.productName = entrust.productName;
                            failed.tradeType = entrust.tradeDirection;
                            failed.fundType = entrust.fundType;
                            failed.status = 2;
                            failed.count = Integer.parseInt(entrust.buyEntrustCount);
                            failed.sysCommitBuyDate = now();
                            failed.balanceDate = failed.sysCommitBuyDate;
                            settlements.add(failed);
                        }
                    }
                }
                if (changed) {
                    server.quoteServer().pushCommand("refresh");
                }
            }
        }
    }

    private static boolean contains(float[] options, double value) {
        for (float option : options) {
            if (Math.abs(option - value) < 0.001) {
                return true;
            }
        }
        return false;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
