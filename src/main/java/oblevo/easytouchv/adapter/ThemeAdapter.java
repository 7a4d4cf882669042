/*
 * Fills a list or grid of theme previews, each item an image view set from one drawable resource
 * id in the supplied list. Recycled item views reuse their cached image view.
 */
package oblevo.easytouchv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import oblevo.easytouchv.R;

public class ThemeAdapter extends ArrayAdapter {
    ArrayList themeList;
    Integer data[];
    Context context;

    /**
     * Each element of themeList must be an Integer drawable resource id, because getView casts it
     * before setting the image.
     */
    public ThemeAdapter(Context context, int layoutResourceId, ArrayList themeList)
    {
        super(context, layoutResourceId, themeList);
        this.themeList = themeList;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        AppViewHolder viewHolder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.theme_item_layout, null);
            viewHolder = new AppViewHolder();
            viewHolder.ivIcon = view.findViewById(R.id.theme_item_layout_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) view.getTag();
        }
        // A recycled view gets its image replaced here, so it never keeps a previous theme's
        // picture.
        viewHolder.ivIcon.setImageResource((Integer) themeList.get(position));
        return view;
    }

    private static class AppViewHolder {
        ImageView ivIcon;
    }
}
