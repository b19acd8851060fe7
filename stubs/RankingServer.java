/*
 * Stand-in for the game's ranking/challenge server, which cannot be had. NetworkClient connects to
 * socket:// + the JAD property SERVER_IP; this plain java.net.ServerSocket on 127.0.0.1 answers every
 * command NetworkClient.sendCommand sends with the reply readReply reads. Frames: 2-byte little-endian
 * total length (counting itself), then the payload: command short, fields as PacketWriter writes them
 * (little-endian ints/shorts, fixed-width zero-padded strings). Replies: type short, result byte, fields.
 * Everything clients send (user ids, phone numbers, scores, challenges, notes, gifts) is kept in memory
 * and every answer is computed from it. Start: java -cp target/classes RankingServer 7790 [reply delay ms]
 *
 * Result codes as the client reads them: 1 ok; 283: -7 id taken, -9 invalid id, -8 phone number in use;
 * 285: -8 number in use; 291: -10 id registered with another phone, -6 unknown id; 271: -4 unknown
 * recipient; 259 putResult: 1 sent, 0 one already pending for that game, -1 unknown recipient.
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

public class RankingServer {

    static class User {
        String id, phone, group = "";
        byte sms;
        int[] values = new int[7]; // 0 total, 1..5 the five scores as sent with 256, 6 challenge points
        List<Challenge> notes = new ArrayList<Challenge>();
        List<Object[]> gifts = new ArrayList<Object[]>(); // {sender id, item}
    }

    static class Challenge {
        int seq, score;
        byte kind, noteKind;
        String from, to, company, text;
        long sent, ended;
        boolean delivered;
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final List<Challenge> challenges = new ArrayList<Challenge>();
    final List<String> smsSentTo = new ArrayList<String>();
    int nextSeq = 1;
    final ServerSocket socket;
    int delay; // milliseconds before each piece of a reply (a slow network)

    public RankingServer(int port, int delay) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.delay = delay;
    }

    public static void main(String[] args) throws IOException {
        RankingServer s = new RankingServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("ranking server stand-in on 127.0.0.1:" + s.getPort());
        s.serve();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public Thread start() {
        Thread t = new Thread() { public void run() { serve(); } };
        t.setDaemon(true);
        t.start();
        return t;
    }

    public void close() throws IOException {
        socket.close();
    }

    void serve() {
        while (!socket.isClosed()) {
            try {
                final Socket c = socket.accept();
                Thread t = new Thread() { public void run() { session(c); } };
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection: the user is the id named by the last packet that carried one. */
    void session(Socket c) {
        try {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String[] user = new String[1];
            while (true) {
                int total = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                byte[] p = new byte[total - 2];
                in.readFully(p);
                byte[] reply;
                synchronized (this) {
                    reply = answer(p, user);
                }
                byte[] frame = new byte[reply.length + 2];
                frame[0] = (byte) frame.length;
                frame[1] = (byte) (frame.length >> 8);
                System.arraycopy(reply, 0, frame, 2, reply.length);
                // a slow network: the frame arrives in pieces (inside the length, inside the payload)
                int sent = 0;
                for (int cut : new int[] {1, 3, frame.length}) {
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }
                    out.write(frame, sent, cut - sent);
                    out.flush();
                    sent = cut;
                }
            }
        } catch (Exception e) {
            // client closed the connection
        } finally {
            try { c.close(); } catch (IOException e) { }
        }
    }

    // ---- packet fields
    static int i32(byte[] p, int o) {
        return (p[o] & 255) | (p[o + 1] & 255) << 8 | (p[o + 2] & 255) << 16 | (p[o + 3] & 255) << 24;
    }

    static String str(byte[] p, int o, int n) {
        return new String(p, o, Math.min(n, p.length - o)).trim().toUpperCase();
    }

    static class Out extends ByteArrayOutputStream {
        Out(int type, int result) { s16(type); write(result); }
        Out s16(int v) { write(v); write(v >> 8); return this; }
        Out i32(int v) { s16(v); s16(v >> 16); return this; }
        Out str(String s, int n) { byte[] b = s.getBytes(); for (int i = 0; i < n; i++) write(i < b.length ? b[i] : 0); return this; }
    }

    User byIdOrPhone(String name) {
        User u = users.get(name);
        for (User v : users.values()) {
            if (u == null && v.phone.equals(name)) {
                u = v;
            }
        }
        return u;
    }

    static boolean validId(String id) {
        boolean ok = id.length() >= 4 && id.length() <= 12;
        for (int i = 0; i < id.length(); i++) {
            ok &= Character.isLetterOrDigit(id.charAt(i));
        }
        return ok;
    }

    int rank(User u, int k) {
        int r = 1;
        for (User v : users.values()) {
            if (v.values[k] > u.values[k]) {
                r++;
            }
        }
        return r;
    }

    /** Top five of one ranking: count, then per entry position, name, group, value. */
    void topList(Out o, int k) {
        List<User> top = new ArrayList<User>(users.values());
        java.util.Collections.sort(top, (a, b) -> b.values[k] - a.values[k]);
        int n = Math.min(5, top.size());
        o.write(n);
        for (int i = 0; i < n; i++) {
            o.i32(i + 1).str(top.get(i).id, 12).str(top.get(i).group, 12).i32(top.get(i).values[k]);
        }
    }

    /** The recipient's challenge closes: the sender gets a note, the winner 10 challenge points. */
    void end(Challenge ch, byte noteKind) {
        challenges.remove(ch);
        ch.noteKind = noteKind;
        ch.ended = System.currentTimeMillis();
        User sender = users.get(ch.from), winner = users.get(noteKind == 3 ? ch.to : ch.from);
        if (sender != null) {
            sender.notes.add(ch);
        }
        if (winner != null) {
            winner.values[6] += 10;
        }
    }

    Challenge mine(String user, int seq) {
        for (Challenge ch : challenges) {
            if (ch.seq == seq && ch.to.equals(user)) {
                return ch;
            }
        }
        return null;
    }

    byte[] answer(byte[] p, String[] user) {
        int cmd = (p[0] & 255) | (p[1] & 255) << 8;
        if (cmd != 262 && cmd != 264 && cmd != 268 && cmd != 292) {
            user[0] = str(p, 2, 12);
        }
        User u = user[0] == null ? null : users.get(user[0]);
        switch (cmd) {
        case 282: { // check/register id with phone number and SMS setting
            String phone = str(p, 14, 10);
            User other = byIdOrPhone(phone);
            int r = 1;
            if (!validId(user[0])) {
                r = -9;
            } else if (u != null && !u.phone.equals(phone)) {
                r = -7;
            } else if (other != null && other != u) {
                r = -8;
            } else if (u == null) {
                u = new User();
                u.id = user[0];
                u.phone = phone;
                users.put(u.id, u);
            }
            if (r == 1) {
                u.sms = p[24];
            }
            return new Out(283, r).toByteArray();
        }
        case 284: { // change phone number
            String phone = str(p, 24, 10);
            User other = byIdOrPhone(phone);
            int r = u == null || !u.phone.equals(str(p, 14, 10)) ? -6 : other != null && other != u ? -8 : 1;
            if (r == 1) {
                u.phone = phone;
            }
            return new Out(285, r).toByteArray();
        }
        case 286: { // SMS challenge messages on/off
            int r = u == null || !u.phone.equals(str(p, 14, 10)) ? -6 : 1;
            if (r == 1) {
                u.sms = p[24];
            }
            return new Out(287, r).toByteArray();
        }
        case 290: // log in: id with its phone number
            return new Out(291, u == null ? -6 : u.phone.equals(str(p, 14, 10)) ? 1 : -10).toByteArray();
        case 292: { // authentication SMS to a registered phone number
            String phone = str(p, 2, 10);
            boolean known = byIdOrPhone(phone) != null;
            if (known) {
                smsSentTo.add(phone);
            }
            return new Out(293, known ? 1 : -6).toByteArray();
        }
        case 256: { // rankings from the five scores sent
            if (u == null) {
                return new Out(257, -6).toByteArray();
            }
            u.group = str(p, 14, 12);
            u.values[0] = 0;
            for (int k = 1; k <= 5; k++) {
                u.values[k] = i32(p, 26 + 4 * (k - 1));
                u.values[0] += u.values[k];
            }
            Out o = new Out(257, 1);
            o.i32(rank(u, 6)).i32(u.values[6]).write(0);
            for (int k = 0; k < 6; k++) {
                o.write(0);
                o.i32(rank(u, k)).write(Math.min(127, users.size()));
            }
            topList(o, 6);
            for (int k = 0; k < 6; k++) {
                topList(o, k);
            }
            return o.toByteArray();
        }
        case 258: { // send a challenge to a user id (or phone number)
            User to = byIdOrPhone(str(p, 73, 12));
            int put = to == null || u == null ? -1 : 1;
            for (Challenge ch : challenges) {
                if (put == 1 && ch.from.equals(u.id) && ch.to.equals(to.id) && ch.kind == p[14]) {
                    put = 0;
                }
            }
            if (put == 1) {
                Challenge ch = new Challenge();
                ch.seq = nextSeq++;
                ch.from = u.id;
                ch.to = to.id;
                ch.kind = p[14];
                ch.score = i32(p, 15);
                ch.company = str(p, 19, 12);
                ch.text = new String(p, 31, 40).trim();
                ch.sent = System.currentTimeMillis();
                challenges.add(ch);
            }
            Out o = new Out(259, 1);
            o.write(0);
            o.str(to == null ? "" : to.id, 12).write(put);
            return o.toByteArray();
        }
        case 260:
        case 280: { // received challenges: 260 the new ones, 280 all open ones (the client holds none)
            List<Challenge> list = new ArrayList<Challenge>();
            for (Challenge ch : challenges) {
                if (u != null && ch.to.equals(u.id) && (cmd == 280 || !ch.delivered) && list.size() < p[14]) {
                    list.add(ch);
                }
            }
            Out o = new Out(cmd + 1, 1);
            o.write(list.size());
            for (Challenge ch : list) {
                ch.delivered = true;
                o.i32(ch.seq).str(ch.from, 12);
                o.write(ch.kind);
                o.i32(ch.score).str(ch.company, 12).str(ch.text, 40);
            }
            if (cmd == 260) {
                o.i32(u == null ? 0 : u.values[6]);
            }
            return o.toByteArray();
        }
        case 262: // the recipient drops a challenge: the sender wins it
        case 264: { // the recipient beat a challenge's score: the sender lost it
            Challenge ch = mine(user[0], i32(p, 2));
            if (ch != null) {
                end(ch, (byte) (cmd == 264 ? 3 : 2));
            }
            return new Out(cmd + 1, ch == null ? -6 : 1).toByteArray();
        }
        case 266: { // notes: results of the challenges this user sent, with counts of lost/won ones
            Out o = new Out(267, 1);
            int n = u == null ? 0 : Math.min(p[14], u.notes.size());
            int defeated = 0, surrendered = 0;
            o.write(n);
            for (int i = 0; i < n; i++) {
                Challenge ch = u.notes.remove(0);
                o.str(ch.to, 12);
                o.write(ch.kind);
                o.s16((int) ((ch.ended - ch.sent) / 86400000L)).i32(ch.score);
                o.write(ch.noteKind);
                defeated += ch.noteKind == 3 ? 1 : 0;
                surrendered += ch.noteKind == 2 ? 1 : 0;
            }
            return o.s16(defeated).s16(surrendered).toByteArray();
        }
        case 268: { // notice for the user of this connection
            if (u == null) {
                return new Out(269, -3).toByteArray();
            }
            String s = (p[2] == 0 ? "Welcome, " : "Hello, ") + u.id + ". Your total score " + u.values[0] + " ranks "
                    + rank(u, 0) + " of " + users.size() + " players.";
            return new Out(269, 1).str(s, 200).toByteArray();
        }
        case 270: { // send a gift item to a user id (or phone number)
            User to = byIdOrPhone(str(p, 14, 12));
            if (to == null || u == null) {
                return new Out(271, -4).toByteArray();
            }
            to.gifts.add(new Object[] {u.id, Integer.valueOf(i32(p, 26))});
            return new Out(271, 1).toByteArray();
        }
        case 272: { // the gift items this user received
            Out o = new Out(273, 1);
            int n = u == null ? 0 : Math.min(i32(p, 14), u.gifts.size());
            o.write(n);
            for (int i = 0; i < n; i++) {
                Object[] g = u.gifts.remove(0);
                o.str((String) g[0], 12).i32(((Integer) g[1]).intValue());
            }
            return o.toByteArray();
        }
        }
        return new Out(cmd + 1, -1).toByteArray();
    }
}
