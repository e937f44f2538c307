/*
 * Shows the work list for one audit kind, chosen by the "Type" intent extra, and opens a detail
 * dialog for a tapped row. The extra picks the screen title and is passed to DBHelper.getWorkList
 * to load the rows. The click handler hands the row's ID and the same type to WorkListDetailDialog
 * through its arguments bundle.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.pqms.aged.audit.R;

public class WorkListActivity extends FragmentActivity{
	private ListView listview=null;
    private WorkListAdapter adapter=null;
    private Context mContext;
    private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_list);
		mContext = this;
		listview=(ListView)findViewById(R.id.list_view);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		Intent intent = getIntent();
		final String type = intent.getStringExtra("Type");
		String title = "";
		// The extra must be present, because equals is called on it directly; only "AGED" and
		// "BATTERY" get a title, and any other value leaves the title blank.
		if( type.equals("AGED")) title="Aged Audit Maintenance";
		if( type.equals("BATTERY")) title="Battery Audit Maintenance";
		
        adapter = new WorkListAdapter(DBHelper.getWorkList(this, type), this);
		listview.setAdapter(adapter);
		tvTitle.setText(title);
		
    	listview.setOnItemClickListener(
   			new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
               {
               	    // getItemAtPosition returns the adapter's getItem, a row map; its "ID" and the
               	    // captured type become the dialog's "ID" and "TYPE" arguments, which the
               	    // dialog reads when it builds its view.
               	    HashMap<String, String> row = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
            	    WorkListDetailDialog dlg = new WorkListDetailDialog();
            	    Bundle bundle = new Bundle();
            	    bundle.putString("ID", row.get("ID").toString());
            	    bundle.putString("TYPE", type);
            	    dlg.setArguments(bundle);
            	    dlg.show(getSupportFragmentManager(), "Detail");
               }
            }
    	);
	}
}
