package com.welrivio.droid.ipcalcex;

import android.os.Bundle;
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
 * Manages the IP Network Calculator Screen.
 */
public class IpNetwork extends CalculatorActivity
{
    /** Holds the IP-addr OctectInput. */
    private int[] addressOctets;

    /** Holds the IP-len prefixLengthInput. */
    private Integer prefixLength;

    /** Holds the SMOctectInput. */
    private int[] maskOctets;

    /** Holds the CidrInput. */
    private Integer cidrValue;

    /** Connects the IPAddressInput field. */
    private EditText ipAddrInput;

    /** Connects the SMInput field. */
    private EditText subnetInput;

    /** Connects the CIDRInput field. */
    private EditText cidrInput;

    /** Connects the NetworkOutput field. */
    private TextView networkOutput;

    /** Connects the SMOutput field. */
    private TextView subnetMaskOutput;

    /** Connects the WildcardOutput field. */
    private TextView wildcardOutput;

    /** Connects the NumHostsOutput field. */
    private TextView numHostsOutput;

    /** Connects the NetworkAddrOutput field. */
    private TextView networkAddrOutput;

    /** Connects the FirstHostOutput field. */
    private TextView firstHostOutput;

    /** Connects the LastHostOutput field. */
    private TextView lastHostOutput;

    /** Connects the BroadcastAddrOutput field. */
    private TextView broadcastAddrOutput;

    /** Connects the NoteOutput field. */
    private TextView noteOutput;

    /** This is used to listen for Input events. */
    private TextView.OnEditorActionListener editorActionListener;

    /** This is used to listen for click events of the calculate button. */
    private View.OnClickListener calculateClickListener;

    /** This is used to listen for click events of the clear button. */
    private View.OnClickListener clearClickListener;

