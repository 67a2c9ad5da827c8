/*
 * Shows pollen readings for one station at a time: a spinner picks the station, and a list shows
 * one row per particle with up to three days of values and a forecast. On each resume, refresh
 * asks the hosting activity for the data on a background thread, and updateUI then swaps it in on
 * the UI thread, notifies the list and rebuilds the spinner. The selected station index lives in
 * MainActivity: the spinner listener writes it and the list adapter reads it in getItemCount. One
 * shared instance comes from getInstance, and its views are released in onDestroyView.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import fentevo.arpav.ArpavSpinnerAdapter;
import fentevo.arpav.MainActivity;
import fentevo.arpav.R;
import fentevo.arpav.network.RestPollini;
import fentevo.arpav.utils.Utils;

public class PolliniFragment extends ArpavFragment {

    /**
     * Held in a static field, so the same fragment object is reused for every view and activity
     * that shows it.
     */
    private static PolliniFragment instance;

    /**
     * The data the adapter and spinner read. It is only assigned on the UI thread, so null means
     * nothing has arrived yet, which is also when refresh shows the progress indicator.
     */
    private RestPollini.Pollini pollini;
    // Written by the fetch thread. updateUI copies it into pollini on the UI thread, right before
    // the list is told, so the list never sees its rows change under it.
    private volatile RestPollini.Pollini fetched;
    private Spinner spinner;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public PolliniFragment(){
        super();
    }

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static PolliniFragment getInstance(){
        if(instance == null){
            instance = new PolliniFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        spinner = view.findViewById(R.id.spinner);
        progress = view.findViewById(R.id.fragment_progress);

        recyclerView = view.findViewById(R.id.recycler_view);
        // The list's own size does not depend on its rows, so notifyDataSetChanged does not resize
        // the RecyclerView.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter can exist before any data arrives, because getItemCount returns 0 while
        // pollini is null.
        adapter = new PolliniAdapter();
        recyclerView.setAdapter(adapter);
        return view;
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
    public void onResume(){
        super.onResume();

        // Each return to the screen fetches again, so shown data is refreshed on every resume.
        refresh();
    }

    /**
     * Shows progress only on the first load, so later refreshes leave the old rows visible until
     * the new data is swapped in.
     */
    public void refresh() {
        if (getActivity()!=null) {
            if (progress != null && pollini == null) {
                progress.setVisibility(View.VISIBLE);
            }
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The fragment may be detached by the time the task runs; fetched then
                        // keeps its previous value, and updateUI does nothing because it checks
                        // the activity as well.
                        if (getActivity() != null) {
                            // getPollini is called off the UI thread, and its result only reaches
                            // pollini through updateUI.
                            fetched = ((MainActivity) getActivity()).getPollini();
                        }
                        updateUI();
                    }catch(Throwable t) {
                        // Any failure is passed to the default uncaught handler together with the
                        // worker thread, as if that thread had crashed.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),t);
                    }
                }
            });
        }

    }

    /**
     * Steps run in a fixed order on the UI thread: pollini is set first, because both
     * notifyDataSetChanged and setupSpinner read it.
     */
    void updateUI(){
        if (getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // If the fetch produced null, the list drops to zero rows and setupSpinner
                    // skips its work, so the spinner keeps its old entries.
                    pollini = fetched;
                    if (progress!=null) {
                        progress.setVisibility(View.GONE);
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    setupSpinner();
                }
            });
        }
    }

    /**
     * Rebuilds the entries from station names each time data arrives, and restores the stored
     * index with setSelection so the choice survives a refresh.
     */
    private void setupSpinner(){
        if (getActivity()!=null && pollini!=null) {

            ArrayList<String> items = new ArrayList<>();
            for(RestPollini.Stazione s : pollini.getStazioni()){
                items.add(s.getNome());
            }

            AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position is stored in MainActivity rather than here; getItemCount reads
                    // it again on the next notify, which switches the rows to that station.
                    MainActivity.setPolliniCitta(position);
                    if (adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With nothing selected, the list falls back to the first station.
                    MainActivity.setPolliniCitta(0);
                    if (adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };

            // This local adapter shadows the list adapter field; the listener above refers to the
            // field, not to this one.
            ArpavSpinnerAdapter adapter = new ArpavSpinnerAdapter(getActivity(), items);
            spinner.setAdapter(adapter);
            spinner.setSelection(MainActivity.getPolliniCitta());

            spinner.setOnItemSelectedListener(listener);
        }
    }

    /**
     * Rows are the particles of the selected station. cittaIndex is recomputed in getItemCount and
     * onBindViewHolder uses that last value, so both see the same station.
     */
    private class PolliniAdapter extends RecyclerView.Adapter<PolliniAdapter.ViewHolder>{

        /**
         * Index into the station list, clamped in getItemCount to stay below the number of
         * stations.
         */
        private int cittaIndex = 0;

        public PolliniAdapter(){
            super();
        }

        @Override
        public PolliniAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_polline, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Four rows of two cells: the N0 cells hold dates and the N1 cells hold values, with row 3
         * holding only the forecast in text31; onBindViewHolder never sets text30.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            public TextView textNome;
            public TextView textDescrizione;

            public TextView text00;
            public TextView text01;
            public TextView text10;
            public TextView text11;
            public TextView text20;
            public TextView text21;
            public TextView text30;
            public TextView text31;

            public ImageView alert;

            public ViewHolder(View itemView) {
                super(itemView);
                textNome = itemView.findViewById(R.id.polline_nome);
                textDescrizione = itemView.findViewById(R.id.polline_descrizione);

                text00 = itemView.findViewById(R.id.polline_0_0);
                text01 = itemView.findViewById(R.id.polline_0_1);

                text10 = itemView.findViewById(R.id.polline_1_0);
                text11 = itemView.findViewById(R.id.polline_1_1);

                text20 = itemView.findViewById(R.id.polline_2_0);
                text21 = itemView.findViewById(R.id.polline_2_1);

                text30 = itemView.findViewById(R.id.polline_3_0);
                text31 = itemView.findViewById(R.id.polline_3_1);

                alert = itemView.findViewById(R.id.image_alert);
            }
        }

        @Override
        public void onBindViewHolder(PolliniAdapter.ViewHolder holder, int position) {
            // getItemCount has already checked that this station and its particle list are
            // non-null and that position is within the list.
            RestPollini.Particella particella = pollini.getStazioni().get(cittaIndex).getParticelle().get(position);

            holder.textNome.setText(Html.fromHtml(particella.getNome()));
            // getDescription gets the raw name, so a name that carries markup matches no case and
            // yields an empty description.
            holder.textDescrizione.setText(getDescription(particella.getNome()));

            // controllo dati scaduti
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
            // A row counts as stale when its entry at index 0 is older than 14 days. Example: at
            // 10:00 on 20/03 the limit is 06/03 10:00, so an entry dated 06/03, parsed as
            // midnight, is stale, while one dated 07/03 is not.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -14);
            Date limitDate = cal.getTime();

            Date lastDate = null;
            if (particella.getGiorni() != null && !particella.getGiorni().isEmpty()
                    && particella.getGiorni().get(0) != null) {
                try {
                    // A null date turns into the text "null", which fails to parse and leaves
                    // lastDate null, so the row takes the normal branch.
                    lastDate = df.parse(String.valueOf(particella.getGiorni().get(0).getData()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Stale data is replaced by today, tomorrow and the day after, with every value cell
            // marked as absent.
            if (lastDate!=null && lastDate.before(limitDate)){
                Calendar refCal = Calendar.getInstance();
                holder.text00.setText(df.format(refCal.getTime()));
                refCal.add(Calendar.DATE,1);
                holder.text10.setText(df.format(refCal.getTime()));
                refCal.add(Calendar.DATE,1);
                holder.text20.setText(df.format(refCal.getTime()));
                holder.text01.setText(R.string.assente);
                holder.text11.setText(R.string.assente);
                holder.text21.setText(R.string.assente);
                holder.text31.setText(R.string.assente);

            } else {

                // A recycled row still shows its previous particle, so the cells of missing
                // entries are emptied first.
                for (TextView cell : new TextView[]{holder.text00, holder.text01, holder.text10, holder.text11, holder.text20, holder.text21, holder.text31}) {
                    cell.setText("");
                }
                // Index 0, the entry the stale check reads, fills the bottom date row and the
                // forecast, and index 2 fills the top row. With a single entry, rows 0 and 1 stay
                // blank from the loop above.
                if (particella.getGiorni() != null && !particella.getGiorni().isEmpty()) {
                    if (particella.getGiorni().size() > 2 && particella.getGiorni().get(2)!=null) {
                        holder.text00.setText(Html.fromHtml(particella.getGiorni().get(2).getData()));
                        holder.text01.setText(Html.fromHtml(particella.getGiorni().get(2).getConcentrazione()));
                    }

                    if (particella.getGiorni().size() > 1 && particella.getGiorni().get(1)!=null) {
                        holder.text10.setText(Html.fromHtml(particella.getGiorni().get(1).getData()));
                        holder.text11.setText(Html.fromHtml(particella.getGiorni().get(1).getConcentrazione()));
                    }

                    if (particella.getGiorni().size() > 0 && particella.getGiorni().get(0)!=null) {
                        holder.text20.setText(Html.fromHtml(particella.getGiorni().get(0).getData()));
                        holder.text21.setText(Html.fromHtml(particella.getGiorni().get(0).getConcentrazione()));
                        holder.text31.setText(Html.fromHtml(particella.getGiorni().get(0).getPrevisione()));
                    }
                }
            }
            // The check is made on the displayed text after fromHtml, so markup is gone but the
            // match must be exact, including case and spaces.
            if (holder.text01.getText().toString().equals("Alta") ||
                    holder.text11.getText().toString().equals("Alta") ||
                    holder.text21.getText().toString().equals("Alta") ||
                    holder.text31.getText().toString().equals("Alta")) {
                holder.alert.setVisibility(View.VISIBLE);
            } else {
                holder.alert.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for missing data, no stations, a null station or an empty particle list. A
            // stored index past the end is lowered to the last station, so 5 with 3 stations
            // becomes 2.
            if (getActivity()!=null && pollini!=null && pollini.getStazioni()!=null && !pollini.getStazioni().isEmpty()) {
                cittaIndex = MainActivity.getPolliniCitta();
                if (cittaIndex >= pollini.getStazioni().size()) {
                    cittaIndex = pollini.getStazioni().size() - 1;
                }
                if (pollini.getStazioni().get(cittaIndex)!=null && pollini.getStazioni().get(cittaIndex).getParticelle()!=null
                        && !pollini.getStazioni().get(cittaIndex).getParticelle().isEmpty()) {
                    return pollini.getStazioni().get(cittaIndex).getParticelle().size();
                }
            }
            return 0;
        }
    }

    /**
     * Maps a plant family name to common names; any other name gives an empty string.
     */
    private String getDescription(String codice){
        switch (codice){
            case "Corylaceae":
                return "Nocciolo, Carpino";
            case "Betulaceae":
                return "Ontano, Betulla";
            case "Fagaceae":
                return "Leccio, Faggio, Castagno";
            case "Oleaceae":
                return "Frassino, Olivo, Ligustro";
            case "Urticaceae":
                return "Parietaria, Ortica";
            case "Salicaceae":
                return "Pioppo, Salice";
            case "Ulmaceae":
                return "Olmo";
            case "Pinaceae":
                return "Pino";
            case "Compositae":
                return "Ambrosia, Artemisia";
            default:
                return "";
        }
    }

    /**
     * Draws the list into a bitmap, saves it to a file and shares it through the FileProvider
     * authority. If any of that throws, the exception is logged and the activity is still asked to
     * share, with a null Uri.
     */
    @Override
    public void onClickFabShare() {
        Uri imageUri = null;
        try {
            File imgFile = Utils.imageFileFromBitmap(Utils.bitmapFromView(recyclerView), getActivity());
            imageUri = FileProvider.getUriForFile(getActivity(), "fentevo.arpav.fileprovider", imgFile);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (getActivity()!=null) {
            ((MainActivity) getActivity()).shareImage(imageUri);
        }
    }

    @Override
    public String getTitle() {
        return "Pollini";
    }
}
