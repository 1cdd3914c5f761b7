/*
 * Shows a course's chapter tree and reacts to bus events about it. Every load, refresh or filter
 * choice sends a course-tree request through ApiClient. The reply arrives in getlessonDetail, and
 * initTreeView builds the rows on a background thread into a fresh root, which a handler message
 * then expands. Each row gets a folder path under the course's resource folder. The fab opens
 * FliterFragment with tags from the last reply, and the ResourceFilter it posts back restyles the
 * fab and requests a filtered tree. Other events open a knowledge point, share selected resource
 * files or mark a knowledge point passed.
 */
package com.fenrevel.lesson.course;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.guokai.app.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.otto.Subscribe;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.WeakReferenceHandler;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.download.XBDownLoadManager;
import com.fenrevel.lesson.course.node.ActionNode;
import com.fenrevel.lesson.course.node.ChapterNode;
import com.fenrevel.lesson.course.node.KnowledgeNode;
import com.fenrevel.lesson.course.node.ResourceNode;
import com.fenrevel.lesson.note.NoteFragment;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.ChapterFlush;
import com.cytebex.protocol.event.LessonDetailTitle;
import com.cytebex.protocol.event.PassKnowledge;
import com.cytebex.protocol.event.ResourceFilter;
import com.cytebex.protocol.event.ShowLessonKnowledge;
import com.cytebex.protocol.event.ShowNoteDetail;
import com.cytebex.protocol.event.ShowShareDialog;
import com.cytebex.protocol.mode.common.ChapterTreeNode;
import com.cytebex.protocol.mode.common.Resource;
import com.cytebex.protocol.mode.common.TagConfig;
import com.cytebex.protocol.mode.request.RQAddNote;
import com.cytebex.protocol.mode.request.RQCourseDetail;
import com.cytebex.protocol.mode.request.RQDeleteNote;
import com.cytebex.protocol.mode.request.RQModifyNote;
import com.cytebex.protocol.mode.request.RQNoteList;
import com.cytebex.protocol.mode.response.RPChapterTree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

@HYLayout(R.layout.fragment_chapter_new_tree_layout)
public class ChapterNewTreeFragment extends BaseFragment {

    /**
     * Last successful course-tree reply; initTreeView takes its tag list from here.
     */
    private RPChapterTree rpChapterTree;
    /**
     * Root of the tree on screen. Each successful reply replaces it, and the handler expands a
     * built root only while it is still this one.
     */
    private TreeNode root;
    private AndroidTreeView tView;

    @HYView(R.id.ll_tree)
    RelativeLayout ll_tree;

    @HYView(R.id.fab)
    XBTextView fab;

    @HYView(R.id.refresh)
    PullRefreshLayout refresh;

    @HYView(R.id.pb_load)
    ProgressWheel pb_load;

    @HYView(R.id.rl_error)
    RelativeLayout rl_error;

    @HYView(R.id.tv_error)
    TextView tv_error;

    public String coursePath;
    public String knowLedgeId;
    /**
     * Tiles for the filter grid. Stays null until the first successful reply, and onClick checks
     * that before opening the grid.
     */
    private ArrayList<TagConfig> tagConfigs;

