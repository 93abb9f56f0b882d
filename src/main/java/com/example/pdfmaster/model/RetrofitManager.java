/*
 * Builds one shared Retrofit client and offers a factory method for each backend action. Each
 * factory creates the matching interface and returns an unsent Call, which the caller enqueues
 * itself. Every endpoint except download picks its action with an s query value. The per-user
 * factories read the dbid of the user cached in DataCollectionCenter, so a user must be saved or
 * loaded first. Callbacks are posted to the main thread.
 */
package com.example.pdfmaster.model;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class RetrofitManager {
    private static volatile RetrofitManager sInstance;
    /**
     * Static, so init builds it once and every instance shares it.
     */
    private static Retrofit mRetrofit;
    // The system property pdfmaster.backend points the app at another backend, e.g. a local stand-in.
    public static final String BASE_URL = System.getProperty("pdfmaster.backend", "https://www.app-backend.example/");

    //获取唯一实例
    public static RetrofitManager getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitManager.class) {
                if (sInstance == null) {
                    // Published only after init, so no other thread sees it without its Retrofit.
                    RetrofitManager manager = new RetrofitManager();
                    manager.init();
                    sInstance = manager;
                }
            }
        }
        return sInstance;
    }

    //获取Retrofit对象
    public static Retrofit getRetrofit() {
        return mRetrofit;
    }

    /**
     * Does nothing if the client already exists. It sets 30-second connect, read and write
     * timeouts.
     */
    public void init() {
        if (mRetrofit == null) {
            final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            OkHttpClient client = httpClient.connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000, TimeUnit.MILLISECONDS)
                    .build();
            //创建Retrofit对象
            mRetrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    // callbacks on the main thread, as Retrofit does on a device, on every host
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .baseUrl(BASE_URL)
                    .build();
        }
    }

    public interface ApiMsg {
        @GET("/")
        Call<List<Msg>> GetMsg(@Query("s") String s, @Query("dbid") int dbid);

        @GET("/")
        Call<Msg> SendMsg(@Query("s") String s, @Query("dbid") int dbid, @Query("chatdbid") int chatdbid, @Query("msg") String strmsg);
    }

    public interface ApiConfig {
        @GET("/")
        Call<List<AppInfo>> getAppInfo(@Query("s") String s);//AppInfo List

        @GET("/")
        Call<List<Config>> getConfig(@Query("s") String s);//Config List
    }

    public interface ApiUser {
        @GET("/")
        Call<User> getUser(@Query("s") String s, @Query("dbid") int dbid);

        // The account and password go in the form body, not in the URL.
        @FormUrlEncoded
        @POST("/")
        Call<User> Login(@Query("s") String s, @Field("acc") String acc, @Field("pwd") String pwd, @Field("mode") String mode);

        @GET("/")
        Call<User> PdfMaster(@Query("s") String s, @Query("dbid") int dbid, @Query("type") int type, @Query("times") int times);
    }

    public interface ApiFile {
        @Multipart
        @POST("/?s=upload")
        Call<JsonObject> upload(@Part("dbid") RequestBody dbid, @Part("filename") RequestBody file, @Part MultipartBody.Part part);

        /**
         * The path has no leading slash, so it resolves against BASE_URL's own path, while the
         * others start with a slash and go to the host root.
         */
        @GET("exportfile/{filename}")
        Call<ResponseBody> download(@Path("filename") String fileName);
    }

    public interface ApiAliPay {
        @POST("/")
        Call<String> Pay(@Query("s") String s, @Query("dbid") int dbid, @Query("type") int type, @Query("app") String app);
    }

    public Call<List<AppInfo>> GetAppInfoCall() {
        Call<List<AppInfo>> call = getRetrofit().create(ApiConfig.class).getAppInfo("getappinfo");
        return call;
    }

    public Call<List<Config>> GetConfigCall() {
        Call<List<Config>> call = getRetrofit().create(ApiConfig.class).getConfig("getpdfmasterconfig");
        return call;
    }

    public Call<User> LoginCall(String acc, String pwd) {
        // Tags the login with the device brand and model plus a fixed app suffix, such as
        // Brand_Model_pdfmaster.
        String mode = Build.BRAND + "_" + Build.MODEL + "_pdfmaster";
        Call<User> call = getRetrofit().create(ApiUser.class).Login("loginpdf", acc, pwd, mode);
        return call;
    }

    public Call<User> GetUserCall(int dbid) {
        Call<User> call = getRetrofit().create(ApiUser.class).getUser("getuser", dbid);
        return call;
    }

    /**
     * type is the operation index and times is the remaining count to store; the cached user's
     * dbid is sent with them.
     */
    public Call<User> PdfMasterCall(int type, int times) {
        Call<User> call = getRetrofit().create(ApiUser.class).PdfMaster("Pdfmaster", DataCollectionCenter.getInstance().getUser().getDbid(), type, times);
        return call;
    }

    public Call<JsonObject> upload(String file, File fileupload) {
        ApiFile fileApi = getRetrofit().create(ApiFile.class);
        // The same name is used both as the upload part's filename and as the separate filename
        // text part; the dbid is sent as a text part.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file, RequestBody.create(MediaType.parse("multipart/form-data"), fileupload));
        Call<JsonObject> call = fileApi.upload(RequestBody.create(MediaType.parse("text/plain"), String.valueOf(DataCollectionCenter.getInstance().getUser().getDbid())), RequestBody.create(MediaType.parse("text/plain"), file), part);
        return call;
    }

    public Call<ResponseBody> downloadPdf(String file) {
        ApiFile fileApi = getRetrofit().create(ApiFile.class);
        Call<ResponseBody> call = fileApi.download(file);
        return call;
    }

    public Call<List<Msg>> GetMsgsCall() {
        ApiMsg api = getRetrofit().create(ApiMsg.class);
        Call<List<Msg>> call = api.GetMsg("getmsg", DataCollectionCenter.getInstance().getUser().getDbid());
        return call;
    }

    public Call<Msg> SendMsgCall(String msg) {
        ApiMsg api = getRetrofit().create(ApiMsg.class);
        // Sends the fixed chat id held by DataCollectionCenter along with the user's dbid.
        Call<Msg> call = api.SendMsg("putmsg", DataCollectionCenter.getInstance().getUser().getDbid(), DataCollectionCenter.getInstance().getChatdbid(), msg);
        return call;
    }

    public Call<String> PayCall(int type) {
        ApiAliPay api = getRetrofit().create(ApiAliPay.class);
        // A POST with every argument in the query string; the body is read as a String.
        Call<String> call = api.Pay("alipay", DataCollectionCenter.getInstance().getUser().getDbid(), type, "pdfmaster");
        return call;
    }

}
