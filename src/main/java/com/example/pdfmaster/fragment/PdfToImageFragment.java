/*
 * Lets the user pick a PDF, either through a chooser activity or from a bottom-sheet list,
 * converts its pages to images with PdfToImages, and then moves those images into the default
 * storage folder. A pick arrives in onActivityResult or onItemClick, which stores it in mPath and
 * calls AutoCreate to start the conversion. Progress comes back through extractionStart and
 * extractionSucess. The dialog closes only when both the result has arrived and a five second
 * timer has finished, and mOutputFilePaths and mIsCompleteMinAnimation track those two events.
 * Saving asks DataCollectionCenter.Consume first, and its answer in onConsumeCallBack either moves
 * the images or switches to PersonFragment.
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
import com.example.pdfmaster.util.PdfToImages;
import com.example.pdfmaster.util.PopulateBottomSheetList;
import com.example.pdfmaster.util.StringUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;

public class PdfToImageFragment extends Fragment implements
        PopulateBottomSheetList.BottomSheetPopulate,
        MergeFilesAdapter.OnClickListener,
        PdfToImages.OnPDFToImgInterface, DataCollectionCenter.ConsumeInterface {

    @BindView(R.id.lottie_progress)
    LottieAnimationView mLottieProgress;

    @BindView(R.id.bottom_sheet)
    LinearLayout mLayoutBottomSheet;

    @BindView(R.id.upArrow)
    ImageView mUpArrow;

    @BindView(R.id.selectFile)
    Button mSelectImgButton;

    @BindView(R.id.saveImages)
    Button mSaveImgButton;

    @BindView(R.id.pdfToimages_images)
    RecyclerView mCreatedImages;

    @BindView(R.id.layout)
    RelativeLayout mLayout;

    @BindView(R.id.recyclerViewFiles)
    RecyclerView mRecyclerViewFiles;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so FileUtils and
     * BottomSheetUtils are built with a non-null activity there.
     */
    private Activity mActivity;
    private Context mContext;
    private BottomSheetUtils mBottomSheetUtils;
    private MaterialDialog mMaterialDialog;
    private FileUtils mFileUtils;
    private BottomSheetBehavior mSheetBehavior;

    /**
     * mPath is the PDF being converted and is null between picks; mHomePath is the folder that
     * saved images are moved into.
     */
    private String mPath, mHomePath;
    /**
     * Image paths from the last finished conversion; null while a conversion runs, which is how
     * the timer tells that no result has arrived yet.
     */
    private ArrayList<String> mOutputFilePaths;
    /**
     * Turns true when the five second timer finishes; extractionSucess reads it to decide whether
     * it may close the dialog itself.
     */
    private boolean mIsCompleteMinAnimation = false;
    private CountDownTimer mCountDownTimer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_pdf_to_image, container, false);
        ButterKnife.bind(this, viewRoot);

        mSheetBehavior = BottomSheetBehavior.from(mLayoutBottomSheet);
        // isAdded() is read once here and handed to BottomSheetCallback as a plain value.
        mSheetBehavior.setBottomSheetCallback(new BottomSheetCallback(mUpArrow, isAdded()));

        mLottieProgress.setVisibility(View.VISIBLE);
        mHomePath = StringUtils.getInstance().getDefaultStorageLocation();
        mFileUtils = new FileUtils(mActivity);

        mBottomSheetUtils = new BottomSheetUtils(mActivity);
        // The PDF list is delivered back through onPopulate on this fragment.
        mBottomSheetUtils.populateBottomSheetWithPDFs(this);

        // Starts with no path, Save disabled and Select enabled.
        resetView();

        return viewRoot;
    }

    @OnClick(R.id.viewFiles)
    void onViewFilesClick() {
        mBottomSheetUtils.showHideSheet(mSheetBehavior);
    }

    @OnClick(R.id.selectFile)
    public void showFileChooser() {
        // The chosen file comes back in onActivityResult as the "path" string extra.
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
        // A cancelled pick or a result without a path leaves the current state untouched.
        if (data == null || data.getStringExtra("path") == null) {
            return;
        }
        if (requestCode == Constants.INTENT_REQUEST_PICK_FILE_CODE) {
            // resetView clears mPath, so it must run before the new path is stored.
            resetView();
            mPath = data.getStringExtra("path");
            AutoCreate();
        }
    }

    @OnClick(R.id.saveImages)
    public void saveImages() {
        DataCollectionCenter dataCollectionCenter = DataCollectionCenter.getInstance();
        // The answer arrives in onConsumeCallBack with this fragment as the ConsumeInterface;
        // images are moved only when it reports true.
        dataCollectionCenter.Consume(getContext(), 7, this);
    }

    @Override
    public void onConsumeCallBack(boolean flag) {
        if (flag) {
            String fileNameWithoutExtension = FileUtils.getPdfFileNameWithoutExtension(mPath);

            // imgNumber grows only after a successful rename, so moved images are numbered 1, 2, 3
            // without gaps. Paths that no longer exist, such as images already moved by an earlier
            // attempt, are skipped.
            int imgNumber = 1;
            boolean saved = true;
            for (String image : mOutputFilePaths) {
                File file = new File(image);
                if (file.exists() && file.isFile()) {
                    // Example: with fileNameWithoutExtension "report" and three images, the
                    // targets are mHomePath + "/report" + the getFileNameByTime string + "_1.png",
                    // "_2.png" and "_3.png".
                    File rename = new File(mHomePath + "/" + fileNameWithoutExtension + FileUtils.getFileNameByTime() + "_" + imgNumber + ".png");
                    if (file.renameTo(rename)) {
                        FileUtils.scanning(mActivity, rename);
                        imgNumber++;
                    } else {
                        saved = false;
                    }
                }
            }
            if (!saved) {
                // The images not moved stay listed, so saving again retries them.
                Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a full success resets the view, which disables Save and enables Select.
            resetView();

            mCreatedImages.setVisibility(View.GONE);

            Toast.makeText(getContext(), R.string.save_sucess, Toast.LENGTH_SHORT).show();
        } else {
            // A false answer from Consume opens the person page instead of saving.
            SwitchToPerson();
        }
    }

    public void SwitchToPerson() {
        //切换到个人页面fragment.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TextView title = getActivity().findViewById(R.id.titlebar_text);
        Fragment fragment1 = new PersonFragment();

        // commit can throw, for instance after the activity has saved its state. The exception is
        // only printed, and the title then stays.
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
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        mContext = context;
    }


    @Override
    public void onItemClick(String filePath) {
        // A pick from the sheet follows the same path as the chooser: clear the state, store the
        // path, collapse the sheet, then convert.
        resetView();
        mPath = filePath;

        mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        AutoCreate();
    }

    private void AutoCreate() {
        if (mPath == null) {
            Toast.makeText(getContext(), R.string.error_path_not_found, Toast.LENGTH_SHORT).show();
            resetView();
        } else {
            String name = FileUtils.getFileName(mPath);
            // The check is case-sensitive, so "a.PDF" is rejected, while a null name is not
            // rejected and goes on to the conversion.
            if (name != null && !name.endsWith(".pdf")) {
                Toast.makeText(getContext(), R.string.need_chose_pdf, Toast.LENGTH_SHORT).show();
            } else {
                // Cleared before the task starts, so results from an earlier conversion cannot let
                // the timer close the new dialog.
                mOutputFilePaths = null;
                // PdfToImages reports back through extractionStart and extractionSucess on this
                // fragment.
                new PdfToImages(mContext, mPath, this).execute();
            }
        }
    }

    /**
     * Runs before each new conversion and after a successful save; it leaves mOutputFilePaths and
     * the image list as they are.
     */
    public void resetView() {
        mPath = null;
        mSaveImgButton.setEnabled(false);
        mSelectImgButton.setEnabled(true);
    }

    @Override
    public void extractionStart() {
        //启动执行动画
        mMaterialDialog = DialogUtils.getInstance().createCustomAnimationDialog(mActivity, "正在转换您的文件,请不要退出");
        mMaterialDialog.show();

        mIsCompleteMinAnimation = false;

        //这个计时器保证动画至少执行5s;
        mCountDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                //动画最短时间已结束
                mIsCompleteMinAnimation = true;

                //转换结果已经返回，则在此关闭对话框。
                if (mMaterialDialog != null && mMaterialDialog.isShowing() && (mOutputFilePaths != null)) {
                    mMaterialDialog.dismiss();
                    Toast.makeText(getContext(), R.string.transform_sucess, Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

    @Override
    public void extractionSucess(int count, ArrayList<String> imagePathList) {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            // Example: a result after 2 s leaves the dialog up until the timer fires at 5 s; a
            // result after 8 s finds the flag already set and closes the dialog here.
            if (mIsCompleteMinAnimation) {
                mMaterialDialog.dismiss();
                Toast.makeText(getContext(), R.string.transform_sucess, Toast.LENGTH_SHORT).show();
            }
        }

        // From here Save is enabled and Select disabled until resetView, although a new file can
        // still be picked from the bottom sheet.
        mSaveImgButton.setEnabled(true);
        mSelectImgButton.setEnabled(false);
        // Once this is set, a timer that is still running closes the dialog when it finishes.
        mOutputFilePaths = imagePathList;

        mCreatedImages.setVisibility(View.VISIBLE);

        CommonCodeUtils.getInstance().updateView(mActivity, count, mOutputFilePaths, mCreatedImages, false);
    }

    @Override
    public void onPopulate(ArrayList<String> mResultList) {
        // CommonCodeUtils fills mRecyclerViewFiles with the found PDFs, passing this fragment,
        // whose onItemClick handles a chosen entry.
        CommonCodeUtils.getInstance().populateUtil(mActivity, mResultList, this, mLayout, mLottieProgress, mRecyclerViewFiles);
    }

    public boolean checkSheetBehaviour() {
        // Returns true after closing the sheet when checkSheetBehaviourUtil accepts its state,
        // otherwise returns false and changes nothing.
        if (CommonCodeUtils.getInstance().checkSheetBehaviourUtil(mSheetBehavior)) {
            CommonCodeUtils.getInstance().closeBottomSheetUtil(mSheetBehavior);
            return true;
        }
        return false;
    }

}
