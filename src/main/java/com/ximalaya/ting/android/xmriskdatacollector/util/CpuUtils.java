/*
 * Gathers CPU facts from the Linux files under /sys/devices/system/cpu and /proc/cpuinfo: core
 * count, highest maximum frequency in kHz, and vendor and model strings. Each query tries its
 * sources in a fixed order and swallows failures, returning DEVICEINFO_UNKNOWN, 0 or an empty
 * string. getCpuMaxFreqKhz uses the core count to pick per-core frequency files and falls back to
 * the "cpu MHz" line of /proc/cpuinfo. Vendor and model come from scanning that file's key-value
 * lines.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CpuUtils {
    private static final String TAG = CpuUtils.class.getSimpleName();

    public static final int DEVICEINFO_UNKNOWN = -1;
    private static final String CPU_INFO_PATH = "/proc/cpuinfo";

    public static int getNumberOfCpuCores() {
        AppMethodBeat.i(2598);
        // API 10 and below report one core without touching the filesystem.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            AppMethodBeat.o(2598);
            return 1;
        }
        int cores = DEVICEINFO_UNKNOWN;
        try {
            // The range files are tried first, "possible" then "present"; only if both fail are
            // cpuN directories counted, and that path gives 0, not -1, when listing fails.
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == DEVICEINFO_UNKNOWN) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == DEVICEINFO_UNKNOWN) {
                cores = getCoresFromCpuFileList();
            }
        } catch (Exception e) {
        }
        AppMethodBeat.o(2598);
        return cores;
    }

    private static int getCoresFromFileInfo(String fileLocation) {
        AppMethodBeat.i(2599);
        FileInputStream is = null;
        BufferedReader buf = null;
        try {
            is = new FileInputStream(fileLocation);
            buf = new BufferedReader(new InputStreamReader(is));
            // Only the first line is parsed; a missing or unreadable file gives
            // DEVICEINFO_UNKNOWN.
            String fileContents = buf.readLine();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return DEVICEINFO_UNKNOWN;
        } finally {
            CloseUtils.close(buf);
            CloseUtils.close(is);
            AppMethodBeat.o(2599);
        }
    }

    private static int getCoresFromFileString(String str) {
        AppMethodBeat.i(2600);
        // The whole string must be one range starting at 0: "0-7" gives 7 + 1 = 8, while "0",
        // "1-3" or "0-3,5-7" give DEVICEINFO_UNKNOWN.
        if (str == null || !str.matches("0-[\\d]+$")) {
            AppMethodBeat.o(2600);
            return DEVICEINFO_UNKNOWN;
        }
        int i = Integer.valueOf(str.substring(2)).intValue() + 1;
        AppMethodBeat.o(2600);
        return i;
    }

    private static int getCoresFromCpuFileList() {
        AppMethodBeat.i(2601);
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(CPU_FILTER);
            if (null == files) {
                AppMethodBeat.o(2601);
                return 0;
            }
            int length = files.length;
            AppMethodBeat.o(2601);
            return length;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(2601);
            return 0;
        }
    }

    private static final FileFilter CPU_FILTER = new FileFilter() {

        @Override
        public final boolean accept(File pathname) {
            AppMethodBeat.i(2473);
            String path = pathname.getName();
            // Accepts "cpu" followed only by digits, such as cpu0 or cpu12; cpufreq and cpuidle
            // fail the digit check. The bare name "cpu" also passes because the loop body never
            // runs.
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        AppMethodBeat.o(2473);
                        return false;
                    }
                }
                AppMethodBeat.o(2473);
                return true;
            }
            AppMethodBeat.o(2473);
            return false;
        }
    };

    public static List<String> readFileLines(String filePath) {
        AppMethodBeat.i(2602);
        List<String> content = new ArrayList<String>();
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader(filePath);
            reader = new BufferedReader(fileReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // Empty lines are dropped; a missing file yields an empty list, and a read error
                // keeps the lines read so far.
                if (!TextUtils.isEmpty(line)) {
                    content.add(line);
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            CloseUtils.close(fileReader);
            CloseUtils.close(reader);
            AppMethodBeat.o(2602);
        }
        return content;
    }

    public static int getCpuMaxFreqKhz() {
        AppMethodBeat.i(2603);
        int maxFreq = DEVICEINFO_UNKNOWN;
        try {
            // The bound is re-evaluated each pass, rereading the core-count files; if the count is
            // unknown (-1) the loop never runs and the cpuinfo fallback applies.
            for (int i = 0; i < getNumberOfCpuCores(); i++) {
                String filename = "/sys/devices/system/cpu/" + "cpu" + i + "/cpufreq/" + "cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        // One read of up to 128 bytes, keeping only the leading digits:
                        // "1804800\n" yields 1804800. The largest value over all cores wins, and a
                        // file with no leading digits gives an empty string whose
                        // NumberFormatException skips that core.
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) maxFreq = freqBound;
                    } catch (NumberFormatException e) {
                        //Ignore and read next core.
                    } finally {
                        CloseUtils.close(stream);
                    }
                }
            }
            // "cpu MHz : 1200.000" gives 1200 * 1000 = 1200000 kHz. If the key is absent the
            // parser returns -1, and -1000 is not greater than -1, so the result stays
            // DEVICEINFO_UNKNOWN.
            if (maxFreq == DEVICEINFO_UNKNOWN) {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(CPU_INFO_PATH);
                    int freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                    if (freqBound > maxFreq) maxFreq = freqBound;
                } finally {
                    CloseUtils.close(stream);
                }
            }
        } catch (Exception e) {
            // Any other failure discards frequencies already found for earlier cores.
            maxFreq = DEVICEINFO_UNKNOWN;
        }
        AppMethodBeat.o(2603);
        return maxFreq;
    }

    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        AppMethodBeat.i(2604);
        byte[] buffer = new byte[1024];
        try {
            // Only the first 1024 bytes are examined, from a single read; an empty stream returns
            // -1, so the loop is skipped.
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                // Matches may only start at the beginning of a line; the comparison is byte by
                // byte and case-sensitive, and on a full match j is the key's last character.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        int textIndex = j - i;
                        if (buffer[j] != textToMatch.charAt(textIndex)) {
                            break;
                        }
                        if (textIndex == textToMatch.length() - 1) {
                            int value = extractValue(buffer, j);
                            AppMethodBeat.o(2604);
                            return value;
                        }
                    }
                }
            }
        } catch (IOException e) {
            //Ignore any exceptions and fall through to return unknown value.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(2604);
        return DEVICEINFO_UNKNOWN;
    }

    private static int extractValue(byte[] buffer, int pos) {
        AppMethodBeat.i(2605);
        // Scanning stops at the end of the current line, so the value must share the key's line;
        // in "1200.000" the digit run stops at '.', yielding 1200.
        while (pos < buffer.length && buffer[pos] != '\n') {
            if (Character.isDigit(buffer[pos])) {
                int start = pos;
                do {
                    pos++;
                } while (pos < buffer.length && Character.isDigit(buffer[pos]));
                // The high-byte constructor with 0 maps each byte to the char of the same code,
                // which suits these ASCII digits.
                int value = Integer.parseInt(new String(buffer, 0, start, pos - start));
                AppMethodBeat.o(2605);
                return value;
            }
            pos++;
        }
        AppMethodBeat.o(2605);
        return DEVICEINFO_UNKNOWN;
    }

    public static String getVendor() {
        AppMethodBeat.i(2606);
        List<String> lines = readFileLines(CPU_INFO_PATH);
        for (String line : lines) {
            // Lines with no colon or more than one are skipped; only the key is lower-cased, so
            // "Hardware" matches too.
            String[] split = line.split(":");
            if (null == split || 2 != split.length) {
                continue;
            }
            String key = split[0].trim().toLowerCase();
            String value = split[1].trim();
            // The first "hardware" or "vendor_id" line wins; an empty string means neither was
            // found.
            if (TextUtils.equals("hardware", key) || TextUtils.equals("vendor_id", key)) {
                AppMethodBeat.o(2606);
                return value;
            }
        }
        AppMethodBeat.o(2606);
        return "";
    }

    public static String getModel() {
        AppMethodBeat.i(2607);
        List<String> lines = readFileLines(CPU_INFO_PATH);
        for (String line : lines) {
            String[] split = line.split(":");
            if (null == split || 2 != split.length) {
                continue;
            }
            String key = split[0].trim().toLowerCase();
            String value = split[1].trim();
            if (TextUtils.equals("processor", key) || TextUtils.equals("model name", key)) {
                // Values of three characters or fewer are skipped, so a core-index line such as
                // "processor : 0" is passed over while a longer processor description is returned.
                if (TextUtils.isEmpty(value) || value.length() <= 3)
                    continue;
                AppMethodBeat.o(2607);
                return value;
            }
        }
        AppMethodBeat.o(2607);
        return "";
    }
}
