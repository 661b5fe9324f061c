/*
 * Shows six fixed question-and-answer entries whose answers start hidden and open or close when
 * their row is tapped. onCreate parses all the answer texts from HTML string resources. The third
 * answer also goes through GameTagHandler, which turns text inside a custom game tag into a
 * GameSpan that opens AddDeviceStartActivity. Each arrow ImageView's enabled state doubles as the
 * open/closed flag: enabled means collapsed, and onClick reads and flips it together with the
 * answer's visibility. A launch extra equal to 2 opens the third entry at start.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelia.utils.LogUtil;

import org.xml.sax.XMLReader;

public class FAQActivity extends Activity implements View.OnClickListener
{
    /**
     * Enabled means the matching answer is collapsed and disabled means expanded; onClick relies
     * on this as its only record of state.
     */
    private ImageView itemArrow1;
    private ImageView itemArrow2;
    private ImageView itemArrow3;
    private ImageView itemArrow4;
    private ImageView itemArrow5;
    private ImageView itemArrow6;

    /**
     * Answer bodies, hidden until their row is tapped.
     */
    private TextView  itemContent1;
    private TextView  itemContent2;
    private TextView  itemContent3;
    private TextView  itemContent4;
    private TextView  itemContent5;
    private TextView  itemContent6;
    /**
     * Kept so that GameSpan can build its intent from this activity.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.faq_activity);
        this.context=this;

        Intent mintent = getIntent();
        // Defaults to 0 when absent; only the value 2 has any effect, further down.
        int intentData=mintent.getIntExtra("intent_flag",0);

        LinearLayout moreBackBtn = (LinearLayout)findViewById(R.id.moreBackLayout);
        moreBackBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FAQActivity.this.finish();
            }
        });

        RelativeLayout rlItem1 = (RelativeLayout) findViewById(R.id.rlItem);
        TextView itemTitle1 = (TextView)findViewById(R.id.faqItemTitle);
        itemArrow1 = (ImageView)findViewById(R.id.faqItemArrow);
        itemContent1 = (TextView)findViewById(R.id.faqItemContent);

        RelativeLayout rlItem2 = (RelativeLayout) findViewById(R.id.rlItem2);
        TextView itemTitle2 = (TextView)findViewById(R.id.faqItemTitle2);
        itemArrow2 = (ImageView)findViewById(R.id.faqItemArrow2);
        itemContent2 = (TextView)findViewById(R.id.faqItemContent2);

        RelativeLayout rlItem3 = (RelativeLayout) findViewById(R.id.rlItem3);
        TextView itemTitle3 = (TextView)findViewById(R.id.faqItemTitle3);
        itemArrow3 = (ImageView)findViewById(R.id.faqItemArrow3);
        itemContent3 = (TextView)findViewById(R.id.faqItemContent3);

        RelativeLayout rlItem4 = (RelativeLayout) findViewById(R.id.rlItem4);
        TextView itemTitle4 = (TextView)findViewById(R.id.faqItemTitle4);
        itemArrow4 = (ImageView)findViewById(R.id.faqItemArrow4);
        itemContent4 = (TextView)findViewById(R.id.faqItemContent4);

        RelativeLayout rlItem5 = (RelativeLayout) findViewById(R.id.rlItem5);
        TextView itemTitle5 = (TextView)findViewById(R.id.faqItemTitle5);
        itemArrow5 = (ImageView)findViewById(R.id.faqItemArrow5);
        itemContent5 = (TextView)findViewById(R.id.faqItemContent5);

        RelativeLayout rlItem6 = (RelativeLayout) findViewById(R.id.rlItem6);
        TextView itemTitle6 = (TextView)findViewById(R.id.faqItemTitle6);
        itemArrow6 = (ImageView)findViewById(R.id.faqItemArrow6);
        itemContent6= (TextView)findViewById(R.id.faqItemContent6);

        // All answers start collapsed, which matches the arrows being enabled further down.
        itemContent1.setVisibility(View.GONE);
        itemContent2.setVisibility(View.GONE);
        itemContent3.setVisibility(View.GONE);
        itemContent4.setVisibility(View.GONE);
        itemContent5.setVisibility(View.GONE);
        itemContent6.setVisibility(View.GONE);
        String faq_item_content_1=getResources().getText(R.string.fqa_item_content_1).toString();
        itemContent1.setText(Html.fromHtml(faq_item_content_1));
        String faq_item_content_2=getResources().getText(R.string.fqa_item_content_2).toString();
        itemContent2.setText(Html.fromHtml(faq_item_content_2));
        String faq_item_content_3=getResources().getText(R.string.fqa_item_content_3).toString();
        // Only the third answer gets the tag handler. With no handler, Html.fromHtml ignores the
        // unknown game tag and no clickable span is created.
        itemContent3.setText(Html.fromHtml(faq_item_content_3, null, new GameTagHandler()));
        itemContent3.setClickable(true);
        // LinkMovementMethod is what passes taps on the ClickableSpan to GameSpan.onClick; setting
        // the text alone does not make the span respond.
        itemContent3.setMovementMethod(LinkMovementMethod.getInstance());

        String faq_item_content_4=getResources().getText(R.string.fqa_item_content_4).toString();
        itemContent4.setText(Html.fromHtml(faq_item_content_4));
        String faq_item_content_5=getResources().getText(R.string.fqa_item_content_5).toString();
        itemContent5.setText(Html.fromHtml(faq_item_content_5));
        String faq_item_content_6=getResources().getText(R.string.fqa_item_content_6).toString();
        itemContent6.setText(Html.fromHtml(faq_item_content_6));


        rlItem1.setOnClickListener(this);
        rlItem2.setOnClickListener(this);
        rlItem3.setOnClickListener(this);
        rlItem4.setOnClickListener(this);
        rlItem5.setOnClickListener(this);
        rlItem6.setOnClickListener(this);

        itemArrow1.setEnabled(true);
        itemArrow2.setEnabled(true);
        itemArrow3.setEnabled(true);
        itemArrow4.setEnabled(true);
        itemArrow5.setEnabled(true);
        itemArrow6.setEnabled(true);

        // Opens the third entry the same way a tap would, by disabling its arrow and showing its
        // answer. Keeping both in step means the next tap collapses it.
        if(intentData==2){
            itemArrow3.setEnabled(false);
            itemContent3.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view)
    {
        // Every case flips the same pair, the arrow's enabled flag and the answer's visibility.
        // Changing one without the other would make the next tap go the wrong way.
        switch (view.getId())
        {
            case R.id.rlItem:
                if (itemArrow1.isEnabled())
                {
                    itemArrow1.setEnabled(false);
                    itemContent1.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemArrow1.setEnabled(true);
                    itemContent1.setVisibility(View.GONE);
                }
                break;

            case R.id.rlItem2:
                if (itemArrow2.isEnabled())
                {
                    itemArrow2.setEnabled(false);
                    itemContent2.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemContent2.setVisibility(View.GONE);
                    itemArrow2.setEnabled(true);
                }
                break;

            case R.id.rlItem3:
                if (itemArrow3.isEnabled())
                {
                    itemArrow3.setEnabled(false);
                    itemContent3.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemContent3.setVisibility(View.GONE);
                    itemArrow3.setEnabled(true);
                }
                break;

            case R.id.rlItem4:
                if (itemArrow4.isEnabled())
                {
                    itemArrow4.setEnabled(false);
                    itemContent4.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemContent4.setVisibility(View.GONE);
                    itemArrow4.setEnabled(true);
                }
                break;

            case R.id.rlItem5:
                if (itemArrow5.isEnabled())
                {
                    itemArrow5.setEnabled(false);
                    itemContent5.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemContent5.setVisibility(View.GONE);
                    itemArrow5.setEnabled(true);
                }
                break;

            case R.id.rlItem6:
                if (itemArrow6.isEnabled())
                {
                    itemArrow6.setEnabled(false);
                    itemContent6.setVisibility(View.VISIBLE);
                }
                else
                {
                    itemContent6.setVisibility(View.GONE);
                    itemArrow6.setEnabled(true);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Click target for text inside the game tag. It opens AddDeviceStartActivity with an empty
     * intent_uid extra, and as an inner class it reaches this activity's context and
     * startActivity.
     */
    public class GameSpan extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View widget) {
            LogUtil.d("===========GameSpan============");

            Intent mintent = new Intent().setClass(context,AddDeviceStartActivity.class);
            mintent.putExtra("intent_uid","");
            FAQActivity.this.startActivity(mintent);

        }

    }

    /**
     * The opening game tag records the current length of the text built so far, and the closing
     * tag spans from that offset to the new length. For example, with "Tap <game>here</game>" the
     * start is 4 and the end is 8, so the span covers "here". A nested opening tag would overwrite
     * the stored start.
     */
    public class GameTagHandler implements Html.TagHandler {
        private int startOffset = 0;
        private int endOffset = 0;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Tags other than game are left alone, and the match ignores case.
            if (tag.toLowerCase().equals("game")) {
                if (opening) {
                    startGame(tag, output, xmlReader);
                } else {
                    endGame(tag, output, xmlReader);
                }
            }

        }

        public void startGame(String tag, Editable output, XMLReader xmlReader) {
            startOffset = output.length();
        }

        public void endGame(String tag, Editable output, XMLReader xmlReader) {
            endOffset = output.length();
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at either
            // edge. A closing tag with no earlier opening tag reuses the last stored start, or 0.
            output.setSpan(new GameSpan(), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
    }
}
