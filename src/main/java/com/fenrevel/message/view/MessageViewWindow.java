/*
 * Fetches one notice by id and, when the server reports success, shows it in a full-screen overlay
 * added directly through WindowManager. The constructor only stores the id, the raw JSON and the
 * context. init must then run after the annotated views are bound, because it creates the
 * ApiClient and WindowManager that success and onClick use, and it starts the detail request. The
 * request id routes the async reply to success, which acknowledges the notice, fills in the
 * message text and adds this view to the window manager. The positive button acknowledges again
 * and removes the view.
 */
package com.fenrevel.message.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.guokai.app.R;
import com.fenrevel.app.BaseView;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQAckNotice;
import com.cytebex.protocol.mode.request.RQNotice;
import com.cytebex.protocol.mode.response.RPNotice;

@HYLayout(R.layout.window_message_view_layout)
public class MessageViewWindow extends BaseView {

    private Context mContext;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    private String json ;
    private String noticeId;
    ApiClient apiClient;


    @HYView(R.id.btn_attachment)
    ImageButton btn_attachment;
    @HYView(R.id.btn_p)
    Button btn_p;
    @HYView(R.id.btn_n)
    Button btn_n;
    @HYView(R.id.title)
    TextView title;
    @HYView(R.id.message)
    TextView message;

    WindowManager mWindowManager;

    /**
     * Request ids passed to ApiClient and echoed back to success and faile, so the replies can be
     * told apart.
     */
    public static final int MESSAGEDETAIL = 0;
    public static final int ACKMESSAGE = 1;

    public MessageViewWindow(Context context,String noticeId,String jsonData) {
        super(context);
        json = jsonData;
        mContext = context;
        setNoticeId(noticeId);
    }

    public void init(){
        title.setText("消息通知");
        message.setVisibility(VISIBLE);
        btn_attachment.setVisibility(GONE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        btn_n.setVisibility(GONE);
        apiClient = new ApiClient();
        apiClient.setRequestCallBack(this);
        // The reply arrives in success with id MESSAGEDETAIL; nothing is shown before then.
        apiClient.messageDetail(RQNotice.build(getNoticeId()),MESSAGEDETAIL);

    }

    @Override
    public void faile(com.cytebex.protocol.mode.common.Error error, int id) {
        super.faile(error, id);
    }

    @Override
    public void success(Object object, int id) {
        super.success(object, id);
        switch (id){
            case MESSAGEDETAIL:
                RPNotice rpNotice = (RPNotice)object;
                // When the flag is false, nothing is acknowledged or shown, and the window is
                // never added.
                if(rpNotice.isSuccessFlg()){
                    apiClient.ackMessage(RQAckNotice.build(getNoticeId(), UserInfoData.getInstance().getUserName()), ACKMESSAGE);
                    // A non-empty attachment list appends a note sending the user to the message
                    // list, since this window only toasts for attachments.
                    if (rpNotice.getNotice().getAttachmentList()!= null && rpNotice.getNotice().getAttachmentList().size()>0){
                        message.setText(Html.fromHtml(rpNotice.getNotice().getContent())+"\n(通知内含附件，请到消息列表查看)");

                    }else{
                        message.setText(Html.fromHtml(rpNotice.getNotice().getContent()));
                    }
                    // The view is added only here, after the text is set. Removing it in onClick
                    // depends on this having run, because removeView throws for a view that was
                    // never added.
                    mWindowManager.addView(this,getParams());
                }
                break;
        }
    }

    public WindowManager.LayoutParams getParams(){
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // A system-level window type lets the overlay appear above other windows. The flags keep
        // it unfocusable and pass touches outside it to the windows behind. The layout flags and
        // the screen-sized width and height spread it over the whole screen, including the decor.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                 WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                 WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                                 WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams.width = XBDisplayUtil.getWidth(getContext());
        wmParams.height = XBDisplayUtil.getHeigth(getContext());
        wmParams.x = 0;
        wmParams.y = 0;
        return wmParams;
    }

    @HYOnClick({R.id.btn_attachment,R.id.btn_p,R.id.btn_n})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_attachment:
                XBToastUtil.showToast(getContext(), "请到消息列表查看附件");
                break;
            case R.id.btn_p:
                 apiClient.ackMessage(RQAckNotice.build(getNoticeId(), UserInfoData.getInstance().getUserName()), ACKMESSAGE);
                mWindowManager.removeView(MessageViewWindow.this);
                break;
        }
    }
}
