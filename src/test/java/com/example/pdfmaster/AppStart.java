/*
 * Drives a real start-up under Robolectric with native graphics. It waits until the launcher
 * activity has its app list from the backend, then agrees on the consent screen. It follows the
 * started intent into the home activity and answers its storage request as granted. Finally it
 * prints the visible texts and renders the decor view into a PNG. idle pairs a real sleep with
 * advancing the main looper, because backend replies arrive on real threads while timers follow
 * the looper's clock.
 */
package com.example.pdfmaster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pdfmaster.activity.HomeActivity;
import com.example.pdfmaster.activity.MainActivity;
import com.example.pdfmaster.model.DataCollectionCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (tools/start.sh): the app from its launcher activity against the backend that
 * -Dpdfmaster.backend names, through consent and sign-in to the home screen, whose texts it prints and whose
 * picture it writes to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (DataCollectionCenter.getInstance().applist.isEmpty()) idle(Duration.ofMillis(100));
        // Agreeing starts sign-in; the loop that follows polls once a second until an activity
        // start is recorded.
        main.findViewById(R.id.agree).performClick();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) == null) idle(Duration.ofSeconds(1));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // the person at the permission dialog grants both
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The answer must carry the activity's own request code so its result callback accepts it.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Granting on the shadow makes later permission checks pass; the callback below only
        // delivers the answer.
        shadowOf(home).grantPermissions(permissions);
        home.onRequestPermissionsResult(request.requestCode, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(Duration.ofMillis(500));
        View screen = home.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/home.png");
    }

    private static void idle(Duration duration) throws InterruptedException {
        Thread.sleep(duration.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void printTexts(View view) {
        // Only shown, non-empty text views are printed, in depth-first order of the view tree,
        // with disabled ones marked.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isEnabled() ? "" : "(disabled) ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
