/*
 * Backs the vehicle model list with the same adapter pattern as the defect list, but each
 * table_row_vin_model row fills two TextViews, so every map should carry both "MODEL_CD" and
 * "MODEL_NM". setData replaces the held list and calls notifyDataSetChanged, which makes the
 * attached ListView call getCount and getView again. SelectModelDialog relies on this to refresh
 * the list on every search keystroke.
 */
package net.milavio.pqms.popdlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.aged.audit.R;

public class GridAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> datatable;
	public int listCount = 0;
	LayoutInflater inflater;
	int selectedPosition = -1;
	
	boolean selectAble = true;
	
	boolean checkable = false;
	
	String mWorkKind;
	

	public GridAdapter(ArrayList<HashMap<String, String>> data,
			Context context) {

		this.datatable = data;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	public void setData(ArrayList<HashMap<String, String>> data) {
		this.datatable = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datatable.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return datatable.get(position);
	}
	
	public HashMap<String, String> getSelectedItem() {
		return datatable.get(selectedPosition);
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift whenever setData swaps the list.
		return position;
	}
	
	public void setSelectedItem(int positon) {
		// Only stores the index; nothing is redrawn, and getView does not read it.
		this.selectedPosition = positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) {
			convertView = inflater.inflate(R.layout.table_row_vin_model, parent, false);
		}
		
		TextView tbx;
		
		tbx = (TextView)convertView.findViewById(R.id.tbx_model_cd);
		tbx.setText(datatable.get(position).get("MODEL_CD"));
		
		tbx = (TextView)convertView.findViewById(R.id.tbx_model_nm);
		tbx.setText(datatable.get(position).get("MODEL_NM"));
		
		return convertView;

	}

}
