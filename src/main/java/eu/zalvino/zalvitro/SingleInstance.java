package eu.zalvino.zalvitro;

import de.zalvitro.network.NetworkApplication;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

/**
 * Keeps one running INSEL per user: a later start hands its files over to the running one.
 * <p>
 * The running instance listens on a loopback server socket; its port is written into the
 * file {@value #PORT_FILE} in the application data folder. A new instance reads the port,
 * connects and sends the absolute paths of its files, and the running instance acknowledges
 * them. A port file on whose port no INSEL answers is stale: the new instance takes over.
 */
public class SingleInstance {
    private static final String PORT_FILE = "instance.port";
    /** Sent first by both sides, so that no other program on a stale port is taken for INSEL. */
    private static final String GREETING = "INSEL-SingleInstance-1";
    private static final int CONNECT_TIMEOUT_MS = 1000;
    private static final int READ_TIMEOUT_MS = 5000;

    private SingleInstance() {
    }

    /**
     * Hands the files over to an already running instance, or else makes this instance the one
     * that receives the files of later starts.
     *
     * @param appDataDir  the application data folder that holds the port file; if it does not exist
     *                    yet (first start), the port file is written as soon as the application creates it
     * @param files       the files given on the command line (may be empty)
     * @param opener      opens a file handed over by a later start; called on the Swing event thread
     * @return            true if a running instance took the files (this one should exit),
     *                    false if this instance goes on
     */
    public static boolean handOver(Path appDataDir, String[] files, Consumer<File> opener) {
        if (appDataDir == null)
            return false;
        Path portFile = appDataDir.resolve(PORT_FILE);
        try {
            ServerSocket server;
            // Only an existing folder can hold the port file now; otherwise the listener writes it
            // once the application creates the folder.
            boolean announced = Files.isDirectory(appDataDir);
            if (announced) {
                // the lock makes reading, probing and taking over one step for concurrent starts
                try (FileChannel channel = FileChannel.open(portFile,
                        StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
                     FileLock lock = channel.lock()) {
                    // A port has at most five digits, so 32 bytes hold the whole file. The read is
                    // from offset 0, and a new or empty file gives an empty port.
                    ByteBuffer buffer = ByteBuffer.allocate(32);
                    channel.read(buffer, 0);
                    String port = new String(buffer.array(), 0, buffer.position(), StandardCharsets.US_ASCII).trim();
                    // This returns while the lock is still held, so a concurrent start waits until
                    // this hand-over has been acknowledged or has failed.
                    if (send(port, files == null ? new String[0] : files))
                        return true;
                    // Port 0 takes any free port. Binding to loopback keeps the socket reachable
                    // only from this machine.
                    server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                    // Truncating first stops a shorter port from leaving old digits behind: "6000"
                    // written over "51234" would read as "60004".
                    channel.truncate(0);
                    channel.write(ByteBuffer.wrap(portText(server)), 0);
                }
            } else {
                server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            }
            // A null port file tells the listener the port is already written.
            Thread listener = new Thread(() -> listen(server, announced ? null : portFile, opener), "SingleInstance");
            // Daemon, so the listener never keeps the program running after its windows are gone.
            listener.setDaemon(true);
            listener.start();
        } catch (IOException ex) {
            NetworkApplication.getLogger().log(Level.WARNING, "Single instance check failed, going on as a separate instance.", ex);
        }
        return false;
    }

    private static byte[] portText(ServerSocket server) {
        return Integer.toString(server.getLocalPort()).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Sends the files to the instance listening on the given port.
     * @return true if that instance acknowledged them, false if none answered as INSEL
     */
    private static boolean send(String port, String[] files) {
        // An empty port file means nobody listens, and there is nothing to parse.
        if (port.isEmpty())
            return false;
        try (Socket socket = new Socket()) {
            // Text that is not a number, or a port out of range, throws an
            // IllegalArgumentException; it is caught below and treated as a stale file.
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(READ_TIMEOUT_MS);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(GREETING);
            out.writeInt(files.length);
            for (String file : files)
                out.writeUTF(new File(file).getAbsolutePath());
            out.flush();
            // Blocks for the acknowledgement for up to READ_TIMEOUT_MS. A timeout or a closed
            // connection gives an IOException and so false.
            return GREETING.equals(new DataInputStream(socket.getInputStream()).readUTF());
        } catch (IOException | IllegalArgumentException ex) {
            NetworkApplication.getLogger().log(Level.FINE, "No running instance on port " + port, ex);
            return false;
        }
    }

    /**
     * Receives the files of later starts and opens them.
     * @param portFile  the port file to write once its folder exists, null if it is written already
     */
    private static void listen(ServerSocket server, Path portFile, Consumer<File> opener) {
        try {
            // Polls every half second until the application has created the folder.
            while (portFile != null) {
                if (Files.isDirectory(portFile.getParent())) {
                    Files.write(portFile, portText(server));
                    portFile = null;
                } else {
                    Thread.sleep(500);
                }
            }
            while (true) {
                List<File> received = new ArrayList<>();
                // Connections are served one at a time, and each gets a fresh list.
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(READ_TIMEOUT_MS);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // On a wrong greeting the socket is closed without an acknowledgement, so the
                    // sender gets false.
                    if (!GREETING.equals(in.readUTF()))
                        continue;
                    // A zero or negative count reads no paths.
                    for (int i = in.readInt(); i > 0; i--)
                        received.add(new File(in.readUTF()));
                    // The acknowledgement is sent only after the whole list has arrived, so true
                    // from send means every path was received.
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    out.writeUTF(GREETING);
                    out.flush();
                } catch (IOException ex) {
                    // Only a closed server socket ends the listener; a failure on one connection
                    // is logged, and the next is accepted.
                    if (server.isClosed())
                        throw ex;
                    NetworkApplication.getLogger().log(Level.FINE, "Failed hand-over from another start", ex);
                    continue;
                }
                // The opener runs on the event thread, as handOver promises; this thread goes
                // straight back to accept.
                EventQueue.invokeLater(() -> {
                    if (received.isEmpty()) {
                        // a start without files: show the running instance instead
                        for (Frame frame : Frame.getFrames())
                            if (frame.isVisible())
                                frame.toFront();
                    }
                    received.forEach(opener);
                });
            }
        } catch (IOException | InterruptedException ex) {
            NetworkApplication.getLogger().log(Level.WARNING, "Single instance listener stopped.", ex);
        }
    }
}
