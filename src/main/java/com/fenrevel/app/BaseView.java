package com.fenrevel.app;

import android.content.Context;
import android.widget.FrameLayout;

import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Error;
import com.fenrevel.core.annotation.HYUIAnnotationParser;
import com.fenrevel.core.util.XBToastUtil;

/**
 * A view built from its HY annotations: the layout is inflated into it and its fields are bound
 * in this constructor, so subclass fields with an annotation must have no initializer. It can
 * take ApiClient replies; a failure shows its message.
 */
public abstract class BaseView extends FrameLayout implements ApiClient.RequestCallBack {

    public BaseView(Context context) {
        super(context);
        HYUIAnnotationParser.parserView(this);
    }

    @Override
    public void success(Object protocol, int uiRequestCode) {
    }

    @Override
    public void faile(Error error, int uiRequestCode) {
        XBToastUtil.showToast(getContext(), error.getErrorMsg());
    }
}
