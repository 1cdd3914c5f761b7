/*
 * Renders one downloadable resource row under a KnowledgeNode and drives the single local file at
 * path: download, open, delete, follow and share selection. Each holder registers with the
 * XBDownLoadManager singleton in its constructor and receives progress, failure and success
 * callbacks for every download, acting only on those whose id matches its resource. update
 * rebuilds the row from three sources: whether the file at path exists, whether the manager still
 * holds an uncancelled request for the resource, and the resource's marked and selected flags. It
 * runs after each action, and a delete also refreshes the parent KnowledgeNode's status dot.
 */
package com.fenrevel.lesson.course.node;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.guokai.app.R;
import com.thin.downloadmanager.DownloadRequest;
import com.unnamed.b.atv.model.TreeNode;
import com.fenrevel.config.BuildProjectConfig;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBIntentUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.util.XBUtil;
import com.fenrevel.core.widget.XBTriangleShapeView;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.download.XBDownLoadManager;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.service.MonitorService;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Resource;
import com.cytebex.protocol.mode.request.RQFollow;
import com.cytebex.protocol.mode.request.RQUnFollow;

import java.util.ArrayList;
import java.util.List;

public class ResourceNode extends TreeNode.BaseNodeViewHolder<Resource> implements View.OnClickListener, XBDownLoadManager.DownLoadListern {

    /**
     * Used as this resource's own file: it is tested for existence, deleted, and passed as the
     * download target.
     */
    public String path;
    /**
     * Set by createNodeView and null until then, which is why the download callbacks check it.
     */
    public Resource r;
    SwipeLayout swipe;
    TextView tv_status;
    CheckBox cb_select;
    TextView tv_follow;
    XBTextView iv_type;
    TextView tv_resource;
    TreeNode treeNode;
    ProgressBar progressBar;
    /**
     * Remembered so that update can show the checkbox again when a download ends while selection
     * mode is on.
     */
    boolean isEditModeEnabled;
    XBTextView iv_download;
    XBTriangleShapeView triangle;
    RelativeLayout rl_open,rl_delete,rl_follow;

    public Resource getR() {
        return r;
    }

    public void setR(Resource r) {
        this.r = r;
    }

    public ResourceNode(Context context,String path) {
        super(context);
        this.path = path;
        // Every instance is registered, so every holder is told about every download and must
        // filter by resource id.
        XBDownLoadManager.getInstance().addListern(this);
    }

