/*
 * Previews the file named by the "path" argument as a PDF. It asks the API to convert the file,
 * then downloads the converted PDF on a worker thread into the attachment folder, named by the md5
 * of its URL, and renders it with MuPDF. The worker reports back only through the handler: what 1
 * means failure, and what 2 carries the local path to display. The core field holds the open
 * document for displayPdf, the reader view and onDestroy.
 */
package com.fenrevel.exam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBUtil;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.request.RQConverter;
import com.cytebex.protocol.mode.response.RPConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 预览
 */
@HYLayout(R.layout.fragment_preview_layout)
public class PreviewFragment extends BaseFragment implements FilePicker.FilePickerSupport {
    /**
     * Created anew by each successful displayPdf and replaces the previous view in rl_preview.
     */
    private MuPDFReaderView mDocView;
    /**
     * The open document; it is null when none is open or when the file had no pages.
     */
    private MuPDFCore core;
    @HYView(R.id.rl_preview)
    RelativeLayout rl_preview;
    @HYView(R.id.pb_load)
    ProgressBar pb_load;
    @HYView(R.id.rl_loading)
    RelativeLayout rl_loading;
    @HYView(R.id.tv_result)
    TextView tv_result;
    /**
     * Sent to the converter; the PDF download address comes from its reply.
     */
    String path;

    /**
     * The RPConverter reply arrives later in converter().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        path = getArguments().getString("path");
        ApiClient.getInstance().converter(path);
        tv_result.setText(getResources().getString(R.string.preview_loading));

    }

    /**
     * Set before the worker starts, and the worker reads it from this field.
     */
    String downloadPath;

    /**
     * The same URL always maps to the same local file, so any old copy is deleted and the PDF is
     * downloaded fresh each time.
     */
    @Subscribe
    public void converter(RPConverter rpConverter) {
        downloadPath = rpConverter.getUrl();
        final String localPath = SDCardConstant.ATTACHMENT + File.separator + XBUtil.md5(downloadPath) + ".pdf";
        if (XBFileUtil.isFileExists(localPath)) {
            XBFileUtil.deleteFile(localPath);
        }
        new Thread() {
            @Override
            public void run() {
                File file = new File(localPath);
                FileOutputStream outStream = null;
                InputStream inStream = null;
                HttpURLConnection conn = null;
                try {
                    outStream = new FileOutputStream(file);
                    conn = (HttpURLConnection) new URL(downloadPath).openConnection();
                    // Only connecting is limited to 20 seconds; reading the body has no timeout
                    // set here.
                    conn.setConnectTimeout(20000); //设置超时时间为20秒
                    inStream = conn.getInputStream(); //通过输入流获取文件

                    byte[] buffer = new byte[1024]; //读取byte数组
                    int len;
                    while ((len = inStream.read(buffer)) != -1) { //读取数据到buffer中
                        outStream.write(buffer, 0, len);
                    }
                    // Closed before the success message so the whole file is on disk when
                    // displayPdf opens it; the finally block's second close is harmless.
                    outStream.close();
                    inStream.close();
                    Message success = new Message();
                    success.what = 2;
                    success.obj = localPath;
                    handler.sendMessage(success);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                } finally {
                    // A failed download still closes its streams and drops the connection.
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }


    /**
     * what 1 leaves the loading panel up with the failure text; what 2 renders the PDF and then
     * hides the panel. An exception thrown while handling is caught and dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        pb_load.setVisibility(View.GONE);
                        tv_result.setText(getString(R.string.preview_faile));
                        break;
                    case 2:
                        pb_load.setVisibility(View.GONE);
                        displayPdf(String.valueOf(msg.obj));
                        rl_loading.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
            }
        }

    };

    /**
     * Reacts only to errors from the converter request.
     */
    @Subscribe
    public void handleError(com.cytebex.protocol.mode.common.Error error) {
        if (error.getClassName().equals(RQConverter.class.getSimpleName())) {
            pb_load.setVisibility(View.GONE);
            requestError(error);
            tv_result.setText(getString(R.string.preview_faile));
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.preview);
    }


    @Override
    public void performPickFor(FilePicker picker) {

    }

    /**
     * Also stores the document in the core field, which the reader view checks. A document opened
     * before is closed first.
     */
    private MuPDFCore openFile(String path) throws Exception {
        if (core != null) {
            core.onDestroy();
            core = null;
        }
        core = new MuPDFCore(getActivity(), path);
        return core;
    }

    /**
     * A document with zero pages is closed and nothing is shown. The handler still hides the
     * loading panel after this call returns.
     */
    public void displayPdf(String path) {
        try {
            core = openFile(path);
            if (core != null && core.countPages() == 0) {
                core.onDestroy();
                core = null;
            }
            if (core != null && core.countPages() != 0) {
                if (core.countPages() == -1) {

                }
            }
            if (core != null) {
                // Skips page moves while no document is open, so the view never uses a null core.
                mDocView = new MuPDFReaderView(getActivity()) {
                    @Override
                    protected void onMoveToChild(int i) {
                        if (core != null) {
                            super.onMoveToChild(i);
                        }
                    }
                };
                mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), this, core));
                // Clears any earlier reader view so only one is shown.
                rl_preview.removeAllViews();
                rl_preview.addView(mDocView);
            }
        } catch (Exception e) {
            pb_load.setVisibility(View.GONE);
            tv_result.setText(getString(R.string.preview_faile));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the open document and frees its native core.
        if (core != null) {
            core.onDestroy();
        }
    }

    /**
     * The bundle needs "path", which onViewCreated reads.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new PreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
