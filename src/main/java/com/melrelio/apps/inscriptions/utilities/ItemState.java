/*
 * Turns a list of ItemData schools into rows from layout_schools, each showing the school's name
 * and quota count, and reuses recycled rows through a ViewHolder kept in the view's tag. Tapping a
 * row's image tells the hosting MainActivity to move to the step for that school's id.
 */
package com.melrelio.apps.inscriptions.utilities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.MainActivity;

import java.util.List;

public class ItemState extends ArrayAdapter<ItemData> {
    /**
     * The click handler casts this to MainActivity, so the adapter must be built with that
     * activity; any other Context throws ClassCastException on tap.
     */
    private Context context;

    public ItemState(Context context, int resource, List<ItemData> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // findViewById runs only when a row is first inflated; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_schools, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ItemData item = getItem(position);
        // The row view takes the school's id so it can be told apart by id.
        convertView.setId(item.id);
        holder.schoolName.setText(item.name);
        holder.quotasText.setText(String.valueOf(item.quotas));
        // The listener is set again on every bind, so a recycled row reports the id of the item it
        // shows now, not the one it first showed.
        holder.schoolImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).setStep(item.id);
            }
        });
        return convertView;
    }

    /**
     * Caches the three child views of one row so binding skips repeated lookups.
     */
    public static class ViewHolder {
        TextView schoolName;
        TextView quotasText;
        ImageView schoolImage;

        public ViewHolder(View v) {
            schoolName = (TextView) v.findViewById(R.id.textSchool);
            quotasText = (TextView) v.findViewById(R.id.textQuotas);
            schoolImage = (ImageView) v.findViewById(R.id.imageSchool);
        }
    }
}
