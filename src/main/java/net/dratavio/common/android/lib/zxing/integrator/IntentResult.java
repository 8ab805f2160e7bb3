package net.dratavio.common.android.lib.zxing.integrator;

/**
 * The result of a scan: the decoded text and the name of its format, both null when the scan did
 * not complete.
 */
public final class IntentResult {
	private final String contents;
	private final String formatName;

	IntentResult(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}

	public String getContents() {
		return contents;
	}

	public String getFormatName() {
		return formatName;
	}
}