    /** Validates the input and updates the Output fields. */
    private void calculate()
    {
        parseInputs();
        String errTitle = null;
        String errMsg = null;
        boolean success = true;
        switch (validateInput())
        {
        case -1:
            errTitle = getResources().getString(R.string.string_error_common_noinput_t);
            errMsg = getResources().getString(R.string.string_error_common_noinput_m);
            success = false;
            break;
        case -2:
            errTitle = getResources().getString(R.string.string_error_ipnetwork_nosubnet_t);
            errMsg = getResources().getString(R.string.string_error_ipnetwork_nosubnet_m);
            success = false;
            break;
        case -3:
            errTitle = getResources().getString(R.string.string_error_ipnetwork_noip_t);
            errMsg = getResources().getString(R.string.string_error_ipnetwork_noip_m);
            success = false;
            break;
        case -4:
            errTitle = getResources().getString(R.string.string_error_ipnetwork_invalidip_t);
            errMsg = getResources().getString(R.string.string_error_ipnetwork_invalidip_m);
            success = false;
            break;
        case -5:
            errTitle = getResources().getString(R.string.string_error_common_invalidsubnet_t);
            errMsg = getResources().getString(R.string.string_error_common_invalidsubnet_m);
            success = false;
            break;
        case -6:
            errTitle = getResources().getString(R.string.string_error_common_invalidsubnet_t);
            errMsg = getResources().getString(R.string.string_error_common_invalidsubnet_trailing_m);
            success = false;
            break;
        case -7:
            errTitle = getResources().getString(R.string.string_error_common_invalidcidr_t);
            errMsg = getResources().getString(R.string.string_error_common_invalidcidr_m);
            success = false;
            break;
        case -8:
            errTitle = getResources().getString(R.string.string_error_common_multiple_t);
            errMsg = getResources().getString(R.string.string_error_common_multiple_m);
            success = false;
            break;
        case 1:
            calculator = new IpCalculator(this.maskOctets, this.addressOctets);
            break;
        case 2:
            calculator = new IpCalculator(this.cidrValue, this.addressOctets);
            break;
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
     * <li>If the given field is not empty, the 'separators' will be used to split the octets at the separator characters (such as '.')</li>
     * <li>If the prefix length input is used, the prefix length will be separated from the IP Address.</li>
     * </ol>
     */
    private void parseInputs()
    {
        String[] octetsStr;

        // Reset on every parse so a removed "/len", an emptied field or a malformed new input never
        // leaves values from an earlier calculation behind.
        this.prefixLength = null;
        this.addressOctets = null;
        this.maskOctets = null;
        String ipAddrIn = ipAddrInput.getText().toString().trim();
        if (ipAddrIn.length() > 0)
        {
            if (ipAddrIn.contains("/"))
            {
                this.prefixLength = IpCalculator.parseInteger(ipAddrIn.substring(ipAddrIn.indexOf("/") + 1));
                ipAddrIn = ipAddrIn.substring(0, ipAddrIn.indexOf("/"));
            }
            for (Map.Entry<String, String> sep : separators.entrySet())
            {
                // Each key is matched as a plain substring, while its value is used as a split
                // regular expression. The last separator that yields four parts sets
                // addressOctets.
                if (ipAddrIn.contains(sep.getKey()))
                {
                    octetsStr = ipAddrIn.split(sep.getValue());
                    if (octetsStr.length == 4)
                    {
                        this.addressOctets = new int[4];
                        this.addressOctets[0] = IpCalculator.parseInteger(octetsStr[0]);
                        this.addressOctets[1] = IpCalculator.parseInteger(octetsStr[1]);
                        this.addressOctets[2] = IpCalculator.parseInteger(octetsStr[2]);
                        this.addressOctets[3] = IpCalculator.parseInteger(octetsStr[3]);
                    }
                }
            }
        }

        String subnetIn = subnetInput.getText().toString().trim();
        if (subnetIn.length() > 0)
        {
            for (Map.Entry<String, String> sep : separators.entrySet())
            {
                if (subnetIn.contains(sep.getKey()))
                {
                    octetsStr = subnetIn.split(sep.getValue());
                    if (octetsStr.length == 4)
                    {
                        this.maskOctets = new int[4];
                        this.maskOctets[0] = IpCalculator.parseInteger(octetsStr[0]);
                        this.maskOctets[1] = IpCalculator.parseInteger(octetsStr[1]);
                        this.maskOctets[2] = IpCalculator.parseInteger(octetsStr[2]);
                        this.maskOctets[3] = IpCalculator.parseInteger(octetsStr[3]);
                    }
                }
            }
        }

        String cidrIn = cidrInput.getText().toString().trim();
        // A blank CIDR field stays null, which validateInput treats differently from an
        // out-of-range number.
        this.cidrValue = cidrIn.length() > 0 ? IpCalculator.parseInteger(cidrIn) : null;
    }

    /**
     * Determines which value has been set.
     * 
     * @return An Integer that indicates which IPNetwork value has been set. Possible return values: <code>
     *         &nbsp;&nbsp;selectedValue 
     * <br>&nbsp;&nbsp;-1: none specified 
     * <br>&nbsp;&nbsp;-2: None of the subnet fields are set (Invalid)
     * <br>&nbsp;&nbsp;-3: IPAddress not set (Invalid)
     * <br>&nbsp;&nbsp;-4: IPAddress failed validation (Invalid)
     * <br>&nbsp;&nbsp;-5: SM contains an invalid octet (Invalid)
     * <br>&nbsp;&nbsp;-6: SM has set bits after a partial octet (Invalid)
     * <br>&nbsp;&nbsp;-7: CIDR or prefix length failed validation (Invalid)
     * <br>&nbsp;&nbsp;-8: more than one of prefix length, mask and CIDR set (Invalid)
     * <br>&nbsp;&nbsp;1: Mask 
     * <br>&nbsp;&nbsp;2: CIDR 
     * </code>
     */
    private int validateInput()
    {
        boolean ipAddrSet = false, smBasedOnPl = false, smBasedOnMask = false, cidrSet = false;

        if (this.addressOctets != null)
        {
            ipAddrSet = addressOctets[0] >= 0 && addressOctets[0] <= 255 && addressOctets[1] >= 0 && addressOctets[1] <= 255 
                    && addressOctets[2] >= 0 && addressOctets[2] <= 255 && addressOctets[3] >= 0 && addressOctets[3] <= 255;
        }

        if (this.prefixLength != null)
        {
            // A prefix outside 0..32 leaves smBasedOnPl false, but prefixLength stays non-null,
            // which leads to -7 below unless a valid CIDR is also given.
            smBasedOnPl = this.prefixLength >= 0 && this.prefixLength <= 32;
        }

        if (this.maskOctets != null)
        {
            for (int oct : this.maskOctets)
            {
                // Only the nine values a contiguous mask octet can take (0 and 128 through 255)
                // are accepted. For example, 250 gives -5.
                if (oct != 0 && oct != 255 && oct != 254 && oct != 252
                        && oct != 248 && oct != 240 && oct != 224
                        && oct != 192 && oct != 128)
                {
                    return -5;
                }
            }
            if (this.maskOctets[0] != 255)
            {
                if (!(this.maskOctets[1] == 0 && this.maskOctets[2] == 0 && this.maskOctets[3] == 0))
                {
                    return -6;
                }
            }
            else if (this.maskOctets[1] != 255)
            {
                if (!(this.maskOctets[2] == 0 && this.maskOctets[3] == 0))
                {
                    return -6;
                }
            }
            else if (this.maskOctets[2] != 255)
            {
                if (this.maskOctets[3] != 0)
                {
                    return -6;
                }
            }
            // Mask checks run before the address check, so a bad mask reports -5 or -6 even when
            // the address is also missing.
            smBasedOnMask = true;
        }

        if (this.cidrValue != null)
        {
            cidrSet = this.cidrValue >= 0 && this.cidrValue <= 32;
        }

        // An address that was never split into four parts reports -3, while four parts with an
        // octet out of range report -4.
        if (!ipAddrSet)
        {
            return this.addressOctets == null ? -3 : -4;
        }
        int selectedValue = -8;
        // Passes when neither CIDR nor prefix was typed, or when at least one of them is in range.
        // Otherwise an out-of-range CIDR or prefix gives -7.
        if ((this.cidrValue == null && this.prefixLength == null) || cidrSet
                || smBasedOnPl)
        {
            // With no prefix, no CIDR and no valid mask, there is no subnet information at all,
            // which gives -2.
            if(cidrSet || smBasedOnPl
                    || smBasedOnMask)
            {
                // Any two subnet sources at once give -8, even if they describe the same mask.
                if((cidrSet && smBasedOnPl)
                        || (cidrSet && smBasedOnMask)
                        || (smBasedOnPl && smBasedOnMask))
                {
                    return -8;
                }
                else {
                    if (smBasedOnPl)
                    {
                        // A prefix length is routed through the CIDR path, so case 2 in calculate
                        // reads cidrValue. This overwrites whatever cidrValue held.
                        this.cidrValue = this.prefixLength;
                    }

                    // The final -1 branch cannot be reached, since the enclosing check already
                    // ensures one of the three sources is set.
                    if (cidrSet || smBasedOnPl)
                        selectedValue = 2;
                    else if (smBasedOnMask)
                        selectedValue = 1;
                    else
                        selectedValue = -1;
                }
            }
            else
            {
                return -2;
            }
        }
        else
        {
            return -7;
        }
        return selectedValue;
    }

    /**
     * Writes the values in {@link #calculator} to the Output field.
     */
    private void showResult()
    {
        calculator.calculateNetwork();
        this.networkOutput.setText(calculator.getNetworkAddress() + "/" + calculator.getCidr());
        this.subnetMaskOutput.setText(calculator.getSubnetMask());
        this.wildcardOutput.setText(calculator.getWildcard());
        this.numHostsOutput.setText(calculator.getNumHosts(true));
        this.networkAddrOutput.setText(calculator.getNetworkAddress());
        this.firstHostOutput.setText(calculator.getFirstHost());
        this.lastHostOutput.setText(calculator.getLastHost());
        this.broadcastAddrOutput.setText(calculator.getBroadcastAddress());
        this.noteOutput.setText(calculator.getNote(IpNetwork.this));
    }

    /**
     * Binds the View Elements from the xml layout to the responding fields.
     */
    @Override
    protected void setUpViews()
    {
        this.ipAddrInput = findViewById(R.id.ipnetwork_input_ipaddr);
        this.subnetInput = findViewById(R.id.ipnetwork_input_subnetmask);
        this.cidrInput = findViewById(R.id.ipnetwork_input_cidr);
        this.networkOutput = findViewById(R.id.ipnetwork_output_network);
        this.subnetMaskOutput = findViewById(R.id.ipnetwork_output_subnetmask);
        this.wildcardOutput = findViewById(R.id.ipnetwork_output_wildcard);
        this.numHostsOutput = findViewById(R.id.ipnetwork_output_num_hosts);
        this.networkAddrOutput = findViewById(R.id.ipnetwork_output_network_addr);
        this.firstHostOutput = findViewById(R.id.ipnetwork_output_first_host);
        this.lastHostOutput = findViewById(R.id.ipnetwork_output_last_host);
        this.broadcastAddrOutput = findViewById(R.id.ipnetwork_output_broadcast_addr);
        this.noteOutput = findViewById(R.id.ipnetwork_output_note);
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
                // Acts only on the key-up of an Enter press (IME_NULL), so calculate runs once per
                // press. Returning true consumes every editor action.
                if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP)
                {
                    IpNetwork.this.calculate();
                }
                return true;
            }
        };
        this.calculateClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IpNetwork.this.calculate();
            }
        };
        this.clearClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IpNetwork.this.clearInputs(true);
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
        subnetInput.setOnEditorActionListener(editorActionListener);
        cidrInput.setOnEditorActionListener(editorActionListener);
        findViewById(R.id.ipnetwork_btn_calculate).setOnClickListener(calculateClickListener);
        findViewById(R.id.ipnetwork_btn_clear).setOnClickListener(clearClickListener);
    }

    /**
     * Registers the ContextMenu
     */
    @Override
    protected void setUpMenus()
    {
        registerForContextMenu(this.networkOutput);
        registerForContextMenu(this.subnetMaskOutput);
        registerForContextMenu(this.wildcardOutput);
        registerForContextMenu(this.numHostsOutput);
        registerForContextMenu(this.networkAddrOutput);
        registerForContextMenu(this.firstHostOutput);
        registerForContextMenu(this.lastHostOutput);
        registerForContextMenu(this.broadcastAddrOutput);
        registerForContextMenu(this.noteOutput);
    }

    /**
     * Clears all fields.
     * @param clearOutputToo Set to TRUE if the Output fields should be cleared as well. When FALSE, only the Input fields will be reset.
     */
    @Override
    protected void clearInputs(boolean clearOutputToo)
    {
        this.addressOctets = null;
        this.prefixLength = null;
        this.maskOctets = null;
        this.cidrValue = null;
        ipAddrInput.setText("");
        subnetInput.setText("");
        cidrInput.setText("");
        if (clearOutputToo)
        {
            // This field is cleared to "" while the others get a space. saveState uses this
            // field's trimmed text to decide whether any output exists.
            networkOutput.setText("");
            subnetMaskOutput.setText(" ");
            wildcardOutput.setText(" ");
            numHostsOutput.setText(" ");
            networkAddrOutput.setText(" ");
            firstHostOutput.setText(" ");
            lastHostOutput.setText(" ");
            broadcastAddrOutput.setText(" ");
            noteOutput.setText(" ");
        }
    }

    /**
     * Saves the granular state of the elements.
     * @param savedInstanceState The Bundle used to store the state.
     */
    @Override
    protected void saveState(Bundle savedInstanceState)
    {
        savedInstanceState.putString("inIpAddr", this.ipAddrInput.getText().toString());
        savedInstanceState.putString("inMask", this.subnetInput.getText().toString());
        savedInstanceState.putString("inCidr", this.cidrInput.getText().toString());
        // Whether the other outputs are restored depends only on the network row being non-blank.
        savedInstanceState.putBoolean("showOut", this.networkOutput.getText().toString().trim().length() > 0);
        savedInstanceState.putString("outNet", this.networkOutput.getText().toString());
        savedInstanceState.putString("outMask", this.subnetMaskOutput.getText().toString());
        savedInstanceState.putString("outWildcard", this.wildcardOutput.getText().toString());
        savedInstanceState.putString("outNumHosts", this.numHostsOutput.getText().toString());
        savedInstanceState.putString("outNetAddr", this.networkAddrOutput.getText().toString());
        savedInstanceState.putString("outFirstHost", this.firstHostOutput.getText().toString());
        savedInstanceState.putString("outLastHost", this.lastHostOutput.getText().toString());
        savedInstanceState.putString("outBroadcastAddr", this.broadcastAddrOutput.getText().toString());
        savedInstanceState.putString("outNote", this.noteOutput.getText().toString());
    }

    /**
     * Restores the granular state of the elements.
     * @param savedInstanceState The Bundle used to store the state.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState)
    {
        this.ipAddrInput.setText(savedInstanceState.getString("inIpAddr"));
        this.subnetInput.setText(savedInstanceState.getString("inMask"));
        this.cidrInput.setText(savedInstanceState.getString("inCidr"));
        if (savedInstanceState.getBoolean("showOut"))
        {
            this.networkOutput.setText(savedInstanceState.getString("outNet"));
            this.subnetMaskOutput.setText(savedInstanceState.getString("outMask"));
            this.wildcardOutput.setText(savedInstanceState.getString("outWildcard"));
            this.numHostsOutput.setText(savedInstanceState.getString("outNumHosts"));
            this.networkAddrOutput.setText(savedInstanceState.getString("outNetAddr"));
            this.firstHostOutput.setText(savedInstanceState.getString("outFirstHost"));
            this.lastHostOutput.setText(savedInstanceState.getString("outLastHost"));
            this.broadcastAddrOutput.setText(savedInstanceState.getString("outBroadcastAddr"));
            this.noteOutput.setText(savedInstanceState.getString("outNote"));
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
        this.copyText = target.getText().toString();
        menu.setHeaderTitle(this.copyText).add(Menu.NONE, 0, Menu.NONE, R.string.string_menu_copy_to_clipboard);
    }

    /**
     * Sets the content view to R.layout.ipnetwork.
     */
    @Override
    protected void initLayout()
    {
        setContentView(R.layout.ipnetwork);
        configureScrollBars(findViewById(R.id.view_ipnetwork));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
