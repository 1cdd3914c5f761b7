/*
 * Shows and edits the signed-in user's profile. The fields are first filled from the cached
 * UserInfoData. They are then overwritten by the RPPersonInfo reply to a request sent on view
 * creation, which arrives on the event bus in getPersonInfo. Row clicks open pickers that change
 * only the shown text and the empStatus code; the toolbar save item reads those views back and
 * sends one update request, with isSave marking the next reply as a save result. An avatar pick
 * goes through CropHelper, comes back through the CropHandler callbacks, is uploaded on a worker
 * thread and is then handed to weakReferenceHandler, which shows the new URL, stores it and sends
 * it as an avatar-only update.
 */
package com.fenrevel.person;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.crop.CropHandler;
import com.fenrevel.core.crop.CropHelper;
import com.fenrevel.core.crop.CropParams;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBImageLoader;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.RoundImageView;
import com.fenrevel.core.widget.WeakReferenceHandler;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.service.OnlineService;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQPersonInfo;
import com.cytebex.protocol.mode.request.RQUpdateUserInfo;
import com.cytebex.protocol.mode.request.RQUploadImage;
import com.cytebex.protocol.mode.response.RPPersonInfo;
import com.cytebex.protocol.mode.response.RPUploadImage;

import java.io.File;
import java.util.Calendar;

@HYLayout(R.layout.fragment_person_info_layout)
public class PersonInfoFragment extends BaseFragment implements CropHandler {
    @HYView(R.id.tv_account)
    TextView tv_account;
    @HYView(R.id.tv_gender)
    TextView tv_gender;
    @HYView(R.id.et_name)
    EditText et_name;
    @HYView(R.id.tv_birthday)
    TextView tv_birthday;
    @HYView(R.id.iv_head)
    RoundImageView iv_head;
    @HYView(R.id.tv_class)
    TextView tv_class;
    @HYView(R.id.tv_employment_status)
    TextView tv_employment_status;
    @HYView(R.id.et_email)
    EditText et_email;
    @HYView(R.id.et_mobile)
    EditText et_mobile;
    @HYView(R.id.rl_head)
    RelativeLayout rl_head;
    @HYView(R.id.rl_employment_status)
    RelativeLayout rl_employment_status;
    @HYView(R.id.rl_modify_password)
    RelativeLayout rl_modify_password;
    @HYView(R.id.rl_class)
    RelativeLayout rl_class;
    @HYView(R.id.rl_quit)
    RelativeLayout rl_quit;

    /**
     * Settings for the current image pick, returned by getCropParams. Each camera or gallery
     * choice replaces it with a fresh object, so one pick's enable and compress flags never carry
     * into the next.
     */
    CropParams mCropParams;
    /**
     * Employment code sent on save: UN_EMPL, EMPLOYED or ENTPR. It is set from the profile reply
     * or the status picker, and stays null until one of them runs.
     */
    String empStatus;
    /**
     * True from a save click until the next RPPersonInfo reply or an update error. While it is
     * true, a reply leaves the shown birthday alone and ends with a success toast.
     */
    boolean isSave = false;

