/*
 * Shows a snow and avalanche bulletin as a scrolling list, held in one shared fragment. Each
 * resume calls refresh, which gets the bulletin from MainActivity on a background thread and
 * stores it in fetched. updateUI then copies it into previsioni on the UI thread, hides the
 * progress view and notifies the adapter. The adapter rebuilds its rows from previsioni whenever
 * its item count is requested: one card per scadenza that Utils.dayIsNotOld accepts, then text
 * rows for Situazione, Previsione and Indicazioni, or a single notice row when nothing is loaded.
 * The share button renders the list to an image file and passes its content URI to the activity.
 */
package fentevo.arpav.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Locale;

import fentevo.arpav.GlideApp;
import fentevo.arpav.MainActivity;
import fentevo.arpav.R;
import fentevo.arpav.network.RestNeve;
import fentevo.arpav.utils.Utils;

public class NeveFragment extends ArpavFragment {

    /**
     * Lazily created by getInstance and reused afterwards, so previsioni outlives any single view
     * and a later refresh can show old data while it loads.
     */
    private static NeveFragment instance;

    /**
     * Read only on the UI thread, by refresh's spinner check and by the adapter; null until the
     * first fetch in season returns a bulletin.
     */
    private RestNeve.Previsioni previsioni;
    // Written by the fetch thread. `updateUI` copies it into `previsioni` on the UI thread, right
    // before the list is told, so the list never sees its rows change under it.
    private volatile RestNeve.Previsioni fetched;

