/*
 * Renders one tree row for a ChapterTreeNode and manages the local copies of that node's resource
 * files. Each resource is stored as path, a separator, then version-name. update, getDownloadSize,
 * downloadAllResource and deleteAllResource all rebuild that file name to test, queue or delete
 * the file. createNodeView must run before update, select or toggleSelectionMode, because those
 * methods use the views and the chapterTreeNode it assigns. The swipe buttons go through
 * confirmation dialogs in onClick to the bulk download and delete methods, which then refresh the
 * child ResourceNode rows; share selection is switched on through the static
 * LessonActivity.isShowShare flag, which ResourceNode sets the same way.
 */
package com.fenrevel.lesson.course.node;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.guokai.app.R;
import com.unnamed.b.atv.model.TreeNode;
import com.fenrevel.config.BuildProjectConfig;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.download.XBDownLoadManager;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.mode.common.ChapterTreeNode;
import com.cytebex.protocol.mode.common.Resource;

import java.io.File;
import java.util.ArrayList;

/**
 * The holder's value type is ChapterTreeNode, which is why mNode.getValue() is cast to it below;
 * this class's own onClick serves only the download and delete swipe buttons.
 */
public class KnowledgeNode extends TreeNode.BaseNodeViewHolder<ChapterTreeNode> implements View.OnClickListener{

    TextView tv_pass;
    View view_status;
    SwipeLayout swipe;
    CheckBox cb_select;
    /**
     * treeNode and chapterTreeNode stay null until createNodeView runs, so methods that may be
     * called earlier read the inherited mNode instead.
     */
    TreeNode treeNode;
    XBTextView iv_file;
    String path;        //当前节点资源存放的路径
    ChapterTreeNode chapterTreeNode;
    /**
     * Called only when a collapsed row is tapped, just before it expands; collapsing does not
     * notify it.
     */
    TreeNode.TreeNodeClickListener treeNodeClickListener;

    public KnowledgeNode setTreeNodeClickListener(TreeNode.TreeNodeClickListener treeNodeClickListener) {
        this.treeNodeClickListener = treeNodeClickListener;
        return this;
    }

    public ChapterTreeNode getChapterTreeNode() {
        return chapterTreeNode;
    }

    public void setChapterTreeNode(ChapterTreeNode chapterTreeNode) {
        this.chapterTreeNode = chapterTreeNode;
    }

    public KnowledgeNode(Context context,String path) {
        super(context);
        this.path = path;
        // Calls XBFileUtil.mkdir on the resource folder when the holder is built, before any
        // download targets files inside it.
        XBFileUtil.mkdir(this.path);
    }

