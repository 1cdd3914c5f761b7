/*
 * Shows a download QR image fetched from the app's host and offers four share targets. The HY
 * annotations bind the layout, the image view and the click handler. onViewCreated loads the image
 * into the bound view, and each share row routes to one XBShareSDKUtil call with the hosting
 * activity.
 */
package com.fenrevel.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.guokai.app.R;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.data.Constant;
import com.fenrevel.util.XBShareSDKUtil;

/**
 * 分享
 */
@HYLayout(R.layout.fragment_share_layout)
public class ShareFragment extends BaseFragment {

    @HYView(R.id.iv_qr_code)
    ImageView iv_qr_code;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        // Runs after super.onViewCreated; iv_qr_code is assigned only through the @HYView binding.
        // The QR image is requested from the app's host on every view creation.
        XBImageLoader.getInstance().request(Constant.HOST + "files/img/app-download.png",iv_qr_code);
    }


    /**
     * 分享到各平台
     */
    @HYOnClick({R.id.rl_weixin_friend, R.id.rl_weichat, R.id.rl_weibo, R.id.rl_qq})
    public void onClick(View view) {
        // One handler serves all four rows listed in @HYOnClick, and the view id picks the share
        // target. An id outside the four cases does nothing.
        switch (view.getId()) {
            // 朋友圈
            case R.id.rl_weixin_friend:
                XBShareSDKUtil.shareWeiChatFriend(getActivity());
                break;
            // 微信
            case R.id.rl_weichat:
                XBShareSDKUtil.shareWeiChat(getActivity());
                break;
            // 微博
            case R.id.rl_weibo:
                XBShareSDKUtil.shareSina(getActivity());
                break;
            // QQ
            case R.id.rl_qq:
                XBShareSDKUtil.shareQQ(getActivity());
                break;
        }
    }

    public static Fragment newInstance() {
        return new ShareFragment();
    }


    @Override
    public String getTitle() {
        // The title comes from a string resource, so getString needs the fragment to be attached
        // to a context.
        return getString(R.string.share_space);
    }
}
