/*
 * Lets the user pick a PDF, either from the bottom-sheet list or from a file chooser, and
 * compresses it at once at a quality taken from the seek bar. It then previews the result with its
 * size and, on request, moves it into default storage. A chosen path lands in mPath, AutoCompress
 * hands it to CompressPdf, and CompressPdf reports back through pdfCompressionStarted and
 * pdfCompressionEnded, which fill mOutputFilePath for save. Saving first goes through
 * DataCollectionCenter.Consume: a true answer opens the name dialog, and a false one swaps in
 * PersonFragment. The progress dialog closes only after both the five-second timer and the
 * compression result have arrived.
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
import android.widget.SeekBar;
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
import com.example.pdfmaster.util.CompressPdf;
import com.example.pdfmaster.util.Constants;
import com.example.pdfmaster.util.DialogUtils;
import com.example.pdfmaster.util.FileUtils;
import com.example.pdfmaster.util.PopulateBottomSheetList;
import com.example.pdfmaster.util.StringUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wlf.mediapick.utils.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own listener for the PDF list, list item clicks, compression progress and the
 * consume check, so every asynchronous answer comes back into the methods below.
 */
public class CompressFragment extends Fragment implements PopulateBottomSheetList.BottomSheetPopulate, MergeFilesAdapter.OnClickListener, CompressPdf.OnPDFCompressedInterface, DataCollectionCenter.ConsumeInterface {

    private BottomSheetUtils mBottomSheetUtils;
    private FileUtils mFileUtils;
    private Activity mActivity;
    /**
     * Path of the last compressed output; it is null while a compression runs and is read by save
     * and by the timer.
     */
    private String mOutputFilePath;
    private MaterialDialog mMaterialDialog;
    /**
     * Chosen source file; resetView clears it, so it is only ever set after a reset.
     */
    private String mPath;
    /**
     * Set to (progress+1)*10 by the seek bar and then raised by AutoCompress; it stays 0 until the
     * bar is moved.
     */
    private int  quality;
    /**
     * Set when the five-second timer ends, so that pdfCompressionEnded closes the dialog only
     * after that minimum.
     */
    private boolean mIsCompleteMinAnimation = false;
    private CountDownTimer mCountDownTimer;