    @Override
    public View createNodeView(final TreeNode node, final ChapterTreeNode value) {

        // These assignments are what select, toggle and update depend on, so those methods need
        // this call to have run first.
        treeNode = node;
        this.chapterTreeNode = value;
        final View view = LayoutInflater.from(context).inflate(R.layout.item_knowledge_layout1, null, false);
        TextView tv_knowledge = (TextView) view.findViewById(R.id.tv_knowledge);
        tv_pass = (TextView) view.findViewById(R.id.tv_pass);
        view_status = view.findViewById(R.id.view_status);
        swipe = (SwipeLayout) view.findViewById(R.id.swipe);
        cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        RelativeLayout rl_knowledge = (RelativeLayout) view.findViewById(R.id.rl_knowledge);
        RelativeLayout rl_download = (RelativeLayout) view.findViewById(R.id.rl_download);
        RelativeLayout rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
        iv_file = (XBTextView) view.findViewById(R.id.iv_file);

        tv_knowledge.setText(value.getResNodeName());

        rl_knowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (node.isExpanded()){
                    getTreeView().collapseNode(node);
                }else {

                    if (treeNodeClickListener != null){
                        treeNodeClickListener.onClick(node,chapterTreeNode);
                    }
                    getTreeView().expandNode(node);
                }
            }
        });


        rl_knowledge.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Only the first long press while sharing is enabled in the build config turns on
                // selection mode for the whole tree; while the static flag stays set, later long
                // presses change nothing but still consume the event by returning true.
                if (BuildProjectConfig.getshareResource() && !LessonActivity.isShowShare){
                    LessonActivity.isShowShare = true;
                    getTreeView().setSelectionModeEnabled(true);
                }
                return true;
            }
        });

        rl_download.setOnClickListener(this);

        rl_delete.setOnClickListener(this);

        rl_download.setTag(value);
        rl_delete.setTag(value);

        // Only a type string exactly equal to UNCNT_KP gets grey text; every other type, including
        // null, gets black, since equals is called on the literal.
        if ("UNCNT_KP".equals(chapterTreeNode.getResNodeType())){
            tv_knowledge.setTextColor(context.getResources().getColor(R.color.xb_grey));
        }else {
            tv_knowledge.setTextColor(Color.BLACK);
        }

        cb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A row can be checked only when every resource is already on disk. Example: sizes
                // 100 and 250 with the second file missing give 250, so the box is cleared, a
                // toast is shown, and select(false) below then clears the children and resources
                // as well.
                if (getDownloadSize() != 0){
                    cb_select.setChecked(false);
                    chapterTreeNode.setSelect(false);
                    XBToastUtil.showToast(context,R.string.un_download_resource);
                }

                select(cb_select.isChecked());
            }
        });

        // Applies the pass label, status dot and checkbox state to the freshly inflated views.
        update();

        return view;
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        super.toggleSelectionMode(editModeEnabled);

        if (chapterTreeNode.isPassed()) {
            tv_pass.setVisibility(View.VISIBLE);
        } else {
            tv_pass.setVisibility(View.GONE);
        }

        // In share selection the checkbox takes the pass label's place; otherwise the pass label
        // follows isPassed as set above.
        if (editModeEnabled && LessonActivity.isShowShare){
            cb_select.setVisibility(View.VISIBLE);
            tv_pass.setVisibility(View.GONE);
        }else {
            cb_select.setVisibility(View.GONE);
        }
    }

    //根据path 判断当前资源是否下载 展示不同状态
    public void update() {

        if (chapterTreeNode.isPassed()) {
            tv_pass.setVisibility(View.VISIBLE);
        } else {
            tv_pass.setVisibility(View.GONE);
        }

        // Status dot: yellow when every resource file exists, red when only some do, grey when
        // none do or the list is null or empty, because both helpers return false for an empty
        // list.
        if (isResourceAllExistc(path,chapterTreeNode.getResources())) {
            view_status.setBackgroundResource(R.drawable.shape_round_yellow_layout);
        }else {

            boolean isUpdate = isResourceUpdate(path,chapterTreeNode.getResources());

            if (isUpdate) {
                view_status.setBackgroundResource(R.drawable.shape_round_red_layout);
            }else {
                view_status.setBackgroundResource(R.drawable.shape_round_grey_layout);
            }
        }

        if (chapterTreeNode.isSelect()){
            cb_select.setChecked(true);
        }else {
            cb_select.setChecked(false);
        }

    }

    //判断本节点是否有资源已在本地，只要有一个资源存在就返回true
    public boolean isResourceUpdate(String path,ArrayList<Resource> resourceList){

        boolean isExist = false;

        if (resourceList == null || resourceList.size() == 0){
            return false;
        }

        for (Resource resource : resourceList) {
            // Example: path /sdcard/course, version 3 and name a.pdf give /sdcard/course/3-a.pdf;
            // each file-check, download and delete method of this class builds the same pattern,
            // so they must stay in step.
            String filePath = path + File.separator + resource.getVersion() + "-" + resource.getResName();
            if (XBFileUtil.isFileExists(filePath)){
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    //判断本节点资源是否都被下载,如果有一个没有下载完就认为整个资源都没有下载
    public boolean isResourceAllExistc(String path,ArrayList<Resource> resourceList){

        boolean isExist = true;

        if (resourceList == null || resourceList.size() == 0){
            return false;
        }

        // The loop never stops early, but isExist only moves from true to false, so the result is
        // still true only when no file is missing.
        for (Resource resource : resourceList) {
            String filePath = path + File.separator + resource.getVersion() + "-" + resource.getResName();
            if (!XBFileUtil.isFileExists(filePath)){
                isExist = false;
                continue;
            }
        }

        return isExist;
    }

    //计算本节点未被下载的资源大小总和
    public long getDownloadSize(){

        long downloadSize = 0;

        // Read from the tree node: a chapter also asks this of key points whose row is not built.
        // A node without a resource list has nothing to download.
        if (((ChapterTreeNode) mNode.getValue()).getResources() == null) {
            return downloadSize;
        }
        for (Resource resource : ((ChapterTreeNode) mNode.getValue()).getResources()) {
            String resourcePath = path + File.separator + resource.getVersion() + "-" + resource.getResName();
            if (!XBFileUtil.isFileExists(resourcePath)){
                // Only missing files count; sizes 100 and 250 with the first file present give
                // 250, and all present gives 0.
                downloadSize += resource.getResSize();
            }
        }

        return downloadSize;
    }

    //下载本节点下的全部资源
    public void downloadAllResource(){

        // Every resource is queued, including ones already on disk. A node without a resource list
        // queues nothing.
        if (((ChapterTreeNode) mNode.getValue()).getResources() != null) {
            for (Resource resource : ((ChapterTreeNode) mNode.getValue()).getResources()) {

                String filePath = path + File.separator + resource.getVersion() + "-" + resource.getResName();
                XBDownLoadManager.getInstance().addTask(resource.getDownloadUrl(),filePath,resource.getLongResId());
            }
        }

        // Child rows are refreshed to show their queued-download indicators; ResourceNode.update
        // does nothing for a row whose views are not built.
        for (TreeNode t : mNode.getChildren()) {

            if(t.getViewHolder() instanceof ResourceNode){
                ResourceNode resourceNode = (ResourceNode) t.getViewHolder();
                resourceNode.update();
            }
        }

        // swipe is null until createNodeView has run, so this check lets the method run on a
        // holder without a row.
        if (swipe != null) {
            swipe.close();
        }
    }

    //删除本节点下的全部已经被下载的资源
    public void deleteAllResource(){

        if (((ChapterTreeNode) mNode.getValue()).getResources() != null) {
            for (Resource resource : ((ChapterTreeNode) mNode.getValue()).getResources()) {

                String filePath = path + File.separator + resource.getVersion() + "-" + resource.getResName();
                XBFileUtil.deleteFile(filePath);
            }
        }

        for (TreeNode t : mNode.getChildren()) {

            if(t.getViewHolder() instanceof ResourceNode){
                ResourceNode resourceNode = (ResourceNode) t.getViewHolder();
                resourceNode.update();
            }
        }

        // Refreshes this node's status dot after the files are gone; a row not built yet shows
        // the state when it is.
        if (swipe != null) {
            update();
            swipe.close();
        }
    }


    /**
     * Sets the checkbox, the node flag, each child ResourceNode whose getR is non-null (its
     * createNodeView has run) and every resource's isSelect to the same value; it reads treeNode,
     * so createNodeView must come first.
     */
    public void select(boolean isChecked){

        cb_select.setChecked(isChecked);

        chapterTreeNode.setSelect(isChecked);

        for(TreeNode t : treeNode.getChildren()){

            if(t.getViewHolder() instanceof ResourceNode){

                ResourceNode resourceNode = (ResourceNode) t.getViewHolder();

                if (resourceNode != null && resourceNode.getR() != null){
                    resourceNode.select(isChecked);
                }

            }
        }

        if (chapterTreeNode.getResources() != null){
            for (Resource resource : chapterTreeNode.getResources()) {
                resource.setIsSelect(isChecked);
            }
        }
    }

    @Override
    public void toggle(boolean active) {
        super.toggle(active);

        // treeNode is null before the row is built, in which case neither the children nor the
        // folder icon are touched.
        if (treeNode !=null){
            // Children are refreshed on toggle so their download and follow state is current when
            // they become visible.
            for(TreeNode t : treeNode.getChildren()){

                if(t.getViewHolder() instanceof ResourceNode){
                    ResourceNode resourceNode = (ResourceNode) t.getViewHolder();
                    resourceNode.update();
                }
            }

            if (active){
                iv_file.setText(R.string.fa_folder_open);

            }else {
                iv_file.setText(R.string.fa_folder);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_download:
                // The confirmation text fills @1 with the node name and @2 with the formatted
                // total size of missing files; the bulk download runs only on the positive button.
                long downloadSize = getDownloadSize();
                String message = context.getString(R.string.download_all);
                message = message.replace("@1",chapterTreeNode.getResNodeName());
                message = message.replace("@2",XBStringUtil.formetFileSize(downloadSize));

                XBToastUtil.showYesOrNoDialog(context, message, new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);
                        downloadAllResource();
                    }
                });
                break;

            case R.id.rl_delete:
                // Only @1 is filled here, with the node name; nothing is deleted unless the dialog
                // is confirmed.
                String strDelete = context.getString(R.string.delete_all_download_resource);
                strDelete = strDelete.replace("@1",chapterTreeNode.getResNodeName());

                XBToastUtil.showYesOrNoDialog(context, strDelete, new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);
                        deleteAllResource();
                    }
                });

                break;
        }
    }
}
