/*
 * Holds the HomeActivity given to Init and drives the fragment shown in its content container. It
 * picks the first fragment from the launching intent, handles back presses, and routes new
 * messages to the help or home fragment or into the hasnewmsg flag. Each method that touches
 * mContext needs Init to have run first. Back handling shares the static isExit flag with a Timer
 * task that resets it two seconds after the first press on the home screen.
 */
package com.example.pdfmaster.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.pdfmaster.R;
import com.example.pdfmaster.activity.HomeActivity;
import com.example.pdfmaster.model.Msg;
import com.example.pdfmaster.model.RetrofitManager;
import com.example.pdfmaster.util.Constants;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentManagement {
    private HomeActivity mContext;
    /**
     * True for 2000 ms after a back press on HomeFragment; a second press in that window exits.
     * The reset runs on the Timer's own thread.
     */
    private static Boolean isExit = false;
    private static Timer tExit = null;
    private boolean hasnewmsg = false ;
    private static FragmentManagement sInstance;

    /**
     * Creates the single instance on first use; the lock, held on RetrofitManager.class, is taken
     * only while the instance is still null.
     */
    public static FragmentManagement getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitManager.class) {
                if (sInstance == null) {
                    sInstance = new FragmentManagement();
                }
            }
        }
        return sInstance;
    }


    private Handler handler = null ;

    public boolean isHasnewmsg() {
        return hasnewmsg;
    }

    public void setHasnewmsg(boolean hasnewmsg) {
        this.hasnewmsg = hasnewmsg;
    }

    public Handler getHandler() {
        return handler;
    }

    public void Init(HomeActivity mContext) {
        this.mContext = mContext;
        // new Handler() binds to the looper of the calling thread, so Init has to run on a thread
        // that has one, such as the main thread.
        handler=new Handler();
    }

    /**
     * An intent with the select-images action opens ImageToPdfFragment, any other action or none
     * opens HomeFragment; a MIME type starting with image/ then overrides either choice. Example:
     * type image/png with any action gives ImageToPdfFragment.
     */
    public Fragment checkForAppShortcutClicked() {
        Fragment fragment = new HomeFragment();
        if (mContext.getIntent().getAction() != null) {
            switch (Objects.requireNonNull(mContext.getIntent().getAction())) {
                case Constants.ACTION_SELECT_IMAGES:
                    fragment = new ImageToPdfFragment();
                    break;
                default:
                    fragment = new HomeFragment();
                    break;
            }
        }
        if (areImagesReceived())
            fragment = new ImageToPdfFragment();

        mContext.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        return fragment;
    }

    /**
     * Returns false on every path. A tool fragment whose checkSheetBehaviour closes its bottom
     * sheet stops here; any other case goes on to handleBackStackEntry.
     */
    public boolean handleBackPressed() {
        Fragment fragment = mContext.getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof HomeFragment) {
            // Example: a press at 0 s shows the toast; another at 1.5 s finishes the activity and
            // ends the process; one at 2.5 s starts the wait again. The first press also reaches
            // handleBackStackEntry, which does nothing on an empty back stack.
            if (!isExit) {
                isExit = true;
                // Any earlier timer is cancelled so only one reset is pending.
                if (tExit != null) {
                    tExit.cancel();
                }
                tExit = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                };
                Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                tExit.schedule(task, 2000);
            } else {
                mContext.finish();
                System.exit(0);
            }
        } else if (fragment instanceof MergeFilesFragment) {
            if (((MergeFilesFragment) fragment).checkSheetBehaviour())
                return false;
        } else if (fragment instanceof PdfToImageFragment) {
            if (((PdfToImageFragment) fragment).checkSheetBehaviour())
                return false;
        } else if (fragment instanceof SplitFilesFragment) {
            if (((SplitFilesFragment) fragment).checkSheetBehaviour())
                return false;
        } else if (fragment instanceof CompressFragment) {
            if (((CompressFragment) fragment).checkSheetBehaviour())
                return false;
        } else if (fragment instanceof TextToPdfFragment) {
            if (((TextToPdfFragment) fragment).checkSheetBehaviour())
                return false;
        } else if (fragment instanceof WaterToPdfFragment) {
            if (((WaterToPdfFragment) fragment).checkSheetBehaviour())
                return false;
        } else if (fragment instanceof WordToPdfFragment) {
            if (((WordToPdfFragment) fragment).checkSheetBehaviour())
                return false;
        } else if (fragment instanceof ExcelToPdfFragment) {
            if (((ExcelToPdfFragment) fragment).checkSheetBehaviour())
                return false;
        } else if (fragment instanceof PPTToPdfFragment) {
            if (((PPTToPdfFragment) fragment).checkSheetBehaviour())
                return false;
        } else if (fragment instanceof PdfFilesFragment) {
            if (((PdfFilesFragment) fragment).checkSheetBehaviour())
                return false;
        }
        // BACK PRESSED FROM ALL OTHER TOOLS FRAGMENT
        handleBackStackEntry();
        return false;
    }

    /**
     * With back-stack entries, the top entry's name becomes the title bar text before it is
     * popped. With none, any fragment other than HomeFragment is replaced by a new HomeFragment
     * titled app_name.
     */
    private void handleBackStackEntry() {
        if (mContext.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int index = mContext.getSupportFragmentManager().getBackStackEntryCount() - 1;
            FragmentManager.BackStackEntry backEntry = mContext.getSupportFragmentManager().getBackStackEntryAt(index);
            String tag = backEntry.getName();
            TextView textView = mContext.findViewById(R.id.titlebar_text);
            textView.setText(tag);
            mContext.getSupportFragmentManager().popBackStack();
        } else {
            if (mContext.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment)
                return;
            Fragment fragment = new HomeFragment();
            mContext.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            TextView textView = mContext.findViewById(R.id.titlebar_text);
            textView.setText(R.string.app_name);
        }
    }

    private boolean areImagesReceived() {
        String action = mContext.getIntent().getType();
        // Reads the intent's MIME type, not its action; a null type counts as no images.
        return action != null && action.startsWith("image/");
    }

    /**
     * Handling depends on the fragment in view: HelpFragment gets each message through UpdataMsg
     * and a notification only when the app is not in front; any other fragment always triggers a
     * notification, then HomeFragment is told through its SyncMsg and anything else sets
     * hasnewmsg, which isHasnewmsg reports until setHasnewmsg changes it.
     */
    public void SyncMsg(List<Msg> msgs){

        Fragment fragment = mContext.getSupportFragmentManager().findFragmentById(R.id.content);

        if( fragment instanceof HelpFragment){
            HelpFragment help = (HelpFragment) fragment;
            for(Msg msg : msgs){
                help.UpdataMsg(msg);
            }
            if(!isRunningForeground()){
                mContext.Notification("PDF工具大师","您有新的消息,请进入帮助查看....");
            }
        }else{
            mContext.Notification("PDF工具大师","您有新的消息,请进入帮助查看....");
            if(fragment instanceof HomeFragment){
                HomeFragment home = (HomeFragment) fragment;
                home.SyncMsg();
            }else{
                hasnewmsg=true;
            }
        }
    }

    private boolean isRunningForeground (){
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the name of the app process in front with the pack_name string resource. The
        // running tasks can't tell this: they hold only the app's own task, in front or not.
        String currentPackageName = null;
        // If several processes are in the foreground, the last one listed decides.
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                currentPackageName = process.processName;
        }
        String pack_name = mContext.getResources().getString(R.string.pack_name);
        // A null name, meaning no foreground process was found, gives false.
        if(currentPackageName != null && currentPackageName.equals(pack_name))
        {
            return true;
        }
        return false;
    }
}
