/*
 * Adapts an array of MaintDay to list rows inflated from one layout resource. Each row shows the
 * day's drawable in its image view and its label in its text view.
 */
package net.milavio.pqms.maintday;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.milavio.pqms.aged.audit.R;

/**
 * Maintenance-day rows: the day's colour beside the day.
 */
public class MaintDayAdapter extends ArrayAdapter<MaintDay> {

	private int layout;
	private LayoutInflater inflater;

	public MaintDayAdapter(Context context, int layout, MaintDay[] days) {
		super(context, layout, days);
		this.layout = layout;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound rather than inflated again. The layout must contain
		// imgMaintDay and txtMaintDay, because the casts below assume both exist.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		MaintDay maintDay = getItem(position);
		((ImageView) convertView.findViewById(R.id.imgMaintDay)).setImageResource(maintDay.drawable);
		((TextView) convertView.findViewById(R.id.txtMaintDay)).setText(maintDay.day);
		return convertView;
	}
}
