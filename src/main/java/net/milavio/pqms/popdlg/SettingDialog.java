/*
 * Edits the server connection settings kept in MobizPrefUtils preferences: address, port,
 * protocol, work port and barcode input mode. onCreateView fills each control from the stored
 * values, and a port list from DBHelper feeds the combo box. onClick handles the two protocol
 * radio buttons and the save and close buttons. Both protocols share one port field, so the
 * checked radio button decides which stored port the field shows and which key a save writes to.
 * Saving writes every field, then falls into the close branch, which hides the keyboard and
 * dismisses the dialog.
 */
package net.milavio.pqms.popdlg;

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
import android.widget.EditText;
import android.widget.RadioButton;

import net.milavio.common.DBHelper;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MsgManager;
import net.milavio.common.comboBox;
import net.milavio.pqms.aged.audit.R;

public class SettingDialog extends DialogFragment implements View.OnClickListener {

	EditText tbxAddr = null;
	EditText tbxPort = null;
	comboBox cbxPort = null;
	
	RadioButton vinOnly = null;
	RadioButton focusedInput = null;
	
	RadioButton rbHttp = null;
	RadioButton rbHttps = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		View rootView = inflater.inflate(R.layout.fragment_setting, container);
		getDialog().setTitle("Setting");
		getDialog().getWindow().setGravity(Gravity.CENTER);
		
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();

		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// Shows the soft keyboard on open; the close branch of onClick hides it again before
		// dismissing.
		p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		
	    getDialog().getWindow().setAttributes(p);
	    getDialog().setCanceledOnTouchOutside(true);
	    
	    
	    
	    tbxAddr = (EditText)rootView.findViewById(R.id.tbx_addr);
	    tbxPort = (EditText)rootView.findViewById(R.id.tbx_port);
	    cbxPort = (comboBox)rootView.findViewById(R.id.cbx_port);
	    
	    
	    MobizPrefUtils mp = new MobizPrefUtils(getActivity());
	    
	    tbxAddr.setText(mp.getString("SERVER_ADDR_URL", MobizHttpRequest.ADDR_IP));
	    tbxPort.setText(mp.getString("SERVER_PORT", MobizHttpRequest.ADDR_PORT));
	    
	    cbxPort.setComboBox("PORT_ID", "PORT_ID", DBHelper.getPortInfo(getActivity()));
	    
		// Falls back to "NC" when no work port has been saved.
		String portID = new MobizPrefUtils(getActivity()).getString("WORK_PORT", "NC");
		cbxPort.setSelectedValue(portID);
	    
	    vinOnly = (RadioButton)rootView.findViewById(R.id.rb_vin);
	    focusedInput = (RadioButton)rootView.findViewById(R.id.rb_focused);
	    
		// With no stored value the focused-input option is checked, because the default passed is
		// true.
		if(mp.getBoolean("BARCODE_KEYSTROKE", true)){
			focusedInput.setChecked(true);
		}else{
			vinOnly.setChecked(true);
		}
		
	    rbHttp = (RadioButton)rootView.findViewById(R.id.rb_http);
	    rbHttps = (RadioButton)rootView.findViewById(R.id.rb_https);
	    
	    // HTTPS also defaults to true, so on first run the HTTPS button is checked and the field
	    // shows the HTTPS port, replacing the port text set just above.
	    if(mp.getBoolean("HTTPS", true)) {
	    	rbHttps.setChecked(true);
	    	tbxPort.setText(mp.getString("SERVER_HTTPS_PORT", MobizHttpRequest.ADDR_HTTPS_PORT));
	    }else {
	    	rbHttp.setChecked(true);
	    	tbxPort.setText(mp.getString("SERVER_PORT", MobizHttpRequest.ADDR_PORT));
	    }
	    
	    rbHttp.setOnClickListener(this);
	    rbHttps.setOnClickListener(this);
	    
	    Button btnOk =  (Button)rootView.findViewById(R.id.btn_save);
	    btnOk.setOnClickListener(this);
	    
	    Button btnClose =  (Button)rootView.findViewById(R.id.btn_close);
	    btnClose.setOnClickListener(this);
	    
	    return rootView;
	}
	
	@Override
	public void onClick(View v) {
		MobizPrefUtils mp = new MobizPrefUtils(getActivity());
		switch(v.getId()) {
		// Switching protocol reloads the field from that protocol's stored port and drops unsaved
		// typing. For example, with HTTP checked and 9000 typed, tapping HTTPS shows the stored
		// HTTPS port, and tapping HTTP again shows the stored HTTP port, not 9000.
		case R.id.rb_http:
			tbxPort.setText(mp.getString("SERVER_PORT", MobizHttpRequest.ADDR_PORT));
			break;
		case R.id.rb_https:
			tbxPort.setText(mp.getString("SERVER_HTTPS_PORT", MobizHttpRequest.ADDR_HTTPS_PORT));
			break;
		case R.id.btn_save:
			new MobizPrefUtils(getActivity()).putString("SERVER_ADDR_URL", tbxAddr.getText().toString());
			
			// Only the checked protocol's port key is written; the other protocol's stored port
			// stays as it was.
			if(rbHttp.isChecked()) {
				new MobizPrefUtils(getActivity()).putString("SERVER_PORT", tbxPort.getText().toString());
			}else {
				new MobizPrefUtils(getActivity()).putString("SERVER_HTTPS_PORT", tbxPort.getText().toString());
			}
			
			new MobizPrefUtils(getActivity()).putString("WORK_PORT", cbxPort.getSelectedValue());
			new MobizPrefUtils(getActivity()).putBoolean("BARCODE_KEYSTROKE", focusedInput.isChecked());
			new MobizPrefUtils(getActivity()).putBoolean("HTTPS", rbHttps.isChecked());
	
			Log.i("save server info", tbxAddr.getText().toString() + ":" + tbxPort.getText().toString());
			MsgManager.showDialog(getActivity(), "Address setting save success", null);
			// falls through: close the dialog after saving
		case R.id.btn_close:

			InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(
				    Context.INPUT_METHOD_SERVICE); 
			// Uses the clicked button's window token, so the keyboard that the dialog window
			// opened is closed before dismiss.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
			dismiss();
			break;
		}
	}
}
