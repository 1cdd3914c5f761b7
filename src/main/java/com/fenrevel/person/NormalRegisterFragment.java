/*
 * Placeholder fragment that only declares its layout through @HYLayout and reports a null title.
 */
package com.fenrevel.person;

import com.guokai.app.R;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.core.annotation.HYLayout;

@HYLayout(R.layout.fragment_normal_register_layout)
public class NormalRegisterFragment extends BaseFragment{
    @Override
    public String getTitle() {
        return null;
    }
}
