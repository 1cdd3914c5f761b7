package com.fenrevel.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytebex.protocol.mode.common.Error;
import com.fenrevel.core.annotation.HYUIAnnotationParser;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.guokai.app.R;

/**
 * Base of every fragment. The view comes from the HY annotations, and the fragment is on the bus
 * while its view exists. A fragment layout may carry its own @id/toolbar, titled with getTitle();
 * it is hidden when the host activity has a toolbar of its own (the main screen's tabs).
 */
public abstract class BaseFragment extends Fragment {

    private Toolbar mToolbar;

    private boolean registered;

    /**
     * The toolbar title; null leaves the toolbar untitled.
     */
    public abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return HYUIAnnotationParser.parserFragment(this, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).toolbar != null) {
                mToolbar.setVisibility(View.GONE);
            }
            if (getTitle() != null) {
                mToolbar.setTitle(getTitle());
            }
        }
        BusProvider.getInstance().register(this);
        registered = true;
    }

    @Override
    public void onDestroyView() {
        if (registered) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
        super.onDestroyView();
    }

    public Toolbar getmToolbar() {
        return mToolbar;
    }

    public void setTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * Shows the back arrow; by default it closes this fragment (see finish()). Callers may set
     * their own navigation listener afterwards.
     */
    public void showNavigationIcon() {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Pops the top of the back stack, or finishes the activity when nothing is stacked.
     */
    public void finish() {
        if (getFragmentManager() == null) {
            return;
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Adds fragment on top of the current one, with a back stack entry.
     */
    public void add(FragmentManager fm, int containerId, Fragment fragment) {
        fm.beginTransaction().add(containerId, fragment).addToBackStack(null).commit();
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void showLoading(String text) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(text);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    public void requestError(Error error) {
        if (getActivity() != null) {
            XBToastUtil.showToast(getActivity(), error.getErrorMsg());
        }
    }

    /**
     * Shows text in the list's head row instead of the data.
     */
    public void showError(XBRecycleAdapter adapter, String text) {
        adapter.showHead();
        adapter.setHeadText(text);
        adapter.notifyDataSetChanged();
    }

    public void hideError(XBRecycleAdapter adapter) {
        adapter.hideHead();
    }
}
