/*
 * Edits the single note a user keeps for one knowledge point, whose id arrives as the "keyPoint"
 * argument. On view creation it asks the server for the note list. The reply sets mode to ADD when
 * no note exists, or to MODIFY when one does, loading the first note's id and text into the
 * editor. The toolbar save action then adds or modifies, and delete acts only in MODIFY mode. Add,
 * delete and list replies come back through success and faile tagged with an action code, while
 * the modify reply arrives on the event bus at modifyNote.
 */
package com.fenrevel.lesson.note;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.guokai.app.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.UserInfoData;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.request.RQAddNote;
import com.cytebex.protocol.mode.request.RQDeleteNote;
import com.cytebex.protocol.mode.request.RQModifyNote;
import com.cytebex.protocol.mode.request.RQNoteList;
import com.cytebex.protocol.mode.response.RPModifyNote;
import com.cytebex.protocol.mode.response.RPNoteList;

@HYLayout(R.layout.fragment_note_layout)
public class NoteFragment extends BaseFragment implements ApiClient.RequestCallBack{

    /**
     * Action codes handed to ApiClient with each request and returned to success and faile, so one
     * callback can tell which request replied.
     */
    public static final int NOTEDETAIL = 0;
    public static final int ADDNOTE = 1;
    public static final int DELETE = 2;

    @HYView(R.id.et_content)
    EditText et_content;

    @HYView(R.id.pb_load)
    ProgressWheel pb_load;

    public enum Mode{
        ADD,MODIFY
    }

    ApiClient apiClient;

    String knowLedgeId;

    /**
     * Null until the note list reply arrives; until then a save takes the add branch and delete
     * does nothing.
     */
    Mode mode;

    String noteId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        getmToolbar().inflateMenu(R.menu.note_actions);
        // Read before any request below, since both the list request and an add are built with
        // this id.
        knowLedgeId = getArguments().getString("keyPoint");

        // The client is built once and reused if the view is recreated, with this fragment as its
        // callback.
        if(apiClient==null){
            apiClient = new ApiClient();
            apiClient.setRequestCallBack(this);
        }

        getmToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.action_save:
                        String inputContent = et_content.getText().toString();

                        if (TextUtils.isEmpty(inputContent)) {
                            XBToastUtil.showToast(getActivity(), getString(R.string.empty_content));
                        } else if (mode == Mode.MODIFY) {
                            // Modify passes no action code; its reply is handled in modifyNote
                            // rather than in success.
                            apiClient.modifyNote(RQModifyNote.build(UserInfoData.getInstance().getUserName(), noteId, inputContent));
                        } else {
                            apiClient.requestAddNote(RQAddNote.build(knowLedgeId, UserInfoData.getInstance().getUserName(), inputContent), ADDNOTE);
                        }
                        break;
                    case R.id.action_delete:
                        if (mode == Mode.MODIFY)
                            apiClient.requestDeteleNote(RQDeleteNote.build(noteId, UserInfoData.getInstance().getUserName()), DELETE);
                        break;

                }
                return false;
            }
        });

        //request the notes
        apiClient.requestNoteList(RQNoteList.build("1","1",UserInfoData.getInstance().getUserName(), UserInfoData.getInstance().getCourseId(),knowLedgeId), NOTEDETAIL);

    }

    public static Fragment newInstance(Bundle bundle){
        Fragment noteFragment = new NoteFragment();
        noteFragment.setArguments(bundle);
        return noteFragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.note_detail);
    }

    @Override
    public void success(Object rpData, int action) {
        // Every reply, refused or not, ends loading and reveals the editor before the result is
        // examined.
        pb_load.setVisibility(View.GONE);
        et_content.setVisibility(View.VISIBLE);
        // An add or delete the server refused is reported, and the fragment stays open.
        if (action != NOTEDETAIL && !((Protocol) rpData).isSuccessFlg()) {
            XBToastUtil.showToast(getActivity(), ((Protocol) rpData).getErrMsg());
            return;
        }

        switch (action){
            case NOTEDETAIL:
                RPNoteList rpNoteList = (RPNoteList) rpData;

                if(rpNoteList.isSuccessFlg()){
                    // A null or empty item list means the user has no note here yet, so the delete
                    // action is hidden.
                    if(rpNoteList.getNoteList().getItems()==null||rpNoteList.getNoteList().getItems().size()==0){
                        mode = Mode.ADD;
                        getmToolbar().getMenu().findItem(R.id.action_delete).setVisible(false);
                    }else{
                        mode = Mode.MODIFY;
                        // Only the first item is used; any further items are ignored.
                        noteId = rpNoteList.getNoteList().getItems().get(0).getNoteId();
                        et_content.setText(rpNoteList.getNoteList().getItems().get(0).getContent());
                    }
                }else{
                    XBToastUtil.showToast(getActivity(),rpNoteList.getErrMsg());
                }

                break;
            case ADDNOTE:
                XBToastUtil.showToast(getActivity(), R.string.post_success);
                // A successful add closes the fragment, as does a successful delete below.
                finish();
                break;
            case DELETE:
                XBToastUtil.showToast(getActivity(),R.string.delete_note_success);
                finish();
                break;
        }
    }

    /**
     * Reply to a save in MODIFY mode, which goes through the bus; its failures are reported by
     * ChapterNewTreeFragment.
     */
    @Subscribe
    public void modifyNote(RPModifyNote rpModifyNote) {
        if (rpModifyNote.isSuccessFlg()) {
            XBToastUtil.showToast(getActivity(), R.string.post_success);
            finish();
        } else {
            // On failure the fragment stays open, so the user can save again.
            XBToastUtil.showToast(getActivity(), rpModifyNote.getErrMsg());
        }
    }

    @Override
    public void faile(com.cytebex.protocol.mode.common.Error error, int action) {
        // Only the progress wheel is hidden here; the editor's visibility is left as it was.
        pb_load.setVisibility(View.GONE);
        XBToastUtil.showToast(getActivity(), error.getErrorMsg());
    }
}