    /**
     * Receives upload results from the threads started in onPhotoCropped and onCompressed. A
     * message with what 0 carries the uploaded file URL in obj; what 1 means the upload returned
     * no response.
     */
    WeakReferenceHandler weakReferenceHandler = new WeakReferenceHandler(getActivity()) {
        @Override
        public void handle(Message msg) {
            switch (msg.what) {
                case 0:
                    XBImageLoader.getInstance().request(msg.obj.toString(), iv_head);
                    // Only the avatar argument is filled, so this update carries the new URL and
                    // passes null for every other field.
                    ApiClient.getInstance().updateUserInfo(RQUpdateUserInfo.build(UserInfoData.getInstance().getUserName(),
                            null, null, null, null, null, msg.obj.toString(), null));
                    // The stored URL is what init shows next time and what the save item sends as
                    // the avatar.
                    UserInfoData.getInstance().storeAvatarImgUrl(msg.obj.toString());
                    break;
                case 1:
                    hideLoading();
                    XBToastUtil.showToast(getActivity(), getString(R.string.uploading_failed));
                    break;
            }
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化数据
        init();
        // Adds the save item whose click listener is set at the end of this method.
        getmToolbar().inflateMenu(R.menu.person_save_actions);
        showNavigationIcon();
        // Moves focus to the head row so that none of the edit fields holds it when the screen
        // opens.
        rl_head.requestFocus();
        //图片初始化.
        mCropParams = new CropParams(getActivity());
        // The indicator is hidden by getPersonInfo when the reply arrives, or by error if the
        // request fails.
        showLoading(getString(R.string.loading));
        ApiClient.getInstance().getPersonInfo(RQPersonInfo.build(UserInfoData.getInstance().getUserName()));
        getmToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String name = et_name.getText().toString();
                String birthday = tv_birthday.getText().toString();
                String gender = tv_gender.getText().toString();
                // Gender is sent as a code. Text equal to the literal below becomes "M", any other
                // non-empty text becomes "F", and empty text is sent as the empty string.
                if (!TextUtils.isEmpty(gender)) {
                    if (gender.equals("男")) {
                        gender = "M";
                    } else {
                        gender = "F";
                    }
                }
                String email = et_email.getText().toString();
                String mobile = et_mobile.getText().toString();
                showLoading(getString(R.string.modifying));
                // Set before sending so that the coming reply is handled as the result of this
                // save.
                isSave = true;
                // The avatar comes from UserInfoData rather than the view, so it is the URL stored
                // by the last upload.
                ApiClient.getInstance().updateUserInfo(RQUpdateUserInfo.build(UserInfoData.getInstance().getUserName(),
                        name, birthday, gender, email, mobile, UserInfoData.getInstance().getAvatarImgUrl(), empStatus));
                return false;
            }
        });
    }

    /**
     * Fills account, name and avatar from the cached user data so the screen shows something
     * before the profile reply arrives.
     */
    public void init() {
        tv_account.setText(UserInfoData.getInstance().getUserName());
        et_name.setText(UserInfoData.getInstance().getRealName());
        XBImageLoader.getInstance().request(UserInfoData.getInstance().getAvatarImgUrl(), iv_head);
    }

    @Subscribe
    public void getPersonInfo(RPPersonInfo rpPersonInfo) {
        hideLoading();
        if (rpPersonInfo.isSuccessFlg()) {
            if (!TextUtils.isEmpty(rpPersonInfo.getUser().getGender())) {
                if (rpPersonInfo.getUser().getGender().equals("M")) {
                    tv_gender.setText(getString(R.string.m));
                } else {
                    tv_gender.setText(getString(R.string.f));
                }
            } else {
                tv_gender.setText("");
            }
            if (!TextUtils.isEmpty(rpPersonInfo.getUser().getUserId())) {
                tv_account.setText(rpPersonInfo.getUser().getUserId());
            }
            if (!TextUtils.isEmpty(rpPersonInfo.getUser().getUserName())) {
                et_name.setText(rpPersonInfo.getUser().getUserName());
                // The real name is cached so that init shows it the next time the screen opens.
                UserInfoData.getInstance().storeRealName(rpPersonInfo.getUser().getUserName());
            }
            if (!TextUtils.isEmpty(rpPersonInfo.getUser().getBirthDay())) {
                // During a save the picked birthday stays on screen instead of being replaced by
                // the reply's value.
                if (!isSave) {
                    tv_birthday.setText(rpPersonInfo.getUser().getBirthDay());
                }
            }
            XBImageLoader.getInstance().request(rpPersonInfo.getUser().getAvatarImgUrl(), iv_head);
            if (!TextUtils.isEmpty(rpPersonInfo.getUser().getOrg().getOrgName())) {
                tv_class.setText(rpPersonInfo.getUser().getOrg().getOrgName());
            }
            if (!TextUtils.isEmpty(rpPersonInfo.getUser().getEmail())) {
                et_email.setText(rpPersonInfo.getUser().getEmail());
            }
            if (!TextUtils.isEmpty(rpPersonInfo.getUser().getTel())) {
                et_mobile.setText(rpPersonInfo.getUser().getTel());
            }
            if (!TextUtils.isEmpty(rpPersonInfo.getUser().getEmpStatus())) {
                // A status other than the three known codes changes neither empStatus nor the
                // shown text.
                switch (rpPersonInfo.getUser().getEmpStatus()) {
                    case "UN_EMPL":
                        empStatus = "UN_EMPL";
                        tv_employment_status.setText(getString(R.string.unemployed));
                        break;
                    case "EMPLOYED":
                        empStatus = "EMPLOYED";
                        tv_employment_status.setText(getString(R.string.employment));
                        break;
                    case "ENTPR":
                        empStatus = "ENTPR";
                        tv_employment_status.setText(getString(R.string.entrepreneurship));
                        break;
                }
            } else {
                // An empty status defaults to UN_EMPL, both here and in the reply object, so a
                // later save sends a known code.
                empStatus = "UN_EMPL";
                rpPersonInfo.getUser().setEmpStatus("UN_EMPL");
                tv_employment_status.setText(getString(R.string.unemployed));
            }
            if (isSave) {
                XBToastUtil.showToast(getActivity(), R.string.modify_success);
            }
        } else {
            XBToastUtil.showToast(getActivity(), rpPersonInfo.getErrMsg());
        }
        isSave = false;
    }

    @Subscribe
    public void error(com.cytebex.protocol.mode.common.Error error) {
        if (RQPersonInfo.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            requestError(error);
        }
        if (RQUpdateUserInfo.class.getSimpleName().equals(error.getClassName())) {
            hideLoading();
            isSave = false;
            requestError(error);
        }
    }

    @HYOnClick({R.id.rl_quit, R.id.rl_head, R.id.rl_birthday, R.id.rl_gender, R.id.rl_employment_status, R.id.rl_modify_password, R.id.rl_class})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_quit:
                // On confirm, the online service is stopped and the cached user data cleared
                // before this activity is finished and PersonActivity launched.
                XBToastUtil.showQuitDialog(getActivity(), new XBMaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(XBMaterialDialog dialog) {
                        super.onPositive(dialog);
                        Intent startSrv = new Intent(getActivity(), OnlineService.class);
                        getActivity().stopService(startSrv);
                        UserInfoData.getInstance().quit();
                        getActivity().finish();
                        PersonActivity.launch(getActivity());
                    }
                });
                break;
            case R.id.rl_head:
                // Dialog index 0 opens the camera; any other index opens the gallery.
                String[] headItem = new String[2];
                headItem[0] = getString(R.string.camera);
                headItem[1] = getString(R.string.photo);
                XBToastUtil.showSelectDialog(getActivity(), getString(R.string.tip), headItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            //调用相机
                            mCropParams = new CropParams(getActivity());
                            // Camera shots are compressed without cropping, while gallery picks
                            // are cropped without compression. Either outcome returns through
                            // onActivityResult and CropHelper.handleResult.
                            mCropParams.enable = false;
                            mCropParams.compress = true;
                            Intent intent = CropHelper.buildCameraIntent(mCropParams);
                            startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                        } else {
                            //调用相册
                            mCropParams = new CropParams(getActivity());
                            mCropParams.enable = true;
                            mCropParams.compress = false;
                            Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                            startActivityForResult(intent, CropHelper.REQUEST_PICK);
                        }
                    }
                });
                break;
            case R.id.rl_gender:
                String[] genderItems = new String[2];
                genderItems[0] = getString(R.string.m);
                genderItems[1] = getString(R.string.f);
                // Only the shown text changes here; it is turned into the M or F code when the
                // save item is clicked.
                XBToastUtil.showSelectDialog(getActivity(), getString(R.string.tip), genderItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            tv_gender.setText(getString(R.string.m));
                        } else {
                            tv_gender.setText(getString(R.string.f));
                        }
                    }
                });
                break;
            case R.id.rl_birthday:
                // The dialog opens on today's date.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month,
                                          int dayOfMonth) {
                        // DatePicker months start at 0, hence the +1. Month 2 and day 5 give the
                        // text year + "-3-5", with no zero padding.
                        tv_birthday.setText(year + "-" + (month + 1)
                                + "-" + dayOfMonth);
                    }
                }, c.get(Calendar.YEAR), // 传入年份
                        c.get(Calendar.MONTH), // 传入月份
                        c.get(Calendar.DAY_OF_MONTH) // 传入天数
                ).show();
                break;
            case R.id.rl_employment_status:
                String[] statusItem = new String[3];
                statusItem[0] = getString(R.string.unemployed);
                statusItem[1] = getString(R.string.employment);
                statusItem[2] = getString(R.string.entrepreneurship);
                XBToastUtil.showSelectDialog(getActivity(), getString(R.string.tip), statusItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each choice sets the code sent on save together with its label.
                        switch (i) {
                            case 0:
                                empStatus = "UN_EMPL";
                                tv_employment_status.setText(getString(R.string.unemployed));
                                break;
                            case 1:
                                empStatus = "EMPLOYED";
                                tv_employment_status.setText(getString(R.string.employment));
                                break;
                            case 2:
                                empStatus = "ENTPR";
                                tv_employment_status.setText(getString(R.string.entrepreneurship));
                                break;
                        }
                    }
                });
                break;
            case R.id.rl_modify_password:
                // This row and the class row below both open a sub-screen in R.id.main_content
                // through add.
                add(getFragmentManager(), R.id.main_content, ModifyPasswordFragment.newInstance());
                break;
            case R.id.rl_class:
                add(getFragmentManager(), R.id.main_content, ProjectListFragment.newInstance());
                break;
        }
    }


    public static Fragment newInstance() {
        return new PersonInfoFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // CropHelper is given this fragment as its CropHandler, so the pick's outcome comes back
        // through the CropHandler methods below.
        CropHelper.handleResult(this, requestCode, resultCode, intent);
    }

    @Override
    public String getTitle() {
        return getString(R.string.person_info);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // A missing URI or empty path returns here, before any loading indicator is shown.
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            return;
        }
        showLoading(getString(R.string.uploading));
        // uploadImage returns its response directly, so the call runs on its own thread and the
        // result reaches weakReferenceHandler as a message.
        new Thread() {
            @Override
            public void run() {
                RPUploadImage rpUploadImage=ApiClient.getInstance().uploadImage(RQUploadImage.build(UserInfoData.getInstance().getUserName(),
                        "head"), new File(uri.getPath()));
                if(rpUploadImage!=null){
                    Message message=new Message();
                    message.what=0;
                    // The absolute URL of the uploaded file becomes the new avatar in the handler.
                    message.obj=rpUploadImage.getAbsFileUrl();
                    weakReferenceHandler.sendMessage(message);
                }else{
                    Message message=new Message();
                    message.what=1;
                    weakReferenceHandler.sendMessage(message);
                }
            }
        }.start();
    }

    @Override
    public void onCompressed(Uri uri) {
        // Same upload path as onPhotoCropped, here for the compressed image.
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            return;
        }
        showLoading(getString(R.string.uploading));
        new Thread() {
            @Override
            public void run() {
                RPUploadImage rpUploadImage=ApiClient.getInstance().uploadImage(RQUploadImage.build(UserInfoData.getInstance().getUserName(),
                        "head"), new File(uri.getPath()));
                if(rpUploadImage!=null){
                    Message message=new Message();
                    message.what=0;
                    message.obj=rpUploadImage.getAbsFileUrl();
                    weakReferenceHandler.sendMessage(message);
                }else{
                    Message message=new Message();
                    message.what=1;
                    weakReferenceHandler.sendMessage(message);
                }
            }
        }.start();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Starting the intent from the fragment sends its result back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        // Returns the params from the last head-row choice, or the default ones created in
        // onViewCreated.
        return mCropParams;
    }
}
