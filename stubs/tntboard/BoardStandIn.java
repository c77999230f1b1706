/*
 * Stand-in for a TNT board, a device that is not rebuilt here: an SSH and SFTP server on
 * 127.0.0.1 (Apache MINA SSHD) that accepts only the board login, serves one folder over SFTP and
 * answers the "tnt" commands that the app's SSHUtils sends, keeping the board's settings in a
 * properties file that it reads and writes on every command.
 *
 * Start: java tntboard.BoardStandIn PORT FOLDER [SETTINGS_FILE]
 */
package tntboard;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BoardStandIn {

    static final String USER = "tnt";
    static final String PASSWORD = "tnt";

    /** Each section's settings, in the order the board prints and takes them. */
    static final Map<String, List<String>> SECTIONS = new LinkedHashMap<>();
    static final Properties DEFAULTS = new Properties();

    static {
        SECTIONS.put("tntConfigs", Arrays.asList("board_name", "publish_mch", "publish_atak"));
        SECTIONS.put("saNetwork", Arrays.asList("udp_interval", "tcp_interval", "timeout", "mch_udp_group",
                "mch_udp_port", "mch_tcp_port", "atak_udp_group", "atak_udp_port", "atak_tcp_port"));
        SECTIONS.put("network", Arrays.asList("ip", "netmask", "dhcp", "multicast", "unicast", "gateway", "gateway_enabled"));
        SECTIONS.put("tntSA", Arrays.asList("latitude", "longitude", "location_mode", "radio_ip", "gps_update_rate"));
        String[] defaults = {"board_name", "TNT", "publish_mch", "enable", "publish_atak", "enable",
                "udp_interval", "5", "tcp_interval", "5", "timeout", "30", "mch_udp_group", "224.3.4.5",
                "mch_udp_port", "23434", "mch_tcp_port", "1777", "atak_udp_group", "224.3.4.6",
                "atak_udp_port", "23435", "atak_tcp_port", "8089", "ip", "192.168.1.10",
                "netmask", "255.255.255.0", "dhcp", "enable", "multicast", "enable", "unicast", "disable",
                "gateway", "192.168.1.1", "gateway_enabled", "true", "latitude", "0.0", "longitude", "0.0",
                "location_mode", "gps", "radio_ip", "192.168.1.20", "gps_update_rate", "1",
                "tcp_addresses", "", "reboots", "0"};
        for (int i = 0; i < defaults.length; i += 2) {
            DEFAULTS.setProperty(defaults[i], defaults[i + 1]);
        }
    }

    private final Path settingsFile;
    private final SshServer server;

    public BoardStandIn(int port, Path folder, Path settingsFile) throws IOException {
        this.settingsFile = settingsFile;
        if (!Files.exists(settingsFile)) {
            save(DEFAULTS);
        }
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setFileSystemFactory(new VirtualFileSystemFactory(folder.toAbsolutePath()));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setCommandFactory((channel, command) -> new TntCommand(command));
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() throws IOException {
        server.stop(true);
    }

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[1]);
        Files.createDirectories(folder);
        Path settings = args.length > 2 ? Paths.get(args[2]) : folder.toAbsolutePath().getParent().resolve("board.properties");
        BoardStandIn board = new BoardStandIn(Integer.parseInt(args[0]), folder, settings);
        System.out.println("TNT board stand-in on 127.0.0.1:" + board.getPort() + ", serving " + folder + ", settings " + settings);
        Thread.currentThread().join();
    }

    private Properties load() throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            settings.load(reader);
        }
        return settings;
    }

    private void save(Properties settings) throws IOException {
        try (Writer writer = Files.newBufferedWriter(settingsFile)) {
            settings.store(writer, "TNT board settings");
        }
    }

    /**
     * Runs one command line; returns the exit code and writes the answer.
     */
    synchronized int run(String commandLine, StringBuilder out) {
        List<String> args = split(commandLine);
        try {
            if (args.size() < 2 || !args.get(0).equals("tnt")) {
                throw new IllegalArgumentException("unknown command: " + commandLine);
            }
            Properties settings = load();
            String section = args.size() > 2 ? args.get(2) : "";
            switch (args.get(1)) {
                case "check":
                    out.append("connected\n");
                    return 0;
                case "get":
                    for (String key : keys(section)) {
                        String value = settings.getProperty(key);
                        if (key.equals("gateway_enabled")) {
                            value = (Boolean.parseBoolean(value) ? "" : "#") + "gateway " + settings.getProperty("gateway");
                        }
                        out.append(value).append('\n');
                    }
                    return 0;
                case "set":
                    List<String> values = args.subList(3, args.size());
                    if (values.size() != keys(section).size()) {
                        throw new IllegalArgumentException(section + " takes " + keys(section).size() + " values");
                    }
                    for (int i = 0; i < values.size(); i++) {
                        settings.setProperty(keys(section).get(i), values.get(i));
                    }
                    break;
                case "defaults":
                    settings = new Properties();
                    settings.putAll(DEFAULTS);
                    break;
                case "reboot":
                    settings.setProperty("reboots", Integer.toString(Integer.parseInt(settings.getProperty("reboots", "0")) + 1));
                    out.append("rebooting\n");
                    break;
                case "tcp":
                    settings.setProperty("tcp_addresses", String.join(" ", args.subList(2, args.size())));
                    break;
                default:
                    throw new IllegalArgumentException("unknown command: " + commandLine);
            }
            save(settings);
            return 0;
        } catch (IOException e) {
            out.append("error: cannot use the settings file: ").append(e).append('\n');
        } catch (RuntimeException e) {
            out.append("error: ").append(e.getMessage()).append('\n');
        }
        return 1;
    }

    private static List<String> keys(String section) {
        List<String> keys = SECTIONS.get(section);
        if (keys == null) {
            throw new IllegalArgumentException("unknown section: " + section);
        }
        return keys;
    }

    /** Splits a command line as sh does for words, single quotes and backslashes. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '\'') quoted = false;
                else word.append(c);
            } else if (Character.isWhitespace(c)) {
                if (word != null) words.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                if (c == '\'') quoted = true;
                else if (c == '\\' && i + 1 < line.length()) word.append(line.charAt(++i));
                else word.append(c);
            }
        }
        if (word != null) words.add(word.toString());
        return words;
    }

    private class TntCommand implements Command {
        private final String commandLine;
        private OutputStream out;
        private ExitCallback exitCallback;

        TntCommand(String commandLine) {
            this.commandLine = commandLine;
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exitCallback = callback;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            new Thread(() -> {
                StringBuilder answer = new StringBuilder();
                int code = run(commandLine, answer);
                try {
                    out.write(answer.toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException ignored) {
                    // the client has gone
                }
                exitCallback.onExit(code);
            }).start();
        }

        @Override
        public void destroy(ChannelSession channel) {
        }
    }
}
