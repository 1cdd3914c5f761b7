/*
 * Sends user feedback through the Umeng feedback SDK. Tapping send checks the network and then the
 * text, and appends one reply to the default conversation. It then starts a sync, shows a success
 * toast and closes the host activity.
 */
package com.fenrevel.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.guokai.app.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.util.XBUtil;
import com.fenrevel.data.UserInfoData;

import java.util.List;

/**
 * 意见反馈
 */
@HYLayout(R.layout.fragment_feedback_layout)
public class FeedBackFragment extends BaseFragment{

    @HYView(R.id.et_content)
    EditText et_content;
    @HYView(R.id.btn_send)
    Button btn_send;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
    }

    /**
     * The network check runs first, so with no connection the empty-content toast is never shown.
     */
    @HYOnClick({R.id.btn_send})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_send:
                if (!XBUtil.isNetConnected(getActivity())) {
                    XBToastUtil.showToast(getActivity(), R.string.network_error);
                    return;
                }
                String content = et_content.getText().toString();
                // TextUtils.isEmpty treats only a zero-length string as empty, so whitespace-only
                // text such as "  " passes and is sent.
                if (TextUtils.isEmpty(content)){
                    XBToastUtil.showToast(getActivity(),R.string.empty_content);
                    return;
                }
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                Conversation conversation = agent.getDefaultConversation();
                // The stored user name is joined to the text with a dashed separator; for example,
                // name "user1" and text "hi" give "user1-------hi".
                conversation.addUserReply(UserInfoData.getInstance().getUserName()
                        + "-------" + et_content.getText().toString());
                // Both callbacks are empty, so the sync's outcome is not reported here; the
                // success toast and finish below run right after sync is called, whatever it later
                // does.
                conversation.sync(new SyncListener() {
                    @Override
                    public void onSendUserReply(List<Reply> replyList) {}
                    @Override
                    public void onReceiveDevReply(List<Reply> replyList) {}
                });
                XBToastUtil.showToast(getActivity(),R.string.feedback_success);
                getActivity().finish();
                break;
        }
    }

    public static Fragment newInstance(){
        return new FeedBackFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.feedback);
    }
}
