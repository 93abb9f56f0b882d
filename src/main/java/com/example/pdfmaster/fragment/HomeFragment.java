/*
 * Hosts the home grid of tool cards, which stay disabled until storage permission is confirmed.
 * onStart asks HomeFragmentPermissionsDispatcher to check. The dispatcher either calls
 * Openfunction to enable the cards and attach listeners, or requests permission and calls
 * multiDenied if it is refused. A click on a card replaces the content container with that tool's
 * fragment and sets the title bar. When FragmentManagement reports a new message, the help card's
 * label changes; HelpFragment clears that flag when it is opened.
 */
package com.example.pdfmaster.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.pdfmaster.R;
import com.example.pdfmaster.model.CardView;
import com.example.pdfmaster.util.PermissionPageManagement;

public class HomeFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.images_to_pdf)
    CardView imagesToPdf;
    @BindView(R.id.pdf_to_images)
    CardView mPdfToImages;
    @BindView(R.id.water_to_pdf)
    CardView water_to_pdf;
    @BindView(R.id.text_to_pdf)
    CardView text_to_pdf;
    @BindView(R.id.merge_pdf)
    CardView mergePdf;
    @BindView(R.id.split_pdf)
    CardView splitPdf;
    @BindView(R.id.compress_pdf)
    CardView compresspdf;
    @BindView(R.id.word_to_pdf)
    CardView word_to_pdf;
    @BindView(R.id.excel_to_pdf)
    CardView excel_to_pdf;
    @BindView(R.id.ppt_to_pdf)
    CardView ppt_to_pdf;
    @BindView(R.id.files)
    CardView files;
    @BindView(R.id.help)
    CardView mHelp;
    @BindView(R.id.persion)
    CardView mPersion;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        // The help and person cards are left enabled here, but this class gives them no listener
        // until Openfunction runs.
        imagesToPdf.setEnabled(false);
        mPdfToImages.setEnabled(false);
        water_to_pdf.setEnabled(false);
        text_to_pdf.setEnabled(false);
        mergePdf.setEnabled(false);
        splitPdf.setEnabled(false);
        compresspdf.setEnabled(false);
        word_to_pdf.setEnabled(false);
        excel_to_pdf.setEnabled(false);
        ppt_to_pdf.setEnabled(false);
        files.setEnabled(false);
        return view;
    }

    /**
     * Enables the eleven tool cards and sets this fragment as the click listener for all thirteen
     * cards. It can run on every onStart and again from a permission result, and repeating it only
     * reassigns the same state.
     */
    public void Openfunction() {
        imagesToPdf.setEnabled(true);
        mPdfToImages.setEnabled(true);
        water_to_pdf.setEnabled(true);
        text_to_pdf.setEnabled(true);
        mergePdf.setEnabled(true);
        splitPdf.setEnabled(true);
        compresspdf.setEnabled(true);
        word_to_pdf.setEnabled(true);
        excel_to_pdf.setEnabled(true);
        ppt_to_pdf.setEnabled(true);
        files.setEnabled(true);
        imagesToPdf.setOnClickListener(this);
        mPdfToImages.setOnClickListener(this);
        water_to_pdf.setOnClickListener(this);
        text_to_pdf.setOnClickListener(this);
        mergePdf.setOnClickListener(this);
        splitPdf.setOnClickListener(this);
        compresspdf.setOnClickListener(this);
        word_to_pdf.setOnClickListener(this);
        excel_to_pdf.setOnClickListener(this);
        ppt_to_pdf.setOnClickListener(this);
        files.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mPersion.setOnClickListener(this);
    }

    /**
     * Shown when the permission request is refused. The positive button opens the settings page
     * through PermissionPageManagement. The negative one only closes the dialog, and the cards
     * stay disabled until a later onStart finds the permission held.
     */
    public void multiDenied() {
        new AlertDialog.Builder(getContext())
                .setMessage("使用此功能需要申请存储权限，下一步将继续请求权限")
                .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PermissionPageManagement.goIntentSetting(HomeFragment.this.getActivity());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the settings page re-checks the permission and
        // can enable the cards.
        HomeFragmentPermissionsDispatcher.OpenfunctionWithPermissionCheck(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checked once per view creation, so the label set by SyncMsg lasts until the view is
        // rebuilt.
        if(FragmentManagement.getInstance().isHasnewmsg()){
                SyncMsg();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // getActivity must be non-null here, so clicks are expected only while the fragment is
        // attached.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TextView titleBarText = getActivity().findViewById(R.id.titlebar_text);
        Fragment fragment = null;
        // Each known id picks a new fragment and sets its title string. An unknown id leaves
        // fragment null, and the method does nothing further.
        switch (v.getId()) {
            case R.id.images_to_pdf:
                fragment = new ImageToPdfFragment();
                titleBarText.setText(R.string.images_to_pdf);
                break;
            case R.id.pdf_to_images:
                fragment = new PdfToImageFragment();
                titleBarText.setText(R.string.pdf_to_images);
                break;
            case R.id.water_to_pdf:
                fragment = new WaterToPdfFragment();
                titleBarText.setText(R.string.add_watermark);
                break;
            case R.id.text_to_pdf:
                fragment = new TextToPdfFragment();
                titleBarText.setText(R.string.text_to_pdf);
                break;
            case R.id.merge_pdf:
                fragment = new MergeFilesFragment();
                titleBarText.setText(R.string.merge_pdf);
                break;
            case R.id.split_pdf:
                fragment = new SplitFilesFragment();
                titleBarText.setText(R.string.split_pdf);
                break;
            case R.id.compress_pdf:
                fragment = new CompressFragment();
                titleBarText.setText(R.string.comtress_pdf);
                break;
            case R.id.word_to_pdf:
                fragment = new WordToPdfFragment();
                titleBarText.setText(R.string.word_to_pdf);
                break;
            case R.id.excel_to_pdf:
                fragment = new ExcelToPdfFragment();
                titleBarText.setText(R.string.excel_to_pdf);
                break;
            case R.id.ppt_to_pdf:
                fragment = new PPTToPdfFragment();
                titleBarText.setText(R.string.ppt_to_pdf);
                break;
            case R.id.files:
                fragment = new PdfFilesFragment();
                titleBarText.setText(R.string.files);
                break;
            case R.id.persion:
                fragment = new PersonFragment();
                titleBarText.setText(R.string.person);
                break;
            case R.id.help:
                fragment = new HelpFragment();
                titleBarText.setText(R.string.help);
                break;
        }
        if (fragment != null) {
            if (fragmentManager != null) {
                // The title is set in the switch before this commit, so it stays changed if the
                // commit throws; the exception is only printed.
                try {
                    fragmentManager.beginTransaction().replace(R.id.content, fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void SyncMsg(){
        // Replaces the help card's label with the newmsg string; nothing in this class sets it
        // back.
        mHelp.getText().setText(R.string.newmsg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which enables the cards or shows the denial dialog,
        // for request code 0 only.
        HomeFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
