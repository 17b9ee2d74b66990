package com.welrivio.droid.ipcalcex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivio.droid.ipcalcex.calculator.IpCalculator;
import com.welrivio.droid.ipcalcex.free.R;

import java.util.Map;

/**
 * Manages the IP/BIN/HEX/DEC Calculator Screen.
 */
public class IpBinHexDec extends CalculatorActivity
{
    /** Holds the OctectInput. */
    private int[] ipOctets;

    /** Holds the BinInput. */
    private String binValue;

    /** Holds the HexInput. */
    private String hexValue;

    /** Holds the DecInput. */
    private Long decValue;

    /** Connects the IPAddressInput field. */
    private EditText ipAddrInput;

    /** Connects the BinInput field. */
    private EditText binInput;

    /** Connects the HexInput field. */
    private EditText hexInput;

    /** Connects the DecInput field. */
    private EditText decInput;

    /** Connects the IPAddressOutput field. */
    private TextView ipAddrOutput;

    /** Connects the BinOutput field. */
    private TextView binOutput;

    /** Connects the BinAuxOutput field. */
    private TextView binAuxOutput;

    /** Connects the HexOutput field. */
    private TextView hexOutput;

    /** Connects the DecOutput field. */
    private TextView decOutput;

    /** This is used to listen for Input events. */
    private TextView.OnEditorActionListener editorActionListener;

    /** This is used to listen for click events of the convert button. */
    private View.OnClickListener convertClickListener;

    /** This is used to listen for click events of the clear button. */
    private View.OnClickListener clearClickListener;

    /** Validates the input and updates the Output fields. */
    private void convert()
    {
        // Fills the parsed fields first, because classifyInput reads only those fields and never
        // the text boxes themselves.
        parseInputs();
        String errTitle = null;
        String errMsg = null;
        boolean success = true;
        // Exactly one input may be valid: -1 means none passed its range check, -2 means two or
        // more did, and 0 to 3 pick the single source handed to the calculator.
        switch (classifyInput())
        {
        case -1:
            errTitle = getResources().getString(R.string.string_error_common_noinput_t);
            errMsg = getResources().getString(R.string.string_error_common_noinput_m);
            success = false;
            break;
        case -2:
            errTitle = getResources().getString(R.string.string_error_common_multiple_t);
            errMsg = getResources().getString(R.string.string_error_common_multiple_m);
            success = false;
            break;
        case 0:
            // Each constructor call passes nulls for every source except the selected one, so the
            // calculator gets only one value to convert from.
            calculator = new IpCalculator(ipOctets[0], ipOctets[1], ipOctets[2], ipOctets[3], null, null, null);
            break;
        case 1:
            calculator = new IpCalculator(null, null, null, null, binValue, null, null);
            break;
        case 2:
            calculator = new IpCalculator(null, null, null, null, null, hexValue, null);
            break;
        case 3:
            calculator = new IpCalculator(null, null, null, null, null, null, decValue);
            break;
        // classifyInput never returns anything outside -2..3, so this branch only guards against
        // later changes to that method.
        default:
            errTitle = getResources().getString(R.string.string_error_common_undefined_t);
            errMsg = getResources().getString(R.string.string_error_common_undefined_m);
            success = false;
            break;
        }
        if (success)
        {
            showResult();
        }
        else
        {
            showDialog(errTitle, errMsg, R.string.string_common_btn_ok);
        }
    }

