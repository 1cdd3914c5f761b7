/*
 * Lets the user rate each appraisal item of the current course and send a written appraisal for
 * the course and teaching class. When the view is created it requests the item list; the
 * RPAppraiseItem reply builds one inflated row with a rating bar per item, each row tied to an
 * AppraiseDetail in appraiseDetailArrayList. Rating changes write straight into those details, and
 * the post button sends the whole list with the typed text and the class as an RQPostAppraise.
 * Replies and errors come back as Otto bus events, and a successful post broadcasts AppraiseFlush
 * and closes the screen.
 */
package com.fenrevel.lesson.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.AppraiseFlush;
import com.cytebex.protocol.mode.common.AppraiseDetail;
import com.cytebex.protocol.mode.common.AppraiseItem;
import com.cytebex.protocol.mode.common.Course;
import com.cytebex.protocol.mode.common.Error;
import com.cytebex.protocol.mode.common.TClz;
import com.cytebex.protocol.mode.request.RQAppraiseItem;
import com.cytebex.protocol.mode.request.RQPostAppraise;
import com.cytebex.protocol.mode.response.RPAppraiseItem;
import com.cytebex.protocol.mode.response.RPPostAppraise;

import java.util.ArrayList;

@HYLayout(R.layout.fragment_post_appraise_layout)
public class PostAppraiseFragment extends BaseFragment {


    @HYView(R.id.ll_item)
    LinearLayout ll_item;
    @HYView(R.id.tv_name)
    TextView tv_name;
    @HYView(R.id.et_content)
    EditText et_content;
    @HYView(R.id.pb_load)
    ProgressWheel pb_load;
    @HYView(R.id.rl_error)
    RelativeLayout rl_error;
    @HYView(R.id.ll_content)
    LinearLayout ll_content;
    @HYView(R.id.tv_error)
    TextView tv_error;
    @HYView(R.id.btn_post)
    Button btn_post;

