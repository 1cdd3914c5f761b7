/*
 * Lets the user browse external storage from its root, showing only visible folders and a fixed
 * set of image and document types. Picking a file posts its absolute path and the question id as
 * an attachment event, then closes the activity. loadFileList fills the shared adapter for one
 * directory. Row clicks either descend into a folder or pick a file, and the toolbar back button
 * climbs using oldFile. path and oldFile are the state that item clicks and back navigation share.
 */
package com.fenrevel.file;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.guokai.app.R;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.file.adapter.FileListAdapter;
import com.cytebex.protocol.event.ExamAttachment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@HYLayout(R.layout.fragment_file_list_layout)
public class FileListFragment extends BaseFragment {

    @HYView(R.id.rv_list)
    RecyclerView rv_list;

    /**
     * Root of browsing; the back handler compares path lengths against it to decide whether to
     * climb or close the screen.
     */
    private File path = new File("" + Environment.getExternalStorageDirectory());
    /**
     * Directory the back button loads next; it starts at the root, so at the root the first back
     * press reloads the root and the second closes the activity.
     */
    private File oldFile = path;
    LinearLayoutManager linearLayoutManager;
    FileListAdapter fileListAdapter;
    private String questionId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be present, which newInstance ensures; the question id travels back with
        // the picked file.
        questionId=getArguments().getString("questionId");
        initRecycleView();
        loadFileList(path);
        showNavigationIcon();
        getmToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: inside root/A/B (entered from A), oldFile is root/A, at least as long
                // as root, so A is loaded and oldFile becomes root; a null parent or one shorter
                // than root closes the activity.
                if ( oldFile !=null&&oldFile.getAbsolutePath().length()>=path.getAbsolutePath().length()) {
                    loadFileList(oldFile);
                    oldFile = oldFile.getParentFile();
                }else{
                    getActivity().finish();
                }
            }
        });

    }

    public void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        fileListAdapter = new FileListAdapter(getActivity()) {

            @Override
            public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onHYBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes from the tag that the base bind set on this row just
                        // before, so it always matches the list currently shown.
                        int pos = XBStringUtil.toInt(v.getTag().toString());
                        File file = fileListAdapter.getList().get(pos);
                        if (file.isDirectory()) {
                            // Remembers the directory being left so that the back button returns
                            // to it.
                            oldFile = file.getParentFile();
                            loadFileList(file);
                        } else {
                            openFile(file);
                        }
                    }
                });
            }
        };
        rv_list.setAdapter(fileListAdapter);
    }

    public void openFile(File file) {
        // Posts the absolute path with the question id, then closes the screen, so one file is
        // picked per visit.
        BusProvider.getInstance().post(ExamAttachment.build(file.getAbsolutePath(),questionId));
        getActivity().finish();
    }

    /**
     * 加载文件列表
     *
     * @param file
     */
    public void loadFileList(File file) {
        // A missing directory leaves the list currently shown untouched.
        if (file.exists()) {
            // 创建FilenameFilter实例
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // By operator precedence, non-hidden directories pass, and so does any name
                    // ending in a listed extension, even a hidden one; matching is case-sensitive,
                    // so "A.JPG" is dropped.
                    File sel = new File(dir, filename);
                    // 不是隐藏的文件夹，或文件名以支持的扩展名结尾时返回true
                    return ((sel.isDirectory()) && (!sel.isHidden()) || filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".doc")
                            || filename.endsWith(".txt") || filename.endsWith(".docx") || filename.endsWith(".xls") || filename.endsWith(".ppt"));
                }
            };
            // 定义一个File数组用于保存这个文件夹列出的文件数组。
            File[] fList = file.listFiles(filter);
            // listFiles gives null when the path is not a readable directory, and the current list
            // then stays as it was.
            if (fList == null) {
                return;
            }
            List<File> files = Arrays.asList(fList);
            // Folders come first, then names in String.compareTo order, which is case-sensitive:
            // "Zed.txt" sorts before "apple.txt".
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() && o2.isFile())//如果o1是目录，o2是文件，则o1应该排到o2的前面
                        return -1;
                    if (o1.isFile() && o2.isDirectory())//如果o1是文件，o2是目录，则o1应该排到o2的后面
                        return 1;
                    //其他情况按名称排序
                    return o1.getName().compareTo(o2.getName());
                }
            });
            // The adapter keeps this list, and row clicks index into it by position.
            fileListAdapter.setList(files);
            fileListAdapter.notifyDataSetChanged();
        }
    }

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new FileListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.file_list);
    }
}
