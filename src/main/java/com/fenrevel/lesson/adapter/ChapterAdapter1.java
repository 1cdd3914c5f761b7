/*
 * Backs a RecyclerView that shows a course outline of Chapter headers and Knowledge rows, where
 * each Knowledge row can expand into a strip of action buttons and one line per Resource plus a
 * closing note entry. Resource files live under coursePath/keyPointName/version-resName. Binding
 * checks those files on disk to colour the row's status dot, the type icon and the delete/download
 * label. Binding also copies the key point name, id, row and index onto each Resource, and the
 * click, open, delete and download methods then build the file path and download task from those
 * fields, so they rely on the resource having been bound first. Only one Knowledge row is expanded
 * at a time, tracked by the opened position.
 */
package com.fenrevel.lesson.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.guokai.app.R;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBIntentUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.XBTriangleShapeView;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.download.DownLoadManger1;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.read.ReadActivity;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Chapter;
import com.cytebex.protocol.mode.common.Knowledge;
import com.cytebex.protocol.mode.common.Resource;
import com.cytebex.protocol.mode.request.RQAddNote;
import com.cytebex.protocol.mode.request.RQAddQuestion;
import com.cytebex.protocol.mode.request.RQFollow;
import com.cytebex.protocol.mode.request.RQUnFollow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the click listener for every button it binds, dispatching in onClick by the tag type
 * and then by view id.
 */
public class ChapterAdapter1 extends RecyclerSwipeAdapter implements View.OnClickListener{

    /**
     * Course folder root, fixed at construction from the current course name, so a course change
     * after the adapter exists is not picked up.
     */
    private String coursePath;
    private Context mContext;
    /**
     * Adapter position of the single expanded Knowledge row, or -1 when none is open; flush
     * compares each bound position against it.
     */
    private int opened = -1;
    /**
     * Mixed list of Chapter and Knowledge objects; getItemCount treats null as empty, but the type
     * and bind methods read it without a null check.
     */
    private ArrayList<Object> list;
    private static final int CHAPTER = 0x00;
    private static final int KNOWLEDGE = 0x01;
    private static final int RESOURCE = 0x02;
    /**
     * Scratch path shared by isResourceUpdate, isResourceAllExistc and deleteAllResource,
     * overwritten on each loop pass, so it only holds the last path built.
     */
    private String filePath;
    private Handler handler = new Handler();
    public ArrayList<Object> getList() {
        return list;
    }

    public void setList(ArrayList<Object> list) {
        this.list = list;
    }

