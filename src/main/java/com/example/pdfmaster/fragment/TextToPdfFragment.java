/*
 * Lets the user pick a text file, either from a searched bottom-sheet list or through a file
 * chooser, converts it to a PDF in the background, previews the result and saves it under a chosen
 * name. Both ways of picking call resetView, store mPath and run AutoTransform, which starts a
 * TextToPDFAsync with this fragment as its listener. The creation callbacks share mMaterialDialog,
 * mIsCompleteMinAnimation and mOutputFilePath with a 5-second timer, so a successful run closes
 * the progress dialog only after both the timer and the conversion have finished. Saving first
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
import com.example.pdfmaster.util.TextToPDFAsync;
import com.example.pdfmaster.util.TextToPDFUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;

public class TextToPdfFragment extends Fragment implements PopulateBottomSheetList.BottomSheetPopulate,MergeFilesAdapter.OnClickListener,TextToPDFAsync.OnTextToPDFInterface, DataCollectionCenter.ConsumeInterface {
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
    @BindView(R.id.layout)
    RelativeLayout mLayout;
    @BindView(R.id.recyclerViewFiles)
    RecyclerView mRecyclerViewFiles;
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
     * mPath is the chosen input, cleared by resetView; mOutputFilePath is the converted PDF, set
     * in onPDFCreated and read by save and by the timer.
     */
    private String mPath,mOutputFilePath;
    private MaterialDialog mMaterialDialog;
    private BottomSheetUtils mBottomSheetUtils;
    /**
     * True once the current run's timer has finished; together with mOutputFilePath it decides
     * whether onFinish or onPDFCreated dismisses the dialog.
     */
    private boolean mIsCompleteMinAnimation = false;
    private CountDownTimer mCountDownTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_to_pdf, container, false);
        ButterKnife.bind(this,view);
        mSheetBehavior = BottomSheetBehavior.from(mLayoutBottomSheet);
        // The callback receives mUpArrow and the value isAdded() has at this moment.
        mSheetBehavior.setBottomSheetCallback(new BottomSheetCallback(mUpArrow, isAdded()));
        mLottieProgress.setVisibility(View.VISIBLE);
        mFileUtils = new FileUtils(mActivity);
        mBottomSheetUtils = new BottomSheetUtils(mActivity);
        // Starts the text-file search; results arrive through onPopulate, which also takes over
        // the Lottie animation made visible above.
        mBottomSheetUtils.populateBottomSheetWithTextFiles(this);
        mviewFiles.setText("点击自动搜索TXT文件");
        // Start state: select enabled, save disabled, preview hidden.
        resetView();
        return view;
    }
    @OnClick(R.id.viewFiles)
    void onViewFilesClick(){
        mBottomSheetUtils.showHideSheet(mSheetBehavior);
    }
    @OnClick(R.id.selectFile)
    public void showFileChooser(){
        // The chosen file comes back through onActivityResult under the same request code.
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
        // resultCode is not checked; any pick result with a non-null "path" extra starts a new
        // conversion, and a result without data changes nothing.
        if (data != null && data.getStringExtra("path") != null) {
            if (requestCode == Constants.INTENT_REQUEST_PICK_FILE_CODE) {
                resetView();
                mPath = data.getStringExtra("path");
                AutoTransform();
            }
        }
    }

    @OnClick(R.id.saveFile)
    public void saveFile(){
        // Passes this fragment as the ConsumeInterface listener, so onConsumeCallBack handles the
        // outcome.
        DataCollectionCenter.getInstance().Consume(getContext(),8,this);
    }

    @Override
    public void onConsumeCallBack(boolean consume) {
        // True lets the user name the file, with getFileNameByTime as the default, and saves it;
        // false replaces this screen with PersonFragment.
        if (consume) {
            mFileUtils.openSaveDialog(FileUtils.getFileNameByTime(),".pdf", (fileName) -> {
                save(fileName);
            });
        }else {
            SwitchToPerson();
        }
    }
    /**
     * Moves the converted PDF at mOutputFilePath to the default storage location as filename plus
     * ".pdf". Save is enabled only in onPDFCreated after that path is set. Example: filename "a"
     * gives a target ending in "/a.pdf".
     */
    private void save(String filename){
        final File fm = new File(mOutputFilePath);
        if (fm.exists()&&fm.isFile()) {
            final File dfile =new
                    File(StringUtils
                    .getInstance().getDefaultStorageLocation()
                    +"/"+filename+".pdf");
            // renameTo moves the file rather than copying it, so after success nothing is left at
            // mOutputFilePath; the view then resets so another file can be picked.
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
        // The title is changed after the transaction. If commit() throws, for example after state
        // has been saved, the exception is only logged and the title stays.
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
        // The previous choice and preview are cleared first, and the sheet collapses before
        // conversion starts.
        resetView();
        mPath=path;
        mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        AutoTransform();
    }
    private void AutoTransform() {
        // A null path shows an error and restores the start state.
        if (mPath == null) {
            Toast.makeText(getContext(), R.string.error_path_not_found, Toast.LENGTH_SHORT).show();
            resetView();
            return;
        }
        // Only the suffix of the name is tested. A null name skips the test and conversion still
        // runs, and the test is case-sensitive, so "notes.TXT" is rejected.
        String mime = FileUtils.getFileName(mPath);

        if (mime != null) {
            if (!mime.endsWith(".txt")) {
                Toast.makeText(getContext(), R.string.need_chose_txt, Toast.LENGTH_SHORT).show();
                // Returns without resetView because both callers have already reset the view.
                return;
            }
        }
        // The PDF is first written to this temporary external location; save later moves it to
        // storage.
        String tempOutputPath = StringUtils.getInstance().getDefaultExternalLocation(mActivity, "pdf");
        TextToPDFUtils textToPDFUtils = new TextToPDFUtils(mActivity);
        TextToPDFAsync textToPDFAsync = new TextToPDFAsync(textToPDFUtils,mPath,tempOutputPath,this);
        textToPDFAsync.execute();
    }

    @Override
    public void onPDFCreationStarted() {
        mMaterialDialog = DialogUtils.getInstance().createCustomAnimationDialog(mActivity, "正在转换您的文件,请不要退出");
        mMaterialDialog.show();
        mIsCompleteMinAnimation = false;
        // Cleared so the timer waits for this run's output, not the previous one.
        mOutputFilePath = null;
        // Holds the dialog for at least 5000 ms; the 1000 ms ticks do nothing. Example: a result
        // at 2 s waits for onFinish at 5 s to dismiss the dialog, while a result at 7 s finds the
        // flag already set and dismisses it itself.
        mCountDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mIsCompleteMinAnimation = true;
                if (mMaterialDialog != null && mMaterialDialog.isShowing()){
                    // A null path here means the conversion is still running or has failed, and
                    // onPDFCreated then handles the dialog.
                    if (mOutputFilePath != null){
                        mMaterialDialog.dismiss();
                        Toast.makeText(getContext(), R.string.transform_sucess, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.start();

    }

    @Override
    public void onPDFCreated(boolean pdfCreated, String path) {
        if (!pdfCreated){
            // The dialog closes at once and nothing is offered for saving.
            if (mMaterialDialog != null && mMaterialDialog.isShowing()){
                mMaterialDialog.dismiss();
            }
            Toast.makeText(getContext(), R.string.transform_faild, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mMaterialDialog != null && mMaterialDialog.isShowing()){
            // Before the timer ends, the dialog stays open for onFinish, which will see
            // mOutputFilePath set below.
            if (mIsCompleteMinAnimation){
                mMaterialDialog.dismiss();
                Toast.makeText(getContext(), R.string.transform_sucess, Toast.LENGTH_SHORT).show();
            }
        }
        mOutputFilePath = path;
        // The chooser stays disabled until resetView runs after a save, but the bottom-sheet list
        // still reaches onItemClick.
        mSelectFile.setEnabled(false);
        mSaveFile.setEnabled(true);
        File file = new File(path);
        mpdfView.setVisibility(View.VISIBLE);
        // Shows the new PDF from page 0, with vertical scrolling, double-tap zoom, annotations and
        // no password.
        mpdfView.fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .password(null)
                .load();
    }
    /**
     * mOutputFilePath is left unchanged here; onPDFCreationStarted clears it for the next run.
     */
    public void resetView(){
        mPath = null;
        mSaveFile.setEnabled(false);
        mSelectFile.setEnabled(true);
        mpdfView.setVisibility(View.GONE);
    }

    @Override
    public void onPopulate(ArrayList<String> pdfFiles) {
        // Fills the sheet's list with the found paths and makes this fragment the item click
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
