/*
 * Single host activity for the person screens. Each static launch helper starts it with an int
 * "mode" extra, and onCreate maps that mode to one fragment placed in main_content. The mode
 * constants tie the helpers to the switch, so a new screen needs a constant, a case and a helper
 * together. One common activity layout serves every mode.
 */
package com.fenrevel.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;

@HYLayout(R.layout.activity_common_layout)
public class PersonActivity extends BaseActivity{
    /**
     * Mode values 0 to 5 are read from the "mode" extra; they must stay distinct because the
     * switch in onCreate dispatches on them.
     */
    public static final int LOGIN = 0;
    public static final int SHARE = 1;
    public static final int FEEDBACK = 2;
    public static final int ABOUT_US = 3;
    public static final int SOLDIERREGISTER = 4;
    public static final int PERSON_INFO = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to LOGIN; for example, an intent with no "mode" shows
        // LoginFragment.
        int mode = getIntent().getIntExtra("mode",LOGIN);
        // A value outside 0 to 5 matches no case, which leaves main_content without a fragment.
        switch (mode){
            case LOGIN:
                // The replace is committed without addToBackStack, so back leaves the activity
                // rather than popping the fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content,LoginFragment.newInstance()).commit();
                break;
            case SHARE:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content,ShareFragment.newInstance()).commit();
                break;
            case FEEDBACK:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content,FeedBackFragment.newInstance()).commit();
                break;
            case ABOUT_US:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content,AboutUsFragment.newInstance()).commit();
                break;
            case SOLDIERREGISTER:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content,SoldierRegisterFragment.newInstance()).commit();
                break;
            case PERSON_INFO:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content,PersonInfoFragment.newInstance()).commit();
                break;
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });
    }

    /**
     * Opens the LOGIN mode; ModifyPasswordFragment calls this after a successful change.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context,PersonActivity.class);
        intent.putExtra("mode",LOGIN);
        context.startActivity(intent);
    }

    /**
     * Like the other helpers, this differs only in the mode it writes. Since no
     * FLAG_ACTIVITY_NEW_TASK is set, the context passed in should be an Activity.
     */
    public static void launchShare(Context context){
        Intent intent = new Intent(context,PersonActivity.class);
        intent.putExtra("mode",SHARE);
        context.startActivity(intent);
    }

    public static void launchFeedBack(Context context){
        Intent intent = new Intent(context,PersonActivity.class);
        intent.putExtra("mode",FEEDBACK);
        context.startActivity(intent);
    }

    public static void launchAboutUs(Context context){
        Intent intent = new Intent(context,PersonActivity.class);
        intent.putExtra("mode",ABOUT_US);
        context.startActivity(intent);
    }

    public static void launchSoldierRegister(Context context){
        Intent intent = new Intent(context,PersonActivity.class);
        intent.putExtra("mode",SOLDIERREGISTER);
        context.startActivity(intent);
    }

    public static void launchPersonInfo(Context context){
        Intent intent = new Intent(context,PersonActivity.class);
        intent.putExtra("mode",PERSON_INFO);
        context.startActivity(intent);
    }
}
