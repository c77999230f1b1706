/*
 * Runs each board command in its own SSH exec session on a single background thread. Commands
 * therefore run one at a time in the order they were queued, and a write's read-back finishes
 * before anything queued after it starts. runCommand returns standard output, or throws
 * ScriptFailedException on a non-zero exit. runScript turns that, and any other error, into a
 * listener call and null, which callers take as a signal to stop. Section output is split into one
 * string per line and passed to the listener; during a full read it is also gathered into a
 * TNTConfs.
 */
package com.galreza.tnt.utils.ssh;

import android.content.SharedPreferences;
import android.util.Log;

import com.galreza.tnt.objects.TNTConfs;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the board's "tnt" command over SSH, one command at a time off the UI thread, and reports
 * to its ISSHListener. The board prints a section's fields one per line; a command that exits
 * non-zero is a script failure and its text is passed on.
 */
public class SSHUtils {

    private static final String TAG = "SSHUtils";

    /** The board's login, shared by every SSH and SFTP connection to a TNT. */
    private static final String BOARD_USER = "tnt";
    private static final String BOARD_PASSWORD = "tnt";
    /**
     * In milliseconds; used as the connect timeout for both the session and the exec channel.
     */
    private static final int TIMEOUT = 5000;

    /**
     * The order in which readAllSections reads the sections; a failure stops the read partway
     * through.
     */
    private static final String[] SECTIONS = {"tntConfigs", "saNetwork", "network", "tntSA"};

    /**
     * Opens an SSH session to a board; the port is the preference "tnt_ssh_port".
     */
    public static Session openSession(String ipAddress, SharedPreferences sharedPreferences) throws JSchException {
        // The port is stored as text. A value that doesn't parse throws NumberFormatException,
        // which the callers' catch-all handlers report as a connection issue or as not connected.
        int port = Integer.parseInt(sharedPreferences.getString("tnt_ssh_port", "22"));
        Session session = new JSch().getSession(BOARD_USER, ipAddress, port);
        session.setPassword(BOARD_PASSWORD);
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(TIMEOUT);
        return session;
    }

    private final ISSHListener listener;
    private final SharedPreferences sharedPreferences;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SSHUtils(ISSHListener listener, SharedPreferences sharedPreferences) {
        this.listener = listener;
        this.sharedPreferences = sharedPreferences;
    }

    public void sendCheckForTNTConnectionCommand(final String ipAddress) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onCheckConnectionStarted();
                try {
                    // Every failure here, a non-zero exit included, becomes the reply not
                    // connected. This check uses the address it is given, while the other commands
                    // use the stored tntLastIpAddress.
                    listener.onCheckConnectionFinished(runCommand(ipAddress, "tnt check").trim());
                } catch (Exception e) {
                    Log.e(TAG, "Connection check failed: " + e);
                    listener.onCheckConnectionFinished("not connected");
                }
            }
        });
    }

    public void sendCheckCurrentTNTConfs() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                readAllSections();
            }
        });
    }

    /**
     * Writes one section's values to the board, then reads that section back.
     */
    public void sendCommitValues(final String option, final String... values) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onCommitValuesStarted(option);
                StringBuilder command = new StringBuilder("tnt set ").append(option);
                for (String value : values) {
                    // Each value is wrapped in single quotes, and each quote inside it becomes
                    // '\'' (close, escaped quote, reopen), so the value it's is sent as 'it'\''s'.
                    command.append(" '").append(value.replace("'", "'\\''")).append("'");
                }
                // The section is read back only if the write succeeded. The read-back passes no
                // TNTConfs, so its values reach the listener alone.
                if (runScript(option, command.toString()) != null) {
                    readSection(option, null);
                }
            }
        });
    }

    public void sendFactoryDefaultsCommand() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (runScript("factoryDefaults", "tnt defaults") != null) {
                    readAllSections();
                }
            }
        });
    }

    public void sendRebootCommand() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runScript("reboot", "tnt reboot");
            }
        });
    }

    public void sendTCPAddresses(final ArrayList<String> ipAddresses) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runScript("tcpAddresses", "tnt tcp " + String.join(" ", ipAddresses));
            }
        });
    }

    private void readAllSections() {
        listener.onCheckCurrentTNTConfsStarted();
        TNTConfs confs = new TNTConfs();
        for (String option : SECTIONS) {
            // Stops at the first failed section, so onCheckCurrentTNTConfsFinished is not called.
            // Sections read before the failure have reached the listener only through
            // onParseStringArray.
            if (!readSection(option, confs)) {
                return;
            }
        }
        listener.onCheckCurrentTNTConfsFinished(confs);
    }

    private boolean readSection(String option, TNTConfs confs) {
        String output = runScript(option, "tnt get " + option);
        if (output == null) {
            return false;
        }
        // Trailing newlines are dropped, then the limit of -1 keeps empty lines inside: "a\n\nb\n"
        // gives ["a", "", "b"], and empty output gives a single empty string.
        String[] values = output.replaceAll("\n+$", "").split("\n", -1);
        if (confs != null) {
            confs.put(option, values);
        }
        listener.onParseStringArray(option, values);
        return true;
    }

    /**
     * Returns the command's output, or null after telling the listener of a failure.
     */
    private String runScript(String option, String command) {
        try {
            return runCommand(sharedPreferences.getString("tntLastIpAddress", ""), command);
        } catch (ScriptFailedException e) {
            listener.onScriptFail(option, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Error running " + command + ": " + e);
            listener.onConnectionIssue();
        }
        return null;
    }

    private String runCommand(String ipAddress, String command) throws JSchException, IOException, ScriptFailedException {
        Session session = openSession(ipAddress, sharedPreferences);
        try {
            ChannelExec channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            ByteArrayOutputStream errors = new ByteArrayOutputStream();
            channel.setErrStream(errors);
            InputStream in = channel.getInputStream();
            channel.connect(TIMEOUT);
            // readAllBytes blocks until the command closes its standard output.
            String output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Waits for the channel to close so the exit status has arrived before it is read. An
            // interrupt ends the wait early and keeps the thread's interrupt flag set.
            while (!channel.isClosed()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            channel.disconnect();
            if (channel.getExitStatus() != 0) {
                // The failure text is standard output followed by standard error, trimmed.
                throw new ScriptFailedException((output + errors.toString(StandardCharsets.UTF_8.name())).trim());
            }
            return output;
        } finally {
            // Each command gets its own session, which is closed here on every path.
            session.disconnect();
        }
    }

    /**
     * Marks a command that ran but exited non-zero, so runScript can tell it apart from connection
     * errors.
     */
    private static class ScriptFailedException extends Exception {
        ScriptFailedException(String text) {
            super(text);
        }
    }
}
