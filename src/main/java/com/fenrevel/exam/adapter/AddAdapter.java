/*
 * Shows a list of attachment path strings as icon cells and opens each one by its type when
 * tapped. The type is read from the extension text in each string, both to pick the icon at bind
 * time and to pick the action at click time. A string starting with "http" is treated as remote.
 * Remote videos, text files and audio open from a local cache file named by the MD5 of the URL
 * plus the extension, or show a toast when that file is absent, while remote images and documents
 * go straight to the image dialog or preview screen.
 */
package com.fenrevel.exam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.guokai.app.R;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.dialog.XBImageDialog;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBIntentUtil;
import com.fenrevel.core.util.XBMediaPlay;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.util.XBUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.widget.XBTextView;

import java.io.File;
import java.util.List;

public class AddAdapter extends XBRecycleAdapter {

    /**
     * A null list gives zero cells; setList stores the caller's list itself, so later changes to
     * that list show up after the next refresh.
     */
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public AddAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    @Override
    public int getHYItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_layout, null);
        return new AddHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AddHolder addHolder = (AddHolder) holder;

        // The position is stored on the view and read back in the click listener, so a tap looks
        // up the path for the position this holder was last bound to.
        addHolder.iv_add.setTag(position);

        // Types are matched with contains, not endsWith, so an extension anywhere in the string
        // counts. When several blocks match, the last one sets the icon, because each block
        // overwrites the text; a type none matches shows the plain file icon.
        addHolder.iv_add.setText(R.string.fa_file_o);
        if (list.get(position).contains(".jpg") || list.get(position).contains(".jpeg") || list.get(position).contains(".png")) {
            addHolder.iv_add.setText(R.string.fa_image);
        }

        if (list.get(position).contains(".doc") || list.get(position).contains(".docx")) {
            addHolder.iv_add.setText(R.string.fa_wordpress);
        }

        if (list.get(position).contains(".xls")) {
            addHolder.iv_add.setText(R.string.fa_wordpress);
        }

        if (list.get(position).contains(".ppt")) {
            addHolder.iv_add.setText(R.string.fa_wordpress);
        }

        if (list.get(position).contains(".mp4")) {
            addHolder.iv_add.setText(R.string.fa_file_movie_o);
        }

        if (list.get(position).contains(".txt")) {
            addHolder.iv_add.setText(R.string.fa_file_text);
        }

        if (list.get(position).contains(".amr") || list.get(position).contains(".mp3")) {
            addHolder.iv_add.setText(R.string.fa_file_audio_o);
        }

        // Returning false leaves the long press unconsumed.
        addHolder.iv_add.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        addHolder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each type check below is a separate if, not an else chain, so a path whose text
                // matches several extensions runs each matching action in turn.
                int p = (int) v.getTag();

                String path = list.get(p);

                if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png")) {
                    XBImageDialog xbImageDialog = new XBImageDialog(mContext);
                    // Any string beginning with "http", including "https" URLs, counts as remote;
                    // everything else is treated as a local file path.
                    if (path.startsWith("http")) {
                        xbImageDialog.setUrl(path);
                    } else {
                        xbImageDialog.setPath(path);
                    }

                    xbImageDialog.show();
                }

                // Remote documents go to the preview screen with the URL itself, while local ones
                // are handed to XBIntentUtil.openDoc.
                if (path.contains(".doc") || path.contains(".docx") || path.contains(".ppt") || path.contains(".xls")) {
                    if (path.startsWith("http")) {
                        ExamActivity.launchPreview(mContext, path);
                    } else {
                        XBIntentUtil.openDoc(mContext, path);
                    }
                }

                if (path.contains(".mp4")) {
                    if (path.startsWith("http")) {
                        // A remote video plays only once its cached copy exists; for URL u the
                        // file looked up is the attachment directory, then md5(u), then ".mp4".
                        if (isAttachmentExisc(path, ".mp4")) {
                            XBIntentUtil.openMP4(mContext, getAttachmentAddress(path, ".mp4"));
                        } else {
                            XBToastUtil.showToast(mContext, "正在下载中,请稍后再试");
                        }
                    } else {
                        XBIntentUtil.openMP4(mContext, path);
                    }
                }

                if (path.contains(".amr") || path.contains(".mp3")) {
                    if (path.startsWith("http")) {

                        // The cache path is built inline with the same formula as
                        // getAttachmentAddress, choosing .amr whenever the URL contains ".amr",
                        // even if it also contains ".mp3".
                        String localPath;
                        if (path.contains(".amr")) {
                            localPath = SDCardConstant.ATTACHMENT.getAbsolutePath() + File.separator + XBUtil.md5(path) + ".amr";
                        } else {
                            localPath = SDCardConstant.ATTACHMENT.getAbsolutePath() + File.separator + XBUtil.md5(path) + ".mp3";

                        }

                        if (XBFileUtil.isFileExists(localPath)) {
                            XBMediaPlay.getInstance().play(localPath);
                        } else {
                            XBToastUtil.showToast(mContext, "正在下载中");
                        }

                    } else {
                        // A local audio path that does not exist is ignored with no message,
                        // unlike the remote case, which shows a toast.
                        if (XBFileUtil.isFileExists(path)) {
                            XBMediaPlay.getInstance().play(path);
                        }
                    }
                }

                if (path.contains(".txt")) {
                    if (path.startsWith("http")) {
                        if (isAttachmentExisc(path, ".txt")) {
                            XBIntentUtil.openTxt(mContext, getAttachmentAddress(path, ".txt"));
                        } else {
                            XBToastUtil.showToast(mContext, "正在下载中,请稍后再试");

                        }
                    } else {
                        XBIntentUtil.openTxt(mContext, path);
                    }
                }

            }
        });

    }

    /**
     * Builds the cache name from the attachment directory, the MD5 of the full URL and the given
     * extension including its dot. It must match getAttachmentAddress exactly, or a file reported
     * present would be opened at another path.
     */
    public boolean isAttachmentExisc(String url, String type) {

        String path = SDCardConstant.ATTACHMENT.getAbsolutePath() + File.separator + XBUtil.md5(url) + type;

        return XBFileUtil.isFileExists(path);
    }

    /**
     * Returns the cache path without checking that it exists; the callers here reach it only after
     * isAttachmentExisc returned true.
     */
    public String getAttachmentAddress(String url, String type) {
        return SDCardConstant.ATTACHMENT.getAbsolutePath() + File.separator + XBUtil.md5(url) + type;
    }

    /**
     * iv_add is a text view whose text is set to icon string resources, and it carries the
     * position tag and the click handlers.
     */
    public class AddHolder extends RecyclerView.ViewHolder {


        public XBTextView iv_add;
        public RelativeLayout rl_add;

        public AddHolder(View itemView) {
            super(itemView);
            iv_add = (XBTextView) itemView.findViewById(R.id.iv_add);
            rl_add = (RelativeLayout) itemView.findViewById(R.id.rl_add);

        }
    }


}
