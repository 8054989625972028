/*
 * Shows a calculator keypad inflated from calculator_layout and evaluates the typed expression
 * with exp4j. Each key handler edits the expression string str through addText, and txtRes shows
 * it inside horizScroll, which is kept scrolled to the right end. The C key removes the last
 * character, and a long press resets the expression to 0. In the pro version the equals key swaps
 * x for *, evaluates, formats to six decimals and trims trailing zeros, flashing the text red on
 * error. Otherwise equals opens the store page of the pro package.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;
import com.bravevio.easy.calendar.utils.StyleType;
import com.bravevio.easy.calendar.utils.Styles;

import java.util.Locale;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

/**
 * Describes the calculator view.
 */
public class CalculatorView extends LinearLayout {
	/**
	 * Main's activity when present, else the constructor's context; used for inflation, resources
	 * and window metrics.
	 */
	Context context;

	
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
			btnLeftBracket, btnRightBracket, btnEq, btnC, btnDot, btnDiv,
			btnMul, btnPlus, btnMin,btnMod,btnPow;
	private Button[] nums;
	private Button[] math_acts;

	/**
	 * The expression typed so far; null until the first key, which the helpers then treat as "0"
	 * or empty.
	 */
	private String str = null;

	private LinearLayout topLay;
	private HorizontalScrollView horizScroll;
	private LinearLayout topView;

	/**
	 * Added after str only in txtRes by addText; str itself holds just the expression.
	 */
	private static String SPACES = " ";

	/**
	 * Package id opened in the store when equals is pressed without the pro version.
	 */
	private static final String PRO_APP_PNAME = "com.bravevio.pro.easy.calendar";

	private TextView txtRes;

	public CalculatorView(Context context) {
		super(context);

		this.context = context;
		if (Main.getMain() != null) {
			this.context = Main.getMain();
		}

		// Order matters: setOnClicks and setBackgrounds use the buttons and arrays that create
		// fills in.
		create();
		setOnClicks();
		setBackgrounds();
	}

	private void create() {

		float d = getResources().getDisplayMetrics().density;

		topLay = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.calculator_layout, null);

		// determining width
		int width = (int) (350*d);
		// Caps the 350 dp width at 90% of the screen: at density 2 that is 700 px, and on a 720 px
		// screen the cap of 648 wins.
		int opScreenWidth = (int) (getScreenWidth() * 0.90);
		if (width > opScreenWidth) {
			width = opScreenWidth;
		}
		topLay.setMinimumWidth(width);
		addView(topLay);

		btn0 = (Button) topLay.findViewById(R.id.calculatorBtn0);
		btn1 = (Button) topLay.findViewById(R.id.calculatorBtn1);
		btn2 = (Button) topLay.findViewById(R.id.calculatorBtn2);
		btn3 = (Button) topLay.findViewById(R.id.calculatorBtn3);
		btn4 = (Button) topLay.findViewById(R.id.calculatorBtn4);
		btn5 = (Button) topLay.findViewById(R.id.calculatorBtn5);
		btn6 = (Button) topLay.findViewById(R.id.calculatorBtn6);
		btn7 = (Button) topLay.findViewById(R.id.calculatorBtn7);
		btn8 = (Button) topLay.findViewById(R.id.calculatorBtn8);
		btn9 = (Button) topLay.findViewById(R.id.calculatorBtn9);

		btnC = (Button) topLay.findViewById(R.id.calculatorBtnC);
		btnDot = (Button) topLay.findViewById(R.id.calculatorBtnDot);

		btnLeftBracket = (Button) topLay
				.findViewById(R.id.calculatorBtnLeftBracket);
		btnRightBracket = (Button) topLay
				.findViewById(R.id.calculatorBtnRightBracket);

		btnPlus = (Button) topLay.findViewById(R.id.calculatorBtnPlus);
		btnMin = (Button) topLay.findViewById(R.id.calculatorBtnMin);
		btnDiv = (Button) topLay.findViewById(R.id.calculatorBtnDiv);
		btnMul = (Button) topLay.findViewById(R.id.calculatorBtnMul);
		btnMod = (Button) topLay.findViewById(R.id.calculatorBtnMod);
		btnPow = (Button) topLay.findViewById(R.id.calculatorBtnPower);
		btnEq = (Button) topLay.findViewById(R.id.calculatorBtnEq);

		txtRes = (TextView) topLay.findViewById(R.id.calculatorTxtRes);
		horizScroll = (HorizontalScrollView) topLay
				.findViewById(R.id.calculatorHorizontalScrollView);
		topView = (LinearLayout) topLay.findViewById(R.id.calculatorTopView);

		nums = new Button[] { btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7,
				btn8, btn9 };

		math_acts = new Button[] { btnPlus, btnMin, btnDiv, btnMul ,btnMod,btnPow};

