/*
 * Lets the user pick a PDF from a searched bottom-sheet list or a file chooser, adds a watermark
 * through WatermarkUtils, previews the result and saves it under a chosen name. Both ways of
 * picking reset the view, store mPath and call AutoAddWater, which passes the path to the
 * WatermarkUtils built in onCreateView with this fragment as its listener. OnPDFAddWaterStarted
 * and OnPDFAddWaterSucess share the dialog, mIsCompleteMinAnimation and mOutputFilePath with a
 * 5-second timer, so a successful run closes the dialog only once both have finished. Saving first
 * passes DataCollectionCenter's consume check.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.example.pdfmaster.util.StringUtils;
import com.example.pdfmaster.util.WatermarkUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;

public class WaterToPdfFragment extends Fragment implements PopulateBottomSheetList.BottomSheetPopulate, MergeFilesAdapter.OnClickListener , WatermarkUtils.OnPDFAddWaterInterface, DataCollectionCenter.ConsumeInterface {
    @BindView(R.id.lottie_progress)
    LottieAnimationView mLottieProgress;
    @BindView(R.id.bottom_sheet)
    LinearLayout mLayoutBottomSheet;
    @BindView(R.id.upArrow)
    ImageView mUpArrow;
    @BindView(R.id.recyclerViewFiles)
    RecyclerView mRecyclerViewFiles;
    @BindView(R.id.selectFile)
    Button mSelectFile;
    @BindView(R.id.saveFile)
    Button mSaveFile;
    @BindView(R.id.layout)
    RelativeLayout mLayout;
    @BindView(R.id.pdfView)
    PDFView mpdfView;
    @BindView(R.id.viewFiles)
    TextView mviewFiles;
    /**
     * Set in onAttach, which runs before onCreateView, so the helpers built there get a non-null
     * context.
     */
    private Activity mActivity;
    private FileUtils mFileUtils;
    private BottomSheetBehavior mSheetBehavior;
    /**
     * mPath is the chosen input, cleared by resetView; mOutputFilePath is the watermarked PDF, set
     * on success and read by save and by the timer.
     */
    private String mPath,mOutputFilePath;
    private MaterialDialog mMaterialDialog;
    private BottomSheetUtils mBottomSheetUtils;
    /**
     * True once the current run's timer has finished; together with mOutputFilePath it decides
     * which callback dismisses the dialog.
     */
    private boolean mIsCompleteMinAnimation = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Built with this fragment as listener, whose methods OnPDFAddWaterStarted and
     * OnPDFAddWaterSucess receive its progress.
     */
    private WatermarkUtils mWatermarkUtils;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addwater_to_pdf, container, false);
        ButterKnife.bind(this,view);
        mSheetBehavior = BottomSheetBehavior.from(mLayoutBottomSheet);
        mSheetBehavior.setBottomSheetCallback(new BottomSheetCallback(mUpArrow, isAdded()));
        mLottieProgress.setVisibility(View.VISIBLE);
        mFileUtils = new FileUtils(mActivity);
        mWatermarkUtils = new WatermarkUtils(mActivity,this);
        mBottomSheetUtils = new BottomSheetUtils(mActivity);
        // Starts the PDF search; results arrive through onPopulate, which also takes over
        // mLottieProgress.
        mBottomSheetUtils.populateBottomSheetWithPDFs(this);
        resetView();
        return view;
    }
    @OnClick(R.id.viewFiles)
    void onViewFilesClick(){
        mBottomSheetUtils.showHideSheet(mSheetBehavior);
    }
    @OnClick(R.id.selectFile)
    public void showFileChooser(){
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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
            throws NullPointerException {
        // resultCode is not checked; only a pick result with a non-null "path" extra starts
        // watermarking.
        if (data != null && data.getStringExtra("path") != null) {
            if (requestCode == Constants.INTENT_REQUEST_PICK_FILE_CODE) {
                resetView();
                mPath = data.getStringExtra("path");
                AutoAddWater();
            }
        }
    }
    @OnClick(R.id.saveFile)
    public void saveFile(){
        // Passes this fragment as the ConsumeInterface listener, so onConsumeCallBack handles the
        // outcome.
        DataCollectionCenter.getInstance().Consume(getContext(),9,this);
    }

    @Override
    public void onConsumeCallBack(boolean consume) {
        // True opens the name dialog and saves; false replaces this screen with PersonFragment.
        if (consume) {
            mFileUtils.openSaveDialog(FileUtils.getFileNameByTime(),".pdf", (fileName) -> {
                save(fileName);
            });
        }else {
            SwitchToPerson();
        }
    }
    /**
     * Moves the watermarked file at mOutputFilePath to the default storage location; save is
     * enabled only after OnPDFAddWaterSucess has set that path. Example: "report" gives a target
     * ending in "/report.pdf".
     */
    private void save(String filename){
        final File fm = new File(mOutputFilePath);
        if (fm.exists()&&fm.isFile()) {
            final File dfile =new
                    File(StringUtils
                    .getInstance().getDefaultStorageLocation()
                    +"/"+filename+".pdf");
            // renameTo moves rather than copies, so after success nothing is left at
            // mOutputFilePath.
            if(fm.renameTo(dfile)){
                FileUtils.scanning(mActivity,dfile);
                Toast.makeText(getContext(), R.string.save_sucess, Toast.LENGTH_SHORT).show();
                resetView();
            }else{
                Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }
    public void SwitchToPerson(){
        // The title changes after the commit. A failing commit is only logged, and the title then
        // stays.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TextView Title_text = getActivity().findViewById(R.id.titlebar_text);
        // Replaces whatever fills R.id.content with a new PersonFragment.
        Fragment nextFragment = new PersonFragment();
        if(fragmentManager != null){
            try {
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content, nextFragment)
                        .commit();
                Title_text.setText(R.string.person);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity=(Activity) context;
    }

    @Override
    public void onItemClick(String path) {
        // The previous choice is cleared first, and the sheet collapses before watermarking
        // starts.
        resetView();
        mPath=path;
        mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        AutoAddWater();
    }
    private void AutoAddWater() {
        if (mPath == null) {
            Toast.makeText(getContext(), R.string.error_path_not_found, Toast.LENGTH_SHORT).show();
            resetView();
            return;
        }
        String mime = FileUtils.getFileName(mPath);

        // A null name skips the suffix test and watermarking still runs. The test is
        // case-sensitive, so "doc.PDF" is rejected without a reset, because both callers have
        // already reset the view.
        if (mime != null) {
            if (!mime.endsWith(".pdf")) {
                Toast.makeText(getContext(), R.string.need_chose_pdf, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mWatermarkUtils.setWatermark(mPath);
    }

    @Override
    public void OnPDFAddWaterStarted() {
        mMaterialDialog = DialogUtils.getInstance().createCustomAnimationDialog(mActivity, "正在转换您的文件,请不要退出");
        mMaterialDialog.show();
        mIsCompleteMinAnimation = false;
        // Cleared so the timer waits for this run's output, not the previous one.
        mOutputFilePath = null;
        // Holds the dialog for at least 5000 ms with no-op ticks. Example: a result at 2 s waits
        // for onFinish at 5 s to dismiss it, while a result at 7 s finds the flag set and
        // dismisses the dialog itself.
        mCountDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mIsCompleteMinAnimation = true;
                if (mMaterialDialog != null && mMaterialDialog.isShowing()){
                    // A null path means the watermark run is still going or has failed, and
                    // OnPDFAddWaterSucess then handles the dialog.
                    if (mOutputFilePath != null){
                        mMaterialDialog.dismiss();
                        Toast.makeText(getContext(), R.string.watermark_added, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.start();
    }

    @Override
    public void OnPDFAddWaterSucess(boolean isSucess, String path) {
        if (isSucess){
            if (mMaterialDialog != null && mMaterialDialog.isShowing()){
                // Before the timer ends, the dialog stays open for onFinish, which will see
                // mOutputFilePath set below.
                if (mIsCompleteMinAnimation){
                    mMaterialDialog.dismiss();
                    Toast.makeText(getContext(), R.string.watermark_added, Toast.LENGTH_SHORT).show();
                }
            }
            mOutputFilePath = path;
            // The chooser stays disabled until resetView runs after a save, but the bottom-sheet
            // list still reaches onItemClick.
            mSelectFile.setEnabled(false);
            mSaveFile.setEnabled(true);
            File file = new File(path);
            mpdfView.setVisibility(View.VISIBLE);
            // Shows the watermarked PDF from page 0, with vertical scrolling, double-tap zoom,
            // annotations and no password.
            mpdfView.fromFile(file)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .load();
        }else {
            // The failure toast shows first and the dialog then closes at once; save stays
            // disabled from the callers' earlier resetView.
            Toast.makeText(mActivity,R.string.cannot_add_watermark,Toast.LENGTH_LONG).show();
            if (mMaterialDialog != null && mMaterialDialog.isShowing()){
                mMaterialDialog.dismiss();
            }
        }

    }

    /**
     * mOutputFilePath is left unchanged here; OnPDFAddWaterStarted clears it for the next run.
     */
    public void resetView(){
        mPath = null;
        mSaveFile.setEnabled(false);
        mSelectFile.setEnabled(true);
        mpdfView.setVisibility(View.GONE);
    }

    @Override
    public void onPopulate(ArrayList<String> pdfFiles) {
        // Fills the sheet's list with the found PDF paths and makes this fragment the item click
        // listener.
        CommonCodeUtils.getInstance().populateUtil(mActivity, pdfFiles, this, mLayout, mLottieProgress, mRecyclerViewFiles);
    }

    /**
     * Closes the sheet and returns true when CommonCodeUtils reports that it should close;
     * otherwise returns false.
     */
    public boolean checkSheetBehaviour() {
        if (CommonCodeUtils.getInstance().checkSheetBehaviourUtil(mSheetBehavior)){
            CommonCodeUtils.getInstance().closeBottomSheetUtil(mSheetBehavior);
            return true;
        }
        return false;
    }
}
