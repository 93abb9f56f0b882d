/*
 * Runs a support chat inside a ScrollView. On creation it loads the stored user and replays that
 * user's saved messages as left or right bubbles. It then appends a menu of canned questions,
 * whose choices append further menus or switch to the person screen. Typed text is posted through
 * RetrofitManager. Every append ends with UpdateScrollView so the newest view is brought into
 * sight. The lasttime field is shared across UpdataMsg calls and decides which bubbles show a time
 * label.
 */
package com.example.pdfmaster.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.pdfmaster.R;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.model.Msg;
import com.example.pdfmaster.model.RetrofitManager;
import com.example.pdfmaster.model.User;
import com.example.pdfmaster.util.DateUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpFragment extends Fragment {
    @BindView(R.id.chat_input)
    EditText chatInput;
    @BindView(R.id.ChatScrollView)
    ScrollView ChatScrollView;
    @BindView(R.id.chat_send_button)
    ImageButton chatSendButton;
    @BindView(R.id.ChatScrollViewLayout)
    LinearLayout ChatScrollViewLayout;
    private Activity mActivity;
    Handler handler = null;
    private User user;
    /**
     * Time of the previous message, in the units DateUtil returns. It is seeded with the current
     * time in onCreateView and overwritten by each UpdataMsg call.
     */
    private long lasttime=0;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host context is an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        ButterKnife.bind(this, view);
        handler=new Handler();
        lasttime= DateUtil.getCurrentDate();
        // LoadUser must return a user here, because its getDbid is read below to select the
        // message history.
        user= DataCollectionCenter.getInstance().LoadUser();
        chatInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false after scheduling the scroll, so the EditText still handles the
                // touch itself, such as taking focus.
                UpdateScrollView();
                return false;
            }
        });
        chatSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input sends nothing. The input is cleared on success and kept on failure,
                // and no bubble is added here.
                if (chatInput.getText().length()>0){
                    RetrofitManager.getInstance().SendMsgCall(chatInput.getText().toString()).enqueue(new Callback<Msg>() {
                        @Override
                        public void onResponse(Call<Msg> call, Response<Msg> response) {
                            // Retrofit calls onResponse for any HTTP reply, error status codes
                            // included, so the text is cleared whenever the server answers at all.
                            chatInput.setText("");
                        }
                        @Override
                        public void onFailure(Call<Msg> call, Throwable t) {
                            Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Clears the shared new-message flag that HomeFragment reads in onViewCreated to relabel
        // its help card.
        FragmentManagement.getInstance().setHasnewmsg(false);
        List<Msg> msgList=DataCollectionCenter.getInstance().LoadMsgList(user.getDbid());
        // Messages go through UpdataMsg in list order, so each time label depends on the gap to
        // its neighbour in this order.
        for (Msg item:msgList){
            UpdataMsg(item);
        }
        // The part-0 menu is appended after the history, so it sits below the last stored message.
        UpdataAutoMsg(0);
        UpdateScrollView();
        return view;
    }
    /**
     * Appends one bubble for msg. A getSelf of 0 picks the left layout and any other value picks
     * the right one. The gap is measured from the previous call's message, or from the fragment's
     * creation time for the first message.
     */
    public void UpdataMsg(Msg msg){
        // The gap is checked in both directions, so out-of-order messages also count. With
        // previoustime 1000 and lasttime 1200 the gap is 200, above 180, and the label shows; with
        // lasttime 1100 the gap is 100 and the label stays hidden.
        long previoustime=lasttime;
        lasttime=DateUtil.getStringToDate(msg.getCreate_time());
        // show the time stamp only when more than three minutes lie between two messages
        boolean flag=lasttime-previoustime>60*3 || previoustime-lasttime>60*3 ;

        if (msg.getSelf()==0){
            View leftView= LayoutInflater.from(getContext()).inflate(R.layout.chat_left_item,null);
            if (flag){
                TextView leftMsgTime=leftView.findViewById(R.id.left_msg_time);
                leftMsgTime.setVisibility(View.VISIBLE);
                // The label shows lasttime, which is this message's own time, not the previous
                // one.
                leftMsgTime.setText(DateUtil.getDateToHourMinString(lasttime));
            }
            TextView leftMsg=leftView.findViewById(R.id.left_chat_item_msg);
            leftMsg.setText(msg.getMsg());
            // Bubbles are only appended in this fragment, so the layout grows with every call.
            ChatScrollViewLayout.addView(leftView);
        }else {
            View rightView= LayoutInflater.from(getContext()).inflate(R.layout.chat_right_item,null);
            if (flag){
                TextView rightMsgTime=rightView.findViewById(R.id.right_msg_time);
                rightMsgTime.setVisibility(View.VISIBLE);
                rightMsgTime.setText(DateUtil.getDateToHourMinString(lasttime));
            }
            TextView rightMsg=rightView.findViewById(R.id.chat_right_item_msg);
            rightMsg.setText(msg.getMsg());
            ChatScrollViewLayout.addView(rightView);
        }
        UpdateScrollView();
    }

    /**
     * Scrolls to the bottom 300 ms later so newly added views are laid out first. Timer runs on
     * its own thread, so the scroll is posted through handler, which is created in onCreateView
     * before any caller. Every call creates a new Timer, which ends its thread once it has fired.
     */
    public void UpdateScrollView() {
        Timer timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                    timer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
            }
        },300);
    }

    /**
     * Appends a fresh canned-reply block on each call, so earlier menus stay visible above it.
     * part picks which children show: 0 shows indexes 0 to 2, 1 shows 3 to 5 and 2 shows 6 and 7,
     * while every other child is hidden. Any other part value leaves the layout's own visibility.
     * Every child of that container must be a TextView, or the cast throws.
     */
    public void UpdataAutoMsg(int part) {
        View leftAutoLayoutView= LayoutInflater.from(getContext()).inflate(R.layout.chat_left_auto_item,null);
        LinearLayout leftAutoView=leftAutoLayoutView.findViewById(R.id.chat_left_auto_Scrol);
        switch(part){
            case 0:
                for (int i=0;i<leftAutoView.getChildCount();i++){
                    TextView t1=(TextView)leftAutoView.getChildAt(i);
                    if (i<=2){
                        t1.setVisibility(View.VISIBLE);
                        // All three visible children get this listener, but only the two ids below
                        // react. Choosing one appends the matching follow-up menu.
                        t1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch(view.getId()){
                                    case R.id.left_auto_msg1:UpdataAutoMsg(1);break;
                                    case R.id.left_auto_msg2:UpdataAutoMsg(2);break;
                                }
                            }
                        });
                    }else {
                        t1.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                for (int i=0;i<leftAutoView.getChildCount();i++){
                    TextView t1=(TextView)leftAutoView.getChildAt(i);
                    if (i>2 && i<=5){
                        t1.setVisibility(View.VISIBLE);
                    }else {
                        t1.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                for (int i=0;i<leftAutoView.getChildCount();i++){
                    TextView t1=(TextView)leftAutoView.getChildAt(i);
                    if (i>5 && i<=7){
                        t1.setVisibility(View.VISIBLE);
                        t1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only left_auto_msg21 reacts, by opening the person screen;
                                // clicks on any other id fall through with no action.
                                switch(view.getId()){
                                    case R.id.left_auto_msg21:SwitchToPerson();break;
                                }
                            }
                        });
                    }else {
                        t1.setVisibility(View.GONE);
                    }
                }
                break;
        }
        ChatScrollViewLayout.addView(leftAutoLayoutView);
        UpdateScrollView();
    }

    /**
     * Swaps the content container to PersonFragment and sets the title bar text. getActivity()
     * must be non-null. A failing commit, such as one made after the state is saved, is printed
     * and leaves the title as it was.
     */
    public void SwitchToPerson()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TextView titleBarText= getActivity().findViewById(R.id.titlebar_text);
        Fragment fragment = new PersonFragment();
        if (fragmentManager != null) {
            try {
                fragmentManager.beginTransaction().replace(R.id.content, fragment).commit();
                titleBarText.setText(R.string.person);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
