/*
 * A Bluetooth serial terminal screen. It binds to SerialService, connects once to the device
 * address passed in its arguments, echoes each sent command in the send colour, and appends
 * received data, either as hex lines or as text. Binding starts in onAttach. The first connect
 * happens in whichever of onServiceConnected and onResume finds the other already done, and
 * initialStart keeps it to one call. Shared static state in MainActivity (hexEnabled, newline,
 * rotating45) and GetResponse.lastCommand decide how data is formatted, whether anything is shown,
 * and which command onSerialRead resends.
 */
package com.dortarix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dortarix.Serial_IO.SerialListener;
import com.dortarix.Serial_IO.SerialService;
import com.dortarix.Serial_IO.SerialSocket;

import java.io.IOException;

public class RemoteCmdFragment extends Fragment implements ServiceConnection, SerialListener {
    /**
     * Created in onCreateView, so it stays null until the view exists; sendThisString and
     * onSerialRead check it before use.
     */
    public GetResponse getResponses = null;
    /**
     * False until connect() runs, Pending while the socket opens, True after onSerialConnect, and
     * False again whenever disconnect() runs.
     */
    private enum Connected {False, Pending, True}
    /**
     * Once the terminal holds more characters than this, checkReceiveText empties it completely
     * before the next append.
     */
    private static final int MAX_RECEIVE_TEXT = 2000;

    private static final String LOG_TAG = RemoteCmdFragment.class.getSimpleName();

    /**
     * Stays null if the arguments lack "device"; connect() then turns any lookup exception into a
     * reported connection failure.
     */
    private String deviceAddress;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onStart, onStop and onResume
     * test it for null.
     */
    private SerialService service;

    private TextView receiveText;
    private TextView sendText;

    private Connected connected = Connected.False;
    /**
     * Cleared by the first connect. Because the instance is retained, it stays false across
     * rotation, so recreating the screen does not connect again.
     */
    private boolean initialStart = true;
    /**
     * True when the last text chunk in CR LF mode ended with CR, so a following chunk that starts
     * with LF can remove the CR already shown.
     */
    private boolean pendingNewline = false;

    /*
     * Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The fragment object survives configuration changes, so its connection state and service
        // reference carry over to the new activity.
        setRetainInstance(true);
        try {
            // If the arguments are null, the exception is caught and logged, and deviceAddress
            // stays null.
            deviceAddress = getArguments().getString("device");
        } catch(Exception ex) {Log.d(LOG_TAG,"Remote onCreate issue! "+ex);};
        Log.d(LOG_TAG,"RemoteCmdFragment: " + deviceAddress);
    }

    @Override
    public void onDestroy() {
        // disconnect() calls the service, so it runs only when a connection was started.
        if (connected != Connected.False)
            disconnect();
        // Undoes the startService from onStart; Android keeps a service that is still bound
        // running until it is also unbound in onDetach.
        getActivity().stopService(new Intent(getActivity(), SerialService.class));
        super.onDestroy();
        Log.d(LOG_TAG,"onDestroy(): " + connected);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG,"onStart()");
        // A bound service only needs this listener re-attached. Otherwise the service is started
        // so it outlives the binding, and onServiceConnected attaches the listener later.
        if(service != null)
            service.attach(this);
        else
            getActivity().startService(new Intent(getActivity(), SerialService.class));
    }

    @Override
    public void onStop() {
        Log.d(LOG_TAG,"onStop()");
        // Detaching is skipped during rotation, so the retained fragment keeps receiving serial
        // events.
        if(service != null && !getActivity().isChangingConfigurations())
            service.detach();
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        Log.d(LOG_TAG,"onAttach() activity: "+activity);
        super.onAttach(activity);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives in
        // onServiceConnected.
        getActivity().bindService(new Intent(getActivity(), SerialService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        Log.d(LOG_TAG,"onDetach()");
        try {
            // unbindService throws IllegalArgumentException when no binding is registered, so that
            // case is only logged.
            getActivity().unbindService(this);
        } catch (Exception ignored) {Log.d(LOG_TAG,"Exception ignored is:"+ignored);}
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG,"onResume()");
        // Covers the case where the service bound before the fragment resumed.
        if(initialStart && service != null) {
            initialStart = false;
            getActivity().runOnUiThread(this::connect);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a SerialService.SerialBinder, or this cast throws.
        service = ((SerialService.SerialBinder) binder).getService();
        service.attach(this);
        Log.d(LOG_TAG,"onServiceConnected() with Component: " + name.getClassName());
        // If the fragment is not resumed yet, onResume makes the first connect instead.
        if(initialStart && isResumed()) {
            initialStart = false;
            getActivity().runOnUiThread(this::connect);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(LOG_TAG,"ServiceDisconnected(): " + name);

        // Nulling the field stops the lifecycle methods from calling a service that is gone.
        service = null;
    }

    /*
     * UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       Log.d(LOG_TAG,"onCreateView()");
        View view = inflater.inflate(R.layout.fragment_gauge_commands, container, false);
        sendText = view.findViewById(R.id.send_text);
        TextUtil.HexWatcher hexWatcher = new TextUtil.HexWatcher(sendText);

        hexWatcher.enable(MainActivity.hexEnabled);
        sendText.addTextChangedListener(hexWatcher);
        sendText.setText("");

        sendText.setHint(MainActivity.hexEnabled ? "HEX mode" : "");

        View sendBtn = view.findViewById(R.id.send_btn);

        // The send button always passes THE_HEX_RESP_STATE, so in hex mode typed text is treated
        // as hex digits by sendThisString.
        sendBtn.setOnClickListener(v -> sendThisString(sendText.getText().toString(), GetResponse.THE_HEX_RESP_STATE));
        receiveText = view.findViewById(R.id.receive_text);
        receiveText.setTextColor(getResources().getColor(R.color.colorRecieveText));
        receiveText.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A new GetResponse is created each time the view is rebuilt.
        getResponses = new GetResponse();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(LOG_TAG, "RemoteCmdFragment onCreateOptionsMenu(): " + menu);
        // Clearing first stops items from an earlier inflation from showing twice.
        menu.clear();
        inflater.inflate(R.menu.menu_terminal, menu);
        menu.findItem(R.id.hex).setChecked(MainActivity.hexEnabled);
    }

    /**
     * Replaces the whole terminal contents; it needs onCreateView to have run.
     */
    public void setReceiveText(String newText) {
        receiveText.setText(newText);
    }

