/*
 * Shows notice types in a three-column grid so the user can pick one as a filter for the message
 * list. On view creation it builds the grid and adapter, shows loading and asks the shared
 * ApiClient for the types. The answer arrives on the event bus as RPNoticeType and fills the
 * adapter, while an error tagged with RQNoticeType only hides loading and reports it. Tapping a
 * cell posts a MessageFliter event and finishes the host activity; rl_close finishes it without
 * posting.
 */
package com.fenrevel.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.message.adapter.MessageFliterAdapter;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.event.MessageFliter;
import com.cytebex.protocol.mode.common.NoticeType;
import com.cytebex.protocol.mode.request.RQNoticeType;
import com.cytebex.protocol.mode.response.RPNoticeType;

@HYLayout(R.layout.fragment_fliter_layout)
public class MessageFliterFragment extends BaseFragment {

    @HYView(R.id.rv_list)
    RecyclerView rv_list;

    @HYView(R.id.rl_close)
    RelativeLayout rl_close;

    GridLayoutManager gridLayoutManager;

    MessageFliterAdapter messageFliterAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycleView();
        showLoading();
        request();
    }

    /**
     * Must run before request(), because getNoticeType writes into messageFliterAdapter and would
     * fail if the answer came first.
     */
    public void initRecycleView() {
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rv_list.setLayoutManager(gridLayoutManager);
        rv_list.getItemAnimator().setChangeDuration(100);
        rv_list.getItemAnimator().setAddDuration(100);
        rv_list.getItemAnimator().setMoveDuration(200);
        messageFliterAdapter = new MessageFliterAdapter(getActivity()) {
            @Override
            public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onHYBindViewHolder(holder, position);
                NoticeHolder noticeHolder = (NoticeHolder) holder;
                noticeHolder.rl_mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes from the tag on the tapped view, not from the bound
                        // position, so it stays correct after rebinding.
                        int p = (int) v.getTag();
                        // A tag equal to the list size is the extra cell past the last type; it
                        // posts nulls, which MessageFragment reads as clearing the filter.
                        if (p == messageFliterAdapter.getList().size()) {
                            BusProvider.getInstance().post(MessageFliter.build(null, null));
                            getActivity().finish();
                        } else {
                            NoticeType noticeType = messageFliterAdapter.getList().get(p);
                            // Only the first character of the attribute value is sent as the name,
                            // next to the attribute key as the type.
                            String name = noticeType.getAttrValue().substring(0, 1);
                            String type = noticeType.getAttrKey();
                            BusProvider.getInstance().post(MessageFliter.build(type, name));
                            getActivity().finish();
                        }
                    }
                });
            }
        };
        rv_list.setAdapter(messageFliterAdapter);
    }


    public void request() {
        ApiClient.getInstance().getNoticeType();
    }


    @HYOnClick({R.id.rl_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                getActivity().finish();
                break;
        }
    }

    /**
     * Called by the bus for the notice type answer; it replaces the whole list and redraws every
     * cell.
     */
    @Subscribe
    public void getNoticeType(RPNoticeType rpNoticeType) {
        hideLoading();
        messageFliterAdapter.setList(rpNoticeType.getNoticeTypeList());
        messageFliterAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void error(com.cytebex.protocol.mode.common.Error error) {
        // Errors for other requests share the bus, so only those raised by RQNoticeType are
        // handled here.
        if (RQNoticeType.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
    }


    public static Fragment newInstance() {
        return new MessageFliterFragment();
    }

    @Override
    public String getTitle() {
        return null;
    }
}
