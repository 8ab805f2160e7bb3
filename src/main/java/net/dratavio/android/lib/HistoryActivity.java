/*
 * Screen listing saved codes, either the full history or only favorites, depending on a boolean
 * extra in the launching intent. The header image and texts are chosen from that flag in onCreate,
 * and the list adapter is rebuilt from the database singleton on every resume. As the adapter's
 * list manager it carries out the row actions: toggling favorites, deleting, opening a code's
 * location in a maps app and sharing it.
 */
package net.dratavio.android.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.dratavio.android.R;
import net.dratavio.android.lib.adapters.ListDrataVioAdapter;
import net.dratavio.android.lib.database.DatabaseManager;
import net.dratavio.android.lib.database.DrataVio;

public class HistoryActivity extends FragmentActivity implements ListDrataVioAdapter.DrataVioListManager {
    public static final String ONLY_FAVORITES = "onlyFavorites";

    private ListView list;
    private boolean onlyFavorites = false;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);

        // make sure database is initialized
        if (!DatabaseManager.getInstance().initialized) {
            // Initialised here so the history queries in onResume work even when this screen is
            // the first to touch the database.
            DatabaseManager.getInstance().init(this);
        }

        list = (ListView)findViewById(R.id.list);

        this.onlyFavorites = getIntent().getExtras().getBoolean(HistoryActivity.ONLY_FAVORITES);

        // Titolo
        ImageView iv_header = ((ImageView)findViewById(R.id.headerImage));
        iv_header.setImageResource(this.onlyFavorites ? R.drawable.header_favo : R.drawable.header_history);
        TextView txt_title = ((TextView)findViewById(R.id.headerTitle));
        txt_title.setText(getString(onlyFavorites ? R.string.titlePreferiti : R.string.titleCronologia));
        TextView txt_subtitle = ((TextView)findViewById(R.id.headerSubTitle));
        txt_subtitle.setText(getString(onlyFavorites ? R.string.subtitlePreferiti : R.string.subtitleCronologia));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on each resume, so entries changed while another activity was on top appear when
        // the user comes back.
        list.setAdapter(new ListDrataVioAdapter(this, R.layout.history_item, onlyFavorites ?
                DatabaseManager.getInstance().getFavorites() :
                DatabaseManager.getInstance().getHistory() ));
    }

    @Override
    public boolean setFavorite(DrataVio drataVio) {
        return DatabaseManager.getInstance().updateDrataVioInHistory(this, drataVio);
    }

    @Override
    public boolean getOnlyFavorite() {
        return onlyFavorites;
    }

    @Override
    public boolean delete(DrataVio drataVio) {
        return DatabaseManager.getInstance().deleteDrataVioInHistory(this, drataVio);
    }

    @Override
    public void showPosition(DrataVio drataVio) {
        // Without both coordinates there is nothing to show, so the action does nothing.
        if (drataVio.getLat() == null || drataVio.getLon() == null)
            return;

        // open a maps application on the geo URI, labelled with the code's url
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + drataVio.getLat() + "," + drataVio.getLon() + "(" + drataVio.getUrl() + ")")));
    }

    @Override
    public void share(DrataVio item) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT,  item.getUrl());
        intent.putExtra(Intent.EXTRA_TITLE, item.getUrl());
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharedsubj));
        // The image attachment is optional: if the file path is missing or the URI can't be made,
        // the exception is swallowed and the chooser still opens with the text, title and subject.
        try {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getFileUri())));
        }
        catch (Exception ignored) {

        }
        startActivity(Intent.createChooser(intent, getString(R.string.sharewith)));
    }

}
