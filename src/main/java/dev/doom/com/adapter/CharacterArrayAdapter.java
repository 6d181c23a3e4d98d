/*
 * Binds a list of strings to spinner_character rows and reuses recycled rows through a
 * CharacterHolder stored in the view tag, so findViewById runs only when a row is first inflated.
 */
package dev.doom.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblevia.englishspeak.R;

import java.util.List;

public class CharacterArrayAdapter extends ArrayAdapter<String> {
	public CharacterArrayAdapter(Context ctx, int res, List<String> dataset) {
    	super(ctx, res, dataset);
    }
    
	@Override
    public View getView(int position, View row, ViewGroup parent) {
    	CharacterHolder holder;
    	if (row == null) {
    		LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.spinner_character, parent, false);
            holder = new CharacterHolder();
            holder.textName = row.findViewById(R.id.textName);
            row.setTag(holder);
    	} else {
    		holder = (CharacterHolder) row.getTag();
    	}
    	
    	// Only getView is overridden, so the open drop-down list uses ArrayAdapter's own item
    	// views built from the res passed to the constructor.
    	holder.textName.setText(getItem(position));
        return row;
    }
    
    public class CharacterHolder {
    	TextView textName;
    }
}
