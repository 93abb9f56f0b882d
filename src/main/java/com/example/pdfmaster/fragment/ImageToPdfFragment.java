/*
 * Lets the user pick images, turns them into one PDF in a temporary location, previews it, and
 * moves it into default storage after DataCollectionCenter's consume check passes. Picking runs
 * from startAddingImages through selectImages to MediaPicker; onActivityResult fills the static
 * mImagesUri and calls AutoCreate, which runs CreatePdf with this fragment as its listener.
 * CreatePdf reports back through onPDFCreateStarted and onPDFCreatedSucess, which share mPath, the
 * progress dialog and mIsCompleteMinAnimation with a 5-second timer so the dialog stays up at
 * least that long. Saving calls Consume, and its callback either opens a file-name dialog that
 * leads to save or replaces the screen with PersonFragment.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.pdfmaster.R;
import com.example.pdfmaster.model.DataCollectionCenter;
import com.example.pdfmaster.util.Constants;
import com.example.pdfmaster.util.CreatePdf;
import com.example.pdfmaster.util.DialogUtils;
import com.example.pdfmaster.util.FileUtils;
import com.example.pdfmaster.util.StringUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.wlf.mediapick.MediaPicker;
import com.wlf.mediapick.entity.MediaEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * Listens both to CreatePdf progress and to DataCollectionCenter consume results; the three bound
 * view fields are filled by ImageToPdfFragment_ViewBinding during ButterKnife.bind in
 * onCreateView.
 */