    //点击不同资源触发的事件不同
    @Override
    public View createNodeView(final TreeNode node, Resource value) {

        r = value;
        treeNode = node;

        final View view = LayoutInflater.from(context).inflate(R.layout.item_resource_layout, null, false);
        tv_resource = (TextView) view.findViewById(R.id.tv_resource);
        iv_type = (XBTextView) view.findViewById(R.id.iv_type);
        iv_download = (XBTextView) view.findViewById(R.id.iv_download);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_follow = (TextView) view.findViewById(R.id.tv_follow);
        rl_follow = (RelativeLayout) view.findViewById(R.id.rl_follow);
        rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
        rl_open = (RelativeLayout) view.findViewById(R.id.rl_open);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        triangle = (XBTriangleShapeView) view.findViewById(R.id.triangle);
        swipe = (SwipeLayout) view.findViewById(R.id.swipe);
        cb_select = (CheckBox) view.findViewById(R.id.cb_select);

        tv_resource.setText(value.getResName());

        triangle.setColor(R.color.xb_pink);

        // The icon depends only on the download URL, not on whether the file has been fetched.
        setResourceType(iv_type,value.getDownloadUrl());

        rl_follow.setTag(value);
        rl_delete.setTag(value);
        rl_open.setTag(value);

        rl_follow.setOnClickListener(this);
        rl_delete.setOnClickListener(this);
        rl_open.setOnClickListener(this);

        rl_open.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Same rule as the KnowledgeNode row: the first long press with sharing enabled
                // starts selection mode tree-wide, and later ones are consumed without effect.
                if (BuildProjectConfig.getshareResource() && !LessonActivity.isShowShare){
                    LessonActivity.isShowShare = true;
                    getTreeView().setSelectionModeEnabled(true);
                }
                return true;
            }
        });

        cb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A resource can be checked only once its file exists; otherwise the box and the
                // resource flag are cleared and a toast asks for a download.
                if (XBFileUtil.isFileExists(path)) {
                    r.setIsSelect(cb_select.isChecked());
                } else {
                    cb_select.setChecked(false);
                    r.setIsSelect(false);
                    XBToastUtil.showToast(context, context.getString(R.string.download_resource));
                }
            }
        });

        update();

        return view;
    }

    @Override
    public void toggle(boolean active) {
        super.toggle(active);
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        super.toggleSelectionMode(editModeEnabled);

        isEditModeEnabled = editModeEnabled;

        // isShown is true only when the progress indicator and all its ancestors are visible, so
        // no checkbox appears while a download is showing.
        if (editModeEnabled && !iv_download.isShown()) {

            cb_select.setVisibility(View.VISIBLE);

        } else {
            cb_select.setVisibility(View.GONE);
        }

    }

    //同步选择框与资源的选中状态
    public void select(boolean isChecked){

            // Keeps the checkbox and the resource flag equal; KnowledgeNode.select calls this only
            // for children whose r is non-null.
            cb_select.setChecked(isChecked);
        r.setIsSelect(isChecked);
    }


    //根据资源是否被下载，改变不同按钮的显示状态
    public void update() {

        // iv_type is null until createNodeView, so update does nothing for unbuilt rows, which
        // lets KnowledgeNode refresh all children safely.
        if (iv_type != null) {

            // The swipe button reads delete when the file exists and download otherwise, matching
            // the same test in onClick.
            if (XBFileUtil.isFileExists(path)) {

                if (iv_type != null) {
                    iv_type.setTextColor(context.getResources().getColor(R.color.xb_light_blue));
                }

                tv_status.setText(context.getString(R.string.delete));

            } else {

                if (iv_type != null) {
                    iv_type.setTextColor(Color.parseColor("#607d8b"));
                }
                tv_status.setText(context.getString(R.string.download));
            }

            if (r.isMarked()) {
                triangle.setVisibility(View.VISIBLE);
                tv_follow.setText(context.getString(R.string.unfollow));
            } else {
                triangle.setVisibility(View.GONE);
                tv_follow.setText(context.getString(R.string.follow));
            }

            // A live, uncancelled request shows the progress indicator and hides the checkbox;
            // otherwise the checkbox comes back only in edit mode.
            DownloadRequest downloadRequest = XBDownLoadManager.getInstance().queryResIdForDownloadRequest(r.getLongResId());
            if (downloadRequest != null && !downloadRequest.isCanceled()) {
                iv_download.setVisibility(View.VISIBLE);
                cb_select.setVisibility(View.GONE);
            } else {

                if (isEditModeEnabled) {
                    cb_select.setVisibility(View.VISIBLE);
                }
                iv_download.setVisibility(View.GONE);
            }

            if (r.isSelect()) {
                cb_select.setChecked(true);
            } else {
                cb_select.setChecked(false);
            }
        }
    }

    public void setResourceType(XBTextView iv_type,String url){

        // A null or empty URL leaves the icon as inflated. The tests are substring matches in
        // order, so a URL like x.mp4?f=.pdf still gets the book icon.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(".pdf")) {
                iv_type.setText(R.string.fa_book);
            } else if (url.contains(".mp4")) {
                iv_type.setText(R.string.fa_film);
            } else {
                iv_type.setText(R.string.fa_wordpress);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The tag was set to this row's value in createNodeView, so this local r refers to the
        // same resource as the field it shadows.
        final Resource r = (Resource) v.getTag();

        switch (v.getId()) {

            case R.id.rl_follow:

                // The mark is flipped and the row redrawn right after the request call; nothing
                // here waits for or checks a response.
                if (r.isMarked()){

                    ApiClient.getInstance().unfollow(RQUnFollow.build(r.getResId(), UserInfoData.getInstance().getUserName()));
                    r.setIsMarked(false);
                    update();
                }else {

                    ApiClient.getInstance().follow(RQFollow.build(r.getResId(), UserInfoData.getInstance().getUserName()));
                    r.setIsMarked(true);
                    update();
                }

                break;

            case R.id.rl_delete:

                // One button switches between delete, which asks first, and download, which starts
                // at once.
                if (XBFileUtil.isFileExists(path)) {
                    deleteResource(r);
                }else {
                    downloadResource(r);
                }

                break;

            case R.id.rl_open:

                openResource(r);
                break;
        }
    }

    //打开资源
    public void openResource(final Resource r) {

        // A URL ending in vfd only shows a message dialog; its confirm button just closes it, and
        // nothing is opened or downloaded.
        if (r.getDownloadUrl().endsWith("vfd")) {

            XBToastUtil.showCommonDialog(context, context.getString(R.string.visit_vr_url),context.getString(R.string.sure),null, new XBMaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(XBMaterialDialog dialog) {
                    super.onPositive(dialog);
                }
            });


        } else {

            final DownloadRequest downloadRequest = XBDownLoadManager.getInstance().queryResIdForDownloadRequest(r.getLongResId());
            // The queue is checked before the file, because a partly written file may already sit
            // at path during a download; tapping then offers to cancel rather than open it.
            if (downloadRequest != null && !downloadRequest.isCanceled()) {

                String message = context.getString(R.string.cancel_download_resource);
                message = message.replace("@1", r.getResName());

                XBToastUtil.showCommonDialog(context, message,context.getString(R.string.yes),context.getString(R.string.no), new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);

                        DownloadRequest downloadRequest = XBDownLoadManager.getInstance().queryResIdForDownloadRequest(r.getLongResId());
                        if (downloadRequest != null){
                            XBDownLoadManager.getInstance().cancle(downloadRequest.getDownloadId());
                            // The partial file is removed after cancelling; the swipe closes
                            // whichever button is pressed.
                            XBFileUtil.deleteFile(path);//删除未下载完成的文件
                        }


                        update();
                        swipe.close();
                    }

                    @Override
                    public void onNegative(XBMaterialDialog dialog) {
                        super.onNegative(dialog);

                        swipe.close();
                    }
                });


            } else if (XBFileUtil.isFileExists(path)) {

                // Before the file is opened, MonitorService receives the course id, the resource
                // id, playback or browse depending on XBUtil.isVideo, and the package names of
                // every app that can open the file.
                Intent intent = new Intent(context,MonitorService.class);
                Bundle bundle = new Bundle();


                bundle.putString("courseId", UserInfoData.getInstance().getCourseId());
                bundle.putString("resId", r.getResId());

                if (XBUtil.isVideo(r.getDownloadUrl())){
                    bundle.putString("actionType", "playback");
                }else {
                    bundle.putString("actionType", "browse");
                }

                Intent openFile = XBIntentUtil.openFile(path);
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(openFile, 0);

                ArrayList<String> packageNameList = new ArrayList<>();

                for (ResolveInfo info : activities) {
                    String packageName = info.activityInfo.packageName;
                    packageNameList.add(packageName);
                }

                bundle.putStringArrayList("apps",packageNameList);

                intent.putExtras(bundle);
                context.startService(intent);

                // If no app accepts the open intent, the exception is caught and a toast is shown
                // instead.
                try {
                    context.startActivity(openFile);
                } catch (Exception e) {
                    XBToastUtil.showToast(context, R.string.can_not_open);
                }

            } else {

                String message = context.getString(R.string.sure_download_resource);
                message = message.replace("@1", r.getResName());
                message = message.replace("@2", XBStringUtil.formetFileSize(r.getResSize()));

                // With no file and no live download, the dialog fills @1 with the name and @2 with
                // the formatted size, and the download starts only on confirm.
                XBToastUtil.showDownLoadDialog(context, message, new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);
                        downloadResource(r);
                    }
                });

            }
        }
    }

    //下载资源
    public void downloadResource(final Resource r){

                // An existing file is deleted first so the new task writes to path from scratch;
                // update then shows the progress indicator for the queued request.
                if (XBFileUtil.isFileExists(path)){
                    XBFileUtil.deleteFile(path);
                }

                XBDownLoadManager.getInstance().addTask(r.getDownloadUrl(), path,r.getLongResId());
                update();
    }

    //删除资源
    public void deleteResource(final Resource r) {
        String message = context.getString(R.string.delete_download);
        message = message.replace("@1", r.getResName());

        XBToastUtil.showYesOrNoDialog(context, message, new XBMaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(XBMaterialDialog dialog) {
                super.onPositive(dialog);
                XBFileUtil.deleteFile(path);
                update();

                // The parent row's holder must be a KnowledgeNode or this cast throws; its update
                // recolors the status dot now that a file is gone.
                KnowledgeNode knowledgeNode = (KnowledgeNode) treeNode.getParent().getViewHolder();
                knowledgeNode.update();
                swipe.close();
            }
        });

    }

    @Override
    public void downloading(long resId, int progress) {

        // Callbacks arrive for every download, so only the matching resource id moves this row's
        // bar.
        if (r != null && resId == r.getLongResId()){
            iv_download.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void faile(long resId) {

        // A failure hides the indicator and resets the bar but does not call update, so the status
        // text keeps its previous value.
        if (r != null && resId == r.getLongResId()){
            iv_download.setVisibility(View.GONE);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void success(long resId) {

        // On success update runs so the status reads delete and the checkbox can reappear in edit
        // mode.
        if (r != null && resId == r.getLongResId()){
            progressBar.setProgress(0);
            iv_download.setVisibility(View.GONE);
            update();
        }
    }

}
