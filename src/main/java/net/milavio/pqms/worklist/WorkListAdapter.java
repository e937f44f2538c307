/*
 * Binds work-list rows, each a map from column name to string, to the table_row_work_list layout.
 * It turns raw codes into display text and tints each row by its upload state. It also stores a
 * selected position that callers set and read, which getView does not use.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.pqms.aged.audit.R;

public class WorkListAdapter extends BaseAdapter{
	public int    listCount = 0;
    /**
     * -1 means nothing is selected, so call setSelectedItem with a valid index before
     * getSelectedItem, which looks the position up directly in the list.
     */
    int           selectedPosition = -1;
    boolean       selectAble = true;
	
    ArrayList <HashMap<String,String>> datatable;
    LayoutInflater inflater;
    
    public WorkListAdapter( ArrayList <HashMap<String,String>> data,Context context )
    {
        datatable   =  data;
        inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Replaces the backing list and notifies the ListView so it redraws with the new rows.
     */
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
	    if (convertView == null){
	      convertView = inflater.inflate(R.layout.table_row_work_list, parent, false);
	    }
	    // DATE needs at least six characters in year, month, day digit order; for example
	    // "12345678" is shown as "56/78/1234".
	    String strDate = datatable.get(position).get("DATE");
	    
	    ((TextView)convertView.findViewById(R.id.tbx_date)).setText(strDate.substring(4,6)+"/"+strDate.substring(6)+"/"+strDate.substring(0,4));
	    ((TextView)convertView.findViewById(R.id.tbx_delaer)).setText(datatable.get(position).get("DELAER").equals("R")?"Retail":"Other");
	    ((TextView)convertView.findViewById(R.id.tbx_vin)).setText(datatable.get(position).get("VIN"));
	    ((TextView)convertView.findViewById(R.id.tbx_model)).setText(datatable.get(position).get("MODEL"));
	    ((TextView)convertView.findViewById(R.id.tbx_defect_yn)).setText(datatable.get(position).get("CNT").equals("0")?"N":"Y");
	    ((TextView)convertView.findViewById(R.id.tbx_defect_cnt)).setText(datatable.get(position).get("CNT"));
	    // Both branches set a color because convertView may be a recycled row that still has the
	    // other tint; UP_YN "Y" gets 0xFFFFFF, and anything else gets translucent red.
	    if( datatable.get(position).get("UP_YN").equals("Y"))
	        convertView.setBackgroundColor(0xFFFFFF);
	    else
	    	convertView.setBackgroundColor(0x55FF0000);
	    
	    return convertView;
	}
	
}
