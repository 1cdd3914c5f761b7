/*
 * Hosts the class detail screen: a view pager with four tabs (chapters, missions, learning
 * progress, appraisals), a TabLayout whose tabs use custom views, and the toolbar's back and share
 * handling. init runs once the view exists and calls setupViewPager. That method builds the
 * adapter, attaches the tabs, installs a page listener that recolors the tab text and toggles the
 * search item, and then selects the page given in the arguments. The static
 * LessonActivity.isShowShare flag is shared with other screens: back and the share menu both read
 * it, and they post ChapterFlush or ShowShareDialog on the bus.
 */
package com.fenrevel.lesson.course;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.guokai.app.R;
import com.squareup.otto.Subscribe;
import com.fenrevel.app.BaseFragment;
import com.fenrevel.config.BuildProjectConfig;
import com.fenrevel.core.annotation.HYLayout;
import com.fenrevel.core.annotation.HYView;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.core.widget.XBUnScrollViewPager;
import com.fenrevel.download.XBDownLoadManager;
import com.fenrevel.lesson.LessonActivity;
import com.fenrevel.lesson.task.MissionFragment;
import com.cytebex.protocol.event.ChapterFlush;
import com.cytebex.protocol.event.LessonDetailTitle;
import com.cytebex.protocol.event.ShowLessonKnowledge;
import com.cytebex.protocol.event.ShowMissionUnRead;
import com.cytebex.protocol.event.ShowShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学班进入教学班详情后的界面
 * 
 */
@HYLayout(R.layout.fragment_lesson_detail_layout1)
public class LessonDetailFragment1 extends BaseFragment {
	@HYView(R.id.vp_content)
	XBUnScrollViewPager vp_content;
	@HYView(R.id.tabLayout)
	TabLayout tabLayout;
	@HYView(R.id.view_unRead)
	View view_unRead;

