/*
 * Part of the stand-in API server (see ApiServer): products, their quotes and market status,
 * chart history, the quote server's address, banners and the holiday flag. Chart history is kept
 * per minute: a seeded walk for the days before the server started, then the prices that
 * QuoteServer actually moved to, sampled twice a second.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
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
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class MarketApi {

    static final String HALL = "stubs/server/data/hall.json";
    private static final long MINUTE = 60000L;
    private static final int PAGE = 100;

    /** One bar: open, high, low, close, volume. */
    static class Bar {
        double open, high, low, close;
        long volume;

        Bar(double price) {
            open = high = low = close = price;
        }

        void add(double price, long qty) {
            high = Math.max(high, price);
            low = Math.min(low, price);
            close = price;
            volume += qty;
        }
    }

    private static MarketApi instance;

    private final State state;
    private final Map<String, TreeMap<Long, Bar>> minutes = new LinkedHashMap<>();
    private final Map<String, TreeMap<Long, Bar>> days = new LinkedHashMap<>();
    private JsonObject hall;
    private boolean holiday;

    private MarketApi(State state) {
        this.state = state;
    }

    static MarketApi register(final ApiServer server) {
        final MarketApi market = new MarketApi(server.state);
        instance = market;
        market.reset();
        server.state.onReset(market::reset);
        Thread sampler = new Thread(market::sample, "market-sampler");
        sampler.setDaemon(true);
        sampler.start();

        server.on("product/queryProductLobby", call -> WatchlistApi.hall(call, market.lobby(call.num("fundType", 0), call.str("productCode"))));
        server.on("product/fundProductQuotaVo", call -> market.quotations(call.str("productCode")));
        server.on("/futuresquota/futuresCacheData", call -> {
            List<Map<String, Object>> list = market.quotations(call.str("futuresType"));
            if (list.isEmpty()) {
                throw new ApiServer.Failure(42001, "没有该品种的行情");
            }
            return list.get(0);
        });
        server.on("product/queryStatusAndTimePeriod", call -> market.status(call.str("productCode")));
        server.on("product/getKLine", call -> market.formingBar(call.str("productCode"), (int) call.num("type", 1)));
        server.on("/futuresquota/chartData", call -> new ApiServer.Page("text/plain; charset=utf-8",
                market.chartPage(call.str("productCode"), (int) call.num("chart", 1), (int) call.num("type", 1),
                        (int) call.num("page", 0)).getBytes(StandardCharsets.UTF_8)));
        server.on("/config/getTheAddressNew", call -> {
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("ip", "127.0.0.1");
            address.put("port", server.quoteServer().getPort());
            List<Object> list = new ArrayList<>();
            list.add(address);
            return list;
        });
        server.on("advertise/getAdvertistment", call -> market.ads(call.str("adverType"), call.host));
        server.on("/m/ad/", call -> market.adPicture(call.path));
        server.on("/market/market/isHoliday", call -> {
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("holiday", market.holiday);
            return model;
        });
        server.on("/market/futureCommodity/selectByType_new", call -> {
            List<Object> flat = new ArrayList<>();
            for (List<JsonObject> group : market.lobby(1, null)) {
                flat.addAll(group);
            }
            return flat;
        });
        return market;
    }

    /** Tests put the market on holiday with this. */
    public static void setHoliday(boolean holiday) {
        instance.holiday = holiday;
    }

    private synchronized void reset() {
        try {
            hall = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(HALL)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        holiday = hall.get("holiday").getAsBoolean();
        QuoteServer.resetPrices();
        minutes.clear();
        days.clear();
        long now = System.currentTimeMillis() / MINUTE * MINUTE;
        for (JsonObject product : state.products) {
            String code = product.get("productCode").getAsString();
            double price = product.get("lastPrice").getAsDouble();
            int decimals = product.get("decimalPlaces").getAsInt();
            Random random = new Random(code.hashCode());
            // Walk backwards from the seed price: two days of minutes, three hundred days of days.
            TreeMap<Long, Bar> minuteBars = new TreeMap<>();
            double p = price;
            for (long t = now - MINUTE; t >= now - 2 * 1440 * MINUTE; t -= MINUTE) {
                double previous = round(p * (1 + (random.nextGaussian() * 0.0006)), decimals);
                Bar bar = new Bar(previous);
                bar.add(round((previous + p) / 2 + Math.abs(random.nextGaussian()) * price * 0.0004, decimals), 5 + random.nextInt(40));
                bar.add(round((previous + p) / 2 - Math.abs(random.nextGaussian()) * price * 0.0004, decimals), 5 + random.nextInt(40));
                bar.add(p, 5 + random.nextInt(40));
                minuteBars.put(t, bar);
                p = previous;
            }
            minuteBars.put(now, new Bar(price));
            minutes.put(code, minuteBars);
            TreeMap<Long, Bar> dayBars = new TreeMap<>();
            long today = dayStart(now);
            p = minuteBars.firstEntry().getValue().open;
            for (int i = 2; i < 300; i++) {
                double previous = round(p * (1 + random.nextGaussian() * 0.012), decimals);
                Bar bar = new Bar(previous);
                bar.add(round(Math.max(previous, p) * (1 + Math.abs(random.nextGaussian()) * 0.006), decimals), 2000 + random.nextInt(8000));
                bar.add(round(Math.min(previous, p) * (1 - Math.abs(random.nextGaussian()) * 0.006), decimals), 2000 + random.nextInt(8000));
                bar.add(p, 2000 + random.nextInt(8000));
                dayBars.put(today - i * 1440 * MINUTE, bar);
                p = previous;
            }
            days.put(code, dayBars);
        }
    }

    /** Records the live price of each product into its current minute. */
    private void sample() {
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                long minute = System.currentTimeMillis() / MINUTE * MINUTE;
                for (Map.Entry<String, TreeMap<Long, Bar>> entry : minutes.entrySet()) {
                    QuoteServer.Quote quote = QuoteServer.current(entry.getKey());
                    Bar bar = entry.getValue().get(minute);
                    if (bar == null) {
                        entry.getValue().put(minute, new Bar(quote.getLastPrice()));
                    } else {
                        bar.add(quote.getLastPrice(), 1);
                    }
                }
            }
        }
    }

    JsonObject product(String code) {
        for (JsonObject product : state.products) {
            if (product.get("productCode").getAsString().equals(code)) {
                return product;
            }
        }
        throw new ApiServer.Failure(42000, "品种不存在");
    }

    /** The products in groups of one kind each, in the seed's order, carrying the fund type asked for. */
    List<List<JsonObject>> lobby(double fundType, String productCode) {
        Map<Integer, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject product : state.products) {
            if (productCode != null && !productCode.isEmpty() && !product.get("productCode").getAsString().equals(productCode)) {
                continue;
            }
            JsonObject copy = product.deepCopy();
            copy.addProperty("fundType", (int) fundType);
            int kind = product.get("productTypeId").getAsInt();
            if (!groups.containsKey(kind)) {
                groups.put(kind, new ArrayList<JsonObject>());
            }
            groups.get(kind).add(copy);
        }
        return new ArrayList<>(groups.values());
    }

    List<Map<String, Object>> quotations(String codes) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (codes == null) {
            return list;
        }
        for (String code : codes.split(",")) {
            QuoteServer.Quote quote = QuoteServer.current(code.trim());
            if (quote == null) {
                continue;
            }
            double preClose = product(quote.getCode()).get("lastPrice").getAsDouble();
            Map<String, Object> quotation = new LinkedHashMap<>();
            quotation.put("code", quote.getCode());
            quotation.put("lastPrice", quote.getLastPrice());
            quotation.put("percentage", round((quote.getLastPrice() - preClose) * 100 / preClose, 2));
            list.add(quotation);
        }
        return list;
    }

    /** Open: until 04:00 tomorrow; rest: back in an hour; closed: the next day at 08:00. */
    Map<String, Object> status(String code) {
        int marketStatus = product(code).get("marketStatus").getAsInt();
        Calendar time = Calendar.getInstance();
        if (marketStatus == 4) {
            time.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            time.add(Calendar.DAY_OF_MONTH, 1);
            time.set(Calendar.HOUR_OF_DAY, marketStatus == 3 ? 4 : 8);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("marketStatus", marketStatus);
        status.put("holiday", holiday);
        status.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time.getTime()));
        return status;
    }

    /** The closed bars of a period, oldest first, and the bar still forming when asked. */
    private synchronized List<Map.Entry<Long, Bar>> bars(String code, int period, boolean forming) {
        TreeMap<Long, Bar> merged = new TreeMap<>();
        if (period >= 1440) {
            for (Map.Entry<Long, Bar> day : days.get(code).entrySet()) {
                merge(merged, bucket(day.getKey(), period), day.getValue());
            }
        }
        for (Map.Entry<Long, Bar> minute : minutes.get(code).entrySet()) {
            merge(merged, bucket(minute.getKey(), period), minute.getValue());
        }
        List<Map.Entry<Long, Bar>> list = new ArrayList<>(merged.entrySet());
        if (!forming) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    /** The start of the bar of a period (in minutes) that holds this time. */
    private static long bucket(long time, int period) {
        long step = period * MINUTE;
        if (period < 1440) {
            return time / step * step;
        }
        long day = dayStart(time);
        return period == 1440 ? day : day / step * step;
    }

    private static void merge(TreeMap<Long, Bar> merged, long key, Bar bar) {
        Bar into = merged.get(key);
        if (into == null) {
            into = new Bar(bar.open);
            into.volume = 0;
            merged.put(key, into);
        }
        into.add(bar.high, 0);
        into.add(bar.low, 0);
        into.add(bar.close, bar.volume);
    }

    Map<String, Object> formingBar(String code, int period) {
        product(code);
        List<Map.Entry<Long, Bar>> list = bars(code, period, true);
        Map.Entry<Long, Bar> last = list.get(list.size() - 1);
        return kLine(code, period, last.getKey(), last.getValue());
    }

    private static Map<String, Object> kLine(String code, int period, long start, Bar bar) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("openPrice", bar.open);
        model.put("highPrice", bar.high);
        model.put("lowPrice", bar.low);
        model.put("closePrice", bar.close);
        model.put("timeStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start)));
        model.put("volume", bar.volume);
        model.put("totalQty", bar.volume);
        model.put("productName", code);
        model.put("type", period);
        return model;
    }

    /**
     * A page of chart points as JSON text, oldest first; page 0 is the newest. Trend (chart 1):
     * one point a minute, a page a day (page 0: today so far). K-line (chart 2): closed bars.
     */
    String chartPage(String code, int chart, int period, int page) {
        product(code);
        JsonArray points = new JsonArray();
        if (chart == 1) {
            long end = dayStart(System.currentTimeMillis()) + MINUTE * 1440 - page * 1440 * MINUTE;
            synchronized (this) {
                for (Map.Entry<Long, Bar> minute : minutes.get(code).subMap(end - 1440 * MINUTE, end).entrySet()) {
                    JsonObject point = new JsonObject();
                    point.addProperty("lastPrice", minute.getValue().close);
                    point.addProperty("timeStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(minute.getKey())));
                    point.addProperty("volume", minute.getValue().volume);
                    points.add(point);
                }
            }
        } else {
            List<Map.Entry<Long, Bar>> list = bars(code, period, false);
            int to = list.size() - page * PAGE;
            for (int i = Math.max(0, to - PAGE); i < to; i++) {
                points.add(ApiServer.GSON.toJsonTree(kLine(code, period, list.get(i).getKey(), list.get(i).getValue())));
            }
        }
        return points.size() == 0 ? "" : points.toString();
    }

    List<JsonElement> ads(String type, String host) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement element : hall.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject().deepCopy();
            if (ad.get("adverType").getAsString().equals(type)) {
                ad.addProperty("h5Url", "http://" + host + ad.get("bannerUrl").getAsString());
                ad.addProperty("bannerUrl", "http://" + host + ad.get("bannerUrl").getAsString() + ".png");
                list.add(ad);
            }
        }
        return list;
    }

    /** The page of an ad, or its picture: a plain block of colour. */
    Object adPicture(String path) {
        if (!path.endsWith(".png")) {
            String html = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + path + "</h1></body></html>";
            return new ApiServer.Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new ApiServer.Page("image/png", out.toByteArray());
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static double round(double value, int decimals) {
        return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
