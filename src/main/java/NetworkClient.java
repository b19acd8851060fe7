/*
 * Runs the client side of a request/reply protocol over one socket stream. runSession picks a
 * sequence of numbered requests from the menu state. Each request goes through sendCommand, which
 * builds the payload in the shared PacketWriter, frames and writes it through flushBuffer, then
 * blocks in readReply. readReply decodes the answer by its type code and writes the results
 * straight into static fields, both here and in GameMenu, ItemMenu and GameMain. All state is
 * static and shared, and the cancelled flag and GameMenu.connecting are polled between steps to
 * abandon a session. Once connect has been tried, every exit path of runSession ends in
 * resetSession or handleFailure, and both close the socket.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class NetworkClient {

   /**
    * Collects the payload of the request being built. connect sets it to a fresh writer and
    * disconnect sets it to null, and sendCommand reconnects whenever it finds it null.
    */
   public static PacketWriter packetWriter;

   /**
    * Reader over the body of the latest reply, replaced for every packet. Its offsets count from
    * the start of the body, after the two length bytes.
    */
   public static ByteReader packetReader;

   /**
    * Holds the unframed payload only while flushBuffer copies it into a frame, and is null
    * otherwise.
    */
   public static byte[] outBuffer;

   /**
    * Type code of the last reply, read as a short from body offset 0.
    */
   private static int packetType;

   /**
    * Result byte of the last reply, from body offset 2. sendCommand presets it to -10 before each
    * request, so -10 stays when no reply was decoded.
    */
   private static int resultCode;

   private static StreamConnection connection;

   public static DataInputStream input;

   public static DataOutputStream output;

   // protocol state
   private static int networkStep = 0;

   // ranking
	public static int myRanking = 0;
	/**
	 * Indices 0 to 5 are filled from the 257 reply together with rankLevels.
	 */
	public static int[] rankings = new int[7];
	public static byte[] rankLevels = new byte[7];
	/**
	 * Entry count per ranking list, checked against the five-slot rows of rankPositions. Row 6
	 * holds the first list in the 257 reply, and rows 0 to 5 hold the six lists that follow it.
	 */
	public static byte[] rankCounts = new byte[7];
	/**
	 * Positions for row 6 are numbered 1, 2, 3 locally, while rows 0 to 5 take them from the
	 * packet.
	 */
	public static int[][] rankPositions = new int[7][5];
	public static String[][] rankNames = new String[7][5];
	public static int[][] rankScores = new int[7][5];
	/**
	 * Sent in request 258 after mapping through toKindCode.
	 */
	public static byte challengeType = 0;
	public static int challengeScore = 0;
   public static String challengeText = null;
   public static String challengeId = null;
   /**
    * Byte at body offset 16 of the 259 reply.
    */
   public static byte putResult = 0;
   public static byte newChallengeCount = 0;
   public static int newNoteCount = 0;
	public static int defeatedCount = 0;
	public static int surrenderedCount = 0;
	/**
	 * Up to ten gifts from the 273 reply, paired by index with giftItemIds. Slots past the current
	 * count keep their older values.
	 */
	public static String[] giftSenders = new String[10];
	public static int[] giftItemIds = new int[10];
	/**
	 * Copy of the result byte for replies that record one. It becomes -1 after a read failure, and
	 * runSession presets it to -100 so it can tell that no reply arrived.
	 */
	public static byte lastResult = 0;
	/**
	 * Cleared at the start of runSession. It is checked before each request, before each flush and
	 * at the start of each reply read.
	 */
	public static boolean cancelled;
	/**
	 * Lets readReply decide whether a cancelled request may still wait for its reply.
	 */
	public static int lastCommand;

   /**
    * Maps local game kinds 0 to 4 onto wire codes 5, 4, 1, 3 and 2. fromKindCode is its exact
    * inverse, so local kind 2 goes out as 1 and a received 1 comes back as 2. Any other input
    * yields 0.
    */
   private static byte toKindCode(int kind) {
      int result = 0;
      switch (kind) {
      case 0:
         result = 5;
         break;
      case 1:
         result = 4;
         break;
      case 2:
         result = 1;
         break;
      case 3:
         result = 3;
         break;
      case 4:
         result = 2;
         break;
      }
      return (byte) result;
   }

   /**
    * Inverse of toKindCode for wire codes 1 to 5. Any other code, including 0, decodes to 0, the
    * same as wire code 5.
    */
   private static byte fromKindCode(int kind) {
      int result = 0;
      switch (kind) {
      case 1:
         result = 2;
         break;
      case 2:
         result = 4;
         break;
      case 3:
         result = 3;
         break;
      case 4:
         result = 1;
         break;
      case 5:
         result = 0;
         break;
      }
      return (byte) result;
   }

   private static boolean connect() {
      boolean ok = false;
      String server_addr = GameCanvas.midlet.getAppProperty("SERVER_IP");
      try {
         NetworkClient.connection = (StreamConnection) Connector.open("socket://" + server_addr);
         NetworkClient.output = NetworkClient.connection.openDataOutputStream();
         NetworkClient.input = NetworkClient.connection.openDataInputStream();
         NetworkClient.packetWriter = new PacketWriter();
         ok = true;
      } catch (Exception e) {
         NetworkClient.disconnect();
      }
      return ok;
   }

   /**
    * Sends one request and waits for its reply. Nothing is returned: callers read the outcome from
    * lastResult, resultCode and the fields readReply fills. The 10 ms sleep and the yield let
    * other threads run before the cancel check.
    */
   private static void sendCommand(int command) {
      GameCanvas.sleep(10L);
      Thread.yield();
      if (NetworkClient.cancelled) {
         NetworkClient.disconnect();
         return;
      }
      GameCanvas.repaintIfFlagged();
      // A null writer means an earlier step disconnected, so the socket is reopened here. If that
      // connect fails, the writer stays null and the first write below throws, which the catch
      // turns into another disconnect.
      if (NetworkClient.packetWriter == null) {
         NetworkClient.disconnect();
         NetworkClient.connect();
      }
      // Step 1 marks a request that has started but not been flushed. readReply drops a cancelled
      // request while the step is below 2.
      NetworkClient.networkStep = 1;
      NetworkClient.resultCode = -10;
      try {
         // Recorded before any writing so readReply can check it even if the flush fails.
         NetworkClient.lastCommand = command;
         switch (command) {
         // Request 256 sends the user id and a fixed "g" tag, each written with width 12. Seven
         // ints follow: scores at indices 2 and 4, a 0, scores at indices 1 and 0, then two 1s.
         // The 257 reply fills the ranking tables.
         case 256: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeString("g", 12);
            NetworkClient.packetWriter.writeInt(GameMenu.gameScores[2]);
            NetworkClient.packetWriter.writeInt(GameMenu.gameScores[4]);
            NetworkClient.packetWriter.writeInt(0);
            NetworkClient.packetWriter.writeInt(GameMenu.gameScores[1]);
            NetworkClient.packetWriter.writeInt(GameMenu.gameScores[0]);
            NetworkClient.packetWriter.writeInt(1);
            NetworkClient.packetWriter.writeInt(1);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // Request 258 posts a challenge in this order: user id, challenge type through
         // toKindCode, score, a fixed 12-wide label, the 40-wide text, a constant 1, a flag byte,
         // and the 12-wide challenge id. The flag byte is 1 only when GameMenu.useUserId is set.
         case 258: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeByte(NetworkClient.toKindCode(NetworkClient.challengeType));
            NetworkClient.packetWriter.writeInt(NetworkClient.challengeScore);
            NetworkClient.packetWriter.writeString("ACMESOFT", 12);
            NetworkClient.packetWriter.writeString(NetworkClient.challengeText, 40);
            NetworkClient.packetWriter.writeByte((byte) 1);
            if (GameMenu.useUserId) {
               NetworkClient.packetWriter.writeByte((byte) 1);
            } else {
               NetworkClient.packetWriter.writeByte((byte) 0);
            }
            NetworkClient.packetWriter.writeString(NetworkClient.challengeId, 12);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // Requests 260 and 280 share one layout. The byte is the number of free challenge slots,
         // 20 minus those already held, so with 15 received the server is offered 5. readReply
         // decodes the 261 and 281 replies in one branch.
         case 260:
         case 280: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeByte((byte) (20 - GameMenu.receivedCount));
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // Sends one request per dropped id and waits for each reply before the next. droppedCount
         // is cleared once the loop completes, whatever the replies said, so the same ids are not
         // sent again.
         case 262: {
            int i = 0;
            while (i < GameMenu.droppedCount) {
               NetworkClient.packetWriter.writeShort(command);
               NetworkClient.packetWriter.writeInt(GameMenu.droppedIds[i]);
               NetworkClient.flushBuffer();
               NetworkClient.readReply();
               i++;
            }
            GameMenu.droppedCount = 0;
            break;
         }
         // Uses the same per-id pattern for beaten challengers, each id followed by a constant int
         // 1, and clears beatenCount when done.
         case 264: {
            int i = 0;
            while (i < GameMenu.beatenCount) {
               NetworkClient.packetWriter.writeShort(command);
               NetworkClient.packetWriter.writeInt(GameMenu.beatenIds[i]);
               NetworkClient.packetWriter.writeInt(1);
               NetworkClient.flushBuffer();
               NetworkClient.readReply();
               i++;
            }
            GameMenu.beatenCount = 0;
            break;
         }
         // The constant 10 equals the number of note slots the 267 handler keeps.
         case 266: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeByte((byte) 10);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // Sends GameMenu.ackFlag. The 269 reply handler sets that flag to 1, so later 268
         // requests carry 1.
         case 268: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeByte(GameMenu.ackFlag);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // Sends the user id, ItemMenu.text in a 12-wide field and the item index. runSession
         // decrements the item count only when the 271 reply carries result 1.
         case 270: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeString(ItemMenu.text, 12);
            NetworkClient.packetWriter.writeInt(ItemMenu.itemIndex);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // The 273 reply handler accepts at most ten gift entries, one per slot of giftSenders.
         case 272: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeInt(10);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // Request 282 sends the user id, the 10-wide phone number and the SMS setting. runSession
         // maps the 283 result onto a dialog mode.
         case 282: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeString(GameCanvas.phoneNumber, 10);
            NetworkClient.packetWriter.writeByte(GameMenu.smsEnabled);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // Request 284 sends the current number and then the new one. runSession stores the new
         // number locally only after a 285 reply with result 1.
         case 284: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeString(GameCanvas.phoneNumber, 10);
            NetworkClient.packetWriter.writeString(GameCanvas.newPhoneNumber, 10);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // Request 286 sends the pending SMS state. runSession copies it into smsEnabled only
         // after a 287 reply with result 1.
         case 286: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeString(GameCanvas.phoneNumber, 10);
            NetworkClient.packetWriter.writeByte(GameMenu.pendingSmsState);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // Request 290 is the gate that runSession sends first in most sessions.
         case 290: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameCanvas.userId, 12);
            NetworkClient.packetWriter.writeString(GameCanvas.phoneNumber, 10);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            break;
         }
         // The return here has the same effect as break, because nothing follows the switch inside
         // the try.
         case 292: {
            NetworkClient.packetWriter.writeShort(command);
            NetworkClient.packetWriter.writeString(GameMenu.pendingText, 10);
            NetworkClient.flushBuffer();
            NetworkClient.readReply();
            return;
         }
         }
      }
      catch (Exception e) {
         // Any exception while writing, such as a null writer after a failed reconnect, drops the
         // connection. lastResult is not changed here.
         System.out.println("writePacket() : Exception " + e.getMessage());
         NetworkClient.disconnect();
      }
   }

   /**
    * Closes the input, the output and the connection in that order, clearing each field. If a
    * close throws, the fields after it stay set and false is returned. Clearing the writer forces
    * the next sendCommand to reconnect.
    */
   private static boolean disconnect() {
      try {
         if (NetworkClient.input != null) {
            NetworkClient.input.close();
            NetworkClient.input = null;
         }
         if (NetworkClient.output != null) {
            NetworkClient.output.close();
            NetworkClient.output = null;
         }
         if (NetworkClient.connection != null) {
            NetworkClient.connection.close();
            NetworkClient.connection = null;
         }
         if (NetworkClient.packetWriter != null) {
            NetworkClient.packetWriter = null;
         }
         return true;
      }
      catch (Exception e) {
         return false;
      }
   }

   /**
    * Does nothing when cancelled or when GameMenu.connecting is false. In that case the payload
    * stays in the writer and networkStep stays at 1.
    */
   private static void flushBuffer() {
      if (NetworkClient.cancelled) {
         return;
      }
      if (GameMenu.connecting) {
         try {
            NetworkClient.outBuffer = NetworkClient.packetWriter.toBytes();
            NetworkClient.packetWriter.clear();
            // frame = 2-byte little-endian total length (including itself) + payload
            int total = NetworkClient.outBuffer.length + 2;
            // For example, a 14-byte payload gives a total of 16, sent as bytes 16 and 0 ahead of
            // the payload. Only the low 16 bits of the total are sent, so payloads must stay below
            // 65534 bytes.
            byte[] frame = new byte[total];
            frame[0] = (byte) (total >>> 0 & 0xff);
            frame[1] = (byte) (total >>> 8 & 0xff);
            System.arraycopy(NetworkClient.outBuffer, 0, frame, 2, NetworkClient.outBuffer.length);
            NetworkClient.output.write(frame, 0, total);
            NetworkClient.output.flush();
            NetworkClient.outBuffer = null;
            // Step 2 records that the request reached the socket. This lets readReply keep waiting
            // for replies to the phone-number requests after a cancel.
            NetworkClient.networkStep = 2;
         }
         catch (Exception e) {
            NetworkClient.disconnect();
         }
      }
   }

   /**
    * Reads one framed reply and applies it to the shared state according to its type. It returns
    * true once any packet is decoded. It returns false when it is cancelled, when connecting is
    * cleared, when a 257 reply carries a result other than 1, or when reading fails.
    */
   private static boolean readReply() {
      boolean ok = false;
      GameCanvas.repaintIfFlagged();
      if (NetworkClient.cancelled) {
         // After a cancel, only requests 282, 284, 286 and 292 may still collect their reply, and
         // only once they were flushed, at step 2 or above. Every other request disconnects at
         // once.
         if (NetworkClient.lastCommand != 282 && NetworkClient.lastCommand != 284 && NetworkClient.lastCommand != 286 && NetworkClient.lastCommand != 292) {
            NetworkClient.disconnect();
            return false;
         }
         if (NetworkClient.networkStep < 2) {
            NetworkClient.disconnect();
            return false;
         }
      }
      // The loop only repeats while the input stream is null, retrying every 200 ms. Clearing
      // GameMenu.connecting ends the wait with false.
      while (true) {
         if (!GameMenu.connecting) return ok;
         NetworkClient.networkStep = 3;
         try {
            if (NetworkClient.input == null) {
               Thread.sleep(200L);
               continue;
            }
            // i counts bytes consumed so far, including the two header bytes.
            int i = 0;
            int temp = 0;
            byte[] tmpTemp = new byte[2];
            i += 2;
            tmpTemp[0] = 0;
            tmpTemp[1] = 0;
            // If connecting was cleared, the header stays zero and the length check below throws.
            // The catch then disconnects and sets lastResult to -1.
            if (GameMenu.connecting) {
               NetworkClient.input.readFully(tmpTemp, 0, 2);
            }
            // The length is little-endian and includes its own two bytes, so header bytes 35 and 0
            // mean a 33-byte body follows. Lengths below 2 are rejected.
            temp = (tmpTemp[0] & 255) << 0 | (tmpTemp[1] & 255) << 8;
            if (temp < 2) {
               throw new IOException("invalid packet length " + temp);
            }
            byte[] packet = new byte[temp - 2];
            for (int k = 0; k < packet.length; ++k) {
               packet[k] = 0;
            }
            // readFully fills the whole remainder in one call, so the body of this loop runs at
            // most once. The read is skipped when connecting was cleared, which leaves the body
            // zeroed.
            while (i < temp && GameMenu.connecting) {
               NetworkClient.input.readFully(packet, i - 2, packet.length - (i - 2));
               i = temp;
            }
            NetworkClient.packetReader = new ByteReader(packet);
            // All replies share this body layout: type short at 0, result byte at 2, and
            // type-specific data from offset 3.
            NetworkClient.packetType = NetworkClient.packetReader.getShort(0);
            NetworkClient.resultCode = NetworkClient.packetReader.getByte(2);
            // The handled types are odd codes, each one above the request that asks for it. Any
            // other type is consumed without effect and still returns true.
            switch (NetworkClient.packetType) {
            // Decoded only on result 1. Otherwise the result is kept in lastResult and false is
            // returned. myRanking is the int at 3 and challengePoints the int at 7.
            case 257: {
               NetworkClient.lastResult = (byte) NetworkClient.resultCode;
               if (NetworkClient.resultCode != 1) return false;
               NetworkClient.myRanking = NetworkClient.packetReader.getInt(3);
               GameMenu.challengePoints = NetworkClient.packetReader.getInt(7);
               // Six 6-byte entries start at 12. Each has an unread first byte, then an int
               // ranking and a byte level, so entry 0 reads 13 and 17 and entry 1 reads 19 and 23.
               // The entries end at 48, and byte 11 is never read.
               int pos = 12;
               int rankIndex = 0;
               while (rankIndex < 6) {
                  int n = pos + 1;
                  NetworkClient.rankings[rankIndex] = NetworkClient.packetReader.getInt(n);
                  NetworkClient.rankLevels[rankIndex] = NetworkClient.packetReader.getByte(n += 4);
                  pos = n + 1;
                  ++rankIndex;
               }
               // Seven lists follow. Each is a count byte of 0 to 5, then 32-byte entries of int
               // position, 12-byte name, 12 unread bytes and int score. With the first count at
               // 48, entry 0 has its name at 53 and its score at 77, and the next entry starts at
               // 81.
               int gameIndex = 0;
               while (gameIndex < 7) {
                  if (gameIndex == 0) {
                     NetworkClient.rankCounts[6] = NetworkClient.packetReader.getByte(pos);
                     // A count outside 0 to 5 aborts the whole reply through the catch, which
                     // disconnects and sets lastResult to -1. Rows already written keep their new
                     // values.
                     if (NetworkClient.rankCounts[6] < 0 || NetworkClient.rankCounts[6] > NetworkClient.rankPositions[6].length) {
                        throw new IOException("invalid item count");
                     }
                     ++pos;
                     int i2 = 0;
                     while (i2 < NetworkClient.rankCounts[6]) {
                        // The packet's position int is skipped for this list and replaced by the
                        // 1-based index.
                        NetworkClient.rankPositions[6][i2] = i2 + 1;
                        int n2 = pos + 4;
                        NetworkClient.rankNames[6][i2] = NetworkClient.packetReader.getString(n2, 12);
                        // a further 12-byte field precedes the value
                        int n3 = n2 + 12 + 12;
                        NetworkClient.rankScores[6][i2] = NetworkClient.packetReader.getInt(n3);
                        pos = n3 + 4;
                        ++i2;
                     }
                     ++gameIndex;
                     continue;
                  }
                  NetworkClient.rankCounts[gameIndex - 1] = NetworkClient.packetReader.getByte(pos);
                  if (NetworkClient.rankCounts[gameIndex - 1] < 0 || NetworkClient.rankCounts[gameIndex - 1] > NetworkClient.rankPositions[gameIndex - 1].length) {
                     throw new IOException("invalid item count");
                  }
                  ++pos;
                  int i2 = 0;
                  while (i2 < NetworkClient.rankCounts[gameIndex - 1]) {
                     NetworkClient.rankPositions[gameIndex - 1][i2] = NetworkClient.packetReader.getInt(pos);
                     int n2 = pos + 4;
                     NetworkClient.rankNames[gameIndex - 1][i2] = NetworkClient.packetReader.getString(n2, 12);
                     // a further 12-byte field precedes the value
                     int n3 = n2 + 12 + 12;
                     NetworkClient.rankScores[gameIndex - 1][i2] = NetworkClient.packetReader.getInt(n3);
                     pos = n3 + 4;
                     ++i2;
                  }
                  ++gameIndex;
               }
               break;
            }
            // A 12-wide string at 4 is read and discarded, and putResult comes from offset 16.
            // showSent is set whatever putResult holds.
            case 259: {
               NetworkClient.packetReader.getString(4, 12);
               NetworkClient.putResult = NetworkClient.packetReader.getByte(16);
               GameMenu.showSent = true;
               break;
            }
            // New challenges go to the front and older ones move back. The count must keep the
            // total within challengeIds.length, or the reply is rejected with the count reset to
            // 0.
            case 261:
            case 281: {
               NetworkClient.newChallengeCount = NetworkClient.packetReader.getByte(3);
               if (NetworkClient.newChallengeCount < 0 || GameMenu.receivedCount + NetworkClient.newChallengeCount > GameMenu.challengeIds.length) {
                  NetworkClient.newChallengeCount = 0;
                  throw new IOException("invalid challenge count");
               }
               int n = 4;
               if (NetworkClient.newChallengeCount > 0) {
                  GameMenu.showReceived = true;
               }
               // Slots from receivedCount up to index 19 are blanked before the shift.
               int n2 = GameMenu.receivedCount;
               while (n2 < 20) {
                  GameMenu.challengeIds[n2] = 0;
                  GameMenu.senderNames[n2] = "";
                  GameMenu.gameTypes[n2] = 0;
                  GameMenu.challengeScores[n2] = 0;
                  GameMenu.challengeTexts[n2] = "";
                  ++n2;
               }
               // Copies from the last held entry backwards so nothing is overwritten before it
               // moves. With 3 held and 2 new, slot 2 goes to 4, 1 to 3, and 0 to 2.
               if (GameMenu.receivedCount > 0) {
                  int n3 = GameMenu.receivedCount - 1;
                  while (n3 > -1) {
                     GameMenu.challengeIds[n3 + NetworkClient.newChallengeCount] = GameMenu.challengeIds[n3];
                     GameMenu.senderNames[n3 + NetworkClient.newChallengeCount] = GameMenu.senderNames[n3];
                     GameMenu.gameTypes[n3 + NetworkClient.newChallengeCount] = GameMenu.gameTypes[n3];
                     GameMenu.challengeScores[n3 + NetworkClient.newChallengeCount] = GameMenu.challengeScores[n3];
                     GameMenu.challengeTexts[n3 + NetworkClient.newChallengeCount] = GameMenu.challengeTexts[n3];
                     --n3;
                  }
               }
               // The front slots are blanked before they are filled, so fields the loop below does
               // not set read as empty.
               n2 = 0;
               while (n2 < NetworkClient.newChallengeCount) {
                  GameMenu.challengeIds[n2] = 0;
                  GameMenu.senderNames[n2] = "";
                  GameMenu.gameTypes[n2] = 0;
                  GameMenu.challengeScores[n2] = 0;
                  GameMenu.challengeTexts[n2] = "";
                  ++n2;
               }
               n2 = 0;
               // Each challenge takes 73 bytes: int id, 12-byte sender, kind byte through
               // fromKindCode, int score, 12 unread bytes and 40-byte text. The first starts at 4
               // and the second at 77.
               while (n2 < NetworkClient.newChallengeCount) {
                  GameMenu.challengeIds[n2] = NetworkClient.packetReader.getInt(n);
                  GameMenu.senderNames[n2] = NetworkClient.packetReader.getString(n += 4, 12);
                  GameMenu.gameTypes[n2] = NetworkClient.fromKindCode(NetworkClient.packetReader.getByte(n += 12));
                  GameMenu.challengeScores[n2] = NetworkClient.packetReader.getInt(++n);
                  n += 4;
                  GameMenu.challengeTexts[n2] = NetworkClient.packetReader.getString(n += 12, 40);
                  n += 40;
                  ++n2;
               }
               // Only 261 carries a trailing challengePoints int after the last entry. 281 leaves
               // the points unchanged.
               if (NetworkClient.packetType == 261) {
                  GameMenu.challengePoints = NetworkClient.packetReader.getInt(n);
               }
               GameMenu.receivedCount += NetworkClient.newChallengeCount;
               break;
            }
            // Notes are inserted at the front of ten slots. Older notes that would move past slot
            // 9 are dropped, and noteCount is capped at 10.
            case 267: {
               NetworkClient.newNoteCount = NetworkClient.packetReader.getByte(3);
               if (NetworkClient.newNoteCount < 0 || NetworkClient.newNoteCount > GameMenu.noteSenders.length) {
                  NetworkClient.newNoteCount = 0;
                  throw new IOException("invalid item count");
               }
               int n = 4;
               int n2 = GameMenu.noteCount;
               while (n2 < 10) {
                  GameMenu.noteSenders[n2] = "";
                  GameMenu.noteGameTypes[n2] = 0;
                  GameMenu.noteDays[n2] = 0;
                  GameMenu.noteScores[n2] = 0;
                  GameMenu.noteKinds[n2] = 0;
                  ++n2;
               }
               if (GameMenu.noteCount > 0) {
                  int n3 = GameMenu.noteCount - 1;
                  while (n3 > -1) {
                     // This guard drops old notes that would land beyond slot 9. With 8 held and 3
                     // new, notes 7 and 8 are lost and 0 to 6 move to 3 to 9.
                     if (n3 + NetworkClient.newNoteCount < 10) {
                        GameMenu.noteSenders[n3 + NetworkClient.newNoteCount] = GameMenu.noteSenders[n3];
                        GameMenu.noteGameTypes[n3 + NetworkClient.newNoteCount] = GameMenu.noteGameTypes[n3];
                        GameMenu.noteDays[n3 + NetworkClient.newNoteCount] = GameMenu.noteDays[n3];
                        GameMenu.noteScores[n3 + NetworkClient.newNoteCount] = GameMenu.noteScores[n3];
                        GameMenu.noteKinds[n3 + NetworkClient.newNoteCount] = GameMenu.noteKinds[n3];
                     }
                     --n3;
                  }
               }
               n2 = 0;
               while (n2 < NetworkClient.newNoteCount) {
                  GameMenu.noteSenders[n2] = "";
                  GameMenu.noteGameTypes[n2] = 0;
                  GameMenu.noteDays[n2] = 0;
                  GameMenu.noteScores[n2] = 0;
                  GameMenu.noteKinds[n2] = 0;
                  ++n2;
               }
               n2 = 0;
               // Each note takes 20 bytes: 12-byte sender, kind byte through fromKindCode, short
               // day, int score and byte kind. The first starts at 4 and the second at 24.
               while (n2 < NetworkClient.newNoteCount) {
                  GameMenu.noteSenders[n2] = NetworkClient.packetReader.getString(n, 12);
                  GameMenu.noteGameTypes[n2] = NetworkClient.fromKindCode(NetworkClient.packetReader.getByte(n += 12));
                  GameMenu.noteDays[n2] = NetworkClient.packetReader.getShort(++n);
                  n += 2;
                  GameMenu.noteScores[n2] = NetworkClient.packetReader.getInt(n);
                  GameMenu.noteKinds[n2] = NetworkClient.packetReader.getByte(n += 4);
                  ++n;
                  ++n2;
               }
               GameMenu.noteCount += NetworkClient.newNoteCount;
               if (GameMenu.noteCount > 10) {
                  GameMenu.noteCount = 10;
               }
               // Two shorts follow the notes. The first is added to lostChallenges and raises
               // showReceived when positive. The second is only stored.
               NetworkClient.defeatedCount = NetworkClient.packetReader.getShort(n);
               n += 2;
               if (NetworkClient.defeatedCount > 0) {
                  GameMenu.showReceived = true;
               }
               GameMenu.lostChallenges += NetworkClient.defeatedCount;
               NetworkClient.surrenderedCount = NetworkClient.packetReader.getShort(n);
               break;
            }
            // On result 1, text of up to 200 bytes at offset 3 is shown, with an empty text
            // replaced by the no-notices message. Result -3 also gives that message, and any other
            // result gives the error text. The chosen line is wrapped to GameMenu.wrapWidth.
            case 269: {
               NetworkClient.lastResult = (byte) NetworkClient.resultCode;
               String notice = null;
               if (NetworkClient.lastResult == 1) {
                  notice = NetworkClient.packetReader.getString(3, 200);
                  if (notice.equals("") || notice == null) {
                     notice = "You currently have no notices.";
                  }
               } else if (NetworkClient.lastResult == -3) {
                  notice = "You currently have no notices.";
               } else {
                  notice = "network error";
               }
               GameMain.textLines = DialogUi.wrapText(notice, GameMenu.wrapWidth);
               GameMenu.ackFlag = 1;
               break;
            }
            case 271: {
               NetworkClient.lastResult = (byte) NetworkClient.resultCode;
               break;
            }
            // The count goes into GameMenu.pendingMessageIndex and must be 0 to 10. Each entry
            // takes 16 bytes: a 12-byte sender and an int item id.
            case 273: {
               GameMenu.pendingMessageIndex = NetworkClient.packetReader.getByte(3);
               if (GameMenu.pendingMessageIndex < 0 || GameMenu.pendingMessageIndex > NetworkClient.giftSenders.length) {
                  GameMenu.pendingMessageIndex = 0;
                  throw new IOException("invalid item count");
               }
               int pos = 4;
               int codeIndex = 0;
               while (codeIndex < GameMenu.pendingMessageIndex) {
                  NetworkClient.giftSenders[codeIndex] = NetworkClient.packetReader.getString(pos, 12);
                  NetworkClient.giftItemIds[codeIndex] = NetworkClient.packetReader.getInt(pos += 12);
                  pos += 4;
                  // Ids outside either itemStates or itemCounts are recorded in giftItemIds but
                  // grant nothing.
                  if (NetworkClient.giftItemIds[codeIndex] < 0 || NetworkClient.giftItemIds[codeIndex] >= GameMenu.itemStates.length || NetworkClient.giftItemIds[codeIndex] >= GameMenu.itemCounts.length) {
                     ++codeIndex;
                     continue;
                  }
                  // A gift of an item in state 0 moves it to state 1. The count rises by one for
                  // every gift.
                  if (GameMenu.itemStates[NetworkClient.giftItemIds[codeIndex]] == 0) {
                     GameMenu.itemStates[NetworkClient.giftItemIds[codeIndex]] = 1;
                  }
                  GameMenu.itemCounts[NetworkClient.giftItemIds[codeIndex]]++;
                  // Marks the group the item belongs to. For example, id 11 sets flag 2, id 30
                  // sets flag 7, and ids above 40 set none.
                  if (NetworkClient.giftItemIds[codeIndex] >= 0 && NetworkClient.giftItemIds[codeIndex] <= 4) {
                     GameMenu.newItemFlags[0] = 1;
                  } else if (NetworkClient.giftItemIds[codeIndex] >= 5 && NetworkClient.giftItemIds[codeIndex] <= 9) {
                     GameMenu.newItemFlags[1] = 1;
                  } else if (NetworkClient.giftItemIds[codeIndex] >= 10 && NetworkClient.giftItemIds[codeIndex] <= 11) {
                     GameMenu.newItemFlags[2] = 1;
                  } else if (NetworkClient.giftItemIds[codeIndex] >= 12 && NetworkClient.giftItemIds[codeIndex] <= 15) {
                     GameMenu.newItemFlags[3] = 1;
                  } else if (NetworkClient.giftItemIds[codeIndex] >= 16 && NetworkClient.giftItemIds[codeIndex] <= 20) {
                     GameMenu.newItemFlags[4] = 1;
                  } else if (NetworkClient.giftItemIds[codeIndex] >= 21 && NetworkClient.giftItemIds[codeIndex] <= 22) {
                     GameMenu.newItemFlags[5] = 1;
                  } else if (NetworkClient.giftItemIds[codeIndex] >= 23 && NetworkClient.giftItemIds[codeIndex] <= 28) {
                     GameMenu.newItemFlags[6] = 1;
                  } else if (NetworkClient.giftItemIds[codeIndex] >= 29 && NetworkClient.giftItemIds[codeIndex] <= 32) {
                     GameMenu.newItemFlags[7] = 1;
                  } else if (NetworkClient.giftItemIds[codeIndex] >= 33 && NetworkClient.giftItemIds[codeIndex] <= 40) {
                     GameMenu.newItemFlags[8] = 1;
                  }
                  ++codeIndex;
               }
               // Saves whenever the count is positive, even when every id was skipped.
               if (GameMenu.pendingMessageIndex > 0) {
                  SaveManager.saveGame();
               }
               break;
            }
            // This reply carries only its result byte.
            case 283: {
               NetworkClient.lastResult = (byte) NetworkClient.resultCode;
               break;
            }
            // These replies carry only their result byte, which runSession reads through
            // lastResult.
            case 285:
            case 287:
            case 291:
            case 293: {
               NetworkClient.lastResult = (byte) NetworkClient.resultCode;
               break;
            }
            }
            return true;
         }
         catch (Exception e) {
            // Any read or decode failure, such as end of stream or a rejected count, closes the
            // connection and sets lastResult to -1.
            NetworkClient.disconnect();
            NetworkClient.lastResult = -1;
            return ok;
         }
      }
   }

   /**
    * Does nothing while paused or when no connection was requested through GameMenu.connecting.
    * The menu state, optionState, inputMode and ItemMenu.giftMode together choose which request
    * sequence runs.
    */
   public static void runSession() {
      if (Julta.paused) {
         return;
      }
      if (!GameMenu.connecting) {
         return;
      }
      // Clears the cancel state and the step counter before connecting, so a cancel from an
      // earlier session does not carry over.
      NetworkClient.cancelled = false;
      GameMenu.showNetworkCanceled = false;
      NetworkClient.networkStep = 0;
      if (!NetworkClient.connect()) {
         NetworkClient.handleFailure();
         return;
      }
      // Every session except the phone-number screens, menuState 41 or option 41 under menuState
      // 5, first sends 290. It ends unless the 291 reply carries result 1, and result -10 also
      // raises showPhoneBlocked.
      if (GameMenu.menuState != 41 && (GameMenu.menuState != 5 || GameMenu.optionState != 41)) {
         NetworkClient.sendCommand(290);
         if (NetworkClient.cancelled) {
            GameMenu.showNetworkCanceled = true;
            NetworkClient.resetSession();
            return;
         }
         if (NetworkClient.lastResult == -10) {
            GameMenu.showPhoneBlocked = true;
         }
         if (NetworkClient.lastResult != 1) {
            NetworkClient.resetSession();
            return;
         }
      }
      // A pending gift is handled before any menu-state sequence.
      if (ItemMenu.giftMode == 2) {
         NetworkClient.sendCommand(270);
         if (!NetworkClient.cancelled) {
            ItemMenu.giftMode = 0;
            if (NetworkClient.lastResult == 1) {
               // The item is decremented and saved only after the server confirms.
               GameMenu.itemCounts[ItemMenu.itemIndex]--;
               SaveManager.saveGame();
               ItemMenu.messageCode = 7;
            } else {
               ItemMenu.messageCode = 8;
            }
         } else {
            GameMenu.showNetworkCanceled = true;
         }
      } else if (GameMenu.menuState == 20) {
         GameMain.textLines = null;
         NetworkClient.sendCommand(256);
         NetworkClient.sendCommand(262);
         NetworkClient.sendCommand(264);
         NetworkClient.sendCommand(266);
         // 280 is used while no challenge is held, and its 281 reply leaves challengePoints
         // unchanged.
         if (GameMenu.receivedCount == 0) {
            NetworkClient.sendCommand(280);
         } else {
            NetworkClient.sendCommand(260);
         }
         NetworkClient.sendCommand(268);
         NetworkClient.sendCommand(272);
         if (!NetworkClient.cancelled) {
            if (GameMenu.connecting) {
               GameMenu.menuState = 22;
            }
            SaveManager.saveGame();
         } else {
            GameMenu.showNetworkCanceled = true;
         }
      } else if (GameMenu.menuState == 13) {
         // The challenge is posted only after the ranking request succeeds.
         // GameMain.removeBeatenChallengers runs between posting it and reporting the beaten ids.
         NetworkClient.sendCommand(256);
         if (NetworkClient.lastResult != 1) {
            NetworkClient.handleFailure();
            return;
         }
         NetworkClient.sendCommand(258);
         GameMain.removeBeatenChallengers();
         NetworkClient.sendCommand(262);
         NetworkClient.sendCommand(264);
         NetworkClient.sendCommand(266);
         if (GameMenu.receivedCount == 0) {
            NetworkClient.sendCommand(280);
         } else {
            NetworkClient.sendCommand(260);
         }
         NetworkClient.sendCommand(272);
         if (!NetworkClient.cancelled) {
            if (GameMenu.connecting) {
               GameMenu.menuState = 3;
            }
            SaveManager.saveGame();
         } else {
            GameMenu.showNetworkCanceled = true;
         }
      } else if (GameMenu.menuState == 3) {
         // Same sync as state 20 without 268. showProfileUpdated is set only when the last
         // resultCode, from the 273 reply, is not -1 or -2 and nothing was sent, received or
         // gifted.
         NetworkClient.sendCommand(256);
         if (NetworkClient.lastResult != 1) {
            NetworkClient.handleFailure();
            return;
         }
         NetworkClient.sendCommand(262);
         NetworkClient.sendCommand(264);
         NetworkClient.sendCommand(266);
         if (GameMenu.receivedCount == 0) {
            NetworkClient.sendCommand(280);
         } else {
            NetworkClient.sendCommand(260);
         }
         NetworkClient.sendCommand(272);
         if (!NetworkClient.cancelled) {
            if (NetworkClient.resultCode != -1 && NetworkClient.resultCode != -2 && !GameMenu.showSent && !GameMenu.showReceived && GameMenu.pendingMessageIndex == 0) {
               GameMenu.showProfileUpdated = true;
            }
            SaveManager.saveGame();
         } else {
            GameMenu.showNetworkCanceled = true;
         }
      } else if (GameMenu.menuState == 41) {
         // The -100 preset tells a cancel that came before any reply apart from a server answer.
         // Results not listed leave the dialog as it was.
         if (GameMenu.inputMode == 60) {
            NetworkClient.lastResult = -100;
            NetworkClient.sendCommand(282);
            if (NetworkClient.lastResult == -100 && NetworkClient.cancelled) {
               GameMenu.setDialogMode(55, "  |Network connection canceled.|");
            } else if (NetworkClient.lastResult == 1) {
               GameMenu.setDialogMode(70, "");
            } else if (NetworkClient.lastResult == -1 || NetworkClient.lastResult == -2) {
               GameMenu.setDialogMode(50, "");
            } else if (NetworkClient.lastResult == -7) {
               GameMenu.setDialogMode(40, "");
            } else if (NetworkClient.lastResult == -9) {
               GameMenu.setDialogMode(45, "");
            } else if (NetworkClient.lastResult == -8) {
               GameMenu.setDialogMode(20, "");
            }
         } else if (GameMenu.inputMode == 80) {
            NetworkClient.sendCommand(292);
            if (!NetworkClient.cancelled) {
               if (NetworkClient.lastResult == 1) {
                  GameMenu.setDialogMode(90, "");
               } else {
                  GameMenu.setDialogMode(50, "");
               }
            } else {
               GameMenu.setDialogMode(55, "  |Network connection canceled.|");
            }
         }
      } else if (GameMenu.menuState == 5) {
         // Uses the same -100 preset. An option 41 reply with result -8 moves to 44, where the
         // next session sends 292.
         NetworkClient.lastResult = -100;
         if (GameMenu.optionState == 30) {
            NetworkClient.sendCommand(286);
            if (!(NetworkClient.lastResult == -100 && NetworkClient.cancelled)) {
               if (NetworkClient.lastResult == 1) {
                  GameMenu.optionState = 31;
                  GameMenu.smsEnabled = GameMenu.pendingSmsState;
                  SaveManager.saveGame();
               } else {
                  GameMenu.optionState = 90;
               }
            }
         } else if (GameMenu.optionState == 41) {
            NetworkClient.sendCommand(284);
            if (!(NetworkClient.lastResult == -100 && NetworkClient.cancelled)) {
               if (NetworkClient.lastResult == 1) {
                  GameCanvas.phoneNumber = GameCanvas.newPhoneNumber;
                  SaveManager.saveGame();
                  GameMenu.optionState = 43;
               } else if (NetworkClient.lastResult == -8) {
                  GameMenu.optionState = 44;
               }
            }
         } else if (GameMenu.optionState == 44) {
            NetworkClient.sendCommand(292);
            if (!(NetworkClient.lastResult == -100 && NetworkClient.cancelled) && NetworkClient.lastResult == 1) {
               GameMenu.optionState = 45;
            }
         }
         // A cancel with no reply raises showNetworkCanceled, while results -1 and -2 send the
         // options to state 90.
         if (NetworkClient.lastResult == -100 && NetworkClient.cancelled) {
            GameMenu.showNetworkCanceled = true;
         } else if (NetworkClient.lastResult == -1 || NetworkClient.lastResult == -2) {
            GameMenu.optionState = 90;
         }
      }
      // Runs after every branch, closing the socket and releasing input.
      NetworkClient.resetSession();
   }

   /**
    * Closes the socket and clears the session flags and the pending key, so the menus accept input
    * again.
    */
   private static void resetSession() {
      NetworkClient.disconnect();
      GameMenu.sessionPending = false;
      GameMenu.connectTimer = 0;
      GameMenu.connecting = false;
      GameMain.inputBlocked = false;
      GameCanvas.pendingKey = -9999;
      GameCanvas.keyState = 0;
   }

   /**
    * Reports a failed connection through connectFailed, or through dialog 50 on menuState 41. It
    * clears the session flags and closes the socket, but unlike resetSession it leaves
    * GameMain.inputBlocked unchanged.
    */
   private static void handleFailure() {
      if (GameMenu.menuState != 41) {
         GameMenu.connectFailed = true;
      } else {
         GameMenu.setDialogMode(50, "");
      }
      GameMenu.sessionPending = false;
      GameMenu.connecting = false;
      GameMenu.connectTimer = 0;
      NetworkClient.disconnect();
      GameCanvas.pendingKey = -9999;
      GameCanvas.keyState = 0;
   }
}
