/*
 * Fills a list of script rows from two parallel lists, mStatements and mEngStatements, matched by
 * position. Each row splits a "Name: text" statement into a speaker name and its text. The row at
 * mHighlightIdx is bolded and drawn at normal alpha, while all other rows are dimmed. The
 * statement line is hidden unless a native language is chosen and the show-native preference is
 * on. Both refreshData and setHighlightIdx redraw the whole list.
 */
package dev.doom.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevia.englishspeak.R;

import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Tools;

import java.util.ArrayList;

public class ScriptRowAdapter extends BaseAdapter {
    private Context mCtx;
    private ArrayList<String> mStatements;
    private ArrayList<String> mEngStatements;
    private int mHighlightIdx;

    public ScriptRowAdapter(Context context) {
        this.mCtx = context;
        this.mStatements = new ArrayList<>();
        this.mEngStatements = new ArrayList<>();
        // The first row is highlighted until setHighlightIdx changes it.
        this.mHighlightIdx = 0;
    }

    public void refreshData(ArrayList<String> statements, ArrayList<String> engStatements) {
        this.mStatements = statements;
        // The two lists must be the same length, because getCount looks only at mStatements while
        // getView reads mEngStatements at the same position.
        this.mEngStatements = engStatements;

        notifyDataSetChanged();
    }
    
    public void setHighlightIdx(int idx) {
    	mHighlightIdx = idx;
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStatements != null ? mStatements.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        if(mStatements != null && mStatements.size() > i) {
            return mStatements.get(i);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if(convertView == null) {
            holder = new RowHolder();
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity.
            convertView = ((Activity) mCtx).getLayoutInflater().inflate(R.layout.row_script, null);
            holder.scriptRowTextName = convertView.findViewById(R.id.script_row_text_name);
            holder.scriptRowTextStatement = convertView.findViewById(R.id.script_row_text_statement);
            holder.scriptRowTextEnglish = convertView.findViewById(R.id.script_row_text_english);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        String statement = mStatements.get(position);
        String englishStatement = mEngStatements.get(position);
        String character;

        // For "A: Hi" the colon is at index 1, so the name is "A" and the text starts at index 3,
        // giving "Hi"; with no colon, the full text is kept and the speaker is "Peter".
        int index = statement.indexOf(":");
        if (index == -1) {
            character = "Peter";
        } else {
            character = statement.substring(0, index);
            statement = statement.substring(index + 2);
            // The English line is cut at the statement's colon position, so it must begin with a
            // "Name: " prefix of the same length.
            englishStatement = englishStatement.substring(index + 2);
        }
       
        if(position == mHighlightIdx) {
        	holder.scriptRowTextName.setText(convertToSpannable(character, Typeface.BOLD));
    		holder.scriptRowTextStatement.setText(statement);
    		holder.scriptRowTextEnglish.setText(convertToSpannable(englishStatement, Typeface.BOLD));
    		holder.scriptRowTextName.setAlpha(Constants.ALPHA_NORMAL);
        	holder.scriptRowTextStatement.setAlpha(Constants.ALPHA_NORMAL);
        	holder.scriptRowTextEnglish.setAlpha(Constants.ALPHA_NORMAL);
        } else {
        	holder.scriptRowTextName.setText(convertToSpannable(character, Typeface.NORMAL));
    		holder.scriptRowTextStatement.setText(statement);
    		holder.scriptRowTextEnglish.setText(convertToSpannable(englishStatement, Typeface.NORMAL));
    		holder.scriptRowTextName.setAlpha(Constants.ALPHA_SCRIPT_DIM);
        	holder.scriptRowTextStatement.setAlpha(Constants.ALPHA_SCRIPT_DIM);
        	holder.scriptRowTextEnglish.setAlpha(Constants.ALPHA_SCRIPT_DIM);
        }
        
        // A native language index of 0 means none is chosen; the statement line shows only when a
        // language is set and the preference, which defaults to true, is on.
        boolean isNativeOn = Tools.getNativeLanguageIdx(mCtx) != 0;
        boolean isNativeEnabled = isNativeOn && Tools.getBooleanPref(mCtx, mCtx.getString(R.string.pref_key_general_show_native), true);
        if(!isNativeOn || !isNativeEnabled) {
        	holder.scriptRowTextStatement.setVisibility(View.GONE);
        } else {
        	holder.scriptRowTextStatement.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    private SpannableString convertToSpannable(String source, int style) {
    	// The span runs from 0 to the full length, so the whole string takes the style.
    	SpannableString ss = new SpannableString(source);
    	ss.setSpan(new StyleSpan(style), 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	return ss;
    }

    public class RowHolder {
        TextView scriptRowTextName;
        TextView scriptRowTextStatement;
        TextView scriptRowTextEnglish;
    }
}
