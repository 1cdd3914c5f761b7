/*
 * Shows the tag list passed under "data" as a three-column grid and turns a tap into a
 * ResourceFilter event on the bus. ChapterNewTreeFragment handles that event to restyle its fab
 * and reload the tree. Every tile tap and the close button close the grid. Only taps on tiles with
 * a known id post an event.
 */
package com.fenrevel.lesson.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.guokai.app.R;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYOnClick;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.lesson.adapter.FliterAdapter;
import com.cytebex.protocol.event.ResourceFilter;
import com.cytebex.protocol.mode.common.TagConfig;

import java.util.ArrayList;

@HYLayout(R.layout.fragment_fliter_layout)
public class FliterFragment extends BaseFragment {


    @HYView(R.id.rv_list)
    RecyclerView rv_list;

    @HYView(R.id.rl_close)
    RelativeLayout rl_close;


    GridLayoutManager gridLayoutManager;
    FliterAdapter fliterAdapter;


    /**
     * Filled from the "data" argument and handed to the adapter as given.
     */
    private ArrayList<TagConfig> tagList;



    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold an ArrayList of TagConfig under "data".
        tagList = (ArrayList<TagConfig>) getArguments().getSerializable("data");
        initRecycleView();
    }


    public void initRecycleView(){
        gridLayoutManager = new GridLayoutManager(getActivity(),3);
        rv_list.setLayoutManager(gridLayoutManager);
        rv_list.getItemAnimator().setChangeDuration(100);
        rv_list.getItemAnimator().setAddDuration(100);
        rv_list.getItemAnimator() .setMoveDuration(200);
        // Subclasses the adapter so that each bound tile gets a click handler.
        fliterAdapter = new FliterAdapter(getActivity()){
            @Override
            public void onHYBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onHYBindViewHolder(holder, position);
                TagHolder  tagHolder = (TagHolder) holder;
                tagHolder.rl_mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        // The clicked view's tag must hold its TagConfig, or this cast fails.
                        TagConfig tagConfig = (TagConfig) v.getTag();
                        int tagId = tagConfig.getTagId();
                        // Ids above 5 are custom tags, sent with the first letter of their name,
                        // or with an empty name. Example: id 17 named "Algebra" sends type "17"
                        // and name "A". Ids 1 to 5 are the fixed resource filters.
                        if(tagId > 5){
                            if(tagConfig.getTagName()!= null && tagConfig.getTagName().length() >0){
                                selectTag(String.valueOf(tagId), tagConfig.getTagName().substring(0, 1));
                            }else {
                                selectTag(String.valueOf(tagId), "");
                            }
                        }else if(tagId > 0){
                            selectResource(String.valueOf(tagId));
                        }else{
                            // Ids -1 to -3 are the fixed tiles, and a null type means show all.
                            // Placeholders (-4) and 0 post nothing, though the grid is already
                            // closing.
                            switch (tagId){
                                case -1:
                                    selectResource("follow");
                                    break;
                                case -2:
                                    selectResource("笔记");
                                    break;
                                case -3:
                                    selectResource(null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        };
        fliterAdapter.setTagList(tagList);
        rv_list.setAdapter(fliterAdapter);
    }


    @HYOnClick(R.id.rl_close)
    public void onClick(View view){
        switch (view.getId()){
            case R.id.rl_close:
                finish();
                break;
            default:
                break;
        }
    }



    /**
     * Plain filter: only the type is set.
     */
    public void selectResource(String type){
        ResourceFilter resourceFilter = new ResourceFilter();
        resourceFilter.setType(type);
        BusProvider.getInstance().post(resourceFilter);
    }


    /**
     * Custom tag filter: carries the type, the display name and the custom flag.
     */
    public void selectTag(String type,String name){
        ResourceFilter resourceFilter = new ResourceFilter();
        resourceFilter.setType(type);
        resourceFilter.setName(name);
        resourceFilter.setIsCustom(true);
        BusProvider.getInstance().post(resourceFilter);
    }

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new FliterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