    /**
     * Parses the inputs and assigns them to the corresponding fields.
     * 
     * Several things happen here:
     * <ol>
     * <li>If the given field is not empty, the 'separators' will be used to split the IP Address and to delete the separator characters (such as '.') from the binary and hex input</li>
     * <li>If the binary or hex Input field is shorter than the required length, it will be automatically padded with 0s on the left.</li>
     * </ol>
     */
    private void parseInputs()
    {
        String[] octetsStr;
        int len;
        StringBuilder padder;

        // Reset so that octets from an earlier convert never survive an empty or malformed new
        // input.
        ipOctets = null;
        String ipAddrIn = ipAddrInput.getText().toString().trim();
        if (ipAddrIn.length() > 0)
        {
            // Each separator key is tested as a plain substring, but its value is passed to split
            // as a regular expression, so a value such as "\\." must stay escaped. Every matching
            // separator rewrites ipOctets, and the last match in map order wins.
            for (Map.Entry<String, String> sep : separators.entrySet())
            {
                if (ipAddrIn.indexOf(sep.getKey()) > -1)
                {
                    octetsStr = ipAddrIn.split(sep.getValue());
                    // Input that does not split into exactly four parts leaves ipOctets null.
                    if (octetsStr.length == 4)
                    {
                        ipOctets = new int[4];
                        ipOctets[0] = IpCalculator.parseInteger(octetsStr[0]);
                        ipOctets[1] = IpCalculator.parseInteger(octetsStr[1]);
                        ipOctets[2] = IpCalculator.parseInteger(octetsStr[2]);
                        ipOctets[3] = IpCalculator.parseInteger(octetsStr[3]);
                    }
                }
            }
        }
        String binStr = binInput.getText().toString().trim();
        if (binStr.length() > 0)
        {
            for (Map.Entry<String, String> sep : separators.entrySet())
            {
                // Strips every matching separator before the length check, so "1010.1010" becomes
                // "10101010" and then gets padded.
                binStr = binStr.indexOf(sep.getKey()) > -1 ? binStr.replaceAll(sep.getValue(), "") : binStr;
            }
            len = binStr.length();
            // Left-padding keeps the numeric value while filling 32 bits: "101" becomes 29 zeros
            // followed by "101". Longer input is not cut down and ends up null below.
            if (len < 32)
            {
                padder = new StringBuilder(binStr);
                while (len < 32)
                {
                    padder.insert(0, '0');
                    len++;
                }
                binStr = padder.toString();
            }
        }
        // An empty field stays "" and becomes null here, just like input that is still not exactly
        // 32 characters after padding.
        this.binValue = binStr.length() != 32 ? null : binStr;
        String hexStr = hexInput.getText().toString().trim();
        if (hexStr.length() > 0)
        {
            for (Map.Entry<String, String> sep : separators.entrySet())
            {
                hexStr = hexStr.indexOf(sep.getKey()) > -1 ? hexStr.replaceAll(sep.getValue(), "") : hexStr;
            }
            len = hexStr.length();
            // Hex pads to 8 digits, one per nibble of a 32-bit value: "A" becomes "0000000A".
            if (len < 8)
            {
                padder = new StringBuilder(hexStr);
                while (len < 8)
                {
                    padder.insert(0, '0');
                    len++;
                }
                hexStr = padder.toString();
            }
        }
        this.hexValue = hexStr.length() != 8 ? null : hexStr;
        String decStr = decInput.getText().toString().trim();
        // Unlike bin and hex, the decimal string is neither cleaned of separators nor padded.
        // parseDecimal receives it as typed, after trimming.
        this.decValue = decStr.length() > 0 ? IpCalculator.parseDecimal(decStr) : null;
    }

    /**
     * Determines which value has been set.
     * 
     * @return An Integer (>-3) that indicates which IPBinHexDec value has been set. Possible return values: <code>
     *         &nbsp;&nbsp;selectedValue 
     * <br>&nbsp;&nbsp;-1: none specified 
     * <br>&nbsp;&nbsp;-2: multiple specified (Invalid) 
     * <br>&nbsp;&nbsp;0: IPAddress 
     * <br>&nbsp;&nbsp;1: Bin 
     * <br>&nbsp;&nbsp;2: Hex 
     * <br>&nbsp;&nbsp;3: Dec</code>
     */
    private int classifyInput()
    {
        long longValue;
        boolean ipAddrSet = false, binSet = false, hexSet = false, decSet = false;
        if (ipOctets != null)
        {
            // ipOctets is non-null only after a four-part split. Each octet must fall in 0..255,
            // so a negative result from parseInteger counts as not set.
            ipAddrSet = ipOctets[0] >= 0 && ipOctets[0] <= 255 && ipOctets[1] >= 0 && ipOctets[1] <= 255 && ipOctets[2] >= 0 && ipOctets[2] <= 255 
                    && ipOctets[3] >= 0 && ipOctets[3] <= 255;
        }
        if (binValue != null)
        {
            longValue = IpCalculator.parseBinary(binValue);
            // 4294967295 is 2^32 - 1, the largest 32-bit unsigned value. Values outside 0..2^32-1
            // count as not set rather than as an error.
            binSet = longValue >= 0 && longValue <= 4294967295L;
        }
        if (hexValue != null)
        {
            longValue = IpCalculator.parseHex(hexValue);
            hexSet = longValue >= 0 && longValue <= 4294967295L;
        }
        if (decValue != null)
        {
            longValue = decValue;
            decSet = longValue >= 0 && longValue <= 4294967295L;
        }
        // Starts at -2 and only moves when exactly one flag is true, so any mix of two or more
        // valid inputs stays -2.
        int selectedValue = -2;
        if (!ipAddrSet && !binSet && !hexSet && !decSet) selectedValue = -1;
        else if (ipAddrSet && !binSet && !hexSet && !decSet) selectedValue = 0;
        else if (!ipAddrSet && binSet && !hexSet && !decSet) selectedValue = 1;
        else if (!ipAddrSet && !binSet && hexSet && !decSet) selectedValue = 2;
        else if (!ipAddrSet && !binSet && !hexSet && decSet) selectedValue = 3;
        return selectedValue;
    }

