/*
 * Shows the privacy text, a string resource holding HTML, in a WebView added to the layout at
 * runtime, with a back button that closes the screen.
 */
package net.dratavio.android.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import net.dratavio.android.R;

public class PrivacyActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});

		WebView webView = new WebView(this);
		webView.setVerticalScrollBarEnabled(false);
		((LinearLayout) findViewById(R.id.lout)).addView(webView);
		// The HTML comes from a string resource rather than a page, and with a null base URL its
		// relative links have nothing to resolve against.
		webView.loadDataWithBaseURL(null, getString(R.string.privacyText), "text/html", "utf-8", null);
	}
}
