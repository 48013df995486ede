package org.lantevio.b35a2730.newwords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Same row rendering as AdapterForDialogSplitTranslations, using the same item type and layout.
 */
final class AdapterForTranslationsList extends ArrayAdapter<AdapterForDialogSplitTranslationsItemData> {
    
    public AdapterForTranslationsList(Context context, ArrayList<AdapterForDialogSplitTranslationsItemData> translations) {
       // Resource id 0 is never used because getView inflates its own row layout.
       super(context, 0, translations);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
       // Get the data item for this position
       AdapterForDialogSplitTranslationsItemData oneTranslation = getItem(position);
       // Check if an existing view is being reused, otherwise inflate the view
       if (convertView == null) {
          // attachToRoot is false because the ListView attaches the row itself.
          convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_for_dialog_split_translation, parent, false);
       }
       // Lookup view for data population
       TextView tvWordFrom = (TextView) convertView.findViewById(R.id.t_word_from);
       TextView tvWordTo = (TextView) convertView.findViewById(R.id.t_word_to);
       
       // Populate the data into the template view using the data object
       tvWordFrom.setText(oneTranslation.wordFrom);
       tvWordTo.setText(oneTranslation.wordTo);

       // Return the completed view to render on screen
       return convertView;
   }
}
