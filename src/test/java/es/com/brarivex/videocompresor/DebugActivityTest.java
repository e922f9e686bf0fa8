/*
 * Checks the log screen's send button against a local HTTP server that writes what it receives to
 * logs.txt on the test storage. Before each test the server starts on a free port, the
 * videocompresor.logUrl system property points the app at it, and mobile data is reported as
 * disconnected. After each test the server stops and the property is cleared.
 */
package es.com.brarivex.videocompresor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import logserver.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class DebugActivityTest extends AppTest {
    HttpServer server;
    File received = new File(SDCARD, "logs.txt");
    ShadowConnectivityManager network;

    @Before
    public void startLogServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server's address.
        server = LogServer.start(0, received);
        System.setProperty("videocompresor.logUrl",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/videocompres/enviar_mail.php");
        network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With only this disconnected network, the screen must report no connection.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @After
    public void stopLogServer() {
        server.stop(0);
        System.clearProperty("videocompresor.logUrl");
    }

    DebugActivity open() {
        return Robolectric.buildActivity(DebugActivity.class,
                new Intent().putExtra("txt_debug", "line 1 frame=1\nline 2 Invalid data")).setup().get();
    }

    @Test
    public void sendsTheLogWhenConnected() throws Exception {
        // Connected Wi-Fi is what lets the send go ahead.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DebugActivity log = open();
        log.findViewById(R.id.bt_enviar_log).performClick();
        // The file is read right after the click, so the send has finished by then.
        String got = new String(Files.readAllBytes(received.toPath()), "UTF-8");
        assertTrue(got, got.contains("<b> v.1.1</b>"));
        assertTrue(got, got.contains(" Disp: "));
        // Log lines are joined with <br> after the version and device header.
        assertTrue(got, got.contains("<br>line 1 frame=1<br>line 2 Invalid data"));
        assertEquals(log.getString(R.string.txt_gracias), ShadowToast.getTextOfLatestToast());
        assertFalse(log.findViewById(R.id.bt_enviar_log).isEnabled());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        DebugActivity log = open();
        log.findViewById(R.id.bt_enviar_log).performClick();
        assertEquals(log.getString(R.string.txt_no_conexion), ShadowToast.getTextOfLatestToast());
        assertFalse(received.exists());
        // Without a network the button stays enabled, so the user can try again.
        assertTrue(log.findViewById(R.id.bt_enviar_log).isEnabled());
    }
}
