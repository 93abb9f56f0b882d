/*
 * Lets the user build an ordered list of PDF paths, either from the system file chooser, whose
 * results arrive with the extra "path", or from the bottom-sheet list that BottomSheetUtils fills
 * through onPopulate. mergeFiles hands at least two paths to MergePdf, which reports back through
 * pdfMergeStarted and pdfMergeEnded. A progress dialog stays up for at least five seconds and is
 * closed by whichever of the timer and the merge finishes last. After a merge, the picked list is
 * locked and the result is previewed. Saving first asks DataCollectionCenter.Consume, then either
 * moves the file under a chosen name or switches to the person page.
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
import com.example.pdfmaster.util.MergePdf;
import com.example.pdfmaster.util.PopulateBottomSheetList;
import com.example.pdfmaster.util.StringUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;

/**
 * Collects PDFs in the order they are picked, merges them into one with MergePdf, previews the
 * result and saves it into the storage folder.
 */
public class MergeFilesFragment extends Fragment implements PopulateBottomSheetList.BottomSheetPopulate, MergeFilesAdapter.OnClickListener, MergePdf.OnPDFMergedInterface, DataCollectionCenter.ConsumeInterface {
    @BindView(R.id.lottie_progress)
    LottieAnimationView mLottieProgress;
    @BindView(R.id.bottom_sheet)
    LinearLayout mLayoutBottomSheet;
    @BindView(R.id.upArrow)
    ImageView mUpArrow;
    @BindView(R.id.recyclerViewFiles)
    RecyclerView mRecyclerViewFiles;
    @BindView(R.id.layout)
    RelativeLayout mLayout;
    @BindView(R.id.selectFile)
    Button mSelectFile;
    @BindView(R.id.mergeFiles)
    Button mMergeFiles;
    @BindView(R.id.saveFile)
    Button mSaveFile;
    @BindView(R.id.selectedFiles)
    RecyclerView mSelectedFiles;
    @BindView(R.id.pdfView)
    PDFView mpdfView;
    /**
     * Set in onAttach, which runs before onCreateView, so every helper built in onCreateView gets
     * the host activity.
     */
    private Activity mActivity;
    private FileUtils mFileUtils;
    private BottomSheetBehavior mSheetBehavior;
    private BottomSheetUtils mBottomSheetUtils;
    private MaterialDialog mMaterialDialog;
    /**
     * Shares mFilePaths with this fragment, so list changes show once notifyDataSetChanged is
     * called.
     */
    private MergeFilesAdapter mSelectedAdapter;
    /**
     * Paths are kept in pick order and given to MergePdf in that order. addFile does not check for
     * duplicates, so a file picked twice appears twice.
     */
    private final ArrayList<String> mFilePaths = new ArrayList<>();
    /**
     * Non-null only between a successful merge and the next resetView. It marks the state "merged,
     * not saved" and tells the timer that the merge is done.
     */
    private String mOutputFilePath;
    /**
     * Set when the five-second timer ends; pdfMergeEnded closes the dialog only if this is already
     * true.
     */
    private boolean mIsCompleteMinAnimation = false;
    private CountDownTimer mCountDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merge_files, container, false);
        ButterKnife.bind(this, view);
        mSheetBehavior = BottomSheetBehavior.from(mLayoutBottomSheet);
        mSheetBehavior.setBottomSheetCallback(new BottomSheetCallback(mUpArrow, isAdded()));
        mLottieProgress.setVisibility(View.VISIBLE);
        mFileUtils = new FileUtils(mActivity);
        // Rows in the picked list do nothing when tapped. Bottom-sheet rows reach onItemClick
        // because populateUtil is given this fragment.
        mSelectedAdapter = new MergeFilesAdapter(mActivity, mFilePaths, path -> {
        });
        mSelectedFiles.setAdapter(mSelectedAdapter);
        mBottomSheetUtils = new BottomSheetUtils(mActivity);
        mBottomSheetUtils.populateBottomSheetWithPDFs(this);
        // Runs last because it uses the adapter, buttons and PDF view set up above.
        resetView();
        return view;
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
        // Cancelled picks and failed copies carry no "path" and are ignored, as are results for
        // other request codes.
        if (data != null && data.getStringExtra("path") != null) {
            if (requestCode == Constants.INTENT_REQUEST_PICK_FILE_CODE) {
                addFile(data.getStringExtra("path"));
            }
        }
    }

    @Override
    public void onItemClick(String path) {
        // The sheet is collapsed before the pick is handled, so the selected list is visible
        // again.
        mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        addFile(path);
    }

    private void addFile(String path) {
        String name = FileUtils.getFileName(path);
        // The check is case-sensitive: "report.pdf" is accepted and "REPORT.PDF" is refused. A
        // null name is let through.
        if (name != null && !name.endsWith(".pdf")) {
            Toast.makeText(getContext(), R.string.need_chose_pdf, Toast.LENGTH_SHORT).show();
            return;
        }
        // A pick after a merge starts a new list.
        if (mOutputFilePath != null) {
            // resetView drops the merged result and the old list before this path is appended, so
            // the new list holds just this one file.
            resetView();
        }
        mFilePaths.add(path);
        mSelectedAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.mergeFiles)
    public void mergeFiles() {
        // With 0 or 1 paths, a toast is shown and no MergePdf is created.
        if (mFilePaths.size() < 2) {
            Toast.makeText(getContext(), R.string.merge_need_two, Toast.LENGTH_SHORT).show();
            return;
        }
        new MergePdf(mFilePaths, StringUtils.getInstance().getDefaultExternalLocation(mActivity, "pdf"), this).execute();
    }

    @Override
    public void pdfMergeStarted() {
        mMaterialDialog = DialogUtils.getInstance().createCustomAnimationDialog(mActivity, "正在合并您的文件,请不要退出");
        mMaterialDialog.show();
        mIsCompleteMinAnimation = false;
        // 动画至少执行5s
        mCountDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                mIsCompleteMinAnimation = true;
                if (mMaterialDialog != null && mMaterialDialog.isShowing() && mOutputFilePath != null) {
                    mMaterialDialog.dismiss();
                    Toast.makeText(getContext(), R.string.merge_sucess, Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

    @Override
    public void pdfMergeEnded(boolean isMerged, String path) {
        // A failure closes the dialog at once without waiting for the timer, and leaves the picked
        // list as it was so the merge can be tried again.
        if (!isMerged) {
            if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                mMaterialDialog.dismiss();
            }
            Toast.makeText(getContext(), R.string.transform_faild, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mMaterialDialog != null && mMaterialDialog.isShowing() && mIsCompleteMinAnimation) {
            mMaterialDialog.dismiss();
            Toast.makeText(getContext(), R.string.merge_sucess, Toast.LENGTH_SHORT).show();
        }
        // Assigned after the dismiss check above. If the timer is still running, its onFinish sees
        // this path later and closes the dialog itself.
        mOutputFilePath = path;
        // The chooser and merge buttons stay off until resetView runs. A bottom-sheet pick still
        // works, and addFile then resets the screen.
        mSelectFile.setEnabled(false);
        mMergeFiles.setEnabled(false);
        mSaveFile.setEnabled(true);
        mpdfView.setVisibility(View.VISIBLE);
        mpdfView.fromFile(new File(path))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .password(null)
                .load();
    }

    @OnClick(R.id.saveFile)
    public void saveFile() {
        // Passes 10 and this; the answer comes back in onConsumeCallBack.
        DataCollectionCenter.getInstance().Consume(getContext(), 10, this);
    }

    @Override
    public void onConsumeCallBack(boolean consume) {
        if (consume) {
            // The dialog starts with a time-based name. save receives the chosen name without the
            // extension and adds ".pdf" itself.
            mFileUtils.openSaveDialog(FileUtils.getFileNameByTime(), ".pdf", this::save);
        } else {
            // A false answer sends the user to PersonFragment instead of saving.
            SwitchToPerson();
        }
    }

    private void save(String fileName) {
        File file = new File(mOutputFilePath);
        if (file.exists() && file.isFile()) {
            // Example: the name "report" gives <default storage>/report.pdf.
            File dstFile = new File(StringUtils.getInstance().getDefaultStorageLocation() + "/" + fileName + ".pdf");
            // renameTo moves the merged file, so on success the temp output is gone. On false
            // nothing is reset, the save button stays on and saving can be retried.
            if (file.renameTo(dstFile)) {
                FileUtils.scanning(mActivity, dstFile);
                Toast.makeText(getContext(), R.string.save_sucess, Toast.LENGTH_SHORT).show();
                resetView();
            } else {
                Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void SwitchToPerson() {
        // The replace commit can throw, for instance after the activity has saved its state. That
        // exception is only printed and the title stays unchanged.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TextView title = getActivity().findViewById(R.id.titlebar_text);
        Fragment fragment = new PersonFragment();
        if (fragmentManager != null) {
            try {
                fragmentManager.beginTransaction().replace(R.id.content, fragment).commit();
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

    public void resetView() {
        // Clears the picks and the merged result, then re-enables choosing and merging. The
        // previous output file is not deleted here.
        mFilePaths.clear();
        mSelectedAdapter.notifyDataSetChanged();
        mOutputFilePath = null;
        mSaveFile.setEnabled(false);
        mSelectFile.setEnabled(true);
        mMergeFiles.setEnabled(true);
        mpdfView.setVisibility(View.GONE);
    }

    @Override
    public void onPopulate(ArrayList<String> pdfFiles) {
        // This fragment is passed as the row listener, so bottom-sheet taps reach onItemClick.
        CommonCodeUtils.getInstance().populateUtil(mActivity, pdfFiles, this, mLayout, mLottieProgress, mRecyclerViewFiles);
    }

    public boolean checkSheetBehaviour() {
        // Returns true only when the sheet was open and has just been closed, telling the caller
        // the event was used. False means nothing changed.
        if (CommonCodeUtils.getInstance().checkSheetBehaviourUtil(mSheetBehavior)) {
            CommonCodeUtils.getInstance().closeBottomSheetUtil(mSheetBehavior);
            return true;
        }
        return false;
    }
}
