/*
 * A screen with one file button per entry of the main activity's menuChoices array, up to forty.
 * onCreate labels each button through thisButton. Each buttonFileN handler finds its own button
 * and passes it, with its 1-based number, to doButton. doButton replies with the button's label
 * under ITEM_REPLY and the 0-based index under INT_ITEM_REPLY, with RESULT_OK. Cancel replies NONE
 * with RESULT_CANCELED, and the spinner callbacks only record the chosen position and label.
 */
package com.dortarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class GetLogFiles extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    public static final String ITEM_REPLY = "com.zx.android.commander.extra.ITEM_REPLY";
    /**
     * The key for the numeric reply is the class's simple name. The caller must read the index
     * under that same string.
     */
    public static final String INT_ITEM_REPLY = GetLogFiles.class.getSimpleName();
    /**
     * This matches the forty cases in thisButton, and doButton accepts numbers only up to it.
     */
    public static final int NUMBER_OF_FILES = 40;
    private String spinnerLabel = "";
    /**
     * Both fields are set only by onItemSelected. They stay at 0 and empty until the spinner
     * reports a selection.
     */
    private int selection = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bundle b = in.getExtras();
        // The extras must exist and must hold a CurrentState string, since trim is called on it
        // directly.
        b.getString("CurrentState").trim();
        String header = b.getString("SelectHeader");
        setContentView(R.layout.activity_get_logfiles);
        TextView headerView = findViewById(R.id.selectItemHeader);
        if (headerView != null) {
            headerView.setText(header);
        }
        //here we get the current action bar and set its title
        ActionBar actionBar = getSupportActionBar();
        // The title is always the app name, while the passed header goes into the header view
        // above.
        actionBar.setTitle(getResources().getString(R.string.app_name));

        // The array is sized to menuChoices, so menuChoices must hold at most forty entries. Index
        // 40 would reach case 41, get null, and fail on setText.
        Button[] btnx = new Button[MainActivity.menuChoices.length];

        for (int ix = 0; ix < MainActivity.menuChoices.length; ix++) {
            btnx[ix] = thisButton(ix);
            // For example, an entry A at index 0 gives buttonFile1 the label F-A.
            btnx[ix].setText("F-" + MainActivity.menuChoices[ix]);

        }
    }

    private Button thisButton(int buttonNum) {
        Button retValue;
        // Adding one turns the 0-based loop index into the 1-based button number: index 0 gives
        // buttonFile1 and index 39 gives buttonFile40.
        switch (buttonNum + 1) {
            case 1:
                retValue = findViewById(R.id.buttonFile1);
                break;
            case 2:
                retValue = findViewById(R.id.buttonFile2);
                break;
            case 3:
                retValue = findViewById(R.id.buttonFile3);
                break;
            case 4:
                retValue = findViewById(R.id.buttonFile4);
                break;
            case 5:
                retValue = findViewById(R.id.buttonFile5);
                break;
            case 6:
                retValue = findViewById(R.id.buttonFile6);
                break;
            case 7:
                retValue = findViewById(R.id.buttonFile7);
                break;
            case 8:
                retValue = findViewById(R.id.buttonFile8);
                break;
            case 9:
                retValue = findViewById(R.id.buttonFile9);
                break;
            case 10:
                retValue = findViewById(R.id.buttonFile10);
                break;
            case 11:
                retValue = findViewById(R.id.buttonFile11);
                break;
            case 12:
                retValue = findViewById(R.id.buttonFile12);
                break;
            case 13:
                retValue = findViewById(R.id.buttonFile13);
                break;
            case 14:
                retValue = findViewById(R.id.buttonFile14);
                break;
            case 15:
                retValue = findViewById(R.id.buttonFile15);
                break;
            case 16:
                retValue = findViewById(R.id.buttonFile16);
                break;
            case 17:
                retValue = findViewById(R.id.buttonFile17);
                break;
            case 18:
                retValue = findViewById(R.id.buttonFile18);
                break;
            case 19:
                retValue = findViewById(R.id.buttonFile19);
                break;
            case 20:
                retValue = findViewById(R.id.buttonFile20);
                break;
            case 21:
                retValue = findViewById(R.id.buttonFile21);
                break;
            case 22:
                retValue = findViewById(R.id.buttonFile22);
                break;
            case 23:
                retValue = findViewById(R.id.buttonFile23);
                break;
            case 24:
                retValue = findViewById(R.id.buttonFile24);
                break;
            case 25:
                retValue = findViewById(R.id.buttonFile25);
                break;
            case 26:
                retValue = findViewById(R.id.buttonFile26);
                break;
            case 27:
                retValue = findViewById(R.id.buttonFile27);
                break;
            case 28:
                retValue = findViewById(R.id.buttonFile28);
                break;
            case 29:
                retValue = findViewById(R.id.buttonFile29);
                break;
            case 30:
                retValue = findViewById(R.id.buttonFile30);
                break;
            case 31:
                retValue = findViewById(R.id.buttonFile31);
                break;
            case 32:
                retValue = findViewById(R.id.buttonFile32);
                break;
            case 33:
                retValue = findViewById(R.id.buttonFile33);
                break;
            case 34:
                retValue = findViewById(R.id.buttonFile34);
                break;
            case 35:
                retValue = findViewById(R.id.buttonFile35);
                break;
            case 36:
                retValue = findViewById(R.id.buttonFile36);
                break;
            case 37:
                retValue = findViewById(R.id.buttonFile37);
                break;
            case 38:
                retValue = findViewById(R.id.buttonFile38);
                break;
            case 39:
                retValue = findViewById(R.id.buttonFile39);
                break;
            case 40:
                retValue = findViewById(R.id.buttonFile40);
                break;
            // Any index below 0 or above 39 yields null. findViewById can also yield null if the
            // layout lacks that id.
            default:
                retValue = null;
                break;
        }
        return retValue;
    }

    //Override the data spinner listener
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(pos)
        selection = pos;
        // Both the position and the item's string form are kept. Nothing else in this class reads
        // them.
        spinnerLabel = parent.getItemAtPosition(pos).toString();
    }

    /**
     * Called when the spinner's selection is cleared. The last recorded selection is left as it
     * was.
     */
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
        Toast.makeText(getApplicationContext(), "Nothing selected.",
                Toast.LENGTH_SHORT).show();
    }


    public void buttonCancel(View view) {
        Intent replyIntent = new Intent();
        // NONE is sent as the label so the caller still finds a text under ITEM_REPLY on cancel.
        replyIntent.putExtra(ITEM_REPLY, "NONE");
        setResult(RESULT_CANCELED, replyIntent);
        finish();
    }

    private void doButton(Button btn, int index) {
        // A button missing from the layout makes the click do nothing.
        if (btn != null) {
            // The number must be from 1 to 40 and within the count of menuChoices. With five
            // choices, for example, pressing buttonFile6 leaves the screen open and sends no
            // reply.
            if (index > 0 && index <= NUMBER_OF_FILES && index <= MainActivity.menuChoices.length) {
                Intent replyIntent = new Intent();
                // The reply is the whole button label, including the F- prefix, passed as the
                // CharSequence getText returns.
                replyIntent.putExtra(ITEM_REPLY, btn.getText());
                // The index goes back to 0-based, so buttonFile1 replies 0, matching the position
                // of its entry in menuChoices.
                replyIntent.putExtra(INT_ITEM_REPLY, (index - 1));
                setResult(RESULT_OK, replyIntent);
                finish();
            }
        }
    }

    /**
     * Each handler takes a View, the form Android expects for layout onClick handlers. It looks
     * its button up by id rather than using the passed view.
     */
    public void buttonFile1(View view) {
        Button btn = findViewById(R.id.buttonFile1);
        doButton(btn, 1);

    }

    public void buttonFile2(View view) {
        Button btn = findViewById(R.id.buttonFile2);
        doButton(btn, 2);
    }

    public void buttonFile3(View view) {
        Button btn = findViewById(R.id.buttonFile3);
        doButton(btn, 3);
    }


    public void buttonFile4(View view) {
        Button btn = findViewById(R.id.buttonFile4);
        doButton(btn, 4);
    }


    public void buttonFile5(View view) {
        Button btn = findViewById(R.id.buttonFile5);
        doButton(btn, 5);
    }


    public void buttonFile6(View view) {
        Button btn = findViewById(R.id.buttonFile6);
        doButton(btn, 6);
    }


    public void buttonFile7(View view) {
        Button btn = findViewById(R.id.buttonFile7);
        doButton(btn, 7);
    }


    public void buttonFile8(View view) {
        Button btn = findViewById(R.id.buttonFile8);
        doButton(btn, 8);
    }


    public void buttonFile9(View view) {
        Button btn = findViewById(R.id.buttonFile9);
        doButton(btn, 9);
    }


    public void buttonFile10(View view) {
        Button btn = findViewById(R.id.buttonFile10);
        doButton(btn, 10);
    }


    public void buttonFile11(View view) {
        Button btn = findViewById(R.id.buttonFile11);
        doButton(btn, 11);
    }


    public void buttonFile12(View view) {
        Button btn = findViewById(R.id.buttonFile12);
        doButton(btn, 12);
    }


    public void buttonFile13(View view) {
        Button btn = findViewById(R.id.buttonFile13);
        doButton(btn, 13);
    }


    public void buttonFile14(View view) {
        Button btn = findViewById(R.id.buttonFile14);
        doButton(btn, 14);
    }


    public void buttonFile15(View view) {
        Button btn = findViewById(R.id.buttonFile15);
        doButton(btn, 15);
    }


    public void buttonFile16(View view) {
        Button btn = findViewById(R.id.buttonFile16);
        doButton(btn, 16);
    }


    public void buttonFile17(View view) {
        Button btn = findViewById(R.id.buttonFile17);
        doButton(btn, 17);
    }


    public void buttonFile18(View view) {
        Button btn = findViewById(R.id.buttonFile18);
        doButton(btn, 18);
    }


    public void buttonFile19(View view) {
        Button btn = findViewById(R.id.buttonFile19);
        doButton(btn, 19);
    }


    /**
     * Handlers from twenty on follow the same pattern. Each reply index is the handler's number
     * minus one, so buttonFile20 replies 19.
     */
    public void buttonFile20(View view) {
        Button btn = findViewById(R.id.buttonFile20);
        doButton(btn, 20);
    }


    public void buttonFile21(View view) {
        Button btn = findViewById(R.id.buttonFile21);
        doButton(btn, 21);
    }


    public void buttonFile22(View view) {
        Button btn = findViewById(R.id.buttonFile22);
        doButton(btn, 22);
    }


    public void buttonFile23(View view) {
        Button btn = findViewById(R.id.buttonFile23);
        doButton(btn, 23);
    }


    public void buttonFile24(View view) {
        Button btn = findViewById(R.id.buttonFile24);
        doButton(btn, 24);
    }


    public void buttonFile25(View view) {
        Button btn = findViewById(R.id.buttonFile25);
        doButton(btn, 25);
    }


    public void buttonFile26(View view) {
        Button btn = findViewById(R.id.buttonFile26);
        doButton(btn, 26);
    }


    public void buttonFile27(View view) {
        Button btn = findViewById(R.id.buttonFile27);
        doButton(btn, 27);
    }


    public void buttonFile28(View view) {
        Button btn = findViewById(R.id.buttonFile28);
        doButton(btn, 28);
    }


    public void buttonFile29(View view) {
        Button btn = findViewById(R.id.buttonFile29);
        doButton(btn, 29);
    }


    public void buttonFile30(View view) {
        Button btn = findViewById(R.id.buttonFile30);
        doButton(btn, 30);
    }


    public void buttonFile31(View view) {
        Button btn = findViewById(R.id.buttonFile31);
        doButton(btn, 31);
    }


    public void buttonFile32(View view) {
        Button btn = findViewById(R.id.buttonFile32);
        doButton(btn, 32);
    }


    public void buttonFile33(View view) {
        Button btn = findViewById(R.id.buttonFile33);
        doButton(btn, 33);
    }


    public void buttonFile34(View view) {
        Button btn = findViewById(R.id.buttonFile34);
        doButton(btn, 34);
    }


    public void buttonFile35(View view) {
        Button btn = findViewById(R.id.buttonFile35);
        doButton(btn, 35);
    }


    public void buttonFile36(View view) {
        Button btn = findViewById(R.id.buttonFile36);
        doButton(btn, 36);
    }


    public void buttonFile37(View view) {
        Button btn = findViewById(R.id.buttonFile37);
        doButton(btn, 37);
    }


    public void buttonFile38(View view) {
        Button btn = findViewById(R.id.buttonFile38);
        doButton(btn, 38);
    }


    public void buttonFile39(View view) {
        Button btn = findViewById(R.id.buttonFile39);
        doButton(btn, 39);
    }


    /**
     * buttonFile40 replies index 39. It only works when menuChoices holds all forty entries; with
     * fewer, doButton ignores it.
     */
    public void buttonFile40(View view) {
        Button btn = findViewById(R.id.buttonFile40);
        doButton(btn, 40);
    }


}
