/*
 * Binds a list of files to rows that show a folder image or a file-type icon set as text, plus the
 * name and a readable size. The list is set from outside and read back by the fragment's click
 * handler, which indexes it with the position stored in each row's tag.
 */
package com.fenrevel.file.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.widget.XBTextView;

import java.io.File;
import java.util.List;

public class FileListAdapter extends XBRecycleAdapter {
    private List<File> list;

    public List<File> getList() {
        return list;
    }

    public void setList(List<File> list) {
        this.list = list;
    }

    public FileListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemCount() {
        // A null list, as before the first load, shows as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_file_list_layout, null);
        return new FileListHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileListHolder fileListHolder = (FileListHolder) holder;
        File file = list.get(position);
        // The fragment's click handler reads this tag to find the file, so it must be set on every
        // bind, including for recycled rows.
        fileListHolder.itemView.setTag(position);
        if (file.isDirectory()) {
            fileListHolder.iv_director.setVisibility(View.VISIBLE);
            fileListHolder.iv_resource.setVisibility(View.GONE);
            // Reset even though hidden, so the text icon is back to the plain one.
            fileListHolder.iv_resource.setText(R.string.fa_file_o);
        } else {
            fileListHolder.iv_director.setVisibility(View.GONE);
            fileListHolder.iv_resource.setVisibility(View.VISIBLE);
            // Types with no icon of their own (spreadsheets, presentations) show the plain one.
            fileListHolder.iv_resource.setText(R.string.fa_file_o);
            // Checks use contains, not endsWith, and run in order with later matches winning:
            // "a.docx.txt" ends up with the text icon, and "report.docx" matches ".doc" and gets
            // the word icon.
            if (file.getName().contains(".jpg") || file.getName().contains(".jpeg") || file.getName().contains(".png")) {
                fileListHolder.iv_resource.setText(R.string.fa_image);
            }
            if (file.getName().contains(".doc") || file.getName().contains(".docx")) {
                fileListHolder.iv_resource.setText(R.string.fa_file_word_o);
            }
            if (file.getName().contains(".mp4")) {
                fileListHolder.iv_resource.setText(R.string.fa_file_movie_o);
            }
            if (file.getName().contains(".txt")) {
                fileListHolder.iv_resource.setText(R.string.fa_file_text);
            }
        }
        fileListHolder.tv_name.setText(file.getName());
        // Empty files and folders hide the size, so a recycled row never keeps the size of its
        // previous file.
        if (file.length() > 0 && !file.isDirectory()) {
            fileListHolder.tv_size.setVisibility(View.VISIBLE);
            fileListHolder.tv_size.setText(XBStringUtil.formetFileSize(file.length()));
        } else {
            fileListHolder.tv_size.setVisibility(View.GONE);
        }
    }

    @Override
    public int getHYItemViewType(int position) {
        // Every row uses one view type.
        return 0;
    }

    /**
     * Looks up the row's views once when the row is inflated, so each bind reuses them.
     */
    class FileListHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_size;
        ImageView iv_director;
        XBTextView iv_resource;

        public FileListHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            iv_director = (ImageView) itemView.findViewById(R.id.iv_director);
            iv_resource = (XBTextView)itemView.findViewById(R.id.iv_resource);
        }
    }
}
