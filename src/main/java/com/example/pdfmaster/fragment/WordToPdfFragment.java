package com.example.pdfmaster.fragment;

import com.example.pdfmaster.R;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.util.BottomSheetUtils;
import com.example.pdfmaster.util.Constants;

/**
 * Converts a chosen .doc or .docx file to PDF the way ExcelToPdfFragment converts Excel files; its
 * views are bound through ExcelToPdfFragment_ViewBinding.
 */
public class WordToPdfFragment extends ExcelToPdfFragment {

    public WordToPdfFragment() {
        mLayoutId = R.layout.fragment_word_to_pdf;
        mSearchText = "点击自动搜索Word文档";
        mConsumeIndex = DataCollectionCenter.doctopdf;
        mExtensions = new String[]{Constants.docExtension, Constants.docxExtension};
        mRefusal = R.string.need_chose_doc;
    }

    @Override
    void populate(BottomSheetUtils bottomSheetUtils) {
        bottomSheetUtils.populateBottomSheetWithWordFiles(this);
    }
}
