/*
 * A non-cancellable dialog for setting a price condition on a long or short position. The user
 * picks one of two radio rows, each tied to a NumberEditText, and confirming passes that row's
 * label and parsed number to an OnConfirmListener. The constructor inflates the layout, and the
 * overridden setContentView binds every view and sets a starting long state; callers then supply
 * the tick size and price through setConfig or setPrice. Tapping the long or short block
 * recomputes both fields' bounds from the stored price, recolors the views through setPosition and
 * records the side in UserSession.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.widget.NumberEditText;

public class PayConfigDialog extends Dialog {

	/**
	 * These are resource IDs, not color values; each use resolves them through getColor.
	 */
	final int redColor = R.color.red_main;
	final int greenColor = R.color.green_main;

	private NumberEditText moreEditText;
	private NumberEditText lessEditText;

	private LinearLayout longPositionLayout;
	private TextView longPriceTitle;
	private TextView longPrice;

	private LinearLayout shortPositionLayout;
	private TextView shortPrice;
	private TextView shortPriceTitle;

	private Button positiveButton;
	private Button negativeButton;
	private RadioGroup conditionGroup;
	private RadioButton moreRadio;
	private RadioButton lessRadio;
	private TextView msgText;

	private TextView moreTips;
	private TextView lessTips;

	private View contentView;

	private Context context;

	private int dialogWidth;

	private OnConfirmListener listener;

	private double price;
	/**
	 * -1 means not configured yet; every formatter in the class falls back to 2 decimal places
	 * until setConfig supplies a value.
	 */
	private int decimalPlaces = -1;

	/**
	 * Price tick size: the floor of the fields' ranges and the step of each zoom press.
	 */
	private double jumpValue;
	private int maxJumpNumProfit;
	private int minJumpNumProfit;
	private int maxJumpNumLoss;
	private int minJumpNumLoss;

	private double maxProfitValue;
	private double minProfitValue;
	private double maxLossValue;
	private double minLossValue;



	/**
	 * Upper bound for whichever field is open-ended on the current side.
	 */
	double maxValue = 1000000;

	public static final int POSITION_LONG = 1;
	public static final int POSITION_SHORT = 2;

	/**
	 * Field initializers run after super() returns and before this body, so the zoom listeners and
	 * the -1 default already exist when inflateContent triggers bindViews. context must be
	 * assigned first because bindViews reads it.
	 */
	public PayConfigDialog(Context context) {
		super(context, R.style.AppTheme_Dialog);

		this.context = context;
		initWidth(context);
		inflateContent();
	}

	/**
	 * With decimalPlaces still -1, formatPrice receives 2; after setConfig it receives the
	 * configured count.
	 */
	public void showLongPrice(double price){
		int dec = decimalPlaces<0 ? 2 : decimalPlaces;
		longPrice.setText(NumberFormatUtils.formatPrice(
				price,
				dec));
	}

	public void showShortPrice(double price){
		int dec = decimalPlaces<0 ? 2 : decimalPlaces;
		shortPrice.setText(NumberFormatUtils.formatPrice(
				price,
				dec));
	}

	/**
	 * The price is stored even when zero or negative, but only a positive one is pushed into both
	 * fields. Bounds are not recomputed here, only by setConfig or a side tap.
	 */
	public void setPrice(double price) {
		this.price = price;
		if (price > 0) {
			lessEditText.setCurrentValue(price);
			moreEditText.setCurrentValue(price);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PayConfigDialog{");
		sb.append("mDecimalPlaces---------->").append(decimalPlaces);
		sb.append(", mJumpValue=").append(jumpValue);
		sb.append(", mMaxJumpNumProfit=").append(maxJumpNumProfit);
		sb.append(", mMinJumpNumProfit=").append(minJumpNumProfit);
		sb.append(", mMaxJumpNumLoss=").append(maxJumpNumLoss);
		sb.append(", mMinJumpNumLoss=").append(minJumpNumLoss);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Writes into the bound fields, so it works only after construction. It resets both fields to
	 * price, then applies the long-side bounds whichever side is selected.
	 */
	public void setConfig(double jumpValue, int maxJumpNumProfit,
			int minJumpNumProfit, int maxJumpNumLoss, int minJumpNumLoss,
			double price,int decimalPlaces) {

		this.jumpValue = jumpValue;
		this.maxJumpNumProfit = maxJumpNumProfit;
		this.minJumpNumProfit = minJumpNumProfit;
		this.maxJumpNumLoss = maxJumpNumLoss;
		this.minJumpNumLoss = minJumpNumLoss;

		this.price = price;
		this.decimalPlaces = decimalPlaces;

		lessEditText.setCurrentValue(price);
		moreEditText.setCurrentValue(price);

		maxProfitValue = jumpValue * maxJumpNumProfit;
		minProfitValue = jumpValue * minJumpNumProfit;
		maxLossValue = jumpValue * maxJumpNumLoss;
		minLossValue = jumpValue * minJumpNumLoss;
		Logger.e("<>"+this.toString());

		applyRangeLess(price);

	}

	/**
	 * Long-side bounds: the less field runs from one tick up to the current price, and the more
	 * field from the larger of price and tick up to maxValue. Example: price 100, tick 0.2 gives
	 * less 0.2–100 and more 100–1000000. With price 0, as during bindViews before setConfig, both
	 * floors become the tick.
	 */
	public void applyRangeLess(double currentPrice) {
		lessEditText.setMinValue(jumpValue);
		lessEditText.setMaxValue(currentPrice);
		moreEditText.setMaxValue(maxValue);
		double minValue = currentPrice > jumpValue ? currentPrice : jumpValue;
		moreEditText.setMinValue(minValue);

	}

	/**
	 * Mirror of applyRangeLess for the short side. Here the less field is the open-ended one, from
	 * max(price, tick) to maxValue, and the more field runs from one tick to the price. This
	 * matches the ≥/≤ labels setPosition gives each row on the short side.
	 */
	public void applyRangeMore(double currentPrice) {
		double minValue = currentPrice > jumpValue ? currentPrice : jumpValue;
		lessEditText.setMinValue(minValue);
		lessEditText.setMaxValue(maxValue);
		moreEditText.setMaxValue(currentPrice);
		moreEditText.setMinValue(jumpValue);
	}

	private void inflateContent() {

		contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_pay_config, null);
		setContentView(contentView);

	}

	/**
	 * Stores 95% of the screen width, truncated, e.g. 1080px gives 1026. onWindowFocusChanged
	 * applies it to the window.
	 */
	private void initWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dialogWidth = (int) (displayMetrics.widthPixels * 0.95);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * Every content view set on this dialog is rebound here, so the layout must contain all the
	 * IDs bindViews looks up. Making the dialog non-cancellable leaves the two buttons as the only
	 * way to close it.
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindViews();
		setCancelable(false);
	}

	private NumberEditText.OnZoomListener lessZoomListener = new NumberEditText.OnZoomListener() {

		@Override
		public void onZoomUp(double value) {
			// One price tick a press: with value 100 and jumpValue 0.2, up gives 100.2 and down 99.8.
			lessEditText.setCurrentValue(value + jumpValue);
		}

		@Override
		public void onZoomDown(double value) {
			lessEditText.setCurrentValue(value - jumpValue);
		}
	};
	private NumberEditText.OnZoomListener moreZoomListener = new NumberEditText.OnZoomListener() {

		@Override
		public void onZoomUp(double value) {
			moreEditText.setCurrentValue(value + jumpValue);
		}

		@Override
		public void onZoomDown(double value) {
			moreEditText.setCurrentValue(value - jumpValue);
		}
	};

	private void bindViews() {

		lessEditText = (NumberEditText) contentView.findViewById(R.id.net_less);
		moreEditText = (NumberEditText) contentView.findViewById(R.id.net_more);
		lessEditText.setTextColor(context.getResources().getColor(
				R.color.pure_white));
		moreEditText.setTextColor(context.getResources().getColor(
				R.color.pure_white));

		// Reads decimalPlaces on every call rather than capturing it, so a later setConfig changes
		// how both fields display without rebinding.
		PriceFormatter numberFormatter = new PriceFormatter() {

			@Override
			public String format(double number) {
				int dec = decimalPlaces<0 ? 2 : decimalPlaces;
				return NumberFormatUtils.formatPrice(number, dec);
			}
		};
		lessEditText.setNumberConvertor(numberFormatter);
		moreEditText.setNumberConvertor(numberFormatter);

		lessEditText.setZoomListener(lessZoomListener);
		moreEditText.setZoomListener(moreZoomListener);

		longPositionLayout = (LinearLayout) contentView
				.findViewById(R.id.buy_long_position);
		longPriceTitle = (TextView) contentView
				.findViewById(R.id.buy_long_price_txt);
		longPrice = (TextView) contentView.findViewById(R.id.buy_long_price);

		shortPositionLayout = (LinearLayout) contentView
				.findViewById(R.id.buy_short_position);
		shortPriceTitle = (TextView) contentView
				.findViewById(R.id.buy_short_price_txt);
		shortPrice = (TextView) contentView.findViewById(R.id.buy_short_price);

		positiveButton = (Button) contentView.findViewById(R.id.btn_positive);
		negativeButton = (Button) contentView.findViewById(R.id.btn_negative);

		lessTips = (TextView) contentView.findViewById(R.id.tv_less_tips);
		moreTips = (TextView) contentView.findViewById(R.id.tv_more_tips);

		conditionGroup = (RadioGroup) contentView
				.findViewById(R.id.radioGroup_condition);
		lessRadio = (RadioButton) contentView.findViewById(R.id.radio_btn_less);
		moreRadio = (RadioButton) contentView.findViewById(R.id.radio_btn_more);
		msgText = (TextView) contentView.findViewById(R.id.tv_msg);

		// Only the checked row's field accepts input; the other is disabled and its label dimmed
		// to gray.
		conditionGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radio_btn_less) {
							lessEditText.setEnabled(true);
							moreEditText.setEnabled(false);

							lessTips.setTextColor(context.getResources()
									.getColor(R.color.pure_white));
							moreTips.setTextColor(context.getResources()
									.getColor(R.color.gray4));
						} else if (checkedId == R.id.radio_btn_more) {
							lessEditText.setEnabled(false);
							moreEditText.setEnabled(true);
							lessTips.setTextColor(context.getResources()
									.getColor(R.color.gray4));
							moreTips.setTextColor(context.getResources()
									.getColor(R.color.pure_white));
						}
					}
				});

		// Runs after the listener is installed, so any change to the checked state goes through it
		// and sets which field starts enabled.
		lessRadio.setChecked(true);
		moreRadio.setChecked(false);

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PayConfigDialog.this.isShowing()) {
					PayConfigDialog.this.dismiss();
				}
			}
		});

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Double.valueOf throws NumberFormatException on text it can't parse, such as an
				// empty field, and nothing in this method catches it. With no listener set, the
				// tap only dismisses.
				if (listener != null) {
					double money;
					String conType;
					if (lessRadio.isChecked()) {
						money = Double.valueOf(lessEditText.getText());
						conType = lessTips.getText().toString();
					} else {
						money = Double.valueOf(moreEditText.getText());
						conType = moreTips.getText().toString();
					}

					listener.onClick(conType, money);
				}

				if (PayConfigDialog.this.isShowing()) {
					PayConfigDialog.this.dismiss();
				}

			}
		});

		// Ranges change first, then both fields go back to the stored price. The chosen side is
		// written both to the view colors and to UserSession, so each tap keeps the two in step.
		longPositionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				applyRangeLess(price);
				lessEditText.setCurrentValue(price);
				moreEditText.setCurrentValue(price);
				longPositionLayout
						.setBackgroundResource(R.drawable.button_buy_long_order_configure);
				shortPositionLayout
						.setBackgroundResource(R.drawable.bt_pay_config_price_uncheck_right);
				setPosition(POSITION_LONG);
				UserSession.getInstance().setPositionType(POSITION_LONG);

				msgText.setTextColor(context.getResources().getColor(redColor));

			}
		});
		shortPositionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				applyRangeMore(price);
				lessEditText.setCurrentValue(price);
				moreEditText.setCurrentValue(price);

				longPositionLayout
						.setBackgroundResource(R.drawable.bt_pay_config_price_uncheck_left);
				shortPositionLayout
						.setBackgroundResource(R.drawable.button_buy_short_order_configure);
				setPosition(POSITION_SHORT);

				UserSession.getInstance().setPositionType(POSITION_SHORT);

				msgText.setTextColor(context.getResources().getColor(greenColor));

			}
		});

		// The starting state matches a tap on the long block, except that the fields are not reset
		// to the price.
		applyRangeLess(price);

		longPositionLayout
				.setBackgroundResource(R.drawable.button_buy_long_order_configure);
		shortPositionLayout
				.setBackgroundResource(R.drawable.bt_pay_config_price_uncheck_right);
		setPosition(POSITION_LONG);

		msgText.setTextColor(context.getResources().getColor(redColor));

		UserSession.getInstance().setPositionType(POSITION_LONG);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * On every focus change, the current window attributes are copied and only the width is
	 * replaced with the stored value.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		params.width = dialogWidth;
		getWindow().setAttributes(params);
	}

	/**
	 * Types other than POSITION_LONG and POSITION_SHORT change nothing. Each side sets its own
	 * sign color, button backgrounds, radio icons and the two row labels.
	 */
	public void setPosition(int type) {
		switch (type) {
		case POSITION_LONG:
			lessEditText.setSignColor(context.getResources().getColor(redColor));
			moreEditText.setSignColor(context.getResources().getColor(redColor));

			positiveButton.setBackgroundResource(R.drawable.shape_corner_red);

			negativeButton
					.setBackgroundResource(R.drawable.bt_pay_config_short_cancel);
			negativeButton.setTextColor(context.getResources().getColor(
					redColor));


			Drawable draLess = context.getResources().getDrawable(
					R.drawable.selector_radio_red);
			Drawable draMore = context.getResources().getDrawable(
					R.drawable.selector_radio_red);

			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; without bounds the icon would have zero size.
			draLess.setBounds(0, 0, draLess.getMinimumWidth(),
					draLess.getMinimumHeight());
			draMore.setBounds(0, 0, draMore.getMinimumWidth(),
					draMore.getMinimumHeight());
			lessRadio.setCompoundDrawables(draLess, null, null, null);
			moreRadio.setCompoundDrawables(draMore, null, null, null);


			lessTips.setText("看多价 ≤");
			moreTips.setText("看多价 ≥");

			break;
		case POSITION_SHORT:

			lessEditText.setSignColor(context.getResources().getColor(
					greenColor));
			moreEditText.setSignColor(context.getResources().getColor(
					greenColor));

			positiveButton.setBackgroundResource(R.drawable.shape_corner_green);
			negativeButton
					.setBackgroundResource(R.drawable.bt_pay_config_long_cancel);
			negativeButton.setTextColor(context.getResources().getColor(
					greenColor));

			Drawable draLessg = context.getResources().getDrawable(
					R.drawable.selector_radio_green);
			draLessg.setBounds(0, 0, draLessg.getMinimumWidth(),
					draLessg.getMinimumHeight());

			Drawable draMoreg = context.getResources().getDrawable(
					R.drawable.selector_radio_green);
			draMoreg.setBounds(0, 0, draMoreg.getMinimumWidth(),
					draMoreg.getMinimumHeight());

			lessRadio.setCompoundDrawables(draLessg, null, null, null);
			moreRadio.setCompoundDrawables(draMoreg, null, null, null);

			lessTips.setText("看空价 ≥");
			moreTips.setText("看空价 ≤");

			break;
		}

	}

	/**
	 * con is the label text of the checked row, and price is the number parsed from that row's
	 * field.
	 */
	public interface OnConfirmListener {
		public void onClick(String con, double price);

	}

}
