/*
 * Checks that the shared ClientInfoHw reports this app's package, version, SDK level, screen size
 * and locale, and that updateLanguageInfo picks up a new locale.
 */
package com.mitaren.icebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.ClientInfoHw;

public class ClientInfoHwTest extends AppTestBase {

    @Test
    public void clientInfoDescribesTheAppAndFollowsTheLocale() {
        ClientInfoHw info = ClientInfoHw.getInstance();
        assertEquals("com.mitaren.icebox", info.packageName);
        assertEquals("1.0", info.appVersionCode);
        assertEquals(Build.VERSION.SDK_INT, info.androidVerCode);
        // On the default portrait display the width is at most the height, and screenSize joins
        // them as width*height.
        assertTrue(info.screenWidth > 0 && info.screenWidth <= info.screenHeight);
        assertEquals(info.screenWidth + "*" + info.screenHeight, info.screenSize);
        assertEquals("en", info.language);

        // Switches the configuration to Chinese (China), then rereads the language and country
        // fields.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        info.updateLanguageInfo();
        assertEquals("zh", info.getLanguage());
        assertEquals("CN", info.country);
    }
}
