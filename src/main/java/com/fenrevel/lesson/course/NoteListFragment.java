/*
 * Shows the current user's notes for the current course and knowledge point in a vertical list,
 * and lets the user edit a note by tapping it or delete it by long-pressing it. The list request
 * is sent when the view is created, and its answer arrives later as an RPNoteList or Error event
 * on the Otto bus, which either fills the adapter or turns its header into an empty or error
 * message. Edits and deletes change the adapter's list at once, next to the server request, so the
 * screen does not wait for the reply. The modify reply is then reported with a toast.
 */
package com.fenrevel.lesson.course;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.dialog.XBMaterialDialog;
import com.fenrevel.core.util.XBDisplayUtil;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.adapter.DividerItemDecoration;
import com.fenrevel.data.UserInfoData;
import com.fenrevel.lesson.adapter.NoteAdapter1;
import com.cytebex.protocol.api.ApiClient;
import com.cytebex.protocol.mode.common.Error;
import com.cytebex.protocol.mode.request.RQDeleteNote;
import com.cytebex.protocol.mode.request.RQModifyNote;
import com.cytebex.protocol.mode.request.RQNoteList;
import com.cytebex.protocol.mode.response.RPModifyNote;
import com.cytebex.protocol.mode.response.RPNoteList;

@HYLayout(R.layout.fragment_note_list_layout)
@Deprecated
public class NoteListFragment extends BaseFragment {

    @HYView(R.id.rv_list)
    RecyclerView rv_list;
    @HYView(R.id.pb_load)
    ProgressBar pb_load;

    LinearLayoutManager linearLayoutManager;
    NoteAdapter1 noteAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNavigationIcon();
        // The adapter must exist before request() runs, because getNoteList writes into
        // noteAdapter when the reply event arrives.
        initRecycleView();
        request();
    }

    public void request() {
        // The bar stays visible until getNoteList or the note-list branch of handleError hides it.
        pb_load.setVisibility(View.VISIBLE);
        // Nothing is returned here; ApiClient answers by posting an RPNoteList or Error event. The
        // query uses the user name, course id and current knowledge point held in UserInfoData.
        ApiClient.getInstance().getNoteList(RQNoteList.build("1", "1", UserInfoData.getInstance().getUserName(), UserInfoData.getInstance().getCourseId(), UserInfoData.getInstance().getCurrentKnowLedge()));
    }


    public void initRecycleView() {

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        // A 1dp grey line between rows; dp2Px converts to pixels so the line has the same physical
        // thickness on any screen density.
        rv_list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, XBDisplayUtil.dp2Px(getActivity(), 1), Color.parseColor("#e6e6e6")));

        // Subclassed so that each bound row gets its own click handlers; they are set again on
        // every bind and replace the ones from the row's previous position.
        noteAdapter = new NoteAdapter1(getActivity()) {
            @Override
            public void onHYBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                super.onHYBindViewHolder(holder, position);

                // Tap: edit the note's content
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's position is read from the item view's tag, not the bind-time
                        // position, so the tag must hold the adapter index as text when the row is
                        // clicked.
                        final int pos = XBStringUtil.toInt(v.getTag().toString());
                        XBToastUtil.modifyNoteDialog(getActivity(), noteAdapter.getList().get(pos).getContent(), new XBMaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(XBMaterialDialog dialog, String content) {
                                super.onPositive(dialog, content);
                                // An empty edit is rejected with a toast and nothing is sent.
                                if (TextUtils.isEmpty(content)) {
                                    XBToastUtil.showToast(mContext, "内容不能为空");
                                } else {
                                    ApiClient.getInstance().modifyNote(RQModifyNote.build(UserInfoData.getInstance().getUserName(), noteAdapter.getList().get(pos).getNoteId(), content));
                                    // The local copy is changed right after sending, without
                                    // waiting for RPModifyNote, and only that row is redrawn.
                                    noteAdapter.getList().get(pos).setContent(content);
                                    noteAdapter.notifyItemChanged(pos);

                                }
                            }

                        });
                    }
                });


                // Long press: confirm and delete the note
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final int pos = XBStringUtil.toInt(v.getTag().toString());
                        XBToastUtil.showYesOrNoDialog(mContext, "确定删除该笔记吗", new XBMaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(XBMaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The note id is read before the item at pos is removed, because
                                // removal shifts later items down by one: removing index 2 of five
                                // makes the old index 3 the new index 2.
                                ApiClient.getInstance().deleteNote(RQDeleteNote.build(noteAdapter.getList().get(pos).getNoteId(), UserInfoData.getInstance().getUserName()));
                                noteAdapter.getList().remove(pos);
                                // A full refresh rebinds every row after that shift.
                                noteAdapter.notifyDataSetChanged();
                            }
                        });

                        // Returning true consumes the long press, so the tap listener does not
                        // also run when the finger is lifted.
                        return true;
                    }
                });

            }

        };

        rv_list.setAdapter(noteAdapter);


    }


    public static Fragment newInstance() {
        return new NoteListFragment();
    }

    @Subscribe
    public void getNoteList(RPNoteList rpNoteList) {
        // The bar is hidden for both successful and failed replies.
        pb_load.setVisibility(View.GONE);
        if (rpNoteList.isSuccessFlg()) {
            // A non-empty list hides the header and replaces the adapter's items; an empty list
            // leaves the items as they were and shows the empty-note text in the header.
            if (rpNoteList.getNoteList().getItems().size() > 0) {
                noteAdapter.hideHead();
                noteAdapter.setList(rpNoteList.getNoteList().getItems());
            } else {
                noteAdapter.showHead();
                noteAdapter.setHeadText(getString(R.string.empty_note));
            }

        } else {
            // A failed reply shows the server's message in the header.
            noteAdapter.showHead();
            noteAdapter.setHeadText(rpNoteList.getErrMsg());
        }
        // One refresh covers all three branches.
        noteAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void modifyNote(RPModifyNote rpModifyNote) {
        // Only the result of the request is shown; the list was already changed when the edit was
        // confirmed.
        if (rpModifyNote.isSuccessFlg()) {
            XBToastUtil.showToast(getActivity(), "修改成功");
        } else {
            XBToastUtil.showToast(getActivity(), rpModifyNote.getErrMsg());
        }
    }


    @Subscribe
    public void handleError(Error error) {
        // Errors from the note-list and note-modify requests are handled here. Errors from any
        // other request are ignored.
        if (RQNoteList.class.getSimpleName().equals(error.getClassName())) {
            // A failed list request gets the same header treatment as a failed reply, then
            // requestError runs the base fragment's error handling.
            pb_load.setVisibility(View.GONE);
            noteAdapter.showHead();
            noteAdapter.setHeadText(error.getErrorMsg());
            requestError(error);
        }
        if (RQModifyNote.class.getSimpleName().equals(error.getClassName())) {
            // For a failed edit only the base handling runs; the locally changed content stays in
            // the list.
            requestError(error);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.note_list);
    }
}
