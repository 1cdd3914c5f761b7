/*
 * Binds offline courses to rows that show the course name, the cover image and a count of
 * downloaded resources. For each row it builds the path of the course's data file under the
 * resource directory and parses that file with Gson into a course detail. It then sums the
 * resource lists of all key points in all chapters. The play button only shows a toast. The file
 * is read and parsed on every bind.
 */
package com.fenrevel.offline.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.guokai.app.R;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.mode.common.Course;
import com.cytebex.protocol.mode.common.Knowledge;
import com.cytebex.protocol.mode.response.RPCourseDetail;

import java.io.File;
import java.util.ArrayList;

public class OfflineAdapter extends XBRecycleAdapter {

    public OfflineAdapter(Context context) {
        super(context);
    }

    ArrayList<Course> list;

    public ArrayList<Course> getList() {
        return list;
    }

    /**
     * Stores the reference; OfflineFragment calls notifyDataSetChanged afterwards.
     */
    public void setList(ArrayList<Course> list) {
        this.list = list;
    }

    @Override
    public int getHYItemCount() {
        return list == null?0:list.size();
    }

    @Override
    public RecyclerView.ViewHolder onHYCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_offline_layout,null);
        return new OfflineHolder(view);
    }

    @Override
    public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Course course = list.get(position);
        OfflineHolder offlineHolder = (OfflineHolder)holder;
        offlineHolder.tv_title.setText(course.getCourseName());
        // Each bind installs a new listener in place of the old one, so a recycled holder does not
        // keep a previous row's handler.
        offlineHolder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  XBToastUtil.showToast(mContext,"敬请期待");
            }
        });
        XBImageLoader.getInstance().request(course.getCoverImgUrl(),offlineHolder.iv_book);
        // The folder name is the course name, the same match OfflineFragment uses to keep the
        // course.
        String dataPath = SDCardConstant.RESOURSE.getAbsolutePath() + File.separator + course.getCourseName() + File.separator + "data";
        // Without a data file, or with an empty one, tv_resource stays empty.
        offlineHolder.tv_resource.setText("");
        if(XBFileUtil.isFileExists(dataPath)) {
            Gson gson = new Gson();
            String content = XBStringUtil.readData(new File(dataPath));
            RPCourseDetail rpCourseDetail = gson.fromJson(content, RPCourseDetail.class);
            if (rpCourseDetail == null) {
                // Returns after the title, cover and listener are already set, so only the count
                // is skipped.
                return;
            }
            // count every resource in every key point of every chapter
            int num = 0;
            for (int i = 0; i < rpCourseDetail.getChapterList().size(); i++) {
                // A chapter with no key point list has no resources to count.
                if (rpCourseDetail.getChapterList().get(i).getKeyPointList() == null) {
                    continue;
                }
                for (int j = 0; j < rpCourseDetail.getChapterList().get(i).getKeyPointList().size(); j++) {
                    if (rpCourseDetail.getChapterList().get(i).getKeyPointList() == null) {
                        return;
                    }
                    Knowledge knowledge = rpCourseDetail.getChapterList().get(i).getKeyPointList().get(j);
                    for (int k = 0; k < knowledge.getResourceList().size(); k++) {
                        // Adds one per resource, so num ends as the total. For example, a chapter
                        // whose key points hold 3 and 1 resources, plus a chapter with no key
                        // point list, gives 4.
                        num++;
                    }
                }
            }
            // Set only after the whole count is done, as the number followed by a fixed suffix.
            offlineHolder.tv_resource.setText(num+"个资源");
        }
    }

    @Override
    public int getHYItemViewType(int position) {
        return 0;
    }

    class OfflineHolder extends RecyclerView.ViewHolder {

        ImageView iv_book;
        TextView tv_title;
        TextView tv_resource;
        XBTextView iv_play;

        public OfflineHolder(View itemView) {
            super(itemView);
            iv_book = (ImageView)itemView.findViewById(R.id.iv_book);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            tv_resource = (TextView)itemView.findViewById(R.id.tv_resource);
            iv_play = (XBTextView)itemView.findViewById(R.id.iv_play);
        }

    }

}
