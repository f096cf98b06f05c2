/*
 * Stand-in for the WITHUS match server, started by WithUsServer. Frames
 * are a u16 LE length and a body of a u16 LE message id and a little-endian payload; one thread per
 * connection. It logs players in by id, pairs them from a queue or by challenge, runs one round
 * and keeps the rewards in the WithUsServer store. A player registering from a lite edition (mode 1)
 * gets 108 once he has played liteMatchesPerDay matches that day. All state is guarded by the
 * store's lock.
 */
package withus.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MatchServer {
	private static final int MAX_CONNECTIONS = 64;
	private static final int WAITING = 0, PLAYING = 1, RESULT = 2, REWARD = 3;

	/** A payload under construction. */
	private static class Out extends ByteArrayOutputStream {
		Out b(int v) {
			write(v);
			return this;
		}

		Out i(int v) {
			for (int k = 0; k < 32; k += 8) write(v >> k);
			return this;
		}

		Out s(String v) {
			byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
			write(bytes.length);
			write(bytes.length >> 8);
			write(bytes, 0, bytes.length);
			return this;
		}
	}

	/** Two paired players and where their round stands. */
	private static class Match {
		final Conn a, b;
		final int master;
		int state = WAITING, round;
		Conn winner;
		final Set<Conn> marks = new HashSet<Conn>();

		Match(Conn a, Conn b) {
			this.a = a;
			this.b = b;
			master = a.player.id;
		}

		Conn other(Conn c) {
			return c == a ? b : a;
		}

		/** Marks c (prepared or confirmed) and tells whether both now are. */
		boolean both(Conn c) {
			marks.add(c);
			return marks.size() == 2;
		}
	}

	private class Conn extends Thread {
		final Socket socket;
		final OutputStream out;
		WithUsServer.Player player;
		boolean registered, lite;
		Match match;
		Conn challenged;

		Conn(Socket socket) throws IOException {
			super("WITHUS match connection");
			setDaemon(true);
			this.socket = socket;
			out = socket.getOutputStream();
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				for (;;) {
					int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
					byte[] body = new byte[length];
					in.readFully(body);
					synchronized (mStore) {
						if (length >= 2) receive(this, body);
					}
				}
			} catch (IOException e) {
				// closed by the client or by stop()
			} catch (BufferUnderflowException e) {
				// a payload shorter than its message needs ends the connection
			}
			synchronized (mStore) {
				mConns.remove(this);
				leave(this);
			}
			close();
		}

		void send(int id, Out payload) {
			byte[] body = new byte[2 + payload.size()];
			body[0] = (byte) id;
			body[1] = (byte) (id >> 8);
			System.arraycopy(payload.toByteArray(), 0, body, 2, payload.size());
			sendBody(body);
		}

		void sendBody(byte[] body) {
			try {
				out.write(new byte[] { (byte) body.length, (byte) (body.length >> 8) });
				out.write(body);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private final WithUsServer.Store mStore;
	private final ServerSocket mSocket;
	private final List<Conn> mConns = new ArrayList<Conn>();
	private final List<Conn> mQueue = new ArrayList<Conn>();
	private final Random mRandom = new Random();
	private final int mLiteMatchesPerDay;
	/** Matches played in lite mode, by "playerId@day". */
	private final Map<String, Integer> mLiteMatches = new HashMap<String, Integer>();

	MatchServer(WithUsServer.Store store, int liteMatchesPerDay) throws IOException {
		mStore = store;
		mLiteMatchesPerDay = liteMatchesPerDay;
		mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("WITHUS match accept") {
			public void run() {
				acceptLoop();
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return mSocket.getLocalPort();
	}

	public int connections() {
		synchronized (mStore) {
			return mConns.size();
		}
	}

	public boolean isConnected(int playerId) {
		synchronized (mStore) {
			return find(playerId, null) != null;
		}
	}

	public void stop() {
		try {
			mSocket.close();
		} catch (IOException e) {
		}
		synchronized (mStore) {
			for (Conn c : mConns) c.close();
		}
	}

	private void acceptLoop() {
		while (!mSocket.isClosed()) {
			try {
				Socket socket = mSocket.accept();
				socket.setTcpNoDelay(true);
				Conn c = new Conn(socket);
				synchronized (mStore) {
					if (mConns.size() >= MAX_CONNECTIONS) {
						c.close();
						continue;
					}
					mConns.add(c);
					// AUTH_PLAYERKEY: player id, level, exp, win, lose, year; the client only answers it
					c.send(1001, new Out().i(0).i(0).i(0).i(0).i(0).i(Calendar.getInstance().get(Calendar.YEAR)));
				}
				c.start();
			} catch (IOException e) {
				// the server socket was closed by stop()
			}
		}
	}

	private void receive(Conn c, byte[] body) {
		ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		int id = in.getShort() & 0xFFFF;
		Match m = c.match;
		switch (id) {
		case 1002: // AUTH_LOGIN
			c.player = mStore.player(in.getInt());
			if (c.player == null) {
				c.send(1003, new Out().i(1));
			} else {
				c.send(1003, new Out().i(0).i(c.player.level).i(c.player.exp).i(c.player.win).i(c.player.lose));
			}
			break;
		case 1004: // AUTH_PING
			c.send(1004, new Out());
			break;
		case 2001: // MATCH_REGISTER (byte, int mode)
			in.get();
			register(c, in.getInt() == 1);
			break;
		case 2006: // PREPARE
		case 2007: // START
			if (m != null && m.state == WAITING && m.both(c)) {
				m.state = PLAYING;
				m.round++;
				int seed = mRandom.nextInt(Integer.MAX_VALUE);
				for (Conn x : new Conn[] { m.a, m.b }) {
					x.send(2007, new Out());
					x.send(2008, new Out().b(m.round).i(seed));
				}
			}
			break;
		case 2009: // STATE
		case 2010: // TRANSACTION
			if (m != null) m.other(c).sendBody(body);
			break;
		case 2011: // PLAY_END: the first to end the round wins it
			if (m != null && m.state == PLAYING) {
				m.state = RESULT;
				m.winner = c;
				m.marks.clear();
				c.send(2012, new Out().b(1));
				m.other(c).send(2012, new Out().b(2));
			}
			break;
		case 2012: // PLAY_RESULT confirmed
			if (m != null && m.state == RESULT && m.both(c)) {
				m.state = REWARD;
				m.marks.clear();
				for (Conn x : new Conn[] { m.a, m.b }) {
					mStore.matchResult(x.player, x == m.winner);
					x.send(2013, new Out().b(x == m.winner ? 1 : 2).i(x.player.level).i(x.player.exp));
				}
			}
			break;
		case 2013: // REWARD confirmed
			if (m != null && m.state == REWARD && m.both(c)) {
				for (Conn x : new Conn[] { m.a, m.b }) {
					x.send(2014, new Out());
					x.match = null;
					x.registered = false;
				}
			}
			break;
		case 2015: // UNREGISTER
			leave(c);
			break;
		case 2016: // CHALLENGE (int target)
			challenge(c, find(in.getInt(), c));
			break;
		case 2017: // CHALLENGE_RESPONSE (int reply, int room = challenger id)
			int reply = in.getInt();
			Conn challenger = find(in.getInt(), null);
			if (challenger != null && challenger.challenged == c) {
				challenger.challenged = null;
				if (reply == 0 && challenger.match == null && c.match == null) {
					for (Conn x : new Conn[] { challenger, c }) {
						if (!x.registered) x.send(2001, new Out().i(0).i(challenger.player.id));
						x.registered = true;
					}
					pair(challenger, c);
				} else {
					requeue(challenger);
				}
			}
			break;
		default:
			break;
		}
	}

	private void register(Conn c, boolean lite) {
		if (c.player == null) {
			c.send(2001, new Out().i(-1));
		} else if (c.registered || c.match != null) {
			c.send(2001, new Out().i(106));
		} else if (lite && litePlays(c.player.id) >= mLiteMatchesPerDay) {
			c.send(2001, new Out().i(108));
		} else {
			c.registered = true;
			c.lite = lite;
			Conn first = c.challenged == null && !mQueue.isEmpty() ? mQueue.get(0) : null;
			c.send(2001, new Out().i(0).i(first == null ? c.player.id : first.player.id));
			if (c.challenged == null) requeue(c);
		}
	}

	/** Pairs a registered player with the longest waiting one, or makes him wait. */
	private void requeue(Conn c) {
		if (!c.registered || c.match != null || mQueue.contains(c)) return;
		if (mQueue.isEmpty()) mQueue.add(c);
		else pair(mQueue.get(0), c);
	}

	private void pair(Conn a, Conn b) {
		mQueue.remove(a);
		mQueue.remove(b);
		a.match = b.match = new Match(a, b);
		for (Conn x : new Conn[] { a, b }) {
			if (x.lite) mLiteMatches.put(x.player.id + "@" + LocalDate.now(), litePlays(x.player.id) + 1);
			WithUsServer.Player p = a.match.other(x).player;
			x.send(2002, new Out().i(p.id).s(p.name).i(p.level).i(p.exp).i(p.win).i(p.lose).s(p.country));
		}
		a.send(2005, new Out());
		b.send(2005, new Out());
	}

	private void challenge(Conn c, Conn target) {
		if (c.player == null || c.match != null) return;
		if (target == null || target.match != null) {
			c.send(2016, new Out().i(1));
			return;
		}
		mQueue.remove(c);
		c.challenged = target;
		target.send(2016, new Out().i(0).i(c.player.id).s(c.player.name).i(c.player.id));
	}

	/** Unregisters c: out of the queue, its challenges dropped, its opponent told. */
	private void leave(Conn c) {
		mQueue.remove(c);
		c.registered = false;
		c.challenged = null;
		for (Conn x : new ArrayList<Conn>(mConns)) {
			if (x.challenged == c) {
				x.challenged = null;
				requeue(x);
			}
		}
		if (c.match != null) {
			Conn other = c.match.other(c);
			other.send(2015, new Out().i(c.match.master).b(1));
			other.match = null;
			other.registered = false;
			c.match = null;
		}
	}

	private int litePlays(int playerId) {
		Integer n = mLiteMatches.get(playerId + "@" + LocalDate.now());
		return n == null ? 0 : n;
	}

	/** The newest logged-in connection of a player, other than except. */
	private Conn find(int playerId, Conn except) {
		for (int i = mConns.size() - 1; i >= 0; i--) {
			Conn x = mConns.get(i);
			if (x != except && x.player != null && x.player.id == playerId) return x;
		}
		return null;
	}
}
