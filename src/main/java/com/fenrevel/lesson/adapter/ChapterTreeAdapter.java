/*
 * Backs a RecyclerView list of chapters, each expanding into key points and their resources, and
 * ties that tree to resource files under a per-course folder on external storage. Binding a
 * chapter rebuilds its key-point and resource views by hand. It checks each file at
 * coursePath/keyPointName/version-resName and colours buttons and status dots from what it finds,
 * and these checks can also rename or delete files. The buttons and checkboxes it creates share
 * the adapter's onClick, which acts on the view's tag type (Chapter, Knowledge or Resource) and
 * its id to download, delete, open, follow or select. Downloads go through DownLoadManger1, whose
 * returned id is stored on the Resource, and most actions end with notifyDataSetChanged so the
 * tree is rebuilt from the model flags, while the static LessonActivity.isShowShare flag, set by a
 * long press, puts every row into selection mode.
 */
package com.fenrevel.lesson.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.config.BuildProjectConfig;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBIntentUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.XBTriangleShapeView;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.download.DownLoadManger1;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.question.QuestionActivity;
import com.fenrevel.read.ReadActivity;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.ShowNoteDetail;
import com.cytebex.protocol.mode.common.Chapter;
import com.cytebex.protocol.mode.common.Knowledge;
import com.cytebex.protocol.mode.common.Resource;
import com.cytebex.protocol.mode.request.RQFollow;
import com.cytebex.protocol.mode.request.RQUnFollow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the click and long-click listener for the buttons and checkboxes it creates, so the
 * tag set on each view is what tells onClick which model object is meant.
 */
