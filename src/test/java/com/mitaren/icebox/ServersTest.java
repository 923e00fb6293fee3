package com.mitaren.icebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitaren.icebox.util.LoadRiskAppEven;
import com.mitaren.icebox.util.PhoneUtils;

import org.junit.Test;
import org.xutils.OnCheckResultBack;
import org.xutils.custmerxutils.XExtends;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

public class ServersTest extends AppTestBase {

    @Test
    public void riskReportSendsOnlyEventsThatNamePackages() throws Exception {
        // The first event names no package. The test expects only the second one, of type 3, to
        // reach the server, and no received event to carry an empty value.
        new LoadRiskAppEven().upLoadRiskAppEven(app, Arrays.asList(
                PhoneUtils.getCheckSingleAdEvent("", 8),
                PhoneUtils.getCheckSingleAdEvent("com.report.a,com.report.b", 3)));
        waitForReport("com.report.a,com.report.b", "3");
        assertTrue(StandInServer.EVENTS.stream().noneMatch(event -> event.toString().contains("\"value\":\"\"")));
    }

    /**
     * The callback may come later, so its outcome is stored in an AtomicReference and polled with
     * waitFor while the main looper idles.
     */
    private static String check() throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        XExtends.checkDataVerification(1, new OnCheckResultBack() {
            @Override
            public void onError(String message) {
                result.set("error: " + message);
            }

            @Override
            public void onSuccess() {
                result.set("success");
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void idCheckRefusalAndUnreachableServerEndInOnError() throws Exception {
        assertEquals("error: device not verified", check());
        String port = System.getProperty("http.proxyPort");
        // Setting the proxy port to 1 leaves the server unreachable, so onError is expected again;
        // finally puts the old port back for later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            assertTrue(check().startsWith("error: "));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
