/*
 * Help screen shown from the "heard nothing" link in the QR pairing step; both its Next button and
 * the title bar's back button simply finish it, returning to the QR screen underneath.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirovel.view.MyAppTitle;

public class AddNoHearVoiceActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_no_hear_voice_activity);

        initTitleBar(); // 初始化标题

        ((Button) findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() //下一步
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     *  初始化标题栏
     */
    private void initTitleBar()
    {
        final MyAppTitle appTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle); //显示标题组件
        // Shows the left back button and the title and hides the other title elements, the same
        // setup as the QR screen.
        appTitle.initViewsVisible(true , true , false , false);
        appTitle.setAppTitle(getString(R.string.add_no_voice_user_title));

        appTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() //左侧返回按钮
        {
            @Override
            public void onLeftButtonClick(View v)
            {
                AddNoHearVoiceActivity.this.finish();
            }
        });
        // The right-button listener does nothing here.
        appTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener()
        {

            @Override
            public void OnRightButtonClick(View v)
            {

            }
        });
    }
}