	TabAdapter tabAdapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	public void init() {
		XBDownLoadManager.getInstance().clearListern();
		showNavigationIcon();
		setupViewPager();
		getmToolbar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the chapter tab, back first leaves share-selection mode if it is on, posting
				// ChapterFlush. Only when that mode is off does it pop the host fragment manager's
				// back stack, or finish the activity when the stack is empty. On any other tab,
				// back finishes the activity directly.
				if (vp_content.getCurrentItem() == 0) {
					if (LessonActivity.isShowShare) {
						LessonActivity.isShowShare = false;
						BusProvider.getInstance().post(new ChapterFlush());
					} else {
						if (getFragmentManager().getBackStackEntryCount() > 0) {
							getFragmentManager().popBackStack();
						} else {
							getActivity().finish();
						}
					}
				} else {
					getActivity().finish();
				}
				// Reset after every branch, so leaving by back also ends share-selection mode.
				LessonActivity.isShowShare = false;
			}

		});
		// The share menu exists only when the build config enables resource sharing; the page
		// listener's search-item toggle checks the same flag.
		if (BuildProjectConfig.getshareResource()) {
			getmToolbar().inflateMenu(R.menu.lesson_share_actions);
		}
		getmToolbar().setOnMenuItemClickListener(
				new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Sharing needs resources picked first, which sets isShowShare; otherwise
						// the toast asks the user to long-press resources to select them.
						if (LessonActivity.isShowShare) {
							BusProvider.getInstance().post(new ShowShareDialog());
						} else {
							XBToastUtil.showToast(getActivity(), "请先长按资源勾选资源分享");
						}
						return false;
					}
				});
		tabLayout.setTabTextColors(getResources().getColor(R.color.xb_green),
				getResources().getColor(R.color.xb_heavy_green));
	}

	public void setupViewPager() {
		// A missing "page" yields 0, the chapter tab. A value of 1 opens the mission tab and also
		// passes true to MissionFragment. getArguments() must not be null, so create this fragment
		// through newInstance(Bundle).
		int page = getArguments().getInt("page");

		// The tabs live in this fragment's own manager, so a re-created detail screen builds fresh
		// ones instead of finding the old screen's.
		tabAdapter = new TabAdapter(getChildFragmentManager());

		// The order here fixes tab positions 0 to 3, which getTabView's switch, the page argument
		// and showKnowledge's jump to 0 all rely on.
		tabAdapter.addFragment(ChapterNewTreeFragment.newInstance());
		if (page == 1) {
			tabAdapter.addFragment(MissionFragment.newInstance(true));
		} else {
			tabAdapter.addFragment(MissionFragment.newInstance(false));
		}
		tabAdapter.addFragment(LearnProgressFragment.newInstance());
		tabAdapter.addFragment(AppraisesListFragment.newInstance());

		vp_content.setAdapter(tabAdapter);
		// With four pages, a limit of 3 keeps every page within range of whichever one is
		// selected. All four fragments are therefore created together, and LearnProgressFragment
		// sends its request as soon as the screen opens.
		vp_content.setOffscreenPageLimit(3);
		tabLayout.setupWithViewPager(vp_content);
		// getTabView is called in tab order, so index i in mTabText holds tab i's label, as
		// onPageSelected assumes.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(tabAdapter.getTabView(i));
		}
		vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (BuildProjectConfig.getshareResource()) {
					if (position == 0) {
						if (getmToolbar() != null
								&& getmToolbar().getMenu()
										.findItem(R.id.action_search) != null) {
							getmToolbar().getMenu()
									.findItem(R.id.action_search)
									.setVisible(true);
						}

					} else {
						if (getmToolbar() != null
								&& getmToolbar().getMenu()
										.findItem(R.id.action_search) != null) {
							getmToolbar().getMenu()
									.findItem(R.id.action_search)
									.setVisible(false);
						}
					}
				}
				// The selected tab gets heavy green and all other tabs get light green, the same
				// pair of colors set on the TabLayout in init.
				for (int i = 0; i < tabAdapter.mTabText.size(); i++) {
					TextView textView = tabAdapter.mTabText.get(i);
					if (i == position) {
						textView.setTextColor(getResources().getColor(
								R.color.xb_heavy_green));
					} else {
						textView.setTextColor(getResources().getColor(
								R.color.xb_green));
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Set after the listener is attached, so a non-zero start page fires onPageSelected and
		// recolors the tabs; for page 0 the colors getTabView assigned already match.
		vp_content.setCurrentItem(page);
	}

	@Subscribe
	public void setTitle(LessonDetailTitle lessonDetailTitle) {
		setTitle(lessonDetailTitle.getTitle());
	}

	@Subscribe
	public void showKnowledge(ShowLessonKnowledge showLearnKnowledge) {
		// Any ShowLessonKnowledge event jumps back to the chapter tab at position 0.
		vp_content.setCurrentItem(0);
	}

	@Subscribe
	public void showUnRead(ShowMissionUnRead showMissionUnRead) {
		// A count of 0 or less hides the dot. Once getTabView has run, this field points at the
		// dot inside the mission tab.
		if (showMissionUnRead.getCount() > 0) {
			view_unRead.setVisibility(View.VISIBLE);
		} else {
			view_unRead.setVisibility(View.GONE);
		}
	}

	public static Fragment newInstance(Bundle args) {
		Fragment fragment = new LessonDetailFragment1();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getTitle() {
		return null;
	}

	class TabAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragments = new ArrayList<>();
		private final List<String> mFragmentTitles = new ArrayList<>();
		public List<TextView> mTabText = new ArrayList<>();

		public void addFragment(Fragment fragment, String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		public TabAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at 4 rather than mFragments.size(); getItem throws if fewer fragments were
			// added, so adding a tab means changing this count as well.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// No titles are returned; the labels come from the custom tab views set in
			// setupViewPager.
			return null;
		}

		public void addFragment(Fragment fragment) {
			mFragments.add(fragment);
		}

		public View getTabView(int position) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.tab_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tab_text);
			switch (position) {
			case 0:
				tv.setText(getString(R.string.chapter));
				tv.setTextColor(getResources().getColor(R.color.xb_heavy_green));
				break;
			case 1:
				// Rebinds the fragment's view_unRead field to the dot inside the mission tab's
				// view, so showUnRead toggles that dot instead of the one injected from the
				// layout.
				view_unRead = v.findViewById(R.id.view_unRead);
				tv.setText(getString(R.string.mission));
				break;
			case 2:
				tv.setText(getString(R.string.learn_progress));
				break;
			case 3:
				tv.setText(getString(R.string.learn_appraise));
				break;
			default:
				break;
			}
			// The position is stored as the tag so the click handler can select that page when the
			// custom tab view is tapped.
			v.setTag(position);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (Integer) view.getTag();
					vp_content.setCurrentItem(index);
				}
			});
			mTabText.add(tv);
			return v;
		}
	}
}