    /**
     * Shared by every chapter and knowledge row. A click first collapses everything off the
     * clicked node's path, then stores that node in expandeNode.
     */
    private TreeNode.TreeNodeClickListener treeNodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            nodeClick(node);
            expandeNode = node;
        }
    };

    /**
     * Runs on the handler's thread once the background build posts message 0 with the root it
     * built. It opens the root level and hides the progress wheel, unless a later reply has
     * replaced that root meanwhile.
     */
    private WeakReferenceHandler weakReferenceHandler = new WeakReferenceHandler(getContext()){

        @Override
        public void handle(Message msg) {
            if (msg.obj != root) return;
            tView.expandNode(root);
            pb_load.setVisibility(View.GONE);
        }
    };

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pb_load.setBarColor(getResources().getColor(R.color.xb_green));
        // The first load shows the progress wheel. Pull-to-refresh below sends the same unfiltered
        // request without the wheel, whatever filter the fab shows, and relies on the pull
        // spinner, which getlessonDetail stops.
        request();
        refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ApiClient.getInstance().getCourseTree(RQCourseDetail.build(UserInfoData.getInstance().getCourseId(), UserInfoData.getInstance().getUserName(),null,null,null,null));
            }
        });
    }

    private TreeNode expandeNode;

    /**
     * Builds the tree from a successful reply. coursePath is the course name joined under the
     * resource folder. If childPath rejects that name, nothing is built and only the wheel is
     * hidden. Otherwise the folder is created, a new root and AndroidTreeView replace the old
     * view, and the rows are built on a background thread.
     */
    public void initTreeView(RPChapterTree response) {
        this.rpChapterTree = response;
        coursePath = childPath(SDCardConstant.RESOURSE.getAbsolutePath(), UserInfoData.getInstance().getCourseName());
        if (coursePath == null) {
            pb_load.setVisibility(View.GONE);
            return;
        }
        XBFileUtil.mkdir(coursePath);
        // The old tree's action and resource rows stop listening for downloads.
        XBDownLoadManager.getInstance().clearListern();
        // A fresh root for each reply, so a build still running for an older reply fills its own
        // root, which the handler then ignores.
        root = TreeNode.root();
        tView = new AndroidTreeView(getActivity(), root);
        tView.setDefaultAnimation(true);
        ll_tree.removeAllViews();
        ll_tree.addView(tView.getView());

        // Nodes are built off the main thread, into this reply's own root. The handler expands the
        // root only after every top-level subtree has been added.
        final TreeNode treeRoot = root;
        new Thread(){
            @Override
            public void run() {
                // Top-level rows all get coursePath itself as their folder, not a subfolder named
                // after them. Type N_KP uses ChapterNode, and any other type uses KnowledgeNode.
                for (ChapterTreeNode n : response.getNodeList()) {
                    TreeNode tree = new TreeNode(n);
                    if ("N_KP".equals(n.getResNodeType())) {
                        tree.setViewHolder(new ChapterNode(getActivity(),coursePath).setTreeNodeClickListener(treeNodeClickListener));
                    }else{
                        tree.setViewHolder(new KnowledgeNode(getActivity(),coursePath).setTreeNodeClickListener(treeNodeClickListener));
                    }
                    treeRoot.addChild(tree);
                    buildTree(tree, n,coursePath);
                }
                weakReferenceHandler.obtainMessage(0, treeRoot).sendToTarget();
            }
        }.start();

        // The reply's own tag list is extended in place.
        tagConfigs = rpChapterTree.getTagConfList();
        // pad the tag grid with placeholder entries up to 12
        do {
            // With 5 server tags this adds 7 placeholders with id -4, and tapping one does nothing
            // in FliterFragment. The size check comes after the add, so a list that already holds
            // 12 or more still gains one.
            tagConfigs.add(TagConfig.build(-4, getString(R.string.undefined)));
        } while (tagConfigs.size() < 12);
        // Reversing puts the placeholders first and the server tags after them, last one first.
        Collections.reverse(tagConfigs);
        // The three fixed tiles end the grid. FliterFragment turns ids -1, -2 and -3 into the
        // follow, note and show-all filters; the 5-tag example ends with 15 entries.
        tagConfigs.add(TagConfig.build(-1, getString(R.string.follow)));
        tagConfigs.add(TagConfig.build(-2, getString(R.string.add_note)));
        tagConfigs.add(TagConfig.build(-3, getString(R.string.all)));
    }


    /**
     * Collapses every sibling of every node on the path from the root down to the clicked node, so
     * only the clicked branch stays open; the clicked node's own state is left alone. The path is
     * collected bottom-up and then reversed to run top-down.
     */
    public void nodeClick(TreeNode node) {
        ArrayList<TreeNode> nodes = new ArrayList<>();
        nodes.add(node);
        while (node.getParent() != null) {
            nodes.add(node.getParent());
            node = node.getParent();
        }
        Collections.reverse(nodes);
        for (TreeNode treeNode : nodes) {
            if (treeNode.getParent() != null) {
                for (TreeNode t : treeNode.getParent().getChildren()) {
                    if (t.getId() != treeNode.getId())
                        tView.collapseNode(t);
                }
            }
        }
    }


    /**
     * Expands every ChapterNode at any depth below t, and recurses into all children whatever
     * their holder type.
     */
    public void expandTree(TreeNode t){
        for (TreeNode treeNode : t.getChildren()) {
            if (treeNode.getViewHolder() instanceof ChapterNode){
                tView.expandNode(treeNode);
            }
            expandTree(treeNode);
        }
    }



    /**
     * Adds the rows under treeNode for chapterTreeNode. A node without children gets rows only if
     * it has resources: one ActionNode row for the node itself, then one ResourceNode row per
     * resource, all siblings under treeNode. A node with children gets one row per child, with the
     * child's name as a subfolder of path, and then recurses. Example: path .../Math and child
     * "Ch1" give .../Math/Ch1, and a resource of version 2 named "a.pdf" under it gets
     * .../Math/Ch1/2-a.pdf.
     */
    public void buildTree(TreeNode treeNode, ChapterTreeNode chapterTreeNode, String path) {
        if (chapterTreeNode.getChildNodes() == null || chapterTreeNode.getChildNodes().size() == 0) {
            if(chapterTreeNode.getResources() != null && chapterTreeNode.getResources().size() >0){
                TreeNode action = new TreeNode(chapterTreeNode);
                action.setViewHolder(new ActionNode(getActivity(),path));
                treeNode.addChild(action);
                for(Resource resource : chapterTreeNode.getResources()){
                    String resourcePath = childPath(path, resource.getVersion()+"-"+resource.getResName());
                    // A resource whose name would put its file outside path gets no row.
                    if (resourcePath == null) continue;
                    TreeNode tree = new TreeNode(resource);
                    tree.setViewHolder(new ResourceNode(getActivity(),resourcePath));
                    treeNode.addChild(tree);
                }
            }
        } else {
            for (ChapterTreeNode c : chapterTreeNode.getChildNodes()) {
                String nodePath = childPath(path, c.getResNodeName());
                // A rejected child is dropped together with its whole subtree.
                if (nodePath == null) continue;
                TreeNode tree = new TreeNode(c);
                if (c.getResNodeType().equals("N_KP")) tree.setViewHolder(new ChapterNode(getActivity(),nodePath).setTreeNodeClickListener(treeNodeClickListener));
                else tree.setViewHolder(new KnowledgeNode(getActivity(),nodePath).setTreeNodeClickListener(treeNodeClickListener));
                treeNode.addChild(tree);
                buildTree(tree, c,nodePath);
            }
        }
    }

    /**
     * Returns parent/name only when, after resolving "..", "." and links, it is parent itself or
     * lies inside it. Otherwise, or if canonicalizing throws, it returns null. Example: "Ch1"
     * passes, but "../other" resolves beside parent and gives null. The joined path is returned,
     * not the canonical one.
     */
    private static String childPath(String parent, String name) {
        String path = parent + File.separator + name;
        try {
            String base = new File(parent).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Comparing against base plus a separator stops a sibling such as .../Math2 from
            // passing as a child of .../Math.
            if (target.equals(base) || target.startsWith(base + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            // fall through
        }
        return null;
    }


    /**
     * A ChapterFlush event turns off the tree's selection mode.
     */
    @Subscribe
    public void flush(ChapterFlush chapterFlush){
        tView.setSelectionModeEnabled(false);
    }


    /**
     * Unfiltered course tree; the reply arrives in getlessonDetail.
     */
    public void request(){
        pb_load.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getCourseTree(RQCourseDetail.build(UserInfoData.getInstance().getCourseId(), UserInfoData.getInstance().getUserName(),null,null,null,null));
    }

    /**
     * The third builder argument carries the tag id as a string.
     */
    public void requestWithTagId(int tagId){
        pb_load.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getCourseTree(RQCourseDetail.build(UserInfoData.getInstance().getCourseId(), UserInfoData.getInstance().getUserName(), String.valueOf(tagId), null, null, null));
    }

    /**
     * The fifth builder argument set to "true" selects the follow filter.
     */
    public void requestFollow(){
        pb_load.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getCourseTree(RQCourseDetail.build(UserInfoData.getInstance().getCourseId(), UserInfoData.getInstance().getUserName(), null, null,"true" , null));
    }

    /**
     * The sixth builder argument set to "true" selects the note filter.
     */
    public void requestNote(){
        pb_load.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getCourseTree(RQCourseDetail.build(UserInfoData.getInstance().getCourseId(), UserInfoData.getInstance().getUserName(), null, null, null, "true"));
    }

    @Subscribe
    public void resourceFilter(ResourceFilter resourceFilter){
        String type = resourceFilter.getType();
        if(type != null) {
            int id = XBStringUtil.toInt(type);
            if (id != 0) {
                switch (id) {
                    case 1:
                        setPPT(id);
                        break;
                    case 2:
                        setFlash(id);
                        break;
                    case 3:
                        setWEIKE(id);
                        break;
                    case 4:
                        setVideo(id);
                        break;
                    case 5:
                        setPDF(id);
                        break;
                    default:
                        setStart(resourceFilter.getName(),id);
                        break;
                }
            } else {
                switch (type) {
                    case "follow":
                        setFollow();
                        break;
                    case "笔记":
                        setNote();
                        break;
                    default:
                        break;
                }
            }
        }else{
            setAll();
        }
    }


    /**
     * Course-tree reply. The refresh spinner is stopped in both outcomes. A success shows the fab
     * again, which a failed request hid. On failure pb_load is hidden here, because initTreeView is
     * not reached.
     */
    @Subscribe
    public void getlessonDetail(RPChapterTree rpChapterTree){
        refresh.setRefreshing(false);
        if(rpChapterTree.isSuccessFlg()){
            // The course name from the reply is posted for the screen title.
            BusProvider.getInstance().post(LessonDetailTitle.build(rpChapterTree.getCourseName()));
            rl_error.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            initTreeView(rpChapterTree);
        }else{
            pb_load.setVisibility(View.GONE);
            rl_error.setVisibility(View.VISIBLE);
            tv_error.setText(rpChapterTree.getErrMsg());
        }

    }



    @Subscribe
    public void showNoteDetail(ShowNoteDetail showNoteDetail){
        // Keeps the key point id and opens NoteFragment over main_content with it under
        // "keyPoint".
        knowLedgeId = showNoteDetail.getKeyPointId();
        Bundle bundle = new Bundle();
        bundle.putString("keyPoint",knowLedgeId);
        add(getActivity().getSupportFragmentManager(), R.id.main_content,NoteFragment.newInstance(bundle));

    }


    @Subscribe
    public void showKnowledge(ShowLessonKnowledge showLessonKnowledge){
        if(root != null) {
            for (TreeNode treeNode : root.getChildren()) {
                if (treeNode.getViewHolder() instanceof KnowledgeNode) {
                    ChapterTreeNode mChapterTreeNode = (ChapterTreeNode) treeNode.getValue();
                    if (showLessonKnowledge.getKeyPointId().equals(String.valueOf(mChapterTreeNode.getResNodeId()))) {
                        // Expands the match and each of its ancestors, but leaves the root as it
                        // is.
                        while (treeNode.getParent() != null) {
                            tView.expandNode(treeNode);
                            treeNode = treeNode.getParent();
                        }
                        break;
                    } else {
                        tView.collapseNode(treeNode);
                    }
                } else {
                    tView.collapseNode(treeNode);
                    traversalTree(treeNode, showLessonKnowledge);
                }
            }
        }
    }


    @Subscribe
    public void showShareDialog(ShowShareDialog showShareDialog){
        ArrayList<Uri> uris = new ArrayList<Uri>();
        findShareResource(root, uris);
        if (uris.size() > 0) {
            boolean multiple = uris.size() > 1;
            Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE
                    : Intent.ACTION_SEND);

            if (multiple) {
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            startActivity(Intent.createChooser(intent, "Share"));
        } else {
            XBToastUtil.showToast(getActivity(), getString(R.string.select_resource));
        }
    }


    @Subscribe
    public void passKnowledge(PassKnowledge passKnowledge){
        long id = XBStringUtil.toInt(passKnowledge.getKnowledgeId());
        findPassKnowledge(root,id);
    }


    /**
     * Collects file Uris from selected resource rows at any depth. Resource rows are treated as
     * leaves and not searched below; every other row is.
     */
    public void findShareResource(TreeNode treeNode, ArrayList<Uri> uris) {
        for (TreeNode t : treeNode.getChildren()) {
            if (t.getViewHolder() instanceof ResourceNode) {
                ResourceNode resourceNode = (ResourceNode) t.getViewHolder();
                if (resourceNode.getR() != null && resourceNode.getR().isSelect()) {
                    File file = new File(resourceNode.path);
                    uris.add(Uri.fromFile(file));
                }
            }else {
                findShareResource(t,uris);
            }
        }
    }


    /**
     * Searches the whole subtree, including below a match, so every knowledge row with this id is
     * marked passed and redrawn.
     */
    public void findPassKnowledge(TreeNode treeNode,long  keyPoint){
        for (TreeNode t : treeNode.getChildren()) {
            if(t.getViewHolder() instanceof KnowledgeNode){
                ChapterTreeNode mChapterTreeNode = (ChapterTreeNode) t.getValue();
                KnowledgeNode knowledgeNode = (KnowledgeNode) t.getViewHolder();
                if(keyPoint == mChapterTreeNode.getResNodeId()){
                    mChapterTreeNode.setPassed(true);
                    knowledgeNode.update();
                }
            }
            findPassKnowledge(t, keyPoint);
        }
    }


    /**
     * Same search as showKnowledge, one level further down.
     */
    public void traversalTree(TreeNode t, ShowLessonKnowledge showLessonKnowledge) {

        for (TreeNode treeNode : t.getChildren()) {
            if (treeNode.getViewHolder() instanceof KnowledgeNode) {
                ChapterTreeNode mChapterTreeNode = (ChapterTreeNode) treeNode.getValue();
                if (showLessonKnowledge.getKeyPointId().equals(String.valueOf(mChapterTreeNode.getResNodeId()))) {
                    while (treeNode.getParent() != null) {
                        tView.expandNode(treeNode);
                        treeNode = treeNode.getParent();
                    }
                    // This break ends only this level; levels above keep collapsing and searching
                    // the rows that follow this branch.
                    break;
                } else {
                    tView.collapseNode(treeNode);
                }
            } else {
                tView.collapseNode(treeNode);
                traversalTree(treeNode, showLessonKnowledge);
            }
        }

    }

    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error) {
        if (RQCourseDetail.class.getSimpleName().equals(error.getClassName())) {
            refresh.setRefreshing(false);
            pb_load.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            rl_error.setVisibility(View.VISIBLE);
            tv_error.setText(error.getErrorMsg());
            requestError(error);
        }

        if (RQAddNote.class.getSimpleName().equals(error.getClassName())) {
            requestError(error);
        }
        if (RQNoteList.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
        if (RQModifyNote.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
        if (RQDeleteNote.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
    }

    @HYOnClick(R.id.fab)
    public void onClick(View v){
        if(tagConfigs != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", tagConfigs);
            add(getActivity().getSupportFragmentManager(), R.id.main_content, FliterFragment.newInstance(bundle));
        }else{
            XBToastUtil.showToast(getActivity(),R.string.no_label);
        }
    }

    /**
     * Each set method below restyles the fab to show the active filter, then sends the matching
     * request. The reply rebuilds the tree through getlessonDetail.
     */
    public void setPDF(int id) {
        fab.setText(R.string.fa_book);
        fab.setBackgroundResource(R.drawable.shape_round_pink_layout);
        requestWithTagId(id);
    }

    public void setWEIKE(int id) {
        fab.setText(R.string.fa_video_camera);
        fab.setBackgroundResource(R.drawable.shape_round_yellow_layout);
        requestWithTagId(id);
    }

    public void setVideo(int id) {
        fab.setText(R.string.fa_youtube_play);
        fab.setBackgroundResource(R.drawable.shape_round_green_layout);
        requestWithTagId(id);
    }

    public void setFlash(int id) {
        fab.setText(R.string.fa_reddit);
        fab.setBackgroundResource(R.drawable.shape_round_blue_layout);
        requestWithTagId(id);
    }

    public void setPPT(int id) {
        fab.setText(R.string.fa_trello);
        fab.setBackgroundResource(R.drawable.shape_round_light_green_layout);
        requestWithTagId(id);
    }

    public void setFollow(){
        fab.setText(R.string.fa_eye);
        fab.setBackgroundResource(R.drawable.shape_round_red_layout);
        requestFollow();
    }

    public void setAll(){
        fab.setText(R.string.fa_search);
        fab.setBackgroundResource(R.drawable.shape_round_green_layout);
        request();
    }


    public void setNote(){
        fab.setText(R.string.fa_edit);
        fab.setBackgroundResource(R.drawable.shape_round_orange_layout);
        requestNote();
    }


    /**
     * A custom tag shows its name as text on a white background; FliterFragment sends only the
     * first character.
     */
    public void setStart(String name,int id){
        fab.setText(name);
        fab.setBackgroundResource(R.drawable.shape_round_light_white_layout);
        requestWithTagId(id);
    }

    @Override
    public void onDestroyView() {
        // This tree's rows stop listening for downloads with the view that shows them; a new view
        // requests and builds the tree again.
        XBDownLoadManager.getInstance().clearListern();
        super.onDestroyView();
    }

    public static Fragment newInstance() {
        return new ChapterNewTreeFragment();
    }


}
