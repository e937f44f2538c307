/*
 * Binds the inspection items of one work-list entry, each a column-to-string map, to
 * item_worklist_detail rows for WorkListDetailDialog. Each row shows the defect flag, section,
 * item name, category, issue, problem and location, and the flag is colored by its value. setData
 * swaps the list and notifies the ListView. The selected-position fields only store what callers
 * set.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.aged.audit.R;

public class WorkListDetailAdapter  extends BaseAdapter{
	
	public int    listCount = 0;
    /**
     * -1 means nothing is selected; getSelectedItem indexes the list with it directly, so
     * setSelectedItem must be given a valid index first.
     */
    int           selectedPosition = -1;
    boolean       selectAble = true;
    String		  mType = "";
    ArrayList <HashMap<String,String>> datatable;
    LayoutInflater inflater;
    
    public WorkListDetailAdapter( ArrayList <HashMap<String,String>> data,Context context, String type )
    {
        datatable   =  data;
        mType = type;
        inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setData(ArrayList<HashMap<String, String>> data)
    {
    	datatable = data;
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return this.datatable.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return this.datatable.get(position);
	}

	public HashMap<String, String> getSelectedItem(){
	    HashMap<String, String>  item = this.datatable.get(selectedPosition);
	    return item ;
	}
	  
	public int getSelectedPosition(){
		return selectedPosition;
	}
	 
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedItem(int positon) {
	    selectedPosition = positon;
	 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Reuses the recycled row view when the ListView supplies one, and inflates a new one only
	    // when none is given.
	    if (convertView == null){
	      convertView = inflater.inflate(R.layout.item_worklist_detail, parent, false);
	    }
	    HashMap<String, String> row = datatable.get(position);
	    ((TextView)convertView.findViewById(R.id.tbDefectyn)).setText(row.get("DEFECT_YN"));
	    ((TextView)convertView.findViewById(R.id.tbSection)).setText(row.get("SECTION"));
	    ((TextView)convertView.findViewById(R.id.tbItemName)).setText(row.get("ITEM_NM"));
	    ((TextView)convertView.findViewById(R.id.tbCategory)).setText(row.get("CATEGORY"));
	    ((TextView)convertView.findViewById(R.id.tbIssue)).setText(row.get("ISSUE"));
	    ((TextView)convertView.findViewById(R.id.tbProblem)).setText(row.get("PROBLEM"));
	    ((TextView)convertView.findViewById(R.id.tbLocation)).setText(row.get("LOCATION"));
	    
	    // Logs the row's DEFECT_YN under the WORKLOG tag each time the row is drawn, including on
	    // every scroll redraw.
	    Log.e("WORKLOG", row.get("DEFECT_YN").toString());
	    // "NG" turns the flag red; the else branch resets it to black because a recycled view may
	    // still be red from an earlier row.
	    if( row.get("DEFECT_YN").equals("NG") )
	    	((TextView)convertView.findViewById(R.id.tbDefectyn)).setTextColor(Color.RED);
	    else
	    	((TextView)convertView.findViewById(R.id.tbDefectyn)).setTextColor(Color.BLACK);
	    
	    return convertView;
	}
}
