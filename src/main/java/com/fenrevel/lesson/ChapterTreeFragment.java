/*
 * Shows the current course as a chapter tree in a RecyclerView and keeps it in step with server
 * replies, filter choices, notes and downloads. onViewCreated builds the list, hands the fragment
 * to the download manager singleton and asks for the course detail. The reply reaches
 * getlessonDetail through the Otto bus; it fills the adapter and stores the unfiltered chapterList
 * and the padded tagConfigs. resourceFilter rebuilds the shown list from a deep copy of
 * chapterList, while the note handlers share knowLedgeId between the note-list request and the
 * later add or delete reply. The three DownloadNotify callbacks act only on the current course's
 * key points.
 */
package com.fenrevel.lesson;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.util.XBUtil;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.download.DownLoadManger1;
import com.fenrevel.download.DownloadJob;
import com.fenrevel.download.DownloadNotify;
import com.fenrevel.lesson.adapter.ChapterTreeAdapter;
import com.fenrevel.lesson.course.FliterFragment;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.ChapterFlush;
import com.cytebex.protocol.event.LessonDetailTitle;
import com.cytebex.protocol.event.PassKnowledge;
import com.cytebex.protocol.event.ResourceFilter;
import com.cytebex.protocol.event.ShowLessonKnowledge;
import com.cytebex.protocol.event.ShowNoteDetail;
import com.cytebex.protocol.event.ShowShareDialog;
import com.cytebex.protocol.mode.common.Chapter;
import com.cytebex.protocol.mode.common.Knowledge;
import com.cytebex.protocol.mode.common.Resource;
import com.cytebex.protocol.mode.common.TagConfig;
import com.cytebex.protocol.mode.request.RQAddNote;
import com.cytebex.protocol.mode.request.RQCourseDetail;
import com.cytebex.protocol.mode.request.RQDeleteNote;
import com.cytebex.protocol.mode.request.RQModifyNote;
import com.cytebex.protocol.mode.request.RQNoteList;
import com.cytebex.protocol.mode.response.RPAddNote;
import com.cytebex.protocol.mode.response.RPCourseDetail;
import com.cytebex.protocol.mode.response.RPDeleteNote;
import com.cytebex.protocol.mode.response.RPModifyNote;
import com.cytebex.protocol.mode.response.RPNoteList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

@HYLayout(R.layout.fragment_chapter_tree_layout)
public class ChapterTreeFragment extends BaseFragment implements DownloadNotify {

    @HYView(R.id.rv_list)
    RecyclerView rv_list;
    /**
     * Holds the list on screen: the server's chapter list until a filter runs, then the filtered
     * copy from resourceFilter. The view-holder lookups below use its indexes as adapter
     * positions.
     */
    ChapterTreeAdapter chapterTreeAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Floating button whose icon and colour show the active filter; clicking it opens the filter
     * picker.
     */
    @HYView(R.id.fab)
    XBTextView fab;

    @HYView(R.id.pb_load)
    ProgressBar pb_load;
    @HYView(R.id.rl_error)
    RelativeLayout rl_error;
    @HYView(R.id.tv_error)
    TextView tv_error;

    @HYView(R.id.tv_test)
    TextView tv_test;

