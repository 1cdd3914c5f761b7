/*
 * Registers this device and a person with the server. The register button reads five fields,
 * checks that none is empty and that both confirmation fields match, then sends one request with
 * the device id, platform, device model and app keys while a loading indicator shows. The reply
 * arrives on the event bus at soldierRegister, which stores the returned user details and opens
 * the main screen once the notice dialog is confirmed. Errors for this request arrive at error,
 * and the second button skips registration and opens the person screen instead.
 */
package com.fenrevel.person;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.AppKey;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.main.LaunchActivity;
import com.fenrevel.main.MainActivity1;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Error;
import com.cytebex.protocol.mode.request.RQSoldierRegister;
import com.cytebex.protocol.mode.response.RPSoldierRegister;

/**
 * 软件注册
 */
@HYLayout(R.layout.fragment_soldier_register_layout)
public class SoldierRegisterFragment extends BaseFragment {
    /**
     * These fields are filled from the inputs on each register tap, so they hold the last
     * submitted values.
     */
    String person_num;
    String sure_person_num;
    String person_name;
    String phone_number;
    String sure_phone_number;
    @HYView(R.id.et_person_num)
    EditText et_person_num;
    @HYView(R.id.et_sure_person_num)
    EditText et_sure_person_num;
    @HYView(R.id.et_person_name)
    EditText et_person_name;
    @HYView(R.id.et_phone_number)
    EditText et_phone_number;
    @HYView(R.id.et_sure_phone_number)
    EditText et_sure_phone_number;
    @HYView(R.id.btn_register)
    Button btn_register;
    @HYView(R.id.btn_login_activation)
    Button btn_login_activation;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
    }


    @HYOnClick({R.id.btn_register, R.id.btn_login_activation})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                person_num = et_person_num.getText().toString();
                sure_person_num = et_sure_person_num.getText().toString();
                person_name = et_person_name.getText().toString();
                phone_number = et_phone_number.getText().toString();
                sure_phone_number = et_sure_phone_number.getText().toString();
                // TextUtils.isEmpty treats only null and zero-length text as empty, so text made
                // only of spaces passes this check.
                if (TextUtils.isEmpty(person_num) || TextUtils.isEmpty(sure_person_num) || TextUtils.isEmpty(person_name) || TextUtils.isEmpty(phone_number) || TextUtils.isEmpty(sure_phone_number)) {
                    XBToastUtil.showToast(getActivity(), R.string.empty_info);
                } else {
                    // A person number mismatch is reported before a phone mismatch, so when both
                    // are wrong only the first toast shows.
                    if (!person_num.equals(sure_person_num)) {
                        XBToastUtil.showToast(getActivity(), R.string.tip_person_number_wrong);
                    } else if (!phone_number.equals(sure_phone_number)) {
                        XBToastUtil.showToast(getActivity(), R.string.tip_phone_number_wrong);
                    } else {
                        // The same device id that the launcher asks the server about.
                        String imei = LaunchActivity.deviceId(getActivity());
                        // The device description joins brand and model with one space: for
                        // example, brand "acme" and model "X1" give "acme X1".
                        RQSoldierRegister rqSoldierRegister = RQSoldierRegister.build(imei, "Android", person_num, Build.BRAND + " " + Build.MODEL, phone_number, person_name, AppKey.appId, AppKey.appKey);
                        // The loading indicator is hidden again by soldierRegister or by error,
                        // whichever handles the reply.
                        showLoading("注册中");
                        ApiClient.getInstance().soldierRegister(rqSoldierRegister);
                    }
                }
                break;
            case R.id.btn_login_activation:
                PersonActivity.launch(getActivity());
                getActivity().finish();
                break;
        }
    }

    @Subscribe
    public void soldierRegister(RPSoldierRegister rpSoldierRegister) {
        hideLoading();
        if (rpSoldierRegister.isSuccessFlg()) {
            // User details are stored before the dialog appears, so they persist even if the
            // dialog is never confirmed.
            UserInfoData.getInstance().storeAccessToken(rpSoldierRegister.getAccessToken());
            UserInfoData.getInstance().storeAvatarImgUrl(rpSoldierRegister.getAvatarImgUrl());
            UserInfoData.getInstance().storeGender(rpSoldierRegister.getGender());
            UserInfoData.getInstance().storeRealName(rpSoldierRegister.getRealName());
            UserInfoData.getInstance().storeUserType(rpSoldierRegister.getUserType());
            UserInfoData.getInstance().storeUserName(rpSoldierRegister.getUserName());

            XBToastUtil.showCommonDialog(getActivity(), rpSoldierRegister.getAppNotice(), "了解了", null, new XBMaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(XBMaterialDialog dialog) {
                    super.onPositive(dialog);
                    // The main screen opens only from the dialog's positive button, and this
                    // register screen is finished after it.
                    MainActivity1.launch(getActivity());
                    getActivity().finish();
                }
            });
        } else {
            XBToastUtil.showToast(getActivity(), rpSoldierRegister.getErrMsg());
        }
    }

    @Subscribe
    public void error(Error error) {
        // Errors for other requests on the bus are ignored here, and so is their loading state.
        if (RQSoldierRegister.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
    }

    public static Fragment newInstance() {
        return new SoldierRegisterFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.register);
    }
}
