// Stand-in for the Heart Beat Manager (HBM) server: prints each line received.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class HeartBeatManager {

    /**
     * Listens on the port args[0], one thread a connection.
     */
    public static void main(final String[] args) throws IOException {
	final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
	while (true) {
	    final Socket socket = server.accept();
	    new Thread(() -> print(socket)).start();
	}
    }

    /**
     * Prints every line from the socket until the peer closes.
     */
    private static void print(final Socket socket) {
	try (BufferedReader in = new BufferedReader(
		new InputStreamReader(socket.getInputStream()))) {
	    for (String line; (line = in.readLine()) != null;) {
		System.out.println(line);
	    }
	} catch (final IOException e) {
	    System.err.println(e);
	}
    }
}
