package com.fenrevel.main;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Error;
import com.cytebex.protocol.mode.request.RQMobileProperty;
import com.cytebex.protocol.mode.response.RPMobileProperty;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.config.ModelConfig;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.person.PersonActivity;
import com.squareup.otto.Subscribe;

/**
 * Start-up router. The server says from the device id whether the device must register first;
 * otherwise a stored login opens the main screen and no login opens the login screen.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClient.getInstance().getMobileProperty(RQMobileProperty.build(deviceId(this)));
    }

    /** The IMEI where it can be read, else the Android id. */
    public static String deviceId(Context context) {
        String imei = null;
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Newer systems keep the IMEI from apps; the Android id stands in for it.
        }
        if (imei == null) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    @Subscribe
    public void mobileProperty(RPMobileProperty rpMobileProperty) {
        if (ModelConfig.SOLDIERREGISTERFRAGMENT.equals(rpMobileProperty.getNextPageId())) {
            PersonActivity.launchSoldierRegister(this);
            finish();
        } else {
            openHome();
        }
    }

    @Subscribe
    public void error(Error error) {
        if (RQMobileProperty.class.getSimpleName().equals(error.getClassName())) {
            openHome();
        }
    }

    private void openHome() {
        if (UserInfoData.getInstance().isLogin()) {
            MainActivity1.launch(this);
        } else {
            PersonActivity.launch(this);
        }
        finish();
    }
}