    public ChapterAdapter1(Context context){
        this.mContext = context;
        this.coursePath = SDCardConstant.RESOURSE.getAbsolutePath() + File.separator + UserInfoData.getInstance().getCourseName();

    }
    @Override
    public int getItemViewType(int position) {
        // Any element that is neither Chapter nor Knowledge is also reported as CHAPTER.
        if (list.get(position) instanceof Chapter){
            return CHAPTER;
        }
        if (list.get(position) instanceof Knowledge){
            return KNOWLEDGE;
        }
        return CHAPTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType){
            case CHAPTER:
                v = LayoutInflater.from(mContext).inflate(R.layout.item_chapter_layout1, null);
                holder =  new ChapterHolder(v);
                break;
            case KNOWLEDGE:
                v = LayoutInflater.from(mContext).inflate(R.layout.item_knowledge_layout1, null);
                holder = new KnowledgeHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the list element, so the cast below matches the holder that
        // onCreateViewHolder built for that type.
        switch (getItemViewType(position)){
            case CHAPTER:
                Chapter chapter = (Chapter) list.get(position);
                ChapterHolder chapterHolder = (ChapterHolder)holder;
                chapterHolder.rl_chapter.setTag(position);
                chapterHolder.tv_chapter.setText(chapter.getChapterName());
                chapterHolder.itemView.setTag(position);

                break;
            case KNOWLEDGE:
                final Knowledge knowledge = (Knowledge) list.get(position);
                KnowledgeHolder knowledgeHolder = (KnowledgeHolder)holder;
                // The header tag is the key point id; the header click listener in KnowledgeHolder
                // reads it back as a String and stores it as the current knowledge.
                knowledgeHolder.rl_knowledge.setTag(knowledge.getKeyPointId());
                knowledgeHolder.tv_knowledge.setText(knowledge.getKeyPointName());
                // Recycled holders still carry resource lines from an earlier item, so they are
                // cleared before this item's lines are added.
                knowledgeHolder.ll_resource.removeAllViews();
                knowledgeHolder.itemView.setTag(position);
                // Shows or hides the action strip and resource lines depending on whether this
                // position is the opened one.
                knowledgeHolder.flush(position);
                if (knowledge.isPassed()){
                    knowledgeHolder.tv_pass.setVisibility(View.VISIBLE);
                }else {
                    knowledgeHolder.tv_pass.setVisibility(View.GONE);
                }

                // The folder is only created when its canonical path lies strictly below
                // coursePath, so a key point name such as "../x" that escapes the course folder is
                // not created.
                if (isInsideCourse(coursePath+File.separator+knowledge.getKeyPointName())) {
                    XBFileUtil.mkdir(coursePath+File.separator+knowledge.getKeyPointName());
                }
                // Status dot: yellow when every resource file exists with the expected size,
                // otherwise red if isResourceUpdate finds a file, otherwise grey.
                if (this.isResourceAllExistc(coursePath+File.separator+knowledge.getKeyPointName(),knowledge.getResourceList())) {
                    knowledgeHolder.view_status.setBackgroundResource(R.drawable.shape_round_yellow_layout);
                }else{
                    boolean isUpdate = isResourceUpdate(coursePath+File.separator+knowledge.getKeyPointName(),knowledge.getResourceList());
                    if (isUpdate){
                        knowledgeHolder.view_status.setBackgroundResource(R.drawable.shape_round_red_layout);
                    }else {
                        knowledgeHolder.view_status.setBackgroundResource(R.drawable.shape_round_grey_layout);
                    }
                }

                // The five action buttons share this adapter as listener and carry the Knowledge
                // as tag, which is how onClick recognises them as knowledge actions.
                knowledgeHolder.rl_follow.setOnClickListener(this);
                knowledgeHolder.rl_add_note.setOnClickListener(this);
                knowledgeHolder.rl_add_question.setOnClickListener(this);
                knowledgeHolder.rl_test.setOnClickListener(this);
                knowledgeHolder.rl_clear_resource.setOnClickListener(this);


                knowledgeHolder.rl_follow.setTag(knowledge);
                knowledgeHolder.rl_add_note.setTag(knowledge);
                knowledgeHolder.rl_add_question.setTag(knowledge);
                knowledgeHolder.rl_test.setTag(knowledge);
                knowledgeHolder.rl_clear_resource.setTag(knowledge);
                 // The icon is grey when there is nothing left to download, either because the
                 // list is empty or because every file already exists, and green otherwise.
                 if (knowledge.getResourceList().size() == 0 || getDownloadSize(knowledge) == 0){
                    knowledgeHolder.iv_clear_resource.setTextColor(mContext.getResources().getColor(R.color.xb_grey));
                }else {
                     knowledgeHolder.iv_clear_resource.setTextColor(mContext.getResources().getColor(R.color.xb_green));
                 }
                for (int i = 0; i < knowledge.getResourceList().size(); i ++){
                    Resource resource = knowledge.getResourceList().get(i);
                   // These fields are copied onto the Resource during binding because the path and
                   // download methods below read them from the Resource, not from its Knowledge.
                   resource.setKeyPointName(knowledge.getKeyPointName());
                    resource.setKeyPoint(knowledge.getKeyPointId());
                    View v = LayoutInflater.from(mContext).inflate(R.layout.item_resource_layout,null);
                    // Row and index record where this resource was bound: the list position and
                    // its place within the resource list; both are passed to
                    // DownLoadManger1.addTask.
                    resource.setRow(position);
                    resource.setIndex(i);
                    XBTextView iv_type = (XBTextView) v.findViewById(R.id.iv_type);
                    TextView tv_resource = (TextView) v.findViewById(R.id.tv_resource);
                    ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress);
                    RelativeLayout rl_follow = (RelativeLayout) v.findViewById(R.id.rl_follow);
                    RelativeLayout rl_delete = (RelativeLayout) v.findViewById(R.id.rl_delete);
                    RelativeLayout rl_open  = (RelativeLayout)v.findViewById(R.id.rl_open);
                    TextView tv_follow = (TextView) v.findViewById(R.id.tv_follow);
                    TextView tv_status = (TextView) v.findViewById(R.id.tv_status);
                    XBTriangleShapeView triangle = (XBTriangleShapeView) v.findViewById(R.id.triangle);
                    rl_delete.setTag(resource);
                    rl_open.setTag(resource);
                    rl_follow.setTag(resource);
                    tv_resource.setText(resource.getResName());
                    bar.setProgress(resource.getProgress());
                    triangle.setColor(R.color.xb_pink);
                        setResourceType(iv_type,resource.getDownloadUrl());
                    // Same layout as everywhere else: version, a dash, then the name; for example
                    // version 3 and name a.pdf give coursePath/keyPointName/3-a.pdf.
                    String p = coursePath +File.separator+resource.getKeyPointName()+
                            File.separator + resource.getVersion() + "-" + resource.getResName();
                    // The status text reads delete when the file is present and download when it
                    // is not, matching the choice rl_delete makes in onClick.
                    if (XBFileUtil. isFileExists(p)){
                        iv_type.setTextColor(mContext.getResources().getColor(R.color.xb_light_blue));
                        tv_status.setText(mContext.getString(R.string.delete));
                    }else {
                        iv_type.setTextColor(Color.parseColor("#607d8b"));
                        tv_status.setText(mContext.getString(R.string.download));
                    }
                    // The triangle marker and the follow label both follow isMarked, which onClick
                    // flips locally before rebinding.
                    if (resource.isMarked()){
                        triangle.setVisibility(View.VISIBLE);
                        tv_follow.setText(mContext.getString(R.string.unfollow));
                    }else {
                        triangle.setVisibility(View.GONE);
            tv_follow.setText(mContext.getString(R.string.follow));
        }
        rl_delete.setOnClickListener(this);
        rl_open.setOnClickListener(this);
        rl_follow.setOnClickListener(this);
        knowledgeHolder.ll_resource.addView(v);
                }
                        // After the resources, one more line is always appended that opens the
                        // note list; it reuses the resource layout with swiping turned off.
                        View v = LayoutInflater.from(mContext).inflate(R.layout.item_resource_layout,null);
                        TextView iv_type = (TextView) v.findViewById(R.id.iv_type);
                        TextView tv_resource = (TextView) v.findViewById(R.id.tv_resource);
                        RelativeLayout rl_open  = (RelativeLayout)v.findViewById(R.id.rl_open);
                        SwipeLayout swipe = (SwipeLayout)v.findViewById(R.id.swipe);
                        swipe.setSwipeEnabled(false);
                        iv_type.setText(R.string.fa_pencil);
                        iv_type.setTextColor(Color.parseColor("#673ab7"));
                        tv_resource.setText(mContext.getString(R.string.learn_note));
                        rl_open.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LessonActivity.launchNoteList(mContext);
                            }
                        });
                        knowledgeHolder.ll_resource.addView(v);
                if (knowledge.getNoteNo()>0){
                }
                break;
        }
    }
    /**
     * Holder for a Knowledge row; the header click toggles the expanded position and the bind step
     * calls flush to apply it.
     */
    public class KnowledgeHolder extends RecyclerView.ViewHolder{

        TextView tv_knowledge;
        LinearLayout ll_resource;
        RelativeLayout rl_knowledge ;
        LinearLayout ll_action ;
        TextView tv_pass;
        XBTextView iv_clear_resource;
        RelativeLayout rl_follow,rl_test,rl_add_question,rl_add_note,rl_clear_resource;
        View view_status;
        RelativeLayout rl_knowledge_layout;
        public KnowledgeHolder(View itemView) {
            super(itemView);
            tv_knowledge = (TextView)itemView.findViewById(R.id.tv_knowledge);
            ll_resource = (LinearLayout)itemView.findViewById(R.id.ll_resource);
            rl_knowledge = (RelativeLayout)itemView.findViewById(R.id.rl_knowledge);
            ll_action = (LinearLayout)itemView.findViewById(R.id.ll_action);
            tv_pass = (TextView) itemView.findViewById(R.id.tv_pass);
            rl_follow = (RelativeLayout)itemView.findViewById(R.id.rl_follow);
            rl_test = (RelativeLayout)itemView.findViewById(R.id.rl_test);
            rl_add_question = (RelativeLayout) itemView.findViewById(R.id.rl_add_question);
            rl_add_note = (RelativeLayout) itemView.findViewById(R.id.rl_add_note);
            rl_clear_resource = (RelativeLayout) itemView.findViewById(R.id.rl_clear_resource);
            iv_clear_resource = (XBTextView) itemView.findViewById(R.id.iv_clear_resource);
            view_status = itemView.findViewById(R.id.view_status);
            rl_knowledge_layout = (RelativeLayout) itemView.findViewById(R.id.rl_knowledge_layout);
            rl_knowledge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads back the key point id set as tag in onBindViewHolder.
                    String id = (String) v.getTag();
                    onclick(id);
                }
            });
        }
        /**
         * Tapping the open row closes it; tapping another row opens it and refreshes both the old
         * and the new position. For example, with row 2 open, tapping row 5 sets opened to 5 and
         * rebinds rows 2 and 5.
         */
        public void onclick(String id){
            if (opened == getAdapterPosition()) {
                opened = -1;
                notifyItemChanged(getAdapterPosition());
            } else {
                int oldOpened = opened;
                opened = getAdapterPosition();

                notifyItemChanged(oldOpened);
                notifyItemChanged(opened);
            }
            // Stores the tapped id as the current knowledge, which the add-question and add-note
            // requests later read instead of the button's own Knowledge tag.
            UserInfoData.getInstance().storeCurrentKnowLedge(id);
        }
        public void flush(int pos){
            if (pos == opened){
                ll_action.setVisibility(View.VISIBLE);
                ll_resource.setVisibility(View.VISIBLE);
            }else {
                ll_resource.setVisibility(View.GONE);
                ll_action.setVisibility(View.GONE);
            }
        }
    }

    class ChapterHolder extends RecyclerView.ViewHolder{

        TextView tv_chapter;
        RelativeLayout rl_chapter;
        public ChapterHolder(View itemView) {
            super(itemView);
            tv_chapter = (TextView)itemView.findViewById(R.id.tv_chapter);
            rl_chapter = (RelativeLayout)itemView.findViewById(R.id.rl_chapter);
        }
    }

    /**
     * Matching uses contains, so a URL such as x.pdf?v=1 still gets the book icon; anything
     * without .pdf or .mp4 falls back to the third icon.
     */
    public void setResourceType(XBTextView iv_type,String url){
        if (url.contains(".pdf")){
            iv_type.setText(R.string.fa_book);
        }else if (url.contains(".mp4")){
            iv_type.setText(R.string.fa_film);
        }else {
            iv_type.setText(R.string.fa_wordpress);
        }
    }
    @Override
    public int getItemCount() {
        // A list that has not been set yet yields an empty adapter.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    /**
     * Canonicalising both sides resolves "..", ".", and symbolic links before the prefix test. The
     * separator suffix means coursePath itself and a sibling such as coursePath + "2" both return
     * false. An IOException also returns false.
     */
    private boolean isInsideCourse(String path) {
        try {
            String base = new File(coursePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Renames each file from resName-version to version-resName, then checks whether it exists.
     * The flag is reassigned on each pass, so the result follows the last resource whose paths
     * pass isInsideCourse. An earlier missing or outside-path resource does not hold the flag at
     * false. Null or empty lists give false.
     */
    public boolean isResourceUpdate(String path,ArrayList<Resource> resourceList){
        boolean isExist = true;
        if (resourceList == null || resourceList.size() == 0){
            isExist = false;
        }else {
            for (Resource resource : resourceList){
                String p =path+File.separator+resource.getResName()+"-"+resource.getVersion();
                filePath = path+File.separator+resource.getVersion()+"-"+resource.getResName();
                if (!isInsideCourse(p) || !isInsideCourse(filePath)) {
                    isExist = false;
                    continue;
                }
                // The rename has to run before the existence check so that a file stored under the
                // older name order is found under the current one.
                XBFileUtil.rename(p,filePath);
                if (!XBFileUtil.isFileExists(filePath)){
                    isExist = false;
                }else {

                    isExist = true;
                }
            }
        }
            return isExist;
    }
    /**
     * Returns true only when every resource file exists and its size equals getResSize. A file
     * whose size differs is deleted unless DownLoadManger1 reports a download in progress, since
     * that file may still be growing. Null or empty lists give false.
     */
    public boolean isResourceAllExistc(String path,ArrayList<Resource> resourceList){
        boolean isExist = true;
        if (resourceList == null || resourceList.size() == 0){
            isExist = false;
        }else {
            for (Resource resource : resourceList){
                String p =path+File.separator+resource.getResName()+"-"+resource.getVersion();
                filePath = path+File.separator+resource.getVersion()+"-"+resource.getResName();
                if (!isInsideCourse(p) || !isInsideCourse(filePath)) {
                    isExist = false;
                    continue;
                }
                XBFileUtil.rename(p,filePath);
                if (!XBFileUtil.isFileExists(filePath)){
                    isExist = false;
                }else {
                    // Example: a resource declared as 5000 bytes whose file holds 1200 bytes
                    // counts as missing and is removed when no download is running.
                    if (XBFileUtil.getFileSize(filePath) != resource.getResSize()){
                        if (!DownLoadManger1.getInstance().isDownloading()){
                            XBFileUtil.deleteFile(filePath);
                        }
                        isExist = false;
                    }
                }
            }
        }
        return isExist;
}

    /**
     * Deletes every resource file of a key point that lies inside the course folder, then rebinds
     * the whole list so icons and labels update.
     */
    public void deleteAllResource(String path,ArrayList<Resource> resourceList){

        if (resourceList != null && resourceList.size() != 0){
            for (Resource resource : resourceList){
                filePath = path+File.separator+resource.getVersion()+"-"+resource.getResName();
                if (isInsideCourse(filePath)) {
                    XBFileUtil.deleteFile(filePath);
                }
        }
            notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        // The same id rl_follow appears in both the knowledge strip and the resource lines, so the
        // tag type decides which branch handles it.
        if (v.getTag() instanceof Knowledge){
            final Knowledge knowledge = (Knowledge) v.getTag();
            switch (v.getId()){
                case R.id.rl_add_question:
                    XBToastUtil.showAddQuestionDialog(mContext, new XBMaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(XBMaterialDialog dialog, String content) {
                            super.onPositive(dialog);
                            if (TextUtils.isEmpty(content)){
                                XBToastUtil.showToast(mContext,"内容不能为空");
                            }else {
                                // The question is filed under the stored current knowledge id,
                                // which is set when a Knowledge header is tapped.
                                ApiClient.getInstance().addQuestion(RQAddQuestion.build(UserInfoData.getInstance().getCurrentKnowLedge(),UserInfoData.getInstance().getUserName(),content));
                            }
                        }
                    });

                    break;
                case R.id.rl_add_note:
                    XBToastUtil.showAddNoteDialog(mContext, knowledge.getKeyPointId(), new XBMaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(XBMaterialDialog dialog, String content) {
                            super.onPositive(dialog, content);
                            if (TextUtils.isEmpty(content)){
                                XBToastUtil.showToast(mContext,"内容不能为空");
                            }else {
                                // Like the question branch, this uses the stored current knowledge
                                // id; the tagged knowledge's id is only passed to the dialog.
                                ApiClient.getInstance().addNote(RQAddNote.build(UserInfoData.getInstance().getCurrentKnowLedge(),UserInfoData.getInstance().getUserName(),content.toString()));
                            }
                        }
                    });
                    break;
                case R.id.rl_clear_resource:
                    // The rl_clear_resource button starts downloadAllResource for its Knowledge.
                    downloadAllResource(knowledge);
                    break;
            }
        }
        if (v.getTag() instanceof Resource){

            final Resource resource = (Resource) v.getTag();
            switch (v.getId()){
                // Sends follow or unfollow, flips isMarked locally straight away, and rebinds the
                // list to update the triangle and the label.
                case R.id.rl_follow:
                    if (resource.isMarked()){
                        ApiClient.getInstance().unfollow(RQUnFollow.build(resource.getResId(), UserInfoData.getInstance().getUserName()));
                        resource.setIsMarked(false);
                        notifyDataSetChanged();
                    }else {
                        ApiClient.getInstance().follow(RQFollow.build(resource.getResId(), UserInfoData.getInstance().getUserName()));
                        resource.setIsMarked(true);
                        notifyDataSetChanged();
                    }
            break;
                case R.id.rl_delete:

                    // rl_delete acts as a toggle: it deletes an existing file after confirmation
                    // and otherwise starts a download.
                    if (isResourceExist(resource)){
                        deleteResource(resource);
                    }else {
                        downloadResource(resource);
                    }

                    break;
                case R.id.rl_open:
                    openResource(resource);
                    break;
            }
        }
    }
/**
 * Uses the Knowledge's own key point name, the same name that binding copies onto each resource.
 */
public long getDownloadSize(Knowledge knowledge){
    // Adds getResSize for each resource whose file is missing; for example, sizes 100 and 250 with
    // only the first on disk give 250.
    long downloadSize = 0;
    String resourcePath;
    for (Resource r : knowledge.getResourceList()) {
        resourcePath = coursePath + File.separator + knowledge.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
        if (!XBFileUtil.isFileExists(resourcePath)) {
            downloadSize += r.getResSize();
        }
    }
    return downloadSize;
}

/**
 * Uses the key point name copied onto the Resource during binding.
 */
public boolean isResourceExist(final Resource r){
        String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
        return XBFileUtil.isFileExists(resourcePath);
        }
/**
 * Asks once for every missing file of a key point, showing their total size, and queues one
 * DownLoadManger1 task per file that is still missing and inside the course folder at confirmation
 * time.
 */
public void downloadAllResource(final Knowledge knowledge){
        long downloadSize = getDownloadSize(knowledge);
        // A total of zero shows a toast instead of the dialog; this also covers the case where
        // every file is already present.
        if (downloadSize == 0) {
        XBToastUtil.showToast(mContext, "当前暂无资源下载");
        } else {
        String message = "是否下载" + knowledge.getKeyPointName() + "下的所有资源,共计" + XBStringUtil.formetFileSize(downloadSize);
        XBToastUtil.showYesOrNoDialog(mContext, message, new XBMaterialDialog.ButtonCallback() {
@Override
public void onPositive(XBMaterialDialog dialog) {
        super.onPositive(dialog);
        String resourcePath;
        for (Resource r : knowledge.getResourceList()) {
        resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
        // Existence is checked again because files may have appeared between showing the dialog
        // and confirming it.
        if (!XBFileUtil.isFileExists(resourcePath) && isInsideCourse(resourcePath)) {
                DownLoadManger1.getInstance().addTask(r.getRow(), r.getIndex(), r.getDownloadUrl(), resourcePath, r.getKeyPoint(), UserInfoData.getInstance().getCourseId(), r.getResSize());
                }
                }

                }
        });
        }
        }
/**
 * Queues a single download without confirmation; paths outside the course folder are ignored.
 */
public void downloadResource(final Resource r){
        final String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
        if (!isInsideCourse(resourcePath)) {
        return;
        }
        // Any file already at the target path is removed first, so the task writes a fresh file.
        if (XBFileUtil.isFileExists(resourcePath)) {
        XBFileUtil.deleteFile(resourcePath);
        }
        DownLoadManger1.getInstance().addTask(r.getRow(), r.getIndex(), r.getDownloadUrl(), resourcePath, r.getKeyPoint(), UserInfoData.getInstance().getCourseId(), r.getResSize());
        }
/**
 * Deletes one resource file after a yes-or-no dialog, then rebinds so its label switches back to
 * download.
 */
public void deleteResource(final Resource r){
final String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
        if (!isInsideCourse(resourcePath)) {
        return;
        }
        XBToastUtil.showYesOrNoDialog(mContext, "是否删除" + r.getResName(), new XBMaterialDialog.ButtonCallback() {
@Override
public void onPositive(XBMaterialDialog dialog) {
        super.onPositive(dialog);
        XBFileUtil.deleteFile(resourcePath);
        notifyDataSetChanged();
        }
        });
        }
/**
 * An existing file is opened according to the extensions found in its download URL; a missing file
 * leads to a download dialog instead.
 */
public void openResource(final Resource r){
final String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
        if (!isInsideCourse(resourcePath)) {
        return;
        }
        if (XBFileUtil.isFileExists(resourcePath)) {
        // Each check is a separate substring test, so a URL containing more than one of these
        // extensions triggers more than one viewer, and a URL with none of them opens nothing.
        if (r.getDownloadUrl().contains(".doc") || r.getDownloadUrl().contains(".docx")){
        XBIntentUtil.openDoc(mContext,resourcePath);
        }
        if (r.getDownloadUrl().contains(".ppt")){
        XBIntentUtil.openPPT(mContext,resourcePath);
        }
        if (r.getDownloadUrl().contains(".mp4")){
        XBIntentUtil.openMP4(mContext,resourcePath);
        }
        if (r.getDownloadUrl().contains(".xls")){
        XBIntentUtil.openExcel(mContext,resourcePath);
        }
        if (r.getDownloadUrl().contains(".pdf")){
        Bundle bundle = new Bundle();
        bundle.putString("name",r.getResName());
        bundle.putString("path",resourcePath);
        ReadActivity.launch(mContext, bundle);
        }
        } else {
        // The prompt names the key point and the size from getResSize; confirming queues the same
        // kind of task as downloadResource, without deleting anything first.
        XBToastUtil.showDownLoadDialog(mContext, "是否下载" + r.getKeyPointName() + "," + "资源大小" + XBStringUtil.formetFileSize(r.getResSize()), new XBMaterialDialog.ButtonCallback() {
@Override
public void onPositive(XBMaterialDialog dialog) {
        super.onPositive(dialog);
        int row = r.getRow();
        int index = r.getIndex();
        DownLoadManger1.getInstance().addTask(row, index, r.getDownloadUrl(), resourcePath, r.getKeyPoint(), UserInfoData.getInstance().getCourseId(), r.getResSize());
        }
        });
        }
        }
        /**
         * Maps list elements to view types exactly as getItemViewType does.
         */
        public int getHYItemViewType(int position) {
        if (list.get(position) instanceof Chapter) {
        return CHAPTER;
        }
        if (list.get(position) instanceof Knowledge) {
        return KNOWLEDGE;
        }
        return CHAPTER;
        }
}
