/*
 * A FrameLayout that wraps one Spinner, shows the nameId value of each row in a list of maps, and
 * tracks the valueId and nameId of the chosen row. setComboBox must run first: it fills the
 * spinner's adapter and registers this object as the spinner's listener. From then on,
 * onItemSelected copies the chosen row into the selected* fields and forwards the event to an
 * optional OnItemSelectedListener. The lookups by name or value only move the spinner, so the
 * fields update through that same callback.
 */
package net.milavio.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

public class comboBox extends FrameLayout implements AdapterView.OnItemSelectedListener{
	public String valueId = "";
	public String nameId = "";
	/**
	 * Null until setComboBox runs. Each map is one row, keyed by the valueId and nameId strings.
	 */
	private ArrayList<HashMap<String, String>> comboData = null;
	public String selectedValue = "";
	public String selectedName = "";
	/**
	 * The selected* fields hold "" and 0 until the first selection event arrives.
	 */
	public int selectedPosition = 0; 
	public Spinner spinner = null;
	
	private OnItemSelectedListener listener = null;

	/**
	 * Field initializers run after super() and before this body, so spinner is always null here
	 * and a new Spinner is always created.
	 */
	public comboBox(Context context) {
		super(context);
		setPadding(0,0,0,0);
		if(spinner == null)
		{
			Log.i("COMBOBOX", "create spinner");
			spinner = new Spinner(context);
		}
		this.addView(spinner);
	}

	/**
	 * Used when the view is inflated from XML. The setup matches the other constructor, with
	 * addView placed inside the same always-true check.
	 */
	public comboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0,0,0,0);
		if(spinner == null)
		{
			Log.i("COMBOBOX", "create spinner");
			spinner = new Spinner(context);
			this.addView(spinner);
		}
	}

	public void setComboBox (String valueId, String nameId, ArrayList<HashMap<String, String>> data)
	{	
		Log.i("comboBox", "setComboBox 1");
		this.valueId = valueId;
		this.nameId = nameId;
		comboData = data;
		
		Log.i("comboBox", "setComboBox 2");
		// The labels array runs parallel to comboData by index, so a position reported by the
		// spinner indexes comboData directly.
		String[] kindDataString = new String[comboData.size()];
		for (int i=0; i< comboData.size(); i++)
		{
			kindDataString[i] = comboData.get(i).get(nameId);
		}

		Log.i("comboBox", "setComboBox 3");
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, kindDataString);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(aa);
		Log.i("comboBox", "setComboBox 4");
		
		// The listener is registered after the adapter, replacing any previous registration on the
		// spinner.
		spinner.setOnItemSelectedListener(this);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores events that arrive before data is set or while the list is empty.
		if(comboData != null && comboData.size() > 0)
		{
			selectedPosition = position;
			selectedValue = comboData.get(position).get(valueId);
			selectedName = comboData.get(position).get(nameId);
			Log.i("onItemSelected", selectedValue + "," + selectedName);
			
			if(listener != null) {
				// Passes this comboBox as the view argument, not the spinner's row view.
				listener.onItemSelected(parent, this, position, id);
			}
		}
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	public interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);
	}
	
	public String getSelectedValue()
	{
		return selectedValue;
	}
	
	public String getSelectedName()
	{
		return selectedName;
	}

	public int getItemCount()
	{
		// Returns 0 before setComboBox has run.
		return comboData == null ? 0 : comboData.size();
	}
	
	public void setSelection(int position)
	{
		spinner.setSelection(position);
	}
	
	/**
	 * Selects the first row whose nameId value equals name; no match leaves the selection
	 * unchanged. A row missing the nameId key throws a NullPointerException on equals.
	 */
	public void setSelectedName(String name)
	{
		if(comboData != null)
		{
			for(int i=0;i < comboData.size();i++)
			{
				if(comboData.get(i).get(nameId).equals(name))
				{
					spinner.setSelection(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Same as setSelectedName, but matches on the valueId field.
	 */
	public void setSelectedValue(String value)
	{
		if(comboData != null)
		{
			for(int i=0;i < comboData.size();i++)
			{
				if(comboData.get(i).get(valueId).equals(value))
				{
					spinner.setSelection(i);
					break;
				}
			}
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling the FrameLayout alone would not disable its child, so the state is passed on
		// to the spinner.
		spinner.setEnabled(enabled);
	}
	
}
