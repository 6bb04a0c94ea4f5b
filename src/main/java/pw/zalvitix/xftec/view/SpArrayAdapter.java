/*
 * Spinner adapter over a string array that shows each entry as centered black text, in the
 * platform's standard layouts for both the closed spinner and its drop-down list.
 */
package pw.zalvitix.xftec.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpArrayAdapter extends ArrayAdapter<String>{
    private Context mContext;
    /**
     * Both views index this array directly rather than calling getItem, so a position must fall
     * within its length.
     */
    private String[] mStringArray;
    public SpArrayAdapter(Context context ,String[] stringArray) {
        super(context, android.R.layout.simple_spinner_item, stringArray);
        mContext = context;
        mStringArray = stringArray;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setGravity(Gravity.CENTER);

        tv.setText(mStringArray[position]);
        tv.setTextColor(Color.BLACK);
        return convertView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setGravity(Gravity.CENTER);

        tv.setText(mStringArray[position]);//我们要处理的不过是这一个TextView
        tv.setTextColor(Color.BLACK);
        return convertView;
    }
}
