/*
 * Renders a chapter row in the course tree and lets the user expand it, select it for sharing, and
 * download or delete every resource beneath it. The bulk actions are delegated: getDownloadSize,
 * downloadAllResource and deleteAllResource walk the direct children and grandchildren and call
 * each KnowledgeNode they find. Selection flows downward through select, which writes the flag
 * into each child model and recurses into nested ChapterNode holders and into KnowledgeNode
 * holders. The base path given to the constructor is created on disk at construction.
 */
package com.fenrevel.lesson.course.node;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.unnamed.b.atv.model.TreeNode;
import com.fenrevel.config.BuildProjectConfig;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.mode.common.ChapterTreeNode;

public class ChapterNode extends TreeNode.BaseNodeViewHolder<ChapterTreeNode> implements View.OnClickListener {

    CheckBox cb_select;
    ChapterTreeNode chapterTreeNode;
    TreeNode treeNode;
    XBTextView iv_file;
    String path;

    /**
     * Returns this so the listener can be attached in the same expression that builds the holder.
     * The listener fires only when a collapsed chapter is about to expand.
     */
    public ChapterNode setTreeNodeClickListener(TreeNode.TreeNodeClickListener treeNodeClickListener) {
        this.treeNodeClickListener = treeNodeClickListener;
        return this;
    }

    TreeNode.TreeNodeClickListener treeNodeClickListener;

    public ChapterNode(Context context, String path) {
        super(context);
        this.path = path;
        // The base directory is created as soon as the holder is built, whether or not anything is
        // downloaded later.
        XBFileUtil.mkdir(this.path);
        setContainerStyle(R.style.TreeNodeStyleCustom_level1);
    }

    public ChapterTreeNode getChapterTreeNode() {
        return chapterTreeNode;
    }

