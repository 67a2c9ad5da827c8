/*
 * Supplies a list of strings to a spinner. It inflates one layout for the closed spinner and
 * another for each drop-down row, and both fill the same text view id with getItem's result.
 */
package fentevo.arpav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArpavSpinnerAdapter extends BaseAdapter {
   private List<String> items = new ArrayList<>();
   private Context context;

   /**
    * The caller's list is stored by reference and replaces the empty list from the field
    * initializer, so later changes to that list show on the next redraw; a null list makes
    * getCount throw.
    */
   public ArpavSpinnerAdapter(Context context, ArrayList<String> items) {
      this.context = context;
      this.items = items;
   }

   @Override
   public int getCount() {
      return items.size();
   }

   @Override
   public String getItem(int i) {
      // An index at or past the end returns an empty string instead of throwing.
      if(i < items.size()) {
         return items.get(i);
      } else {
         return "";
      }
   }

   @Override
   public long getItemId(int i) {
      return i;
   }

   @Override
   public View getDropDownView(int position, View view, ViewGroup parent) {
      // A recycled view is reused as it is and only a null view is inflated, so both layouts must
      // contain spinner_item_text.
      if (view == null) {
         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         view = inflater.inflate(R.layout.spinner_item, parent, false);
      }

      TextView title = view.findViewById(R.id.spinner_item_text);
      title.setText(getItem(position));

      return view;
   }

   @Override
   public View getView(int position, View view, ViewGroup parent) {
      if (view == null) {
         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         view = inflater.inflate(R.layout.spinner_title_item, parent, false);
      }

      TextView title = view.findViewById(R.id.spinner_item_text);
      title.setText(getItem(position));

      return view;
   }
}
