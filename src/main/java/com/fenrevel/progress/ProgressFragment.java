/*
 * Shows a learner's progress for one course at a time, with a right-hand drawer listing every
 * course to switch between. On view creation it shows a loading spinner, hides the progress panel
 * and requests the learn list for the current user name through ApiClient. The reply arrives as an
 * Otto event: learnResult keeps the list, fills the panel from the first entry and gives the same
 * list to ProgressAdapter. Tapping a drawer row marks it selected, refills the panel from that
 * entry through initLearn and closes the drawer.
 */
package com.fenrevel.progress;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.widget.adapter.DividerItemDecoration;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.progress.adapter.ProgressAdapter;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Learn;
import com.cytebex.protocol.mode.request.RQLearnProgress;
import com.cytebex.protocol.mode.response.RPLearnProgress;

import java.util.ArrayList;

@HYLayout(R.layout.fragment_progress_layout)
public class ProgressFragment extends BaseFragment{

    @HYView(R.id.tv_name)
    TextView tv_name;

    @HYView(R.id.tv_teacher)
    TextView tv_teacher;

    @HYView(R.id.tv_rank)
    TextView tv_rank;

    @HYView(R.id.tv_total)
    TextView tv_total;

    @HYView(R.id.tv_usually)
    TextView tv_usually;

    @HYView(R.id.tv_exam)
    TextView tv_exam;

    @HYView(R.id.tv_class)
    TextView tv_class;

    @HYView(R.id.tv_sign)
    TextView tv_sign;

    @HYView(R.id.tv_learn)
    TextView tv_learn;

    @HYView(R.id.iv_book)
    ImageView iv_book;

    @HYView(R.id.iv_menu)
    XBTextView iv_menu;

    @HYView(R.id.pb_progress)
    ProgressBar pb_progress;

    @HYView(R.id.dl_right)
    DrawerLayout dl_right;

    @HYView(R.id.rv_list)
    RecyclerView rv_list;

    @HYView(R.id.pb_load)
    ProgressBar pb_load;

    @HYView(R.id.ll_progress)
    LinearLayout ll_progress;

    @HYView(R.id.score_list)
    LinearLayout score_list;

    LinearLayoutManager linearLayoutManager;
    ProgressAdapter progressAdapter;

    private ArrayList<Learn> list;

    /**
     * The mode goes into the arguments bundle so that onViewCreated can read it back with
     * getArguments().
     */
    public static Fragment newInstance(int mode){
        Fragment fragment = new ProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode",mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only BACK shows the navigation icon; NO_BACK or any other value does nothing here.
        int mode = getArguments().getInt("mode");
        switch (mode){
            case ProgressActivity.BACK:
                showNavigationIcon();
                break;
        }

        // The adapter must exist before the request goes out, because learnResult and the menu
        // click both use progressAdapter.
        initRecycleView();

        // The spinner stays and the panel stays hidden until a result or error event reverses
        // them.
        pb_load.setVisibility(View.VISIBLE);
        ll_progress.setVisibility(View.GONE);
        // Nothing is returned here; the reply comes back later as an RPLearnProgress or Error
        // event to the subscribers below.
        ApiClient.getInstance().learnList(RQLearnProgress.build(UserInfoData.getInstance().getUserName()));

        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the right drawer; opening it also rebinds the rows, so rows from setList
                // and the current selection marker appear.
                if( dl_right.isDrawerOpen(Gravity.RIGHT))
                {
                    dl_right.closeDrawers();
                }else{
                    dl_right.openDrawer(Gravity.RIGHT);
                    progressAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    public void initRecycleView(){
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);

        // Puts a 10dp white divider between rows, converted to pixels.
        rv_list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, XBDisplayUtil.dp2Px(getActivity(), 10), Color.parseColor("#ffffff")));

