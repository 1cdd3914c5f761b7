/*
 * Wraps a subclass's item list in a RecyclerView adapter that can add one extra row: either a
 * loading footer after the data or an error head at noDataViewPos. The subclass supplies data
 * counts, types, holders and binding through the HY methods, always with positions that exclude
 * the extra row. This class adds the row to the count, maps adapter positions back, and creates
 * and binds the extra rows itself. showFooter and showHead each clear the other flag, so calling
 * them keeps only one extra row.
 */
package com.fenrevel.core.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevel.core.R;
import com.fenrevel.core.util.XBDisplayUtil;

/**
 * 适用于有上拉创建view
 */
public abstract class XBRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved view types; subclass types from getHYItemViewType must differ from 99 and 100, or
     * their rows are treated as footer or head.
     */
    public static final int FOOTER_TYPE = 99;
    public static final int HEAD_TYPE = 100;
    /**
     * Head image value that hides the image view instead of setting a resource.
     */
    public static final int TYPE_NO_IMG = -1;

    public boolean mShowHead;
    public boolean mShowFooter;

    protected String mHeadText;
    protected int mHeadImageRes;

    /**
     * Adapter position of the head row; 0 unless set by the third constructor.
     */
    private int noDataViewPos = 0;

    protected Context mContext;
    protected Fragment fragment;

    public XBRecycleAdapter(Context context) {
        this.mContext = context;
    }

    public XBRecycleAdapter(Context context, Fragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
    }

    public XBRecycleAdapter(Context context, int noDataViewPos) {
        this.mContext = context;
        this.noDataViewPos = noDataViewPos;
    }

    //显示上拉
    public void showFooter() {
        hideHead();
        mShowFooter = true;
    }

    //隐藏上拉
    public void hideFooter() {
        mShowFooter = false;
    }

    public void showHead() {
        mShowHead = true;
        hideFooter();
    }

    public void hideHead() {
        mShowHead = false;
    }

    public void setHeadText(String headText) {
        this.mHeadText = headText;
    }

    public void setHeadImageRes(int res) {
        this.mHeadImageRes = res;
    }

    /**
     * 返回数据Item count
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // Example: 5 data items with the footer shown give 6, with the footer at position 5; with
        // no data and the head shown the count is 1.
        return getHYItemCount() + (mShowFooter ? 1 : 0) + (mShowHead ? 1 : 0);

    }

    /**
     * 返回数据ViewType，请使用{@link #getHYItemViewType(int)}
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(final int position) {
        int viewType = FOOTER_TYPE;
        if (mShowHead && position == noDataViewPos) {
            viewType = HEAD_TYPE;
        } else if (mShowFooter && position == getHYItemCount()) {
            viewType = FOOTER_TYPE;
        } else {
            viewType = getHYItemViewType(mShowHead && position > noDataViewPos ? position - 1 : position);
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case FOOTER_TYPE:
                // Do nothing
                break;
            case HEAD_TYPE:
                // The head row is stretched to full width and half the screen height.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        XBDisplayUtil.getHeigth(mContext) / 2);
                viewHolder.itemView.setLayoutParams(params);
                ((TextView) viewHolder.itemView.findViewById(R.id.tv_error)).setText(mHeadText);
                // mHeadImageRes starts at 0, so callers who want no image must set TYPE_NO_IMG
                // explicitly.
                if (mHeadImageRes != TYPE_NO_IMG) {
                    ((ImageView) viewHolder.itemView.findViewById(R.id.iv_error)).setImageResource(mHeadImageRes);
                } else {
                    (viewHolder.itemView.findViewById(R.id.iv_error)).setVisibility(View.GONE);
                }

                break;
            default:
                // While the head is shown, data positions below it shift down by one. Example: with
                // the head at 0, adapter position 3 reaches the subclass as 2.
                onHYBindViewHolder(viewHolder, mShowHead && position > noDataViewPos ? position - 1 : position);
                break;

        }
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                      int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case FOOTER_TYPE:
                // Inflated without a parent, so the root layout params from the layout file are
                // not applied here.
                holder = new Footer(LayoutInflater.from(mContext).inflate(R.layout.footer_loading_layout, null));
                break;
            case HEAD_TYPE:
                // The head reuses the Footer holder class; binding finds its views by id, so the
                // holder type does not matter.
                holder = new Footer(LayoutInflater.from(mContext).inflate(R.layout.head_error_layout, null));
                break;
            default:
                holder = onHYCreateViewHolder(viewGroup, viewType);
                break;
        }
        return holder;
    }

    protected boolean hasShowEmpty() {
        return true;
    }

    /**
     * Positions passed to getHYItemViewType and onHYBindViewHolder already exclude the head row.
     */
    public abstract int getHYItemViewType(int position);

    public abstract int getHYItemCount();

    public abstract RecyclerView.ViewHolder onHYCreateViewHolder(
            ViewGroup viewGroup, int viewType);

    public abstract void onHYBindViewHolder(
            RecyclerView.ViewHolder viewHolder, final int position);

    public static class Footer extends RecyclerView.ViewHolder {
        public Footer(View v) {
            super(v);
        }
    }

    public static class Head extends RecyclerView.ViewHolder {

        public Head(View itemView) {
            super(itemView);
        }
    }
}
