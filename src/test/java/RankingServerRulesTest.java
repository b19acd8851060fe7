import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

/** The stand-in's rules, spoken to in the game's framing (PacketWriter requests, ByteReader replies). */
public class RankingServerRulesTest {

    static DataInputStream in;
    static OutputStream out;

    static ByteReader send(PacketWriter w) throws Exception {
        byte[] p = w.toBytes();
        out.write(new byte[] {(byte) (p.length + 2), (byte) ((p.length + 2) >> 8)});
        out.write(p);
        int total = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        byte[] r = new byte[total - 2];
        in.readFully(r);
        return new ByteReader(r);
    }

    static byte register(String id, String phone) throws Exception {
        PacketWriter w = new PacketWriter();
        w.writeShort(282);
        w.writeString(id, 12);
        w.writeString(phone, 10);
        w.writeByte((byte) 1);
        return send(w).getByte(2);
    }

    static ByteReader scores(String id, int a, int b) throws Exception {
        PacketWriter w = new PacketWriter();
        w.writeShort(256);
        w.writeString(id, 12);
        w.writeString("g", 12);
        int[] v = {a, b, 0, 0, 0, 1, 1};
        for (int i = 0; i < v.length; i++) {
            w.writeInt(v[i]);
        }
        return send(w);
    }

    @Test
    public void registersIdsRanksScoresAndRefusesGiftsToUnknownIds() throws Exception {
        RankingServer server = new RankingServer(0, 0);
        server.start();
        Socket s = new Socket("127.0.0.1", server.getPort());
        in = new DataInputStream(s.getInputStream());
        out = s.getOutputStream();

        assertEquals(1, register("ALPHA", "1111111111"));
        assertEquals(-7, register("ALPHA", "2222222222")); // taken by another phone
        assertEquals(-9, register("AB", "2222222222")); // too short
        assertEquals(-8, register("BRAVO", "1111111111")); // phone number in use
        assertEquals(1, register("BRAVO", "2222222222"));

        scores("ALPHA", 30, 5);
        ByteReader r = scores("BRAVO", 20, 40);
        assertEquals(257, r.getShort(0));
        // per ranking k (0 total, 1..5 the scores as sent): a skipped byte, the rank, a level byte
        assertEquals(1, r.getInt(13)); // total 60 beats 35
        assertEquals(2, r.getInt(19)); // 20 is behind 30
        assertEquals(1, r.getInt(25)); // 40 leads 5
        // the top list of the challenge points (count 2), then the total's: BRAVO first with 60
        int total = 12 + 6 * 6 + 1 + 2 * 32;
        assertEquals(2, r.getByte(total));
        assertEquals("BRAVO", r.getString(total + 5, 12));
        assertEquals(60, r.getInt(total + 5 + 24));

        PacketWriter w = new PacketWriter();
        w.writeShort(270);
        w.writeString("BRAVO", 12);
        w.writeString("NOBODY", 12);
        w.writeInt(3);
        assertEquals(-4, send(w).getByte(2)); // "You've failed to send a gift."
        w.writeShort(270);
        w.writeString("BRAVO", 12);
        w.writeString("1111111111", 12); // by phone number
        w.writeInt(3);
        assertEquals(1, send(w).getByte(2));
        s.close();
        server.close();
    }
}