    @Override
    public View createNodeView(final TreeNode node, ChapterTreeNode value) {
        treeNode = node;
        // The tree node and model are kept so that select, update and the bulk methods can reach
        // the children after the view is built.
        chapterTreeNode = value;
        View view = LayoutInflater.from(context).inflate(R.layout.item_chapter_layout, null, false);
        RelativeLayout rl_download = (RelativeLayout) view.findViewById(R.id.rl_download);
        RelativeLayout rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
        TextView tv_chapter = (TextView) view.findViewById(R.id.tv_chapter);
        RelativeLayout rl_chapter = (RelativeLayout) view.findViewById(R.id.rl_chapter);
        iv_file = (XBTextView) view.findViewById(R.id.iv_file);
        cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        tv_chapter.setText(value.getResNodeName());
        rl_chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click toggles expansion. The click listener runs before expandNode and is not
                // called on collapse.
                if (node.isExpanded()) {
                    getTreeView().collapseNode(node);
                } else {
                    if (treeNodeClickListener != null) {
                        treeNodeClickListener.onClick(node, chapterTreeNode);
                    }
                    getTreeView().expandNode(node);
                }
            }
        });
        rl_chapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press turns on the tree's selection mode only when the project config
                // allows sharing and the static flag on LessonActivity is not yet set; that flag
                // is shared by all chapters. Returning true consumes the long press.
                if (BuildProjectConfig.getshareResource() && !LessonActivity.isShowShare) {
                    LessonActivity.isShowShare = true;
                    getTreeView().setSelectionModeEnabled(true);
                }
                return true;
            }
        });
        rl_download.setOnClickListener(this);
        rl_delete.setOnClickListener(this);
        cb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chapter with any resources still to download cannot be selected: the box is
                // forced back to unchecked, and select then spreads false through the whole
                // subtree. With nothing pending, the box's new state is spread as it is.
                if (getDownloadSize() != 0) {

                    cb_select.setChecked(false);
                    XBToastUtil.showToast(context, R.string.un_download_resource);
                }
                select(cb_select.isChecked());

            }
        });

        // update reads cb_select and chapterTreeNode, so it can only work once createNodeView has
        // assigned them.
        update();
        return view;
    }

    public void update() {
        cb_select.setChecked(chapterTreeNode.isSelect());
    }

    /**
     * Sets the flag on each child model before calling that child's own select, then sets this
     * model and its checkbox. Children whose holder has no model yet are skipped. Example:
     * checking a chapter with one subchapter that holds two knowledge points marks all four
     * models.
     */
    public void select(boolean isCheckecd) {

        for (TreeNode t : treeNode.getChildren()) {
            if (t.getViewHolder() instanceof ChapterNode) {
                ChapterNode chapterNode = (ChapterNode) t.getViewHolder();
                if (chapterNode.getChapterTreeNode() != null) {
                    chapterNode.chapterTreeNode.setSelect(isCheckecd);
                    chapterNode.select(isCheckecd);
                }
            }
            if (t.getViewHolder() instanceof KnowledgeNode) {
                KnowledgeNode knowledgeNode = (KnowledgeNode) t.getViewHolder();
                if (knowledgeNode.getChapterTreeNode() != null) {
                    knowledgeNode.chapterTreeNode.setSelect(isCheckecd);
                    knowledgeNode.select(isCheckecd);
                }
            }
        }
        chapterTreeNode.setSelect(isCheckecd);
        cb_select.setChecked(isCheckecd);
    }

    @Override
    public void toggle(boolean active) {
        super.toggle(active);
        // Swaps the folder glyph between open and closed as the node expands or collapses.
        if (active) {
            iv_file.setText(R.string.fa_folder_open);
        } else {
            iv_file.setText(R.string.fa_folder);
        }

    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        super.toggleSelectionMode(editModeEnabled);
        // The checkbox is visible only while the tree is in selection mode.
        if (editModeEnabled) {
            cb_select.setVisibility(View.VISIBLE);

        } else {
            cb_select.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_download:
                // Zero pending bytes stops with a toast. Otherwise the user confirms a message
                // naming the chapter and the total size before downloadAllResource runs.
                final long downloadsize = getDownloadSize();
                if (downloadsize == 0) {
                    XBToastUtil.showToast(context, context.getString(R.string.tip_no_resource_download));
                    return;
                }
                String message = context.getString(R.string.download_all);
                message = message.replace("@1", chapterTreeNode.getResNodeName());
                message = message.replace("@2", XBStringUtil.formetFileSize(downloadsize));
                XBToastUtil.showCommonDialog(context, message
                        , context.getString(R.string.sure), context.getString(R.string.cancel), new XBMaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(XBMaterialDialog dialog) {
                                super.onPositive(dialog);
                                downloadAllResource();
                            }
                        });
                break;
            case R.id.rl_delete:
                // message is reused from the download case; this text only has the "@1" name
                // placeholder.
                message = context.getString(R.string.delete_all_download_resource);
                message = message.replace("@1", chapterTreeNode.getResNodeName());
                XBToastUtil.showCommonDialog(context, message
                        , context.getString(R.string.sure), context.getString(R.string.cancel), new XBMaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(XBMaterialDialog dialog) {
                                super.onPositive(dialog);
                                deleteAllResource();
                            }
                        });
                break;
        }

    }

    /**
     * 获取该目录下要下载的资源大小
     */
    public long getDownloadSize() {


        // Searches only two levels: KnowledgeNode children, and KnowledgeNode grandchildren under
        // any other child. Example: knowledge point A with 200 bytes pending plus a subchapter
        // holding B with 50 pending gives 250. A knowledge point one level deeper is not counted.
        long size = 0;
        for (TreeNode t : treeNode.getChildren()) {
            if (t.getViewHolder() instanceof KnowledgeNode) {
                KnowledgeNode knowledgeNode = (KnowledgeNode) t.getViewHolder();
                size += knowledgeNode.getDownloadSize();
            } else {
                // Children that have no children of their own add nothing.
                if (t.getChildren() != null && t.getChildren().size() > 0) {
                    for (TreeNode child : t.getChildren()) {
                        if (child.getViewHolder() instanceof KnowledgeNode) {
                            KnowledgeNode knowledgeNode = (KnowledgeNode) child.getViewHolder();
                            size += knowledgeNode.getDownloadSize();
                        }
                    }
                }

            }
        }
        return size;
    }

    /**
     * Walks the same two levels as getDownloadSize and asks each KnowledgeNode to download its
     * resources. Nothing is checked for pending size here, since the caller does that before
     * confirming.
     */
    public void downloadAllResource() {
        for (TreeNode t : treeNode.getChildren()) {
            if (t.getViewHolder() instanceof KnowledgeNode) {
                KnowledgeNode knowledgeNode = (KnowledgeNode) t.getViewHolder();
                knowledgeNode.downloadAllResource();
            } else {
                if (t.getChildren() != null && t.getChildren().size() > 0) {
                    for (TreeNode child : t.getChildren()) {
                        if (child.getViewHolder() instanceof KnowledgeNode) {
                            KnowledgeNode knowledgeNode = (KnowledgeNode) child.getViewHolder();
                            knowledgeNode.downloadAllResource();
                        }
                    }
                }

            }
        }
    }

    /**
     * Same two-level walk, asking each KnowledgeNode found to delete its downloaded resources
     * after the user confirms.
     */
    public void deleteAllResource() {
        for (TreeNode t : treeNode.getChildren()) {
            if (t.getViewHolder() instanceof KnowledgeNode) {
                KnowledgeNode knowledgeNode = (KnowledgeNode) t.getViewHolder();
                knowledgeNode.deleteAllResource();
            } else {
                if (t.getChildren() != null && t.getChildren().size() > 0) {
                    for (TreeNode child : t.getChildren()) {
                        if (child.getViewHolder() instanceof KnowledgeNode) {
                            KnowledgeNode knowledgeNode = (KnowledgeNode) child.getViewHolder();
                            knowledgeNode.deleteAllResource();
                        }
                    }
                }

            }
        }
    }
}