    /**
     * Marks the link Pending and hands a new SerialSocket to the service; the outcome comes back
     * via onSerialConnect or onSerialConnectError. Any exception here, including one from a null
     * service, is reported as a connect error.
     */
    private void connect() {
        Log.d(LOG_TAG,"connect()");
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
            status("connecting...");
            connected = Connected.Pending;
            SerialSocket socket = new SerialSocket(getActivity().getApplicationContext(), device);
            service.connect(socket);
        } catch (Exception e) {
            onSerialConnectError(e);
        }
    }

    /**
     * The state is set to False before the service closes the link, so sends made meanwhile are
     * refused. The service must be non-null.
     */
    private void disconnect() {
        Log.d(LOG_TAG, "disconnect()");
        connected = Connected.False;
        service.disconnect();
    }
    
    /*
      * Serial + UI
      */
    public void sendThisString(String text, int expectedResponse) {
        if (!MainActivity.rotating45) {
            if (connected != Connected.True) {
                Toast.makeText(getActivity(), "not connected", Toast.LENGTH_SHORT).show();
            } else {
                // Storing the text and the expected response lets onSerialRead resend the same
                // command when a reply is rejected.
                if ((getResponses != null) && (GetResponse.lastCommand != null)) {
                    GetResponse.lastCommand.newCommand = text;
                    GetResponse.lastCommand.receivingThis = expectedResponse;
                }
                try {
                    String msg;
                    byte[] data;

                    // Hex path: the typed hex and the newline bytes are joined as hex text, and
                    // the bytes sent are parsed back from that text, so the echo matches what is
                    // written.
                    if (MainActivity.hexEnabled && (GetResponse.THE_HEX_RESP_STATE == expectedResponse)) {
                        StringBuilder sb = new StringBuilder();
                        TextUtil.toHexString(sb, TextUtil.fromHexString(text));
                        TextUtil.toHexString(sb, MainActivity.newline.getBytes());
                        msg = sb.toString() + "\n";
                        data = TextUtil.fromHexString(msg);
                    } else {
                        // Text path: text plus newline, encoded with the platform default charset;
                        // in hex mode the echo shows those same bytes as hex.
                        data = (text + MainActivity.newline).getBytes();
                        if (MainActivity.hexEnabled) {
                            StringBuilder sb = new StringBuilder();
                            TextUtil.toHexString(sb, data);
                            msg = sb.toString() + "\n";
                        } else
                            msg = text + MainActivity.newline;
                    }
                    SpannableStringBuilder spn = new SpannableStringBuilder(msg);

                    spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorSendText)), 0, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The echo comes before the write, so a failed write still appears in the
                    // terminal, followed by the error status.
                    updateTerminal(spn);

                    service.write(data);
                } catch (Exception e) {
                    onSerialIoError(e);
                }
            }
        }
    }

    private void updateTerminal(SpannableStringBuilder spn) {
        try {
            checkReceiveText();
            receiveText.append(spn);
        }  catch (Exception ignored) {
        }
    }

    /**
     * For example, a terminal holding 2001 characters is emptied, while one holding exactly 2000
     * is kept.
     */
    private void checkReceiveText() {
        if (MAX_RECEIVE_TEXT < receiveText.length()) {
            try {
                receiveText.setText("");
            } catch (Exception ignored) { Log.e(LOG_TAG, "Repeat clear: " + ignored); }
        }
    }

    /**
     * In hex mode each chunk becomes one hex line. In text mode the bytes are decoded with the
     * default charset, and nothing is shown while rotating45 is set.
     */
    private void receive(byte[] data) {
        checkReceiveText();
        if (!MainActivity.rotating45) {
            if (MainActivity.hexEnabled) {
                receiveText.append(TextUtil.toHexString(data) + '\n');
            } else {
                String msg = new String(data);
                if (MainActivity.newline.equals("\r\n") && msg.length() > 0) {
                    // don't show CR as ^M if directly before LF
                    msg = msg.replace("\r\n", "\n");
                    // special handling if CR and LF come in separate fragments
                    if (pendingNewline && msg.charAt(0) == '\n') {
                        Editable edt = receiveText.getEditableText();
                        // Removes the two characters at the end, the caret form of the CR shown
                        // earlier. The length check makes sure both exist.
                        if (edt != null && edt.length() > 1)
                            edt.replace(edt.length() - 2, edt.length(), "");
                    }
                    // For example, the chunk "OK\r" sets this flag, and the next chunk "\nREADY"
                    // then removes the shown CR.
                    pendingNewline = msg.charAt(msg.length() - 1) == '\r';
                }
                receiveText.append(TextUtil.toCaretString(msg, MainActivity.newline.length() != 0));
            }
        }
    }

    /**
     * While rotating45 is set the message is only logged, not shown.
     */
    private void status(String message) {
         if (!MainActivity.rotating45) {
            Log.d(LOG_TAG,"status(): "+message);
            SpannableStringBuilder spn = new SpannableStringBuilder(message + '\n');
            checkReceiveText();
            try {
                spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorStatusText)), 0, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                receiveText.append(spn);
            } catch (Exception ex) {
                Log.e(LOG_TAG,"Status Exception = "+ex);
            }
        } else {
             Log.d(LOG_TAG,"Rotating status(): "+message+"----------------!");
        }
    }

    /*
     * SerialListener
     */
    @Override
    public void onSerialConnect() {
       Log.d(LOG_TAG,"onSerialConnect()");
        status("connected");
        // Set only after the status line, then the main activity is asked to look up gauge
        // commands.
        connected = Connected.True;

        MainActivity.mainActivityReferance.findGaugeCommands();
    }

    @Override
    public void onSerialConnectError(Exception e) {
       Log.d(LOG_TAG,"onSerialConnectError(): "+e);
        status("connection failed: " + e.getMessage());
        // Resets the state to False so later sends are refused.
        disconnect();
    }

    @Override
    public void onSerialRead(byte[] data) {
        // Both the post-decrement and the short-circuit matter: with retryCount 2 the command is
        // resent twice, and the third rejection shows the data.
        boolean tryAgain = false;

        if (getResponses != null) {
            tryAgain = !getResponses.showThisResponse(data);
        }
        if (tryAgain && (GetResponse.lastCommand.retryCount-- > 0)) {
            sendThisString(GetResponse.lastCommand.newCommand, GetResponse.lastCommand.receivingThis);
        } else {
            // Accepted replies, and the last rejected reply once retries run out, are shown in the
            // terminal.
            receive(data);
        }
    }

    @Override
    public void onSerialIoError(Exception e) {
        Log.d(LOG_TAG,"onSerialIoError(): "+e);
        // Reports the error. A link or write failure also closes the link, so later sends say
        // "not connected"; other failures, such as a send while the screen is being recreated,
        // keep the connection.
        status("connection lost: " + e.getMessage());
        if (e instanceof IOException)
            disconnect();
    }
}
