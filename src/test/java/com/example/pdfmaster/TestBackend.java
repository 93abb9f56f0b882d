/*
 * Backs the tests with one MockWebServer, started once per JVM in the static block, which
 * publishes the server's URL as the pdfmaster.backend system property. reset installs a fresh
 * dispatcher whose volatile fields a test sets to shape the answers. dispatch records every
 * request and picks the reply from the s query parameter. The static helpers drive the main looper
 * (waitFor, passSeconds) and repeat shared UI steps: reaching home as a signed-in user, opening a
 * card, choosing a file, answering a dialog and writing test PDFs.
 */
package com.example.pdfmaster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.pdfmaster.activity.HomeActivity;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.model.User;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * The tests' own backend: a local server answering the app's calls from the fields a test sets, the waits
 * that the app's background work and timers need under Robolectric, and the steps the tests share.
 */
public class TestBackend extends Dispatcher {
    private static final MockWebServer server = new MockWebServer();
    public static TestBackend backend;

    static {
        // Silences the server's per-request info logging.
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        try {
            server.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The port is chosen when the server starts, so the app can find the server only through
        // this property.
        System.setProperty("pdfmaster.backend", server.url("/").toString());
    }

    /**
     * Echoed into the getappinfo answer; 1 makes the app show its register form, as
     * registerFormRefusesBadInput relies on.
     */
    public volatile int openregister = 0;
    public volatile String version = "1.0";
    /**
     * True makes loginpdf drop the connection at once, so the app sees a network failure rather
     * than an HTTP status.
     */
    public volatile boolean loginFails = false;
    /**
     * remaind and expiration fill the user JSON; the Pdfmaster call overwrites remaind with its
     * times parameter.
     */
    public volatile int remaind = 0;
    public volatile long expiration = 0;
    /**
     * Handed out once by getmsg and then reset to an empty array, so each queued batch arrives a
     * single time.
     */
    public volatile String msgs = "[]";
    public volatile String payOrder = "\"order\"";
    /**
     * Body served for any exportfile/ path; null gives 404.
     */
    public volatile byte[] converted;
    public volatile boolean uploadFails = false;
    /**
     * Milliseconds by which the upload reply body is held back.
     */
    public volatile long uploadDelay = 0;
    /**
     * A copy-on-write list, because the server thread appends while the test thread reads.
     */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    /** A new backend for each test. */
    public static TestBackend reset() {
        // Only the dispatcher is replaced; the server and its URL stay the same for the whole run.
        backend = new TestBackend();
        server.setDispatcher(backend);
        return backend;
    }

    public RecordedRequest find(String call) {
        for (RecordedRequest request : requests) {
            // The first matching request wins, so find("loginpdf") gives the earliest login; null
            // if there is none.
            if (call.equals(request.getRequestUrl().queryParameter("s"))) return request;
        }
        return null;
    }

    private String user() {
        return "{\"dbid\":2,\"name\":\"tester\",\"remaind_times\":" + remaind + ",\"expiration_time\":" + expiration + "}";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String s = request.getRequestUrl().queryParameter("s");
        // File downloads are matched by path, before the switch on s.
        if (request.getPath().contains("exportfile/")) {
            return converted == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(converted));
        }
        switch (s) {
            case "getappinfo":
                // Four entries, which matches the applist size of 4 that startHome waits for; the
                // entry with id 8 carries the version and openregister values.
                return json("[{\"id\":8,\"appname\":\"PDF工具大师\",\"apk\":\"pdfmaster.apk\",\"version\":\"" + version
                        + "\",\"openrecharge\":1,\"openregister\":" + openregister + ",\"openapplink\":1,\"applinkedid\":6},"
                        + "{\"id\":1,\"appname\":\"a\",\"appinfo\":\"应用一\"},{\"id\":2,\"appname\":\"b\",\"appinfo\":\"应用二\"},"
                        + "{\"id\":4,\"appname\":\"c\",\"appinfo\":\"应用四\"}]");
            case "getpdfmasterconfig":
                StringBuilder config = new StringBuilder("[");
                // Builds 18 entries, ids 0 to 17, with value1 = id + 100 and value2 = id + 200 (id
                // 3 gives 103 and 203); startHome waits for exactly 18.
                for (int id = 0; id <= 17; id++) {
                    config.append(id == 0 ? "" : ",").append("{\"id\":").append(id).append(",\"value1\":")
                            .append(id + 100).append(",\"value2\":").append(id + 200).append("}");
                }
                return json(config.append("]").toString());
            case "loginpdf":
                return loginFails ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) : json(user());
            case "Pdfmaster":
                // Stores the new count so later getuser answers repeat it; a missing or
                // non-numeric times throws here.
                remaind = Integer.parseInt(request.getRequestUrl().queryParameter("times"));
                return json(user());
            case "getuser":
                return json(user());
            case "getmsg":
                String answer = msgs;
                msgs = "[]";
                return json(answer);
            case "putmsg":
                return json("{\"id\":1,\"dbid\":2,\"self\":1,\"msg\":\"x\",\"create_time\":\"2026-01-01 10:00:00\"}");
            case "alipay":
                return json(payOrder);
            case "upload":
                // A failing upload answers 500; otherwise uploadDelay lets a test observe the app
                // while the reply is pending.
                return uploadFails ? new MockResponse().setResponseCode(500)
                        : json("{\"file\":\"out.pdf\"}").setBodyDelay(uploadDelay, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // Any other call gets 404.
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    /** Runs the main looper until the condition holds (background work and server calls run meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds of real time with an AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle runs the main-thread tasks due now; the short sleep lets background threads and
            // the server progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the app's timers (the progress dialogs' 5 s, the sign-in countdown) run out. */
    public static void passSeconds(int seconds) {
        // Advances the looper's clock, so delayed posts due within the span run without real
        // waiting; a task posted 3 s ahead runs during passSeconds(4).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /** A signed-in user whose storage permissions are granted, on the home screen. */
    public static HomeActivity startHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application before the activity is built, so its checks pass from the
        // first start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DataCollectionCenter center = DataCollectionCenter.getInstance();
        // The lists are emptied first, so the wait below sees only what this Init loads.
        center.applist = new ArrayList<>();
        center.configlist = new ArrayList<>();
        center.Init(app);
        waitFor(() -> center.configlist.size() == 18 && center.applist.size() == 4);
        // dbid 2 matches the user id the backend answers with.
        center.SaveUser(new User(2, "tester"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps a card on the home screen and gives the tool it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(HomeActivity home, int card) {
        home.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tool is whichever fragment now fills R.id.content; the unchecked cast relies on the
        // caller's type.
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Picks the file through the chooser, answered as the system would answer it. */
    public static void choose(HomeActivity home, File file) {
        home.findViewById(R.id.selectFile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the chooser intent off the started list; receiveResult then returns the file URI
        // to the activity as a picker would.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Types the input into the latest dialog and confirms it. */
    public static void answer(String input) {
        // Expects the latest dialog to be a MaterialDialog with an input field.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PDF in the app's files folder, one page per text. */
    public static File pdf(String name, String... pages) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Document document = new Document();
        // newPage on a still-empty first page adds nothing, so n texts give n pages, each on
        // iText's default A4.
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (String page : pages) {
            document.newPage();
            document.add(new Paragraph(page));
        }
        document.close();
        return file;
    }
}
