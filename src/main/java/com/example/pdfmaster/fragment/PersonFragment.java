/*
 * Shows the signed-in user's account page: name, expiry date and point balance, links to
 * agreement, privacy and help pages, an optional recharge panel and an optional list of linked
 * apps. onCreateView binds the views, creates a main-thread Handler and calls UpdateView, which
 * loads the user and wires every click listener. A purchase flows from the radio group (stored in
 * rechargetype) through PayRequest, which fetches an order string over Retrofit, to PayThread,
 * which runs the Alipay SDK payment off the main thread and posts the result map back to
 * handleMessage. On a success status handleMessage refetches the user by id and refreshes the
 * expiry and balance text.
 */
package com.example.pdfmaster.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.example.pdfmaster.R;
import com.example.pdfmaster.model.AppInfo;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.model.RetrofitManager;
import com.example.pdfmaster.model.User;
import com.example.pdfmaster.util.DateUtil;
import com.example.pdfmaster.util.PayResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Handler.Callback so payment results posted from the worker thread are handled here,
 * on the thread that created mHandler.
 */
public class PersonFragment extends Fragment implements Handler.Callback {
    @BindView(R.id.persionname)
    TextView persionname;
    @BindView(R.id.expiration_time)
    TextView expiration_time;
    @BindView(R.id.remiand_times)
    TextView remiand_times;
    @BindView(R.id.listLayout)
    ConstraintLayout listLayout;
    @BindView(R.id.rechargeLayout)
    ConstraintLayout rechargeLayout;
    @BindView(R.id.useragreement)
    TextView useragreement;
    @BindView(R.id.privacypolicy)
    TextView privacypolicy;
    @BindView(R.id.help)
    TextView help;
    @BindView(R.id.recharge)
    TextView recharge;
    @BindView(R.id.rechargeline)
    ConstraintLayout rechargeline;
    @BindView(R.id.Rechargetex0)
    TextView Rechargetex0;
    @BindView(R.id.Rechargetex1)
    TextView Rechargetex1;
    @BindView(R.id.Rechargetex2)
    TextView Rechargetex2;
    @BindView(R.id.Rechargetex3)
    TextView Rechargetex3;
    @BindView(R.id.Rechargetex4)
    TextView Rechargetex4;
    @BindView(R.id.Rechargetex5)
    TextView Rechargetex5;
    @BindView(R.id.activatenow)
    Button activatenow;
    @BindView(R.id.rechargeRadioGroup)
    RadioGroup rechargeRadioGroup;
    @BindView(R.id.RechargeRadio0)
    RadioButton RechargeRadio0;
    @BindView(R.id.RechargeRadio1)
    RadioButton RechargeRadio1;
    @BindView(R.id.RechargeRadio2)
    RadioButton RechargeRadio2;
    @BindView(R.id.RechargeRadio3)
    RadioButton RechargeRadio3;
    @BindView(R.id.RechargeRadio4)
    RadioButton RechargeRadio4;
    @BindView(R.id.RechargeRadio5)
    RadioButton RechargeRadio5;
    @BindView(R.id.applinklscroll)
    ScrollView applinklscroll;
    @BindView(R.id.applinklist)
    LinearLayout applinklist;
    /**
     * Message.what value that marks a payment result; PayThread sets it and handleMessage matches
     * on it.
     */
    private  static  final  int SDK_PAY_FLAG=1;
    /**
     * Created in onCreateView, which runs on the main thread, so the messages it receives are
     * handled there and may touch the views.
     */
    private Handler mHandler=null;
    /**
     * Set in onAttach; Linkhttp starts its intent through it, so links only work once the fragment
     * has been attached.
     */
    private Activity mActivity;
    /**
     * Loaded by UpdateView and replaced by the server copy after a successful payment;
     * handleMessage reads its database id, so UpdateView must have run first.
     */
    private User user;
    /**
     * Selected package index, 0 to 5, matching the radio buttons and the config indexes used for
     * labels and prices; it is sent unchanged to PayRequest.
     */
    private int rechargetype=0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        mActivity=(Activity)context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_person,container,false);
        ButterKnife.bind(this,view);
        mHandler=new Handler(this);
        // Must come after bind, because UpdateView writes to the bound views.
        UpdateView();
        return view;
    }

    /**
     * Rebuilds the page from the stored user and config and re-registers all listeners; each call
     * resets the page to the list view with the recharge panel hidden.
     */
    public  void  UpdateView()
    {
        user =DataCollectionCenter.getInstance().LoadUser();
        String name=user.getName();
        // Names longer than 32 characters are cut to their first 8: a 40-character name shows only
        // characters 0 to 7, while a 32-character name is shown whole.
        if(user.getName().length()>32)
        {
            name= user.getName().substring(0,8);
        }
        persionname.setText(name);
        expiration_time.setText(DateUtil.getDateToString(user.getExpiration_time()));
        remiand_times.setText(String.valueOf(user.getRemaind_times())+"点券");
        useragreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Linkhttp(getResources().getString(R.string.agreementhtml));
            }
        });
        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Linkhttp(getResources().getString(R.string.privacyhtml));
            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchToHelp();
            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the index here keeps it at 0 even when RechargeRadio0 is already checked
                // and check below fires no change event.
                rechargetype=0;
                rechargeLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                rechargeRadioGroup.check(R.id.RechargeRadio0);
            }
        });
        listLayout.setVisibility(View.VISIBLE);
        rechargeLayout.setVisibility(View.GONE);

        // The recharge entry, labels, prices and buy listener are set up only when the config
        // enables recharge; otherwise the entry and its divider row are hidden.
        if(DataCollectionCenter.getInstance().IsOpenRecharge())
        {
            recharge.setVisibility(View.VISIBLE);
            rechargeline.setVisibility(View.VISIBLE);
            // Indexes 0 to 2 are labelled as point packages and 3 to 5 as day packages;
            // GetConfigTime(i) supplies the amount and GetConfigValue(i) the price for the same i
            // that becomes rechargetype.
            RechargeRadio0.setText(String.valueOf(DataCollectionCenter.getInstance().GetConfigTime(0))+"点券(消耗使用)");
            RechargeRadio1.setText(String.valueOf(DataCollectionCenter.getInstance().GetConfigTime(1))+"点券(消耗使用)");
            RechargeRadio2.setText(String.valueOf(DataCollectionCenter.getInstance().GetConfigTime(2))+"点券(消耗使用)");
            RechargeRadio3.setText(String.valueOf(DataCollectionCenter.getInstance().GetConfigTime(3))+"天(无限使用)");
            RechargeRadio4.setText(String.valueOf(DataCollectionCenter.getInstance().GetConfigTime(4))+"天(无限使用)");
            RechargeRadio5.setText(String.valueOf(DataCollectionCenter.getInstance().GetConfigTime(5))+"天(无限使用)");
            Rechargetex0.setText("￥"+String.valueOf(DataCollectionCenter.getInstance().GetConfigValue(0)));
            Rechargetex1.setText("￥"+String.valueOf(DataCollectionCenter.getInstance().GetConfigValue(1)));
            Rechargetex2.setText("￥"+String.valueOf(DataCollectionCenter.getInstance().GetConfigValue(2)));
            Rechargetex3.setText("￥"+String.valueOf(DataCollectionCenter.getInstance().GetConfigValue(3)));
            Rechargetex4.setText("￥"+String.valueOf(DataCollectionCenter.getInstance().GetConfigValue(4)));
            Rechargetex5.setText("￥"+String.valueOf(DataCollectionCenter.getInstance().GetConfigValue(5)));

            rechargeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps each button id to its package index; any other id falls back to package
                    // 0.
                    switch(checkedId)
                    {
                        case R.id.RechargeRadio0:
                            rechargetype=0;
                            break;
                        case  R.id.RechargeRadio1:
                            rechargetype=1;
                            break;
                        case  R.id.RechargeRadio2:
                            rechargetype=2;
                            break;
                        case  R.id.RechargeRadio3:
                            rechargetype=3;
                            break;
                        case  R.id.RechargeRadio4:
                            rechargetype=4;
                            break;
                        case  R.id.RechargeRadio5:
                            rechargetype=5;
                            break;
                        default:
                            rechargetype=0;
                            break;
                    }
                }
            });

            activatenow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads rechargetype at click time, so the last checked button decides which
                    // order is requested.
                    PayRequest(rechargetype);
                }
            });
        }else{
            recharge.setVisibility(View.GONE);
            rechargeline.setVisibility(View.GONE);
        }
         // A non-null result turns on the linked-apps list; its applinkedid acts as a bit mask
         // selecting entries of applist.
         AppInfo info=DataCollectionCenter.getInstance().IsOpenApplink();
        if(info!=null)
        {
            applinklscroll.setVisibility(View.VISIBLE);
            // Child 0 of applinklist is left as is; children from 1 onward are hidden first so
            // rows filled by an earlier call disappear.
            for (int i=1;i<applinklist.getChildCount();i++)
            {
                applinklist.getChildAt(i).setVisibility(View.GONE);
            }
            int i=1;
            for (AppInfo appInfo:DataCollectionCenter.getInstance().applist)
            {
                // An app is shown only when its id shares a bit with the mask: mask 6 and id 2
                // give 6 & 2 = 2, shown; id 1 gives 6 & 1 = 0, skipped.
                if((info.getApplinkedid() & appInfo.getId()) == 0) continue;
                // Apps beyond the available child rows are dropped, so at most childCount - 1
                // links appear, in applist order.
                if(i>=applinklist.getChildCount())break;
                TextView textView=(TextView) applinklist.getChildAt(i);
                textView.setVisibility(View.VISIBLE);
                textView.setText(appInfo.getAppinfo());
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // appInfo is the per-iteration loop variable captured by the listener, so
                        // each row opens its own app's link.
                        DataCollectionCenter.getInstance().Linkhttp(getActivity(),appInfo.getApk());
                    }
                });
                i++;
            }
        }else{
            applinklscroll.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the content of the activity's content container with a new HelpFragment and updates
     * the title bar text; getActivity is dereferenced, so the fragment must be attached.
     */
    public  void  SwitchToHelp ()
    {
        FragmentManager manager = getActivity().getSupportFragmentManager() ;
        TextView textView=getActivity().findViewById(R.id.titlebar_text);
        HelpFragment helpFragment =new HelpFragment();
        textView.setText(R.string.help);
        if (manager != null){
            // Commit exceptions are caught and only printed, leaving the current page in place.
            try{
                manager.beginTransaction()
                        .replace(R.id.content, helpFragment)
                        .commit();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a page on the fixed documentation site by appending the given relative path to the
     * base URL and starting a VIEW intent for the system to resolve.
     */
    public  void Linkhttp(String html) {
        // 取得外部浏览器的intent
        Intent webIntent = new Intent();
        // intent的动作是查看
        webIntent.setAction("android.intent.action.VIEW");
        // 设置intent的查看的网址，网址以字符串的形式传入
        String url = "http://www.app-docs.example/";
        Uri webUri = Uri.parse(url+html);
        webIntent.setData(webUri);
        // 调用startActivity为指定的intent选择一个合适的activity
        mActivity.startActivity(webIntent);
    }

    /**
     * Asks the server for an order string for package type; Retrofit runs these callbacks on the
     * Android main thread, so toasts can be shown directly. A non-null body starts the payment
     * thread, while a null body or a network failure only shows a toast.
     */
    public  void PayRequest(int type)
    {

        RetrofitManager.getInstance().PayCall(type).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                 if(response.body()!=null)
                 {
                     new PayThread(response.body(),mHandler).start();
                 }else{
                     Toast.makeText(getContext(),"支付成功系统暂时关闭",Toast.LENGTH_LONG).show();
                 }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getContext(),"网络异常,请稍后重试",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Only SDK_PAY_FLAG is handled; any other message falls through to return false.
        switch (message.what)
        {
            case SDK_PAY_FLAG:
                @SuppressWarnings("unchecked")
                PayResult payResult=new PayResult((Map<String,String>)message.obj);
                String resultInfo=payResult.getResult();
                String resultStatus=payResult.getResultStatus();
                // Status "9000" is treated as success; the success toast appears at once while the
                // user refresh is still in flight.
                if(TextUtils.equals(resultStatus,"9000"))
                {
                    // Refetches the account by id so the new expiry and balance come from the
                    // server; a failed refresh is ignored and the old text stays.
                    RetrofitManager.getInstance().GetUserCall(user.getDbid()).enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            user =response.body();
                            if(user!=null)
                            {
                                DataCollectionCenter.getInstance().SaveUser(user);
                                expiration_time.setText(DateUtil.getDateToString(user.getExpiration_time()));
                                remiand_times.setText(String.valueOf(user.getRemaind_times())+"点券");
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {

                        }
                    });

                    Toast.makeText(getContext(),"支付成功",Toast.LENGTH_LONG).show();
                }else {
                    // For this status the SDK's own result text is shown; every other status gets
                    // a generic failure toast.
                    if(TextUtils.equals(resultStatus,"40006"))
                    {
                        Toast.makeText(getContext(),resultInfo,Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getContext(), "支付失败", Toast.LENGTH_LONG).show();
                    }
                }

        }
        // Returning false lets the Handler go on to its own handleMessage as well.
        return  false;
    }

    /**
     * Inner class so it can reach the fragment's activity and handler; each purchase creates one
     * thread for one order.
     */
    class PayThread extends Thread {
        private PayTask alipay=null;
        private String orderInfo=null;
        private Handler handler=null;
        public PayThread(String orderInfo,Handler handler){
            // The PayTask is built on the calling thread from the current activity, before the
            // thread starts.
            alipay=new PayTask(getActivity());
            this.orderInfo=orderInfo;
            this.handler=handler;
        }

        @Override
        public void run() {
            // payV2 blocks until the payment flow finishes, which is why it runs here rather than
            // on the main thread; true asks the SDK to show its loading indicator.
            Map<String,String>result=alipay.payV2(orderInfo,true);
            Message msg =new Message();
            msg.what=SDK_PAY_FLAG;
            msg.obj=result;
            // The result map travels in msg.obj and is cast back to a Map in handleMessage.
            mHandler.sendMessage(msg);
        }
    }
}
