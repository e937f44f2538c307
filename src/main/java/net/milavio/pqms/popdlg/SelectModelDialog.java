/*
 * Shows a full-screen dialog that lists vehicle models, lets the user narrow the list by typing,
 * and hands the tapped row to an onSelectModel listener. The list passed to the constructor feeds
 * a new GridAdapter in onResume. After that, each change to the search box queries DBHelper with
 * the stored vinModel and the typed text and swaps the adapter's data. onCreateView must run
 * before onResume, because onResume uses the ListView it finds, and the search callback does
 * nothing until onResume has made the adapter.
 */
package net.milavio.pqms.popdlg;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.milavio.common.DBHelper;
import net.milavio.pqms.aged.audit.R;

public class SelectModelDialog extends DialogFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Lets a listener be set after the no-argument constructor, which leaves it null.
	 */
	public void setOnSelectModel(onSelectModel onselectmodel) {
		this.onselectmodel = onselectmodel;
	}

	/**
	 * The framework rebuilds a shown dialog after rotation with this one: an empty list and no
	 * listener.
	 */
	public SelectModelDialog() {
		this(new ArrayList<HashMap<String, String>>(), "", null);
	}

	public SelectModelDialog(ArrayList<HashMap<String, String>> listData, String vinModel, onSelectModel onselectmodel) {
		this.listData = listData;
		this.vinModel = vinModel;
		this.onselectmodel = onselectmodel;
	}
	private onSelectModel onselectmodel = null;
	private String vinModel = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	ListView listview = null;
	EditText tbxSearch = null;
	GridAdapter listAdapter = null;
	ArrayList<HashMap<String, String>> listData = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		View rootView = inflater.inflate(R.layout.fragment_vin_model, container);
		
		getDialog().setTitle("Select Vehicle");
		getDialog().getWindow().setGravity(Gravity.CENTER);
		
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();

		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		// Keeps the soft keyboard hidden when the dialog opens, even though the window holds a
		// search field.
		p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
		
	    getDialog().getWindow().setAttributes(p);
	    getDialog().setCanceledOnTouchOutside(false);
	    
	    // ListView Clicked item index
	    listview = (ListView)rootView.findViewById(R.id.list_view);
	    listview.setOnItemClickListener(this); 
	    
	    EditText searchText = (EditText)rootView.findViewById(R.id.tbx_search_text);
	    
	    // Reload the model list filtered by the search text
	    searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Runs a database query on every keystroke and replaces the list; a cleared search
				// box passes "". A rebuilt dialog restores its text before onResume makes the adapter.
				if(listAdapter != null)
					listAdapter.setData(DBHelper.getMaintenanceVinModelList(vinModel, arg0.toString(), getActivity(), "AGED"));
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	    
	    return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume and rebuilds the adapter from the constructor's list, so once the
		// dialog is resumed, rows loaded by the search box are replaced by that list.
		listAdapter = new GridAdapter(listData, getActivity());
	    listview.setAdapter(listAdapter);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// With no listener, as after the no-argument constructor, a tap does nothing and the
		// dialog stays open.
		if(onselectmodel !=  null) {
			// Reads the row from the adapter, which holds the filtered list, so arg2 indexes the
			// rows on screen.
			onselectmodel.selectModel(listAdapter.getItem(arg2));
			dismiss();
		}
	}
	
	
	public interface onSelectModel {
		public void selectModel(HashMap<String, String> selectedData);
	}
}
