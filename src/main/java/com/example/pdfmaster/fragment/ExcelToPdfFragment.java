/*
 * Spreadsheets are picked from a bottom-sheet list or a file chooser; either pick resets the view,
 * stores mPath and calls AutoTransform. AutoTransform shows a progress dialog, starts a 5 s timer
 * and uploads the file; the upload reply names a server file that DownLoad fetches, writes to app
 * storage and loads into the preview. The timer and the download share mIsCompleteMinAnimation and
 * mOutputFilePath, so the dialog closes only once both are done. Saving first runs the
 * DataCollectionCenter consume check, whose callback either opens a save dialog that moves the
 * preview file or switches to PersonFragment.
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
import com.example.pdfmaster.model.RetrofitManager;
import com.example.pdfmaster.util.BottomSheetCallback;
import com.example.pdfmaster.util.BottomSheetUtils;
import com.example.pdfmaster.util.CommonCodeUtils;
import com.example.pdfmaster.util.Constants;
import com.example.pdfmaster.util.DialogUtils;
import com.example.pdfmaster.util.FileUtils;
import com.example.pdfmaster.util.PopulateBottomSheetList;
import com.example.pdfmaster.util.StringUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Converts a chosen .xls or .xlsx file to PDF. It uploads the file, downloads the converted
 * result, previews it, and lets the user save it once the consume check passes. WordToPdfFragment
 * and PPTToPdfFragment convert their own file types the same way.
 */
public class ExcelToPdfFragment extends Fragment implements PopulateBottomSheetList.BottomSheetPopulate, MergeFilesAdapter.OnClickListener, DataCollectionCenter.ConsumeInterface {

    @BindView(R.id.bottom_sheet)
    LinearLayout mLayoutBottomSheet;
    @BindView(R.id.lottie_progress)
    LottieAnimationView mLottieProgress;
    @BindView(R.id.selectFile)
    Button mSelectFile;
    @BindView(R.id.saveFile)
    Button mSaveFile;
    @BindView(R.id.recyclerViewFiles)
    RecyclerView mRecyclerViewFiles;
    @BindView(R.id.upArrow)
    ImageView mUpArrow;
    @BindView(R.id.viewFiles)
    TextView mviewFiles;
    @BindView(R.id.layout)
    RelativeLayout mLayout;
    @BindView(R.id.pdfView)
    PDFView mpdfView;
    /**
     * Set in onAttach, which runs before onCreateView, so FileUtils and BottomSheetUtils are built
     * with a non-null activity.
     */
    private Activity mActivity;
    private BottomSheetBehavior mSheetBehavior;
    private BottomSheetUtils mBottomSheetUtils;
    private FileUtils mFileUtils;
    /**
     * Source file of the pending conversion; resetView clears it, so it has to be assigned after
     * resetView is called.
     */
    private String mPath;
    /**
     * Path of the last downloaded PDF; null from the start of each conversion until DownLoad has
     * written its file, and read by save and by the timer's onFinish.
     */
    private String mOutputFilePath;
    private MaterialDialog mMaterialDialog;
    /**
     * Becomes true when the 5 s timer ends; DownLoad closes the dialog itself only once this is
     * set.
     */
    private boolean mIsCompleteMinAnimation = false;
    private CountDownTimer countDownTimer;
    // WordToPdfFragment and PPTToPdfFragment set these to their own.
    int mLayoutId = R.layout.fragment_excel_to_pdf;
    String mSearchText = "点击自动搜索Excel文档";
    /**
     * Passed unchanged to DataCollectionCenter.Consume when saving.
     */
    int mConsumeIndex = 14;
    /**
     * AutoTransform reads only the first two entries, so the array needs at least two.
     */
    String[] mExtensions = {Constants.eclExtension, Constants.eclxExtension};
    int mRefusal = R.string.need_chose_ecl;

