/*
 * Sign-in screen. It prefills the stored user name and requests the stored avatar, then checks
 * both fields on each tap. It sends the login through ApiClient, and the answer is handled by the
 * Otto subscribers below. A successful RPLogin is stored in UserInfoData before MainActivity1
 * opens and the host activity closes; a failure shows the server message. The loading indicator
 * shown before the request is hidden by whichever subscriber runs.
 */
package com.fenrevel.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.RoundImageView;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.main.MainActivity1;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQLogin;
import com.cytebex.protocol.mode.response.RPLogin;

/**
 * 登录
 */
@HYLayout(R.layout.fragment_login_layout)
public class LoginFragment extends BaseFragment{

    @HYView(R.id.et_name)
    EditText et_name;
    @HYView(R.id.et_password)
    EditText et_password;
    @HYView(R.id.iv_head)
    RoundImageView iv_head;

    /**
     * These hold the last values read from the inputs and are overwritten on every login tap.
     */
    String name, password;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @HYOnClick({R.id.btn_login})
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.btn_login:
                name = et_name.getText().toString();
                password = et_password.getText().toString();
                // Name is checked before password, so with both empty only the missing-name toast
                // appears.
                if (TextUtils.isEmpty(name)) {
                    XBToastUtil.showToast(getActivity(), R.string.login_miss_name);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    XBToastUtil.showToast(getActivity(), R.string.login_miss_password);
                    return;
                }
                showLoading();
                // The third argument is passed as null; nothing is returned here, and the outcome
                // is handled in login() or handleError().
                ApiClient.getInstance().login(RQLogin.build(name, password, null));
                return;
            default:
                return;
        }
    }

    /**
     * Fills in the stored name only when it is non-empty; the head image is requested from the
     * stored avatar URL either way.
     */
    public void init(){
        if (!TextUtils.isEmpty(UserInfoData.getInstance().getUserName())) {
            et_name.setText(UserInfoData.getInstance().getUserName());
        }
        XBImageLoader.getInstance().request(UserInfoData.getInstance().getAvatarImgUrl(),iv_head);
    }

    public static Fragment newInstance(){
        return new LoginFragment();
    }

    @Subscribe
    public void login(RPLogin rpLogin){
        hideLoading();
        // On success the user info is stored first, then MainActivity1 is started from the host
        // activity, which is finished afterwards; on failure the error message from the response
        // is toasted.
        if (rpLogin.isSuccessFlg()){
            UserInfoData.getInstance().storeUserInfo(rpLogin);
            //登录成功，显示主界面
            MainActivity1.launch(getActivity());
            getActivity().finish();
        }else{
            XBToastUtil.showToast(getActivity(), rpLogin.getErrMsg());
        }
    }

    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error){
        // Handles every posted Error event without checking its class name, hiding the loading
        // indicator and passing the error on to requestError.
        hideLoading();
        requestError(error);
    }

    @Override
    public String getTitle() {
        return null;
    }
}