    /**
     * Null until a course detail succeeds. After that it holds the server's tags padded to at
     * least 12 and reversed, followed by three fixed entries with ids -1, -2 and -3.
     */
    private ArrayList<TagConfig> tagConfigs;
    private ArrayList<Chapter> chapterList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before request(), so the reply in getlessonDetail has somewhere
        // to put the chapters.
        initRecycleView();
        // Gives the download manager singleton this fragment as its DownloadNotify, so progress,
        // failure and success callbacks reach the methods at the end of this class.
        DownLoadManger1.getInstance().setDownloadNotify(this);
        request();
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * 初始化章节列表的RecycleView
     */
    public void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        chapterTreeAdapter = new ChapterTreeAdapter(getActivity());
        // getItemAnimator is used without a null check, which relies on the default animator
        // RecyclerView installs because none is set here. Change and move animations are shortened
        // to 100 ms and 200 ms.
        rv_list.getItemAnimator().setChangeDuration(100L);
        rv_list.getItemAnimator().setMoveDuration(200L);
        rv_list.setAdapter(chapterTreeAdapter);
    }


    /**
     * 请求当前课程的详情
     */
    public void request() {
        // Asks for the detail of the course held in UserInfoData for the current user name, with
        // the four trailing arguments null. The reply arrives as RPCourseDetail in
        // getlessonDetail; a failed request arrives as an Error in handleError.
        ApiClient.getInstance().getCourseDetail(RQCourseDetail.build(UserInfoData.getInstance().getCourseId(), UserInfoData.getInstance().getUserName(),null,null,null,null));
    }

    /**
     * 获取课程内容
     * @param rpCourseDetail 课程内容实体类
     */
    @Subscribe
    public void getlessonDetail(RPCourseDetail rpCourseDetail) {
        // The loader is hidden on both success and failure.
        pb_load.setVisibility(View.GONE);
        if(rpCourseDetail.isSuccessFlg()) {
            fab.setVisibility(View.VISIBLE);
            rl_error.setVisibility(View.GONE);

            // Re-attaches running downloads to the fresh model. For each job whose status is 1,
            // every resource in every chapter whose keyPoint equals the job's keyPoint takes the
            // job's downloadId; jobs with any other status are skipped. Example: with two jobs
            // where only one, for key point K, has status 1, each resource with keyPoint K gets
            // that job's id and all other resources keep theirs.
            java.util.List<DownloadJob> list = DownLoadManger1.getInstance().getDownList();
            for(DownloadJob downloadJob :list) {
                if(downloadJob.getDownloadStatus() == 1){
                    for(Chapter chapter : rpCourseDetail.getChapterList()) {
                        for(Knowledge knowledge :chapter.getKeyPointList()) {
                            for(Resource resource :knowledge.getResourceList()) {
                                if(resource.getKeyPoint().equals(downloadJob.getKeyPoint())) {
                                    resource.setDownloadId(downloadJob.getDownloadId());
                                }
                            }
                        }
                    }
                }
            }

            // The adapter is given the response's list unfiltered; resourceFilter later replaces
            // it with filtered copies.
            chapterTreeAdapter.setList(rpCourseDetail.getChapterList());
            chapterTreeAdapter.notifyDataSetChanged();
            tagConfigs = rpCourseDetail.getTagConfList();
            // tagConfigs is the response's own list, so entries are added to it. The do-while
            // always appends at least one placeholder with id -4 before checking the size: 5
            // server tags become 12 entries, while 12 or more server tags gain exactly one.
            do {
                tagConfigs.add(TagConfig.build(-4, "未定义"));
            }while (tagConfigs.size() < 12);
            // Reversing puts the placeholders first and the server tags after them in reverse
            // order. The three fixed entries are appended after the reverse so they stay at the
            // end. With server tags A to E the result is seven placeholders, then E, D, C, B, A,
            // then -1, -2, -3.
            Collections.reverse(tagConfigs);
            tagConfigs.add(TagConfig.build(-1, "关注"));
            tagConfigs.add(TagConfig.build(-2, "笔记"));
            tagConfigs.add(TagConfig.build(-3, "全部"));
            // chapterList is the unfiltered source that resourceFilter, addNote and deleteNote
            // read.
            chapterList = rpCourseDetail.getChapterList();
            // Posts the course name on the bus as a LessonDetailTitle event.
            BusProvider.getInstance().post(LessonDetailTitle.build(rpCourseDetail.getCourse().getCourseName()));
        }
        else {
            // On failure the filter button is hidden and the server's message fills the error
            // view.
            fab.setVisibility(View.GONE);
            rl_error.setVisibility(View.VISIBLE);
            tv_error.setText(rpCourseDetail.getErrMsg());
        }
    }

    /**
     * Each setter in this group shows one filter on the fab as an icon string on a coloured round
     * background; resourceFilter chooses which one from the filter type.
     */
    public void setPDF() {
        fab.setText(R.string.fa_book);
        fab.setBackgroundResource(R.drawable.shape_round_pink_layout);
    }
    public void setWEIKE() {
        fab.setText(R.string.fa_video_camera);
        fab.setBackgroundResource(R.drawable.shape_round_yellow_layout);
    }
    public void setVideo() {
        fab.setText(R.string.fa_youtube_play);
        fab.setBackgroundResource(R.drawable.shape_round_green_layout);
    }
    public void setFlash() {
        fab.setText(R.string.fa_reddit);
        fab.setBackgroundResource(R.drawable.shape_round_blue_layout);
    }
    public void setPPT() {
        fab.setText(R.string.fa_trello);
        fab.setBackgroundResource(R.drawable.shape_round_light_green_layout);
    }

    public void setFollow() {
        fab.setText(R.string.fa_eye);
        fab.setBackgroundResource(R.drawable.shape_round_red_layout);
    }
    public void setAll() {
        fab.setText(R.string.fa_search);
        fab.setBackgroundResource(R.drawable.shape_round_green_layout);
    }
    public void setNote() {
        fab.setText(R.string.fa_edit);
        fab.setBackgroundResource(R.drawable.shape_round_orange_layout);
    }

    /**
     * Used for numeric types outside the fixed set. The filter's own name is shown as text on a
     * light background.
     */
    public void setStart(String name) {
        fab.setText(name);
        fab.setBackgroundResource(R.drawable.shape_round_light_white_layout);
    }

    /**
     * 接收显示过滤的Tag通知
     * @param resourceFilter 被过滤的资源
     */
    @Subscribe
    public void resourceFilter(ResourceFilter resourceFilter) {
        String type = resourceFilter.getType();
        // A null type means no filter. The fab shows the search icon, and the copy below keeps
        // every resource and every key point.
        if(type != null) {
            // Types 1 to 5 select fixed styles, and any other non-zero number falls to setStart
            // with the filter's name. A result of 0 is treated as a named type and the string
            // itself is compared. A named type that matches neither case in the inner switch
            // leaves the fab as it was.
            switch (XBStringUtil.toInt(type)) {
                case 5:
                    setPDF();
                    break;
                case 4:
                    setVideo();
                    break;
                case 2:
                    setFlash();
                    break;
                case 1:
                    setPPT();
                    break;
                case 3:
                    setWEIKE();
                    break;
                case 0:
                    switch (type) {
                        case "follow":
                            setFollow();
                            break;
                        case "笔记":
                            setNote();
                            break;
                    }
                    break;
                default:
                    setStart(resourceFilter.getName());
                    break;
            }
        }else{
            setAll();
        }
        try {
            // Works on a deep copy, so each filter starts again from the full chapterList, which
            // the note handlers update. If the copy throws, the exception is printed and the shown
            // list stays as it was.
            ArrayList<Chapter> chapters = XBUtil.deepCopy(chapterList);
            if(chapterTreeAdapter != null && chapters != null) {

                ArrayList<Chapter> shownChapters = new ArrayList<>();
                for (Chapter chapter : chapters) {
                    // Every chapter is kept, even one whose key points are all filtered out.
                    shownChapters.add(chapter);
                    if (chapter.getKeyPointList() != null && chapter.getKeyPointList().size() > 0) {
                        ArrayList<Knowledge> knowledges = new ArrayList<>();

                        for (Knowledge knowledge : chapter.getKeyPointList()) {
                            ArrayList<Resource> resources = new ArrayList<>();

                            // A non-zero id keeps a resource only if its tag list holds that id.
                            // No filter keeps every resource, and the follow type keeps only
                            // marked ones. Any other named type, including the note type, keeps
                            // none.
                            for (Resource resource : knowledge.getResourceList()) {
                                int id = XBStringUtil.toInt(type);
                                if (id != 0) {
                                    if(findTag(resource, id)){
                                        resources.add(resource);
                                    }
                                } else {
                                    if (type == null) {
                                        resources.add(resource);
                                    } else {
                                        if (resource.isMarked()) {
                                            if (type.equals("follow"))
                                                resources.add(resource);
                                        }
                                    }
                                }
                            }
                            knowledge.setResourceList(resources);
                        }
                        // Runs after every resource list in the chapter is trimmed. A key point
                        // stays if resources remain, if the type is the note type and its noteNo
                        // is above 0, or if no filter is set. Example: under the note type, a key
                        // point with noteNo 1 and no resources stays, while one with noteNo 0 is
                        // dropped.
                        for (Knowledge knowledge : chapter.getKeyPointList()) {

                            if (knowledge.getResourceList().size() != 0) {
                                knowledges.add(knowledge);
                            } else if ("笔记".equals(type) && knowledge.getNoteNo() > 0) {
                                knowledges.add(knowledge);
                            } else if (type == null) {
                                knowledges.add(knowledge);
                            }
                        }
                        chapter.setKeyPointList(knowledges);
                    }
                }
                // The filtered copy replaces the adapter's list. passKnowledge, showKnowledge, the
                // share dialog and the download callbacks all work on whatever this list is.
                chapterTreeAdapter.setList(shownChapters);
                chapterTreeAdapter.notifyDataSetChanged();
            }
        }catch (IOException e) {
        e.printStackTrace();
    }catch (ClassNotFoundException e){
        e.printStackTrace();
    }


    }

    /**
     * 接收章节通过的消息时，设置章节的标记
     * @param passKnowledge
     */
    @Subscribe
    public void passKnowledge(PassKnowledge passKnowledge) {
        // Marks the matching key point on the list currently shown, which after a filter is the
        // copy resourceFilter built rather than chapterList.
        if (chapterTreeAdapter.getList()!= null){
            for(Chapter chapter :chapterTreeAdapter.getList()){
                for(Knowledge knowledge:chapter.getKeyPointList()){
                    if(passKnowledge.getKnowledgeId().equals(knowledge.getKeyPointId())){
                        knowledge.setPassed(true);
                        // break ends only the key-point loop, so every chapter is still searched;
                        // within one chapter only the first match is marked.
                        break;
                    }
                }
            }
            chapterTreeAdapter.notifyDataSetChanged();
        }
    }

    @HYOnClick(R.id.fab)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // The filter picker opens only after tagConfigs exists, receiving the list under
                // the key "data"; otherwise a toast is shown instead.
                if (tagConfigs != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", tagConfigs);
                    add(getFragmentManager(), R.id.main_content, FliterFragment.newInstance(bundle));
                }
                else {
                    XBToastUtil.showToast(getActivity(),"教师暂无设定筛选标签");
                }
                break;
        }
    }

    /**
     * Key point whose note is being viewed. showNoteDetail sets it, and the add dialog, addNote
     * and deleteNote read it later. A second showNoteDetail before a reply arrives changes which
     * key point that reply updates.
     */
    private String knowLedgeId;
    /**
     * 接收到添加笔记的消息
     * @param rpAddNote 添加笔记的实体类
     */
    @Subscribe
    public void addNote(RPAddNote rpAddNote) {
        // On success the stored key point's noteNo becomes 1 in chapterList, the unfiltered data,
        // so the next note filter keeps that key point.
        if(rpAddNote.isSuccessFlg()) {
            if (chapterTreeAdapter.getList()!= null){
                for(Chapter chapter :chapterList){
                    for(Knowledge knowledge:chapter.getKeyPointList()){
                        if(knowledge.getKeyPointId().equals(knowLedgeId)){
                            knowledge.setNoteNo(1);
                        }
                    }
                }
            }
            XBToastUtil.showToast(getActivity(), "添加笔记成功");
        }else {
            XBToastUtil.showToast(getActivity(),"添加笔记失败");
        }
    }

    /**
     * 显示笔记
     * @param showNoteDetail 笔记
     */
    @Subscribe
    public void showNoteDetail(ShowNoteDetail showNoteDetail) {
        // Shows the loader and stores the key point before asking for its notes. noteDetail hides
        // the loader when the list arrives, and handleError hides it if the request fails.
        showLoading();
        knowLedgeId = showNoteDetail.getKeyPointId();
        ApiClient.getInstance().getNoteList(RQNoteList.build("1","1"
                ,UserInfoData.getInstance().getUserName(),UserInfoData.getInstance().getCourseId(),showNoteDetail.getKeyPointId()));
    }


    /**
     * 接收笔记列表，无笔记时显示添加对话框，否则显示修改/删除对话框
     */
    @Subscribe
    public void noteDetail(RPNoteList rpNoteList) {
        hideLoading();
        if (rpNoteList.isSuccessFlg()) {
            // Null or empty items open the add dialog. Otherwise the dialog works on the first
            // note only: it shows that note's content, and the modify and delete requests use its
            // id.
            if(rpNoteList.getNoteList().getItems() == null || rpNoteList.getNoteList().getItems().size() == 0) {
                XBToastUtil.showAddNoteDialog(getActivity(), knowLedgeId, new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog, String content) {
                        super.onPositive(dialog,content);
                        // Empty content only shows a toast, and no request is sent.
                        if (TextUtils.isEmpty(content)) {
                            XBToastUtil.showToast(getActivity(), "内容不能为空");
                        } else {
                            // The reply comes back as RPAddNote to addNote, which uses whatever
                            // knowLedgeId holds at that time.
                            ApiClient.getInstance().addNote(RQAddNote.build(knowLedgeId, UserInfoData.getInstance().getUserName(), content.toString()));
                        }
                    }
                });
            }
            else {
                XBToastUtil.modifyNoteDialog(getActivity(), rpNoteList.getNoteList().getItems().get(0).getContent(), new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog, String content) {
                        super.onPositive(dialog,content);
                        if (TextUtils.isEmpty(content)) {
                            XBToastUtil.showToast(getActivity(), "内容不能为空");
                        } else {
                            // The reply arrives in modifyNote, which only shows a toast.
                            ApiClient.getInstance().modifyNote(RQModifyNote.build(UserInfoData.getInstance().getUserName(), rpNoteList.getNoteList().getItems().get(0).getNoteId(), content));
                        }
                    }
                    @Override
                    public void onNegative(XBMaterialDialog dialog) {
                        super.onNegative(dialog);
                        // The negative button sends the delete at once, with no further prompt;
                        // the reply goes to deleteNote.
                        ApiClient.getInstance().deleteNote(RQDeleteNote.build(rpNoteList.getNoteList().getItems().get(0).getNoteId(),UserInfoData.getInstance().getUserName()));
                    }
                });
            }
        }
        else {
            XBToastUtil.showToast(getActivity(), rpNoteList.getErrMsg());
        }
    }

    /**
     * 查找标签
     * @param resource 资源
     * @param tag 资源的标签
     * @return 是否包含标签
     */
    public boolean findTag(Resource resource, int tag) {
        // Linear scan of the resource's tags that returns on the first id equal to tag; an empty
        // tag list gives false.
        for(TagConfig tagConfig :resource.getTagList()) {
            if(tagConfig.getTagId() == tag) {
                return true;
            }
        }
        return false;
    }
    /**
     * 显示章节下的资源
     * @param showLessonKnowledge 资源
     */
    @Subscribe
    public void showKnowledge(ShowLessonKnowledge showLessonKnowledge) {
        // Shows the bottom panel for the key point whose id matches the event and hides it for all
        // others, but only in rows whose view holders currently exist. Rows off screen are left as
        // they are, and no model field records the choice.
        if (chapterTreeAdapter.getList()!= null){
            for(int i =0;i<chapterTreeAdapter.getList().size(); i++){
                Chapter chapter = chapterTreeAdapter.getList().get(i);
                for(int j =0; j<chapter.getKeyPointList().size(); j++) {
                    Knowledge knowledge = chapter.getKeyPointList().get(j);
                    // The cast relies on each chapter being one adapter item at its list index,
                    // and on child j of ll_chapter being the view for key point j.
                    ChapterTreeAdapter.ChapterHolder chapterHolder = (ChapterTreeAdapter.ChapterHolder) rv_list.findViewHolderForAdapterPosition(i);
                    if(chapterHolder != null && chapterHolder.ll_chapter != null) {
                    View view = chapterHolder.ll_chapter.getChildAt(j);
                    if(view != null){
                                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
                                if (knowledge.getKeyPointId().equals(showLessonKnowledge.getKeyPointId())){
                                    relativeLayout.setVisibility(View.VISIBLE);
                                }else{
                                    relativeLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * 修改笔记
     * @param rpModifyNote 修改套件
     */
    @Subscribe
    public void modifyNote(RPModifyNote rpModifyNote) {
        // A successful edit only shows a toast; no key-point state changes.
        if(rpModifyNote.isSuccessFlg()) {
            XBToastUtil.showToast(getActivity(), "修改笔记成功");
        }
        else {
            XBToastUtil.showToast(getActivity(),rpModifyNote.getErrMsg());
        }
    }
    /**
     * 删除笔记
     * @param rpDeleteNote 删除笔记套件
     */
    @Subscribe
    public void deleteNote(RPDeleteNote rpDeleteNote) {
        // On success the stored key point's noteNo returns to 0 in chapterList, so the next note
        // filter drops that key point.
        if(rpDeleteNote.isSuccessFlg()) {
            if (chapterTreeAdapter.getList()!= null){
                for(Chapter chapter :chapterList){
                    for(Knowledge knowledge:chapter.getKeyPointList()){
                        if(knowledge.getKeyPointId().equals(knowLedgeId)){
                            knowledge.setNoteNo(0);
                        }
                    }
                }
            }
            XBToastUtil.showToast(getActivity(), "删除笔记成功");
        }
        else {
            XBToastUtil.showToast(getActivity(),rpDeleteNote.getErrMsg());
        }
    }

    /**
     * 显示分享对话框
     * @param showShareDialog 分享资源
     */
    @Subscribe
    public void showShareDialog(ShowShareDialog showShareDialog) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        File file;
        // The ticks are on the list shown, which a filter has replaced with copies.
        for(Chapter chapter:chapterTreeAdapter.getList()) {
            for(Knowledge knowledge:chapter.getKeyPointList()) {
                for(Resource resource:knowledge.getResourceList()) {
                    if(resource.isSelect()) {
                        // The path is coursePath, then the key point name, then version and
                        // resource name joined by a hyphen. Example: version 2 and name a.pdf
                        // under key point K give coursePath/K/2-a.pdf. Whether the file exists is
                        // not checked.
                        String p = chapterTreeAdapter.coursePath+File.separator+resource.getKeyPointName()+File.separator+resource.getVersion()+"-"+resource.getResName();
                        file = new File(p);
                        // type keeps the MIME type of the last selected file and is used only when
                        // exactly one file is shared.
                        type = XBFileUtil.getMimeType(file);
                        uris.add(Uri.fromFile(file));
                    }
                }
            }
        }
        if(uris.size()>0) {
            Intent shareIntent = null;
            // One file is sent with ACTION_SEND and its own MIME type. Two or more use
            // ACTION_SEND_MULTIPLE with the wildcard type and the whole URI list.
            boolean flag = uris.size()>1?true:false;
            if(flag){
                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("*/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,   uris);
            }else {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(type);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            XBToastUtil.showToast(getActivity(),"请先勾选资源分享");
        }
    }

    /**
     * 刷新已经视图
     * @param chapterFlush 刷新view
     */
    @Subscribe
    public void flush(ChapterFlush chapterFlush) {
        // Rebinds every row from the adapter's current list without changing that list.
        if(chapterTreeAdapter != null) {
            chapterTreeAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 处理错误
     * @param error 错误的实体类
     */
    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error) {
        // Errors are routed by the simple class name of the failed request. Each check is
        // separate, and every matched branch passes the error to requestError. A failed course
        // detail switches to the error view, just as an unsuccessful RPCourseDetail does.
        if(RQCourseDetail.class.getSimpleName().equals(error.getClassName())) {
            pb_load.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            rl_error.setVisibility(View.VISIBLE);
            tv_error.setText(error.getErrorMsg());
            requestError(error);
        }
        // No loader is shown for an add, so only requestError runs.
        if(RQAddNote.class.getSimpleName().equals(error.getClassName())) {
            requestError(error);
        }
        if(RQNoteList.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
        if(RQModifyNote.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
        if(RQDeleteNote.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
    }

    /**
     * Takes no arguments; the course comes from UserInfoData when request() runs.
     */
    public static Fragment newInstance() {
        return new ChapterTreeFragment();
    }



    @Override
    public void DownloadIngNotify(int row, int index, int progress, int num, String keyPoint, String courseId) {
        // Callbacks for another course are dropped. The row argument is not used here.
        if(!courseId.equals(UserInfoData.getInstance().getCourseId())){
            return;
        }
        // Progress is written straight into the ProgressBar of the bound row, with no model change
        // and no notifyDataSetChanged. Key points whose rows have no view holder get no update.
        if (chapterTreeAdapter != null && chapterTreeAdapter.getList() != null) {
            for(int i =0;i<chapterTreeAdapter.getList().size(); i++){
                Chapter chapter = chapterTreeAdapter.getList().get(i);
                for(int j =0; j<chapter.getKeyPointList().size(); j++) {
                    Knowledge knowledge = chapter.getKeyPointList().get(j);
                    if (keyPoint.equals(knowledge.getKeyPointId())) {
                        ChapterTreeAdapter.ChapterHolder chapterHolder = (ChapterTreeAdapter.ChapterHolder) rv_list.findViewHolderForAdapterPosition(i);
                        if (chapterHolder != null && chapterHolder.ll_chapter != null) {
                            View view = chapterHolder.ll_chapter.getChildAt(j);
                            if (view != null) {
                                LinearLayout ll_resource = (LinearLayout) view.findViewById(R.id.ll_resource);
                                // index selects the resource view among the children of the key
                                // point's ll_resource; a missing child skips the update.
                                View resourceView = ll_resource.getChildAt(index);
                                if (resourceView != null) {
                                    ProgressBar bar = (ProgressBar)resourceView.findViewById(R.id.progress);
                                    bar.setProgress(progress);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void DownloadFaileNotify(int row, int index, String keyPoint, String courseId) {
        if(!courseId.equals(UserInfoData.getInstance().getCourseId())){
            return;
        }
        // On failure, the resource at index in each matching key point of the shown list has its
        // downloadId and progress reset to 0, and the whole list is redrawn. index must lie within
        // that key point's resource list.
        if (chapterTreeAdapter != null && chapterTreeAdapter.getList() != null) {
            for(Chapter chapter :chapterTreeAdapter.getList()){
                for(Knowledge knowledge :chapter.getKeyPointList()) {
                    if (keyPoint.equals(knowledge.getKeyPointId())) {
                        knowledge.getResourceList().get(index).setDownloadId(0);
                        knowledge.getResourceList().get(index).setProgress(0);
                        chapterTreeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void DownloadSuccessNotify(int row, int index, String keyPoint, String courseId) {
        if(!courseId.equals(UserInfoData.getInstance().getCourseId())){
            return;
        }
        // Success does the same as failure: downloadId and progress of the resource at index
        // return to 0, then the list is redrawn.
        if (chapterTreeAdapter != null && chapterTreeAdapter.getList() != null) {
            for(Chapter chapter :chapterTreeAdapter.getList()){
                for(Knowledge knowledge :chapter.getKeyPointList()) {
                    if (keyPoint.equals(knowledge.getKeyPointId())) {
                        knowledge.getResourceList().get(index).setDownloadId(0);
                        knowledge.getResourceList().get(index).setProgress(0);
                        chapterTreeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
