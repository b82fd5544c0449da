/*
 * Builds a candlestick chart entry that also keeps its prices in public fields, along with a
 * timestamp string, volume, open interest and a period type. Prices live in two places: the
 * CandleEntry base that the chart draws, and the public fields. The constructor and setClosePrice
 * write both places, while syncEntry copies the fields back into the entry. Labels come either
 * from a millisecond value or from fixed substrings of timeStamp, which has to be in "yyyy-MM-dd
 * HH:mm:ss" form. getFormatTime stores its label in showTime, and isSameTime reads that value, so
 * getFormatTime must run first.
 */
package com.talrivex.magnifier.model.chart;

import com.github.mikephil.charting.data.CandleEntry;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.DateUtils;

/**
 * K线图数据
 */
public class KLineModel extends CandleEntry {


    /**
     * This holds the last label built by getFormatTime. It stays null until that method matches a
     * period type, and isSameTime compares against it.
     */
    private String showTime;

    /**
     * 开
     */
    public float openPrice;
    /**
     * 高
     */
    public float highPrice;
    /**
     * 低
     */
    public float lowPrice;
    /**
     * 收
     */
    public float closePrice;
    /**
     * 时间
     */
    public String timeStamp;
    /**
     * 数量
     */
    public int volume;
    /**
     * 持仓量
     */
    public int totalQty;

    public String productName;


    /**
     * This is the period code that getFormatTime and isSameTime switch on. Only 1, 5, 15, 30, 60,
     * 1440, 7200 and 31680 are handled.
     */
    public int type;
    /**
     * @param xIndex     x轴坐标
     */
    public KLineModel(int xIndex, float shadowHigh, float shadowLow, float open, float close) {
        // The candle values go to the chart entry and are mirrored in the public fields. syncEntry
        // copies the fields back into the entry.
        super(xIndex, shadowHigh, shadowLow, open, close);
        this.highPrice = shadowHigh;
        this.lowPrice = shadowLow;
        this.openPrice = open;
        this.closePrice = close;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getFormatTimeMin() {

        // This takes characters 11 to 15, the HH:mm part of "yyyy-MM-dd HH:mm:ss". A null or
        // shorter timeStamp throws.
        return timeStamp.substring(11, 16);
    }

    public String getFormatTimeAsyyyyMMdd() {
        SimpleDateFormat originFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        String formatTime="";
        // If the timestamp cannot be parsed, the stack trace is printed and the method returns an
        // empty string instead of throwing.
        try {
            date = originFormat.parse(timeStamp);
            formatTime = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    public String getFormatTimeAsyyyy() {
        SimpleDateFormat originFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        Date date = null;
        String formatTime="";
        try {
            date = originFormat.parse(timeStamp);
            formatTime = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }
    public String getFormatTimeAsyyyyHHmmSS() {
        SimpleDateFormat originFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        String formatTime="";
        try {
            date = originFormat.parse(timeStamp);
            formatTime = formatter.format(date);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    public String getFormatTimeDay() {

        // This takes characters 5 to 9, the MM-dd part of "yyyy-MM-dd HH:mm:ss".
        return timeStamp.substring(5, 10);
    }

    /**
     * Call this after changing the public price fields or moving the entry, so the chart base
     * picks up the new index and prices.
     */
    public void syncEntry(int xIndex) {
        setXIndex(xIndex);
        setClose(closePrice);
        setOpen(openPrice);
        setHigh(highPrice);
        setLow(lowPrice);
    }

    /**
     * This updates the field and the chart entry together, so no syncEntry call is needed
     * afterwards.
     */
    public void setClosePrice(float lastPrice) {
        this.closePrice=lastPrice;
        setClose(closePrice);
    }

    public String getFormatTime(Long millis){
        // A period type not listed below skips both branches and returns the previous showTime,
        // which is null if none was set.
        switch (type){
            // 分钟周期
            case 1:
            case 5:
            case 15:
            case 30:
            case 60:
                if(millis!=null){
                    showTime=(DateUtils.format(millis,"HH:mm"));

                }else{
                    showTime= getFormatTimeMin();
                }
                break;
            // 日、周、月周期
            case 1440:
            case 7200:
            case 31680:
                if(millis!=null){
                    showTime= (DateUtils.format(millis,"MM-dd"));
                }else{
                    showTime= getFormatTimeDay();
                }
                break;
        }
        return showTime;
    }

    public boolean isSameTime(KLineModel nextEntry){
        boolean isSameTime=false;
        switch (type){
            case 1:
            case 5:
            case 15:
            case 30:
            case 60:
                isSameTime=  (nextEntry.getFormatTimeMin().equals(this.showTime));
                break;
            case 1440:
            case 7200:
                isSameTime=  (nextEntry.getFormatTimeDay().equals(this.showTime));
                break;
            case 31680:
                // 只比较月份
                isSameTime= (nextEntry.getFormatTimeDay().substring(0,2).equals(this.showTime.substring(0,2)));
                break;

        }
        return isSameTime;
    }

    @Override
    public String toString() {
        // Gson serializes every field of the object, including the ones inherited from the chart
        // entry and showTime.
        return new Gson().toJson(this);
    }
}
