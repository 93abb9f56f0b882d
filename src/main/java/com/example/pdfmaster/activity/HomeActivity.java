/*
 * Sets up the app's single host screen. It binds the title view, hands itself to the
 * FragmentManagement singleton, starts DataRequestIntentService, makes sure the PDF directory
 * exists, and offers an update dialog when DataCollectionCenter reports a newer version. Back
 * presses go entirely to FragmentManagement. Activity results are rewritten before the fragments
 * see them: a picked file's Uri becomes a local path in the extra "path", while image-pick results
 * are passed on by hand to the fragment in R.id.content. Notification lets other code post a
 * notification that brings this screen back when tapped.
 */
package com.example.pdfmaster.activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.pdfmaster.R;
import com.example.pdfmaster.fragment.FragmentManagement;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.util.Constants;
import com.example.pdfmaster.util.DirectoryUtils;
import com.example.pdfmaster.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hosts the title bar and the fragment in R.id.content that FragmentManagement switches.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Used both to create the channel and to build each notification, so the two uses must share
     * this one string for notifications to land in that channel.
     */
    private static final String CHANNEL_ID = "pdfmaster";

    @BindView(R.id.titlebar_text)
    TextView mTitlebartext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // Init gives the singleton this activity; the shortcut check and the back handling below
        // then use that same instance.
        FragmentManagement.getInstance().Init(this);
        FragmentManagement.getInstance().checkForAppShortcutClicked();
        startService(new Intent(this, DataRequestIntentService.class));
        new DirectoryUtils(this).getOrCreatePdfDirectory();
        // The dialog appears only when CheckVersion returns true. The negative button has no
        // listener and only closes the dialog.
        if (DataCollectionCenter.getInstance().CheckVersion()) {
            new AlertDialog.Builder(this)
                    .setMessage("发现新版本,是否更新?")
                    .setPositiveButton("更新", (dialog, which) -> DataCollectionCenter.getInstance().UpdateApp(this))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never finishes the activity by itself;
        // handleBackPressed decides everything.
        FragmentManagement.getInstance().handleBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file chooser answers with a Uri; the tools read the chosen file's path from the extra "path".
        if (data != null && data.getData() != null && requestCode != Constants.INTENT_REQUEST_PICK_IMAGES_CODE) {
            try {
                // If copying fails, the exception is only printed and "path" stays unset; the
                // fragments here ignore results without that extra.
                data.putExtra("path", getPath(data.getData()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The extra must be added before this call, because super hands the result on to the
        // fragment that started the request, and that fragment reads "path" at once.
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker is started from this activity: its result goes to the tool shown.
        if (requestCode == Constants.INTENT_REQUEST_PICK_IMAGES_CODE) {
            // With no fragment in R.id.content, the image result is dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A file: Uri gives its path; a content: Uri's stream is copied into the temp folder.
     */
    private String getPath(Uri uri) throws IOException {
        // A file: Uri already names a local file, so its path is returned and no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        DirectoryUtils.makeAndClearTemp();
        // The copy goes to <external storage><pdfDirectory><tempDirectory>/<display name>. Two
        // picks with the same name write to the same path, and FileOutputStream truncates the
        // earlier copy.
        File file = new File(Environment.getExternalStorageDirectory() + Constants.pdfDirectory
                + Constants.tempDirectory, new FileUtils(this).getFileName(uri));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Streams are copied in 8 KB chunks until read returns -1. Try-with-resources closes
            // both streams even when a read or write throws, and that IOException reaches
            // onActivityResult.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // Callers get the path of the copy in the temp folder, not the original location.
        return file.getPath();
    }

    public void Notification(String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel that already exists with the
        // same values does nothing, so repeating it on every call adds no work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a new one.
        Intent intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 1 makes each call replace the previous notification rather than add
        // another. Auto-cancel removes it when it is tapped.
        manager.notify(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
