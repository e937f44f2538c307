/*
 * Backs a list of defects with an ArrayList of string maps, and shows each row's "DEFECT_NM" value
 * in one TextView of the table_row_defect_name layout. The adapter holds the list by reference, so
 * setData swaps it and triggers a redraw. The selection index is kept on its own and is read back
 * only through getSelectedItem and getSelectedPosition.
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

public class DefectAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> datatable;
	public int listCount = 0;
	LayoutInflater inflater;
	/**
	 * The value -1 means nothing is chosen; calling getSelectedItem while it is -1 makes
	 * ArrayList.get throw, so set an index first.
	 */
	int selectedPosition = -1;
	
	boolean selectAble = true;
	
	boolean checkable = false;
	
	String mWorkKind;
	

	public DefectAdapter(ArrayList<HashMap<String, String>> data,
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
		return position;
	}
	
	public void setSelectedItem(int positon) {
		this.selectedPosition = positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row when the ListView passes one; inflating with attachToRoot false
		// leaves adding the row to the ListView.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.table_row_defect_name, parent, false);
		}
		
		TextView tbx;
		
		tbx = (TextView)convertView.findViewById(R.id.tbx_defect_name);
		tbx.setText(datatable.get(position).get("DEFECT_NM"));
		
		return convertView;

	}

}
