/*
 * Holds a system notice: its id, title, content, create and modify times, and an invalidType
 * value. dummyList builds two placeholder notices that share fixed text and have no id or dates.
 * getTimeShow renders modifyDate, which is 0 unless set, as "yyyy-MM-dd HH:mm" through DateUtils.
 */
package com.talrivex.magnifier.model.account;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;

public class SysNotice {

    public String id;

    public String content;

    public String title;

    public long createDate;

    public long modifyDate;

    public int invalidType;


    public static List<SysNotice> dummyList(){
        List<SysNotice> list=new ArrayList<>();
        for(int i=0;i<2;i++){
            SysNotice notice=new SysNotice();
            notice.title="恒指更换合约公告";
            notice.content="恒指更换合约公告";
            list.add(notice);
        }
        return list;
    }

    public String getTimeShow(){
        return DateUtils.format(modifyDate,"yyyy-MM-dd HH:mm");
    }
}
