/*
 * Turns a JSON array of package names into PriEnableTable entries with only pkg set, e.g.
 * ["a.b","c.d"] gives two entries; malformed or null input gives an empty list.
 */
package com.mitaren.icebox.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GsonUtils {

    public static List<PriEnableTable> getObjectList(String result) {
        List<PriEnableTable> resultData = new ArrayList<>();
        try {
            List<String> pkgArrays = Arrays.asList(new Gson().fromJson(result, String[].class));
            pkgArrays.forEach(s -> {
                PriEnableTable table = new PriEnableTable();
                table.pkg = s;
                resultData.add(table);
            });
        } catch (Exception e) {
        }
        return resultData;
    }
}
