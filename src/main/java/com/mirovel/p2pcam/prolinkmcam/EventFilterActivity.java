/*
 * Lets the user pick which recorded events to show and hands the choice back to the calling
 * activity. onCreate reads five boolean flags and a file type from the launching intent and
 * presets the checkboxes. When the file type is 1 it hides the three record-kind rows, so only the
 * two favorite rows remain. Tapping a row toggles its checkbox through onClick. The confirm button
 * packs every checkbox state, plus the file type unchanged, into a RESULT_OK intent under the same
 * keys it read them with, so the caller can pass that result straight back in on the next launch.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talvevik.DialogUtil;

import com.pelmelia.utils.LogUtil;

public class EventFilterActivity extends Activity  implements View.OnClickListener{

    private CheckBox alertCheckBox;
    private CheckBox fulltimeCheckBox;
    private CheckBox handlerCheckBox;
    private CheckBox favoriteCheckBox;
    private CheckBox favoriteNotCheckBox;
    private RelativeLayout alertLayout;
    private RelativeLayout fulltimeLayout;
    private RelativeLayout handlerLayout;
    private RelativeLayout favoriteLayout;


    /**
     * These extra keys are used both to read the starting state and to write the result, so the
     * caller must use these same constants in both directions.
     */
    public static final String INTENT_ARLERT = "INTENT_ARLERT";
    public static final String INTENT_ALL = "INTENT_ALL";
    public static final String INTENT_HANLER = "INTENT_HANLER";
    public static final String INTENT_FOVARITE = "INTENT_FOVARITE";
    public static final String INTENT_NOFOVARITE = "INTENT_NOFOVARITE";

    /**
     * Extra key for the file type, which is read at start and written back unchanged in the
     * result.
     */
    public static final String INTENT_FILETYPE = "INTENT_FILETYPE";

    /**
     * Defaults to 1 when the extra is absent. The value 1 selects the favorites-only layout and
     * also changes how the favorite row toggles in onClick.
     */
    private int fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.event_filter_activity);

        Intent intent = getIntent();

        fileType = intent.getIntExtra(INTENT_FILETYPE, 1);

        // Every flag defaults to true, so a launch without extras starts with all boxes checked,
        // except where the file-type branch below overrides them.
        boolean isAlert = intent.getBooleanExtra(INTENT_ARLERT, true);
        boolean isAll = intent.getBooleanExtra(INTENT_ALL, true);
        boolean isHandler = intent.getBooleanExtra(INTENT_HANLER, true);
        boolean isFavo = intent.getBooleanExtra(INTENT_FOVARITE, true);
        boolean isFavoNo = intent.getBooleanExtra(INTENT_NOFOVARITE, true);

        LinearLayout eventFilterBack = (LinearLayout)findViewById(R.id.filterTitleBack);
        final TextView eventFilterSure = (TextView)findViewById(R.id.filterTitleSure);
        alertCheckBox = (CheckBox)findViewById(R.id.eventAlertRecord);
        fulltimeCheckBox = (CheckBox)findViewById(R.id.eventFulltimeRecord);
        handlerCheckBox = (CheckBox)findViewById(R.id.eventHandlerRecord);
        favoriteCheckBox = (CheckBox)findViewById(R.id.eventFavorite);
        favoriteNotCheckBox = (CheckBox)findViewById(R.id.eventFavoriteNot);

        alertLayout = (RelativeLayout) findViewById(R.id.eventAlertLayout);
        fulltimeLayout = (RelativeLayout)findViewById(R.id.eventFulltimeLayout);
        handlerLayout = (RelativeLayout)findViewById(R.id.eventHandlerLayout);
        favoriteLayout = (RelativeLayout)findViewById(R.id.eventFavoriteLayout);

        LogUtil.d("alert:"+isAlert+" all:"+isAll+" handler:"+isHandler+" favorite:"+isFavo+" favoriteNo:"+isFavoNo);

        RelativeLayout eventAlertLayout = (RelativeLayout) findViewById(R.id.eventAlertLayout);
        RelativeLayout eventFulltimeLayout = (RelativeLayout)findViewById(R.id.eventFulltimeLayout);
        RelativeLayout eventHandlerLayout = (RelativeLayout)findViewById(R.id.eventHandlerLayout);
        RelativeLayout eventFavoriteLayout = (RelativeLayout)findViewById(R.id.eventFavoriteLayout);
        RelativeLayout eventFavoriteNotLayout = (RelativeLayout)findViewById(R.id.eventFavoriteNotLayout);
        // For file type 1, the three record-kind boxes are forced unchecked and their rows hidden.
        // The result therefore always reports them as false, whatever flags came in, and only the
        // two favorite boxes follow the intent.
        if(fileType == 1){
            eventFavoriteNotLayout.setVisibility(View.VISIBLE);
            eventFavoriteLayout.setVisibility(View.VISIBLE);
            alertCheckBox.setChecked(false);
            fulltimeCheckBox.setChecked(false);
            handlerCheckBox.setChecked(false);
            eventAlertLayout.setVisibility(View.GONE);
            eventFulltimeLayout.setVisibility(View.GONE);
            eventHandlerLayout.setVisibility(View.GONE);
            if(isFavo) {
                favoriteCheckBox.setChecked(true);
            } else{
                favoriteCheckBox.setChecked(false);
            }
            if(isFavoNo) {
                favoriteNotCheckBox.setChecked(true);
            } else{
                favoriteNotCheckBox.setChecked(false);
            }
            // Replaces the favorite row's layout params with wrap-content and zero margins, which
            // discards whatever params the layout XML gave it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            eventFavoriteLayout.setLayoutParams(params);
        }else{
            // For any other file type, each record-kind box mirrors its incoming flag.
            if(isAlert) {
                alertCheckBox.setChecked(true);
            } else {
                alertCheckBox.setChecked(false);
            }
            if(isAll) {
                fulltimeCheckBox.setChecked(true);
            } else{
                fulltimeCheckBox.setChecked(false);
            }
            if(isHandler) {
                handlerCheckBox.setChecked(true);
            } else{
                handlerCheckBox.setChecked(false);
            }

            // The incoming not-favorite flag is not read in this branch.
            if(isFavo) {
                favoriteCheckBox.setChecked(true);
                favoriteNotCheckBox.setChecked(false);
            } else{
                favoriteCheckBox.setChecked(false);
                favoriteNotCheckBox.setChecked(true);
            }
            favoriteNotCheckBox.setChecked(false);
        }

        // Back only finishes without calling setResult, so the caller gets RESULT_CANCELED and no
        // data.
        eventFilterBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EventFilterActivity.this.finish();
            }
        });

        eventFilterSure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The progress dialog shown here is hidden in onStop once this activity leaves the
                // screen.
                DialogUtil.showProgressDialog(EventFilterActivity.this,null);
                Intent intent = new Intent();
                intent.putExtra(INTENT_ARLERT, alertCheckBox.isChecked());
                intent.putExtra(INTENT_ALL, fulltimeCheckBox.isChecked());
                intent.putExtra(INTENT_HANLER, handlerCheckBox.isChecked());
                intent.putExtra(INTENT_FOVARITE, favoriteCheckBox.isChecked());
                intent.putExtra(INTENT_NOFOVARITE, favoriteNotCheckBox.isChecked());
                intent.putExtra(INTENT_FILETYPE, fileType);
                // setResult has to come before finish, or the caller never receives this intent.
                setResult(RESULT_OK,intent);
                EventFilterActivity.this.finish();
            }
        });

        // Whole rows are the tap targets, not just the checkboxes; this activity's onClick flips
        // the matching box.
        eventAlertLayout.setOnClickListener(this);
        eventFulltimeLayout.setOnClickListener(this);
        eventHandlerLayout.setOnClickListener(this);
        eventFavoriteLayout.setOnClickListener(this);
        eventFavoriteNotLayout.setOnClickListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Runs on every stop, including back-button exits where no dialog was ever shown.
        DialogUtil.hideProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: each row flips its own checkbox, and ids not listed fall through
        // with no effect.
        switch (v.getId()){
            case R.id.eventAlertLayout:
                if(alertCheckBox.isChecked()){
                    alertCheckBox.setChecked(false);
                }else{
                    alertCheckBox.setChecked(true);
                }
                break;
            case R.id.eventFulltimeLayout:
                if(fulltimeCheckBox.isChecked()){
                    fulltimeCheckBox.setChecked(false);
                }else{
                    fulltimeCheckBox.setChecked(true);
                }
                break;
            case R.id.eventHandlerLayout:
                if(handlerCheckBox.isChecked()){
                    handlerCheckBox.setChecked(false);
                }else{
                    handlerCheckBox.setChecked(true);
                }
                break;
            // For file types other than 1, tapping the favorite row always clears the not-favorite
            // box, whichever way favorite flips. For type 1 the two boxes toggle independently.
            case R.id.eventFavoriteLayout:
                if(favoriteCheckBox.isChecked()){
                    favoriteCheckBox.setChecked(false);
                    if(fileType != 1) {
                        favoriteNotCheckBox.setChecked(false);
                    }
                }else{
                    favoriteCheckBox.setChecked(true);
                    if(fileType != 1) {
                        favoriteNotCheckBox.setChecked(false);
                    }
                }
                break;
            case R.id.eventFavoriteNotLayout:
                if(favoriteNotCheckBox.isChecked()){
                    favoriteNotCheckBox.setChecked(false);
                }else{
                    favoriteNotCheckBox.setChecked(true);
                }
                break;
        }
    }
}
