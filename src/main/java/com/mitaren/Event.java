/*
 * Plain record of a named event, its key-value parameters and a long action time.
 */
package com.mitaren;

import java.util.List;

public class Event {
    public String event_name;
    public List<KeyValueBean> parameter;
    public long action_time;
}
