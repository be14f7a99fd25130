// Example caller: SendAlive <hbmIp> <hbmPort> <componentName> <pid>
import org.apache.log4j.BasicConfigurator;

import com.torsalio.heartbeat.tcp.TCPClient;

public class SendAlive {

    /**
     * Sends ALIVE for the component three times, a second apart.
     */
    public static void main(final String[] args) throws InterruptedException {
	BasicConfigurator.configure();
	TCPClient.setHbmIp(args[0]);
	TCPClient.setHbmPort(Integer.parseInt(args[1]));
	for (int i = 0; i < 3; i++) {
	    TCPClient.sendTCPPacket(args[2], args[3], TCPClient.ALIVE);
	    Thread.sleep(1000);
	}
    }
}
