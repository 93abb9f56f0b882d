/*
 * Exercises start-up and the home screen against TestBackend. The tests cover consent and sign-in,
 * the register form's checks and network failure, storage permissions and the settings page, card
 * navigation and back handling, opening images-to-PDF from other intents, and the update offer.
 * setUp gives each test a fresh backend and an empty app list, so start() waits for this test's
 * getappinfo answer. start() must come before signedIn(): the first waits for the app list, the
 * second for the countdown view, then lets its timer run out.
 */
package com.example.pdfmaster.activity;

import static com.example.pdfmaster.TestBackend.passSeconds;
import static com.example.pdfmaster.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.pdfmaster.R;
import com.example.pdfmaster.TestBackend;
import com.example.pdfmaster.fragment.HomeFragment;
import com.example.pdfmaster.fragment.ImageToPdfFragment;
import com.example.pdfmaster.fragment.PdfToImageFragment;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = TestBackend.reset();
        // applist lives on a shared singleton; without clearing it, start() could return before
        // this test's backend answered.
        DataCollectionCenter.getInstance().applist = new ArrayList<>();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !DataCollectionCenter.getInstance().applist.isEmpty());
        return main;
    }

    private Intent signedIn(MainActivity main) {
        // The countdown view appearing marks a finished sign-in; 4 seconds of looper time let it
        // expire and start the next activity.
        waitFor(() -> main.findViewById(R.id.counttime).getVisibility() == View.VISIBLE);
        passSeconds(4);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void consentThenAccountMadeThenHome_andLaterStartsSignInByThemselves() {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_privacy).getVisibility());
        TextView text = main.findViewById(R.id.textprivacy);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The second clickable span in the consent text must open the privacy page.
        links[1].onClick(text);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("privacy.html"));

        main.findViewById(R.id.agree).performClick();
        Intent home = signedIn(main);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Credentials travel in the POST form, not in the URL.
        assertEquals("POST", backend.find("loginpdf").getMethod());
        assertFalse(backend.find("loginpdf").getPath().contains("pwd="));
        String form = backend.find("loginpdf").getBody().readUtf8();
        assertTrue(form, form.contains("acc=") && form.contains("pwd="));
        assertEquals(2, DataCollectionCenter.getInstance().LoadUser().getDbid());
        DataCollectionCenter.getInstance().DelUser();
        assertNull(DataCollectionCenter.getInstance().LoadUser());

        // With the requests cleared, find below sees only the second start's login; an identical
        // form shows the saved credentials were reused.
        backend.requests.clear();
        MainActivity later = start();
        // Consent is remembered, so the second start skips the privacy layout.
        assertEquals(View.GONE, later.findViewById(R.id.layout_privacy).getVisibility());
        assertNotNull(signedIn(later));
        assertEquals(form, backend.find("loginpdf").getBody().readUtf8());
    }

    @Test
    public void disagreeClosesTheApp() {
        MainActivity main = start();
        main.findViewById(R.id.disagree).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerFormRefusesBadInputAndToastsANetworkFailure() {
        backend.openregister = 1;
        MainActivity main = start();
        main.findViewById(R.id.agree).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_register).getVisibility());
        EditText username = main.findViewById(R.id.username);
        EditText password = main.findViewById(R.id.password);
        // Three refused inputs: an empty name, a 128-character name and a name in Chinese
        // characters; the first two share one toast.
        String[][] refused = {{"", "pw"}, {new String(new char[128]).replace('\0', 'a'), "pw"}, {"用户", "pw"}};
        String[] toasts = {"请输入正确账号与密码，注册或登陆", "请输入正确账号与密码，注册或登陆", "建议不使用中文"};
        for (int i = 0; i < refused.length; i++) {
            username.setText(refused[i][0]);
            password.setText(refused[i][1]);
            main.findViewById(R.id.login).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs reaches the server.
        assertTrue(backend.find("loginpdf") == null);

        backend.loginFails = true;
        username.setText("user");
        // The Done action on the password field submits the form; the dropped connection must end
        // in the network-error toast.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "网络异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardsWaitForStoragePermissions_refusalLeadsToSettings() {
        TestBackend.startHome();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied after startHome granted them, so the new HomeActivity finds them missing and
        // disables its cards.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertFalse(home.findViewById(R.id.images_to_pdf).isEnabled());
        int request = shadowOf(home).getLastRequestedPermission().requestCode;
        home.onRequestPermissionsResult(request, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Earlier starts are cleared so the next started activity is the one the dialog's button
        // launches.
        shadowOf(home).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // granted in the settings page: back in the app, the cards work
        shadowOf(home).grantPermissions(permissions);
        // The lifecycle round trip stands for coming back from the settings page; the cards must
        // then be enabled.
        controller.pause().stop().restart().start().resume();
        assertTrue(home.findViewById(R.id.images_to_pdf).isEnabled());
    }

    @Test
    public void cardOpensItsToolAndBackClosesTheSheetFirstThenReturnsHome() {
        HomeActivity home = TestBackend.startHome();
        TextView title = home.findViewById(R.id.titlebar_text);
        home.findViewById(R.id.pdf_to_images).performClick();
        waitFor(() -> content(home) instanceof PdfToImageFragment);
        assertEquals("PDF转图片", title.getText().toString());

        // With the file sheet open, the first back press must only close it and leave the tool in
        // place.
        content(home).getView().findViewById(R.id.viewFiles).performClick();
        home.onBackPressed();
        assertTrue(content(home) instanceof PdfToImageFragment);
        assertFalse(((PdfToImageFragment) content(home)).checkSheetBehaviour());
        home.onBackPressed();
        waitFor(() -> content(home) instanceof HomeFragment);
        assertEquals("PDF工具大师", title.getText().toString());

        // On the home fragment a back press only shows the press-again toast; the activity stays
        // open.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void shortcutAndSharedImagesOpenImagesToPdf() {
        TestBackend.startHome();
        // Both the app's own select-images action and an image shared from another app must open
        // the images-to-PDF tool.
        Intent[] intents = {new Intent(Constants.ACTION_SELECT_IMAGES), new Intent(Intent.ACTION_SEND).setType("image/png")};
        for (Intent intent : intents) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            waitFor(() -> content(home) instanceof ImageToPdfFragment);
        }
    }

    @Test
    public void anotherVersionIsOfferedAsUpdate() {
        // A version other than the app's own makes home offer an update; confirming must open the
        // apk download.
        backend.version = "2.0";
        HomeActivity home = TestBackend.startHome();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("pdfmaster.apk"));
    }

    private static Fragment content(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
