package com.mitaren.icebox.util;

import java.util.List;
import java.util.stream.Collectors;

public class TextTool {

    /**
     * The rows' packages joined with ",", or "" for none.
     */
    public static String textConnect(List<PriEnableTable> list) {
        // Keeps the list's order; ["a", "b"] gives "a,b", and a null pkg appears as "null".
        return list.stream().map(table -> table.pkg).collect(Collectors.joining(","));
    }

    /**
     * The rows' titles joined with ",", or "" for none.
     */
    public static String textConnectTitle(List<PriEnableTable> list) {
        // Keeps the list's order; a null title appears as "null".
        return list.stream().map(table -> table.title).collect(Collectors.joining(","));
    }
}
