/*
 * Robolectric tests that drive the help chat and the account screen of HomeActivity against a
 * TestBackend that is reset, and a fresh HomeActivity started, before each test. Helpers build
 * message JSON for the backend or for DataCollectionCenter, and read back what the chat shows:
 * bubble side, text and time label, or which menu entries a card makes visible. poll runs
 * DataRequestIntentService.onHandleIntent on its own thread after setting backend.msgs, then waits
 * for a UI condition. The shadow ActivityManager's task and process lists decide whether a polled
 * message is only shown or also notified. The recharge test injects a payment result Message
 * straight into PersonFragment.handleMessage.
 */
package com.example.pdfmaster.fragment;

import static com.example.pdfmaster.TestBackend.open;
import static com.example.pdfmaster.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.example.pdfmaster.R;
import com.example.pdfmaster.TestBackend;
import com.example.pdfmaster.activity.DataRequestIntentService;
import com.example.pdfmaster.activity.HomeActivity;
import com.example.pdfmaster.model.CardView;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.model.Msg;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class ChatAndAccountTest {
    private TestBackend backend;
    private HomeActivity home;

    @Before
    public void setUp() {
        backend = TestBackend.reset();
        home = TestBackend.startHome();
    }

    /**
     * Builds one Msg as JSON; the text goes in unescaped, so it must hold no quotes or
     * backslashes. For example, msg(1, 2, 1, "如何合并", "10:00:00") yields create_time "2020-01-01
     * 10:00:00", and self 1 renders as a right-side bubble.
     */
    private static String msg(int id, int dbid, int self, String text, String time) {
        return "{\"id\":" + id + ",\"dbid\":" + dbid + ",\"msg\":\"" + text + "\",\"self\":" + self
                + ",\"create_time\":\"2020-01-01 " + time + "\"}";
    }

    /**
     * Joins the pieces into one JSON array and parses it with Gson; Arrays.asList gives a
     * fixed-size list.
     */
    private static List<Msg> msgs(String... json) {
        return Arrays.asList(new Gson().fromJson("[" + String.join(",", json) + "]", Msg[].class));
    }

    /**
     * The help fragment's view must already exist, so call this only after open() or once the
     * fragment is shown.
     */
    private static ViewGroup chat(HelpFragment help) {
        return help.getView().findViewById(R.id.ChatScrollViewLayout);
    }

    /** The bubble's text, "<" or ">" for its side, and its time label if shown. */
    private static String bubble(View item) {
        // A chat item holds either a left or a right bubble; finding the left text view decides
        // the side, the text view and which time view to read.
        TextView left = item.findViewById(R.id.left_chat_item_msg);
        TextView text = left != null ? left : item.findViewById(R.id.chat_right_item_msg);
        TextView time = item.findViewById(left != null ? R.id.left_msg_time : R.id.right_msg_time);
        return (left != null ? "<" : ">") + text.getText()
                + (time.getVisibility() == View.VISIBLE ? " " + time.getText() : "");
    }

    /**
     * Returns the indices of the visible entries, concatenated, so "012" means the first three are
     * shown. This reads unambiguously only while the card has at most ten entries.
     */
    private static String shown(View card) {
        ViewGroup items = card.findViewById(R.id.chat_left_auto_Scrol);
        StringBuilder visible = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getVisibility() == View.VISIBLE) visible.append(i);
        }
        return visible.toString();
    }

    /** Runs the polling service on its own thread until the condition holds. */
    private static void poll(String json, BooleanSupplier until) throws InterruptedException {
        // Set before the service starts, so the backend already returns these messages on the
        // service's first request.
        TestBackend.backend.msgs = json;
        DataRequestIntentService service = new DataRequestIntentService();
        // onHandleIntent is called through ReflectionHelpers and on a separate thread, so the main
        // thread stays free for waitFor to run the UI.
        Thread thread = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ClassParameter.from(Intent.class, new Intent())));
        thread.start();
        try {
            // The finally block interrupts and joins the thread even when waitFor fails, so no
            // service thread is left running into the next test.
            waitFor(until);
        } finally {
            thread.interrupt();
            thread.join();
        }
    }

    /**
     * Counts the notifications currently posted, as recorded by the shadow NotificationManager.
     */
    private int notifications() {
        return shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void storedMessagesShowAsBubblesWithTimeLabelsThenTheMenuWhoseQuestionShowsItsAnswer() {
        // Four messages belong to dbid 2 and one to dbid 3; only the dbid 2 ones are expected as
        // bubbles, followed by the menu card.
        DataCollectionCenter.getInstance().SaveMsgList(msgs(msg(1, 2, 1, "如何合并", "10:00:00"),
                msg(2, 2, 0, "点合并PDF", "10:02:00"), msg(3, 2, 0, "还有问题吗", "10:06:00"),
                msg(4, 2, 1, "没有了", "10:09:00"), msg(5, 3, 0, "别人的", "10:30:00")));
        HelpFragment help = open(home, R.id.help);
        ViewGroup chat = chat(help);
        assertEquals(5, chat.getChildCount());
        // The 10:00 and 10:06 messages show a time label cut to hours and minutes, while the 10:02
        // and 10:09 messages show none.
        String[] expected = {">如何合并 10:00", "<点合并PDF", "<还有问题吗 10:06", ">没有了"};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], bubble(chat.getChildAt(i)));
        assertEquals("012", shown(chat.getChildAt(4)));

        // Clicking the first menu entry appends a new card, which shows entries 3, 4 and 5 instead
        // of 0, 1 and 2.
        chat.getChildAt(4).findViewById(R.id.left_auto_msg1).performClick();
        assertEquals(6, chat.getChildCount());
        assertEquals("345", shown(chat.getChildAt(5)));
    }

    @Test
    public void sendPostsANonEmptyInputToSupportAndClearsIt() {
        HelpFragment help = open(home, R.id.help);
        EditText input = help.getView().findViewById(R.id.chat_input);
        View send = help.getView().findViewById(R.id.chat_send_button);
        // This first click with empty input must post nothing; the final count of exactly one
        // putmsg request proves it.
        send.performClick();
        input.setText("你好");
        send.performClick();
        waitFor(() -> input.length() == 0);
        // The sent text and both ids travel as query parameters of the putmsg request.
        HttpUrl url = backend.find("putmsg").getRequestUrl();
        assertEquals("你好", url.queryParameter("msg"));
        assertEquals("2", url.queryParameter("dbid"));
        assertEquals("1", url.queryParameter("chatdbid"));
        assertEquals(1, backend.requests.stream().filter(r -> r.getPath().contains("putmsg")).count());
    }

    @Test
    public void polledMessageAppearsInTheOpenChat_andIsNotifiedOnlyWhenTheAppIsBehind() throws Exception {
        ActivityManager manager = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        // A running task whose top activity is HomeActivity makes the app count as in front, so
        // the first polled message must not be notified.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(home, HomeActivity.class);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        HelpFragment help = open(home, R.id.help);
        // Child 0 is the menu card, so a count of 2 means the polled bubble has been added after
        // it.
        poll("[" + msg(7, 2, 0, "客服来了", "11:00:00") + "]", () -> chat(help).getChildCount() == 2);
        assertEquals("<客服来了 11:00", bubble(chat(help).getChildAt(1)));
        assertEquals(0, notifications());

        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(home.getPackageName(), android.os.Process.myPid(), null);
        // The process is now reported as IMPORTANCE_CACHED, which makes the next polled message
        // post exactly one notification.
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(behind));
        poll("[" + msg(8, 2, 0, "在吗", "11:05:00") + "]", () -> chat(help).getChildCount() == 3);
        assertEquals(1, notifications());
    }

    @Test
    public void polledMessageOnHomeMarksTheHelpCardAndIsKeptForTheChat() throws Exception {
        CardView card = home.findViewById(R.id.help);
        // With the help chat closed, the message instead changes the Home help card's text to
        // "新消息" and posts a notification.
        poll("[" + msg(7, 2, 0, "客服来了", "11:00:00") + "]", () -> "新消息".contentEquals(card.getText().getText()));
        assertEquals(1, notifications());
        // The message is saved under dbid 2, so opening the chat afterwards shows it as the first
        // child, ahead of the menu card.
        waitFor(() -> DataCollectionCenter.getInstance().LoadMsgList(2).size() == 1);
        assertEquals("<客服来了 11:00", bubble(chat(open(home, R.id.help)).getChildAt(0)));
    }

    @Test
    public void accountShowsUserPricesFromConfigAndAppsLinkedByMask() {
        // The user name, the point balance, the prices and the app list are all expected to come
        // from the test backend's data.
        View person = open(home, R.id.persion).getView();
        assertEquals("tester", text(person, R.id.persionname));
        assertEquals("0点券", text(person, R.id.remiand_times));
        assertEquals("￥100", text(person, R.id.Rechargetex0));
        assertEquals("￥105", text(person, R.id.Rechargetex5));
        assertEquals("200点券(消耗使用)", text(person, R.id.RechargeRadio0));
        assertEquals("205天(无限使用)", text(person, R.id.RechargeRadio5));
        // Only the apps at children 1 and 2 are expected to have names, and child 3 is expected to
        // be hidden.
        ViewGroup apps = person.findViewById(R.id.applinklist);
        assertEquals(View.VISIBLE, person.findViewById(R.id.applinklscroll).getVisibility());
        assertEquals("应用二", ((TextView) apps.getChildAt(1)).getText().toString());
        assertEquals("应用四", ((TextView) apps.getChildAt(2)).getText().toString());
        assertEquals(View.GONE, apps.getChildAt(3).getVisibility());
    }

    @Test
    public void rechargeUnpaidShowsFailure_paidRefreshesTheUser() {
        PersonFragment fragment = open(home, R.id.persion);
        View person = fragment.getView();
        // The recharge button swaps the visible layout, from the list to the recharge form.
        person.findViewById(R.id.recharge).performClick();
        assertEquals(View.VISIBLE, person.findViewById(R.id.rechargeLayout).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.listLayout).getVisibility());
        person.findViewById(R.id.RechargeRadio2).performClick();
        person.findViewById(R.id.activatenow).performClick();
        // The payment attempt fails, so the request carries the chosen radio index as type 2 and
        // no user refresh follows.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", backend.find("alipay").getRequestUrl().queryParameter("type"));
        assertNull(backend.find("getuser"));

        // The backend now reports 50 points, which the refresh after a successful payment must
        // pick up.
        backend.remaind = 50;
        Message paid = new Message();
        paid.what = 1;
        // A what of 1 with resultStatus "9000" is the success case; it should toast "支付成功",
        // request the user again and store the new balance of 50.
        paid.obj = Collections.singletonMap("resultStatus", "9000");
        fragment.handleMessage(paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "50点券".equals(text(person, R.id.remiand_times)));
        assertEquals(50, DataCollectionCenter.getInstance().LoadUser().getRemaind_times());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
