/*
 * Publishes xUtils' own HTTP manager through X.Ext for the project's code.
 */
package org.xutils.custmerxutils;

import org.xutils.X;
import org.xutils.x;

public final class HttpManagerImplement {

    public static void registerInstance() {
        X.Ext.httpManager = x.http();
    }
}
