/*
 * Shows one row per path in the list it is given, using the name FileUtils.getFileName returns,
 * and reports a tapped row's path to the listener. The list is kept by reference, not copied, so
 * callers that change it must call notifyDataSetChanged themselves, as MergeFilesFragment does.
 */
package com.example.pdfmaster.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pdfmaster.R;
import com.example.pdfmaster.util.FileUtils;

import java.util.ArrayList;

/**
 * 每个文件一行, 显示文件名; 点击回调该文件路径
 */
public class MergeFilesAdapter extends RecyclerView.Adapter<MergeFilesAdapter.ViewHolder> {

    private final Activity mContext;
    private final ArrayList<String> mFilePaths;
    private final OnClickListener mOnClickListener;

    public MergeFilesAdapter(Activity context, ArrayList<String> filePaths, OnClickListener listener) {
        mContext = context;
        mFilePaths = filePaths;
        mOnClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_merge_files, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = mFilePaths.get(position);
        holder.mFileName.setText(FileUtils.getFileName(path));
        // The lambda captures the row's path at bind time, and a recycled row gets a fresh
        // listener on rebind. The listener must be non-null or a tap throws.
        holder.itemView.setOnClickListener(v -> mOnClickListener.onItemClick(path));
    }

    @Override
    public int getItemCount() {
        return mFilePaths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding only sets the text.
         */
        final TextView mFileName;

        ViewHolder(View itemView) {
            super(itemView);
            mFileName = itemView.findViewById(R.id.fileName);
        }
    }

    public interface OnClickListener {
        void onItemClick(String path);
    }
}