    @BindView(R.id.bottom_sheet)
    LinearLayout mLayoutBottomSheet;
    private BottomSheetBehavior mSheetBehavior;
    @BindView(R.id.upArrow)
    ImageView mUpArrow;
    @BindView(R.id.lottie_progress)
    LottieAnimationView mLottieProgress;
    @BindView(R.id.selectFile)
    Button mSelectFile;
    @BindView(R.id.saveFile)
    Button mSaveFile;
    @BindView(R.id.layout)
    RelativeLayout mLayout;
    @BindView(R.id.recyclerViewFiles)
    RecyclerView mRecyclerViewFiles;
    @BindView(R.id.seekBartext)
    TextView mSeekBartext;
    @BindView(R.id.filesize)
    TextView mfilesize;
    @BindView(R.id.pdfView)
    PDFView mpdfView;
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_compresspdf, container, false);
        ButterKnife.bind(this, mView);

        // Initialized bottom sheet
        mSheetBehavior = BottomSheetBehavior.from(mLayoutBottomSheet);
        mSheetBehavior.setBottomSheetCallback(new BottomSheetCallback(mUpArrow, isAdded()));

        mLottieProgress.setVisibility(View.VISIBLE);

        // initialized file utils class
        mFileUtils = new FileUtils(mActivity);

        // populate bottom sheet with pdf files.
        mBottomSheetUtils = new BottomSheetUtils(mActivity);
        // The PDFs found come back through onPopulate, which fills the list and hides the progress
        // animation.
        mBottomSheetUtils.populateBottomSheetWithPDFs(CompressFragment.this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps the bar to 10% steps, so progress 3 gives 40, shown as 40%.
                    quality=(progress+1)*10;
                    mSeekBartext.setText("压缩比:"+String.valueOf(quality)+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Starts with save disabled, the preview hidden and no path chosen.
        resetView();
        return mView;
    }

    // show or hide the pdf list sheet
    @OnClick(R.id.viewFiles)
    void onViewFilesClick() {
        mBottomSheetUtils.showHideSheet(mSheetBehavior);
    }

    /**
     * show file explorer for choosing desired pdf file.
     */
    @OnClick(R.id.selectFile)
    public void showFileChooser() {
        // The pick comes back in onActivityResult under the same request code.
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) throws NullPointerException {
        // Cancelled or empty results are ignored; only an intent carrying a "path" extra starts a
        // compression.
        if (intent != null && intent.getStringExtra("path") != null) {
            if (requestCode == Constants.INTENT_REQUEST_PICK_FILE_CODE) {
                // resetView clears mPath, so it must run before the new path is stored.
                resetView();
                mPath = intent.getStringExtra("path");
                AutoCompress();
            }
        }
    }

    @OnClick(R.id.saveFile)
    public void saveFile() {
        // Saving is gated: DataCollectionCenter answers through onConsumeCallBack on this
        // fragment.
        DataCollectionCenter.getInstance().Consume(getContext(),12,this);
    }

    @Override
    public void onConsumeCallBack(boolean isConsume) {
        if(isConsume){
            // Suggests a time-based name; the name the user confirms goes to save without the
            // extension.
            mFileUtils.openSaveDialog(FileUtils.getFileNameByTime(), ".pdf",filename -> {
                save(filename);
            });
        }else{
            SwitchToPerson();
        }
    }

    private void save(String name) {
        // Moves the compressed file rather than copying it, so after a successful save nothing is
        // left at mOutputFilePath.
        File file = new File(mOutputFilePath);
        if (file.exists() && file.isFile()) {
            File fileTo = new File(StringUtils.getInstance().getDefaultStorageLocation() + "/" + name + ".pdf");
            // If renameTo fails, the output stays where it was and the save button stays enabled
            // for another try.
            if (file.renameTo(fileTo)) {
                FileUtils.scanning(mActivity, fileTo);

                Toast.makeText(getContext(), R.string.save_sucess, Toast.LENGTH_SHORT).show();
                // Re-enables file selection, since pdfCompressionEnded had locked it.
                resetView();
            } else {
                Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void SwitchToPerson(){
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        TextView title = getActivity().findViewById(R.id.titlebar_text);
        PersonFragment mDialog = new PersonFragment();
        if(mFragmentManager != null){
            try {
                // Replaces this fragment in the content container. A failing commit is only
                // logged, and the title then stays.
                mFragmentManager.beginTransaction()
                        .replace(R.id.content,mDialog)
                        .commit();
                title.setText(R.string.person);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateView, save and the dialogs all need an Activity.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onItemClick(String fileName) {
        // Resets before storing the tapped path, for the same reason as in onActivityResult.
        resetView();
        mPath = fileName;
        mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        AutoCompress();
    }

    private void AutoCompress() {
        if (mPath != null) {
            String name = FileUtils.getFileName(mPath);
            // When getFileName returns null, this check is skipped and compression proceeds.
            if (name != null && !name.endsWith(".pdf")) {
                Toast.makeText(getContext(), R.string.need_chose_pdf, Toast.LENGTH_SHORT).show();
                return;
            }
            // Low values are lifted into the range 80..88: an untouched bar gives 0, which becomes
            // 80; 40 becomes 84 and 80 becomes 88, while 90 and 100 pass unchanged. The result is
            // written back to quality, so a later run at 84 stays 84.
            if (quality<=80){
                quality=quality/10+80;
            }
            // Output goes to an external pdf location; save later moves it into default storage.
            String outputFile = StringUtils.getInstance().getDefaultExternalLocation(mActivity, "pdf");
            new CompressPdf(mPath, outputFile, quality, CompressFragment.this).execute();
        } else {
            Toast.makeText(getContext(), R.string.error_path_not_found, Toast.LENGTH_SHORT).show();
            resetView();
        }
    }

    @Override
    public void pdfCompressionStarted() {
        mMaterialDialog = DialogUtils.getInstance().createCustomAnimationDialog(mActivity,"正在压缩您的文件,请不要退出");
        mMaterialDialog.show();
        mIsCompleteMinAnimation = false;
        // Cleared so the timer waits for this compression, not the previous one.
        mOutputFilePath = null;
        // Keeps the dialog up for at least five seconds; the ticks do nothing.
        mCountDownTimer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                mIsCompleteMinAnimation = true;
                // If compression has already finished, the timer closes the dialog; otherwise
                // pdfCompressionEnded does so when the result arrives.
                if (mMaterialDialog != null && mMaterialDialog.isShowing() && mOutputFilePath != null) {
                    mMaterialDialog.dismiss();
                    Toast.makeText(getContext(), R.string.comtress_sucess, Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

    @Override
    public void pdfCompressionEnded(String path, Boolean isCompressed) {
        if (!isCompressed) {
            // The dialog closes at once and nothing is offered for saving.
            if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                mMaterialDialog.dismiss();
            }
            Toast.makeText(getContext(), R.string.transform_faild, Toast.LENGTH_SHORT).show();
            return;
        }
        // Closes only if the timer has already run out; otherwise onFinish closes it, because
        // mOutputFilePath is set just below.
        if (mMaterialDialog != null && mMaterialDialog.isShowing() && mIsCompleteMinAnimation) {
            mMaterialDialog.dismiss();
            Toast.makeText(getContext(), R.string.comtress_sucess, Toast.LENGTH_SHORT).show();
        }
        mOutputFilePath = path;
        // Selection is locked while an output waits to be saved, so only one result is pending at
        // a time.
        mSelectFile.setEnabled(false);
        mSaveFile.setEnabled(true);
        File file = new File(path);
                    mpdfView.setVisibility(View.VISIBLE);
                    mpdfView.fromFile(file)
                            .enableSwipe(true)
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(true)
                            .password(null)
                            .load();
                    // The size label uses the byte count from fis.available(), formatted by
                    // MediaUtils; if the file cannot be opened, the label stays hidden.
                    try (FileInputStream fis = new FileInputStream(file)) {
                        mfilesize.setVisibility(View.VISIBLE);
                        mfilesize.setText("文件大小:"+MediaUtils.formatFileSize(fis.available(),false));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

    }

    /**
     * Returns the screen to the pick state, leaving mOutputFilePath and quality untouched.
     */
    public void resetView() {
        mPath = null;
        mSaveFile.setEnabled(false);
        mSelectFile.setEnabled(true);
        mpdfView.setVisibility(View.GONE);
        mfilesize.setText("文件大小:");
        mfilesize.setVisibility(View.GONE);
    }

    @Override
    public void onPopulate(ArrayList<String> pdfList) {
        // Fills the recycler view with the PDFs and registers this fragment for item clicks.
        CommonCodeUtils.getInstance().populateUtil(mActivity, pdfList, this, mLayout, mLottieProgress, mRecyclerViewFiles);
    }

    // close bottom sheet
    public boolean checkSheetBehaviour() {
        // Returns true only when an open sheet was found and has now been closed, so the caller
        // can treat the event as handled.
        if (CommonCodeUtils.getInstance().checkSheetBehaviourUtil(mSheetBehavior)) {
            CommonCodeUtils.getInstance().closeBottomSheetUtil(mSheetBehavior);
            return true;
        } else return false;
    }
}
