/*
 * Binds each saved DrataVio to a history row and wires four buttons that pass the row's entry to
 * the host activity through DrataVioListManager. getView inflates a row once, builds a
 * MessageHolder and attaches one listener per button. On every later bind it points the holder at
 * the current entry and tags each button with it, so a recycled row's listeners act on the entry
 * now shown. Deletion goes through a confirmation dialog and the toDelete field, and the entry
 * leaves data only after the manager reports success.
 */
package net.dratavio.android.lib.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import net.dratavio.android.R;
import net.dratavio.android.lib.HistoryActivity;
import net.dratavio.android.lib.database.DrataVio;

/**
 * Row adapter for saved HiCodes. The context is cast to DrataVioListManager in the click handlers
 * and to HistoryActivity in getView, so the Activity passed in must be both.
 */
public class ListDrataVioAdapter extends ArrayAdapter<DrataVio> {

	/**
	 * Default row layout; the constructor replaces it with the id it receives.
	 */
	int layoutResourceId = R.layout.history_item;
	List<DrataVio> data = null;
	Activity context;
	/**
	 * Formats the row's date as day/month/year with 24-hour hours and minutes, the same pattern
	 * FeedReaderContract uses to store dates.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	/**
	 * Entry awaiting confirmation in the delete dialog; set when a delete button is pressed and
	 * cleared by either dialog button.
	 */
	private DrataVio toDelete;

	public ListDrataVioAdapter(Activity context, int layoutResourceId,
			List<DrataVio> data) {
		super(context, layoutResourceId, data);

		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		int ret = 0;
		if (data != null) {
			ret = data.size();
		}
		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DrataVio message = data.get(position);
		MessageHolder holder = null;
		// A non-null convertView is a recycled row whose holder and listeners already exist, so
		// only the tag lookup in the else branch is needed.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new MessageHolder();
			holder.text = (TextView) row.findViewById(R.id.text);
			holder.date = (TextView) row.findViewById(R.id.date);
			holder.link = (TextView) row.findViewById(R.id.link);
			holder.bitmap = (ImageView) row.findViewById(R.id.bitmap);
			holder.addfavo = (ImageButton) row.findViewById(R.id.addfavo);
			holder.addfavo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is created once per inflated row, so it reads the entry from
					// the holder tagged on the button; a captured message would go stale after the
					// row is recycled.
					MessageHolder holderClick = (MessageHolder) v.getTag();
					DrataVio message = holderClick.message;
					// Flips the flag before persisting so the manager receives the new state; e.g.
					// false becomes true and, if the save succeeds, the button switches to the
					// selected drawable.
					message.setFavorite(!message.isFavorite());
					if (((DrataVioListManager) context).setFavorite(message)) {
						holderClick.addfavo
								.setBackgroundResource(holderClick.message
										.isFavorite() ? R.drawable.style_btn_addfavo_sel
										: R.drawable.style_btn_addfavo);
					} else {
						// The save failed, so the flag is flipped back to match what is stored,
						// and the drawable is left unchanged.
						message.setFavorite(!message.isFavorite());
					}
				}
			});
			holder.share = (ImageButton) row.findViewById(R.id.share);
			holder.share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageHolder holderClick = (MessageHolder) v.getTag();
					DrataVio message = holderClick.message;
					((DrataVioListManager) context).share(message);
				}
			});

			holder.delete = (ImageButton) row.findViewById(R.id.delete);
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageHolder holderClick = (MessageHolder) v.getTag();
					// Kept in a field because the dialog callbacks run later and need to know
					// which entry was chosen.
					toDelete = holderClick.message;
					AlertDialog dialog = new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.app_name))
							.setMessage(context.getString(R.string.deleteTitle))
							.setPositiveButton(context.getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();

											// The row disappears only when the manager reports the
											// delete succeeded; on false the list stays as it was.
											if (((DrataVioListManager) context)
													.delete(toDelete)) {
												data.remove(toDelete);
												notifyDataSetChanged();
											}
											toDelete = null;
										}
									})
							.setNegativeButton(context.getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											toDelete = null;
										}
									}).create();
					dialog.show();
				}
			});

			holder.position = (ImageButton) row.findViewById(R.id.position);
			holder.position.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageHolder holderClick = (MessageHolder) v.getTag();
					DrataVio message = holderClick.message;
					((DrataVioListManager) context).showPosition(message);
				}
			});

			// Stores the holder on the row so the recycled path can get it back.
			row.setTag(holder);
		} else {
			holder = (MessageHolder) row.getTag();
		}

		// Re-pointed on every bind, since a recycled row may have shown a different entry before.
		holder.message = message;
		// Null, empty and the literal text "null" all count as missing and hide the view; VISIBLE
		// is set again in the other branch because a recycled row may have been hidden.
		if (message.getText() == null || message.getText().length() == 0
				|| message.getText().equals("null")) {
			holder.text.setVisibility(View.GONE);
		} else {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(message.getText());
		}
		if (message.getUrl() == null || message.getUrl().length() == 0
				|| message.getUrl().equals("null")) {
			holder.link.setVisibility(View.GONE);
		} else {
			holder.link.setVisibility(View.VISIBLE);
			holder.link.setText(message.getUrl());
		}

		// Turns web addresses, e-mail addresses, phone numbers and map addresses in the link text
		// into clickable spans.
		Linkify.addLinks(holder.link, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
				| Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
		holder.date.setText(sdf.format(message.getDate()));
		holder.bitmap.setImageBitmap(message.getBitmap());
		// Each button is tagged with the holder on every bind, and that tag is what the click
		// listeners read.
		holder.addfavo.setTag(holder);
		holder.addfavo
				.setBackgroundResource(holder.message.isFavorite() ? R.drawable.style_btn_addfavo_sel
						: R.drawable.style_btn_addfavo);
		holder.delete.setTag(holder);
		holder.position.setTag(holder);
		// Hidden when the latitude is null or its integer part is zero, e.g. 0.7 truncates to 0
		// and hides the button while -33.9 truncates to -33 and shows it.
		holder.position
				.setVisibility(message.getLat() == null
						|| message.getLat().intValue() == 0 ? View.GONE
						: View.VISIBLE);
		holder.share.setTag(holder);
		// Deleting is offered only when the host's getOnlyFavorite() returns false.
		holder.delete
				.setVisibility(((HistoryActivity) context).getOnlyFavorite() ? View.GONE
						: View.VISIBLE);

		return row;
	}

	/**
	 * Caches a row's child views and the DrataVio it currently shows.
	 */
	static class MessageHolder {
		public DrataVio message;
		public TextView text;
		public TextView date;
		public ImageView bitmap;
		public ImageButton addfavo;
		public ImageButton delete;
		public ImageButton position;
		public TextView link;
		public ImageButton share;
	}

	/**
	 * Callbacks the host activity implements; the results of setFavorite and delete decide whether
	 * the adapter keeps a favorite toggle or removes a row.
	 */
	public interface DrataVioListManager {
		public boolean setFavorite(DrataVio dratavio);

		public boolean delete(DrataVio dratavio);

		public void share(DrataVio dratavio);

		public boolean getOnlyFavorite();

		public void showPosition(DrataVio dratavio);
	}
}
