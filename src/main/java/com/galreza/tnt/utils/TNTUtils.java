/*
 * Static helpers for one app. They lay out a TNT folder on external storage with Crash Logs,
 * Downloads and PdfFiles subfolders, and copy bundled PDF assets and an empty address list into
 * it. They also validate and convert IPv4 addresses, ports, multicast groups, netmasks, CIDR
 * prefixes and coordinates, format UTC timestamps, append board changes to a log and measure
 * files. The directory getters cache File objects in static fields and rebuild them when the TNT
 * root no longer exists, and the file helpers go through those getters, so the tree is recreated
 * on demand. The two TCP address methods share ipAddresses.txt, and each switches the
 * tnt_network_publish preference to Mutex while it touches the file.
 */
package com.galreza.tnt.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.galreza.tnt.network.TCPIPAddressManager;
import com.galreza.tnt.objects.ITCPListCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to keep things in one place.
 */
@SuppressWarnings("WeakerAccess")
public class TNTUtils {

    private static final String TAG = "TNTUtils";
    //file directory
    private static File crashDir  = getCrashDir();
    /**
     * Cached directories, filled during class initialization. crashDir is built first while tntDir
     * is still null, which is harmless because each subfolder getter tests its own field for null
     * before it reaches tntDir.exists().
     */
    private static File tntDir = getTntDir();
    private static File downloadDir = getDownloadDir();
    private static File pdfFilesDir = getPDFDir();

    /**
     * ISO-8601 layout with milliseconds and a literal 'Z'. The 'Z' is quoted text, not a zone
     * pattern, so the formatter's own time zone decides which clock the digits show.
     */
    private static final SimpleDateFormat cotDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private static final TimeZone timeZone = TimeZone.getTimeZone("UTC");

    static {
        // Without this the shared formatter would print device-local time followed by the literal
        // 'Z'; setting UTC makes the suffix match the digits.
        cotDateFormat.setTimeZone(timeZone);
    }

    /**
     * Recreates all directories used by this app
     */
    public static void recreateDirectoryStructure(){
        // Clearing every cache makes each getter below fail its null test, so each rebuilds its
        // path and calls mkdirs even if the stale File still pointed at an existing folder.
        TNTUtils.crashDir  = null;
        TNTUtils.tntDir = null;
        TNTUtils.downloadDir = null;
        TNTUtils.pdfFilesDir = null;
        //now repopulate
        getTntDir();
        getCrashDir();
        getDownloadDir();
        getPDFDir();
    }

    /**
     * Ensures that the TNT, crash, download and PDF directories are ready for use
     */
    public static void ensureDirectoryStructure(){
        // Each getter only creates its folder when its cache is null or the TNT root is missing,
        // so repeated calls are cheap once the tree exists.
        getTntDir();
        getCrashDir();
        getDownloadDir();
        getPDFDir();
    }

