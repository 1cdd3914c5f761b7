/*
 * Follows a first run from the launcher with no stored login. The launcher opens PersonActivity,
 * logging in with typed credentials opens the main screen, and the main screen shows its drawer,
 * four tabs, the user's name and the course list. Each screen is built by Robolectric from the
 * intent the previous one started.
 */
package com.fenrevel.main;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevel.TestServer;
import com.fenrevel.core.widget.adapter.XBRecycleAdapter;
import com.fenrevel.person.PersonActivity;
import com.guokai.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void launcherOpensLoginAndASeededUserReachesTheMainScreen() {
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launcher finishes asynchronously; only after that is its next activity recorded.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launch.isFinishing();
            }
        });
        Intent next = Shadows.shadowOf(launch).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the launcher's intent, so it gets that intent's extras.
        final PersonActivity person = Robolectric.buildActivity(PersonActivity.class, next).setup().get();
        EditText name = (EditText) person.findViewById(R.id.et_name);
        ((EditText) person.findViewById(R.id.et_password)).setText("123456");
        name.setText("stu01");
        person.findViewById(R.id.btn_login).performClick();
        // The login answer comes later, so the test waits until the login screen finishes itself.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return person.isFinishing();
            }
        });
        Intent main = Shadows.shadowOf(person).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), main.getComponent().getClassName());

        final MainActivity1 home = Robolectric.buildActivity(MainActivity1.class, main).setup().get();
        assertNotNull((DrawerLayout) home.findViewById(R.id.drawer_layout));
        for (int id : new int[]{R.id.rl_lesson, R.id.rl_progress, R.id.rl_message, R.id.rl_offline}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertEquals("张伟", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        final RecyclerView courses = (RecyclerView) home.findViewById(R.id.rv_list);
        // The seeded user's course list must reach exactly two items once the XBRecycleAdapter is
        // in place.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return courses.getAdapter() instanceof XBRecycleAdapter
                        && ((XBRecycleAdapter) courses.getAdapter()).getHYItemCount() == 2;
            }
        });
    }
}
