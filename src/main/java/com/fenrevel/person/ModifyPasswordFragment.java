/*
 * Password change screen. The sure button checks three inputs locally, then sends the old and new
 * password with the stored user name through ApiClient and shows a modifying indicator. The result
 * is handled by Otto subscribers: one takes RPModifyPassword, and the other takes an Error whose
 * class name matches the request. A successful change calls ActivityManager.finishAll and then
 * opens PersonActivity in its LOGIN mode.
 */
package com.fenrevel.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.ActivityManager;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQModifyPassword;
import com.cytebex.protocol.mode.response.RPModifyPassword;

/**
 * 修改密码
 */
@HYLayout(R.layout.fragment_modify_password_layout)
public class ModifyPasswordFragment extends BaseFragment{

    @HYView(R.id.et_old_password)
    EditText et_old_password;
    @HYView(R.id.et_new_password)
    EditText et_new_password;
    @HYView(R.id.et_again_new_password)
    EditText et_again_new_password;
    @HYView(R.id.btn_sure)
    Button btn_sure;

    public static Fragment newInstance(){
        return new ModifyPasswordFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
    }

    @HYOnClick({R.id.btn_sure})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_sure:
                String old_password = et_old_password.getText().toString();
                String new_password = et_new_password.getText().toString();
                String again_new_password = et_again_new_password.getText().toString();
                // All three fields must be non-empty before any comparison, so the mismatch toast
                // never shows while a field is blank.
                if (TextUtils.isEmpty(old_password)
                        || TextUtils.isEmpty(new_password) || TextUtils.isEmpty(again_new_password)) {
                    XBToastUtil.showToast(getActivity(),R.string.empty_info);
                    return;
                }
                // Only the new and repeated values are compared, and case-sensitively: "abc1" and
                // "ABC1" fail here. The old password is only sent, not checked locally.
                if (!new_password.equals(again_new_password)){
                    XBToastUtil.showToast(getActivity(),R.string.tip_new_password_wrong);
                    return;
                }
                showLoading(getString(R.string.modifying));
                ApiClient.getInstance().modifyPassword(RQModifyPassword.build(UserInfoData.getInstance().getUserName(),old_password,new_password));
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void modifyPassword(RPModifyPassword rpModifyPassword){
        hideLoading();
        if (rpModifyPassword.isSuccessFlg()){
            XBToastUtil.showToast(getActivity(),R.string.modify_success);
            // After ActivityManager.finishAll, launch starts PersonActivity with mode LOGIN, so
            // the next screen is the sign-in fragment.
            ActivityManager.getInstance().finishAll();
            PersonActivity.launch(getActivity());
        }else{
            XBToastUtil.showToast(getActivity(),rpModifyPassword.getErrMsg());
        }
    }

    @Subscribe
    public void error(com.cytebex.protocol.mode.common.Error error){
        // Errors from other requests are skipped by matching the simple name of RQModifyPassword,
        // so the indicator stays up unless the failure came from this request.
        if (RQModifyPassword.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
    }
    @Override
    public String getTitle() {
        return getString(R.string.modify_password);
    }
}
