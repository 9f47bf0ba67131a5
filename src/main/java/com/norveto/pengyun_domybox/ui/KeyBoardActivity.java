/*
 * Presents an on-screen keyboard, over a blurred window, for editing one text value and returning
 * it to the caller. The activity only hosts PlaceholderFragment. The fragment reads titleName,
 * content and flag from the launching Intent, builds three twelve-key character rows and a
 * seven-key control row, and swaps the character labels between lower-case, upper-case and symbol
 * arrays. Control keys switch mode, move the cursor, delete or confirm, and other keys insert
 * their label at the cursor. Confirming sets RESULT_OK with the text and the original flag and
 * finishes the activity.
 */
package com.norveto.pengyun_domybox.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘Activity
 */
public class KeyBoardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_BLUR_BEHIND asks the window manager to blur whatever lies behind this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.activity_key_board_father);
        // The fragment is added only on first creation; after a recreation the FragmentManager
        // restores it itself, and adding it again would stack a second keyboard.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    public void init() {

    }

    @Override
    public void setListener() {

    }

    @Override
    protected void setContent() {

    }

    /**
     * Holds all keyboard state; views are looked up through parallel id arrays, where index i of
     * mIds_n and mLayoutIds_n refers to the same key.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Label TextViews of rows 0 to 2, twelve each; the matching containers in mLayoutIds_n are
         * what receive clicks.
         */
        private int[] mIds_0 = {R.id.key_0_0, R.id.key_0_1, R.id.key_0_2, R.id.key_0_3, R.id.key_0_4, R.id.key_0_5, R.id.key_0_6,
                R.id.key_0_7, R.id.key_0_8, R.id.key_0_9, R.id.key_0_10, R.id.key_0_11};
        private int[] mIds_1 = {R.id.key_1_0, R.id.key_1_1, R.id.key_1_2, R.id.key_1_3, R.id.key_1_4, R.id.key_1_5, R.id.key_1_6,
                R.id.key_1_7, R.id.key_1_8, R.id.key_1_9, R.id.key_1_10, R.id.key_1_11};
        private int[] mIds_2 = {R.id.key_2_0, R.id.key_2_1, R.id.key_2_2, R.id.key_2_3, R.id.key_2_4, R.id.key_2_5, R.id.key_2_6,
                R.id.key_2_7, R.id.key_2_8, R.id.key_2_9, R.id.key_2_10, R.id.key_2_11};
        /**
         * Control row: index 0 lower-case, 1 upper-case, 2 symbols, 3 confirm, 4 delete, 5 cursor
         * left, 6 cursor right, as dispatched in ClickListener.
         */
        private int[] mIds_3 = {R.id.key_3_0, R.id.key_3_1, R.id.key_3_2, R.id.key_3_3, R.id.key_3_4, R.id.key_3_5, R.id.key_3_6};

        private int[] mLayoutIds_0 = {R.id.layout_0_0, R.id.layout_0_1, R.id.layout_0_2, R.id.layout_0_3, R.id.layout_0_4, R.id.layout_0_5, R.id.layout_0_6,
                R.id.layout_0_7, R.id.layout_0_8, R.id.layout_0_9, R.id.layout_0_10, R.id.layout_0_11};
        private int[] mLayoutIds_1 = {R.id.layout_1_0, R.id.layout_1_1, R.id.layout_1_2, R.id.layout_1_3, R.id.layout_1_4, R.id.layout_1_5, R.id.layout_1_6,
                R.id.layout_1_7, R.id.layout_1_8, R.id.layout_1_9, R.id.layout_1_10, R.id.layout_1_11};
        private int[] mLayoutIds_2 = {R.id.layout_2_0, R.id.layout_2_1, R.id.layout_2_2, R.id.layout_2_3, R.id.layout_2_4, R.id.layout_2_5, R.id.layout_2_6,
                R.id.layout_2_7, R.id.layout_2_8, R.id.layout_2_9, R.id.layout_2_10, R.id.layout_2_11};
        private int[] mLayoutIds_3 = {R.id.layout_3_0, R.id.layout_3_1, R.id.layout_3_2, R.id.layout_3_3, R.id.layout_3_4, R.id.layout_3_5, R.id.layout_3_6};

        /**
         * Label arrays per row and mode, loaded in initDatas; each row array needs at least twelve
         * entries and mArrays_3 at least seven, since the loops index them by key position.
         */
        String[] mArrays_0_lower;
        String[] mArrays_1_lower;
        String[] mArrays_2_lower;

        String[] mArrays_0_upper;
        String[] mArrays_1_upper;
        String[] mArrays_2_upper;

        String[] mArrays_0_symbol;
        String[] mArrays_1_symbol;
        String[] mArrays_2_symbol;

        String[] mArrays_3;

        private TextView[] mKeys_0 = new TextView[12];
        private TextView[] mKeys_1 = new TextView[12];
        private TextView[] mKeys_2 = new TextView[12];
        private TextView[] mKeys_3 = new TextView[7];

        private LinearLayout[] mLayout_0 = new LinearLayout[12];
        private LinearLayout[] mLayout_1 = new LinearLayout[12];
        private LinearLayout[] mLayout_2 = new LinearLayout[12];
        private LinearLayout[] mLayout_3 = new LinearLayout[7];

        /**
         * Containers at positions 9 to 11 of rows 0 to 2, which insert treats specially in
         * upper-case mode; stored boxed so contains(v.getId()) compares by value.
         */
        private List<Integer> mSymbolIds = new ArrayList<Integer>();

        /**
         * Written only by setCaseColor and read by insert to choose the upper-case rules.
         */
        private int mCurrentType = 0;//0小写，1大写，2特殊字符

        private TextView mNameText;
        private EditText mEditText;
        private String titleName;
        private String content;
        /**
         * flag is returned unchanged with the result, and a value of "mima" masks the field.
         */
        private String flag;

        private View rootView = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.activity_key_board, container, false);
            // The order matters: setViews needs the intent values from getParam, the label arrays
            // from initDatas and the views from findViews.
            getParam();
            initDatas(rootView);
            findViews(rootView);
            setViews(rootView);
            return rootView;
        }

        private void getParam() {
            // Any missing extra leaves its field null; setViews skips the title and content when
            // they are null, and flag is compared null-safely.
            Intent intent = getActivity().getIntent();

            titleName = intent.getStringExtra("titleName");
            content = intent.getStringExtra("content");
            flag = intent.getStringExtra("flag");
        }

        private void initDatas(View rootView) {
            mArrays_0_lower = getResources().getStringArray(R.array.key_0_lower);
            mArrays_1_lower = getResources().getStringArray(R.array.key_1_lower);
            mArrays_2_lower = getResources().getStringArray(R.array.key_2_lower);

            mArrays_0_upper = getResources().getStringArray(R.array.key_0_upper);
            mArrays_1_upper = getResources().getStringArray(R.array.key_1_upper);
            mArrays_2_upper = getResources().getStringArray(R.array.key_2_upper);

            mArrays_0_symbol = getResources().getStringArray(R.array.key_0_symbol);
            mArrays_1_symbol = getResources().getStringArray(R.array.key_1_symbol);
            mArrays_2_symbol = getResources().getStringArray(R.array.key_2_symbol);

            mArrays_3 = getResources().getStringArray(R.array.key_3);

            int[] symbolId = {R.id.layout_0_9, R.id.layout_0_10, R.id.layout_0_11, R.id.layout_1_9, R.id.layout_1_10, R.id.layout_1_11,
                    R.id.layout_2_9, R.id.layout_2_10, R.id.layout_2_11};
            for (Integer id : symbolId) {
                mSymbolIds.add(id);
            }
        }

        private void findViews(View rootView) {
            mNameText = (TextView) rootView.findViewById(R.id.text_keyboard_name);
            mEditText = (EditText) rootView.findViewById(R.id.text_keyboard_result);

            // mKeys_0.length (twelve) drives rows 0 to 2 together, since the three rows are the
            // same size.
            for (int i = 0; i < mKeys_0.length; i++) {
                mKeys_0[i] = (TextView) rootView.findViewById(mIds_0[i]);
                mKeys_1[i] = (TextView) rootView.findViewById(mIds_1[i]);
                mKeys_2[i] = (TextView) rootView.findViewById(mIds_2[i]);

                mLayout_0[i] = (LinearLayout) rootView.findViewById(mLayoutIds_0[i]);
                mLayout_1[i] = (LinearLayout) rootView.findViewById(mLayoutIds_1[i]);
                mLayout_2[i] = (LinearLayout) rootView.findViewById(mLayoutIds_2[i]);

                // The listener works out which key was pressed from the view id alone.
                mLayout_0[i].setOnClickListener(new ClickListener());
                mLayout_1[i].setOnClickListener(new ClickListener());
                mLayout_2[i].setOnClickListener(new ClickListener());
            }
            for (int i = 0; i < mKeys_3.length; i++) {
                mKeys_3[i] = (TextView) rootView.findViewById(mIds_3[i]);

                mLayout_3[i] = (LinearLayout) rootView.findViewById(mLayoutIds_3[i]);
                mLayout_3[i].setOnClickListener(new ClickListener());
            }
            // Only the delete key (control index 4) gets a long-click action, which clears the
            // whole field.
            mLayout_3[4].setOnLongClickListener(new LongClickListener());
        }

        private void setViews(View rootView) {
            if ("mima".equals(flag)) {
                // Masks the entered text as a password when the caller passed flag "mima".
                mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            for (int i = 0; i < mKeys_3.length; i++) {
                mKeys_3[i].setText(mArrays_3[i]);
            }
            if (titleName != null) {
                mNameText.setText(titleName + " :");
                // The title is shown with a trailing " :" and, trimmed, is appended to the hint
                // prefix.
                mEditText.setHint(getResources().getString(R.string.please_input) + titleName.trim());
            }
            if (content != null) {
                mEditText.setText(content);
                // Places the cursor after the preset content, so new keys append to it.
                mEditText.setSelection(mEditText.getText().length());
            }
            // The keyboard always opens in lower-case mode, with focus on the first key of row 0.
            setLower();
            mLayout_0[0].requestFocus();
        }

        class ClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // The seven control containers are matched first; any other clicked view is a
                // character key and goes to insert.
                if (v.getId() == mLayoutIds_3[0]) {
                    setLower();
                } else if (v.getId() == mLayoutIds_3[1]) {
                    setUpper();
                } else if (v.getId() == mLayoutIds_3[2]) {
                    setSymbol();
                } else if (v.getId() == mLayoutIds_3[3]) {
                    String result = mEditText.getText().toString();
                    // The text and the caller's flag are sent back, and the activity closes.
                    if (result != null) {
                        setBackContent(result, flag);
                    }
                } else if (v.getId() == mLayoutIds_3[4]) {
                    delete();
                } else if (v.getId() == mLayoutIds_3[5]) {
                    cursorLeft();
                } else if (v.getId() == mLayoutIds_3[6]) {
                    corsorRight();
                } else {
                    insert(v);
                }
            }
        }

        class LongClickListener implements View.OnLongClickListener {

            @Override
            public boolean onLongClick(View v) {
                // Assumes each key container's first child is its label TextView.
                LinearLayout layout = (LinearLayout) v;
                TextView text = (TextView) layout.getChildAt(0);
                if (text.getId() == mIds_3[4]) {
                    mEditText.setText("");
                    setCurrentSelection(0);
                }
                // Returning false leaves the event unconsumed, so the normal click on this key may
                // still run delete afterwards; with the cursor at 0 that deletes nothing.
                return false;
            }
        }


        /**
         * Each mode switcher relabels only rows 0 to 2, then records the mode and recolours the
         * mode keys through setCaseColor.
         */
        private void setSymbol() {
            for (int i = 0; i < mKeys_0.length; i++) {
                mKeys_0[i].setText(mArrays_0_symbol[i]);
                mKeys_1[i].setText(mArrays_1_symbol[i]);
                mKeys_2[i].setText(mArrays_2_symbol[i]);
            }
            setCaseColor(2);
        }

        private void setLower() {
            for (int i = 0; i < mKeys_0.length; i++) {
                mKeys_0[i].setText(mArrays_0_lower[i]);
                mKeys_1[i].setText(mArrays_1_lower[i]);
                mKeys_2[i].setText(mArrays_2_lower[i]);
            }
            setCaseColor(0);
        }

        private void setUpper() {
            for (int i = 0; i < mKeys_0.length; i++) {
                mKeys_0[i].setText(mArrays_0_upper[i]);
                mKeys_1[i].setText(mArrays_1_upper[i]);
                mKeys_2[i].setText(mArrays_2_upper[i]);
            }
            setCaseColor(1);
        }

        private void delete() {
            // Works only from the selection start; a selected range is not removed as a whole.
            int position = mEditText.getSelectionStart();
            Editable edit = mEditText.getText();
            if (position > 0) {
                // A "..." just before the cursor is removed as one unit: with "ab..." and the
                // cursor at 5, delete(2, 5) leaves "ab"; otherwise one character goes. The
                // endsWith check guarantees that position is at least 3, so position - 3 stays in
                // range.
                if (!mEditText.getText().toString().substring(0, mEditText.getSelectionStart()).endsWith("...")) {
                    edit.delete(position - 1, position);
                } else {
                    edit.delete(position - 3, position);
                }
            }
        }

        private void insert(View v) {
            LinearLayout layout = (LinearLayout) v;
            TextView text = (TextView) layout.getChildAt(0);

            // For the phone-number title, a key whose label is not numeric once its spaces are
            // removed shows a toast and inserts nothing.
            if ("手机号".equals(titleName)) {
                String phone = text.getText().toString().replace(" ", "");
                if (!ValidateUtils.isNumeric(phone)) {
                    MyUtils.getInstance().showToast(getActivity(), "请输入正确手机号");
                    return;
                }
            }

            int index = mEditText.getSelectionStart();
            Editable edit = mEditText.getText();

            if ("手机号".equals(titleName)) {
                String phone = mEditText.getText().toString();
                // The phone field stops accepting keys once it holds 11 characters.
                if (!ValidateUtils.isNullStr(phone)&&phone.length()==11) {
                    return;
                }
            }
            // In upper-case mode the layout_2_8 key types a space instead of its label.
            if (mCurrentType == 1 && v.getId() == R.id.layout_2_8) {
                edit.insert(index, " ");
            } else if (mCurrentType == 1 && mSymbolIds.contains(v.getId()) && mEditText.getSelectionStart() > 0) {
                if (v.getId() != R.id.layout_2_10) {
                    edit.insert(index, text.getText().toString().replace(" ", ""));
                }
                setCurrentSelection(mEditText.getSelectionStart() - 1);
            } else {
                // Normal keys insert their label trimmed and with all spaces removed.
                edit.insert(index, text.getText().toString().trim().replace(" ", ""));
            }
        }

        private void setCaseColor(int type) {
            // Highlights the active mode key in orange and greys the other two; any type other
            // than 0 or 1 is treated as symbols.
            mCurrentType = type;
            switch (type) {
                case 0:
                    mKeys_3[0].setTextColor(getResources().getColor(R.color.orange_color));
                    mKeys_3[1].setTextColor(getResources().getColor(R.color.grey2_color));
                    mKeys_3[2].setTextColor(getResources().getColor(R.color.grey2_color));
                    break;
                case 1:
                    mKeys_3[0].setTextColor(getResources().getColor(R.color.grey2_color));
                    mKeys_3[1].setTextColor(getResources().getColor(R.color.orange_color));
                    mKeys_3[2].setTextColor(getResources().getColor(R.color.grey2_color));
                    break;
                default:
                    mKeys_3[0].setTextColor(getResources().getColor(R.color.grey2_color));
                    mKeys_3[1].setTextColor(getResources().getColor(R.color.grey2_color));
                    mKeys_3[2].setTextColor(getResources().getColor(R.color.orange_color));
                    break;
            }
        }

        private void cursorLeft() {
            CharSequence text = mEditText.getText();
            if (text != null) {
                int length = text.length();
                if (length > 0) {
                    // Wraps around: at position 0 the cursor jumps to the end, otherwise it moves
                    // one left; with length 4, 0 becomes 4 and 2 becomes 1. Empty text is left
                    // alone.
                    int selection = Selection.getSelectionStart(text);
                    if (selection == 0) {
                        if (text instanceof Spannable) {
                            Spannable span = (Spannable) text;
                            Selection.setSelection(span, text.length());
                        }
                    } else {
                        if (text instanceof Spannable) {
                            Spannable span = (Spannable) text;
                            Selection.setSelection(span, selection - 1);
                        }
                    }
                }
            }
        }

        private void corsorRight() {
            CharSequence text = mEditText.getText();
            if (text != null) {
                int length = text.length();
                if (length > 0) {
                    int selection = Selection.getSelectionStart(text);
                    // Mirror of cursorLeft: at the end the cursor wraps to 0, otherwise it moves
                    // one right.
                    if (selection == length) {
                        if (text instanceof Spannable) {
                            Spannable span = (Spannable) text;
                            Selection.setSelection(span, 0);
                        }
                    } else {
                        if (text instanceof Spannable) {
                            Spannable span = (Spannable) text;
                            Selection.setSelection(span, selection + 1);
                        }
                    }
                }
            }
        }

        /**
         * Collapses the selection to a cursor at the given index, which must lie within the
         * current text length.
         */
        private void setCurrentSelection(int length) {
            Editable etext = mEditText.getText();
            if (etext instanceof Spannable) {
                Spannable span = (Spannable) etext;
                Selection.setSelection(span, length);
            }
        }

        /**
         * The caller receives "content" and the "flag" it sent, so it can tell which field was
         * edited.
         */
        private void setBackContent(String result,String contentFlag) {
            Intent intent = new Intent();
            intent.putExtra("content", result);
            intent.putExtra("flag", contentFlag);
            // The result is set before finish, so the caller's onActivityResult receives it.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

}
