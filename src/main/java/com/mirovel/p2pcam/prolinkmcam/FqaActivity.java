/*
 * Shows six FAQ titles in a ListView whose answers expand inline with an animation. onCreate
 * builds FaqItem objects, each holding a title and an expanded flag. An item click flips that
 * flag, records clickPosition and calls notifyDataSetChanged. FaqAdapter.getView then shows or
 * hides each row's content and animates only the row at clickPosition. Answer text is loaded from
 * string resources inside getView, only while a row is expanded. The third answer makes its
 * game-tagged text clickable through CustomLinkMovementMethod, which opens AddDeviceStartActivity.
 * An intent_flag extra picks one entry to open at launch, and ToDBC and StringFilter are
 * standalone string helpers.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovel.view.TextViewFixTouchConsume.CustomLinkMovementMethod;
import com.mirovel.util.ViewExpandAnimation;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class FqaActivity extends Activity {

    private ListView listView;
    private FaqAdapter adapter;
    /**
     * Backing data for FaqAdapter; the expanded flag in each entry alone decides whether a row
     * shows its answer.
     */
    private ArrayList<FaqItem> items;
    private Context context;
    /**
     * Position of the last tapped row, or -1 before any tap. getView animates only this row, and
     * the value stays set through later rebinds.
     */
    public int clickPosition = -1;
    /**
     * List position to open at launch, or -1 for none. Because it indexes items directly, it must
     * be -1 or within 0 to 5.
     */
    private int intentFlag;

    public Boolean flag = false;
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fqa_main_activity);
        listView = (ListView) findViewById(R.id.fqaListview);
        LinearLayout moreBackBtn = (LinearLayout) findViewById(R.id.moreBackLayout);
        intentFlag = this.getIntent().getIntExtra("intent_flag", -1);
        context = this;
        items = new ArrayList<>();

        // The entries are added in order, and their positions 0 to 5 are what getView's switch
        // uses to pick the answer resource. Reordering them here means updating that switch too.
        FaqItem item1 = new FaqItem();
        item1.setTitle(getString(R.string.fqa_item_title_1));
        item1.setExpanded(false);
        items.add(item1);
        FaqItem item2 = new FaqItem();
        item2.setTitle(getString(R.string.fqa_item_title_2));
        item2.setExpanded(false);
        items.add(item2);
        FaqItem item3 = new FaqItem();
        item3.setTitle(getString(R.string.fqa_item_title_3));
        item3.setExpanded(false);
        items.add(item3);
        FaqItem item4 = new FaqItem();
        item4.setTitle(getString(R.string.fqa_item_title_4));
        item4.setExpanded(false);
        items.add(item4);
        FaqItem item5 = new FaqItem();
        item5.setTitle(getString(R.string.fqa_item_title_5));
        item5.setExpanded(false);
        items.add(item5);
        FaqItem item6 = new FaqItem();
        item6.setTitle(getString(R.string.fqa_item_title_6));
        item6.setExpanded(false);
        items.add(item6);

        // The adapter reads context in its constructor, so context has to be assigned before this
        // line.
        adapter = new FaqAdapter();
        listView.setAdapter(adapter);

        moreBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FqaActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickPosition = position;

                // Collapsing leaves the scroll position alone. Expanding also scrolls the row to
                // the top of the list so the answer opens in view.
                if (items.get(position).expanded) {
                    items.get(position).setExpanded(false);
                } else {
                    items.get(position).setExpanded(true);
                    listView.setSelectionFromTop(position,0);
                }
                // Rebinding the visible rows is how the changed flag reaches the views.
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // delivers item clicks.
                return false;
            }
        });

        // Opens the chosen entry without setting clickPosition, so it appears already expanded,
        // with no animation.
        if(intentFlag!=-1){
            items.get(intentFlag).setExpanded(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        this.started=false;
    }


    /**
     * Maps full-width characters to half-width ASCII. The ideographic space, 12288, becomes a
     * plain space. Code points 65281 to 65374 drop by 65248, so the full-width '！' at 65281
     * becomes 33, '!'. All other characters are kept, and a null input throws NullPointerException
     * from toCharArray.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();

        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {

                c[i] = (char) 32;

                continue;

            }



            if (c[i] > 65280&& c[i] < 65375) {

                c[i] = (char) (c[i] - 65248);

            }

        }

        return new String(c);

    }

    /**
     * Replacement runs before removal, and trim runs last, so spaces exposed by removed marks at
     * either end are dropped too. For example, "『 abc』" becomes " abc" and then "abc". A null
     * input throws.
     */
    public static String StringFilter(String str) {
        str = str.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!");//替换中文标号
        String regEx1="[『』]"; //清除掉特殊字符
        Pattern p1 = Pattern.compile(regEx1);
        Matcher m1 = p1.matcher(str);
        return m1.replaceAll("").trim();
    }

    /**
     * Title plus open flag for one row; expanded is read as a field directly because it has no
     * getter.
     */
    class FaqItem{
        String title;
        boolean expanded;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    class FaqAdapter extends BaseAdapter {

        private DisplayMetrics displayMetrics;

        public FaqAdapter(){
            // Display metrics are cached once and supply the width used to measure content that is
            // expanding.
            this.displayMetrics = context.getResources().getDisplayMetrics();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in the tag, so anything the branches below set
            // on a view must be set on every path, or a recycled row shows stale state.
            if (view == null) {
                view = View.inflate(FqaActivity.this,R.layout.fqa_listview_item,null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.title.setText(items.get(i).getTitle());

            // Collapsed row: the arrow is deselected and the content hidden. If this is the row
            // just tapped, the content is hidden when the collapse animation ends.
            if (!items.get(i).expanded) {
                viewHolder.arrow.setSelected(false);

                if(clickPosition == i && viewHolder.contentLayout.getVisibility() == View.VISIBLE) {
                    final LinearLayout animatedLayout = viewHolder.contentLayout;
                    ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(viewHolder.contentLayout, i);
                    viewExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!items.get(i).expanded) {
                                animatedLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    viewHolder.contentLayout.startAnimation(viewExpandAnimation);
                } else {
                    viewHolder.contentLayout.setVisibility(View.GONE);
                }
                items.get(i).setExpanded(false);

            } else {
                viewHolder.arrow.setSelected(true);
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                items.get(i).setExpanded(true);

                if(clickPosition == i) {
                    // The hidden content is measured at the screen width minus 10 dp. For example,
                    // 1080 px at density 3 gives 1080 − 30 = 1050 px. A height spec of 0 is
                    // UNSPECIFIED, so the content reports its full natural height.
                    int absW = (int) ((displayMetrics.widthPixels - 10 * displayMetrics.density));
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(absW, View.MeasureSpec.EXACTLY);
                    viewHolder.contentLayout.measure(widthSpec, 0);
                    LinearLayout.LayoutParams lpp = (LinearLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                    // A bottom margin of minus the measured height means the content takes up no
                    // net vertical space at the moment the animation starts.
                    lpp.bottomMargin = -viewHolder.contentLayout.getMeasuredHeight();
                    ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(viewHolder.contentLayout, i);
                    viewHolder.contentLayout.startAnimation(viewExpandAnimation);
                }

                // Answer text is set only while a row is expanded; a collapsed row keeps whatever
                // text its recycled view last held, hidden.
                switch (i){
                    case 0:
                        String faq_item_content_1=getResources().getText(R.string.fqa_item_content_1).toString();
                        viewHolder.content.setText(Html.fromHtml(faq_item_content_1));
                        break;
                    case 1:
                        String faq_item_content_2=getResources().getText(R.string.fqa_item_content_2).toString();
                        viewHolder.content.setText(Html.fromHtml(faq_item_content_2));
                        break;
                    // Third answer: the game tag becomes a span, and a listener on
                    // CustomLinkMovementMethod opens AddDeviceStartActivity with an empty
                    // intent_uid when the text is clicked. The listener is registered again each
                    // time this row binds.
                    case 2:
                        String faq_item_content_3=getResources().getText(R.string.fqa_item_content_3).toString();
                        viewHolder.content.setText(Html.fromHtml(faq_item_content_3,null,new GameTagHandler()));
                        viewHolder.content.setClickable(true);
                        CustomLinkMovementMethod customLinkMovementMethod = (CustomLinkMovementMethod) CustomLinkMovementMethod.getInstance();

                        customLinkMovementMethod.setOnTextClickListener(new CustomLinkMovementMethod.TextClickedListener() {
                            @Override
                            public void onTextClicked() {
                                Intent mintent = new Intent().setClass(context,AddDeviceStartActivity.class);
                                mintent.putExtra("intent_uid","");
                                FqaActivity.this.startActivity(mintent);
                            }
                        });
                        viewHolder.content.setMovementMethod(customLinkMovementMethod);
                        break;
                    case 3:
                        String faq_item_content_4=getResources().getText(R.string.fqa_item_content_4).toString();
                        viewHolder.content.setText(Html.fromHtml(faq_item_content_4));
                        break;
                    case 4:
                        String faq_item_content_5=getResources().getText(R.string.fqa_item_content_5).toString();
                        viewHolder.content.setText(Html.fromHtml(faq_item_content_5));
                        break;
                    case 5:
                        String faq_item_content_6=getResources().getText(R.string.fqa_item_content_6).toString();
                        viewHolder.content.setText(Html.fromHtml(faq_item_content_6));
                        break;
                    case 6:
                        String faq_item_content_7=getResources().getText(R.string.fqa_item_content_7).toString();
                        viewHolder.content.setText(Html.fromHtml(faq_item_content_7));
                        break;
                }
            }

            return view;
        }

        class ViewHolder
        {
            TextView title;
            ImageView arrow;
            TextView content;
            LinearLayout contentLayout;

            View itemView;

            /**
             * Looks up the four child views once for each inflated row.
             */
            public ViewHolder(View view){
                this.itemView = view;
                title = (TextView) itemView.findViewById(R.id.fqaItemTitle);
                arrow = (ImageView) itemView.findViewById(R.id.fqaItemArrow);
                content = (TextView) itemView.findViewById(R.id.fqaItemContent);
                contentLayout = (LinearLayout) itemView.findViewById(R.id.itemContentLayout);

            }

        }
    }

    /**
     * The opening game tag stores the current text length, and the closing tag spans from there to
     * the new length. Here the span's own onClick does nothing; the click action comes from the
     * listener set in getView.
     */
    public class GameTagHandler implements Html.TagHandler {
        private int startOffset = 0;
        private int endOffset = 0;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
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
            output.setSpan(new GameSpan(), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        private class GameSpan extends ClickableSpan implements View.OnClickListener {
            @Override
            public void onClick(View widget) {
            }
        }
    }
}
