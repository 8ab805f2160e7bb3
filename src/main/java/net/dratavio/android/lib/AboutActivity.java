/*
 * Shows an about screen: a layout whose back button finishes the activity, plus a WebView added at
 * runtime into the lout container that renders the aboutText string resource as HTML.
 */
package net.dratavio.android.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import net.dratavio.android.R;

public class AboutActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = new WebView(this);
		web.setVerticalScrollBarEnabled(false);
		final LinearLayout lout = (LinearLayout) findViewById(R.id.lout);
		lout.addView(web);
		String text = getString(R.string.aboutText);
		// The string resource is passed whole as HTML; no base URL or history URL is given.
		web.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
	}

}
