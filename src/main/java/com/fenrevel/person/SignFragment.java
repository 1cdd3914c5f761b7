/*
 * Runs a delayed attendance sign-in: a tap on the sign button starts a ripple animation and a
 * three-second countdown, and when the countdown ends a sign request is sent for the stored user
 * name. Results come back through success or faile, and request errors also arrive on the event
 * bus at handleError. Each of these paths stops the ripple, which re-enables signing.
 */
package com.fenrevel.person;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.View;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.util.XBUtil;
import com.fenrevel.core.widget.XBRippleLayout;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.widget.XBTextView;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Error;
import com.cytebex.protocol.mode.request.RQSign;
import com.cytebex.protocol.mode.response.RPSign;

/**
 * 考勤签到
 */
@HYLayout(R.layout.fragment_sign_layout)
public class SignFragment extends BaseFragment implements ApiClient.RequestCallBack {
    @HYView(R.id.rl_ripple)
    XBRippleLayout rl_ripple;
    @HYView(R.id.iv_sign)
    XBTextView iv_sign;

    /**
     * Tag passed with the sign request and handed back as apiTag; it is the only request this
     * fragment sends.
     */
    public static final int SIGN = 0;
    ApiClient apiClient;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        apiClient = new ApiClient();
        apiClient.setRequestCallBack(this);
    }

    private void init() {
        // With 3000 ms total and 1000 ms ticks, the request goes out in onFinish about three
        // seconds after the tap, and onTick does nothing. Each accepted tap replaces the field
        // with a new timer, and onDestroy cancels it.
        timeCount = new TimeCount(3000, 1000);
        timeCount.start();
    }

    @HYOnClick({R.id.iv_sign})
    public void onClick(View v) {
        // The running ripple serves as the busy flag, so taps during a cycle start no second
        // countdown or request.
        if (!rl_ripple.isRippleAnimationRunning()) {
            rl_ripple.startRippleAnimation();
            init();
        }
    }

    /**
     * 异常处理
     *
     * @param error
     */
    @Subscribe
    public void handleError(Error error) {
        // The bus delivers errors from any request, so only those whose class name matches RQSign
        // are handled here.
        if (RQSign.class.getSimpleName().equals(error.getClassName())) {
            rl_ripple.stopRippleAnimation();
            requestError(error);
        }
    }

    @Override
    public void success(Object object, int apiTag) {
        RPSign rpSign = (RPSign) object;
        rl_ripple.stopRippleAnimation();
        // A successful reply with an empty item list gets a different message and no vibration.
        if (rpSign.isSuccessFlg()) {
            if (rpSign.getItems().size() > 0) {
                XBToastUtil.showToast(getActivity(), getString(R.string.check_success));
                XBUtil.vibrator(getActivity());
            } else {
                XBToastUtil.showToast(getActivity(), getString(R.string.check_empty));
            }
        } else {
            XBToastUtil.showToast(getActivity(), rpSign.getErrMsg());
        }
    }

    @Override
    public void faile(Error error, int apiTag) {
        rl_ripple.stopRippleAnimation();
        XBToastUtil.showToast(getActivity(), R.string.network_error);
    }

    public static Fragment newInstance() {
        return new SignFragment();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }


        @Override
        public void onFinish() {//计时完毕时触发
            apiClient.sign(RQSign.build(UserInfoData.getInstance().getUserName()), SIGN);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    private TimeCount timeCount;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.sign_space);
    }
}
