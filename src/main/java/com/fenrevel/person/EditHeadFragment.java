/*
 * Fragment stub with no layout annotation, whose title is null.
 */
package com.fenrevel.person;

import com.fenrevel.app.BaseFragment;

/**
 * 修改头像
 */
public class EditHeadFragment extends BaseFragment {


    @Override
    public String getTitle() {
        return null;
    }
}