public class ImageToPdfFragment extends Fragment implements CreatePdf.OnPDFCreatedInterface,
        DataCollectionCenter.ConsumeInterface {
    //实例化两个按钮，一个实现添加图片，一个实现保存
    @BindView(R.id.addImages)
    Button maddImages;
    @BindView(R.id.pdfSave)
    Button mSavePdf;
    @BindView(R.id.pdfView)
    PDFView mpdfView;
    //图片地址集合,用于!记录图片的地址!
    public static ArrayList<String> mImagesUri = new ArrayList<>();
    //当前的Activity
    private Activity mActivity;
    //添加图片按钮已点击时为true,防止重复打开图片选择
    private boolean mIsButtonAlreadyClicked = false;
    //定义时间锁
    private boolean mIsCompleteMinAnimation = false;
    /**
     * A new timer is created on each onPDFCreateStarted, and onDestroy cancels only the latest
     * one.
     */
    private CountDownTimer mCountDownTimer;
    //文件保存的路径
    private String mPath;
    //文件工具类
    private FileUtils mFileUtils;
    /**
     * On success, whichever finishes later, the timer or onPDFCreatedSucess, dismisses this
     * dialog.
     */
    private MaterialDialog mMaterialDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity; mActivity is
        // later handed to FileUtils, the dialog and the temporary path lookup.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images_to_pdf, container, false);

        // Binding must come before resetValues, which uses mpdfView and both buttons; reversing
        // the two would reach null fields.
        ButterKnife.bind(this, view);

        mFileUtils = new FileUtils(mActivity);
        //打开界面之后,缓存图片地址的集合置0,界面复位,准备第一次的图片文件添加
        resetValues();
        return view;
    }

    //添加图片
    @OnClick(R.id.addImages)
    void startAddingImages() {
        // The flag blocks a second picker launch until onActivityResult clears it again.
        if (!mIsButtonAlreadyClicked) {
            selectImages();
            mIsButtonAlreadyClicked = true;
        }
    }

    @OnClick(R.id.pdfSave)
    void pdfSaveClicked() {
        // The answer arrives in onConsumeCallBack, because this fragment is passed as the
        // listener.
        DataCollectionCenter.getInstance()
                .Consume(getContext(), 6, this);
    }

    //重写consume的消费函数，如果消费满足的话跳转到save()函数
    @Override
    public void onConsumeCallBack(boolean ResultsOfConsume) {
        // true opens a name dialog prefilled with a time-based name and ending in save; false
        // sends the user to PersonFragment.
        if (ResultsOfConsume) {
            //下面这里 开始保存打印
            mFileUtils.openSaveDialog(FileUtils.getFileNameByTime(), ".pdf",
                    new FileUtils.OnSaveFileListener() {
                        @Override
                        public void onSaveFile(String filename) {
                            //在监听到filename文件名时进行保存
                            save(filename);
                        }
                    });

        } else {
            SwitchToPerson();
        }

    }

    //跳转到个人Fragment的函数
    public void SwitchToPerson() {
        FragmentManager FragManager = getActivity().getSupportFragmentManager();
        TextView FragTitle = getActivity().findViewById(R.id.titlebar_text);
        PersonFragment pf = new PersonFragment();

        // The title changes only after the commit below succeeds.
        if (FragManager != null) {
            try {
                FragManager.beginTransaction().replace(R.id.content, pf).commit();
                FragTitle.setText(R.string.person);
            } catch (Exception e) {
                // On failure the exception is only printed and the screen stays on this fragment.
                e.printStackTrace();
            }
        }
    }

    //保存为pdf文件，
    private void save(String filename) {
        // mPath holds the temporary PDF from the last successful creation; the save button is
        // enabled only after onPDFCreatedSucess sets it, and new File(null) would throw
        // NullPointerException.
        File src = new File(mPath);
        if (src.exists() && src.isFile()) {
            // The name from the dialog gets ".pdf" appended here, so entering report gives
            // <default storage>/report.pdf.
            File dst = new File(StringUtils.getInstance().getDefaultStorageLocation() + "/"
                    + filename + ".pdf");
            // renameTo moves the temporary file instead of copying it, and it reports failure by
            // returning false rather than throwing, for example when the target cannot be written
            // or lies on another file system.
            if (src.renameTo(dst)) {
                FileUtils.scanning(mActivity, dst);
                //保存完成后提示用户
                Toast.makeText(getContext(), R.string.save_sucess, Toast.LENGTH_SHORT).show();
                //保存完成后将来显示的窗口复位,方便用户再次使用此功能
                resetValues();
            } else {
                //保存失败
                Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            //图片临时文件不存在或不是文件,保存失败
            Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    //进入图片选择后,结束后的自动创建解决方法,点击此函数,ImagesUri已经获得图片的路径并返回制mPDF文件
    public void AutoCreate() {
        // Clearing mPath first makes the timer treat the PDF as not ready until the new
        // onPDFCreatedSucess assigns it.
        mPath = null;
        // The PDF is written to an external "pdf" location and reaches default storage only when
        // the user saves.
        String path_tmp = StringUtils.getInstance().getDefaultExternalLocation(mActivity, "pdf");
        // execute runs the conversion and calls onPDFCreateStarted and then onPDFCreatedSucess on
        // this fragment.
        new CreatePdf(mImagesUri, path_tmp, this).execute();
    }

    //定义的一些其他的实现流程
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress timer must not fire once the fragment is gone.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        //临时文件目录下会生成临时文件,现在删除掉!
        FileUtils.DeleteTempFile(mActivity);
    }

    //生成pdf文件,首先显示文件的生成动画,一边等待图片的转换
    @Override
    public void onPDFCreateStarted() {
        mMaterialDialog = DialogUtils.getInstance()
                .createCustomAnimationDialog(mActivity, "正在转换您的文件,请不要退出");
        mMaterialDialog.show();
        // Resetting stops a finished timer from an earlier run from letting onPDFCreatedSucess
        // dismiss the new dialog early.
        mIsCompleteMinAnimation = false;
        //等待图片的转换,设置一个5秒的倒计时,实例化一个CountDownTimer
        mCountDownTimer = new CountDownTimer(5000, 1000) {
            // Ticks do nothing; only the end of the 5 seconds matters.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                //生成动画完成!
                mIsCompleteMinAnimation = true;
                //判断对话框是否显示,是否已经生成了pdf文件,如果文件已经生成,这关闭动画,提示用户,文件转换完成
                if (mMaterialDialog != null)
                    if (mMaterialDialog.isShowing()) {
                        // If the PDF is still being built, the dialog stays open here, and because
                        // the flag is now true onPDFCreatedSucess closes it later. Example:
                        // creation ends at 7 s, the timer at 5 s only sets the flag, and the
                        // callback at 7 s dismisses.
                        if (mPath != null) {
                            mMaterialDialog.dismiss();
                            //提示用户
                            Toast.makeText(getContext(), R.string.transform_sucess, Toast.LENGTH_SHORT).show();
                        }
                    }
            }
        }.start();
    }

    /*
      pdf文件生成结束后的回调函数
     */
    @Override
    public void onPDFCreatedSucess(boolean isCreated, String mPath) {
        //生成pdf文件对话框显示中
        if (mMaterialDialog != null) {
            // This is checked before mPath is assigned below. If creation beats the timer, the
            // timer does the dismissal. A failure is handled below.
            if (isCreated && mMaterialDialog.isShowing() && mIsCompleteMinAnimation) {
                mMaterialDialog.dismiss();
                //提示用户
                Toast.makeText(getContext(), R.string.transform_sucess, Toast.LENGTH_SHORT).show();
            }
        }
        //判断pdf文件是否生成了
        if (isCreated) {
            //pdf文件生成后添加按钮不可用
            maddImages.setEnabled(false);
            //一个按钮可以用来进行保存
            mSavePdf.setEnabled(true);
            // Assigns the field, not the parameter of the same name; save and the timer read the
            // field.
            this.mPath = mPath;
            File fPath = new File(mPath);
            //获得路径后,向mpdfView设置转换获得的文件
            mpdfView.setVisibility(View.VISIBLE);
            // Shows the temporary PDF from page 0 with vertical swiping, double-tap zoom and
            // annotations drawn.
            mpdfView.fromFile(fPath)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .load();
        } else {
            // The dialog closes at once; the timer finds no mPath and would leave it open.
            if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                mMaterialDialog.dismiss();
            }
            //提示用户生成pdf文件失败
            Toast.makeText(getContext(), R.string.snackbar_folder_not_created,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared for any result, including a cancelled pick, so the add button works
        // again.
        super.onActivityResult(requestCode, resultCode, data);
        //每一次返回链路结束,点击添加按钮的默认状态是未点击的
        mIsButtonAlreadyClicked = false;
        //11为图片选择的请求码
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == Constants.INTENT_REQUEST_PICK_IMAGES_CODE) {
            // A new pick replaces the earlier list instead of adding to it.
            mImagesUri.clear();
            //把图片的路径放入mimagesUri集合中去,接下来进行自动生成
            for (MediaEntity image : MediaPicker.obtainMediaResults(data)) {
                mImagesUri.add(image.getPath());
            }
            // An empty pick creates nothing and leaves the screen as selectImages reset it.
            if (mImagesUri.size() > 0) {
                //进入自动转换面
                AutoCreate();
            }
        }
    }

    //加入图片,调多图选择第三方的命令选择图片
    private void selectImages() {
        // Resetting before the picker opens clears the old list and preview and disables saving,
        // so the previous temporary PDF cannot be saved meanwhile.
        resetValues();
        //媒体类型1为图片,请求码11
        MediaPicker.create(getActivity())
                .setMaxPickNum(99)
                .setMediaType(1)
                .forResult(Constants.INTENT_REQUEST_PICK_IMAGES_CODE);
    }

    //这个函数用来复位界面
    private void resetValues() {
        //清空图片地址集合
        mImagesUri.clear();
        //未生成pdf,先把显示框隐藏
        mpdfView.setVisibility(View.GONE);
        //保存按钮置false
        mSavePdf.setEnabled(false);
        //添加按钮置true
        maddImages.setEnabled(true);
    }
}
