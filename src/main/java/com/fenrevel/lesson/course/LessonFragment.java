/*
 * Lists the user's teaching classes in a RecyclerView and opens the class screen for the one
 * tapped. On view creation it wires pull-to-refresh, builds the adapter, and then sends the
 * class-list and course-list requests. The class list returns as an RPTeachingClassList event,
 * which fills the adapter or shows a message in the adapter's header. A CourseRedPoint event
 * lowers one course's update counter, and Error events stop the loading indicators.
 */
package com.fenrevel.lesson.course;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baoyz.widget.PullRefreshLayout;
import com.guokai.app.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.widget.adapter.DividerItemDecoration;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.lesson.adapter.LessonAdapter;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.CourseRedPoint;
import com.cytebex.protocol.mode.common.TeachingClass;
import com.cytebex.protocol.mode.request.RQCourseList;
import com.cytebex.protocol.mode.request.RQSign;
import com.cytebex.protocol.mode.request.RQTeachingClassList;
import com.cytebex.protocol.mode.response.RPTeachingClassList;

/**
 * 课程列表页面
 *
 */
@HYLayout(R.layout.fragment_lesson_layout)
public class LessonFragment extends BaseFragment {
	@HYView(R.id.rv_list)
	RecyclerView rv_list;
	@HYView(R.id.refresh)
	PullRefreshLayout refresh;
	@HYView(R.id.pb_load)
	ProgressWheel pb_load;
	LinearLayoutManager linearLayoutManager;
	LessonAdapter lessonAdapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter must exist before request() runs, since the response handlers call into
		// lessonAdapter.
		init();
		initRecycleView();
		request();
	}

	public void init() {
		refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				request();
			}});
	}

	public void request() {
		ApiClient.getInstance().teachingClassList(
				RQTeachingClassList.build(UserInfoData.getInstance()
						.getUserName()));
		// Saves the course list as JSON/lesson, which the offline screen lists downloaded courses from.
		ApiClient.getInstance().getCourseList(RQCourseList.build(UserInfoData.getInstance().getUserName()));
	}

	public void initRecycleView() {
		linearLayoutManager = new LinearLayoutManager(getActivity());
		rv_list.setLayoutManager(linearLayoutManager);
		lessonAdapter = new LessonAdapter(getActivity()) {
			@Override
			public void onHYBindViewHolder(RecyclerView.ViewHolder holder,
					int position) {
				super.onHYBindViewHolder(holder, position);
				// The bind position is kept on the row view so the click handler can look up which
				// class was tapped.
				holder.itemView.setTag(position);
				holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = XBStringUtil.toInt(v.getTag().toString());
						// The class is stored before LessonActivity starts; screens such as
						// LearnProgressFragment build their requests from UserInfoData.
						UserInfoData.getInstance().storeCurrentCourse(lessonAdapter.getList().get(pos));
						LessonActivity.launch(LessonFragment.this.getActivity());
					}
				});
			}
		};
		rv_list.setAdapter(lessonAdapter);
		// Rows are separated by a 1dp light gray line.
		rv_list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
				XBDisplayUtil.dp2Px(getActivity(), 1.0F), Color.parseColor("#ebebeb")));
	}

	@Subscribe
	public void redPoint(CourseRedPoint courseRedPoint){
		// Does nothing while the adapter holds no list. Each class whose course id matches has its
		// update count lowered by one but not below 0: "3" becomes "2", and "0" stays "0". The
		// list is redrawn only when a count changed.
		if(lessonAdapter.getList() != null){
			for (TeachingClass teachingClass : lessonAdapter.getList()) {
				if(teachingClass.getCourse().getCourseId().equals(courseRedPoint.getCourseId())){
					int updateNo = XBStringUtil.toInt(teachingClass.getCourse().getUpdateNo());
					if(updateNo > 0){
						teachingClass.getCourse().setUpdateNo(String.valueOf(updateNo - 1));
						lessonAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Subscribe
	public void getTeachClassList(RPTeachingClassList rpTeachingClassList) {
		// The refresh indicator and the spinner stop for success and failure alike.
		refresh.setRefreshing(false);
		pb_load.setVisibility(View.GONE);
		if (rpTeachingClassList.isSuccessFlg()) {
			lessonAdapter.setList(rpTeachingClassList.getItems());
			// An empty successful list shows the header with the empty-lesson text instead of
			// blank rows; a failure shows the server's message in the same header.
			if (lessonAdapter.getHYItemCount() == 0) {
				lessonAdapter.showHead();
				lessonAdapter.setHeadText(getString(R.string.empty_lesson));
			} else {
				lessonAdapter.hideHead();
			}
			lessonAdapter.notifyDataSetChanged();
		} else {
			lessonAdapter.showHead();
			lessonAdapter.setHeadText(rpTeachingClassList.getErrMsg());
			lessonAdapter.notifyDataSetChanged();
		}
	}


	@Subscribe
	public void handleError(com.cytebex.protocol.mode.common.Error error) {
		// The spinner hides on every Error event, but the header and the refresh state change only
		// for the class-list request; sign errors go to requestError without touching the list.
		pb_load.setVisibility(View.GONE);
		if (RQTeachingClassList.class.getSimpleName().equals(
				error.getClassName())) {
			refresh.setRefreshing(false);
			lessonAdapter.showHead();
			lessonAdapter.setHeadText(error.getErrorMsg());
			lessonAdapter.notifyDataSetChanged();
			requestError(error);
		}
		if(RQSign.class.getSimpleName().equals(error.getClassName())) {
			requestError(error);
		}
	}

	public static Fragment newInstance() {
		return new LessonFragment();
	}

	@Override
	public String getTitle() {
		return getString(R.string.lesson);
	}

}