    /**
     * Writes the values in {@link #calculator} to the Output field.
     */
    private void showResult()
    {
        // Output getters are read only after calculateConversion has run on the current
        // calculator.
        calculator.calculateConversion();
        ipAddrOutput.setText(calculator.getIpAddress());
        // Portrait and square split the binary across two rows, while landscape shows it on one
        // row and hides the auxiliary row.
        switch (getScreenOrientation())
        {
        case (Configuration.ORIENTATION_PORTRAIT):
        case (Configuration.ORIENTATION_SQUARE):
            String[] binaryParts = splitBinary(calculator.getBinary(getSeparator()));
            binOutput.setText(binaryParts[0]);
            binAuxOutput.setText(binaryParts[1]);
            findViewById(R.id.rowIpBinHexDecResultBinaryAux).setVisibility(View.VISIBLE);
            break;
        case (Configuration.ORIENTATION_LANDSCAPE):
            binOutput.setText(calculator.getBinary(getSeparator()));
            findViewById(R.id.rowIpBinHexDecResultBinaryAux).setVisibility(View.GONE);
            break;
        default:
            Log.e(getLogTag(), "Unexpected Configuration returned from getOrientation: " + getScreenOrientation());
            break;
        }
        hexOutput.setText(calculator.getHex(getHexPrefix(), getDecPrefix()));
        decOutput.setText(calculator.getDecimal());
    }

    /**
     * Binds the View Elements from the xml layout to the responding fields.
     */
    @Override
    protected void setUpViews()
    {
        this.ipAddrInput = findViewById(R.id.ipbinhexdec_input_ipaddr);
        this.binInput = findViewById(R.id.ipbinhexdec_input_bin);
        this.hexInput = findViewById(R.id.ipbinhexdec_input_hex);
        this.decInput = findViewById(R.id.ipbinhexdec_input_dec);
        this.ipAddrOutput = findViewById(R.id.ipbinhexdec_output_ipaddr);
        this.binOutput = findViewById(R.id.ipbinhexdec_output_bin);
        this.binAuxOutput = findViewById(R.id.ipbinhexdec_output_bin_aux);
        this.hexOutput = findViewById(R.id.ipbinhexdec_output_hex);
        this.decOutput = findViewById(R.id.ipbinhexdec_output_dec);
    }

