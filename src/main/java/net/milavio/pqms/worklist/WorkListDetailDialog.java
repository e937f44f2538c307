/*
 * Shows the detail rows of one work-list entry in a full-screen dialog. onCreate keeps the host
 * activity as the Context. onCreateView configures the window, then loads rows from
 * DBHelper.getWorkListDetail using the "ID" and "TYPE" arguments set by WorkListActivity. The
 * close button hides the soft keyboard and then dismisses the dialog.
 */
package net.milavio.pqms.worklist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import net.milavio.common.DBHelper;
import net.milavio.pqms.aged.audit.R;

public class WorkListDetailDialog extends DialogFragment implements View.OnClickListener{
	Context mContext;
	private ListView listview=null;
    private WorkListDetailAdapter adapter=null;
    
	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		mContext = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_worklist, container);

		getDialog().setTitle("Detail");
		getDialog().getWindow().setGravity(Gravity.CENTER);
		
		// The window attributes are read, set to MATCH_PARENT in both directions and written back,
		// so the dialog fills the screen instead of wrapping its content.
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
	    p.width = WindowManager.LayoutParams.MATCH_PARENT;
	    p.height = WindowManager.LayoutParams.MATCH_PARENT;
	    getDialog().getWindow().setAttributes(p);
		
		getDialog().setCanceledOnTouchOutside(true);
		
		((Button)rootView.findViewById(R.id.btn_close)).setOnClickListener(this);

		listview=(ListView)rootView.findViewById(R.id.listView1);

		final Bundle bundle = getArguments();
		// With no arguments, the list gets no adapter and stays empty, and only a log line records
		// the case.
		if (bundle == null) {
			Log.e("WORKLOG","Bundle Is Null");
		} else {
			Log.e("WORKLOG","Bundle Is Not Null");
			adapter = new WorkListDetailAdapter(DBHelper.getWorkListDetail(mContext, bundle.getString("ID"), bundle.getString("TYPE")), mContext, bundle.getString("TYPE"));
			listview.setAdapter(adapter);
		}

		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_close:
				// Hides any open keyboard using the button's window token before dismissing, so
				// the keyboard does not stay up over the activity.
				InputMethodManager inputManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dismiss();
				break;
		}
	}
}
