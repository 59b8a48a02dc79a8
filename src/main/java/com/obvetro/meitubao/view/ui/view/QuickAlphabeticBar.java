/*
 * Draws a vertical A–Z plus "#" index strip beside a ListView and jumps the list to the touched
 * letter. The host must assign rootLayout, selectedLetterView, listView (via setListView), an
 * index map (via setAlphaIndexer) and set enabled before touches do anything. On the first handled
 * touch, setHeight builds a round indicator sized to one letter slot. After that, each down or
 * move maps the touch y to a slot, resolves it to a list position, scrolls there and shows the
 * letter for 1.5 s. On up, the indicator slides to the chosen slot and the label there is
 * recolored.
 */
package com.obvetro.meitubao.view.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class QuickAlphabeticBar extends ImageButton {

	/**
	 * Kept so setHeight can create the indicator ImageView after construction.
	 */
	public Context context;
	public ListView listView;
	public LinearLayout selectedLetterLayout;
	public RelativeLayout rootLayout;
	public ImageView indicatorView;
	/**
	 * Fill color for the oval indicator; it is read only once, when setHeight builds the drawable,
	 * so later changes do not show.
	 */
	public int indicatorColor;
	/**
	 * Per-slot labels looked up by getLetterView for their top offsets; they are only read, so the
	 * host must assign them before the indicator animates.
	 */
	public TextView poundLabel;
	public TextView letterALabel;
	public TextView letterBLabel;
	public TextView letterCLabel;
	public TextView letterDLabel;
	public TextView letterELabel;
	public TextView letterFLabel;
	public TextView letterGLabel;
	public TextView letterHLabel;
	public TextView letterILabel;
	public TextView letterJLabel;
	public TextView letterKLabel;
	public TextView letterLLabel;
	public TextView letterMLabel;
	public TextView letterNLabel;
	public TextView letterOLabel;
	public TextView letterPLabel;
	public TextView letterQLabel;
	public TextView letterRLabel;
	public TextView letterSLabel;
	public TextView letterTLabel;
	public TextView letterULabel;
	public TextView letterVLabel;
	public TextView letterWLabel;
	public TextView letterXLabel;
	public TextView letterYLabel;
	public TextView letterZLabel;
	/**
	 * Floating label that shows the touched letter; hideHandler sets it to GONE after a delay.
	 */
	public TextView selectedLetterView;
	/**
	 * Optional; when null, the label recolor after a finger lift is skipped.
	 */
	public Handler pressHandler;
	/**
	 * Slot order along the strip; index 26 is "#", which matches the 26 branches in getLetterView
	 * and setPressedTextColor.
	 */
	public String[] letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z","#" };
	/**
	 * Maps section keys to adapter positions (not counting header views); replaced as a whole by
	 * setAlphaIndexer.
	 */
	public HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	/**
	 * Slot of the last resolved touch; the indicator animates relative to it.
	 */
	public int currentIndex = 0;
	/**
	 * -1 when the touched letter had its own entry; otherwise compareToIgnoreCase of the fallback
	 * key against "a", e.g. fallback "c" gives 2, the slot of C.
	 */
	public int subIndex;
	/**
	 * Slot where the indicator came to rest after the last finger lift; animations start from its
	 * label's top.
	 */
	public int previousIndex;
	/**
	 * Touch handling stays off until both this and listReady are true.
	 */
	public boolean enabled = false;
	public boolean listReady = false;
	public boolean isShowing = false;
	public LetterHideHandler hideHandler;
	/**
	 * Strip height in pixels captured once in setHeight; it divides into letters.length equal
	 * touch slots.
	 */
	public float totalHeight;

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		hideHandler = new LetterHideHandler(this);
	}

	/**
	 * Maps a slot index to its label, with 0–25 for A–Z; 26 and any out-of-range value fall back
	 * to the "#" label.
	 */
	public final TextView getLetterView(int i) {
		if (i == 26)
			return this.poundLabel;
		else if (i == 0)
			return this.letterALabel;
		else if (i == 1)
			return this.letterBLabel;
		else if (i == 2)
			return this.letterCLabel;
		else if (i == 3)
			return this.letterDLabel;
		else if (i == 4)
			return this.letterELabel;
		else if (i == 5)
			return this.letterFLabel;
		else if (i == 6)
			return this.letterGLabel;
		else if (i == 7)
			return this.letterHLabel;
		else if (i == 8)
			return this.letterILabel;
		else if (i == 9)
			return this.letterJLabel;
		else if (i == 10)
			return this.letterKLabel;
		else if (i == 11)
			return this.letterLLabel;
		else if (i == 12)
			return this.letterMLabel;
		else if (i == 13)
			return this.letterNLabel;
		else if (i == 14)
			return this.letterOLabel;
		else if (i == 15)
			return this.letterPLabel;
		else if (i == 16)
			return this.letterQLabel;
		else if (i == 17)
			return this.letterRLabel;
		else if (i == 18)
			return this.letterSLabel;
		else if (i == 19)
			return this.letterTLabel;
		else if (i == 20)
			return this.letterULabel;
		else if (i == 21)
			return this.letterVLabel;
		else if (i == 22)
			return this.letterWLabel;
		else if (i == 23)
			return this.letterXLabel;
		else if (i == 24)
			return this.letterYLabel;
		else if (i == 25)
			return this.letterZLabel;
		return this.poundLabel;
	}

	/**
	 * Gives every label the same default color so that only the slot set later by
	 * setPressedTextColor stands out.
	 */
	public void resetLetterColors() {
		((TextView) rootLayout.findViewById(R.id.v_pound)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_a)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_b)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_c)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_d)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_e)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_f)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_g)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_h)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_i)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_j)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_k)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_l)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_m)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_n)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_o)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_p)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_q)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_r)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_s)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_t)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_u)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_v)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_w)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_x)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_y)).setTextColor(-6710887);
		((TextView) rootLayout.findViewById(R.id.v_z)).setTextColor(-6710887);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Locks on the same literal as setAlphaIndexer, so the map cannot be swapped while a touch
		// is reading it.
		synchronized ("alphaIndexer") {
			if ((listReady) && (enabled)) {

				// Only the first call does any work, because setHeight returns once
				// selectedLetterLayout is set; that call builds the indicator from the measured
				// height.
				setHeight(getHeight());

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					resetLetterColors();
					float y = event.getY();
					if (y < 0)
						y = 0;
					// Equal-height slots: with totalHeight 540 each slot is 540/27 = 20 px, so y =
					// 45 gives i = 2 ("C"); touches below the strip give i ≥ 27 and are ignored.
					int i = (int) (y / (this.totalHeight / this.letters.length));
					if (i < letters.length) {
						String skey = letters[i];
						// The starting candidate for the nearest-key search; the first real key
						// that is strictly closer replaces it.
						String tmpKey = "0";
						if (alphaIndexer.containsKey(skey)) {
							this.currentIndex = i;
							this.subIndex = -1;
						} else {
							// no entry for this letter: fall back to the closest indexed key
							for (String s : alphaIndexer.keySet()) {
								int tmpi1 = 0;
								int tmpi2 = 0;
								// For "#", keys are measured against "z", so the search lands on
								// the key nearest the end of the alphabet.
								if (skey.equals("#")) {
									tmpi1 = Math.abs(s.compareToIgnoreCase("z"));
									tmpi2 = Math.abs(tmpKey.compareToIgnoreCase("z"));
								} else {
									tmpi1 = Math.abs(s.compareToIgnoreCase(skey));
									tmpi2 = Math.abs(tmpKey.compareToIgnoreCase(skey));
								}
								// Keeps the key with the smallest case-insensitive distance. For
								// example, for skey "b", "0" scores |48−98| = 50 and "c" scores 1,
								// so "c" wins; on equal distance the key seen first in HashMap
								// order stays.
								if (tmpi1 < tmpi2) {
									tmpKey = s;
									this.currentIndex = i;
									this.subIndex = s.compareToIgnoreCase("a");
								}
							}
							skey = tmpKey;
						}

						Integer position = alphaIndexer.get(skey);
						// If nothing in the map resolved the slot, the break leaves the switch and
						// skips the scroll, the label and the animation.
						if (position == null)
							break;
						// Map positions do not count header rows, so the header count is added
						// before selecting.
						if (this.listView.getHeaderViewsCount() > 0) {
							this.listView.setSelectionFromTop(position + this.listView.getHeaderViewsCount(), -1);
						} else {
							this.listView.setSelectionFromTop(position, -1);
						}

						this.selectedLetterView.setText(letters[i]);
						this.selectedLetterView.setVisibility(TextView.VISIBLE);
						// Restarts the 1.5 s hide timer, so the label stays up while the finger
						// keeps moving.
						this.hideHandler.removeMessages(0);
						this.hideHandler.sendEmptyMessageDelayed(0, 1500L);
					}

					// On first contact with a fallback letter, the indicator slides from its
					// resting slot to the touched slot.
					if (action == MotionEvent.ACTION_DOWN) {
						if (this.subIndex != -1) {
							Animation ani = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
									TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.ABSOLUTE, getLetterView(this.previousIndex).getTop(),
									TranslateAnimation.ABSOLUTE, getLetterView(this.currentIndex).getTop());
							ani.setDuration(100);
							ani.setRepeatCount(0);
							ani.setFillAfter(true);
							indicatorView.startAnimation(ani);
						}
					}
					break;
				case MotionEvent.ACTION_UP: {
					if (this.pressHandler != null) {
						// Delays the highlight by 200 ms; the highlighted slot is the fallback
						// letter's slot when one was used, otherwise the touched slot.
						this.pressHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								QuickAlphabeticBar.this.setPressedTextColor(
								QuickAlphabeticBar.this.subIndex == -1 ? QuickAlphabeticBar.this.currentIndex
										: QuickAlphabeticBar.this.subIndex);
							}
						}, 200L);
					}
					// For a fallback, the indicator moves on from the touched slot to the slot of
					// the letter actually used; otherwise it moves from the last resting slot to
					// the touched one.
					if (subIndex !=-1){
						Animation ani = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.ABSOLUTE, 
								getLetterView(this.currentIndex).getTop(),
								TranslateAnimation.ABSOLUTE, getLetterView(this.subIndex).getTop());
						ani.setDuration(100);
						ani.setRepeatCount(0);
						ani.setFillAfter(true);
						indicatorView.startAnimation(ani);
					} else {
						Animation ani = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.ABSOLUTE, 
								getLetterView(this.previousIndex).getTop(),
								TranslateAnimation.ABSOLUTE, getLetterView(this.currentIndex).getTop());
						ani.setDuration(200);
						ani.setRepeatCount(0);
						ani.setFillAfter(true);
						indicatorView.startAnimation(ani);
					}
					// Records where the indicator now rests, so the next gesture animates from
					// there.
					this.previousIndex = (subIndex == -1?currentIndex:subIndex);
					break;
				}
				}
			}
			return super.onTouchEvent(event);
		}
	}

	public void setAlphaIndexer(HashMap<String, Integer> indexer) {
		synchronized ("alphaIndexer") {
			this.alphaIndexer = indexer;
		}
	}

	/**
	 * Runs only once, because selectedLetterLayout acts as the built flag. It needs rootLayout to
	 * contain ll_showSelectedLetter. The oval side is height/27 + 1.5 truncated, e.g. 540 px gives
	 * 21 px.
	 */
	public void setHeight(float height) {
		if (selectedLetterLayout != null)
			return;
		this.totalHeight = height;
		selectedLetterLayout = (LinearLayout) this.rootLayout.findViewById(R.id.ll_showSelectedLetter);
		indicatorView = new ImageView(this.context);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		int size = (int)(height/letters.length + 1.5);
		drawable.setSize(size, size);
		drawable.setColor(indicatorColor);
		AppUtils.setViewBackground(indicatorView, drawable);
		LinearLayout.LayoutParams seekLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		seekLayoutParams.topMargin = 0;
		this.selectedLetterLayout.addView(indicatorView, seekLayoutParams);
		// Highlights the starting slot once the indicator exists.
		setPressedTextColor(this.currentIndex);
	}

	public void setListView(ListView list) {
		this.listReady = true;
		this.listView = list;
	}

	@Override
	public void setPressed(boolean pressed) {
		// Ignores a press handed down while the parent is already pressed, so the strip only shows
		// as pressed from its own touches.
		if ((pressed) && (((View) getParent()).isPressed()))
			return;
		super.setPressed(pressed);
	}

	/**
	 * Recolors only the label at slot i (26 for "#"); other values leave every label unchanged.
	 */
	public void setPressedTextColor(int i) {
		int color = -1;
		if (i == 26) {
			((TextView) rootLayout.findViewById(R.id.v_pound)).setTextColor(color);
		} else if (i == 0) {
			((TextView) rootLayout.findViewById(R.id.v_a)).setTextColor(color);
		} else if (i == 1) {
			((TextView) rootLayout.findViewById(R.id.v_b)).setTextColor(color);
		} else if (i == 2) {
			((TextView) rootLayout.findViewById(R.id.v_c)).setTextColor(color);
		} else if (i == 3) {
			((TextView) rootLayout.findViewById(R.id.v_d)).setTextColor(color);
		} else if (i == 4) {
			((TextView) rootLayout.findViewById(R.id.v_e)).setTextColor(color);
		} else if (i == 5) {
			((TextView) rootLayout.findViewById(R.id.v_f)).setTextColor(color);
		} else if (i == 6) {
			((TextView) rootLayout.findViewById(R.id.v_g)).setTextColor(color);
		} else if (i == 7) {
			((TextView) rootLayout.findViewById(R.id.v_h)).setTextColor(color);
		} else if (i == 8) {
			((TextView) rootLayout.findViewById(R.id.v_i)).setTextColor(color);
		} else if (i == 9) {
			((TextView) rootLayout.findViewById(R.id.v_j)).setTextColor(color);
		} else if (i == 10) {
			((TextView) rootLayout.findViewById(R.id.v_k)).setTextColor(color);
		} else if (i == 11) {
			((TextView) rootLayout.findViewById(R.id.v_l)).setTextColor(color);
		} else if (i == 12) {
			((TextView) rootLayout.findViewById(R.id.v_m)).setTextColor(color);
		} else if (i == 13) {
			((TextView) rootLayout.findViewById(R.id.v_n)).setTextColor(color);
		} else if (i == 14) {
			((TextView) rootLayout.findViewById(R.id.v_o)).setTextColor(color);
		} else if (i == 15) {
			((TextView) rootLayout.findViewById(R.id.v_p)).setTextColor(color);
		} else if (i == 16) {
			((TextView) rootLayout.findViewById(R.id.v_q)).setTextColor(color);
		} else if (i == 17) {
			((TextView) rootLayout.findViewById(R.id.v_r)).setTextColor(color);
		} else if (i == 18) {
			((TextView) rootLayout.findViewById(R.id.v_s)).setTextColor(color);
		} else if (i == 19) {
			((TextView) rootLayout.findViewById(R.id.v_t)).setTextColor(color);
		} else if (i == 20) {
			((TextView) rootLayout.findViewById(R.id.v_u)).setTextColor(color);
		} else if (i == 21) {
			((TextView) rootLayout.findViewById(R.id.v_v)).setTextColor(color);
		} else if (i == 22) {
			((TextView) rootLayout.findViewById(R.id.v_w)).setTextColor(color);
		} else if (i == 23) {
			((TextView) rootLayout.findViewById(R.id.v_x)).setTextColor(color);
		} else if (i == 24) {
			((TextView) rootLayout.findViewById(R.id.v_y)).setTextColor(color);
		} else if (i == 25) {
			((TextView) rootLayout.findViewById(R.id.v_z)).setTextColor(color);
		}
	}

	/**
	 * Holds the bar through a WeakReference, so a pending hide message does not keep a discarded
	 * view alive.
	 */
	public static class LetterHideHandler extends Handler {
		public WeakReference<QuickAlphabeticBar> barRef;

		public LetterHideHandler(QuickAlphabeticBar instance) {
			barRef = new WeakReference<>(instance);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			QuickAlphabeticBar instance = barRef.get();
			if (instance == null)
				return;
			// Hides the floating letter when the delayed message 0 from onTouchEvent arrives.
			instance.selectedLetterView.setVisibility(TextView.GONE);
		}
	}

}
