/*
 * Inflates a fixed vertical layout and fills its three text views from a notice: the title and
 * content fields as they are, and the time through the notice's getTimeShow.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.account.SysNotice;

/**
 * One platform notice on the account tab: its title, time and text.
 */
public class SysNoticeView extends LinearLayout {

    private final TextView titleView;
    private final TextView timeView;
    private final TextView contentView;

    public SysNoticeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_sys_notice, this, true);
        titleView = (TextView) findViewById(R.id.sys_notice_title);
        timeView = (TextView) findViewById(R.id.sys_notice_time);
        contentView = (TextView) findViewById(R.id.sys_notice_content);
    }

    /**
     * Each call overwrites all three texts, so one view can be reused for another notice.
     */
    public void setSysNoticeData(SysNotice notice) {
        titleView.setText(notice.title);
        timeView.setText(notice.getTimeShow());
        contentView.setText(notice.content);
    }
}
