/*
 * STAND-IN, not project code: a plain stand-in for the ultrasonic thickness gauge (a device), for
 * running the app under Robolectric. It answers over Robolectric's shared Bluetooth socket as the
 * app expects of the gauge: "<line>\r\n" then "OK\r\n", or "NG\r\n" for a command it refuses. It
 * keeps the settings it is sent, a current reading and stability, and a few data logs.
 */
package com.dortarix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.res.Resources;

import com.dortarix.R;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInGauge implements Runnable {
    private static final int[] BAUD_RATES = {0, 2400, 4800, 9600, 19200, 38400};
    private static final Map<String, String> DEFAULTS = new HashMap<>();
    static {
        String[] pairs = {"ALARM", "0", "ALARMHIGH", "5.000", "ALARMLOW", "0.100", "GAIN", "46",
                "AGCTARGET", "35", "VELO", "5920", "VX", "0", "VXREF", "5920", "MULTI", "0",
                "BACKLIGHT", "2", "BRIGHT", "396", "BEEP", "1", "SCAN", "0", "DIFF", "0",
                "NOMINAL", "0.250", "MAT", "0", "UNITS", "0", "ZERO", "0", "USB", "0", "BAUD", "3",
                "REMOTE", "0", "PROBE", "0"};
        for (int i = 0; i < pairs.length; i += 2) DEFAULTS.put(pairs[i], pairs[i + 1]);
    }

    /** Command words this gauge answers NG to, as a gauge without that feature would. */
    public final Set<String> refused = new HashSet<>();
    /** Data logs by index; only the data-log models have them. */
    public final Map<String, List<String>> logs = new TreeMap<>();
    /** Every command line that this gauge has read, in order. */
    public final List<String> heard = new CopyOnWriteArrayList<>();
    public final Map<String, String> settings = new ConcurrentHashMap<>(DEFAULTS);
    public volatile String reading = "0.250";
    public volatile int stability = 97;
    private final String name;
    private final int model;
    private final BluetoothSocket socket;
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private String scanMax, scanMin;

    StandInGauge(String name, int model, BluetoothSocket socket) {
        this.name = name;
        this.model = model;
        this.socket = socket;
        if (model == 151 || model == 153 || model == 155 || model == 158) {
            logs.put("01", Arrays.asList("1,0.250", "2,0.251", "3,0.249"));
            logs.put("02", Arrays.asList("1,1.002", "2,0.998"));
        }
    }

    @Override
    public void run() {
        InputStream commands = shadowOf(socket).getOutputStreamSink();
        StringBuilder line = new StringBuilder();
        while (true) {
            int c;
            try {
                c = commands.read();
            } catch (IOException writerGone) {
                // The pipe says so when the thread that last wrote has ended; the app writes again
                // from another thread later.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            if (c < 0) return;
            if (c == '\r' || c == '\n') {
                if (line.length() > 0) answer(line.toString().trim());
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
    }

    private void answer(String command) {
        heard.add(command);
        String[] words = command.split(" ", 2);
        String word = words[0];
        String arg = words.length > 1 ? words[1].trim() : null;
        StringBuilder reply = new StringBuilder();
        synchronized (this) {
            String line = refused.contains(word) ? null : reply(word, arg, reply);
            if (line == null) {
                reply.setLength(0);
                reply.append("NG\r\n");
            } else {
                reply.append(line).append("\r\nOK\r\n");
            }
        }
        try {
            OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
            toApp.write(reply.toString().getBytes());
            toApp.flush();
        } catch (IOException appGone) {
            // the app has closed its end
        }
    }

    /** The reply line, or null for NG; a data log puts its earlier lines into out. */
    private String reply(String word, String arg, StringBuilder out) {
        switch (word) {
            case "MODELID": return model > 0 ? String.valueOf(model) : null;
            case "Gauge": return name;
            case "REV": return "1.00";
            case "HELP": return "Gauge REV MODELID HELP PROBEZERO THICK STAB READVELO BAT SCANMAX SCANMIN";
            case "PROBEZERO": return "ZEROED";
            case "THICK":
                if (scanMax == null || Double.parseDouble(reading) > Double.parseDouble(scanMax)) scanMax = reading;
                if (scanMin == null || Double.parseDouble(reading) < Double.parseDouble(scanMin)) scanMin = reading;
                return reading;
            case "STAB": return String.valueOf(stability);
            case "READVELO": return settings.get("VELO");
            case "BAT": return "85%";
            case "SCANMAX": return scanMax != null ? scanMax : reading;
            case "SCANMIN": return scanMin != null ? scanMin : reading;
            case "DEFAULT":
                settings.putAll(DEFAULTS);
                return "DEFAULT";
            case "DATALOG":
                if (logs.isEmpty()) return null;
                if ("?".equals(arg)) return String.join(", ", logs.keySet());
                List<String> log = logs.get(arg);
                if (log == null) return null;
                for (int i = 0; i < log.size() - 1; i++) out.append(log.get(i)).append("\r\n");
                return log.get(log.size() - 1);
        }
        if (!settings.containsKey(word) || arg == null) return null;
        if (!"?".equals(arg)) {
            settings.put(word, arg);
            return arg;
        }
        String value = settings.get(word);
        int position = value.matches("\\d+") ? Integer.parseInt(value) : 0;
        boolean pzx7 = model == 154 || model == 155;
        switch (word) {
            case "BAUD": return String.valueOf(BAUD_RATES[position]);
            case "MULTI": return multiMode(position, pzx7);
            case "UNITS":
                return pzx7 ? label(R.array.units_HR_array, position) : label(R.array.units_array, position == 2 ? 1 : 0);
            case "PROBE":
                if (pzx7) return label(R.array.singleElementProbes, position);
                boolean echoEcho = model == 152 || model == 153;
                return label(echoEcho ? R.array.echoEchoProbes : R.array.nonEchoEchoProbes, position);
            case "ALARM": return label(R.array.alarm_array, position);
            case "BACKLIGHT": return label(R.array.backLight_array, position);
            case "MAT": return label(R.array.material_array, position);
            case "ZERO": return label(R.array.ProbeZeroArray, position);
            case "REMOTE": return label(R.array.RemoteInterfaceArray, position);
            case "BEEP": case "SCAN": case "DIFF": case "USB": case "VX":
                return label(R.array.onOff_Array, position);
            default: return value;
        }
    }

    /** The mode code for a MULTI menu position; on PZX-7 the menu depends on the probe's kind. */
    private String multiMode(int position, boolean pzx7) {
        String[] codes = {"PE", "EE", "PET"};
        if (pzx7) {
            int probe = Integer.parseInt(settings.get("PROBE"));
            codes = probe == 8 ? new String[] {"PLS"} : probe == 7 ? new String[] {"EE", "IEE"} : new String[] {"PE", "EE"};
        }
        return codes[Math.min(position, codes.length - 1)];
    }

    private String label(int array, int position) {
        String[] labels = res.getStringArray(array);
        return labels[Math.min(position, labels.length - 1)];
    }
}