    /**
     * Both view references are nulled in onDestroyView, so every use below checks them for null.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    /**
     * Every caller gets the same object, and with it the last loaded bulletin, rather than a fresh
     * empty fragment.
     */
    public static NeveFragment getInstance() {
        if (instance == null) {
            instance = new NeveFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // The shared list layout has a spinner row that this screen does not use.
        view.findViewById(R.id.spinner_layout).setVisibility(View.GONE);
        progress = view.findViewById(R.id.fragment_progress);

        recyclerView = view.findViewById(R.id.recycler_view);
        // The list's size does not depend on its rows, so content changes can skip re-measuring
        // the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is made for each view; it reads the fragment's previsioni directly rather
        // than holding its own copy of the data.
        adapter = new NeveAdapter(this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * The shared instance outlives its views. Dropping them lets the activity that drew them go.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        adapter = null;
        progress = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning to the screen picks up a newer bulletin.
        refresh();
    }

    /**
     * Safe to call repeatedly; each call starts its own background fetch, and whichever finishes
     * last sets the data shown.
     */
    public void refresh() {
        if (getActivity() == null)
            return;

        // The spinner appears only before the first load; afterwards the old bulletin stays
        // visible while the new one is fetched.
        if (progress != null && previsioni == null)
            progress.setVisibility(View.VISIBLE);

        // The fetch runs off the UI thread because getNeve is called synchronously here and its
        // result is read straight away.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Snow bulletins are only fetched during the snow season months
                    if (getActivity() != null  && (Utils.dateIsBetweenMonths(0, 4) || Utils.dateIsBetweenMonths(10, 11)))
                        fetched = ((MainActivity) getActivity()).getNeve();
                    // This runs even outside the season or when the activity is gone, so the
                    // spinner is always hidden. `fetched` then keeps whatever it held before,
                    // possibly null.
                    updateUI();
                } catch (Throwable e) {
                    // A Throwable on this worker thread is handed to the default uncaught handler,
                    // so it is reported like any uncaught crash instead of vanishing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Does nothing when the fragment is detached; the fetched value then stays unread until the
     * next successful updateUI.
     */
    void updateUI() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once the view is destroyed, the copy still happens but the view updates
                    // below are skipped, so the next onCreateView builds a list that already has
                    // data.
                    previsioni = fetched;
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
    }

    @Override
    public void onClickFabShare() {
        // Stays null when any step of capturing or saving throws; shareImage is then called with
        // null.
        Uri bmpUri = null;
        try {
            // The list is drawn into a bitmap, written to a file by Utils, and exposed through the
            // app's FileProvider authority so another app can read it.
            bmpUri = FileProvider.getUriForFile(
                    getActivity(), "fentevo.arpav.fileprovider",
                    Utils.imageFileFromBitmap(Utils.bitmapFromView(recyclerView), getActivity()));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (getActivity() != null)
            ((MainActivity) getActivity()).shareImage(bmpUri);
    }

    @Override
    public String getTitle() {
        return "Neve";
    }

    /**
     * Rows are two kinds, chosen by whether a TitleText holds a scadenza: a card with two area
     * panels, or a plain title and HTML text.
     */
    private class NeveAdapter extends RecyclerView.Adapter<NeveAdapter.ViewHolder> {

        NeveFragment context;
        private ArrayList<TitleText> rows;

        public NeveAdapter(NeveFragment context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row inflates the same layout; onBindViewHolder switches between card and text
            // by toggling visibility, so one view type serves both.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_neve,
                    parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            // Reads the rows list most recently rebuilt by getItemCount; position must be below
            // that count.
            RestNeve.Scadenza scadenza = rows.get(position).getScadenza();
            holder.cards.setVisibility(scadenza != null ? View.VISIBLE : View.GONE);
            holder.text.setVisibility(scadenza != null ? View.GONE : View.VISIBLE);

            if (scadenza == null) {
                holder.title.setText(rows.get(position).getTitle());
                // The text is parsed as HTML, so tags in the bulletin text are rendered rather
                // than shown literally.
                holder.text.setText(Html.fromHtml(rows.get(position).getText()));
            } else {

                holder.title.setText(Utils.convertStringDateToString(
                        scadenza.getData(), "dd MMMM", "EEEE dd", Locale.ITALIAN));

                // The card needs at least two areas; the first fills the upper panel and the
                // second, read below, fills the lower one.
                RestNeve.Area upArea = scadenza.getAree().get(0);

                holder.textUp.setText(upArea.getNome());
                if (upArea.getPericolo() != null)
                    holder.textUpText0.setText(upArea.getPericolo());
                else
                    holder.textUpText0.setText("");
                if (upArea.getIcone().getDanger() != null)
                    GlideApp.with(context).load("http://" + upArea.getIcone().getDanger().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textUpImage0);
                else {
                    // Clearing the Glide request and the drawable stops a recycled view from
                    // showing an earlier or still-loading danger icon.
                    GlideApp.with(context).clear(holder.textUpImage0);
                    holder.textUpImage0.setImageDrawable(null);
                }
                if (upArea.getTipoDiValanga() != null) {
                    holder.textUpText1.setVisibility(View.VISIBLE);
                    holder.textUpImage1.setVisibility(View.VISIBLE);
                    // Removes the label prefix so only the value is shown; for example "Tipo di
                    // valanga: neve bagnata" becomes "neve bagnata".
                    holder.textUpText1.setText(upArea.getTipoDiValanga().replace("Tipo di valanga: ", ""));
                    if (upArea.getIcone().getTipo() != null)
                        GlideApp.with(context).load("http://" + upArea.getIcone().getTipo().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textUpImage1);
                } else {
                    holder.textUpText1.setVisibility(View.GONE);
                    holder.textUpImage1.setVisibility(View.GONE);
                }
                // The icon row is hidden only when both the meteo and the temperature icons are
                // missing; one of them is enough to show it.
                if (upArea.getIcone().getMeteo() == null && upArea.getIcone().getTemperature() == null)
                    holder.layoutUpIcons.setVisibility(View.GONE);
                else
                    holder.layoutUpIcons.setVisibility(View.VISIBLE);
                if (upArea.getIcone().getVersanti() != null)
                    GlideApp.with(context).load("http://" + upArea.getIcone().getVersanti().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textUpImage2);
                if (upArea.getIcone().getQuote() != null)
                    GlideApp.with(context).load("http://" + upArea.getIcone().getQuote().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textUpImage3);
                if (upArea.getIcone().getMeteo() != null)
                    GlideApp.with(context).load("http://" + upArea.getIcone().getMeteo().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textUpImage4);
                if (upArea.getIcone().getTemperature() != null)
                    GlideApp.with(context).load("http://" + upArea.getIcone().getTemperature().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textUpImage5);

                // The lower panel repeats the upper panel's steps for the second area, using the
                // Down views.
                RestNeve.Area downArea = scadenza.getAree().get(1);

                holder.textDown.setText(downArea.getNome());
                if (downArea.getPericolo() != null)
                    holder.textDownText0.setText(downArea.getPericolo());
                else
                    holder.textDownText0.setText("");
                if (downArea.getIcone().getDanger() != null)
                    GlideApp.with(context).load("http://" + downArea.getIcone().getDanger().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textDownImage0);
                else {
                    GlideApp.with(context).clear(holder.textDownImage0);
                    holder.textDownImage0.setImageDrawable(null);
                }
                if (downArea.getTipoDiValanga() != null) {
                    holder.textDownText1.setVisibility(View.VISIBLE);
                    holder.textDownImage1.setVisibility(View.VISIBLE);
                    holder.textDownText1.setText(downArea.getTipoDiValanga().replace("Tipo di valanga: ", ""));
                    if (downArea.getIcone().getTipo() != null)
                        GlideApp.with(context).load("http://" + downArea.getIcone().getTipo().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textDownImage1);
                } else {
                    holder.textDownText1.setVisibility(View.GONE);
                    holder.textDownImage1.setVisibility(View.GONE);
                }
                if (downArea.getIcone().getMeteo() == null && downArea.getIcone().getTemperature() == null)
                    holder.layoutDownIcons.setVisibility(View.GONE);
                else
                    holder.layoutDownIcons.setVisibility(View.VISIBLE);
                if (downArea.getIcone().getVersanti() != null)
                    GlideApp.with(context).load("http://" + downArea.getIcone().getVersanti().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textDownImage2);
                if (downArea.getIcone().getQuote() != null)
                    GlideApp.with(context).load("http://" + downArea.getIcone().getQuote().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textDownImage3);
                if (downArea.getIcone().getMeteo() != null)
                    GlideApp.with(context).load("http://" + downArea.getIcone().getMeteo().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textDownImage4);
                if (downArea.getIcone().getTemperature() != null)
                    GlideApp.with(context).load("http://" + downArea.getIcone().getTemperature().getImage()).placeholder(R.drawable.neve_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.textDownImage5);

            }
        }

        @Override
        public int getItemCount() {
            // Rebuilt from previsioni on every call, so rows always match the bulletin last copied
            // in by updateUI. For example, three scadenze with one rejected by dayIsNotOld, plus
            // non-null situazione and previsione and null indicazioni, give 2 cards and 2 text
            // rows, a count of 4.
            rows = new ArrayList<>();
            if (previsioni != null && previsioni.getBollettino() != null) {
                RestNeve.Bollettino bollettino = previsioni.getBollettino();
                // Cards come first in the list, in the order the bulletin gives its scadenze.
                if (bollettino.getScadenze() != null)
                    for (RestNeve.Scadenza s : bollettino.getScadenze())
                        if (Utils.dayIsNotOld(s.getData()))
                            rows.add(new TitleText(s));
                if (bollettino.getSituazione() != null)
                    rows.add(new TitleText("Situazione", bollettino.getSituazione()));
                if (bollettino.getPrevisione() != null)
                    rows.add(new TitleText("Previsione", bollettino.getPrevisione()));
                if (bollettino.getIndicazioni() != null)
                    rows.add(new TitleText("Indicazioni", bollettino.getIndicazioni()));
            } else {
                // With no bulletin loaded, the list still has exactly one row, carrying this
                // notice.
                rows.add(new TitleText("Neve", "Le informazioni su neve e valanghe non sono disponibili."));
            }
            return rows.size();
        }

        /**
         * Looks up every child view once when the row is inflated, so binding does no findViewById
         * calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView title, text,
                    textUp, textUpText0, textUpText1,
                    textDown, textDownText0, textDownText1;
            public ImageView textUpImage0, textUpImage1, textUpImage2, textUpImage3, textUpImage4, textUpImage5,
                    textDownImage0, textDownImage1, textDownImage2, textDownImage3, textDownImage4, textDownImage5;
            public LinearLayout cards, layoutUpIcons, layoutDownIcons;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.neve_title);
                text = itemView.findViewById(R.id.neve_text);

                cards = itemView.findViewById(R.id.neve_layout_cards);

                textUp = itemView.findViewById(R.id.neve_up);
                layoutUpIcons = itemView.findViewById(R.id.neve_up_icons);
                textUpText0 = itemView.findViewById(R.id.neve_up_text_0);
                textUpText1 = itemView.findViewById(R.id.neve_up_text_1);
                textUpImage0 = itemView.findViewById(R.id.neve_up_image_0);
                textUpImage1 = itemView.findViewById(R.id.neve_up_image_1);
                textUpImage2 = itemView.findViewById(R.id.neve_up_image_2);
                textUpImage3 = itemView.findViewById(R.id.neve_up_image_3);
                textUpImage4 = itemView.findViewById(R.id.neve_up_image_4);
                textUpImage5 = itemView.findViewById(R.id.neve_up_image_5);

                textDown = itemView.findViewById(R.id.neve_down);
                layoutDownIcons = itemView.findViewById(R.id.neve_down_icons);
                textDownText0 = itemView.findViewById(R.id.neve_down_text_0);
                textDownText1 = itemView.findViewById(R.id.neve_down_text_1);
                textDownImage0 = itemView.findViewById(R.id.neve_down_image_0);
                textDownImage1 = itemView.findViewById(R.id.neve_down_image_1);
                textDownImage2 = itemView.findViewById(R.id.neve_down_image_2);
                textDownImage3 = itemView.findViewById(R.id.neve_down_image_3);
                textDownImage4 = itemView.findViewById(R.id.neve_down_image_4);
                textDownImage5 = itemView.findViewById(R.id.neve_down_image_5);

            }
        }

        /**
         * Holds either a title and text or a scadenza, never both; getScadenza returning null is
         * what marks a text row.
         */
        private class TitleText {

            private String title, text;
            private RestNeve.Scadenza scadenza;

            private TitleText(String title, String text) {
                this.title = title;
                this.text = text;
            }

            /**
             * For a card row, title and text stay null; onBindViewHolder builds the card's title
             * from the scadenza date instead.
             */
            private TitleText(RestNeve.Scadenza scadenza) {
                this.scadenza = scadenza;
            }

            public String getTitle() {
                return title;
            }

            public String getText() {
                return text;
            }

            public RestNeve.Scadenza getScadenza() {
                return scadenza;
            }
        }
    }
}
