/*
 * Drives the save button of the Images to PDF screen with a stored user whose expiration and
 * points are set beforehand, then reads the query of the recorded request that find locates by
 * "Pdfmaster". One run checks three cases: an unexpired user is charged nothing, a user with
 * expiration 0 and enough points pays 106, and one with too few ends on PersonFragment.
 */
package com.example.pdfmaster.model;

import static com.example.pdfmaster.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.pdfmaster.R;
import com.example.pdfmaster.TestBackend;
import com.example.pdfmaster.activity.HomeActivity;
import com.example.pdfmaster.fragment.PersonFragment;
import com.example.pdfmaster.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.HttpUrl;

/**
 * The check behind every save, through the Images to PDF screen's save button (price: config 6 = 106 points).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumeTest {
    private TestBackend backend;
    private HomeActivity home;

    /**
     * The user is saved before the click so that the save check reads these values. Earlier
     * requests are cleared so that find only sees this click's call.
     */
    private HttpUrl save(long expiration, int points) {
        User user = new User(2, "tester");
        user.setExpiration_time(expiration);
        user.setRemaind_times(points);
        DataCollectionCenter.getInstance().SaveUser(user);
        backend.requests.clear();
        home.findViewById(R.id.pdfSave).performClick();
        // With expiration 0 an alert appears first. Its positive button is pressed and the main
        // looper is idled so that the work of that click runs.
        if (expiration == 0) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Below 106 points no request is awaited and null is returned.
        if (expiration == 0 && points < 106) return null;
        // Waits for both the request and the MaterialDialog shown after saving, so the test's
        // dismiss calls close that dialog.
        waitFor(() -> backend.find("Pdfmaster") != null && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return backend.find("Pdfmaster").getRequestUrl();
    }

    @Test
    public void unexpiredChargesNothing_enoughPointsArePaid_tooFewLeadToTheAccountPage() {
        backend = TestBackend.reset();
        home = TestBackend.startHome();
        home.findViewById(R.id.images_to_pdf).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An expiration later than the current date: the call carries type 6 and the unchanged 7
        // points.
        HttpUrl call = save(DateUtil.getCurrentDate() + 3600, 7);
        assertEquals("6", call.queryParameter("type"));
        assertEquals("7", call.queryParameter("times"));
        ShadowDialog.getLatestDialog().dismiss();

        // 200 points and no expiration: 200 - 106 = 94, both in the request and in the stored
        // user.
        call = save(0, 200);
        assertEquals("94", call.queryParameter("times"));
        assertEquals(94, DataCollectionCenter.getInstance().LoadUser().getRemaind_times());
        ShadowDialog.getLatestDialog().dismiss();

        // 105 is one short of 106, so no request is sent and the content area shows
        // PersonFragment.
        save(0, 105);
        assertTrue(backend.find("Pdfmaster") == null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PersonFragment);
    }
}
