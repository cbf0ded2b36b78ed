/*
 * Runs the welcome activity under Robolectric against a local HTTP server that answers the info
 * request with a chosen update type and serves a temporary bundle file. Each test starts the
 * server on a free port, points PlatformSetting.InfoUrl at it, waits for the main activity to be
 * started and reads the bundle text it shows. The checks cover which bundle ran, dialogs, toasts,
 * progress visibility and the stored preferences.
 */
package talnonix.com.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import cn.reactnative.modules.update.PlatformSetting;
import com.sun.net.httpserver.HttpServer;
import com.yundu.YaLiMaino3403oApp.R;
import java.nio.file.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import updateserver.UpdateServer;
import util.UpdateSharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class YLWelcomeActivityTest {
    /**
     * The tests expect BUILT_IN to be the text of the packaged asset bundle; NEW is served as a
     * downloaded one.
     */
    static final String BUILT_IN = "console.log(\"built-in\");\n", NEW = "new";
    UpdateSharedPreferences sp = new UpdateSharedPreferences(RuntimeEnvironment.getApplication());
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    Path bundle;
    HttpServer server;

    /**
     * Port 0 lets the system pick a free port; setup takes the welcome activity through create,
     * start and resume.
     */
    YLWelcomeActivity start(String content, String updateType) throws Exception {
        bundle = Files.writeString(Files.createTempFile(null, null), content);
        server = UpdateServer.start(bundle, updateType, 0);
        PlatformSetting.InfoUrl = "http://localhost:" + server.getAddress().getPort() + "/info";
        return Robolectric.buildActivity(YLWelcomeActivity.class).setup().get();
    }

    void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 1000 rounds of 5 ms, about five seconds, running one main-looper task each
        // round so posted work and broadcasts get delivered.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.shadowMainLooper().runOneTask();
        }
        assertTrue(done.getAsBoolean());
    }

    CharSequence mainScreen() throws Exception {
        waitFor(() -> app.peekNextStartedActivity() != null);
        // Builds the main activity from the intent the welcome activity started, taking that
        // intent off the queue.
        ReactMainActivity main = Robolectric.buildActivity(ReactMainActivity.class, app.getNextStartedActivity()).setup().get();
        return ((TextView) shadowOf(main).getContentView()).getText();
    }

    AlertDialog dialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startAsksWithAppIdAndMd5() throws Exception {
        // The served bundle equals the built-in one, so no patch is offered, progress stays hidden
        // and the built-in bundle runs.
        assertEquals(View.GONE, start(BUILT_IN, "1").findViewById(R.id.updateProgre).getVisibility());
        assertEquals(BUILT_IN, mainScreen());
        assertEquals("appWebId=23403&md5=f29a1f750bc7a9f5ac81605726d630d4", UpdateServer.lastQuery);
    }

    @Test
    public void mainScreenOpensAtOnceWithoutDownload() throws Exception {
        // Type 0, type 3 with the dialog declined, and an unreachable info URL each go straight on
        // with the built-in bundle.
        start(NEW, "0");
        assertEquals(BUILT_IN, mainScreen());
        start(NEW, "3");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(BUILT_IN, mainScreen());
        PlatformSetting.InfoUrl = "http://localhost:0/info";
        Robolectric.buildActivity(YLWelcomeActivity.class).setup();
        assertEquals(BUILT_IN, mainScreen());
        // Gives any background download time to run before checking that no bundle path was
        // stored.
        Thread.sleep(300);
        assertEquals("", sp.getBundlePath());
    }

    @Test
    public void typeOneOpensMainScreenOnceInstalled() throws Exception {
        start(NEW, "1");
        assertEquals(NEW, mainScreen());
        // The main activity marks the first launch of the installed bundle as OK.
        assertTrue(sp.getFirstTimeOK());
        start(BUILT_IN, "3");
        // A bundle handler that sends headers and then throws breaks the download, so the
        // installed NEW bundle must keep running.
        server.createContext("/bundle", exchange -> { exchange.sendResponseHeaders(200, 0); throw new RuntimeException(); });
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NEW, mainScreen());
    }

    @Test
    public void typeTwoOpensMainScreenBeforeInstalling() throws Exception {
        start(NEW, "2");
        waitFor(() -> app.peekNextStartedActivity() != null);
        // The main screen is already started while the welcome activity still holds a receiver;
        // once it unregisters, NEW runs and no second start follows.
        assertFalse(app.getRegisteredReceivers().isEmpty());
        waitFor(() -> app.getRegisteredReceivers().isEmpty());
        assertEquals(NEW, mainScreen());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void typeThreeAsksThenInstalls() throws Exception {
        View progress = start(NEW, "3").findViewById(R.id.updateProgre);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Progress shows during the download, then NEW runs, an Updated toast appears and progress
        // is hidden again.
        waitFor(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals(NEW, mainScreen());
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void badMd5IsNotRunAndRolledBack() throws Exception {
        start(NEW, "3");
        dialog();
        // Changing the served file after the info reply makes the downloaded bytes differ from the
        // announced MD5.
        Files.writeString(bundle, "changed");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(BUILT_IN, mainScreen());
        assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
        // The rejected file's path is kept so the test can check that the next start deletes it
        // while still running the built-in bundle.
        Path downloaded = Paths.get(sp.getBundlePath());
        start(NEW, "3");
        assertEquals(BUILT_IN, mainScreen());
        assertFalse(Files.exists(downloaded));
    }
}
