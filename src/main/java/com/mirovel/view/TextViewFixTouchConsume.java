/*
 * A TextView whose links are handled by its movement method, while the view itself stays
 * unfocusable and still gets ordinary TextView touch handling. On each touch it detaches the
 * method, feeds it the event directly, then passes the event to TextView, then reattaches the
 * method and clears focusability. Detaching first means super.onTouchEvent does not hand the same
 * event to the method again. CustomLinkMovementMethod, a shared singleton, finds the ClickableSpan
 * under the finger, selects it on DOWN, fires it on UP, and sets touchConsumed on this view.
 */
package com.mirovel.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {

	boolean consumeTouch = true;
	/**
	 * Set to true by CustomLinkMovementMethod when a DOWN or UP lands on a link.
	 */
	boolean touchConsumed;
	/**
	 * Records whether the last DOWN hit a link; the next UP then counts as handled without
	 * reaching the method.
	 */
	private boolean firedOnPress;

	public TextViewFixTouchConsume(final Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean res;

		if (getMovementMethod() == null) {
			res = super.onTouchEvent(event);
		} else {
			MovementMethod method = getMovementMethod();
			setMovementMethod(null);
			// Trace: a DOWN on a link returns true, so firedOnPress becomes true and the span
			// fires at once. The real UP then short-circuits to true. A DOWN off any link sets
			// firedOnPress to false, so the UP goes to the method normally. The text must be a
			// Spannable or this cast throws.
			res = (firedOnPress && event.getAction() == MotionEvent.ACTION_UP)
					|| method.onTouchEvent(this, (Spannable) getText(), event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				firedOnPress = res;
			}
			if (res && event.getAction() == MotionEvent.ACTION_DOWN) {
				// When DOWN lands on a link, an UP is also fed to the method so the link fires on
				// press; the action is then restored for super, and the real UP is not fed again.
				event.setAction(MotionEvent.ACTION_UP);
				res = method.onTouchEvent(this, (Spannable) getText(), event);
				event.setAction(MotionEvent.ACTION_DOWN);
			}
			boolean tmp = super.onTouchEvent(event);
			setMovementMethod(method);
			// Focusability is cleared after every touch that had a method, because reattaching a
			// movement method can make the view focusable again.
			setFocusable(false);
			// The touch counts as handled if either the method or TextView handled it.
			res = res || tmp;
		}

		return res;
	}

	@Override
	public boolean hasFocusable() {
		// Reporting no focusable content keeps a containing list row from treating this view as
		// focusable content.
		return false;
	}

	/**
	 * A link touched up fires its span and then the text-click listener, if one is set.
	 */
	public static class CustomLinkMovementMethod extends LinkMovementMethod {

		/**
		 * Lazily created and shared. A listener set through getInstance applies to every view that
		 * uses this instance.
		 */
		static CustomLinkMovementMethod instance;

		private TextClickedListener textClickedListener;

		public interface TextClickedListener {
			void onTextClicked();
		}

		public static CustomLinkMovementMethod getInstance() {
			if (instance == null) {
				instance = new CustomLinkMovementMethod();
			}

			return instance;
		}

		public void setOnTextClickListener(TextClickedListener listener) {
			textClickedListener = listener;
		}

		@Override
		public boolean onTouchEvent(final TextView widget,
				final Spannable buffer, final MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				// Converts the touch point into layout coordinates. Example: x 50 with left
				// padding 10 and scrollX 0 gives 40.
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// If several spans sit at this offset, only the first one returned is used.
				ClickableSpan[] link = buffer.getSpans(off, off,
						ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
						if (textClickedListener != null) {
							textClickedListener.onTextClicked();
						}
					} else if (action == MotionEvent.ACTION_DOWN) {
						// Selects the link's whole range while it is pressed, so it shows
						// highlighted until UP.
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}

					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).touchConsumed = true;
					}

					return true;
				} else {
					// Off any link, the selection is cleared and Touch still handles scrolling,
					// but false is returned so the touch is not reported as handled.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}

			}

			// Other actions, such as MOVE or CANCEL, go only to Touch, and its result is returned.
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}
