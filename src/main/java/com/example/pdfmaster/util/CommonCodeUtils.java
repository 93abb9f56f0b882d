/*
 * Holds shared view steps for the conversion fragments behind one lazily created instance. These
 * steps end the loading animation and fill the file list, show newly created files with a count
 * toast, and check or collapse a bottom sheet. None of the methods keeps state between calls, so
 * the single instance can serve every fragment.
 */
package com.example.pdfmaster.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.example.pdfmaster.R;
import com.example.pdfmaster.adapter.MergeFilesAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class CommonCodeUtils {

    /**
     * The holder class is loaded, and INSTANCE built, on the first getInstance call; class
     * initialisation guarantees that happens once even across threads.
     */
    private static class SingletonHolder {
        static final CommonCodeUtils INSTANCE = new CommonCodeUtils();
    }

    public static CommonCodeUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CommonCodeUtils() {
    }

    /**
     * 停止加载动画, 在面板中列出文件; 没有文件时显示"无文件"提示
     */
    public void populateUtil(Activity activity, ArrayList<String> paths,
                             MergeFilesAdapter.OnClickListener listener, RelativeLayout layout,
                             LottieAnimationView animationView, RecyclerView recyclerView) {
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
        // With no paths the RecyclerView gets no adapter and the emptyStatusView inside layout is
        // shown instead; layout must contain that id, or findViewById returns null and this line
        // throws.
        if (paths.isEmpty()) {
            layout.findViewById(R.id.emptyStatusView).setVisibility(View.VISIBLE);
        } else {
            // A fresh LayoutManager and adapter replace any earlier list each time results arrive.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(new MergeFilesAdapter(activity, paths, listener));
        }
    }

    /**
     * 列出生成的文件并提示数量; 最后一个参数调用方都传false, 未使用
     */
    public void updateView(Activity activity, int count, ArrayList<String> paths,
                           RecyclerView recyclerView, boolean unused) {
        Toast.makeText(activity, activity.getString(R.string.created_files_count, count), Toast.LENGTH_SHORT).show();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The item listener does nothing, so tapping a listed output file has no effect in this
        // list.
        recyclerView.setAdapter(new MergeFilesAdapter(activity, paths, path -> {
        }));
    }

    /**
     * Only STATE_EXPANDED counts as open; a sheet that is dragging or settling reports false.
     */
    public boolean checkSheetBehaviourUtil(BottomSheetBehavior sheetBehavior) {
        return sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void closeBottomSheetUtil(BottomSheetBehavior sheetBehavior) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