    /**
     * Ensures that the default files are copied onto the pda
     */
    public static void ensureDefaultFiles(Resources resources){
        // The check is only for existence, so a PDF already on the device is never overwritten;
        // only a missing one is copied from the APK assets.
        File pdf = new File(getPDFDir(), "TNT_Standalone_App_UserGuide_06AUG2024.pdf");

        if(!pdf.exists()){

            AssetManager am = resources.getAssets();

            InputStream in = null;
            OutputStream out = null;

            try {

                in = am.open("TNT_Standalone_App_UserGuide_06AUG2024.pdf");
                File outFile = new File(getPDFDir(), "TNT_Standalone_App_UserGuide_06AUG2024.pdf");
                out = new FileOutputStream(outFile);

                int read;
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read() returns -1 at end of stream; only the
                // first read bytes of the last chunk are written.
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }

            } catch (FileNotFoundException fnfe1) {
                Log.e(TAG, "File Not Found Exception: "+ fnfe1);
            } catch (IOException ioe) {
                Log.e(TAG, "Exception copying assets: "+ioe);
            }finally {

                // Each stream is closed separately in its own try, so a failure closing the input
                // still lets the output be closed and flushed.
                if(in != null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception closing input stream: "+e);
                    }
                }
                if(out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception closing output stream: "+e);
                    }
                }
            }
        }

        // Same copy routine as above, applied to the second bundled PDF asset under its own name.
        File pdf2 = new File(getPDFDir(), "TNT_SystemSetupGuide_06AUG2024.pdf");

        if(!pdf2.exists()){

            AssetManager am = resources.getAssets();

            InputStream in = null;
            OutputStream out = null;

            try {

                in = am.open("TNT_SystemSetupGuide_06AUG2024.pdf");
                File outFile = new File(getPDFDir(), "TNT_SystemSetupGuide_06AUG2024.pdf");
                out = new FileOutputStream(outFile);

                int read;
                byte[] buffer = new byte[1024];
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }

            } catch (FileNotFoundException fnfe1) {
                Log.e(TAG, "File Not Found Exception: "+fnfe1);
            } catch (IOException ioe) {
                Log.e(TAG, "Exception copying assets: "+ioe);
            }finally {

                if(in != null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception closing input stream: "+e);
                    }
                }
                if(out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception closing output stream: "+e);
                    }
                }
            }
        }

        // createNewFile only creates the address list when it is absent and leaves an existing
        // file and its contents untouched, so the TCP address methods below always have a file to
        // open.
        File ipAddresses = new File(getTntDir(), "ipAddresses.txt");

        try{
            ipAddresses.createNewFile();
        }catch (IOException e){
            Log.e(TAG, "Error creating ipAddresses.txt: "+e);
        }

    }

    public static File getPDFDir(){
        // The folder is rebuilt when its cache is null or the TNT root has vanished. mkdirs
        // creates missing parents, so this also recreates the TNT root.
        if(pdfFilesDir == null || !(tntDir.exists())){
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            //noinspection StringBufferReplaceableByString
            rootDir = new StringBuilder(rootDir).append(File.separator).append("TNT")
                    .append(File.separator).append("PdfFiles").toString();
            pdfFilesDir = new File(rootDir);

            Log.d(TAG, "creating PDF directory");
            //noinspection ResultOfMethodCallIgnored
            pdfFilesDir.mkdirs();
        }
        return pdfFilesDir;
    }

    public static File getDownloadDir(){
        // Same rebuild rule as getPDFDir, keyed on the TNT root, for the Downloads subfolder.
        if(downloadDir == null || !(tntDir.exists())){
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            //noinspection StringBufferReplaceableByString
            rootDir = new StringBuilder(rootDir).append(File.separator).append("TNT")
                    .append(File.separator).append("Downloads").toString();
            downloadDir = new File(rootDir);

            Log.d(TAG, "creating directory");
            //noinspection ResultOfMethodCallIgnored
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    public static File getCrashDir(){
        // Same rebuild rule for the Crash Logs subfolder; the space in the folder name is part of
        // the path.
        if(crashDir == null || !(tntDir.exists())){
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            //noinspection StringBufferReplaceableByString
            rootDir = new StringBuilder(rootDir).append(File.separator).append("TNT")
                    .append(File.separator).append("Crash Logs").toString();
            crashDir = new File(rootDir);

            Log.d(TAG, "creating directory");
            //noinspection ResultOfMethodCallIgnored
            crashDir.mkdirs();
        }
        return crashDir;
    }

    public static File getTntDir(){
        // Unlike the subfolder getters, this checks its own field's existence. The mkdirs result
        // is ignored, so the returned File may point at a folder that could not be created.
        if(tntDir == null || !(tntDir.exists())){
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            //noinspection StringBufferReplaceableByString
            rootDir = new StringBuilder(rootDir).append(File.separator).append("TNT").toString();
            tntDir = new File(rootDir);

            Log.d(TAG, "creating directory");
            //noinspection ResultOfMethodCallIgnored
            tntDir.mkdirs();
        }
        return tntDir;
    }

    public static boolean isValidIpAddress(String ipAddressString){
        String ipPattern = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
        Pattern pattern = Pattern.compile(ipPattern);
        Matcher matcher = pattern.matcher(ipAddressString);

        // With ^ and $ anchoring both ends, find() behaves as a whole-string match.
        return matcher.find();
    }

    public static boolean isValidPort(String portNumber){
        // Accepts 0 through 65535: up to four digits, then five-digit ranges that narrow digit by
        // digit. "65535" passes and "65536" fails because the last alternative stops at 5. Leading
        // zeros like "0080" pass through the first alternative.
        Pattern pattern = Pattern.compile("^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$");
        Matcher matcher = pattern.matcher(portNumber);

        return matcher.find();
    }

    public static boolean isValidMulticastIpAddress(String ipAddressString){
        Pattern pattern = Pattern.compile("^2(?:2[4-9]|3\\d)(?:\\.(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d?|0)){3}$");
        Matcher matcher = pattern.matcher(ipAddressString);

        return matcher.find();
    }

    public static String formatTime(long time){
        Date date = new Date(time);
        // This fallback string is returned unchanged when format() throws.
        String formattedDate = "2022-02-07T22:16:00.00Z";

        try{
            formattedDate = cotDateFormat.format(date);
        }catch(IllegalArgumentException e){
            Log.e(TAG, "error formatting time");
        }

        return formattedDate;
    }

    public static String getNetworkAddress(String[] ipAddress, String[] netmask){

        // Same computation as getSubnetAddress: the network address is the address ANDed with the
        // mask.
        return getSubnetAddress(ipAddress, netmask);

    }

    public static String getSubnetAddress(String[] ipAddress, String[] netmask){

        // Both arrays must hold at least four decimal strings. A non-numeric element throws
        // NumberFormatException, and a shorter array throws ArrayIndexOutOfBoundsException.
        StringBuilder subnet = new StringBuilder();

        // get and AND the network address and subnet mask together
        String subnet0 = Integer.toString((Integer.parseInt(ipAddress[0])
                & Integer.parseInt(netmask[0])));
        String subnet1 = Integer.toString((Integer.parseInt(ipAddress[1])
                & Integer.parseInt(netmask[1])));
        String subnet2 = Integer.toString((Integer.parseInt(ipAddress[2])
                & Integer.parseInt(netmask[2])));
        String subnet3 = Integer.toString((Integer.parseInt(ipAddress[3])
                & Integer.parseInt(netmask[3])));

        // create the new network address
        subnet.append(subnet0).append(".")
                .append(subnet1).append(".")
                .append(subnet2).append(".")
                .append(subnet3);

        return subnet.toString();
    }

    public static String getBroadcastAddress(String[] ipAddress, String[] netmask){

        StringBuilder bcast = new StringBuilder();

        // OR the address with the inverted subnet mask for the middle octets
        String bcast1 = Integer.toString((Integer.parseInt(ipAddress[1])
                | (~Integer.parseInt(netmask[1]) & 0xFF)));
        String bcast2 = Integer.toString((Integer.parseInt(ipAddress[2])
                | (~Integer.parseInt(netmask[2]) & 0xFF)));

        // create the broadcast address
        bcast.append(ipAddress[0]).append(".")
                .append(bcast1).append(".")
                .append(bcast2).append(".255");

        return bcast.toString();
    }

    public static String[] getDHCPRange(String gateway){
        // The gateway is split on literal dots, and only its first three parts are reused. Fewer
        // than three parts throws ArrayIndexOutOfBoundsException.
        String[] split = gateway.split("\\.");
        StringBuilder actualStart = new StringBuilder();
        actualStart.append(split[0]).append(".").append(split[1]).append(".").append(split[2]);

        return new String[]{actualStart.toString()+".50", actualStart.toString()+".75"};
    }

    public static boolean isValidLatitude(String latitude){
        // Bounds are inclusive, so exactly -90 or 90 is valid. A non-numeric string throws
        // NumberFormatException rather than returning false.
        double lat = Double.parseDouble(latitude);
        if(lat < -90.0 || lat > 90.0){
            return false;
        }
        else{
            return true;
        }
    }

    public static boolean isValidLongitude(String longitude){
        // Inclusive -180 to 180. Parse failures propagate to the caller as with latitude.
        double lon = Double.parseDouble(longitude);
        if(lon < -180.0 || lon > 180.0){
            return false;
        }

        else{
            return true;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDate(){
        // The Date is the current instant whatever the calendar's zone; the GMT zone only takes
        // effect through setTimeZone on the formatter below.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        // A compact date stamp such as 20240101, used as the first field of each board-change log
        // line.
        DateFormat date = new SimpleDateFormat("yyyyMMdd");
        date.setTimeZone(cal.getTimeZone());

        return date.format(currentLocalTime);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTime(){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        // 24-hour time in GMT, used right after getDate in the log lines below.
        DateFormat date = new SimpleDateFormat("HH:mm:ss");
        date.setTimeZone(cal.getTimeZone());

        return date.format(currentLocalTime);
    }

    public static void writeNetmaskToLog(String netmask){
        // Shares board_changes_log.txt with writeIPAddressToLog. The root getter is called first
        // so the folder is recreated if it has been deleted.
        File boardLog = new File(TNTUtils.getTntDir(), "board_changes_log.txt");

        FileWriter fileWriter = null;

        try{
            // Append mode adds to the end of the file and creates it if absent. Each call adds one
            // line of the form "<yyyyMMdd> <HH:mm:ss> Netmask IP Address - <netmask>".
            fileWriter = new FileWriter(boardLog, true);
            fileWriter.append(TNTUtils.getDate()).append(" ")
                    .append(TNTUtils.getTime()).append(" ")
                    .append("Netmask IP Address - ").append(netmask).append("\n");
        }catch (IOException e) {
            Log.e(TAG, "Error while saving netmask to log: " + e);
        }finally{
            if (fileWriter != null) {
                try {
                    // The flush and close sit in finally, so the writer is released even when
                    // append fails partway.
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while trying to close the file: " + e);
                }
            }
        }


    }

    public static void writeIPAddressToLog(String ipAddress){

        File boardLog = new File(TNTUtils.getTntDir(), "board_changes_log.txt");

        FileWriter fileWriter = null;

        try{
            // Same append-and-close pattern as writeNetmaskToLog, with an "IP Address - " label,
            // so both kinds of change interleave in time order in one file.
            fileWriter = new FileWriter(boardLog, true);
            fileWriter.append(TNTUtils.getDate()).append(" ")
                    .append(TNTUtils.getTime()).append(" ")
                    .append("IP Address - ").append(ipAddress).append("\n");
        }catch (IOException e) {
            Log.e(TAG, "Error while saving ipaddress to log: " + e);
        }finally{
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while trying to close the file: " + e);
                }
            }
        }


    }

    public static String netmaskToCIDR(String netmask){
        String cidr = "";

        switch(netmask){
            case "255.0.0.0":
                cidr = "8";
                break;
            case "255.128.0.0":
                cidr = "9";
                break;
            case "255.192.0.0":
                cidr = "10";
                break;
            case "255.224.0.0":
                cidr = "11";
                break;
            case "255.240.0.0":
                cidr = "12";
                break;
            case "255.248.0.0":
                cidr = "13";
                break;
            case "255.252.0.0":
                cidr = "14";
                break;
            case "255.254.0.0":
                cidr = "15";
                break;
            case "255.255.0.0":
                cidr = "16";
                break;
            case "255.255.128.0":
                cidr = "17";
                break;
            case "255.255.192.0":
                cidr = "18";
                break;
            case "255.255.224.0":
                cidr = "19";
                break;
            case "255.255.240.0":
                cidr = "20";
                break;
            case "255.255.248.0":
                cidr = "21";
                break;
            case "255.255.252.0":
                cidr = "22";
                break;
            case "255.255.254.0":
                cidr = "23";
                break;
            case "255.255.255.0":
                cidr = "24";
                break;
            default:
                break;
        }

        return cidr;
    }

    public static String cidr2netmask(String cidr){
        String netmask = "";

        switch(cidr){
            case "8":
                netmask = "255.0.0.0";
                break;
            case "9":
                netmask = "255.128.0.0";
                break;
            case "10":
                netmask = "255.192.0.0";
                break;
            case "11":
                netmask = "255.224.0.0";
                break;
            case "12":
                netmask = "255.240.0.0";
                break;
            case "13":
                netmask = "255.248.0.0";
                break;
            case "14":
                netmask = "255.252.0.0";
                break;
            case "15":
                netmask = "255.254.0.0";
                break;
            case "16":
                netmask = "255.255.0.0";
                break;
            case "17":
                netmask = "255.255.128.0";
                break;
            case "18":
                netmask = "255.255.192.0";
                break;
            case "19":
                netmask = "255.255.224.0";
                break;
            case "20":
                netmask = "255.255.240.0";
                break;
            case "21":
                netmask = "255.255.248.0";
                break;
            case "22":
                netmask = "255.255.252.0";
                break;
            case "23":
                netmask = "255.255.254.0";
                break;
            case "24":
                netmask = "255.255.255.0";
                break;
            default:
                break;
        }

        return netmask;
    }

    public static boolean isValidCIDR(String cidr){

        int myCidr = Integer.parseInt(cidr);
        // Accepts 8 through 24, exactly the prefixes the two tables above can convert. Non-numeric
        // input throws NumberFormatException.
        return myCidr > 7 && myCidr < 25;
    }

    @SuppressLint("ApplySharedPref")
    public static void setTCPIpAddresses(ArrayList<String> fileContents, SharedPreferences sharedPreferences){

        // The current publish mode is saved, defaulting to "UDP" when unset, so it can be put back
        // after the file update; a missing key therefore ends up stored as "UDP".
        String networkPublishPrefState = sharedPreferences.getString("tnt_network_publish", "UDP");

        // commit() writes synchronously, so the Mutex value is stored before the file is touched.
        sharedPreferences.edit().putString("tnt_network_publish", "Mutex").commit();

        File aFile = new File(getTntDir(), "ipAddresses.txt");

        // Opening without append truncates the file; the list replaces the whole file, one entry
        // per line, and entries are not checked here.
        try (FileWriter fileWriter = new FileWriter(aFile)) {
            StringBuilder newfile = new StringBuilder();

            for (String line : fileContents) {
                newfile.append(line).append("\n");
            }

            fileWriter.write(newfile.toString());
            fileWriter.flush();
            fileWriter.close();

        } catch (IOException e) {
            Log.e(TAG, "Error while writing ipadddress.txt: " + e);
        }

        // The address manager is refreshed after the writer is closed, so it sees the completed
        // file. A write failure is only logged, and the refresh still runs.
        TCPIPAddressManager.getInstance().update(sharedPreferences);

        // The saved mode is restored after both the file write and the manager refresh.
        sharedPreferences.edit().putString("tnt_network_publish", networkPublishPrefState).commit();
    }


    @SuppressLint("ApplySharedPref")
    public static void getTCPIpAddresses(ITCPListCallback callback, SharedPreferences sharedPreferences){

        ArrayList<String> ipAddresses = new ArrayList<>();

        String networkPublishPrefState = sharedPreferences.getString("tnt_network_publish", "UDP");

        // Same Mutex bracket as setTCPIpAddresses, held only while the file is read.
        sharedPreferences.edit().putString("tnt_network_publish", "Mutex").commit();

        File aFile = new File(getTntDir(), "ipAddresses.txt");

        String aLine;

        try (BufferedReader myReader = new BufferedReader(new FileReader(aFile))) {

            while((aLine = myReader.readLine()) != null){
                // Lines that are not a bare dotted IPv4 address are silently skipped, including
                // blank lines and lines with ports or surrounding spaces.
                if(isValidIpAddress(aLine)){
                    ipAddresses.add(aLine);
                }
            }

            myReader.close();

        } catch (FileNotFoundException e) {
            // A missing or unreadable file is only logged; the callback still receives whatever
            // was collected, possibly an empty list.
            Log.e(TAG, "File Not Found: "+e);
        } catch (IOException e) {
            Log.e(TAG, "Error Opening A File: "+e);
        }

        sharedPreferences.edit().putString("tnt_network_publish", networkPublishPrefState).commit();

        // The callback runs on the calling thread, after the preference has been restored.
        callback.onTCPAddressesFound(ipAddresses);
    }

    /**
     * Returns {total bytes, file count} as strings, and each recursive call's pair is parsed back
     * into numbers. Directories add no count of their own, and a path that is neither a file nor a
     * directory yields {"0","0"}.
     */
    public static String[] findTotalSizeAndNumberFiles(File fileOrDirectory){
        long total = 0;
        int count = 0;

        if (fileOrDirectory.isFile()) {
            total += fileOrDirectory.length();
            count += 1;
        }
        else if (fileOrDirectory.isDirectory()) {
            File[] listFiles = fileOrDirectory.listFiles();

            // listFiles returns null for an unreadable directory, which then contributes nothing
            // instead of failing.
            if (listFiles != null) {
                for (File aList : listFiles) {
                    String[] values = findTotalSizeAndNumberFiles(aList);
                    total += Long.parseLong(values[0]);
                    count += Integer.parseInt(values[1]);
                }
            }
        }

        return new String[]{Long.toString(total), Integer.toString(count)};
    }

    /**
     * Same recursion as findTotalSizeAndNumberFiles but returns only the byte total as a long.
     */
    public static long findTotalSize(File fileOrDirectory) {
        long total = 0;
        if (fileOrDirectory.isFile()) {
            total += fileOrDirectory.length();
        }
        else if (fileOrDirectory.isDirectory()) {
            File[] listFiles = fileOrDirectory.listFiles();
            if (listFiles != null) {
                for (File aList : listFiles) {
                    total += findTotalSize(aList);
                }
            }
        }
        return total;
    }

    public static int countNumberFiles(File fileOrDirectory){
        int total = 0;

        // Unlike the pair method above, any path that is not a directory, including one that does
        // not exist, counts as one file. Inside a directory, every non-directory entry counts as
        // one and subdirectories are recursed.
        if(fileOrDirectory.isDirectory()){
            File[] listFiles = fileOrDirectory.listFiles();

            if(listFiles != null){
                for(File aList : listFiles){
                    if(aList.isDirectory()){
                        total += countNumberFiles(aList);
                    }
                    else{
                        total+= 1;
                    }
                }
            }
        }
        else{
            total+= 1;
        }

        return total;
    }

    /**
     * Get as a friendly String.
     * @param bytes the number of bytes
     * @param si (SI or IEC)
     * @return the string representation
     */
    public static String getSizeString(long bytes, boolean si) {

        int unit;
        if (si) unit = 1000;
        else unit = 1024;

        // Values below one unit are returned as whole bytes, for example 512 gives "512 B".
        if (bytes < unit) return bytes + " B";

        // The exponent is the floor of log base unit of bytes. Example: 1536 bytes with si false
        // gives exp 1, prefix 'K' and 1536/1024 = 1.5, so "1.5 KB"; with si true the output is
        // "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = Character.toString((si ? "kMGTPE" : "KMGTPE").charAt(exp-1));

        // One decimal place is formatted in the default locale, so some locales print a comma as
        // the separator.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);

    }

}
