/*
 * Hosts the three diary tabs in a ViewPager fed by DiaryPagerAdapter, with header buttons to share
 * the app, rate it and open the inherited lock-type dialog. Its onActivityResult posts every
 * activity result to MainThreadBus as an ActivityResult. This is how the fragments, which launch
 * EditorActivity through this activity, receive their edits. Back must be pressed twice within
 * three seconds to leave.
 */
package com.gardatix.chocolate.san.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatix.chocolate.san.DiaryPagerAdapter;
import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.activity.authontication.AuthBaseActivity;
import com.gardatix.chocolate.san.util.ActivityResult;
import com.gardatix.chocolate.san.util.AppPrefs;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.DiaryUtils;
import com.gardatix.chocolate.san.util.MainThreadBus;

public class MainActivity extends AuthBaseActivity implements TabLayout.OnTabSelectedListener,View.OnClickListener{
    private AppPrefs preferences;
    private DiaryDatabase dbHelper;
    private TextView headerText;
    private ImageView shareButton;
    private ImageView rateButton;
    private ImageView settingsButton;
    TabLayout tabLayout;
    ViewPager viewPager;

    private String tag = MainActivity.class.getSimpleName();
    private int requestCode = 1005;
    private Boolean backPressed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbHelper =new DiaryDatabase(MainActivity.this);
        preferences = AppPrefs.getInstance(MainActivity.this.getApplicationContext());
        initToolbar((Toolbar) findViewById(R.id.toolbar));


        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tab order is all, links, calls; the page count passed to DiaryPagerAdapter is the number
        // of tabs, 3.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.diary_all));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.diary_links));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.diary_calls));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
        DiaryPagerAdapter adapter = new DiaryPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Page swipes update the selected tab here, and onTabSelected moves the pager when a tab
        // is tapped, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);

        headerText=(TextView)findViewById(R.id.app_head);
        shareButton=(ImageView) findViewById(R.id.share_app);
        rateButton=(ImageView) findViewById(R.id.rate_app);

        settingsButton=(ImageView)findViewById(R.id.settings_app);

        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        initDefaults();

    }

    public void initDefaults(){
        shareButton.setVisibility(View.VISIBLE);
        rateButton.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from editors the fragments started arrive here rather than in the fragments, so
        // they are put on the bus; each fragment filters by its own request code.
        MainThreadBus.getInstance().post(new ActivityResult(resultCode, requestCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {


        // A second press inside the window ends this activity and brings up the home screen.
        if(backPressed){
            finish();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
        }else {
            Toast.makeText(this, "Press Back Again to Exit.", Toast.LENGTH_SHORT).show();
            backPressed = true;
            // The flag is cleared 3000 ms after the first press, so a second press later than that
            // shows the toast again instead of exiting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 3000);
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){


            case R.id.share_app:
                DiaryUtils.shareApp(this);
                break;

            case R.id.rate_app:
                DiaryUtils.rateApp(this);
                break;

            case R.id.settings_app:
                // showLockTypeDialog is inherited, since this class does not define it.
                showLockTypeDialog();
                break;
        }
    }
}
