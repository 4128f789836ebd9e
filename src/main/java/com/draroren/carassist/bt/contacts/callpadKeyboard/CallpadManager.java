/*
 * Describes the twelve-key dial pad. It builds one list of image/text maps for the grid and turns
 * a tapped position into a key code for CallPadView. One shared instance is created with the first
 * context it is given and keeps that context. Positions 0–8 are digits 1–9, position 9 is the call
 * key, 10 is zero and 11 is backspace.
 */
package com.draroren.carassist.bt.contacts.callpadKeyboard;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.draroren.carassist.bt.contacts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallpadManager {
    /**
     * Both codes lie above 9, so they never clash with a digit key's code.
     */
    public static final int CALL_OUT_KEYCODE = 100;
    public static final int BACKSPACE_KEYCODE = 101;
    private static int KEYBOARD_SIZE = 12;
    private static CallpadManager mInstance;
    private int[] keyboardIcon;
    private String[] keyboardIconName;

    private Context mContext;
    private List<Map<String, Object>> dataList;

    private CallpadManager(Context mContext) {
        keyboardIcon = new int[KEYBOARD_SIZE];
        keyboardIconName = new String[KEYBOARD_SIZE];
        this.mContext = mContext;

        // Every key first gets the default background and its position plus one as label, so
        // position 0 reads "1" and position 8 reads "9"; the lines below then override the last
        // three keys.
        for (int i = 0; i < KEYBOARD_SIZE; i++) {
            keyboardIcon[i] = R.drawable.contacts_callpad_button_background;
            keyboardIconName[i] = String.valueOf(i + 1);
        }
        // Position 9 becomes the call key: its own icon and no label.
        keyboardIcon[9] = R.drawable.contacts_callpad_button;
        keyboardIconName[9] = "";

        // Position 10 keeps the default background but is labelled "0" instead of "11".
        keyboardIconName[10] = String.valueOf(0);
        keyboardIcon[11] = R.drawable.contacts_callpad_back;
        keyboardIconName[11] = "";

        dataList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < KEYBOARD_SIZE; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", keyboardIcon[i]);
            listItem.put("text", keyboardIconName[i]);
            dataList.add(listItem);
        }
    }

    public static synchronized CallpadManager getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new CallpadManager(mContext);
        }

        return mInstance;
    }

    public int getKeyCode(int position) {
        int keyCode = 0;
        // Positions outside 0–11 also yield 0, the same code as the zero key.
        if (position < 0 || position >= KEYBOARD_SIZE) {
            return keyCode;
        }

        if (position == 9) {
            keyCode = CALL_OUT_KEYCODE;
        } else if (position == 11) {
            keyCode = BACKSPACE_KEYCODE;
        } else {
            if (position == 10) {
                keyCode = 0;
            } else {
                // Parses the label, e.g. position 4 holds "5" and yields 5.
                keyCode = Integer.valueOf(keyboardIconName[position]);
            }
        }
        return keyCode;
    }

    public int getKeyboardSize() {
        return KEYBOARD_SIZE;
    }

    public List<Map<String, Object>> getGridDataList() {
        return dataList;
    }

    /**
     * Builds a new adapter on each call, each backed by the same dataList, binding "image" to
     * R.id.image and "text" to R.id.text.
     */
    public SimpleAdapter getSimpleAdapter() {
        SimpleAdapter keyboardSimpleAdapter = new SimpleAdapter(
                mContext, getGridDataList(), R.layout.callpad_keyword_item,
                new String[]{"image", "text"},
                new int[]{R.id.image, R.id.text});

        return keyboardSimpleAdapter;
    }
}
