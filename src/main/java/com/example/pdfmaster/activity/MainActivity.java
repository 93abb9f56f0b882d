/*
 * Start-up screen that asks once for privacy consent and then logs in. It uses saved credentials
 * if both exist, otherwise a register form or randomly generated credentials. After a login
 * returns a user, it counts down and opens HomeActivity. Control runs from onCreate to
 * CheckPrivacy, then through the agree button to CheckLogin, Login and LoginSucess. State is
 * shared through the "pdmasterconfig" preferences under the keys CheckPrivacy, pdf_acc and
 * pdf_pwd.
 */
package com.example.pdfmaster.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.pdfmaster.R;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.model.RetrofitManager;
import com.example.pdfmaster.model.User;
import com.johnwa.spannabletext.ITextListener;
import com.johnwa.spannabletext.SpannableText;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements ITextListener {

    private ConstraintLayout layoutregister;
    private ConstraintLayout layoutprivacy;
    private TextView textprivacy;
    private Button agree;
    private Button disagree;
    private Button login;
    private EditText username;
    private EditText password;
    private TextView counttime;

    private SharedPreferences sharedPreferences;
    Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // inflated layout.
        setTheme(R.style.AppThemeWhite);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        layoutregister = findViewById(R.id.layout_register);
        layoutprivacy = findViewById(R.id.layout_privacy);
        textprivacy = findViewById(R.id.textprivacy);
        agree = findViewById(R.id.agree);
        disagree = findViewById(R.id.disagree);
        login = findViewById(R.id.login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        counttime = findViewById(R.id.counttime);

        // DataCollectionCenter is initialised before CheckPrivacy runs, because the login path
        // calls IsOpenRegister, SaveUser and LoadUser on it.
        DataCollectionCenter.getInstance().Init(this);
        sharedPreferences = getApplicationContext().getSharedPreferences("pdmasterconfig", MODE_PRIVATE);
        handler = new Handler();

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("CheckPrivacy", true);
                // commit writes synchronously, so the consent flag is stored before CheckLogin
                // runs.
                editor.commit();
                layoutprivacy.setVisibility(View.GONE);
                CheckLogin();
            }
        });

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    Login(username.getText().toString(),password.getText().toString());
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after Login.
                return false;
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login(username.getText().toString(),password.getText().toString());
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // This is called last, after every view field and listener has been set, because both of
        // its branches use them.
        CheckPrivacy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 文字点击回调函数
     *
     * @param content 特定字符串
     */
    @Override
    public void onClickText(String content) {
        // Forwards the clicked content, with this activity as context, to
        // DataCollectionCenter.Linkhttp.
        DataCollectionCenter.getInstance().Linkhttp(this, content);
    }

    public void CheckPrivacy() {
        // The default is false, so on a first launch, or after data is cleared, the consent layout
        // is shown.
        Boolean CheckPrivacy = sharedPreferences.getBoolean("CheckPrivacy", false);
        if (CheckPrivacy == true) {
            CheckLogin();
        } else {
            layoutprivacy.setVisibility(View.VISIBLE);
            SpannableText spannableText = new SpannableText(MainActivity.this, MainActivity.this);
            // Passes the privacy text, two target phrases and two HTML string resources; this
            // activity is the listener, so clicks arrive in onClickText.
            spannableText.setParam(textprivacy.getText().toString(), "《用户协议》",
                    "《隐私政策》", getResources().getString(R.string.agreementhtml),
                    getResources().getString(R.string.privacyhtml));
            spannableText.setTargetStyle(R.color.blue, false);
            spannableText.setTextView(textprivacy);
        }
    }

    public void CheckLogin() {
        String acc = sharedPreferences.getString("pdf_acc",null);
        String pwd = sharedPreferences.getString("pdf_pwd",null);
        // Both values must be saved; if either is missing, IsOpenRegister decides between showing
        // the register form and auto-registering.
        if(acc != null && pwd != null){
            Login(acc,pwd);
        }else{
            if(DataCollectionCenter.getInstance().IsOpenRegister()){
                layoutregister.setVisibility(View.VISIBLE);
            }else{
                autoRegister();
            }
        }
    }

    public void autoRegister(){
        // The account is a full 36-character UUID and the password is the first 8 characters of
        // another UUID. Both lengths fall within 1 to 127, and hex digits and hyphens contain no
        // CJK, so Login accepts them.
        Login(  UUID.randomUUID().toString() , UUID.randomUUID().toString().substring(0,8) );
    }

    public static boolean containsChinese(String str) {
        // The range U+4E00 to U+9FA5 covers the common CJK unified ideographs; find() reports true
        // on a single match anywhere in the string.
        String regex = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    public void Login(String acc, String pwd) {
        if (acc == null || pwd == null) {
            Toast.makeText(MainActivity.this,"请输入正确账号与密码，注册或登陆",Toast.LENGTH_SHORT).show();
            return;
        }

        // Valid lengths are 1 to 127 characters; a 128-character account is rejected.
        if (acc.length() <= 0 || pwd.length() <= 0 || acc.length() >= 128 || pwd.length() >= 128) {
            Toast.makeText(MainActivity.this,"请输入正确账号与密码，注册或登陆",Toast.LENGTH_SHORT).show();
            return;
        }

        if (containsChinese(acc) || containsChinese(pwd)) {
            Toast.makeText(MainActivity.this,"建议不使用中文",Toast.LENGTH_LONG).show();
            return;
        }

        // Credentials are saved before the request is sent, so even after a failed request
        // CheckLogin will retry with them on the next launch.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pdf_acc",acc);
        editor.putString("pdf_pwd",pwd);
        editor.commit();

        Call<User> call = RetrofitManager.getInstance().LoginCall(acc,pwd);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                final User user = response.body();
                // A null body, as Retrofit gives for a non-2xx response, does nothing: no toast
                // and no countdown.
                if(user != null){
                    // Deleting before saving leaves only the user just returned.
                    DataCollectionCenter.getInstance().DelUser();
                    DataCollectionCenter.getInstance().SaveUser(user);
                    LoginSucess();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // A network failure only shows a toast and stays on this screen.
                Exit();
            }
        });
    }

    /**
     * This count is kept apart from the timer's remaining milliseconds and drives the label text.
     */
    private int countTime;
    public void LoginSucess() {
        layoutregister.setVisibility(View.GONE);
        String time = getString(R.string.mainactivity_counttime);
        counttime.setVisibility(View.VISIBLE);
        counttime.setText(time);
        // The string resource must hold an integer, or parseInt throws NumberFormatException. With
        // "3", the timer runs 3000 ms with 1000 ms ticks, and each tick shows the count and then
        // lowers it by one.
        countTime = Integer.parseInt(time);
        (new CountDownTimer(countTime * 1000L, 1000) {
            @Override
            public void onTick(long l) {
                counttime.setText(String.valueOf(countTime));
                countTime--;
            }
            @Override
            public void onFinish() {
                // The user is read back from storage rather than taken from the response; if none
                // is found, the error toast is shown instead of opening HomeActivity.
                User user = DataCollectionCenter.getInstance().LoadUser();
                if (user != null) {
                    final Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // Exit is queued on the handler created in onCreate rather than being called
                    // directly.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Exit();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Only shows a network-error toast; the activity stays open, so the user can try again.
     */
    public void Exit(){
        Toast.makeText(MainActivity.this,"网络异常,请稍后重试",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