    /**
     * Creates the Listeners used to control the screen.
     */
    @Override
    protected void setUpData()
    {
        this.editorActionListener = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Acts only on the key-up of an Enter press (IME_NULL), so a single press does not
                // convert twice. Returning true consumes every editor action, including the
                // key-down.
                if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP)
                {
                    IpBinHexDec.this.convert();
                }
                return true;
            }
        };
        this.convertClickListener = new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                IpBinHexDec.this.convert();
            }
        };
        this.clearClickListener = new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                IpBinHexDec.this.clearInputs(true);
            }
        };
    }

    /**
     * Attaches the Listeners to the View Elements
     */
    @Override
    protected void setUpListeners()
    {
        ipAddrInput.setOnEditorActionListener(editorActionListener);
        binInput.setOnEditorActionListener(editorActionListener);
        hexInput.setOnEditorActionListener(editorActionListener);
        decInput.setOnEditorActionListener(editorActionListener);
        findViewById(R.id.ipbinhexdec_btn_clear).setOnClickListener(clearClickListener);
        findViewById(R.id.ipbinhexdec_btn_convert).setOnClickListener(convertClickListener);
    }

    /**
     * Registers the ContextMenu
     */
    @Override
    protected void setUpMenus()
    {
        registerForContextMenu(this.ipAddrOutput);
        registerForContextMenu(this.binOutput);
        registerForContextMenu(this.binAuxOutput);
        registerForContextMenu(this.hexOutput);
        registerForContextMenu(this.decOutput);
    }

    /**
     * Clears all fields.
     * @param clearOutputToo Set to TRUE if the Output fields should be cleared as well. When FALSE, only the Input fields will be reset.
     */
    @Override
    protected void clearInputs(boolean clearOutputToo)
    {
        this.ipOctets = null;
        this.binValue = null;
        this.hexValue = null;
        this.decValue = null;
        ipAddrInput.setText("");
        binInput.setText("");
        hexInput.setText("");
        decInput.setText("");
        if (clearOutputToo)
        {
            // Writes a single space rather than "" so the rows keep their height. saveState trims
            // before testing, so a space still counts as no output.
            ipAddrOutput.setText(" ");
            binOutput.setText(" ");
            binAuxOutput.setText(" ");
            findViewById(R.id.rowIpBinHexDecResultBinaryAux).setVisibility(View.GONE);
            hexOutput.setText(" ");
            decOutput.setText(" ");
        }
    }

    /**
     * Saves the granular state of the elements.
     * @param savedInstanceState The Bundle used to store the state.
     */
    @Override
    protected void saveState(Bundle savedInstanceState)
    {
        savedInstanceState.putString("inIPAddr", this.ipAddrInput.getText().toString());
        savedInstanceState.putString("inBin", this.binInput.getText().toString());
        savedInstanceState.putString("inHex", this.hexInput.getText().toString());
        savedInstanceState.putString("inDec", this.decInput.getText().toString());
        // The IP output serves as the marker for whether a result is on screen. Trimming makes the
        // placeholder space count as empty.
        savedInstanceState.putBoolean("showOut", this.ipAddrOutput.getText().toString().trim().length() > 0);
        savedInstanceState.putString("outIPAddr", this.ipAddrOutput.getText().toString());
        savedInstanceState.putString("outBin", this.binOutput.getText().toString());
        // Records how the binary was laid out when saved, so restoreState can re-split or join it
        // for the current orientation.
        savedInstanceState.putBoolean("binAuxVisible", this.findViewById(R.id.rowIpBinHexDecResultBinaryAux).getVisibility() == View.VISIBLE);
        savedInstanceState.putString("outBinAux", this.binAuxOutput.getText().toString());
        savedInstanceState.putString("outHex", this.hexOutput.getText().toString());
        savedInstanceState.putString("outDec", this.decOutput.getText().toString());
    }

    /**
     * Restores the granular state of the elements.
     * @param savedInstanceState The Bundle used to store the state.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState)
    {
        this.ipAddrInput.setText(savedInstanceState.getString("inIPAddr"));
        this.binInput.setText(savedInstanceState.getString("inBin"));
        this.hexInput.setText(savedInstanceState.getString("inHex"));
        this.decInput.setText(savedInstanceState.getString("inDec"));
        if (savedInstanceState.getBoolean("showOut"))
        {
            this.ipAddrOutput.setText(savedInstanceState.getString("outIPAddr"));
            this.binOutput.setText(savedInstanceState.getString("outBin"));
            switch (getScreenOrientation())
            {
            case (Configuration.ORIENTATION_PORTRAIT):
            case (Configuration.ORIENTATION_SQUARE):
                if (savedInstanceState.getBoolean("binAuxVisible"))
                {
                    this.binAuxOutput.setText(savedInstanceState.getString("outBinAux"));
                }
                else
                {
                    // The layout was landscape when saved, so outBin holds the whole binary on one
                    // line and is split into two rows for portrait.
                    String[] binaryParts = splitBinary(this.binOutput.getText().toString());
                    this.binOutput.setText(binaryParts[0]);
                    this.binAuxOutput.setText(binaryParts[1]);
                }
                findViewById(R.id.rowIpBinHexDecResultBinaryAux).setVisibility(View.VISIBLE);
                break;
            case (Configuration.ORIENTATION_LANDSCAPE):
                if (savedInstanceState.getBoolean("binAuxVisible"))
                {
                    // The layout was portrait when saved, so the two halves are joined back with
                    // the current separator for the single landscape row.
                    this.binOutput.setText(this.binOutput.getText().toString() + getSeparator() + savedInstanceState.getString("outBinAux"));
                }
                findViewById(R.id.rowIpBinHexDecResultBinaryAux).setVisibility(View.GONE);
                break;
            default:
                Log.e(getLogTag(), "Unexpected Configuration returned from getOrientation: " + getScreenOrientation());
                break;
            }
            this.hexOutput.setText(savedInstanceState.getString("outHex"));
            this.decOutput.setText(savedInstanceState.getString("outDec"));
        }
    }

    /**
     * Creates the ContextMenu and sets the title based on the selected field.
     * @param menu
     * @param v
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo)
    {
        TextView target = (TextView) v;
        // While the auxiliary row is showing, either binary half uses the full joined value as the
        // menu title, because only that is a complete number.
        if ((this.binOutput.equals(target) || this.binAuxOutput.equals(target)) 
                && findViewById(R.id.rowIpBinHexDecResultBinaryAux).getVisibility() == View.VISIBLE)
        {
            this.copyText = this.binOutput.getText() + getSeparator() + this.binAuxOutput.getText();
        }
        else
        {
            this.copyText = target.getText().toString();
        }
        menu.setHeaderTitle(this.copyText).add(Menu.NONE, 0, Menu.NONE, R.string.string_menu_copy_to_clipboard);
    }

    /**
     * Sets the content view to R.layout.ipbinhexdec.
     */
    @Override
    protected void initLayout() 
    {
        setContentView(R.layout.ipbinhexdec);
        configureScrollBars(findViewById(R.id.view_ipbinhexdec));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
