/*
 * Shows the user's progress in one course: cover, name, teacher, rank, scores, attendance, a
 * progress bar and a list of per-item scores. request() sends a learn-detail request built from
 * UserInfoData, and the answer comes back through the Otto subscribers. learnResult fills the
 * screen through initLearn on success. handleError reacts only to failures of that same request.
 * The loading spinner is shown once, at view creation; after that, pull-to-refresh reuses
 * request(), and both handlers stop the refresh indicator.
 */
package com.fenrevel.lesson.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Learn;
import com.cytebex.protocol.mode.request.RQLearnDetail;
import com.cytebex.protocol.mode.response.RPLearnDetail;

/**
 * 学习进度
 */
@HYLayout(R.layout.fragment_learn_progress_layout)
public class LearnProgressFragment extends BaseFragment {

	@HYView(R.id.tv_name)
	TextView tv_name;
	@HYView(R.id.tv_teacher)
	TextView tv_teacher;
	@HYView(R.id.tv_total)
	TextView tv_total;
	@HYView(R.id.tv_rank)
	TextView tv_rank;
	@HYView(R.id.tv_usually)
	TextView tv_usually;
	@HYView(R.id.tv_exam)
	TextView tv_exam;
	@HYView(R.id.tv_class)
	TextView tv_class;
	@HYView(R.id.tv_sign)
	TextView tv_sign;
	@HYView(R.id.score_list)
	LinearLayout score_list;// 学习过程列表
	@HYView(R.id.iv_book)
	ImageView iv_book;
	@HYView(R.id.pb_load)
	ProgressBar pb_load;
	@HYView(R.id.ll_progress)
	LinearLayout ll_progress;
	@HYView(R.id.pb_progress)
	ProgressBar pb_progress;
	@HYView(R.id.flush)
	PullRefreshLayout flush;
	@HYView(R.id.tv_learn)
	TextView tv_learn;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Content stays hidden until a response arrives, so the layout is not shown with its
		// placeholder values.
		pb_load.setVisibility(View.VISIBLE);
		ll_progress.setVisibility(View.GONE);
		flush.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				request();
			}
		});
		request();
	}

	public void request() {
		ApiClient.getInstance().learnDetail(
				RQLearnDetail.build(UserInfoData.getInstance().getUserName(),
						UserInfoData.getInstance().getCourseId(),
						UserInfoData.getInstance().getTeachingClassName()));
	}

	@Subscribe
	public void handleError(com.cytebex.protocol.mode.common.Error error) {
		// Error events reach every subscriber, so only errors raised for RQLearnDetail clear this
		// screen's spinner, refresh state and content.
		if (RQLearnDetail.class.getSimpleName().equals(error.getClassName())) {
			pb_load.setVisibility(View.GONE);
			flush.setRefreshing(false);
			ll_progress.setVisibility(View.GONE);
			requestError(error);
		}
	}

	public void initLearn(Learn learn) {
		XBImageLoader.getInstance().request(
				learn.getTeachingClz().getCourse().getCoverImgUrl(), iv_book);
		tv_name.setText(learn.getTeachingClz().getCourse().getCourseName());
		tv_teacher.setText(getString(R.string.teacher)
				+ learn.getTeachingClz().getTeacher().getUserName());
		// Rank shows as position over total: rank "3" with a total of 40 gives "3/40". The total
		// score below is cast to int, which truncates, so 87.6 shows as "87/100".
		tv_rank.setText(XBStringUtil.toInt(learn.getRank()) + "/"
				+ learn.getTotaRank());
		// 显示总分
		tv_total.setText((int) learn.getTotalScore() + "/100");
		tv_usually.setText(String.valueOf(XBStringUtil.toInt(learn
				.getPeacetimeScore())));
		tv_exam.setText(String
				.valueOf(XBStringUtil.toInt(learn.getExamScore())));
		tv_class.setText(learn.getTeachingClz().getName());
		tv_sign.setText(XBStringUtil.toInt(learn.getAttendenceNo()) + "/"
				+ XBStringUtil.toInt(learn.getAttendenceSum()));
		// The parsed process value is set as it is, so it is read against the bar's configured
		// maximum.
		pb_progress.setProgress(XBStringUtil.toInt(learn.getProcess()));

		// Cleared first so that a pull-to-refresh rebuilds the rows instead of appending a second
		// copy.
		score_list.removeAllViews();
		for (int i = 0; i < learn.getScoreList().size(); i++) {
			// Rows are added in list order until the first item whose weight truncates to 0 (for
			// example 0 or 0.4); that item and every item after it are left out.
			int power = (int) learn.getScoreList().get(i).getPower();
			if (power == 0) {
				break;
			}
			// Inflated without a parent, so the row layout's own size attributes are dropped; the
			// 66dp height and 22dp top margin set below take their place.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_score_layout, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					XBDisplayUtil.dp2Px(getActivity(), 66.0F));// 设置宽,高
			layoutParams.setMargins(0, XBDisplayUtil.dp2Px(getActivity(), 22.0F), 0, 0);// 设置外边距
			view.setLayoutParams(layoutParams);
			TextView tv_common = (TextView) view.findViewById(R.id.tv_common);
			// This local shadows the tv_usually field; it refers to the row's own score text,
			// which shows score over base score, such as "18/20".
			TextView tv_usually = (TextView) view.findViewById(R.id.tv_usually);
			tv_common.setText(learn.getScoreList().get(i).getItemName());
			tv_usually.setText((int) learn.getScoreList().get(i).getScore()
					+ "/" + (int) learn.getScoreList().get(i).getBaseScore());
			score_list.addView(view);
		}
	}

	@Subscribe
	public void learnResult(RPLearnDetail rpLearnDetail) {
		// The spinner and the refresh indicator are cleared whether or not the server reports
		// success.
		pb_load.setVisibility(View.GONE);
		ll_progress.setVisibility(View.VISIBLE);
		flush.setRefreshing(false);
		if (rpLearnDetail.isSuccessFlg()) {
			initLearn(rpLearnDetail.getDetail());
		} else {
			// On a reported failure the content is hidden again and the server message is shown as
			// a toast; the views keep whatever an earlier success put in them.
			ll_progress.setVisibility(View.GONE);
			XBToastUtil.showToast(getActivity(), rpLearnDetail.getErrMsg());
		}
	}

	public static Fragment newInstance() {
		return new LearnProgressFragment();
	}

	@Override
	public String getTitle() {
		return null;
	}

}
