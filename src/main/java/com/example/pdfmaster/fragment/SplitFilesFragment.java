/*
 * Takes one source PDF, from the file chooser (extra "path") or from a bottom-sheet tap, and
 * starts splitting it at once; there is no separate split button. SplitPdf reports through
 * pdfSplitStarted and pdfSplitEnded with the page count and output paths. A progress dialog is
 * held for at least five seconds, as in the merge screen, with mOutputFilePaths as the done
 * marker. Once pages exist, the list is shown and save is enabled. Saving asks
 * DataCollectionCenter.Consume, then renames each page file into the home folder or switches to
 * the person page.
 */
package com.example.pdfmaster.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.example.pdfmaster.R;
import com.example.pdfmaster.adapter.MergeFilesAdapter;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.util.BottomSheetCallback;
import com.example.pdfmaster.util.BottomSheetUtils;
import com.example.pdfmaster.util.CommonCodeUtils;
import com.example.pdfmaster.util.Constants;
import com.example.pdfmaster.util.DialogUtils;
import com.example.pdfmaster.util.FileUtils;
import com.example.pdfmaster.util.PopulateBottomSheetList;
import com.example.pdfmaster.util.SplitPdf;
import com.example.pdfmaster.util.StringUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;

/**
 * Splits one PDF into one file per page with SplitPdf, lists the pages and saves them into the
 * storage folder as <source name>_<page>.pdf.
 */
