/*
 * Builds a trend line chart point. The price goes to the base Entry as its value at xIndex and is
 * also kept in lastPrice, along with a timestamp string and a volume. No setter is shown for
 * timeStamp, so the date getters only work once it holds text in the "yyyy-MM-dd HH:mm:ss" form.
 * The two parsing getters reformat that text into a year, or into a slash-separated date.
 */
package com.talrivex.magnifier.model.chart;

import com.github.mikephil.charting.data.Entry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrendViewModel extends Entry {

    private float lastPrice;
    // 时间
    private String timeStamp;
    // 成交量
    private int volume;


    public TrendViewModel(float lastPrice, int xIndex) {
        super(lastPrice, xIndex);
        this.lastPrice = lastPrice;
    }

    public float getLastPrice() {
        return lastPrice;
    }

    public String getDate() {
        return timeStamp;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * This takes characters 11 to 15, which is HH:mm. A null or shorter timeStamp throws.
     */
    public String getHhmmDate() {
        // 格式化
        return timeStamp.substring(11,16);
    }

    public String getFormatTimeDayAsyyyy(){
        SimpleDateFormat originFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        Date date = null;
        String formatTime="";
        // If the text cannot be parsed, the stack trace is printed and an empty string is
        // returned.
        try {
            date = originFormat.parse(timeStamp);
            formatTime = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    public String getFormatTimeMinAsyyyyMMdd(){
        SimpleDateFormat originFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        String formatTime="";
        // The same fallback applies here: a parse failure returns "".
        try {
            date = originFormat.parse(timeStamp);
            formatTime = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    @Override
    public String toString() {
        return "LineChartViewModel{" +
                ", lastPrice=" + lastPrice +
                ", date='" + timeStamp + '\'' +
                '}';
    }

}
