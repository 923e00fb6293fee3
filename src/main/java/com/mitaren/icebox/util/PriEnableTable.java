package com.mitaren.icebox.util;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A row per auto-frozen app; pkg is the id, so saving the same package again replaces its row.
 */
@Table(name = "pri_enable_table")
public class PriEnableTable {
    /**
     * autoGen is false: the package name is the key, and the caller sets it before saving.
     */
    @Column(name = "pkg", isId = true, autoGen = false)
    public String pkg;

    @Column(name = "title")
    public String title;
}
