/*
 * Lists the courses that can be opened offline. init reads a saved course-list JSON file from
 * storage and parses it with Gson. It keeps the courses whose name matches a folder under the
 * resource directory and hands that list to OfflineAdapter. initRecycleView has to run first,
 * because init uses the adapter it creates.
 */
package com.fenrevel.offline;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.guokai.app.R;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.widget.adapter.DividerItemDecoration;
import com.fenrevel.offline.adapter.OfflineAdapter;
import com.cytebex.protocol.mode.common.Course;
import com.cytebex.protocol.mode.response.RPCourseList;

import java.io.File;
import java.util.ArrayList;

@HYLayout(R.layout.fragment_offline_layout)
public class OfflineFragment extends BaseFragment {

    @HYView(R.id.rv_list)
    RecyclerView rv_list;

    LinearLayoutManager linearLayoutManager;
    OfflineAdapter offlineAdapter;
    /**
     * Shared with the adapter by reference, so the adapter always sees this list's current
     * contents.
     */
    ArrayList<Course> list = new ArrayList<Course>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        init();
    }

    public void init(){
        initRecycleView();
        Gson gson = new Gson();
        String path = SDCardConstant.JSON.getAbsolutePath() + File.separator + "lesson";
        String content = XBStringUtil.readData(new File(path));
        // A null result, which Gson gives for null or empty input, leaves the list empty.
        RPCourseList rpCourseList = gson.fromJson(content, RPCourseList.class);
        // The list outlives the view, so a view made again starts it afresh.
        list.clear();
        if (rpCourseList != null) {
            // keep only the courses that have a downloaded resource folder
            File[] file = SDCardConstant.RESOURSE.listFiles();
            if (file != null) {
                // Folder names within one directory are distinct, so each course entry is added at
                // most once. For example, courses A, B and C with folders A and C give the list A,
                // C, in course-list order.
                for (Course c : rpCourseList.getCourseList()) {
                    for (File f : file) {
                        if (c.getCourseName().equals(f.getName())) {
                            list.add(c);
                        }
                    }

                }
            }
        }
        offlineAdapter.setList(list);
        offlineAdapter.notifyDataSetChanged();
        // A 1 dp grey divider between rows, converted to pixels for the screen density.
        rv_list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, XBDisplayUtil.dp2Px(getActivity(), 1.0F), Color.parseColor("#bbbbbb")));
    }

    public void initRecycleView(){
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        offlineAdapter = new OfflineAdapter(getActivity());
        rv_list.setAdapter(offlineAdapter);
    }

    public static Fragment newInstance() {
        return new OfflineFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.offline);
    }
}