    /**
     * One AppraiseDetail per appraisal item, in the order received; the rating listeners change
     * its entries in place and onClick sends the list as it stands, so an item the user never
     * rated goes out without a score set by its bar.
     */
    ArrayList<AppraiseDetail> appraiseDetailArrayList = new ArrayList<AppraiseDetail>();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        // The progress wheel is hidden later, when the item reply or any Error event arrives.
        request();
    }




    public void initUI(ArrayList<AppraiseItem> appraiseItems) {
        String name = getString(R.string.evaluation_of);
        // The course name replaces the "@1" placeholder in the evaluation_of string.
        name = name.replace("@1", UserInfoData.getInstance().getCourseName());
        tv_name.setText(name);

        // A null or empty item list hides the rating section.
        if (appraiseItems != null && appraiseItems.size() != 0) {
            ll_item.setVisibility(View.VISIBLE);
            // Clearing the details keeps the list in step with the rows built below.
            appraiseDetailArrayList.clear();
            for (int i = 0; i < appraiseItems.size(); i++) {
                final AppraiseDetail appraiseDetail = new AppraiseDetail();
                AppraiseItem appraiseItem = appraiseItems.get(i);
                appraiseDetail.setAppraiseItem(appraiseItem);
                appraiseDetailArrayList.add(appraiseDetail);

                View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_post_appraise_layout, null);
                TextView tv_type = (TextView) v.findViewById(R.id.tv_type);
                RatingBar rb_start = (RatingBar) v.findViewById(R.id.rb_start);
                // A step of 1 allows only whole stars, so a score is 3.0 and never 3.5.
                rb_start.setStepSize(1);

                // The rating bar carries its score label, which carries the detail to update
                final TextView tv_start = (TextView) v.findViewById(R.id.tv_start);
                tv_start.setTag(appraiseDetail);
                rb_start.setTag(tv_start);
                rb_start.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The label and detail are found through the tags, e.g. a rating of 4
                        // shows "4.0" followed by the score string and stores 4.0 in that row's
                        // detail.
                        TextView start = (TextView) ratingBar.getTag();
                        start.setText(String.valueOf(rating) + getString(R.string.score));
                        AppraiseDetail a = (AppraiseDetail) start.getTag();
                        a.setScore(rating);

                    }
                });

                tv_type.setText(appraiseItem.getAppraiseItemName());
                ll_item.addView(v);
            }
        } else {
            ll_item.setVisibility(View.GONE);
        }
    }

    public void request() {

        // Uses the user name, course id and teaching class name from UserInfoData; the answer
        // arrives as RPAppraiseItem or Error.
        ApiClient.getInstance().getAppraiseItem(RQAppraiseItem.build(UserInfoData.getInstance().getUserName(), UserInfoData.getInstance().getCourseId(), UserInfoData.getInstance().getTeachingClassName()));

    }

    @Subscribe
    public void getAppraiseItem(RPAppraiseItem rpAppraiseItem) {
        pb_load.setVisibility(View.GONE);
        // On success the error panel is hidden and the content is shown only after the rows are
        // built; on failure the content stays hidden and the server's message goes into the error
        // panel.
        if (rpAppraiseItem.isSuccessFlg()) {
            rl_error.setVisibility(View.GONE);
            initUI(rpAppraiseItem.getItems());
            ll_content.setVisibility(View.VISIBLE);
        } else {
            rl_error.setVisibility(View.VISIBLE);
            tv_error.setText(rpAppraiseItem.getErrMsg());
        }
    }

    @Subscribe
    public void error(Error error) {
        // Only a failed item-list request shows the error panel; the progress wheel for that case
        // is hidden by handleError, which hides it for every Error.
        if (RQAppraiseItem.class.getSimpleName().equals(error.getClassName())) {
            rl_error.setVisibility(View.VISIBLE);
            tv_error.setText(error.getErrorMsg());
            requestError(error);
        }
    }

    @HYOnClick({R.id.btn_post})
    public void onClick(View view) {
        String content = et_content.getText().toString();
        // Blank text stops the post with a toast, whatever the ratings are.
        if (TextUtils.isEmpty(content)) {
            XBToastUtil.showToast(getActivity(), R.string.empty_content);
        } else {
            RQPostAppraise rqPostAppraise = new RQPostAppraise();
            TClz tClz = new TClz();
            Course course = new Course();
            // The course id is kept as a string in UserInfoData and turned into a long for the
            // request.
            course.setCourseId(XBStringUtil.toLong(UserInfoData.getInstance().getCourseId()));
            tClz.setCourse(course);
            tClz.setName(UserInfoData.getInstance().getTeachingClassName());
            rqPostAppraise.setAppraiseDtlList(appraiseDetailArrayList);
            rqPostAppraise.setContent(content);
            rqPostAppraise.settClz(tClz);
            // The loading dialog stays up until postAppraise or the RQPostAppraise branch of
            // handleError hides it.
            showLoading(getString(R.string.loading));
            ApiClient.getInstance().postAppraises(rqPostAppraise);
        }
    }

    @Subscribe
    public void postAppraise(RPPostAppraise rpPostAppraise) {
        hideLoading();
        if (rpPostAppraise.isSuccessFlg()) {
            // AppraiseFlush is posted on the bus before the screen closes, so subscribers can
            // react to the new appraisal.
            BusProvider.getInstance().post(new AppraiseFlush());
            XBToastUtil.showToast(getActivity(), getString(R.string.post_success));
            finish();

        } else {
            // On a failed post the screen stays open with the text and ratings kept, so the user
            // can send again.
            XBToastUtil.showToast(getActivity(), rpPostAppraise.getErrMsg());
        }
    }


    @Subscribe
    public void handleError(Error error) {
        // Runs for every Error event from any request, so the item-list wheel is also hidden when
        // that request fails.
        pb_load.setVisibility(View.GONE);
        if (RQPostAppraise.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
    }


    public static Fragment newInstance() {
        return new PostAppraiseFragment();
    }


    @Override
    public String getTitle() {
        return getString(R.string.appraise);
    }
}
