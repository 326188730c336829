/*
 * Reads CPU time counters from the Linux proc files and offers small file and arithmetic helpers.
 * readProcessStat pulls a process's user and system time fields from /proc/<pid>/stat, and
 * updateProcessJiffies sums them into totals kept on the instance. readSystemStat returns the
 * first line of /proc/stat split into fields, and in both readers an I/O failure is printed and
 * shows up as null entries. safeDivide divides with two-decimal truncation and falls back to 0.0
 * on failure, and readFile loads a whole text file.
 */
package com.ximalaya.ting.android.cpumonitor;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;

public final class CpuStatReader {
    private static double prevProcessJiffies;
    private static double prevTotalJiffies;
    double idleJiffies;
    double ioWaitJiffies;
    double irqJiffies;
    /**
     * Value returned by the latest updateProcessJiffies call.
     */
    double lastProcessJiffies;
    private static boolean machCpuInit = true;
    /**
     * Sum of userJiffies and systemJiffies from the most recent call with a non-negative pid.
     */
    double processJiffies;
    double systemJiffies;
    double userJiffies;

    public CpuStatReader() {
        AppMethodBeat.i(9462);
        this.lastProcessJiffies = 0;
        this.processJiffies = 0;
        this.userJiffies = 0;
        this.systemJiffies = 0;
        this.idleJiffies = 0;
        this.ioWaitJiffies = 0;
        this.irqJiffies = 0;
        this.ioWaitJiffies = 0;
        this.processJiffies = 0;
        this.irqJiffies = 0;
        this.idleJiffies = 0;
        AppMethodBeat.o(9462);
    }

    // Returns the process name, utime and stime fields of /proc/<pid>/stat
    public static String[] readProcessStat(int i) {
        // A missing, unreadable or empty file, or an IOException, leaves all three entries null.
        AppMethodBeat.i(9460);
        String str = "/proc/" + i + "/stat";
        String[] strArr = new String[3];
        File file = new File(str);
        if (file.exists() && file.canRead()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file), 8192);
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    // Indexes 1, 13 and 14 assume that each field is a single space-separated
                    // token.
                    String[] strArr2 = readLine.split(" ");
                    strArr[0] = strArr2[1];
                    strArr[1] = strArr2[13];
                    strArr[2] = strArr2[14];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            closeQuietly(bufferedReader);
            AppMethodBeat.o(9460);
            return strArr;
        }
        AppMethodBeat.o(9460);
        return strArr;
    }

    /**
     * Returns the first line split on single spaces, so the array length follows the line and runs
     * of spaces give empty tokens; a missing, unreadable or empty file gives seven nulls.
     */
    public static String[] readSystemStat() {
        AppMethodBeat.i(9461);
        String[] strArr = new String[7];
        File file = new File("/proc/stat");
        if (file.exists() && file.canRead()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file), 8192);
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    strArr = readLine.split(" ");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            closeQuietly(bufferedReader);
            AppMethodBeat.o(9461);
            return strArr;
        }
        AppMethodBeat.o(9461);
        return strArr;
    }

    /**
     * A negative pid skips the read and returns the previous total, and a field that could not be
     * read keeps its earlier value. Example: utime 120 and stime 30 give 150, stored in both
     * processJiffies and lastProcessJiffies. Non-numeric text makes parseDouble throw
     * NumberFormatException.
     */
    public final double updateProcessJiffies(int i) {
        AppMethodBeat.i(9463);
        if (i >= 0) {
            String[] strArr = readProcessStat(i);
            if (strArr[1] != null) {
                this.userJiffies = Double.parseDouble(strArr[1]);
            }
            if (strArr[2] != null) {
                this.systemJiffies = Double.parseDouble(strArr[2]);
            }
            this.processJiffies = this.userJiffies + this.systemJiffies;
        }
        this.lastProcessJiffies = this.processJiffies;
        AppMethodBeat.o(9463);
        return this.lastProcessJiffies;
    }

    /**
     * Accepts null; a failure to close is printed, not thrown.
     */
    private static void closeQuietly(Reader reader) {
        AppMethodBeat.i(9464);
        try {
            if (reader != null) {
                reader.close();
                AppMethodBeat.o(9464);
                return;
            }
            AppMethodBeat.o(9464);
        } catch (IOException e) {
            e.printStackTrace();
            AppMethodBeat.o(9464);
        }
    }

    /**
     * Goes through Double.toString so each BigDecimal holds the printed decimal, then divides to
     * scale 2 with rounding mode 1, ROUND_DOWN, which truncates toward zero: 2/3 gives 0.66 and
     * -2/3 gives -0.66. Division by zero throws ArithmeticException inside the try and returns
     * 0.0; NaN or infinite inputs fail in the BigDecimal constructors before the try, and that
     * NumberFormatException reaches the caller.
     */
    public static double safeDivide(double d, double d2) {
        AppMethodBeat.i(9465);
        BigDecimal bigDecimal = new BigDecimal(Double.toString(d));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(d2));
        try {
            double doubleValue = bigDecimal.divide(bigDecimal2, 2, 1).doubleValue();
            AppMethodBeat.o(9465);
            return doubleValue;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(9465);
            return 0.0d;
        }
    }

    /**
     * Closes the stream on both the success and failure paths and rethrows any failure to the
     * caller.
     */
    public static String readFile(String str) throws IOException {
        String readStream;
        AppMethodBeat.i(9466);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(str));
            readStream = readStream(fileInputStream);
        } catch (Throwable th) {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            AppMethodBeat.o(9466);
            throw th;
        }
        fileInputStream.close();
        AppMethodBeat.o(9466);
        return readStream;
    }

    /**
     * Decodes as UTF-8 and ends every line with '\n', so a file without a final newline gains one
     * and "\r\n" endings become "\n".
     */
    private static String readStream(InputStream inputStream) throws IOException {
        AppMethodBeat.i(9467);
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine);
                stringBuilder.append('\n');
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            AppMethodBeat.o(9467);
            throw th;
        }
        bufferedReader.close();
        String stringBuilder2 = stringBuilder.toString();
        AppMethodBeat.o(9467);
        return stringBuilder2;
    }
}
