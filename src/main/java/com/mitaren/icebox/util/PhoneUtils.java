package com.mitaren.icebox.util;

import android.text.TextUtils;

import com.mitaren.DataBlock;
import com.mitaren.Event;
import com.mitaren.KeyValueBean;

import java.util.ArrayList;
import java.util.List;

public class PhoneUtils {

    /**
     * One risk report event: the comma-joined packages and the report type, at the current time.
     */
    public static Event getCheckSingleAdEvent(String pkgs, int type) {
        Event event = new Event();
        event.event_name = "risk_packs";
        event.parameter = new ArrayList<>();
        // pkgs must stay parameter 0, because getCheckAdDataBlock reads the packages from that
        // index.
        event.parameter.add(keyValue("pkgs", pkgs));
        event.parameter.add(keyValue("type", String.valueOf(type)));
        event.action_time = System.currentTimeMillis();
        return event;
    }

    private static KeyValueBean keyValue(String key, String value) {
        KeyValueBean bean = new KeyValueBean();
        bean.key = key;
        bean.value = value;
        return bean;
    }

    /**
     * Keeps the events that name at least one package; null when none does, so nothing is sent.
     */
    public static DataBlock getCheckAdDataBlock(List<Event> events) {
        List<Event> list = new ArrayList<>();
        // Every event needs at least one parameter, or get(0) throws.
        for (Event event : events) {
            // TextUtils.isEmpty treats null and "" alike, so both drop the event.
            if (!TextUtils.isEmpty(event.parameter.get(0).value)) {
                list.add(event);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        DataBlock dataBlock = new DataBlock();
        dataBlock.events = list;
        return dataBlock;
    }
}
