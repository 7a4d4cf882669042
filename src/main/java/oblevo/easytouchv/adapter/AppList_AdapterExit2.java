/*
 * Backs a list of promoted apps, one row per AppList entry, each showing the app's name, its icon
 * loaded by Glide and a rating picked at random with a matching star image. The Activity supplies
 * the layout inflater and the Glide context. getCount reads the size of the caller's list, and
 * getView fills recycled or newly inflated rows from it by position. The rating is drawn again on
 * every getView call, so a row scrolled away and back can show a different value.
 */
package oblevo.easytouchv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import oblevo.easytouchv.R;
import oblevo.easytouchv.parser.AppList;

public class AppList_AdapterExit2 extends BaseAdapter {
    private Activity activity;
    private ArrayList<AppList> appLists = new ArrayList<>();

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView txtname, txtRating, txtInstall;
        ImageView imgIcon, imgStar;
    }

    public AppList_AdapterExit2(Activity dAct, ArrayList<AppList> appLists) {
        this.activity = dAct;
        // Keeps the caller's list itself, so count and rows follow that list's contents.
        this.appLists = appLists;
    }

    public int getCount() {
        return this.appLists.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_appstore_exit2, parent, false);
            holder = new ViewHolder();
            holder.imgIcon = convertView.findViewById(R.id.imglogo);
            holder.imgStar = convertView.findViewById(R.id.ivStar);
            holder.txtname = convertView.findViewById(R.id.txtname);
            holder.txtRating = convertView.findViewById(R.id.txtRating);
            holder.txtInstall = convertView.findViewById(R.id.txtInstall);
            // The blink animation is attached only when a row is first inflated, and it stays with
            // that view when the row is recycled.
            Animation anim1 = AnimationUtils.loadAnimation(this.activity, R.anim.blink);
            holder.txtInstall.setAnimation(anim1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtname.setText(this.appLists.get(position).getAppName());
        // Shows the launcher icon as a placeholder until Glide finishes loading the app image,
        // which is cropped to fill the view.
        Glide.with(this.activity).load(this.appLists.get(position).getAppImage()).centerCrop().placeholder(R.drawable.ic_launcher).crossFade().into(holder.imgIcon);
        String sel;
        // Random display rating between 4.3 and 4.8, the ratings that have a star image below
        double randomRating = 4.3d + (4.8d - 4.3d) * new Random().nextDouble();
        // Locale.US keeps the decimal point a '.' so the string matches the case labels below
        // whatever the device locale.
        sel = String.format(Locale.US, "%.1f", randomRating);

        // Every string the formatting can produce has a case, so each row gets both a rating text
        // and a star image.
        switch (sel) {
            case "4.3":
                holder.txtRating.setText("4.3");
                holder.imgStar.setImageResource(R.mipmap.fstar4_3);
                break;
            case "4.4":
                holder.txtRating.setText("4.4");
                holder.imgStar.setImageResource(R.mipmap.fstar4_4);
                break;
            case "4.5":
                holder.txtRating.setText("4.5");
                holder.imgStar.setImageResource(R.mipmap.fstar4_5);
                break;
            case "4.6":
                holder.txtRating.setText("4.6");
                holder.imgStar.setImageResource(R.mipmap.fstar4_6);
                break;
            case "4.7":
                holder.txtRating.setText("4.7");
                holder.imgStar.setImageResource(R.mipmap.fstar4_7);
                break;
            case "4.8":
                holder.txtRating.setText("4.8");
                holder.imgStar.setImageResource(R.mipmap.fstar4_8);
                break;
        }
        System.gc();
        return convertView;
    }
}
