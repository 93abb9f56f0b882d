/*
 * Polls the server for messages about once a second on the IntentService worker thread until that
 * thread is interrupted. Each pass enqueues an asynchronous Retrofit call for the message list and
 * then sleeps one second without waiting for the reply. A non-empty list is posted to the
 * FragmentManagement handler, which syncs it to the fragments and then saves it through
 * DataCollectionCenter. Failed calls are ignored.
 */
package com.example.pdfmaster.activity;

import android.app.IntentService;
import android.content.Intent;

import com.example.pdfmaster.fragment.FragmentManagement;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.model.Msg;
import com.example.pdfmaster.model.RetrofitManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataRequestIntentService extends IntentService {
    public DataRequestIntentService() {
        super("HomeIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Thread.interrupted() clears the interrupt flag as it reads it, so the loop stops
            // only on an interrupt seen here or during the sleep.
            while (!Thread.interrupted()) {
                try {
                    Call<List<Msg>> call = RetrofitManager.getInstance().GetMsgsCall();
                    call.enqueue(new Callback<List<Msg>>() {
                        @Override
                        public void onResponse(Call<List<Msg>> call, Response<List<Msg>> response) {
                            if(response.body() != null && response.body().size() > 0){
                                // Both steps run in this order inside one Runnable on the
                                // handler's thread, so the fragments are synced before the list is
                                // saved.
                                FragmentManagement.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragmentManagement.getInstance().SyncMsg(response.body());
                                        DataCollectionCenter.getInstance().SaveMsgList(response.body());
                                    }
                                });

                            }
                        }
                        // A failed poll is dropped, and the next pass one second later tries
                        // again.
                        @Override
                        public void onFailure(Call<List<Msg>> call, Throwable t) {
                        }
                    });
                    // If the thread is interrupted while sleeping, this throws
                    // InterruptedException, which ends the loop through the catch below.
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException ex) {
                    System.out.println(ex);
                    break;
                }
            }
        }
    }
}
