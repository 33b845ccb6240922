/*
 * Renders every media card in the list as a two-line row, card number on top and description
 * below, both with Persian digits. It draws rows in the same way as LimitedMediaAdapter but sets
 * no row limit.
 */
package net.melsafen.mobilebanking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.result.Media;
import net.melsafen.mobilebanking.util.NumberUtils;

public class MediaAdapter extends ArrayAdapter<Media> {

    public MediaAdapter(Context context, List<Media> objects) {
        // The resource id -1 is never inflated, because getView below always inflates
        // row_media_card itself.
        super(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Media media = getItem(position);
        LinearLayout linearLayout;
        // A new row is inflated only when no recycled view is supplied; a recycled view is assumed
        // to be a LinearLayout from row_media_card.
        if (convertView == null) {
            linearLayout = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_media_card, null, false);
        } else {
            linearLayout = (LinearLayout) convertView;
        }

        TextView labelViewOne = (TextView) linearLayout.findViewById(R.id.items_grid_row_line_one);
        TextView labelViewTwo = (TextView) linearLayout.findViewById(R.id.items_grid_row_line_two);
        labelViewOne.setText(NumberUtils.toPersianDigits(String.valueOf(media.getCardNumber())));
        // String.valueOf turns the description into text before its digits are converted.
        labelViewTwo.setText(NumberUtils.toPersianDigits(String.valueOf(media.getCardDescription())));

        return linearLayout;
    }
}
