package com.example.pdfmaster.fragment;

import com.example.pdfmaster.R;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.util.BottomSheetUtils;
import com.example.pdfmaster.util.Constants;

/**
 * Converts a chosen .ppt or .pptx file to PDF the way ExcelToPdfFragment converts Excel files; its
 * views are bound through ExcelToPdfFragment_ViewBinding.
 */
public class PPTToPdfFragment extends ExcelToPdfFragment {

    public PPTToPdfFragment() {
        mLayoutId = R.layout.fragment_ppt_to_pdf;
        mSearchText = "点击自动搜索PPT文档";
        mConsumeIndex = DataCollectionCenter.ppttopdf;
        mExtensions = new String[]{Constants.pptExtension, Constants.pptxExtension};
        mRefusal = R.string.need_chose_ppt;
    }

    @Override
    void populate(BottomSheetUtils bottomSheetUtils) {
        bottomSheetUtils.populateBottomSheetWithPPTFiles(this);
    }
}
