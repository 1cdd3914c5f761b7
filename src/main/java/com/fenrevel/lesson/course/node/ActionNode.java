/*
 * Renders the action row under a knowledge point in the chapter tree and handles its four buttons:
 * starting a practice test, asking a question, opening notes, and queuing downloads of the point's
 * resources. createNodeView stores the tree node and its ChapterTreeNode, and tags each button
 * with that value so onClick can read it back. getLocalPath maps each resource to a file under the
 * base directory passed to the constructor, and getDownloadSize and isResourceAllExistc both rely
 * on that mapping. As a listener of the shared download manager, the holder recolours its download
 * icon and refreshes a KnowledgeNode parent whenever any download finishes or fails.
 */
package com.fenrevel.lesson.course.node;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.unnamed.b.atv.model.TreeNode;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.download.XBDownLoadManager;
import com.fenrevel.exam.ExamActivity;
import com.fenrevel.question.QuestionActivity;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.event.ShowNoteDetail;
import com.cytebex.protocol.mode.common.ChapterTreeNode;
import com.cytebex.protocol.mode.common.Resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActionNode extends TreeNode.BaseNodeViewHolder<ChapterTreeNode> implements View.OnClickListener, XBDownLoadManager.DownLoadListern {

    RelativeLayout rl_test;
    TextView tv_test;

    RelativeLayout rl_add_question;
    TextView tv_add_question;

    RelativeLayout rl_add_note;
    TextView tv_add_note;

    RelativeLayout rl_clear_resource;
    XBTextView iv_clear_resource;
    XBTextView iv_test;
    XBTextView iv_add_question;
    XBTextView iv_add_note;

    /**
     * Base directory for downloaded resource files; each file sits directly under it as
     * version-resName.
     */
    String path;
    /**
     * Both fields are set by createNodeView and stay null until then; the download callbacks check
     * chapterTreeNode for that reason.
     */
    TreeNode treeNode;
    ChapterTreeNode chapterTreeNode;

    public ActionNode(Context context, String path) {
        super(context);
        this.path = path;
        // Registers with the process-wide download manager at construction, so callbacks can
        // arrive before createNodeView has run.
        XBDownLoadManager.getInstance().addListern(this);

    }

    @Override
    public View createNodeView(TreeNode node, ChapterTreeNode value) {
        treeNode = node;
        chapterTreeNode = value;
        View view = LayoutInflater.from(context).inflate(R.layout.item_action_layout, null, false);
        rl_test = (RelativeLayout) view.findViewById(R.id.rl_test);
        tv_test = (TextView) view.findViewById(R.id.tv_test);

        rl_add_question = (RelativeLayout) view.findViewById(R.id.rl_add_question);
        tv_add_question = (TextView) view.findViewById(R.id.tv_add_question);


        rl_add_note = (RelativeLayout) view.findViewById(R.id.rl_add_note);
        tv_add_note = (TextView) view.findViewById(R.id.tv_add_note);

        rl_clear_resource = (RelativeLayout) view.findViewById(R.id.rl_clear_resource);
        iv_clear_resource = (XBTextView) view.findViewById(R.id.iv_clear_resource);

        iv_test = (XBTextView) view.findViewById(R.id.iv_test);
        iv_add_question = (XBTextView) view.findViewById(R.id.iv_add_question);
        iv_add_note = (XBTextView) view.findViewById(R.id.iv_add_note);


        rl_test.setOnClickListener(this);
        rl_add_question.setOnClickListener(this);
        rl_add_note.setOnClickListener(this);
        rl_clear_resource.setOnClickListener(this);

        // The node value travels on each button as its tag, and onClick reads it from the clicked
        // view.
        rl_test.setTag(value);
        rl_add_question.setTag(value);
        rl_add_note.setTag(value);
        rl_clear_resource.setTag(value);

        // Knowledge points of type UNCNT_KP get grey test, question and note buttons, and green
        // otherwise. onClick refuses only the test for them. The download icon's colour is not set
        // here.
        if ("UNCNT_KP".equals(chapterTreeNode.getResNodeType())) {
            iv_test.setTextColor(context.getResources().getColor(R.color.xb_grey));
            tv_test.setTextColor(context.getResources().getColor(R.color.xb_grey));

            iv_add_question.setTextColor(context.getResources().getColor(R.color.xb_grey));
            tv_add_question.setTextColor(context.getResources().getColor(R.color.xb_grey));

            iv_add_note.setTextColor(context.getResources().getColor(R.color.xb_grey));
            tv_add_note.setTextColor(context.getResources().getColor(R.color.xb_grey));
        } else {
            iv_test.setTextColor(context.getResources().getColor(R.color.xb_green));
            tv_test.setTextColor(context.getResources().getColor(R.color.xb_green));

            iv_add_question.setTextColor(context.getResources().getColor(R.color.xb_green));
            tv_add_question.setTextColor(context.getResources().getColor(R.color.xb_green));

            iv_add_note.setTextColor(context.getResources().getColor(R.color.xb_green));
            tv_add_note.setTextColor(context.getResources().getColor(R.color.xb_green));
        }
        return view;

    }


    @Override
    public void onClick(View v) {
        // Shadows the field of the same name and holds the value tagged on the clicked view.
        final ChapterTreeNode chapterTreeNode = (ChapterTreeNode) v.getTag();
        switch (v.getId()) {
            case R.id.rl_test:
                // UNCNT_KP points and points already passed show a toast and return without
                // launching practice.
                if ("UNCNT_KP".equals(chapterTreeNode.getResNodeType())) {
                    XBToastUtil.showToast(context, R.string.test_knowledge_failure);
                    return;
                }
                if (chapterTreeNode.isPassed()) {
                    XBToastUtil.showToast(context, R.string.pass_knowledge);
                    return;
                }
                ExamActivity.launchPractice(context, String.valueOf(chapterTreeNode.getResNodeId()));
                break;
            case R.id.rl_add_question:
                Bundle bundle = new Bundle();
                // QuestionActivity receives the point's id as a string under the key keyPoint.
                bundle.putString("keyPoint", String.valueOf(chapterTreeNode.getResNodeId()));
                QuestionActivity.launchQuestonKnowledge(context, bundle);

                break;
            case R.id.rl_add_note:
                // Notes are opened indirectly: an event carrying the id is posted on the shared
                // bus for whichever subscriber handles it.
                BusProvider.getInstance().post(ShowNoteDetail.build(String.valueOf(chapterTreeNode.getResNodeId())));
                break;
            case R.id.rl_clear_resource:
               // Zero means every resource is either already on disk or maps to no usable path, so
               // nothing is queued.
               final long downloadsize = getDownloadSize(chapterTreeNode);
                if (downloadsize == 0) {
                    XBToastUtil.showToast(context, R.string.no_resource_download);
                    return;
                }
                String message = context.getString(R.string.download_all);
                // The template's @1 and @2 placeholders are replaced with the point's name and the
                // formatted pending size.
                message = message.replace("@1", chapterTreeNode.getResNodeName());
                message = message.replace("@2", XBStringUtil.formetFileSize(downloadsize));
                XBToastUtil.showYesOrNoDialog(context, message, new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Queues every resource whose path resolves, including files already on
                        // disk, because getDownloadSize's existence check is not repeated here.
                        for (Resource resource : chapterTreeNode.getResources()) {
                            String localPath = getLocalPath(path, resource);
                            if (localPath == null) {
                                continue;
                            }
                            XBDownLoadManager.getInstance().addTask(resource.getDownloadUrl(), localPath, resource.getLongResId());
                        }
                        // After queuing, each sibling under the same parent whose holder is a
                        // ResourceNode is told to update.
                        for (TreeNode child : treeNode.getParent().getChildren()) {
                            if (child.getViewHolder() instanceof ResourceNode) {
                                ResourceNode cousinNode = (ResourceNode) child.getViewHolder();
                                cousinNode.update();
                            }

                        }

                    }
                });


                break;
        }
    }

    /**
     * Sums getResSize over resources whose resolved local file does not exist. Resources with a
     * null path add nothing. Example: with sizes 100 and 300 and only the first on disk, the
     * result is 300.
     */
    public long getDownloadSize(ChapterTreeNode chapterTreeNode) {
        long size = 0;
        for (Resource resource : chapterTreeNode.getResources()) {
            String localPath = getLocalPath(path, resource);
            if (localPath == null) {
                continue;
            }
            if (!XBFileUtil.isFileExists(localPath)) {
                size += resource.getResSize();
            }
        }

        return size;
    }

    /**
     * Builds basePath/version-resName, then canonicalises both base and target and returns null
     * unless the target lies inside the base directory. A trailing separator is forced onto the
     * base so that a sibling such as /data/res2 does not count as inside /data/res. An IOException
     * during canonicalisation also yields null. The path returned is the uncanonicalised one.
     */
    private static String getLocalPath(String basePath, Resource resource) {
        String localPath = basePath + File.separator + resource.getVersion() + "-" + resource.getResName();
        try {
            String base = new File(basePath + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(localPath).getCanonicalPath();
            if (!target.startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return localPath;
    }

    /**
     * Returns false for a null or empty list. Otherwise it returns true only when every resource
     * maps to a path and that file exists; the loop continues after the first miss, but the result
     * is the same.
     */
    public boolean isResourceAllExistc(String path, ArrayList<Resource> resources) {
        boolean flag = true;
        if (resources == null || resources.size() == 0) {
            flag = false;
            return flag;
        }
        for (Resource resource : resources) {
            String localPath = getLocalPath(path, resource);
            if (localPath == null || !XBFileUtil.isFileExists(localPath)) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Progress is ignored; only completion and failure update the view.
     */
    @Override
    public void downloading(long resId, int alreadyDownloadSize) {

    }

    @Override
    public void faile(long resId) {
        // Runs for whatever resource id the manager reports, not only this node's. The state is
        // recomputed from disk rather than taken from resId: grey means all resources are present,
        // green means some are missing.
        if (chapterTreeNode != null) {
            if (isResourceAllExistc(path, chapterTreeNode.getResources())) {
                iv_clear_resource.setTextColor(context.getResources().getColor(R.color.xb_grey));
            } else {
                iv_clear_resource.setTextColor(context.getResources().getColor(R.color.xb_green));
            }
            // The parent holder is refreshed only when it is a KnowledgeNode.
            if (treeNode.getParent().getViewHolder() instanceof KnowledgeNode) {
                KnowledgeNode knowledgeNode = (KnowledgeNode) treeNode.getParent().getViewHolder();
                knowledgeNode.update();
            }
        }
    }

    @Override
    public void success(long resId) {
        // Same refresh as faile: the icon colour and parent update depend only on which files now
        // exist on disk.
        if (chapterTreeNode != null) {
            if (isResourceAllExistc(path, chapterTreeNode.getResources())) {
                iv_clear_resource.setTextColor(context.getResources().getColor(R.color.xb_grey));
            } else {
                iv_clear_resource.setTextColor(context.getResources().getColor(R.color.xb_green));
            }
            if (treeNode.getParent().getViewHolder() instanceof KnowledgeNode) {
                KnowledgeNode knowledgeNode = (KnowledgeNode) treeNode.getParent().getViewHolder();
                knowledgeNode.update();
            }

        }
    }
}
