/*
 * A process-wide singleton that holds the app's cached server data and its local storage. Init
 * opens a local LiteOrm database and starts two asynchronous fetches that fill applist and
 * configlist. Until those return, the lookups fall back on built-in defaults. The app-list checks
 * match entries by this app's name, and the config getters give a point cost and a duration for
 * each recharge or tool index. Consume ties these together: it reads the stored user, charges
 * points through the backend and stores the user that comes back.
 */
package com.example.pdfmaster.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.example.pdfmaster.R;
import com.example.pdfmaster.util.DateUtil;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataCollectionCenter {

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static DataCollectionCenter dataCollectionCenter;
    /**
     * Null until Init runs, and every user and message method uses it, so Init must be called
     * first.
     */
    private LiteOrm liteOrm = null;
    /**
     * Chat id that SendMsgCall sends with outgoing messages; nothing here changes it, so it stays
     * 1.
     */
    private int chatdbid = 1;
    /**
     * Cached current user: SaveUser and LoadUser set it and DelUser clears it. RetrofitManager
     * reads its dbid for the per-user requests, so it must be non-null before those are built.
     */
    private User user = null;
    public String AppName = new String();
    public String Version = new String();
    /**
     * Both lists start empty and are replaced whole by the asynchronous responses started in Init.
     */
    public List<AppInfo> applist = new ArrayList<>();
    public List<Config> configlist = new ArrayList<>();
    /**
     * Recharge0 to Recharge5 index the recharge plans, and 6 to 17 index the tool operations.
     * Consume passes such an index to GetConfigValue and as the type in PdfMasterCall.
     */
    public static final int Recharge0 = 0;
    public static final int Recharge1 = 1;
    public static final int Recharge2 = 2;
    public static final int Recharge3 = 3;
    public static final int Recharge4 = 4;
    public static final int Recharge5 = 5;

    public static final int imgtopdf = 6;
    public static final int pdftoimg = 7;
    public static final int texttopdf = 8;
    public static final int watertopdf = 9;
    public static final int mergepdf = 10;
    public static final int splitpdf = 11;
    public static final int compresspdf = 12;
    public static final int doctopdf = 13;
    public static final int ecltopdf = 14;
    public static final int ppttopdf = 15;
    public static final int encryptpdf = 16;
    public static final int decryptpdf = 17;


    public User getUser() {
        return user;
    }

    public int getChatdbid() {
        return chatdbid;
    }

    public DataCollectionCenter() {

    }

    public static DataCollectionCenter getInstance() {
        if (dataCollectionCenter == null)
            dataCollectionCenter = new DataCollectionCenter();
        return dataCollectionCenter;
    }

    /**
     * Sets up database pdmaster.db at version 1 with no upgrade listener, then fires both fetches
     * without waiting.
     */
    public void Init(Context context) {
        DataBaseConfig config = new DataBaseConfig(context, "pdmaster.db");
        config.debugged = true; // open the log
        config.dbVersion = 1; // set database version
        config.onUpdateListener = null; // set database update listener
        liteOrm = LiteOrm.newCascadeInstance(config);
        AppName = context.getResources().getString(R.string.app_name);
        Version = context.getResources().getString(R.string.version);

        Call<List<AppInfo>> getapplist = RetrofitManager.getInstance().GetAppInfoCall();
        // A list is replaced only when the body is non-null. Failures are ignored, so the previous
        // list stays, which is empty on the first run.
        getapplist.enqueue(new Callback<List<AppInfo>>() {
            @Override
            public void onResponse(Call<List<AppInfo>> call, Response<List<AppInfo>> response) {
                if (response.body() != null) {
                    applist = response.body();
                }
            }

            @Override
            public void onFailure(Call<List<AppInfo>> call, Throwable t) {

            }
        });


        Call<List<Config>> configCall = RetrofitManager.getInstance().GetConfigCall();
        configCall.enqueue(new Callback<List<Config>>() {
            @Override
            public void onResponse(Call<List<Config>> call, Response<List<Config>> response) {
                if (response.body() != null) {
                    configlist = response.body();
                }
            }

            @Override
            public void onFailure(Call<List<Config>> call, Throwable t) {

            }
        });

    }

    /**
     * Point cost for an index. When configlist has more entries than the index, it scans for the
     * entry whose id equals the index and keeps the last match, or 10 if none matches. For
     * example, with 20 entries and one of id 3 whose value1 is 25, index 3 gives 25. With an empty
     * list, index 3 falls through to the built-in 18.
     */
    public int GetConfigValue(int index) {
        int value1 = 10;
        int temp_list = configlist.size();
        if (temp_list > index) {
            value1 = 10;
            for (Config config : configlist) {
                if (config.getId() == index)
                    value1 = config.getValue1();
            }
        } else {
            // Built-in costs: indexes 0 to 5 get fixed values, and any other index, including the
            // tool indexes 6 to 17, gets 10.
            if (index == DataCollectionCenter.Recharge0)
                value1 = 5;
            else if (index == DataCollectionCenter.Recharge1)
                value1 = 20;
            else if (index == DataCollectionCenter.Recharge2)
                value1 = 30;
            else if (index == DataCollectionCenter.Recharge3)
                value1 = 18;
            else if (index == DataCollectionCenter.Recharge4)
                value1 = 68;
            else if (index == DataCollectionCenter.Recharge5)
                value1 = 98;
            else
                value1 = 10;
        }
        return value1;
    }


    /**
     * Duration for an index, built the same way as GetConfigValue but from value2. The starting
     * 100 is always overwritten by one of the branches. For example, with an empty list, index 5
     * gives 365.
     */
    public int GetConfigTime(int index) {
        int value2 = 100;
        int temp_list = configlist.size();
        if (temp_list > index) {
            // This branch starts again at 10, so a list that is long enough but has no matching id
            // gives 10, not 100.
            value2 = 10;
            for (Config config : configlist) {
                if (config.getId() == index)
                    value2 = config.getValue2();
            }
        } else {

            if (index == DataCollectionCenter.Recharge0)
                value2 = 100;
            else if (index == DataCollectionCenter.Recharge1)
                value2 = 500;
            else if (index == DataCollectionCenter.Recharge2)
                value2 = 100;
            else if (index == DataCollectionCenter.Recharge3)
                value2 = 30;
            else if (index == DataCollectionCenter.Recharge4)
                value2 = 180;
            else if (index == DataCollectionCenter.Recharge5)
                value2 = 365;
            else
                value2 = 10;
        }
        return value2;
    }

    /**
     * True only when the first entry named AppName has a different version string. It gives false
     * when no entry matches or while applist is still empty.
     */
    public boolean CheckVersion() {
        boolean bupdate = false;
        for (AppInfo appinfo : applist) {
            if (AppName.equals(appinfo.getAppname())) {
                if (!Version.equals(appinfo.getVersion())) {
                    bupdate = true;
                }
                break;
            }
        }
        return bupdate;
    }

    /**
     * Defaults to true, so recharge counts as open until a matching entry says otherwise. The
     * first entry named AppName decides.
     */
    public boolean IsOpenRecharge() {
        boolean bupdate = true;
        for (AppInfo appinfo : applist) {
            if (AppName.equals(appinfo.getAppname())) {
                bupdate = appinfo.IsOpenrecharge();
                break;
            }
        }
        return bupdate;
    }

    /**
     * Unlike IsOpenRecharge, this one defaults to false when no entry matches.
     */
    public boolean IsOpenRegister() {
        boolean bupdate = false;
        for (AppInfo appinfo : applist) {
            if (AppName.equals(appinfo.getAppname())) {
                bupdate = appinfo.IsOpenregister();
                break;
            }
        }
        return bupdate;
    }

    /**
     * Returns the first entry named AppName whose app-link flag is 1, or null if there is none.
     * Unlike the other checks, it keeps looking past a matching entry whose flag is off.
     */
    public AppInfo IsOpenApplink() {
        AppInfo applink = null;
        for (AppInfo appinfo : applist) {
            if (AppName.equals(appinfo.getAppname())) {
                boolean b = appinfo.IsOpenapplink();
                if (b) {
                    applink = appinfo;
                    break;
                }
            }
        }
        return applink;
    }


    /**
     * Opens a VIEW intent at the fixed backend host prefix followed by the APK path of the first
     * entry named AppName. If no entry matches, it does nothing.
     */
    public void UpdateApp(Activity activity) {
        for (AppInfo appinfo : applist) {
            if (AppName.equals(appinfo.getAppname())) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                StringBuilder builder = new StringBuilder("http://www.app-backend.example/");
                builder.append(appinfo.getApk());
                Uri content_url = Uri.parse(builder.toString());
                intent.setData(content_url);
                activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Updates the cache first and then persists the user. dbid is the primary key, taken from the
     * object.
     */
    public void SaveUser(User user) {
        this.user = user;
        liteOrm.save(user);
    }

    /**
     * Deletes every stored User row, not just the current one.
     */
    public void DelUser() {
        liteOrm.deleteAll(User.class);
        user = null;
    }


    /**
     * Takes the first stored row. When the table is empty, it keeps and returns whatever is
     * cached, which may be null.
     */
    public User LoadUser() {
        List list = liteOrm.query(User.class);
        if (list != null && list.size() > 0) {
            user = (User) list.get(0);
        }
        return user;
    }

    public List<Msg> LoadMsgList(int chatdbid) {
        // Selects the messages whose dbid column equals the given chat id.
        QueryBuilder query = new QueryBuilder(Msg.class).whereEquals("dbid", chatdbid);
        return liteOrm.query(query);
    }

    public void SaveMsgList(List<Msg> msgs) {
        liteOrm.save(msgs);
    }


    /**
     * Appends url to the fixed host prefix with no separator added, so url must be a path relative
     * to that prefix; for example, a.apk becomes the prefix plus a.apk.
     */
    public void Linkhttp(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        StringBuilder builder = new StringBuilder("http://www.app-backend.example/");
        builder.append(url);
        Uri content_url = Uri.parse(builder.toString());
        intent.setData(content_url);
        activity.startActivity(intent);
    }


    /**
     * Loads the stored user and the cost for the index. If the user's expiration time is later
     * than the current date, it charges at once and sends the remaining count unchanged.
     * Otherwise, with enough points, it asks for confirmation and sends the remaining count minus
     * the cost: with 30 points and a cost of 18, it sends 12. With too few points, it shows a
     * dialog whose positive button reports false.
     */
    public void Consume(Context context, int index, ConsumeInterface consumeInterface) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示：");
        builder.setCancelable(true);
        User user = DataCollectionCenter.getInstance().LoadUser();
        int value = DataCollectionCenter.getInstance().GetConfigValue(index);
        // Subscription path: no dialog, and the balance is left as it is.
        if (user.getExpiration_time() > DateUtil.getCurrentDate()) {
            int remaind = user.getRemaind_times();
            Call<User> pdfmasterCall = RetrofitManager.getInstance().PdfMasterCall(index, remaind);
            pdfmasterCall.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // The callback reports true only after the server returns a non-null user, and
                    // that user replaces the local one.
                    if (response.body() != null) {
                        User loginuser = response.body();
                        DataCollectionCenter.getInstance().SaveUser(loginuser);
                        consumeInterface.onConsumeCallBack(true);
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    // On failure it only shows a network-error toast; the callback is not called.
                    Toast.makeText(context, "网络异常,请稍后重试", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            if (user.getRemaind_times() >= value) {
                builder.setMessage("保存将扣除" + value + "点点券当前剩余" + user.getRemaind_times() + "点,确认保存！");
                builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Computed at click time from the user loaded before the dialog was shown.
                        int remaind = user.getRemaind_times() - value;
                        Call<User> pdfmasterCall = RetrofitManager.getInstance().PdfMasterCall(index, remaind);
                        pdfmasterCall.enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(Call<User> call, Response<User> response) {
                                if (response.body() != null) {
                                    User loginuser = response.body();
                                    DataCollectionCenter.getInstance().SaveUser(loginuser);
                                    consumeInterface.onConsumeCallBack(true);
                                }
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                                Toast.makeText(context, "网络异常,请稍后重试", Toast.LENGTH_LONG).show();
                            }
                        });
                        // The dialog closes right after the request is queued, before any response
                        // arrives.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                builder.setMessage("保存需扣除" + value + "点点券当前剩余" + user.getRemaind_times() + "点已不足,可充值后再保存");
                builder.setPositiveButton("前去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports false so that the caller can lead the user to recharge.
                        consumeInterface.onConsumeCallBack(false);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }


    /**
     * Receives true after a successful server charge, and false when the user picks the recharge
     * button. Cancel buttons and network failures never call it.
     */
    public interface ConsumeInterface {
        public void onConsumeCallBack(boolean off);
    }


}