		txtRes.setMaxLines(1);

		// The free version starts with the upgrade text while str stays null, so the first key
		// press replaces it.
		if (!Main.isProVersion()) {
			txtRes.setText(Strings.get(context, StringsNames.Upgrade));
		}


	}

	public void setBackgrounds() {
		// Operators get the DayTitle colour; digits, equals, brackets, dot, C and the scroll area
		// get the Background colour.
		setBackgroundColor(context.getResources().getColor(R.color.WhiteSmoke));

		for (Button btn : nums) {
			DesignedButton.setStyledDrawable(
					btn,
					Styles.getColor(context, StyleType.Background),
					0,
					DesignedButton.STROKE | DesignedButton.CLICKABLE
							| DesignedButton.BUTTON,
					DesignedButton.ORIENTATION_TOP_BOTTOM);
		}

		for (Button btn : math_acts) {
			DesignedButton.setStyledDrawable(
					btn,
					Styles.getColor(context, StyleType.DayTitle),
					0,
					DesignedButton.STROKE | DesignedButton.CLICKABLE
							| DesignedButton.BUTTON,
					DesignedButton.ORIENTATION_TOP_BOTTOM);
		}
		
		

		DesignedButton.setStyledDrawable(
				btnEq,
				Styles.getColor(context, StyleType.Background),
				0,
				DesignedButton.STROKE | DesignedButton.CLICKABLE
						| DesignedButton.BUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton
				.setStyledDrawable(horizScroll, Styles.getColor(context,
						StyleType.Background), 0, DesignedButton.STROKE
						| DesignedButton.BUTTON,
						DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(
				btnLeftBracket,
				Styles.getColor(context, StyleType.Background),
				0,
				DesignedButton.STROKE | DesignedButton.CLICKABLE
						| DesignedButton.BUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(
				btnRightBracket,
				Styles.getColor(context, StyleType.Background),
				0,
				DesignedButton.STROKE | DesignedButton.CLICKABLE
						| DesignedButton.BUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(
				btnDot,
				Styles.getColor(context, StyleType.Background),
				0,
				DesignedButton.STROKE | DesignedButton.CLICKABLE
						| DesignedButton.BUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM);
		DesignedButton.setStyledDrawable(
				btnC,
				Styles.getColor(context, StyleType.Background),
				0,
				DesignedButton.STROKE | DesignedButton.CLICKABLE
						| DesignedButton.BUTTON,
				DesignedButton.ORIENTATION_TOP_BOTTOM);

	}

	/**
	 * replaceZero decides whether a lone "0" is dropped: from "0", "(" gives "(" while "." gives
	 * "0.". The width of topView is read before the text changes and written back after, so the
	 * row keeps its size while horizScroll scrolls to the end.
	 */
	private void addText(String text, boolean replaceZero) {
		int w = topView.getWidth();
		if (str == null) {
			str = "0";
		}
		if (str.equals("0") && replaceZero) {
			str = "";
		}
		str += text;
		txtRes.setText(str + SPACES);
		topView.getLayoutParams().width = w;
		horizScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}

	/**
	 * Digits always replace a lone "0", so no leading zero builds up: "0" then 7 gives "7". A null
	 * str starts from empty, not "0".
	 */
	private void addText(int text) {
		int w = topView.getWidth();
		if (str == null) {
			str = "";
		}
		else if (str.equals("0")) {
			str = "";
		}
		str += text;
		txtRes.setText(str + SPACES);
		topView.getLayoutParams().width = w;
		horizScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}

	private void setOnClicks() {

		for (int i = 0; i < nums.length; ++i) {
			// Copied into a final local so each listener appends its own digit.
			final int num = i;
			nums[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (txtRes != null) {
						addText(num);
					}
				}
			});
		}

		btnDot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (txtRes != null) {
					addText(".", false);
				}
			}
		});

		btnLeftBracket.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (txtRes != null) {
					addText("(", true);
				}
			}
		});

		btnRightBracket.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (txtRes != null) {
					addText(")", true);
				}
			}
		});

		btnPlus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (txtRes != null) {
					addText("+", false);
				}
			}
		});

		btnMin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (txtRes != null) {
					// Replaces a lone zero, so "0" then minus gives "-" as a leading sign.
					addText("-", true);
				}
			}
		});

		btnDiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (txtRes != null) {
					addText("/", false);
				}
			}
		});

		btnMul.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (txtRes != null) {
					// Shown as x; the equals handler turns it into * before evaluation.
					addText("x", false);
				}
			}
		});
		
		btnMod.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (txtRes != null) {
					addText("%", false);
				}
			}
		});
		
		btnPow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (txtRes != null) {
					addText("^", false);
				}
			}
		});

		btnC.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (str == null) {
					str = "0";
				}
				if (txtRes != null && str != null) {
					int w = topView.getWidth();
					// One character left becomes "0" rather than empty: "7" gives "0", while "12"
					// gives "1".
					if (str.length() == 1) {
						// to avoid crashing
						str = "0";
						txtRes.setText(str);
						topView.getLayoutParams().width = w;
					}
					else if (str.length() > 0) {
						str = str.substring(0, str.length() - 1);
						txtRes.setText(str);
						topView.getLayoutParams().width = w;
					}
					horizScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}
		});

		// Returning true consumes the long press, so the single-character delete does not also
		// run.
		btnC.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (txtRes != null && str != null) {
					int w = topView.getWidth();
					str = "0";
					txtRes.setText(str);
					topView.getLayoutParams().width = w;
				}
				return true;
			}
		});

		btnEq.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Main.isProVersion()) {
					if (txtRes != null && str != null) {

						int w = topView.getWidth();

						try {

							// Locale.US keeps "." as the decimal point, which trimZeros splits on.
							// 7/2 gives "3.500000" and then "3.5"; 1/3 rounds to "0.333333".
							String toCalc = str.replaceAll("x", "*");
							Calculable calc = new ExpressionBuilder(toCalc).build();
							str = String.format(Locale.US, "%.6f", calc.calculate());
							str = trimZeros(str);
							txtRes.setText(str);
						} catch (Exception e) {
							// On a bad expression, such as "3+", str keeps its old value and only
							// the colour flashes.
							highlightRed();
						}
						// Restores the width measured before the result replaced the text.
						topView.getLayoutParams().width = w;
					}
				}
				else {
					// Without the pro version, equals only opens the store page of the pro
					// package.
					if (Main.getMain() != null) {
						Main.getMain().startActivity(
								new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ PRO_APP_PNAME)));
					}
				}
			}
		});

	}

	/**
	 * Turns the text red, then a background thread waits 300 ms and posts the change back to black
	 * through runOnUiThread, since views are updated on the UI thread. If that attempt throws, it
	 * waits another 300 ms and tries once more, ignoring a second failure. Does nothing when
	 * Main.getMain() is null.
	 */
	private void highlightRed() {
		if (Main.getMain() != null) {

			txtRes.setTextColor(context.getResources().getColor(R.color.Red));

			Thread black = new Thread() {
				@Override
				public void run() {
					try {
						sleep(300);
						Main.getMain().runOnUiThread(new Runnable() {

							public void run() {
								txtRes.setTextColor(context.getResources()
										.getColor(R.color.Black));
							}
						});
					} catch (Exception e) {
						try {
							sleep(300);
							Main.getMain().runOnUiThread(new Runnable() {

								public void run() {
									txtRes.setTextColor(context.getResources()
											.getColor(R.color.Black));
								}
							});
						} catch (Exception e2) {
						}
					}
				}
			};
			black.start();

		}
	}

	// note: str should look like a double
	protected String trimZeros(String str) {
		if (str != null) {
			// The dot is escaped because split takes a regular expression.
			String[] tkns = str.split("\\.");
			if (tkns.length > 1) {
				String trail = tkns[1];
				int place = trail.length() - 1;
				// Scans the fraction from its end for the last nonzero digit: for "2.500000" it
				// stops at place 0 and keeps "2.5".
				for (; place >= 0; --place) {
					if (trail.charAt(place) != '0') { // this is the end
						str = tkns[0] + "." + tkns[1].substring(0, place + 1);
						break;
					}
				}
				// An all-zero fraction, as in "6.000000", leaves place at -1, so only the whole
				// part "6" is returned. Input without a dot comes back unchanged, and null gives
				// "0".
				if (place < 0) {
					str = tkns[0];
				}
			}
		}
		else {
			str = "0";
		}
		return str;
	}
	
	  
	// return the width of screen (in pixels).
	public int getScreenWidth() {

	// Display.getSize is used from API 13; older systems use Display.getWidth
		int Measuredwidth = 0;
		Point size = new Point();
		WindowManager w = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// From API 13 Display.getSize is tried first and Display.getWidth is the fallback; below
		// it the order is reversed, each falling back to the other on an exception.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				w.getDefaultDisplay().getSize(size);
				Measuredwidth = size.x;
			} catch (Exception e) { // if size function didn't exist
				Display d = w.getDefaultDisplay();
				Measuredwidth = d.getWidth();
			}
		}
		else { // less than API 13... 
				try {
					Display d = w.getDefaultDisplay();
					Measuredwidth = d.getWidth();
				} catch (Exception e) {
					w.getDefaultDisplay().getSize(size);
					Measuredwidth = size.x; 
				}
		}
	return Measuredwidth;
	}

}
