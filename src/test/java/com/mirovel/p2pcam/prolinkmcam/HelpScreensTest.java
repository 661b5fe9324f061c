/*
 * Exercises the help screens reached from the camera list's slide menu: two FAQ screens, the
 * support text and About. Each test starts from a fresh camera list built in setUp. The FAQ test
 * expands an answer and taps the link inside it, which must open the add-camera start screen with
 * an empty UID. The same link is then checked in the list-based FAQ screen opened with flag 2. The
 * About part counts logo taps: a stored boolean preference turns developer mode on at the fifth
 * tap and off again after five more.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.P2PCam264.DELUX.AboutActivity;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvevik.MySharedPreferenceUtil;

/** The FAQ screens, the support text and About, from the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    /**
     * The camera list, rebuilt before each test so every menu button starts from the same state.
     */
    private NewMultiViewHanlerActivity list;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        list = AppTestSupport.startCameraList();
    }

    @Test
    public void theFaqAnswerOnResettingLinksToAddingTheCameraAgain() {
        list.findViewById(R.id.btnFQA).performClick();
        Activity faq = AppTestSupport.startNext(list, FAQActivity.class);
        TextView answer = faq.findViewById(R.id.faqItemContent3);
        // The answer starts collapsed, and tapping its row shows it.
        assertEquals(View.GONE, answer.getVisibility());
        faq.findViewById(R.id.rlItem3).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        tapLink(answer);
        // The link starts the add-device screen with "intent_uid" set to an empty string rather
        // than left out.
        assertEquals("", AppTestSupport.startNext(faq, AddDeviceStartActivity.class).getIntent().getStringExtra("intent_uid"));

        // The same answer in the other FAQ screen, opened at it as the recording settings open theirs.
        Activity fqa = Robolectric.buildActivity(FqaActivity.class,
                new Intent(list, FqaActivity.class).putExtra("intent_flag", 2)).setup().get();
        ListView items = fqa.findViewById(R.id.fqaListview);
        // Row 2 of the list holds the same resetting answer, and its content view carries the
        // link.
        tapLink((TextView) items.getAdapter().getView(2, null, items).findViewById(R.id.fqaItemContent));
        // Here startNext only checks that the add-device screen was started.
        AppTestSupport.startNext(fqa, AddDeviceStartActivity.class);
    }

    @Test
    public void supportAndAboutShowTheirTextsAndFiveQuickLogoTapsSwitchTheDebugLog() {
        list.findViewById(R.id.btnEvent).performClick();
        Activity support = AppTestSupport.startNext(list, MemuSupportActivity.class);
        String text = ((TextView) support.findViewById(R.id.faqAzContent)).getText().toString();
        assertTrue(text.startsWith("For help, open the FAQ in the app menu.\n"));

        list.findViewById(R.id.btnAbout).performClick();
        Activity about = AppTestSupport.startNext(list, AboutActivity.class);
        // About shows the app version and the IOTC library version as plain text.
        assertEquals("1.2.6.002", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("1.16.2.0", ((TextView) about.findViewById(R.id.tvIOTC)).getText().toString());
        View logo = about.findViewById(R.id.about_icon);
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        // Four taps are not enough, so the preference stays false.
        assertFalse(MySharedPreferenceUtil.getBoolean(about, "pref_develop_mode", false));
        logo.performClick();
        // The fifth tap writes true and shows the mode text.
        assertTrue(MySharedPreferenceUtil.getBoolean(about, "pref_develop_mode", false));
        assertEquals(about.getString(R.string.about_mode), ((TextView) about.findViewById(R.id.about_mode)).getText().toString());
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        // Five more taps switch it back, so turning the mode off also takes five taps.
        assertFalse(MySharedPreferenceUtil.getBoolean(about, "pref_develop_mode", false));
    }

    /** Touches the middle of the first link in the text, as a finger would. */
    private static void tapLink(TextView view) {
        // A view with no window gets no layout. It is measured at exactly 480 pixels wide with
        // free height and then laid out, so getLayout has a value that maps text offsets to
        // pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 480, view.getMeasuredHeight());
        Spanned text = (Spanned) view.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // The middle offset falls inside the link; for example, a span from 10 to 20 gives offset
        // 15.
        int offset = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout coordinates exclude padding, so the total padding is added to reach view
        // coordinates.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event at the same point, 50 ms after the down, completes the tap that fires the
        // link.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
