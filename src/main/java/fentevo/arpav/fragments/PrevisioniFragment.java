/*
 * Shows a scrolling list of day-by-day forecasts for one selected place, with a spinner to pick
 * the place and a share action that turns the list into an image. refresh runs a background job
 * that asks the hosting MainActivity for the forecast data and stores it in fetched. updateUI then
 * moves to the UI thread, copies fetched into previsioni, hides the progress view, tells the list
 * adapter and rebuilds the spinner. The selected place index is kept through MainActivity's static
 * accessors: the spinner listener writes it and the adapter reads it in getItemCount. When the
 * first day in the data is not today, the adapter skips it and shows four rows instead of five.
 */
package fentevo.arpav.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import fentevo.arpav.ArpavSpinnerAdapter;
import fentevo.arpav.MainActivity;
import fentevo.arpav.R;
import fentevo.arpav.network.RestPrevisioni;
import fentevo.arpav.utils.Utils;

public class PrevisioniFragment extends ArpavFragment {

    /**
     * Created on the first getInstance call and returned on every later call, so the loaded
     * previsioni and the fetched data stay on the fragment while its views are torn down and
     * rebuilt.
     */
    private static PrevisioniFragment instance;

    public static PrevisioniFragment getInstance() {
        if (instance == null) {
            instance = new PrevisioniFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Loading starts here, before any view exists, so updateUI must cope with null progress,
        // adapter and spinner fields; onResume runs refresh again, so the first display can start
        // two fetches.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // Setup city spinner
        spinner = rootView.findViewById(R.id.spinner);

        // Progress
        progress = rootView.findViewById(R.id.fragment_progress);

        // Setup forecast list
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The list's own size does not depend on how many rows the adapter reports.
        recyclerView.setHasFixedSize(true);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps no copy of the data; every bind reads the outer previsioni field
        // directly.
        adapter = new PrevisioniAdapter();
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
        // Each return to the fragment reloads the data, so a selection or fetch that changed while
        // it was away is picked up.
        refresh();
    }

    public void refresh() {
        if (getActivity() == null) {
            return;
        }

        // Show progress
        if (progress != null && previsioni == null) {
            // The progress view appears only while there is no data yet, so a later refresh keeps
            // the old list on screen without it.
            progress.setVisibility(View.VISIBLE);
        }

        // Asynchronously load the forecasts
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Anything thrown, Errors included, is handed to the process's default
                // uncaught-exception handler along with the worker thread, so it is reported the
                // same way as an uncaught crash.
                try {
                    // When the fragment is detached, fetched keeps its previous value and updateUI
                    // returns early without touching anything.
                    if (getActivity() != null)
                        fetched = ((MainActivity) getActivity()).getPrevisioni();
                    updateUI();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Can be called from any thread, because all view work is posted to the UI thread.
     */
    public void updateUI() {
        if (getActivity() == null) {
            return;
        }

        // Update UI Thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the fetch produced null, previsioni becomes null, getItemCount then reports 0
                // rows and setupSpinner returns without changing the spinner.
                previsioni = fetched;

                // Remove progress
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }

                // Refresh
                if (adapter != null) adapter.notifyDataSetChanged();

                // Reset spinner
                setupSpinner();
            }
        });
    }

    /**
     * Forecast list adapter
     */
    private RecyclerView.Adapter adapter;
    /**
     * Also the view that onClickFabShare captures as the shared image.
     */
    private RecyclerView recyclerView;

    /**
     * City spinner
     */
    private Spinner spinner;

    /**
     * Data provider
     */
    private RestPrevisioni.Previsioni previsioni;
    // Written by the fetch thread. updateUI copies it into previsioni on the UI thread, right
    // before the list is told, so the list never sees its rows change under it.
    private volatile RestPrevisioni.Previsioni fetched;

    /**
     * Setup the spinner contents
     */
    private void setupSpinner() {
        if (getActivity() == null || previsioni == null) {
            return;
        }

        // Names are added in the same order as getMeteogrammi, so a spinner position is directly
        // the meteogramma index that the list adapter uses.
        ArrayList<String> lista = new ArrayList<>();
        for (RestPrevisioni.Meteogramma meteo : previsioni.getMeteogrammi()) {
            lista.add(meteo.getName());
        }

        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored in MainActivity; notifying the list makes getItemCount read
                // it again and rebind every row for the new place.
                MainActivity.setPrevisioniCitta(position);
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                MainActivity.setPrevisioniCitta(0);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        };

        // This local spinner adapter hides the list adapter field only inside this method; the
        // field is left as it was.
        ArpavSpinnerAdapter adapter = new ArpavSpinnerAdapter(getActivity(), lista);
        spinner.setAdapter(adapter);
        // The stored place is selected before the listener is attached, so the previous choice
        // survives a rebuild of the spinner.
        spinner.setSelection(MainActivity.getPrevisioniCitta());
        spinner.setOnItemSelectedListener(spinnerListener);
    }

    /**
     * FAB share
     */
    @Override
    public void onClickFabShare() {

        // Stays null if taking the screenshot, writing the file or building the content URI
        // throws; shareImage is still called, with null.
        Uri imageUri = null;

        try {

            // Take screenshot
            Bitmap bitmap = Utils.bitmapFromView(recyclerView);
            File photoFile = Utils.imageFileFromBitmap(bitmap, getActivity());
            imageUri = FileProvider.getUriForFile(
                    getActivity(), "fentevo.arpav.fileprovider", photoFile);

        } catch (Exception e) {
            // The failure is only logged to Crashlytics and is not rethrown.
            Crashlytics.logException(e);
        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).shareImage(imageUri);
        }
    }

    @Override
    public String getTitle() {
        return "Previsioni";
    }

    /**
     * Renders one row per forecast day for the place chosen through
     * MainActivity.getPrevisioniCitta, reading the outer previsioni field.
     */
    private class PrevisioniAdapter extends RecyclerView.Adapter<PrevisioniAdapter.ViewHolder> {

        /**
         * Set again on every getItemCount call and reset to 0 when out of range; onBindViewHolder
         * and dataHasOldDay use whatever value the last count left here.
         */
        private int cittaIndex = 0;

        public PrevisioniAdapter() {}

        /**
         * The rows of a day are numbered 0 to 5: sky or precipitation text, temperature, rain
         * probability, snow level, wind and sun times, each with a morning and an afternoon
         * column.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView data;
            public LinearLayout layoutFase;
            public LinearLayout layout0;
            public LinearLayout layout1;
            public LinearLayout layout2;
            public LinearLayout layout3;
            public LinearLayout layout4;
            public LinearLayout layout5;

            public ImageView iconSky;
            public ImageView iconTemp;
            public ImageView iconRain;

            public TextView textMattina0;
            public TextView textMattina1;
            public TextView textMattina2;
            public TextView textMattina3;
            public TextView textMattina4;
            public TextView textMattina5;

            public TextView textPomeriggio0;
            public TextView textPomeriggio1;
            public TextView textPomeriggio2;
            public TextView textPomeriggio3;
            public TextView textPomeriggio4;
            public TextView textPomeriggio5;

            public ViewHolder(View itemView) {
                super(itemView);

                data = itemView.findViewById(R.id.previsione_data);
                layoutFase = itemView.findViewById(R.id.previsione_layout_fase);

                layout0 = itemView.findViewById(R.id.previsione_layout_0);
                layout1 = itemView.findViewById(R.id.previsione_layout_1);
                layout2 = itemView.findViewById(R.id.previsione_layout_2);
                layout3 = itemView.findViewById(R.id.previsione_layout_3);
                layout4 = itemView.findViewById(R.id.previsione_layout_4);
                layout5 = itemView.findViewById(R.id.previsione_layout_5);

                iconSky = itemView.findViewById(R.id.previsione_icon_0);
                iconTemp = itemView.findViewById(R.id.previsione_icon_1);
                iconRain = itemView.findViewById(R.id.previsione_icon_2);

                textMattina0 = itemView.findViewById(R.id.previsione_mattina_0);
                textMattina1 = itemView.findViewById(R.id.previsione_mattina_1);
                textMattina2 = itemView.findViewById(R.id.previsione_mattina_2);
                textMattina3 = itemView.findViewById(R.id.previsione_mattina_3);
                textMattina4 = itemView.findViewById(R.id.previsione_mattina_4);
                textMattina5 = itemView.findViewById(R.id.previsione_mattina_5);

                textPomeriggio0 = itemView.findViewById(R.id.previsione_pomeriggio_0);
                textPomeriggio1 = itemView.findViewById(R.id.previsione_pomeriggio_1);
                textPomeriggio2 = itemView.findViewById(R.id.previsione_pomeriggio_2);
                textPomeriggio3 = itemView.findViewById(R.id.previsione_pomeriggio_3);
                textPomeriggio4 = itemView.findViewById(R.id.previsione_pomeriggio_4);
                textPomeriggio5 = itemView.findViewById(R.id.previsione_pomeriggio_5);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflate the Layout
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_previsione, parent, false);

            return new ViewHolder(v);
        }

        /**
         * A day list holds either one entry, shown only in the afternoon column, or two, where
         * index 0 is morning and index 1 is afternoon. When dataHasOldDay is true, position 0
         * binds day 1, so four rows cover days 1 to 4.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Index
            int realPosition = dataHasOldDay() ? (position + 1) : position;

            // Get data
            ArrayList<RestPrevisioni.Scadenza> lista = previsioni.getMeteogrammi().get(cittaIndex).getDay(realPosition);

            // A day with no entries returns before any view is set, so its row is hidden rather
            // than left showing the day that the recycled row held before.
            holder.itemView.setVisibility(lista.isEmpty() ? View.GONE : View.VISIBLE);
            if (lista.isEmpty()) {
                return;
            }

            // Entry dates end in " mattina" or " pomeriggio"; that suffix is removed so both forms
            // parse with the pattern "EEE dd MMMM".
            String timeData =
                    lista.get(0).getData()
                            .replace(" pomeriggio", "")
                            .replace(" mattina", "");

            // The output pattern "EEEE dd" gives the full Italian weekday name followed by the day
            // number.
            String data = Utils.convertStringDateToString(timeData, "EEE dd MMMM", "EEEE dd", Locale.ITALIAN);
            Date dataDate = Utils.convertStringDateToDate(timeData, "EEE dd MMMM", Locale.ITALIAN);

            holder.data.setText(data);
            // When the date could not be turned into a Date, the sun-times row is hidden, and
            // later the sunrise and sunset texts are left unset.
            holder.layout5.setVisibility(dataDate != null ? View.VISIBLE : View.GONE);
            // The morning/afternoon heading only makes sense when the day has two entries.
            holder.layoutFase.setVisibility(lista.size() > 1 ? View.VISIBLE : View.GONE);

            String mattina = lista.size() > 1 ? lista.get(0).getPrevisioneWithTitle("Probabilita' precipitazione", false) : "";
            // A single entry counts as the afternoon, so the morning value stays "" and becomes
            // "0%" just below.
            String pomeriggio = lista.size() > 1
                    ? lista.get(1).getPrevisioneWithTitle("Probabilita' precipitazione", false)
                    : lista.size() == 1
                      ? lista.get(0).getPrevisioneWithTitle("Probabilita' precipitazione", false)
                      : "";

            // Default to 0% when the probability is missing
            mattina = mattina.isEmpty() ? "0%" : mattina;
            pomeriggio = pomeriggio.isEmpty() ? "0%" : pomeriggio;

            // The closed rain icon needs both halves at 0%; for example, a missing morning value
            // (now "0%") with an afternoon of "30%" gives the open icon.
            if (mattina.equalsIgnoreCase("0%") && pomeriggio.equalsIgnoreCase("0%")) {
                holder.iconRain.setImageResource(R.drawable.icon_rain_closed);
            } else {
                holder.iconRain.setImageResource(R.drawable.icon_rain);
            }

            // TEMPERATURE - For the icon, always take the afternoon
            holder.iconTemp.setImageResource(getTemperatureIcon(getTemperature(lista.get(lista.size() == 1 ? 0 : 1))));

            // WEATHER
            String weather = lista.get(0).getPrevisioneWithTitle("Simbolo", false);

            // Only the last "/"-separated part of the symbol is used, e.g. "x/y" gives "y"; with
            // no "/", iconSky is not set and keeps whatever image the recycled row had.
            if (weather != null && weather.contains("/")) {
                String[] split = weather.split("/");
                weather = split[split.length - 1];

                // An OutOfMemoryError while loading the drawable is swallowed, and the icon keeps
                // its previous image.
                try {
                    int weatherImage = Utils.getWeatherImage(weather);
                    holder.iconSky.setImageDrawable(ContextCompat.getDrawable(getContext(), weatherImage));
                } catch (OutOfMemoryError e) {}
            }

            // Morning texts
            holder.textMattina0.setVisibility(lista.size() == 1 ? View.GONE : View.VISIBLE);
            holder.textMattina1.setVisibility(lista.size() == 1 ? View.GONE : View.VISIBLE);
            holder.textMattina2.setVisibility(lista.size() == 1 ? View.GONE : View.VISIBLE);
            holder.textMattina3.setVisibility(lista.size() == 1 ? View.GONE : View.VISIBLE);
            holder.textMattina4.setVisibility(lista.size() == 1 ? View.GONE : View.VISIBLE);
            holder.textMattina5.setVisibility(lista.size() == 1 ? View.GONE : View.VISIBLE);

            // Single entry: the morning column was hidden above, and all values come from entry 0
            // into the afternoon column.
            if (lista.size() == 1) {

                // Only an exact match of "0%", "10%" or "20%" shows the sky text; any other value,
                // such as "15%" or "30%", shows the precipitation text instead.
                if (pomeriggio.equals("0%")
                        || pomeriggio.equals("10%")
                        || pomeriggio.equals("20%")) {
                    holder.textPomeriggio0.setText(lista.get(0).getPrevisioneWithTitle("Cielo", false));
                } else {
                    holder.textPomeriggio0.setText(lista.get(0).getPrevisioneWithTitle("Precipitazioni", false));
                }

                holder.textPomeriggio1.setText(getTemperature(lista.get(0)));
                holder.textPomeriggio2.setText(pomeriggio);
                holder.textPomeriggio3.setText(lista.get(0).getPrevisioneWithTitle("Quota neve", false));
                holder.textPomeriggio4.setText(lista.get(0).getPrevisioneWithTitle("Vento", false));

                if (dataDate != null) {
                    // With one column, sunrise and sunset share it as "sunrise - sunset".
                    holder.textPomeriggio5.setText(Utils.getSunrise(dataDate) + " - " + Utils.getSunset(dataDate));
                }

                // Rows 1 to 4 are hidden when their text is empty; row 2 always has at least "0%",
                // so it stays visible. Row 0 is never hidden here.
                holder.layout1.setVisibility(holder.textPomeriggio1.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
                holder.layout2.setVisibility(holder.textPomeriggio2.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
                holder.layout3.setVisibility(holder.textPomeriggio3.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
                holder.layout4.setVisibility(holder.textPomeriggio4.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

            } else {

                // Two entries: morning texts come from entry 0 and afternoon texts from entry 1,
                // each chosen by its own probability.
                if (mattina.equals("0%")
                        || mattina.equals("10%")
                        || mattina.equals("20%")) {
                    holder.textMattina0.setText(lista.get(0).getPrevisioneWithTitle("Cielo", false));
                } else {
                    holder.textMattina0.setText(lista.get(0).getPrevisioneWithTitle("Precipitazioni", false));
                }

                holder.textMattina1.setText(getTemperature(lista.get(0)));
                holder.textMattina2.setText(mattina);
                holder.textMattina3.setText(lista.get(0).getPrevisioneWithTitle("Quota neve", false));
                holder.textMattina4.setText(lista.get(0).getPrevisioneWithTitle("Vento", false));

                if (pomeriggio.equals("0%")
                        || pomeriggio.equals("10%")
                        || pomeriggio.equals("20%")) {
                    holder.textPomeriggio0.setText(lista.get(1).getPrevisioneWithTitle("Cielo", false));
                } else {
                    holder.textPomeriggio0.setText(lista.get(1).getPrevisioneWithTitle("Precipitazioni", false));
                }

                holder.textPomeriggio1.setText(getTemperature(lista.get(1)));
                holder.textPomeriggio2.setText(pomeriggio);
                holder.textPomeriggio3.setText(lista.get(1).getPrevisioneWithTitle("Quota neve", false));
                holder.textPomeriggio4.setText(lista.get(1).getPrevisioneWithTitle("Vento", false));

                if (dataDate != null) {
                    // Sunrise goes under morning and sunset under afternoon.
                    holder.textMattina5.setText(Utils.getSunrise(dataDate));
                    holder.textPomeriggio5.setText(Utils.getSunset(dataDate));
                }

                // With two columns, a row is hidden only when both its morning and afternoon texts
                // are empty.
                holder.layout1.setVisibility((holder.textMattina1.getText().toString().isEmpty() && holder.textPomeriggio1.getText().toString().isEmpty()) ? View.GONE : View.VISIBLE);
                holder.layout2.setVisibility((holder.textMattina2.getText().toString().isEmpty() && holder.textPomeriggio2.getText().toString().isEmpty()) ? View.GONE : View.VISIBLE);
                holder.layout3.setVisibility((holder.textMattina3.getText().toString().isEmpty() && holder.textPomeriggio3.getText().toString().isEmpty()) ? View.GONE : View.VISIBLE);
                holder.layout4.setVisibility((holder.textMattina4.getText().toString().isEmpty() && holder.textPomeriggio4.getText().toString().isEmpty()) ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Takes the second space-separated token up to its first "/", e.g. "T 12/18" gives 12 and
         * the low icon. Any parse failure, including a missing token, keeps the default 20. Below
         * 15 is low, above 30 is high, and 15 to 30 inclusive is medium.
         */
        private int getTemperatureIcon(String temperature) {
            int temp = 20;

            try {
                temp = Integer.parseInt(temperature.split(" ")[1].split("/")[0]);
            } catch (Exception e) {
            }

            if (temp < 15) {
                return R.drawable.icon_temperature_l;
            } else if (temp > 30) {
                return R.drawable.icon_temperature_h;
            }

            return R.drawable.icon_temperature_m;
        }

        /**
         * Falls back in order to the 1500m and then the 2000m reading when the plain temperature
         * is empty; the result can still be "".
         */
        private String getTemperature(RestPrevisioni.Scadenza scadenza) {
            String text = scadenza.getPrevisioneWithTitle("Temperatura", false);
            if (text.isEmpty()) {
                text = scadenza.getPrevisioneWithTitle("Temperatura 1500m", false);
            }
            if (text.isEmpty()) {
                text = scadenza.getPrevisioneWithTitle("Temperatura 2000m", false);
            }
            return text;
        }

        @Override
        public int getItemCount() {
            // With no activity or no data, the list is empty; this is also what keeps
            // onBindViewHolder from running while previsioni is null.
            if (getActivity() == null
                    || previsioni == null
                    || previsioni.getMeteogrammi() == null
                    || previsioni.getMeteogrammi().isEmpty()) {
                return 0;
            }

            // Re-reads the selection on every count, so a stored index that no longer exists
            // resets to 0, e.g. a stored 7 with five places becomes 0.
            cittaIndex = MainActivity.getPrevisioniCitta();

            if (cittaIndex >= previsioni.getMeteogrammi().size()) {
                cittaIndex = 0;
            }

            if (previsioni.getMeteogrammi().get(cittaIndex) == null
                    || previsioni.getMeteogrammi().get(cittaIndex).getScadenze() == null
                    || previsioni.getMeteogrammi().get(cittaIndex).getScadenze().isEmpty()) {
                return 0;
            }

            // Five days are shown, minus the leading day when it is not today.
            return dataHasOldDay() ? 4 : 5;
        }

        /**
         * Compares only the day of month of the place's first entry with today's day of month,
         * ignoring month and year, so 14 against today's 15 gives true. Any exception, such as an
         * empty list or an unparsable date, gives false, and then all five days are shown.
         */
        private boolean dataHasOldDay() {
            boolean resultHasOldDay = false;

            try {
                String timeData =
                        previsioni.getMeteogrammi().get(cittaIndex).getScadenze().get(0).getData()
                                .replace(" pomeriggio", "")
                                .replace(" mattina", "");

                String day = Utils.convertStringDateToString(timeData, "EEE dd MMMM", "dd", Locale.ITALIAN);

                if (Integer.parseInt(day) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                    resultHasOldDay = true;
                }

            } catch (Exception e) {
            }

            return resultHasOldDay;
        }
    }
}