    /**
     * Hands this fragment to BottomSheetUtils as the BottomSheetPopulate receiver, whose
     * onPopulate takes a file list.
     */
    void populate(BottomSheetUtils bottomSheetUtils) {
        bottomSheetUtils.populateBottomSheetWithExcelFiles(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind has to run before any bound field is used; it fills them through
        // ExcelToPdfFragment_ViewBinding.
        View layout = inflater.inflate(mLayoutId, container, false);
        ButterKnife.bind(this, layout);
        this.mSheetBehavior = BottomSheetBehavior.from(mLayoutBottomSheet);
        this.mSheetBehavior.setBottomSheetCallback(new BottomSheetCallback(mUpArrow, isAdded()));
        this.mLottieProgress.setVisibility(View.VISIBLE);
        this.mFileUtils = new FileUtils(mActivity);
        this.mBottomSheetUtils = new BottomSheetUtils(mActivity);
        populate(mBottomSheetUtils);
        mviewFiles.setText(mSearchText);
        // Starts with save disabled, select enabled and the preview hidden.
        resetView();
        return layout;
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
        if (countDownTimer != null) countDownTimer.cancel();
        FileUtils.DeleteTempFile(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws NullPointerException {
        // Any other result, or one without a path extra, is ignored.
        if (data != null) {
            if (data.getStringExtra("path") != null) {
                if (requestCode == Constants.INTENT_REQUEST_PICK_FILE_CODE) {
                    // resetView runs first because it clears mPath; in the other order
                    // AutoTransform would see null and show the path-not-found toast.
                    resetView();
                    mPath = data.getStringExtra("path");
                    AutoTransform();
                }
            }
        }
    }

    @OnClick(R.id.saveFile)
    public void saveFile() {
        // Nothing is saved here; the result comes back through onConsumeCallBack.
        DataCollectionCenter.getInstance().Consume(getContext(), mConsumeIndex, this);
    }

    @Override
    public void onConsumeCallBack(boolean Consumed) {
        if (Consumed) {
            // The suggested name comes from the current time; the chosen name reaches save without
            // an extension, and save appends .pdf.
            mFileUtils.openSaveDialog(FileUtils.getFileNameByTime(), ".pdf", this::save);
        } else {
            SwitchToPerson();
        }
    }

    private void save(String fileName) {
        // Moves rather than copies: renameTo takes the preview file out of app storage and returns
        // false, giving save_fail, when a rename can't reach the destination, such as on another
        // file system. Example: name report gives the default storage location plus /report.pdf.
        File file = new File(mOutputFilePath);
        if (file.exists() && file.isFile()) {
            File dstFile = new File(StringUtils.getInstance().getDefaultStorageLocation() + "/" + fileName + ".pdf");
            if (file.renameTo(dstFile)) {
                FileUtils.scanning(mActivity,dstFile);
                Toast.makeText(getContext(), R.string.save_sucess, Toast.LENGTH_SHORT).show();
                // After the move the source file is gone, so resetView disables the save button
                // and stops a second save of the same file.
                resetView();
            } else {
                Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void SwitchToPerson() {
        // Replaces the content fragment with PersonFragment and retitles the bar. Any exception
        // from the commit is only logged, and the title then stays.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TextView textView = getActivity().findViewById(R.id.titlebar_text);
        Fragment fragment = new PersonFragment();
        if (fragmentManager != null) {
            try {
                fragmentManager.beginTransaction().replace(R.id.content, fragment).commit();
                textView.setText(R.string.person);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onItemClick(String path) {
        // Same order as in onActivityResult: reset first, then store the path.
        resetView();
        mPath = path;
        mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        AutoTransform();
    }

    private void AutoTransform() {
        if (mPath == null) {
            Toast.makeText(getContext(), R.string.error_path_not_found, Toast.LENGTH_SHORT).show();
            resetView();
        } else {
            // Holds the name FileUtils.getFileName returns for mPath, for example book.xlsx; this
            // name is also what upload receives.
            String md5 = FileUtils.getFileName(mPath);
            // A null name passes too; any other name must end with one of the first two
            // mExtensions entries, else only the mRefusal toast shows and nothing is uploaded.
            if (md5 == null || md5.endsWith(mExtensions[0]) || md5.endsWith(mExtensions[1])) {
                mMaterialDialog = DialogUtils.getInstance().createCustomAnimationDialog(mActivity, "正在转换您的文件,请不要退出");
                mMaterialDialog.show();
                // Reset for each conversion so the dialog stays up for the full 5 s again and waits
                // for this conversion's download, not an earlier one.
                mIsCompleteMinAnimation = false;
                mOutputFilePath = null;
                // Runs 5000 ms with unused 1000 ms ticks. Example: file written at 2 s, the dialog
                // stays until onFinish at 5 s closes it; written at 8 s, onFinish at 5 s only sets
                // the flag and DownLoad closes the dialog at 8 s.
                countDownTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        mIsCompleteMinAnimation = true;
                        if (mMaterialDialog != null && mMaterialDialog.isShowing() && mOutputFilePath != null) {
                            mMaterialDialog.dismiss();
                            Toast.makeText(getContext(), R.string.transform_sucess, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                countDownTimer.start();

                // upload gets the file name and the File for mPath; the reply is a JSON object
                // whose file string names the converted file on the server.
                RetrofitManager.getInstance().upload(md5, new File(mPath)).enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A response without a body or without a file name is a failed conversion.
                        if (response.body() != null && response.body().has("file")) {
                            JsonObject data = response.body();
                            String path = data.get("file").getAsString();
                            DownLoad(path);
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Failures close the dialog at once without waiting for the timer; if it
                        // is already closed no toast shows, and the timer's later onFinish then
                        // finds no showing dialog.
                        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                            mMaterialDialog.dismiss();
                            Toast.makeText(getContext(), R.string.transform_faild, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                Toast.makeText(getContext(), mRefusal, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Reads at most 1024 bytes per call until read returns -1, then closes the stream and returns
     * all bytes as one array, so the whole PDF sits in memory. Example: a 2500-byte stream can
     * arrive as 1024, 1024 and 452 bytes.
     */
    public byte[] readInputStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            //  向缓冲区写
            bout.write(buffer, 0, len);
        }
        inputStream.close();

        return bout.toByteArray();
    }

    public void DownLoad(String filename) {
        // The thread only enqueues the call, which runs asynchronously, so the thread ends right
        // after.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RetrofitManager.getInstance().downloadPdf(filename).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An error status has no body.
                        if (response.body() == null) {
                            onFailure(call, null);
                            return;
                        }
                        // The outer catch handles read and other failures, the inner one only a
                        // file that can't be opened for writing; both close the dialog with
                        // transform_faild.
                        try (InputStream in = response.body().byteStream()) {
                            byte[] resp = readInputStream(in);
                            String path = StringUtils.getInstance().getDefaultExternalLocation(mActivity, "pdf");
                            // Stored under a time-based name in the external pdf folder, apart
                            // from the name the user picks when saving.
                            String fileName = FileUtils.getmd5FileNameByTime();
                            File file = new File(path, fileName);
                            try {
                                try (FileOutputStream fos = new FileOutputStream(file)) {
                                    fos.write(resp);
                                }
                                // Closes the dialog only after the 5 s timer has ended; otherwise
                                // onFinish closes it once mOutputFilePath is set below.
                                if (mMaterialDialog != null && mMaterialDialog.isShowing() && mIsCompleteMinAnimation) {
                                    Toast.makeText(getContext(), R.string.transform_sucess, Toast.LENGTH_SHORT).show();
                                    mMaterialDialog.dismiss();
                                }
                                mOutputFilePath = path + fileName;
                                // The select button stays off until a save succeeds or resetView
                                // runs; the bottom-sheet list can still start a new conversion
                                // through onItemClick.
                                mSelectFile.setEnabled(false);
                                mSaveFile.setEnabled(true);
                                mpdfView.setVisibility(View.VISIBLE);
                                // Opens on the first page and with no password.
                                mpdfView.fromFile(file)
                                        .enableSwipe(true) // allows to block changing pages using swipe
                                        .swipeHorizontal(false)
                                        .enableDoubletap(true)
                                        .defaultPage(0)
                                        .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                                        .password(null)
                                        .load();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                                    mMaterialDialog.dismiss();
                                    Toast.makeText(getContext(), R.string.transform_faild, Toast.LENGTH_SHORT).show();
                                }
                            }


                        } catch(Exception e) {
                            e.printStackTrace();
                            if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                                mMaterialDialog.dismiss();
                                Toast.makeText(getContext(), R.string.transform_faild, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                            mMaterialDialog.dismiss();
                            Toast.makeText(getContext(), R.string.transform_faild, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * Leaves mOutputFilePath alone; AutoTransform clears it when the next conversion starts.
     */
    public void resetView() {
        mPath = null;
        mSaveFile.setEnabled(false);
        mSelectFile.setEnabled(true);
        mpdfView.setVisibility(View.GONE);
    }

    @Override
    public void onPopulate(ArrayList<String> files) {
        CommonCodeUtils.getInstance().populateUtil(mActivity, files, this, mLayout, mLottieProgress, mRecyclerViewFiles);
    }

    // BACK PRESSED
    public boolean checkSheetBehaviour() {
        // Returns true only after closing the sheet; FragmentManagement.handleBackPressed then
        // skips its back-stack step, so that press only closes the sheet.
        if (CommonCodeUtils.getInstance().checkSheetBehaviourUtil(mSheetBehavior)) {
            CommonCodeUtils.getInstance().closeBottomSheetUtil(mSheetBehavior);
            return true;
        }
        return false;
    }
}
