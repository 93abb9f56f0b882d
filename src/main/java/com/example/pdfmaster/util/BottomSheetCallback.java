/*
 * Registered on a BottomSheetBehavior, it rotates the given arrow ImageView when the sheet
 * settles, and does nothing at all when built with isAdded false.
 */
package com.example.pdfmaster.util;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * 面板展开时箭头朝下, 收起时朝上
 */
public class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    private final ImageView mUpArrow;
    /**
     * Fixed when the callback is made; a fragment that becomes added later does not switch this
     * on.
     */
    private final boolean mIsAdded;

    public BottomSheetCallback(ImageView upArrow, boolean isAdded) {
        mUpArrow = upArrow;
        mIsAdded = isAdded;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // fragment 未添加时不处理
        if (!mIsAdded) {
            return;
        }
        // Dragging, settling and hidden states leave the rotation as it was, so the arrow only
        // turns when the sheet comes to rest expanded or collapsed.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            mUpArrow.setRotation(180);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            mUpArrow.setRotation(0);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
