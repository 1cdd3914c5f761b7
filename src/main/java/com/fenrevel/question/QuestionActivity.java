/*
 * Hosts the question screens in a single container. onCreate reads the integer "mode" extra and
 * puts one fragment into R.id.main_content: the plain question list, a question detail, or a
 * question list built from the intent's extras. The static launch helpers build the intent.
 * launchQuestionDetail and launchQuestonKnowledge first write the mode into the caller's bundle.
 * launch passes the bundle unchanged, so the plain list appears unless the bundle already holds a
 * mode.
 */
package com.fenrevel.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.guokai.app.R;
import com.fenrevel.app.BaseActivity;
import com.fenrevel.core.annotation.HYLayout;

@HYLayout(R.layout.activity_common_layout)
public class QuestionActivity extends BaseActivity
{

    public static final int QUESTION_LIST = 0;

    public static final int QUESTION_DETAIL = 1;

    public static final int QUESTION_KNOWLEDGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int mode = getIntent().getIntExtra("mode",QUESTION_LIST);
        // Any mode value other than the three constants adds no fragment, so the container stays
        // empty.
        switch (mode)
        {
            case QUESTION_LIST:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, QuestionListFragment.newInstance()).commit();
                break;
            case QUESTION_DETAIL:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, QuestionDetailFragment.newInstance(getIntent().getExtras())).commit();
                break;
            case QUESTION_KNOWLEDGE:
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, QuestionListFragment.newInstance(getIntent().getExtras())).commit();
                break;
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {

            }
        });
    }


    public static void launch(Context context, Bundle bundle)
    {
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void launchQuestionDetail(Context context, Bundle bundle)
    {
        // The key is put into the passed bundle itself, so the caller's bundle still holds the
        // mode afterwards.
        bundle.putInt("mode",QUESTION_DETAIL);
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void launchQuestonKnowledge(Context context, Bundle bundle)
    {
        bundle.putInt("mode",QUESTION_KNOWLEDGE);
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
