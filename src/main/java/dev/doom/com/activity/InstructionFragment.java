/*
 * Builds one tutorial slide from a layout with a text view and an image view. The int "type"
 * argument picks the slide's string resource and picture. The welcome slide uses the app icon
 * drawable. Every other slide decodes a PNG from the app's assets through getImageDrawable. When
 * no picture is obtained, the image view keeps what the layout defines.
 */
package dev.doom.com.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.oblevia.englishspeak.R;

import dev.doom.com.englishspeak.Debug;

import java.io.IOException;
import java.io.InputStream;

public class InstructionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_instruction, null);

        // getInt returns 0 when the key is missing; 0 matches no case, so the layout's default
        // text and image stay.
        int type = getArguments().getInt("type");

        TextView ins = root.findViewById(R.id.text_ins);
        ImageView img = root.findViewById(R.id.image_ins);
        Drawable drawable = null;
        switch (type) {
            case InstructionActivity.FRAGMENT_WELCOME:
                ins.setText(getString(R.string.ins_act_welcome));
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.app_icon);
                break;
            case InstructionActivity.FRAGMENT_HOME:
                ins.setText(getString(R.string.ins_act_home));
                drawable = getImageDrawable("ins_home.png");
                break;
            case InstructionActivity.FRAGMENT_MAIN:
                ins.setText(getString(R.string.ins_act_main));
                drawable = getImageDrawable("ins_main.png");
                break;
            case InstructionActivity.FRAGMENT_RECORD:
                ins.setText(getString(R.string.ins_act_record));
                drawable = getImageDrawable("ins_record.png");
                break;
            case InstructionActivity.FRAGMENT_REC_MGR:
                ins.setText(getString(R.string.ins_act_rec_mgr));
                drawable = getImageDrawable("ins_rec_mgr.png");
                break;
            case InstructionActivity.FRAGMENT_SETTING:
                ins.setText(getString(R.string.ins_act_setting));
                drawable = getImageDrawable("ins_setting.png");
                break;
        }
        // The drawable is null when the type matched no case or the asset could not be read or
        // decoded.
        if(drawable != null)
            img.setImageDrawable(drawable);

        return root;
    }

    /**
     * Opens the named asset and decodes it; try-with-resources closes the stream. An IOException
     * is logged and null returned, and createFromStream may also give null for data it cannot
     * decode.
     */
    private Drawable getImageDrawable(String fileName) {

        Drawable d = null;
        try (InputStream stream = getActivity().getAssets().open(fileName)) {
            d = Drawable.createFromStream(stream, fileName);
        } catch (IOException e) {
            Debug.elog("" + e);
        }
        return d;
    }
}
