/*
 * Binds Request records to list rows inflated from item_request. Row views are reused, with a
 * ViewHolder stored in the view tag. Each bind therefore rewrites every widget from the current
 * Request, since any widget left unset would still show the previous row's data. Dates are
 * reformatted by parseDate, and the row view's id is set to the request id.
 */
package com.melrelio.apps.wifiZone.utilities;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelio.apps.wifiZoneGratis.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class RequestAdapter extends ArrayAdapter<Request> {

    private Context context;
    /**
     * Formats as day, short month name and year in the device locale. Each adapter has its own
     * instance.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

    public RequestAdapter(Context context, int resource, List<Request> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    public static class ViewHolder {

        TextView textIdPqrs;
        TextView textBodyPqrs;
        TextView textDatePars;
        ImageView imageResponse;
        ImageView attachRequest;
        ImageView imageAttach;

        ViewHolder(View view) {
            attachRequest = (ImageView) view.findViewById(R.id.attach_request);
            imageResponse = (ImageView) view.findViewById(R.id.image_response);
            textIdPqrs = (TextView) view.findViewById(R.id.text_id_pqrs);
            imageAttach = (ImageView) view.findViewById(R.id.image_attach);
            textDatePars = (TextView) view.findViewById(R.id.text_date_pars);
            textBodyPqrs = (TextView) view.findViewById(R.id.text_body_pqrs);
        }
    }

    private String parseDate(String date) {
        // The text is parsed by the deprecated Date(String) constructor, which throws
        // IllegalArgumentException on input it cannot read. Dots are removed because some locales
        // abbreviate month names with one, so "05-ene.-2020" becomes "05-ene-2020".
        return formatter.format(new Date(date)).replace(".", "");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its views looked up. A recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_request, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        Request request = getItem(position);
        if (request != null) {
            // A null response map selects the off icon, and any non-null map selects the on icon.
            viewHolder.imageResponse.setImageResource(request.getResponse() == null
                    ? R.drawable.pqrs_check_off : R.drawable.pqrs_check_on);
            // The icon name from the categories map is looked up as a drawable in this package.
            // getIdentifier returns 0 when no drawable has that name.
            viewHolder.attachRequest.setImageResource(context.getResources()
                    .getIdentifier(request.getCategories().get("icon"), "drawable", context.getPackageName()));
            viewHolder.textIdPqrs.setText(request.getRequest().get("numberRadicated"));
            viewHolder.imageAttach.setVisibility(request.getFilesRequest() == null
                    ? View.GONE : View.VISIBLE);
            convertView.setId(request.getIdRequest());
            String dateCreated = parseDate(request.getRequest().get("dateCreation"));
            viewHolder.textDatePars.setText(dateCreated);
            viewHolder.textBodyPqrs.setText(request.getRequest().get("content"));
        }
        return convertView;
    }
}
