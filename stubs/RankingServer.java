/**
 * A stand-in for the game's ranking server, not that server: a plain server on this machine's
 * loopback that speaks the protocol SocketLink speaks, so the ranking screen (phase 21) can be
 * used and tested. Start: java stubs/RankingServer.java [port] (port 7326 by default).
 *
 * Request: "type|size|data", size being 5 digits, the byte length of data plus 10. Reply: the body
 * length in 5 digits, then the body, every token ended by '|', the first token the type.
 * 101 (phone) answers a notice. 102 (phone|story|kill|smash|rescue) keeps each phone's best score
 * per category and answers, for each of the four categories, the caller's rank and score and the
 * top ten as name|score| pairs, phone numbers as names ("----------" and 0 for empty places).
 * 103 (phone) answers 0. Scores live only as long as the server runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankingServer implements Runnable {
	static final String NOTICE = "Ranking stand-in on this machine. Scores are kept until it stops.";

	final ServerSocket server;
	/** Best scores by phone number, in the order the numbers first arrived. */
	final Map<String, int[]> best = new LinkedHashMap<String, int[]>();

	public RankingServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "ranking stand-in");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		new RankingServer(args.length > 0 ? Integer.parseInt(args[0]) : 7326);
		System.out.println("Ranking stand-in listening on 127.0.0.1:" + (args.length > 0 ? args[0] : "7326"));
		Thread.currentThread().join();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				answer(s);
			} catch (Exception e) {
				if (!server.isClosed())
					System.out.println("ranking stand-in: " + e);
			}
		}
	}

	void answer(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		int type = Integer.parseInt(token(in));
		byte[] data = new byte[Integer.parseInt(token(in)) - 10];
		in.readFully(data);
		String[] f = new String(data, "UTF-8").split("\\|");
		String body;
		if (type == 101)
			body = "101|" + NOTICE + "|";
		else if (type == 102)
			body = ranking(f[0], new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]),
					Integer.parseInt(f[3]), Integer.parseInt(f[4]) });
		else
			body = type + "|0|";
		byte[] b = body.getBytes("UTF-8");
		OutputStream out = s.getOutputStream();
		out.write(String.format("%05d", b.length).getBytes("US-ASCII"));
		out.write(b);
		out.flush();
	}

	static String token(DataInputStream in) throws IOException {
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '|';) {
			if (c < 0)
				throw new IOException("request ended early");
			t.write(c);
		}
		return t.toString("US-ASCII");
	}

	synchronized String ranking(String phone, int[] scores) {
		int[] mine = best.get(phone);
		if (mine == null)
			best.put(phone, mine = new int[4]);
		for (int k = 0; k < 4; k++)
			mine[k] = Math.max(mine[k], scores[k]);
		StringBuilder body = new StringBuilder("102|");
		for (int k = 0; k < 4; k++) {
			final int cat = k;
			List<Map.Entry<String, int[]>> all = new ArrayList<Map.Entry<String, int[]>>(best.entrySet());
			all.sort((a, b) -> b.getValue()[cat] - a.getValue()[cat]);
			int rank = 1;
			for (Map.Entry<String, int[]> e : all)
				if (e.getValue()[k] > mine[k])
					rank++;
			body.append(rank).append('|').append(mine[k]).append('|');
			for (int i = 0; i < 10; i++)
				if (i < all.size())
					body.append(all.get(i).getKey()).append('|').append(all.get(i).getValue()[k]).append('|');
				else
					body.append("----------|0|");
		}
		return body.toString();
	}
}
