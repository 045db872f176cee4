/*
 * A slide-in panel showing the bundled disclaimer.html in a web view, with one button to close it.
 * showDisclaimer wires up the child views each time before sliding the panel up; if the user has
 * not agreed yet, it shows an instruction alert and labels the button as an agreement. Tapping the
 * button slides the panel down and, on the first agreement, records it, asks the delegate to load
 * the main activity and shows an acknowledgement alert.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.Constants;
import sg.eldaza.lpi.common.UIUtil;

public class DisclaimerView
	extends RelativeLayout {

	/**
	 * Must be set before the user first agrees, since the close action calls loadMainActivity on
	 * it.
	 */
	public DisclaimerViewDelegate delegate;

	private Context context;

	public DisclaimerView(Context context) {
		super(context);
		this.context = context;
	}

	public DisclaimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DisclaimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		this.context = context;
	}

	/**
	 * Runs on every show, so the label and the listener reflect the agreement flag as it stands at
	 * that moment.
	 */
	private void init() {
		TextView tv = (TextView)findViewById(R.id.textView_close);
		if (Constants.hasAgreedDisclaimer(context)) {
			tv.setText(context.getString(R.string.close));
		} else {
			UIUtil.getAlertDialog(context, context.getString(R.string.disclaimer_disclaimer),
					context.getString(R.string.disclaimer_instruction)).show();
			tv.setText(context.getString(R.string.disclaimer_agreement));
		}
		findViewById(R.id.textView_close).setOnTouchListener(new OnTouchEffectInterface() {

			public void doAction(View v) {
				hideDisclaimer();
				// Checked again at tap time so the saving, the delegate call and the
				// acknowledgement alert happen only on the first agreement.
				if (!Constants.hasAgreedDisclaimer(context)) {
					Constants.setAgreedDisclaimer(context);
					delegate.loadMainActivity();
					UIUtil.getAlertDialog(context, context.getString(R.string.disclaimer_disclaimer),
							context.getString(R.string.disclaimer_acknowledge)).show();
				}
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView_disclaimer);
	    webView.loadUrl("file:///android_asset/disclaimer.html");
	}

	public void hideDisclaimer() {
		Animation bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);
		startAnimation(bottomDown);
		setVisibility(View.GONE);
	}

	public void showDisclaimer() {
		init();
		Animation bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
		startAnimation(bottomUp);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Implemented by the host to go on to the main screen once the disclaimer is accepted.
	 */
	public interface DisclaimerViewDelegate {
		void loadMainActivity();
	}

}