        progressAdapter = new ProgressAdapter(getActivity()){
            @Override
            public void onHYBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                super.onHYBindViewHolder(holder, position);
                // The tag holds the bound position, so the click handler reads the row's position
                // at click time. For example, the row bound at position 2 gets tag 2, and a click
                // parses "2" back to 2, marks that row selected and shows list.get(2).
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = XBStringUtil.toInt(v.getTag().toString());
                        progressAdapter.setSelectPos(pos);
                        // Reads the fragment's own list, which is the same object handed to the
                        // adapter in learnResult.
                        initLearn(ProgressFragment.this.list.get(pos));
                        dl_right.closeDrawers();
                        // Rebinds every row so the old marker hides and the new one shows.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        rv_list.setAdapter(progressAdapter);
    }

    @Subscribe
    public void learnResult(RPLearnProgress rpLearnProgress){
        // Spinner and panel switch on any reply, even one whose success flag is false; in that
        // case the list and adapter are left as they were.
        pb_load.setVisibility(View.GONE);
        ll_progress.setVisibility(View.VISIBLE);
        if(rpLearnProgress.isSuccessFlg()){
            list = rpLearnProgress.getItems();
            // With a null or empty list the panel is not filled, and a null list gives the adapter
            // zero rows.
            if(list != null && list.size() >0){
                Learn learn = list.get(0);
                initLearn(learn);
            }
            // setList does not notify the RecyclerView; the rows appear once the menu click opens
            // the drawer and calls notifyDataSetChanged.
            progressAdapter.setList(list);
        }
    }

    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error){
        pb_load.setVisibility(View.GONE);
        // Error events from other requests also arrive here; only an error whose class name
        // matches RQLearnProgress hides the panel and goes to requestError, while others just hide
        // the spinner.
        if(RQLearnProgress.class.getSimpleName().equals(error.getClassName())){
            ll_progress.setVisibility(View.GONE);
            requestError(error);
        }
    }

    /**
     * Fills the panel from one Learn entry. Total score is cast to int, so 87.6 is shown as
     * "87/100".
     */
    public void initLearn(Learn learn){
        XBImageLoader.getInstance().request(learn.getCourse().getCoverImgUrl(),iv_book);
        tv_name.setText(learn.getCourse().getCourseName());
        tv_teacher.setText("任课老师:"+learn.getTeachingClz().getTeacher().getUserName());
        tv_rank.setText(XBStringUtil.toInt(learn.getRank())+"/"+learn.getTotaRank());
        tv_total.setText((int)learn.getTotalScore()+"/100");
        tv_usually.setText(""+ XBStringUtil.toInt(learn.getPeacetimeScore()));
        tv_exam.setText(""+ XBStringUtil.toInt(learn.getExamScore()));
        tv_class.setText(learn.getTeachingClz().getName());
        tv_sign.setText(XBStringUtil.toInt(learn.getAttendenceNo())+"/"+XBStringUtil.toInt(learn.getAttendenceSum()));
        tv_learn.setText("微学分: "+ XBStringUtil.toInt(learn.getProcess())+"/100");
        // The bar uses the same process value that tv_learn shows as text.
        pb_progress.setProgress(XBStringUtil.toInt(learn.getProcess()));
        // Clears the rows of the course shown before, so switching courses does not stack score
        // rows.
        score_list.removeAllViews();
        for(int i=0;i<learn.getScoreList().size();i++){
            // The cast truncates, so a weight of 0.5 becomes 0 and also ends the loop. With
            // weights 40, 60, 0, 20 only the first two rows are added, and the zero-weight item
            // itself is not shown.
            int power = (int)learn.getScoreList().get(i).getPower();
            // score items after the first one without weight are not shown
            if(power == 0){
                break;
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_score_layout,null);
            // Each row is 66dp tall with a 22dp top margin, both converted to pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XBDisplayUtil.dp2Px(getActivity(),66));
            layoutParams.setMargins(0, XBDisplayUtil.dp2Px(getActivity(),22),0,0);
            view.setLayoutParams(layoutParams);
            TextView tv_common = (TextView) view.findViewById(R.id.tv_common);
            TextView tv_usually = (TextView) view.findViewById(R.id.tv_usually);
            tv_common.setText(learn.getScoreList().get(i).getItemName());
            // Score and weight are both truncated, so a score of 35.5 out of 40 reads "35/40".
            tv_usually.setText((int)learn.getScoreList().get(i).getScore() +"/"+(int)learn.getScoreList().get(i).getPower());

            score_list.addView(view);
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.progress);
    }

}
