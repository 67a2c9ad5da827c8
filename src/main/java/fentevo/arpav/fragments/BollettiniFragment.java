/*
 * Shows weather bulletins for one selected area as a list, with a spinner to choose the area. On
 * each resume it fetches data from MainActivity on a background thread. Then, on the UI thread, it
 * stores the data, hides the progress bar, refreshes the list and rebuilds the spinner. The
 * spinner writes the chosen index into MainActivity's shared setting, and the list adapter
 * rebuilds its rows from that index each time the list is counted. The share button draws the list
 * into an image file and passes its content URI to MainActivity.
 */
package fentevo.arpav.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import fentevo.arpav.ArpavSpinnerAdapter;
import fentevo.arpav.GlideApp;
import fentevo.arpav.MainActivity;
import fentevo.arpav.R;
import fentevo.arpav.network.RestPrevisioni;
import fentevo.arpav.utils.Utils;

public class BollettiniFragment extends ArpavFragment {
    /**
     * Shared by every getInstance caller, so the same fragment object, with its last data, is
     * reused each time the screen is shown.
     */
    private static BollettiniFragment instance;
    /**
     * Assigned only inside updateUI's UI-thread runnable; null means no data has arrived yet,
     * which is the only case in which refresh shows the progress bar.
     */
    private RestPrevisioni.Previsioni previsioni;
    // Written by the fetch thread. updateUI copies it into previsioni on the UI thread, right
    // before the list is told, so the list never sees its rows change under it.
    private volatile RestPrevisioni.Previsioni fetched;
    private Spinner spinner;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public static BollettiniFragment getInstance() {
        if (instance == null) {
            instance = new BollettiniFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        spinner = rootView.findViewById(R.id.spinner);
        progress = rootView.findViewById(R.id.fragment_progress);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BollettiniAdapter();
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * The shared instance outlives its views. Dropping them lets the activity that drew them go.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        spinner = null;
        recyclerView = null;
        adapter = null;
        progress = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen fetches again, while data already shown stays visible during
        // the fetch.
        refresh();
    }

    public void refresh() {
        if (getActivity() != null) {
            if (progress != null && previsioni == null) {
                progress.setVisibility(View.VISIBLE);
            }
            // getPrevisioni runs off the main thread here. Its result goes into fetched rather
            // than previsioni, and updateUI publishes it.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the fragment was detached meanwhile, fetched keeps its previous
                        // value, and updateUI does nothing because it also checks for an activity.
                        if (getActivity() != null) {
                            fetched = ((MainActivity) getActivity()).getPrevisioni();
                        }
                        updateUI();
                    } catch (Throwable e) {
                        // Errors are passed to the default uncaught-exception handler rather than
                        // being swallowed by the executor.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
        }
    }

    void updateUI() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    previsioni = fetched;
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The spinner is rebuilt after every fetch so its entries match the bulletins
                    // just loaded.
                    setupSpinner();
                }
            });
        }
    }

    private void setupSpinner() {
        // With no data there is nothing to list; the next fetch calls this again.
        if (getActivity() == null || previsioni == null) {
            return;
        }
        // One entry per bulletin in the same order, so a spinner position is also the bulletin
        // index the list adapter uses.
        ArrayList<String> stringList = new ArrayList<>();
        for (RestPrevisioni.Bollettino bollettino : previsioni.getBollettini()) {
            stringList.add(bollettino.getName());
        }
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is kept in MainActivity, not in this fragment, and the list adapter
                // rereads it in getItemCount when notified.
                MainActivity.setBollettiniCitta(position);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, the first area is used.
                MainActivity.setBollettiniCitta(0);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // This local spinner adapter hides the list adapter field for the rest of the method. The
        // listener above was declared earlier, so its adapter still means the field.
        ArpavSpinnerAdapter adapter = new ArpavSpinnerAdapter(getActivity(), stringList);
        spinner.setAdapter(adapter);
        // Restores the stored area so a reused or recreated screen shows the same bulletin.
        spinner.setSelection(MainActivity.getBollettiniCitta());
        spinner.setOnItemSelectedListener(listener);
    }

    @Override
    public void onClickFabShare() {
        Uri bmpUri = null;
        try {
            // The list view is drawn into a bitmap, written to a file and exposed under the app's
            // FileProvider authority. If any step throws, the error goes to Crashlytics, the URI
            // stays null, and shareImage is still called with null.
            bmpUri = FileProvider.getUriForFile(getActivity(), "fentevo.arpav.fileprovider", Utils.imageFileFromBitmap(Utils.bitmapFromView(recyclerView), getActivity()));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).shareImage(bmpUri);
        }
    }

    @Override
    public String getTitle() {
        return "Bollettini";
    }

    /**
     * Rows are rebuilt in getItemCount and read by position in onBindViewHolder. Both therefore
     * follow whatever previsioni and the stored area index hold at the time of counting.
     */
    private class BollettiniAdapter extends RecyclerView.Adapter<BollettiniAdapter.ViewHolder> {
        private ArrayList<BollettinoItem> rows;
        private int cittaIndex = 0;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title, text;
            public LinearLayout images, imagesTitles;
            public ImageView image1, image2;
            public ViewHolder(View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.bollettino_title);
                text = itemView.findViewById(R.id.bollettino_text);
                image1 = itemView.findViewById(R.id.bollettino_image_1);
                image2 = itemView.findViewById(R.id.bollettino_image_2);
                images = itemView.findViewById(R.id.bollettino_images);
                imagesTitles = itemView.findViewById(R.id.bollettino_images_titles);
            }
        }

        /**
         * A display row is either a day with its text and image URLs, or one of the trailing text
         * sections, which pass null images.
         */
        private class BollettinoItem {
            private String title;
            private String text;
            private ArrayList<String> images;

            private BollettinoItem(String title, String text, ArrayList<String> images) {
                this.title = title;
                this.text = text;
                this.images = images;
            }
        }

        @Override
        public BollettiniAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bollettino, parent, false);
            return new BollettiniAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final BollettinoItem item = rows.get(position);

            // Titles arrive as day and month, for example 12 marzo, and are shown as the Italian
            // weekday name and day.
            holder.title.setText(Utils.convertStringDateToString(item.title, "dd MMMM", "EEEE dd", Locale.ITALIAN));
            holder.text.setText(Html.fromHtml(item.text));
            if (item.images != null && item.images.size() > 0) {
                if (item.images.get(0) != null) {
                    // DiskCacheStrategy.NONE keeps these images out of Glide's disk cache, so a
                    // later bind downloads them again unless the memory cache still holds them.
                    GlideApp.with(getActivity())
                            .load(item.images.get(0))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.image1);
                }
                if (item.images.size() > 1 && item.images.get(1) != null) {
                    GlideApp.with(getActivity())
                            .load(item.images.get(1))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.image2);
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.imagesTitles.setVisibility(View.VISIBLE);
                }
                else {
                    // Row views are recycled, so a row with one image must clear and hide the
                    // second slot that an earlier row may have filled.
                    holder.image2.setImageDrawable(null);
                    holder.image2.setVisibility(View.GONE);
                    holder.imagesTitles.setVisibility(View.GONE);
                }
                holder.images.setVisibility(View.VISIBLE);
            }
            else {
                // Null or empty image lists hide the whole image block; this includes every
                // trailing text section.
                holder.images.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The list starts empty on each count, so a count of zero leaves no stale rows for
            // binding.
            rows = new ArrayList<>();
            if (getActivity() == null || previsioni == null || previsioni.getBollettini() == null || previsioni.getBollettini().isEmpty()) {
                return 0;
            }
            cittaIndex = MainActivity.getBollettiniCitta();
            // The stored index can point past a shorter list. With 3 bulletins and index 5, the
            // last bulletin, index 2, is used.
            if (cittaIndex >= previsioni.getBollettini().size()) {
                cittaIndex = previsioni.getBollettini().size() - 1;
            }

            RestPrevisioni.Bollettino bollettino = previsioni.getBollettini().get(cittaIndex);
            // Day rows come first, followed by up to three text sections: general evolution,
            // warning and particular phenomena. Each section is added only when it is non-null.
            if (bollettino != null) {
                if (bollettino.getGiorni() != null) {
                    for (RestPrevisioni.Giorno giorno : bollettino.getGiorni()) {
                        // The first day is dropped when its day of month is not today's, for
                        // example a first day of 12 marzo on the 13th. equals against element 0 is
                        // what recognises that first day inside the loop.
                        if (giorno.equals(bollettino.getGiorni().get(0)) && dataHasOldDay(giorno.getData()))
                            continue;

                        ArrayList<String> urlImages = new ArrayList<>();
                        if (giorno.getImg() != null) {
                            for (RestPrevisioni.Immagine img : giorno.getImg()) {
                                urlImages.add(img.getSrc());
                            }
                        }
                        rows.add(new BollettinoItem(giorno.getData(), giorno.getTesto(), urlImages));
                    }
                }
                // evoluzione generale
                if (bollettino.getEvoluzioneGenerale() != null)
                    rows.add(new BollettinoItem("Evoluzione generale", bollettino.getEvoluzioneGenerale(), null));

                // avviso
                if (bollettino.getAvviso() != null)
                    rows.add(new BollettinoItem("Avviso", bollettino.getAvviso(), null));

                // fenomeni particolari
                if (bollettino.getFenomeniParticolari() != null)
                    rows.add(new BollettinoItem("Fenomeni particolari", bollettino.getFenomeniParticolari(), null));
            }
            return rows.size();
        }

        private boolean dataHasOldDay(String stringData) {
            // Starts false, so a date that cannot be parsed, whether it fails as a number or by
            // index, keeps its row.
            boolean hasOldDay = false;
            try {
                // Only the day of month is extracted and parsed; for example, 12 marzo gives 12.
                int day = Integer.parseInt(Utils.convertStringDateToString(stringData, "dd MMMM", "dd", Locale.ITALIAN));
                if (day != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                    hasOldDay = true;
                }
            }
            catch (NumberFormatException e) {
            }
            catch (IndexOutOfBoundsException e) {
            }
            return hasOldDay;
        }
    }
}