public class ChapterTreeAdapter extends XBRecycleAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Chapters to show; null is allowed and yields zero items. It is held by reference, so flags
     * set on its Chapter, Knowledge and Resource objects (isShow, isSelect, downloadId) survive
     * each rebind.
     */
    private ArrayList<Chapter> list;
    /**
     * Scratch path written by isResourceUpdate, isResourceAllExistc and deleteAllResource; after
     * each call it holds the version-name path of the last resource visited.
     */
    private String filePath;

    /**
     * Root folder for this course's files, fixed when the adapter is built from the course name
     * stored at that moment. Every resource path is this plus /keyPointName/version-resName, and
     * isInCourseFolder measures containment against it.
     */
    public String coursePath = SDCardConstant.RESOURSE.getAbsolutePath() + File.separator + UserInfoData.getInstance().getCourseName();

    public ArrayList<Chapter> getList() {
        return list;
    }

    /**
     * Replaces the reference only; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setList(ArrayList<Chapter> list) {
        this.list = list;
    }


    public ChapterTreeAdapter(Context context) {
        super(context);
    }


    @Override
    public int getHYItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is one chapter; key points and resources are inflated into it later in
        // onHYBindViewHolder, not as separate RecyclerView items.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chapter_layout, null);
        return new ChapterHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChapterHolder chapterHolder = (ChapterHolder) holder;

        final Chapter chapter = list.get(position);
        // Tag chain: rl_chapter holds ll_chapter, and ll_chapter holds the chapter, so the click
        // listener below finds the chapter currently bound to this recycled holder rather than one
        // captured earlier.
        chapterHolder.ll_chapter.setTag(chapter);
        chapterHolder.tv_chapter.setText(chapter.getChapterName());
        chapterHolder.rl_chapter.setTag(chapterHolder.ll_chapter);
        chapterHolder.rl_chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout linearLayout = (LinearLayout) v.getTag();
                Chapter c = (Chapter) linearLayout.getTag();


                // The expanded state is written back into the model so the next bind, which runs
                // after any notifyDataSetChanged, restores it instead of collapsing the row.
                if (linearLayout.isShown()) {
                    c.setIsShow(false);
                    linearLayout.setVisibility(View.GONE);
                } else {
                    c.setIsShow(true);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The same chapter is tagged on the checkbox and both buttons; onClick tells them apart by
        // the CheckBox type and by view id.
        chapterHolder.cb_select.setTag(chapter);
        chapterHolder.rl_download.setTag(chapter);
        chapterHolder.rl_delete.setTag(chapter);


        chapterHolder.rl_download.setOnClickListener(this);
        chapterHolder.rl_delete.setOnClickListener(this);

        // The holder is recycled, so key-point views from the previous bind must be cleared before
        // addKnowledge appends this chapter's; without it each rebind would stack duplicates.
        chapterHolder.ll_chapter.removeAllViews();

        chapterHolder.rl_chapter.setOnLongClickListener(this);

        chapterHolder.cb_select.setOnClickListener(this);


        if (chapter.isShow()) {
            chapterHolder.ll_chapter.setVisibility(View.VISIBLE);
        } else {
            chapterHolder.ll_chapter.setVisibility(View.GONE);
        }

        // In selection mode the checkbox mirrors the model flag, which onClick sets when the box
        // is tapped.
        if (LessonActivity.isShowShare) {
            chapterHolder.cb_select.setChecked(chapter.isSelect());
            chapterHolder.cb_select.setVisibility(View.VISIBLE);
        } else {
            chapterHolder.cb_select.setVisibility(View.GONE);
        }

        // Grey when nothing is left to fetch (every resource file exists, or there are none),
        // yellow otherwise; e.g. resources of 100 and 200 bytes with only the first on disk give
        // 200, so yellow.
        if (getDownloadSize(chapter) == 0) {
            chapterHolder.rl_download_background.setBackgroundColor(mContext.getResources().getColor(R.color.xb_grey));
        } else {
            chapterHolder.rl_download_background.setBackgroundColor(mContext.getResources().getColor(R.color.xb_yellow));
        }

        // Rebuilds the nested views from the model on every bind, which also re-runs the file
        // checks of isResourceAllExistc and isResourceUpdate for each key point.
        addKnowledge(chapter.getKeyPointList(), chapterHolder.ll_chapter);


    }


    /**
     * Inflates one view per key point into the chapter's container, setting tags and listeners and
     * colouring it from model flags and disk state. The list must not be null since its size is
     * read directly. Each key point's position i is passed to addResource and stored on its
     * resources as the row.
     */
    public void addKnowledge(ArrayList<Knowledge> list, LinearLayout linearLayout) {

        for (int i = 0; i < list.size(); i++) {
            Knowledge knowledge = list.get(i);
            String knowledgeDir = coursePath + File.separator + knowledge.getKeyPointName();
            // The directory is only created when the key point name keeps it inside coursePath, so
            // a name that resolves elsewhere creates no folder.
            if (isInCourseFolder(knowledgeDir)) {
                XBFileUtil.mkdir(knowledgeDir);
            }
            View knowledgeView = LayoutInflater.from(mContext).inflate(R.layout.item_knowledge_layout1, null);
            TextView tv_knowledge = (TextView) knowledgeView.findViewById(R.id.tv_knowledge);
            tv_knowledge.setText(knowledge.getKeyPointName());
            LinearLayout ll_resource = (LinearLayout) knowledgeView.findViewById(R.id.ll_resource);
            RelativeLayout rl_bottom = (RelativeLayout) knowledgeView.findViewById(R.id.rl_bottom);
            RelativeLayout rl_knowledge = (RelativeLayout) knowledgeView.findViewById(R.id.rl_knowledge);
            View view_status = knowledgeView.findViewById(R.id.view_status);
            TextView tv_pass = (TextView) knowledgeView.findViewById(R.id.tv_pass);
            RelativeLayout rl_follow = (RelativeLayout) knowledgeView.findViewById(R.id.rl_follow);
            RelativeLayout rl_test = (RelativeLayout) knowledgeView.findViewById(R.id.rl_test);
            RelativeLayout rl_add_question = (RelativeLayout) knowledgeView.findViewById(R.id.rl_add_question);
            RelativeLayout rl_add_note = (RelativeLayout) knowledgeView.findViewById(R.id.rl_add_note);
            RelativeLayout rl_clear_resource = (RelativeLayout) knowledgeView.findViewById(R.id.rl_clear_resource);
            XBTextView iv_clear_resource = (XBTextView) knowledgeView.findViewById(R.id.iv_clear_resource);
            XBTextView iv_test = (XBTextView) knowledgeView.findViewById(R.id.iv_test);
            TextView tv_test = (TextView) knowledgeView.findViewById(R.id.tv_test);
            XBTextView iv_add_question = (XBTextView) knowledgeView.findViewById(R.id.iv_add_question);
            TextView tv_add_question = (TextView) knowledgeView.findViewById(R.id.tv_add_question);
            XBTextView iv_add_note = (XBTextView) knowledgeView.findViewById(R.id.iv_add_note);
            TextView tv_add_note = (TextView) knowledgeView.findViewById(R.id.tv_add_note);
            RelativeLayout rl_download = (RelativeLayout) knowledgeView.findViewById(R.id.rl_download);
            RelativeLayout rl_download_background = (RelativeLayout) knowledgeView.findViewById(R.id.rl_download_background);
            RelativeLayout rl_delete = (RelativeLayout) knowledgeView.findViewById(R.id.rl_delete);
            CheckBox cb_select = (CheckBox) knowledgeView.findViewById(R.id.cb_select);


            cb_select.setTag(knowledge);
            rl_bottom.setTag(knowledge);
            // Same tag chain as for chapters: the header holds the bottom panel, which holds the
            // knowledge, so the listener reads the bound key point.
            rl_knowledge.setTag(rl_bottom);

            rl_knowledge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RelativeLayout relativeLayout = (RelativeLayout) v.getTag();
                    Knowledge k = (Knowledge) relativeLayout.getTag();
                    String keyPoint = k.getKeyPointId();
                    // Opening or closing a key point stores its id as the user's current key point
                    // before toggling the panel.
                    UserInfoData.getInstance().storeCurrentKnowLedge(keyPoint);

                    if (relativeLayout.isShown()) {
                        k.setIsShow(false);
                        relativeLayout.setVisibility(View.GONE);
                    } else {
                        k.setIsShow(true);
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // A long press on the key point header can enter selection mode; see onLongClick.
            rl_knowledge.setOnLongClickListener(this);


            if (knowledge.isShow()) {
                rl_bottom.setVisibility(View.VISIBLE);
            } else {
                rl_bottom.setVisibility(View.GONE);
            }


            // The passed label shows only for passed key points and only outside selection mode.
            if (knowledge.isPassed() && !LessonActivity.isShowShare) {
                tv_pass.setVisibility(View.VISIBLE);
            } else {
                tv_pass.setVisibility(View.GONE);
            }

            // Status dot: yellow when every resource file exists with its expected size; otherwise
            // red when isResourceUpdate reports the last resource's file present, grey when it
            // does not or the list is empty. The first check runs first and may delete incomplete
            // files, which the second then sees as missing.
            if (isResourceAllExistc(coursePath + File.separator + knowledge.getKeyPointName(), knowledge.getResourceList())) {
                view_status.setBackgroundResource(R.drawable.shape_round_yellow_layout);
            } else {
                boolean isUpdate = isResourceUpdate(coursePath + File.separator + knowledge.getKeyPointName(), knowledge.getResourceList());

                if (isUpdate) {
                    view_status.setBackgroundResource(R.drawable.shape_round_red_layout);
                } else {
                    view_status.setBackgroundResource(R.drawable.shape_round_grey_layout);
                }
            }
            if (LessonActivity.isShowShare) {
                cb_select.setChecked(knowledge.isSelect());
                cb_select.setVisibility(View.VISIBLE);
            } else {
                cb_select.setVisibility(View.GONE);
            }


            // All action buttons share the adapter's onClick; the knowledge tags set just below
            // route them to its key-point branch.
            rl_follow.setOnClickListener(this);
            rl_add_note.setOnClickListener(this);
            rl_add_question.setOnClickListener(this);
            rl_test.setOnClickListener(this);
            rl_clear_resource.setOnClickListener(this);
            rl_download.setOnClickListener(this);
            rl_delete.setOnClickListener(this);
            cb_select.setOnClickListener(this);

            rl_download.setTag(knowledge);
            rl_delete.setTag(knowledge);
            rl_follow.setTag(knowledge);
            rl_add_note.setTag(knowledge);
            rl_add_question.setTag(knowledge);
            rl_test.setTag(knowledge);
            rl_clear_resource.setTag(knowledge);

            ll_resource.setVisibility(View.VISIBLE);


            // An empty resource list or nothing left to download greys both the download button
            // and the clear icon; otherwise they look active. In onClick the clear button, like
            // the download button, starts downloadAllResource.
            if (knowledge.getResourceList().size() == 0 || getDownloadSize(knowledge) == 0) {
                rl_download_background.setBackgroundColor(mContext.getResources().getColor(R.color.xb_grey));
                iv_clear_resource.setTextColor(mContext.getResources().getColor(R.color.xb_grey));
            } else {
                rl_download_background.setBackgroundColor(mContext.getResources().getColor(R.color.xb_yellow));
                iv_clear_resource.setTextColor(mContext.getResources().getColor(R.color.xb_green));
            }


            // isKeyPointInd separates real key points from other entries; the rest get grey test,
            // question and note controls, and onClick answers those buttons with a toast instead
            // of acting.
            if (knowledge.isKeyPointInd()) {
                tv_knowledge.setTextColor(Color.BLACK);
                iv_test.setTextColor(mContext.getResources().getColor(R.color.xb_green));
                tv_test.setTextColor(mContext.getResources().getColor(R.color.xb_green));
                iv_add_question.setTextColor(mContext.getResources().getColor(R.color.xb_green));
                tv_add_question.setTextColor(mContext.getResources().getColor(R.color.xb_green));
                iv_add_note.setTextColor(mContext.getResources().getColor(R.color.xb_green));
                tv_add_note.setTextColor(mContext.getResources().getColor(R.color.xb_green));
            } else {
                tv_knowledge.setTextColor(mContext.getResources().getColor(R.color.xb_grey));
                iv_test.setTextColor(mContext.getResources().getColor(R.color.xb_grey));
                tv_test.setTextColor(mContext.getResources().getColor(R.color.xb_grey));
                iv_add_question.setTextColor(mContext.getResources().getColor(R.color.xb_grey));
                tv_add_question.setTextColor(mContext.getResources().getColor(R.color.xb_grey));
                iv_add_note.setTextColor(mContext.getResources().getColor(R.color.xb_grey));
                tv_add_note.setTextColor(mContext.getResources().getColor(R.color.xb_grey));
            }

            // Resources are added before the key point view is attached, each stamped with row i.
            addResource(knowledge, ll_resource, i);


            linearLayout.addView(knowledgeView);
        }


    }


    /**
     * Inflates one view per resource and copies the key point's name and id plus the row and
     * position into each Resource. Path building, downloads and openResource read those fields
     * later, so a resource is only fully set up once its key point has been bound.
     */
    public void addResource(Knowledge knowledge, LinearLayout linearLayout, int row) {

        for (int i = 0; i < knowledge.getResourceList().size(); i++) {

            Resource resource = knowledge.getResourceList().get(i);
            resource.setKeyPointName(knowledge.getKeyPointName());
            resource.setKeyPoint(knowledge.getKeyPointId());

            View v = LayoutInflater.from(mContext).inflate(R.layout.item_resource_layout, null);

            resource.setRow(row);
            resource.setIndex(i);

            XBTextView iv_type = (XBTextView) v.findViewById(R.id.iv_type);
            TextView tv_resource = (TextView) v.findViewById(R.id.tv_resource);
            ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress);
            RelativeLayout rl_follow = (RelativeLayout) v.findViewById(R.id.rl_follow);
            RelativeLayout rl_delete = (RelativeLayout) v.findViewById(R.id.rl_delete);
            RelativeLayout rl_open = (RelativeLayout) v.findViewById(R.id.rl_open);
            TextView tv_follow = (TextView) v.findViewById(R.id.tv_follow);
            TextView tv_status = (TextView) v.findViewById(R.id.tv_status);

            XBTriangleShapeView triangle = (XBTriangleShapeView) v.findViewById(R.id.triangle);

            CheckBox cb_select = (CheckBox) v.findViewById(R.id.cb_select);
            XBTextView iv_download = (XBTextView) v.findViewById(R.id.iv_download);


            rl_open.setTag(resource);
            rl_delete.setTag(resource);
            rl_follow.setTag(resource);
            cb_select.setTag(resource);

            tv_resource.setText(resource.getResName());
            bar.setProgress(resource.getProgress());


            triangle.setColor(R.color.xb_pink);

            setResourceType(iv_type, resource.getDownloadUrl());

            bar.setTag(resource);


            // Worked path: with coursePath /sd/res/Math, key point Unit1, version 3 and name a.pdf
            // this is /sd/res/Math/Unit1/3-a.pdf.
            String p = coursePath + File.separator + resource.getKeyPointName() + File.separator + resource.getVersion() + "-" + resource.getResName();
            // A file on disk marks the resource as downloaded and labels the rl_delete button
            // delete, otherwise download; onClick makes the same existence check to choose between
            // deleting and downloading.
            if (XBFileUtil.isFileExists(p)) {
                iv_type.setTextColor(mContext.getResources().getColor(R.color.xb_light_blue));
                tv_status.setText(mContext.getString(R.string.delete));
            } else {
                iv_type.setTextColor(Color.parseColor("#607d8b"));
                tv_status.setText(mContext.getString(R.string.download));
            }


            if (resource.isMarked()) {
                triangle.setVisibility(View.VISIBLE);
                tv_follow.setText(mContext.getString(R.string.unfollow));
            } else {
                triangle.setVisibility(View.GONE);
                tv_follow.setText(mContext.getString(R.string.follow));
            }


            // A non-zero downloadId means a task was queued through DownLoadManger1; openResource
            // then offers to cancel it instead of opening.
            if (resource.getDownloadId() != 0) {
                iv_download.setVisibility(View.VISIBLE);
            } else {
                iv_download.setVisibility(View.GONE);
            }

            if (LessonActivity.isShowShare) {
                cb_select.setChecked(resource.isSelect());
                cb_select.setVisibility(View.VISIBLE);
            } else {
                cb_select.setVisibility(View.GONE);
            }

            rl_open.setOnClickListener(this);
            rl_delete.setOnClickListener(this);
            rl_follow.setOnClickListener(this);
            cb_select.setOnClickListener(this);

            linearLayout.addView(v);

            // Long-pressing the open area enters selection mode, as with the headers.
            rl_open.setOnLongClickListener(this);
        }

    }


    /**
     * Picks an icon by substring of the URL, testing .pdf first, so a URL containing both .pdf and
     * .mp4 gets the book icon, and any other gets the default. url must not be null, since
     * contains is called on it.
     */
    public void setResourceType(XBTextView iv_type, String url) {
        if (url.contains(".pdf")) {
            iv_type.setText(R.string.fa_book);
        } else if (url.contains(".mp4")) {
            iv_type.setText(R.string.fa_film);
        } else {
            iv_type.setText(R.string.fa_wordpress);
        }
    }


    /**
     * Returns false for a null or empty list. Otherwise isExist is overwritten on every pass, so
     * the result is whether the last resource's file exists: for A missing then B present it
     * returns true, for B then A it returns false. Like isResourceAllExistc it renames files as it
     * goes.
     */
    public boolean isResourceUpdate(String path, ArrayList<Resource> resourceList) {
        boolean isExist = true;
        if (resourceList == null || resourceList.size() == 0) {
            isExist = false;
        } else {
            for (Resource resource : resourceList) {
                // Files named "name-version" are renamed to "version-name".
                String p = path + File.separator + resource.getResName() + "-" + resource.getVersion();
                filePath = path + File.separator + resource.getVersion() + "-" + resource.getResName();
                // The rename only happens when both the old and new paths resolve inside
                // coursePath.
                if (isInCourseFolder(p) && isInCourseFolder(filePath)) {
                    XBFileUtil.rename(p, filePath);
                }

                if (!XBFileUtil.isFileExists(filePath)) {
                    isExist = false;
                    continue;
                } else {
                    isExist = true;
                }
            }
        }
        return isExist;
    }


    /**
     * Returns true only when the list is non-empty and every resource file exists with exactly
     * getResSize bytes; one missing or mis-sized file makes it false, since nothing in the loop
     * sets it back to true. Running it can rename and delete files, so it is not a pure check.
     */
    public boolean isResourceAllExistc(String path, ArrayList<Resource> resourceList) {

        boolean isExist = true;
        if (resourceList == null || resourceList.size() == 0) {
            isExist = false;
        } else {
            for (Resource resource : resourceList) {
                String p = path + File.separator + resource.getResName() + "-" + resource.getVersion();
                filePath = path + File.separator + resource.getVersion() + "-" + resource.getResName();
                if (isInCourseFolder(p) && isInCourseFolder(filePath)) {
                    XBFileUtil.rename(p, filePath);
                }

                if (!XBFileUtil.isFileExists(filePath)) {
                    isExist = false;
                    continue;
                } else {
                    // An incomplete file is removed unless a download is still running.
                    if (XBFileUtil.getFileSize(filePath) != resource.getResSize()) {
                        // Example: resSize 1000 and a 400-byte file; while any download is running
                        // the file is kept but still counted as missing, otherwise it is deleted.
                        if (!DownLoadManger1.getInstance().isDownloading() && isInCourseFolder(filePath)) {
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
     * Deletes each resource's version-name file under path, skipping any that resolve outside
     * coursePath, then rebinds; a null or empty list does nothing, not even a rebind.
     */
    public void deleteAllResource(String path, ArrayList<Resource> resourceList) {
        if (resourceList == null || resourceList.size() == 0) {

        } else {
            for (Resource resource : resourceList) {
                filePath = path + File.separator + resource.getVersion() + "-" + resource.getResName();
                if (isInCourseFolder(filePath)) {
                    XBFileUtil.deleteFile(filePath);
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Sums getResSize over resources whose file is missing, giving the bytes still to fetch; 0
     * when all exist or the list is empty. It takes the folder name from the knowledge itself, so
     * it works before addResource has copied that name into the resources.
     */
    public long getDownloadSize(Knowledge knowledge) {
        long downloadSize = 0;

        for (Resource resource : knowledge.getResourceList()) {
            String resourcePath = coursePath + File.separator + knowledge.getKeyPointName() + File.separator + resource.getVersion() + "-" + resource.getResName();

            if (!XBFileUtil.isFileExists(resourcePath)) {
                downloadSize += resource.getResSize();
            }
        }
        return downloadSize;
    }

    /**
     * Total over the chapter's key points; the chapter row's button colour and downloadChapter's
     * prompt both use it.
     */
    public long getDownloadSize(Chapter chapter) {
        long downloadSize = 0;
        for (Knowledge knowledge : chapter.getKeyPointList()) {
            downloadSize += getDownloadSize(knowledge);
        }
        return downloadSize;
    }

    /**
     * Resolves both paths canonically, which folds .. and symlinks, then accepts the course folder
     * itself or anything below it. With coursePath /sd/res/Math, /sd/res/Math/../Art/x becomes
     * /sd/res/Art/x and is rejected, and /sd/res/Maths/x is rejected because the prefix includes
     * the trailing separator. An IOException counts as outside.
     */
    private boolean isInCourseFolder(String path) {
        try {
            String base = new File(coursePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks the file using the key point name that addResource copied into the resource.
     */
    public boolean isResourceExist(Resource r) {
        String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
        return XBFileUtil.isFileExists(resourcePath);
    }

    /**
     * Shows a toast when nothing is missing; otherwise asks with the formatted total size and, on
     * confirmation, queues a download for each missing file that lies inside coursePath.
     */
    public void downloadAllResource(final Knowledge knowledge) {

        long downloadSize = getDownloadSize(knowledge);
        if (downloadSize == 0) {
            XBToastUtil.showToast(mContext, "当前暂无资源下载");
        } else {
            String message = "是否下载" + knowledge.getKeyPointName() + "下的所有资源,共计" + XBStringUtil.formetFileSize(downloadSize);

            XBToastUtil.showYesOrNoDialog(mContext, message, new XBMaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(XBMaterialDialog dialog) {
                    super.onPositive(dialog);
                    for (Resource r : knowledge.getResourceList()) {
                        String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
                        if (isInCourseFolder(resourcePath) && !XBFileUtil.isFileExists(resourcePath)) {
                            // Row and index place this resource in the tree for the download
                            // manager; a returned id of 0 is treated as not queued and leaves
                            // downloadId unchanged.
                            int downloadId = DownLoadManger1.getInstance().addTask(r.getRow(), r.getIndex(), r.getDownloadUrl(), resourcePath, r.getKeyPoint(), UserInfoData.getInstance().getCourseId(), r.getResSize());
                            if (downloadId != 0) {
                                r.setDownloadId(downloadId);
                            }
                        }
                    }

                    // Rebind so resources with a new downloadId show their download icon.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Asks first; on confirmation deletes each resource file of the key point that resolves inside
     * coursePath, then rebinds. The key point folder itself is not removed here.
     */
    public void deleteKnowledge(final Knowledge knowledge) {
        String message = "是否删除" + knowledge.getKeyPointName() + "下所有资源";
        XBToastUtil.showYesOrNoDialog(mContext, message, new XBMaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(XBMaterialDialog dialog) {
                super.onPositive(dialog);
                for (Resource r : knowledge.getResourceList()) {
                    String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
                    if (isInCourseFolder(resourcePath)) {
                        XBFileUtil.deleteFile(resourcePath);
                    }

                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Same flow as downloadAllResource across every key point of the chapter, with the total from
     * getDownloadSize(chapter) in the prompt.
     */
    public void downloadChapter(final Chapter chapter) {


        long downloadSize = getDownloadSize(chapter);
        if (downloadSize == 0) {
            XBToastUtil.showToast(mContext, "当前暂无资源下载");
        } else {

            String message = "是否下载" + chapter.getChapterName() + "下的所有资源,共计" + XBStringUtil.formetFileSize(downloadSize);
            XBToastUtil.showYesOrNoDialog(mContext, message, new XBMaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(XBMaterialDialog dialog) {
                    super.onPositive(dialog);

                    for (Knowledge knowledge : chapter.getKeyPointList()) {
                        for (Resource r : knowledge.getResourceList()) {
                            String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
                            if (isInCourseFolder(resourcePath) && !XBFileUtil.isFileExists(resourcePath)) {
                                int downloadId = DownLoadManger1.getInstance().addTask(r.getRow(), r.getIndex(), r.getDownloadUrl(), resourcePath, r.getKeyPoint(), UserInfoData.getInstance().getCourseId(), r.getResSize());
                                if (downloadId != 0) {
                                    r.setDownloadId(downloadId);
                                }
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }


    }


    /**
     * Asks, then deletes each resource file of the chapter that resolves inside coursePath.
     */
    public void deleteChapter(final Chapter chapter) {
        String message = "是否删除" + chapter.getChapterName() + "下所有资源";
        XBToastUtil.showYesOrNoDialog(mContext, message, new XBMaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(XBMaterialDialog dialog) {
                super.onPositive(dialog);
                notifyDataSetChanged();
                for (Knowledge knowledge : chapter.getKeyPointList()) {
                    for (Resource r : knowledge.getResourceList()) {
                        String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
                        if (isInCourseFolder(resourcePath)) {
                            XBFileUtil.deleteFile(resourcePath);
                        }
                    }
                }
            }
        });
    }


    /**
     * Queues one resource without asking; an existing file is deleted first so the download starts
     * fresh. Nothing happens when the path falls outside coursePath, and the rebind runs only when
     * a task id came back.
     */
    public void downloadResource(Resource r) {
        String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
        if (!isInCourseFolder(resourcePath)) {
            return;
        }
        if (XBFileUtil.isFileExists(resourcePath)) {
            XBFileUtil.deleteFile(resourcePath);
        }
        int downloadId = DownLoadManger1.getInstance().addTask(r.getRow(), r.getIndex(), r.getDownloadUrl(), resourcePath, r.getKeyPoint(), UserInfoData.getInstance().getCourseId(), r.getResSize());
        if (downloadId != 0) {
            r.setDownloadId(downloadId);
            notifyDataSetChanged();
        }
    }


    public void deleteResource(final Resource r) {
        // The path is built before the dialog, so the callback deletes the file that was named
        // when the user was asked.
        final String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();
        XBToastUtil.showYesOrNoDialog(mContext, "是否删除" + r.getResName(), new XBMaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(XBMaterialDialog dialog) {
                super.onPositive(dialog);
                if (isInCourseFolder(resourcePath)) {
                    XBFileUtil.deleteFile(resourcePath);
                }
                notifyDataSetChanged();
            }

        });

    }


    /**
     * Three outcomes: a queued download (non-zero downloadId) offers cancellation, which resets
     * the id to 0; an existing file opens, PDFs in ReadActivity with name and path extras and
     * other types through a generic open intent; a missing file prompts to download it, showing
     * its size.
     */
    public void openResource(final Resource r) {

        if (r.getDownloadId() != 0) {
            XBToastUtil.showCommonDialog(mContext, "是否取消下载" + r.getKeyPointName(), "是", "否", new XBMaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(XBMaterialDialog dialog) {
                    super.onPositive(dialog);
                    DownLoadManger1.getInstance().cancle(r.getDownloadId());
                    r.setDownloadId(0);
                    notifyDataSetChanged();
                }

                @Override
                public void onNegative(XBMaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });
        } else {


            final String resourcePath = coursePath + File.separator + r.getKeyPointName() + File.separator + r.getVersion() + "-" + r.getResName();

            if (XBFileUtil.isFileExists(resourcePath)) {


                // The PDF test looks at the download URL, not the local file name, as
                // setResourceType does.
                if (r.getDownloadUrl().contains(".pdf")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", r.getResName());
                    bundle.putString("path", resourcePath);
                    ReadActivity.launch(mContext, bundle);
                } else {
                    XBIntentUtil.openFile(mContext, resourcePath);
                }

            } else {

                XBToastUtil.showDownLoadDialog(mContext, "是否下载" + r.getKeyPointName() + ",资源大小" + XBStringUtil.formetFileSize(r.getResSize()),
                        new XBMaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(XBMaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Checked at confirmation, so the prompt still appears for a path
                                // outside coursePath, but no task is queued.
                                if (!isInCourseFolder(resourcePath)) {
                                    return;
                                }
                                int row = r.getRow();
                                int index = r.getIndex();
                                int downloadId = DownLoadManger1.getInstance().addTask(row, index, r.getDownloadUrl(), resourcePath, r.getKeyPoint(), UserInfoData.getInstance().getCourseId(), r.getResSize());
                                if (downloadId != 0) {
                                    r.setDownloadId(downloadId);
                                    notifyDataSetChanged();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public int getHYItemViewType(int position) {
        // One view type only: every row is a ChapterHolder.
        return 0;
    }

    @Override
    public void onClick(View v) {


        if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            // Checking a chapter marks it and all its key points, but only resources whose file
            // exists; missing ones keep their previous flag, and a toast warns when any are
            // missing while checking. Unchecking follows the same rule.
            if (v.getTag() instanceof Chapter) {
                Chapter chapter = (Chapter) v.getTag();
                chapter.setIsSelect(checkBox.isChecked());
                boolean isAllDownload = true;
                for (Knowledge knowledge : chapter.getKeyPointList()) {
                    knowledge.setIsSelect(checkBox.isChecked());
                    for (Resource resource : knowledge.getResourceList()) {
                        String p = coursePath + File.separator + resource.getKeyPointName() + File.separator + resource.getVersion() + "-" + resource.getResName();
                        if (XBFileUtil.isFileExists(p)) {
                            resource.setIsSelect(checkBox.isChecked());
                        } else {
                            isAllDownload = false;
                        }
                    }
                }
                if (!isAllDownload && checkBox.isChecked()) {
                    XBToastUtil.showToast(mContext, "有部分资源未下载,请先下载资源");
                }
            }
            if (v.getTag() instanceof Knowledge) {
                Knowledge knowledge = (Knowledge) v.getTag();
                knowledge.setIsSelect(checkBox.isChecked());

                boolean isAllDownload = true;
                for (Resource resource : knowledge.getResourceList()) {
                    String p = coursePath + File.separator + resource.getKeyPointName() + File.separator + resource.getVersion() + "-" + resource.getResName();
                    if (XBFileUtil.isFileExists(p)) {
                        resource.setIsSelect(checkBox.isChecked());
                    } else {
                        isAllDownload = false;
                    }
                }
                if (!isAllDownload && checkBox.isChecked()) {
                    XBToastUtil.showToast(mContext, "有部分资源未下载,请先下载资源");
                }
            }


            // A single resource can only be selected once downloaded; checking a missing one
            // leaves the flag unchanged and shows a toast, and the rebind below then resets the
            // box from the model flag.
            if (v.getTag() instanceof Resource) {
                Resource resource = (Resource) v.getTag();
                String p = coursePath + File.separator + resource.getKeyPointName() + File.separator + resource.getVersion() + "-" + resource.getResName();
                if (XBFileUtil.isFileExists(p)) {
                    resource.setIsSelect(checkBox.isChecked());
                } else if (checkBox.isChecked()) {
                    XBToastUtil.showToast(mContext, "请先下载资源");
                }
            }
            notifyDataSetChanged();
        }


        if (v.getTag() instanceof String) {

        }

        if (v.getTag() instanceof Chapter) {
            final Chapter chapter = (Chapter) v.getTag();
            switch (v.getId()) {
                case R.id.rl_download:
                    downloadChapter(chapter);
                    break;
                case R.id.rl_delete:
                    deleteChapter(chapter);
                    break;
            }
        }

        if (v.getTag() instanceof Knowledge) {
            final Knowledge knowledge = (Knowledge) v.getTag();
            switch (v.getId()) {
                case R.id.rl_test:
                    // Practice starts only for a real key point not yet passed; every other case
                    // gets a toast.
                    if (knowledge.isKeyPointInd()) {
                        if (!knowledge.isPassed()) {
                            ExamActivity.launchPractice(mContext, knowledge.getKeyPointId());
                        } else {
                            XBToastUtil.showToast(mContext, "您已通过该知识点考核,无需再次测验");
                        }
                    } else {
                        XBToastUtil.showToast(mContext, "非知识点暂时不支持测验");
                    }
                    break;
                case R.id.rl_add_question:
                    if (knowledge.isKeyPointInd()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("keyPoint", knowledge.getKeyPointId());
                        QuestionActivity.launchQuestonKnowledge(mContext, bundle);
                    } else {
                        XBToastUtil.showToast(mContext, "非知识点暂时不支持提问");
                    }
                    break;
                case R.id.rl_add_note:
                    if (knowledge.isKeyPointInd()) {
                        // Notes are not opened here; an event carrying the key point id is posted
                        // on the bus for a subscriber to handle.
                        BusProvider.getInstance().post(ShowNoteDetail.build(knowledge.getKeyPointId()));
                    } else {
                        XBToastUtil.showToast(mContext, "非知识点暂时不支持添加笔记");
                    }
                    break;

                case R.id.rl_clear_resource:
                    downloadAllResource(knowledge);
                    break;
                case R.id.rl_download:
                    downloadAllResource(knowledge);
                    break;
                case R.id.rl_delete:
                    deleteKnowledge(knowledge);
                    break;
            }
        }


        if (v.getTag() instanceof Resource) {
            final Resource resource = (Resource) v.getTag();
            switch (v.getId()) {
                case R.id.rl_follow:
                    // Sends unfollow or follow for this resource and user, then flips the local
                    // flag and rebinds so the triangle and label change.
                    if (resource.isMarked()) {
                        ApiClient.getInstance().unfollow(RQUnFollow.build(resource.getResId(), UserInfoData.getInstance().getUserName()));
                        resource.setIsMarked(false);
                        notifyDataSetChanged();
                    } else {
                        ApiClient.getInstance().follow(RQFollow.build(resource.getResId(), UserInfoData.getInstance().getUserName()));
                        resource.setIsMarked(true);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.rl_delete:
                    // The button acts by disk state, matching the delete/download label set in
                    // addResource; deleting asks first, downloading does not.
                    if (isResourceExist(resource)) {
                        deleteResource(resource);
                    } else {
                        downloadResource(resource);
                    }
                    notifyDataSetChanged();
                    break;
                case R.id.rl_open:
                    openResource(resource);
                    break;
            }
        }

    }



    /**
     * Enters selection mode only when the build config enables resource sharing and it is not
     * already on. Returning true consumes the long press either way, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (BuildProjectConfig.getshareResource())
            if (!LessonActivity.isShowShare) {
                LessonActivity.isShowShare = true;
                notifyDataSetChanged();
            }
        return true;
    }


    /**
     * Caches the chapter row's views; ll_chapter is the container that addKnowledge fills and the
     * header toggles.
     */
    public class ChapterHolder extends RecyclerView.ViewHolder {

        TextView tv_chapter;
        public LinearLayout ll_chapter;
        RelativeLayout rl_chapter;
        RelativeLayout rl_download;
        RelativeLayout rl_delete;
        CheckBox cb_select;
        RelativeLayout rl_download_background;


        public ChapterHolder(View itemView) {
            super(itemView);
            tv_chapter = (TextView) itemView.findViewById(R.id.tv_chapter);
            ll_chapter = (LinearLayout) itemView.findViewById(R.id.ll_chapter);
            rl_chapter = (RelativeLayout) itemView.findViewById(R.id.rl_chapter);
            rl_download = (RelativeLayout) itemView.findViewById(R.id.rl_download);
            rl_delete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
            cb_select = (CheckBox) itemView.findViewById(R.id.cb_select);
            rl_download_background = (RelativeLayout) itemView.findViewById(R.id.rl_download_background);
        }
    }


}
