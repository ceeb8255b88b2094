/*
 * Edits one whole number through a linked text field and seek bar inside a preference dialog, and
 * stores it as an int under the preference key plus "_screens", with 5 as the default. The seek
 * bar holds the value minus one, and each widget's listener updates the other. A default button
 * resets both widgets to 5. Only a positive close writes the value.
 */
package com.garvivo.marilynlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

public class AutoPanScreensDialog extends DialogPreference implements SeekBar.OnSeekBarChangeListener, TextWatcher, View.OnClickListener
{
	private EditText mET;
	private SeekBar mSB;
	
    public AutoPanScreensDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public AutoPanScreensDialog(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    protected void onBindDialogView(View view) 
    {
    	mET = view.findViewById(R.id.screensText);
    	mSB = view.findViewById(R.id.seekBar1);
    	Button bt = view.findViewById(R.id.defaultButton);
    	bt.setOnClickListener(this);
    	SharedPreferences pref = getSharedPreferences();
    	mET.setText( String.valueOf( pref.getInt(getKey()+"_screens", 5) ) );
    	mSB.setProgress( Integer.parseInt(mET.getText().toString())-1 );
    	// Listeners are attached only after the initial text and progress are set, so loading the
    	// stored value does not run the mirroring callbacks.
    	mSB.setOnSeekBarChangeListener(this);
    	mET.addTextChangedListener(this);
    	super.onBindDialogView(view);
    }
    
    protected void onDialogClosed(boolean positiveResult)
    {
        if (positiveResult) {
        	//do preference saving here
        	SharedPreferences.Editor editor = getEditor();
        	// The slider is saved, not the text, so text that failed to parse leaves the last
        	// valid slider position to be stored.
        	int value = mSB.getProgress() + 1;
        	editor.putInt(this.getKey() + "_screens", value);
        	editor.commit();
        }
        super.onDialogClosed(positiveResult);
    }
    
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		mET.setText(String.valueOf(progress+1));
	}

	public void onStartTrackingTouch(SeekBar seekBar) 
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar) 
	{
	}

	public void afterTextChanged(Editable s) {
		int value;
		try
		{
			value = Integer.parseInt(mET.getText().toString());
			// Typed values are clamped to 1..9 before the slider moves; e.g. "12" gives progress
			// 8, and empty or non-numeric text leaves the slider where it is.
			if (value<1) value = 1;
			else if (value>9) value = 9;
		}
		catch(Exception e)
		{
			return;
		}
    	mSB.setProgress(value-1); 
	}

	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void onClick(View v) {
		mET.setText("5");
		mSB.setProgress(4);
	}

}