public class SplitFilesFragment extends Fragment implements
        PopulateBottomSheetList.BottomSheetPopulate,
        MergeFilesAdapter.OnClickListener,
        SplitPdf.OnPDFSplitInterface, DataCollectionCenter.ConsumeInterface {

    @BindView(R.id.lottie_progress)
    LottieAnimationView mLottieProgress;

    @BindView(R.id.bottom_sheet)
    LinearLayout mLayoutBottomSheet;

    @BindView(R.id.upArrow)
    ImageView mUpArrow;

    @BindView(R.id.selectFile)
    Button mSelectFile;

    @BindView(R.id.saveFile)
    Button mSaveFile;

    @BindView(R.id.splitFiles)
    RecyclerView mSplitFiles;

    @BindView(R.id.layout)
    RelativeLayout mLayout;

    @BindView(R.id.recyclerViewFiles)
    RecyclerView mRecyclerViewFiles;

    private Activity mActivity;
    private BottomSheetUtils mBottomSheetUtils;
    private MaterialDialog mMaterialDialog;
    private FileUtils mFileUtils;
    private BottomSheetBehavior mSheetBehavior;

    /**
     * mPath is the source being split. mHomePath is read once when the view is built and is joined
     * to file names with no separator added here.
     */
    private String mPath, mHomePath;
    /**
     * Null from the start of a split until pdfSplitEnded sets it; the timer treats non-null as
     * "split done".
     */
    private ArrayList<String> mOutputFilePaths;
    private boolean mIsCompleteMinAnimation = false;
    private CountDownTimer mCountDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_split_files, container, false);
        ButterKnife.bind(this, viewRoot);

        mSheetBehavior = BottomSheetBehavior.from(mLayoutBottomSheet);
        mSheetBehavior.setBottomSheetCallback(new BottomSheetCallback(mUpArrow, isAdded()));

        mLottieProgress.setVisibility(View.VISIBLE);
        mHomePath = StringUtils.getInstance().getDefaultStorageLocation();
        mFileUtils = new FileUtils(mActivity);

        mBottomSheetUtils = new BottomSheetUtils(mActivity);
        mBottomSheetUtils.populateBottomSheetWithPDFs(this);

        // Starts with no source chosen and save disabled.
        resetView();

        return viewRoot;
    }

    @OnClick(R.id.viewFiles)
    void onViewFilesClick() {
        mBottomSheetUtils.showHideSheet(mSheetBehavior);
    }

    @OnClick(R.id.selectFile)
    public void showFileChooser() {
        startActivityForResult(mFileUtils.getFileChooser(), Constants.INTENT_REQUEST_PICK_FILE_CODE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress timer must not fire once the fragment is gone.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        FileUtils.DeleteTempFile(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws NullPointerException {
        // Cancelled picks and failed copies carry no "path", so the current state is left
        // untouched.
        if (data == null || data.getStringExtra("path") == null) {
            return;
        }
        if (requestCode == Constants.INTENT_REQUEST_PICK_FILE_CODE) {
            // resetView clears mPath, so it must run before mPath is set, not after.
            resetView();
            mPath = data.getStringExtra("path");
            AutoSplit();
        }
    }

    @OnClick(R.id.saveFile)
    public void saveFile() {
        // Passes 11 and this; the answer arrives in onConsumeCallBack.
        DataCollectionCenter.getInstance().Consume(getContext(), 11, this);
    }

    @Override
    public void onConsumeCallBack(boolean flag) {
        if (flag) {
            // mPath still names the split source here, since nothing clears it between
            // pdfSplitEnded and saving.
            String fileNameWithoutExtension = FileUtils.getPdfFileNameWithoutExtension(mPath);

            // mOutputFilePaths is in page order, so page numbers start at 1.
            for (int i = 0; i < mOutputFilePaths.size(); i++) {
                File file = new File(mOutputFilePaths.get(i));
                if (file.exists() && file.isFile()) {
                    // Example: splitting "book.pdf" into three pages moves them to
                    // <home>book_1.pdf, <home>book_2.pdf and <home>book_3.pdf. A page whose file
                    // is missing, or whose rename returns false, is passed over, and the success
                    // toast still shows.
                    File rename = new File(mHomePath + fileNameWithoutExtension + "_" + (i + 1) + ".pdf");
                    if (file.renameTo(rename)) {
                        FileUtils.scanning(mActivity, rename);
                    }
                }
            }
            // mOutputFilePaths keeps the old, now moved, paths until the next split clears it.
            resetView();

            mSplitFiles.setVisibility(View.GONE);

            Toast.makeText(getContext(), R.string.save_sucess, Toast.LENGTH_SHORT).show();
        } else {
            // A false answer sends the user to PersonFragment and leaves the split pages unsaved.
            SwitchToPerson();
        }
    }

    public void SwitchToPerson() {
        //切换到个人页面fragment.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TextView title = getActivity().findViewById(R.id.titlebar_text);
        Fragment fragment1 = new PersonFragment();

        // The commit can throw, for instance after the activity has saved its state. The exception
        // is printed and the title stays as it was.
        if (fragmentManager != null) {
            try {
                fragmentManager.beginTransaction()
                        .replace(R.id.content, fragment1)
                        .commit();
                title.setText(R.string.person);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onItemClick(String filePath) {
        // Same order as onActivityResult: reset, then set the path, then split.
        resetView();
        mPath = filePath;

        mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        AutoSplit();
    }

    private void AutoSplit() {
        // A null path shows an error toast and starts nothing.
        if (mPath == null) {
            Toast.makeText(getContext(), R.string.error_path_not_found, Toast.LENGTH_SHORT).show();
            resetView();
        } else {
            String name = FileUtils.getFileName(mPath);
            // The check is case-sensitive, as in the merge screen. A refused file leaves mPath set
            // but starts no split.
            if (name != null && !name.endsWith(".pdf")) {
                Toast.makeText(getContext(), R.string.need_chose_pdf, Toast.LENGTH_SHORT).show();
            } else {
                // Cleared before the split so that a result from an earlier split cannot make the
                // timer close the new dialog early.
                mOutputFilePaths = null;
                new SplitPdf(mPath, StringUtils.getInstance().getDefaultExternalLocation(mActivity, "pdf"), this).execute();
            }
        }
    }

    /**
     * Resets only the path and the two buttons; the page list and mOutputFilePaths are left as
     * they are.
     */
    public void resetView() {
        mPath = null;
        mSaveFile.setEnabled(false);
        mSelectFile.setEnabled(true);
    }

    @Override
    public void pdfSplitStarted() {
        //启动执行动画
        mMaterialDialog = DialogUtils.getInstance().createCustomAnimationDialog(mActivity, "正在拆分您的文件,请不要退出");
        mMaterialDialog.show();

        mIsCompleteMinAnimation = false;

        //这个计时器保证动画至少执行5s;
        mCountDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                mIsCompleteMinAnimation = true;
                if (mMaterialDialog != null && mMaterialDialog.isShowing() && (mOutputFilePaths != null)) {
                    mMaterialDialog.dismiss();
                    Toast.makeText(getContext(), R.string.split_sucess, Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

    @Override
    public void pdfSplitEnded(int count, ArrayList<String> paths) {
        // A count of 0 counts as failure: the dialog closes at once, and mOutputFilePaths stays
        // null so the pending timer does nothing.
        if (count == 0) {
            if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                mMaterialDialog.dismiss();
            }
            Toast.makeText(getContext(), R.string.transform_faild, Toast.LENGTH_SHORT).show();
            return;
        }
        // If the timer has not finished, the dialog stays up, and onFinish closes it once it sees
        // mOutputFilePaths set below.
        if (mMaterialDialog != null && mMaterialDialog.isShowing() && mIsCompleteMinAnimation) {
            mMaterialDialog.dismiss();
            Toast.makeText(getContext(), R.string.split_sucess, Toast.LENGTH_SHORT).show();
        }

        mSaveFile.setEnabled(true);
        // The chooser button is off until resetView runs; a bottom-sheet tap still starts a new
        // split.
        mSelectFile.setEnabled(false);
        mOutputFilePaths = paths;

        mSplitFiles.setVisibility(View.VISIBLE);

        // updateView is given the count, the paths and false to fill the page list.
        CommonCodeUtils.getInstance().updateView(mActivity, count, mOutputFilePaths, mSplitFiles, false);
    }

    @Override
    public void onPopulate(ArrayList<String> mResultList) {
        CommonCodeUtils.getInstance().populateUtil(mActivity, mResultList, this, mLayout, mLottieProgress, mRecyclerViewFiles);
    }

    public boolean checkSheetBehaviour() {
        // Returns true only when the open sheet has just been closed; false means nothing changed.
        if (CommonCodeUtils.getInstance().checkSheetBehaviourUtil(mSheetBehavior)) {
            CommonCodeUtils.getInstance().closeBottomSheetUtil(mSheetBehavior);
            return true;
        }
        return false;
    }
}
