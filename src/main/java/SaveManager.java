/*
 * Saves the game's lasting state, kept in static fields of GameMenu and GameCanvas, as a single
 * record in the "btole" record store, and loads it back. saveGame builds the record with
 * PacketWriter. loadGame reads it with ByteReader at offsets it tracks itself. The two methods
 * share one fixed layout, in which each value sits at the position where saveGame wrote it.
 * loadGame moves its offset by 4 for each int, 1 for each byte and the given width for each
 * string, so writeString must fill exactly that width. loadGame always ends by calling saveGame,
 * so the record exists after the first load even if reading failed.
 */
import javax.microedition.rms.RecordStore;

public final class SaveManager {
   /**
    * Holds the serialized record only while a save or load runs; saveGame replaces it with the
    * writer's output and sets it to null at the end.
    */
   public static byte[] saveBuffer = new byte[2000];

   /**
    * The order of the writes below defines the record layout, so any change here must be made at
    * the same position in loadGame. With the string widths used, the record is 1777 bytes. Any
    * exception while storing is swallowed without notice.
    */
   public static void saveGame() {
      PacketWriter writer = new PacketWriter();

      for (int i = 0; i < 5; i++) {
         writer.writeInt(GameMenu.gameScores[i]);
      }

      // Each of the 41 items takes two bytes, its state then its count, 82 bytes in all.
      for (int i = 0; i < 41; i++) {
         writer.writeByte(GameMenu.itemStates[i]);
         writer.writeByte(GameMenu.itemCounts[i]);
      }

      writer.writeInt(GameMenu.coins);

      for (int i = 0; i < 6; i++) {
         writer.writeByte(GameMenu.gameLevels[i]);
      }

      writer.writeByte(GameMenu.recordCount);
      writer.writeByte(GameMenu.extraRecord);
      writer.writeByte(GameMenu.volumeLevel);
      writer.writeByte(GameMenu.sfxLevel);
      writer.writeByte(GameMenu.smsEnabled);
      writer.writeByte(GameMenu.receivedCount);

      // Each of the 20 challenge slots takes 4+12+1+4+40+4+4 = 69 bytes, so this loop writes 1380
      // bytes.
      for (int i = 0; i < 20; i++) {
         writer.writeInt(GameMenu.challengeIds[i]);
         writer.writeString(GameMenu.senderNames[i], 12);
         writer.writeByte(GameMenu.gameTypes[i]);
         writer.writeInt(GameMenu.challengeScores[i]);
         writer.writeString(GameMenu.challengeTexts[i], 40);
         writer.writeInt(GameMenu.droppedIds[i]);
         writer.writeInt(GameMenu.beatenIds[i]);
      }

      writer.writeInt(GameMenu.droppedCount);
      writer.writeInt(GameMenu.beatenCount);
      writer.writeInt(GameMenu.noteCount);

      // Each of the 10 notes takes 12+1+4+4+1 = 22 bytes, 220 in all.
      for (int i = 0; i < 10; i++) {
         writer.writeString(GameMenu.noteSenders[i], 12);
         writer.writeByte(GameMenu.noteGameTypes[i]);
         writer.writeInt(GameMenu.noteDays[i]);
         writer.writeInt(GameMenu.noteScores[i]);
         writer.writeByte(GameMenu.noteKinds[i]);
      }

      writer.writeInt(GameMenu.challengePoints);
      writer.writeInt(GameMenu.challengesWon);
      writer.writeInt(GameMenu.lostChallenges);

      for (int i = 0; i < 9; i++) {
         writer.writeByte(GameMenu.newItemFlags[i]);
      }

      writer.writeByte(GameMenu.resetFlag);
      writer.writeByte(GameMenu.introShown);
      writer.writeByte(GameMenu.registered);
      writer.writeByte(GameMenu.ackFlag);
      writer.writeString(GameCanvas.userId, 12);
      writer.writeString(GameCanvas.phoneNumber, 10);

      try {
         saveBuffer = writer.toBytes();
         writer.clear();
         RecordStore store;
         // The first record added to a store gets id 1, which is why the update branch and
         // loadGame both address record 1.
         if ((store = RecordStore.openRecordStore("btole", true)).getNumRecords() == 0) {
            store.addRecord(saveBuffer, 0, saveBuffer.length);
         } else {
            store.setRecord(1, saveBuffer, 0, saveBuffer.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

      saveBuffer = null;
   }

   /**
    * Before reading, the volume is set to 3 and the challenge slots and note senders are emptied.
    * These defaults stand if the store is missing or a read throws. Fields read before an
    * exception keep the loaded values, and later fields keep whatever they held. The closing
    * saveGame then writes back the resulting state, which creates the store on first run.
    */
   public static void loadGame() {
      GameMenu.volumeLevel = 3;
      int pos = 0;

      for (int i = 0; i < 20; i++) {
         GameMenu.challengeIds[i] = 0;
         GameMenu.senderNames[i] = "";
         GameMenu.gameTypes[i] = 0;
         GameMenu.challengeScores[i] = 0;
         GameMenu.challengeTexts[i] = "";
      }

      for (int i = 0; i < GameMenu.noteSenders.length; i++) {
         GameMenu.noteSenders[i] = "";
      }

      try {
         RecordStore store;
         // Opening with createIfNecessary false throws when the store does not exist yet, which
         // jumps straight to the catch.
         saveBuffer = (store = RecordStore.openRecordStore("btole", false)).getRecord(1);
         // The reader is stored in the shared NetworkClient.packetReader, replacing whatever
         // reader it held before.
         NetworkClient.packetReader = new ByteReader(saveBuffer);

         // fields are read back in the order saveGame writes them
         for (int i = 0; i < 5; i++) {
            GameMenu.gameScores[i] = NetworkClient.packetReader.getInt(pos);
            pos += 4;
         }

         for (int i = 0; i < 41; i++) {
            GameMenu.itemStates[i] = NetworkClient.packetReader.getByte(pos);
            pos++;
            GameMenu.itemCounts[i] = NetworkClient.packetReader.getByte(pos);
            pos++;
         }

         GameMenu.coins = NetworkClient.packetReader.getInt(pos);
         pos += 4;

         for (int i = 0; i < 6; i++) {
            GameMenu.gameLevels[i] = NetworkClient.packetReader.getByte(pos);
            pos++;
         }

         GameMenu.recordCount = NetworkClient.packetReader.getByte(pos);
         pos++;
         GameMenu.extraRecord = NetworkClient.packetReader.getByte(pos);
         pos++;
         // The loaded volume replaces the default of 3 and is passed on to SoundPlayer at once.
         GameMenu.volumeLevel = NetworkClient.packetReader.getByte(pos);
         pos++;
         SoundPlayer.setVolume(GameMenu.volumeLevel);
         GameMenu.sfxLevel = NetworkClient.packetReader.getByte(pos);
         pos++;
         GameMenu.smsEnabled = NetworkClient.packetReader.getByte(pos);
         pos++;
         GameMenu.receivedCount = NetworkClient.packetReader.getByte(pos);
         pos++;

         for (int i = 0; i < 20; i++) {
            GameMenu.challengeIds[i] = NetworkClient.packetReader.getInt(pos);
            pos += 4;
            GameMenu.senderNames[i] = NetworkClient.packetReader.getString(pos, 12);
            pos += 12;
            GameMenu.gameTypes[i] = NetworkClient.packetReader.getByte(pos);
            pos++;
            GameMenu.challengeScores[i] = NetworkClient.packetReader.getInt(pos);
            pos += 4;
            GameMenu.challengeTexts[i] = NetworkClient.packetReader.getString(pos, 40);
            pos += 40;
            GameMenu.droppedIds[i] = NetworkClient.packetReader.getInt(pos);
            pos += 4;
            GameMenu.beatenIds[i] = NetworkClient.packetReader.getInt(pos);
            pos += 4;
         }

         GameMenu.droppedCount = NetworkClient.packetReader.getInt(pos);
         pos += 4;
         GameMenu.beatenCount = NetworkClient.packetReader.getInt(pos);
         pos += 4;
         GameMenu.noteCount = NetworkClient.packetReader.getInt(pos);
         pos += 4;

         for (int i = 0; i < 10; i++) {
            GameMenu.noteSenders[i] = NetworkClient.packetReader.getString(pos, 12);
            pos += 12;
            GameMenu.noteGameTypes[i] = NetworkClient.packetReader.getByte(pos);
            pos++;
            GameMenu.noteDays[i] = NetworkClient.packetReader.getInt(pos);
            pos += 4;
            GameMenu.noteScores[i] = NetworkClient.packetReader.getInt(pos);
            pos += 4;
            GameMenu.noteKinds[i] = NetworkClient.packetReader.getByte(pos);
            pos++;
         }

         GameMenu.challengePoints = NetworkClient.packetReader.getInt(pos);
         pos += 4;
         GameMenu.challengesWon = NetworkClient.packetReader.getInt(pos);
         pos += 4;
         GameMenu.lostChallenges = NetworkClient.packetReader.getInt(pos);
         pos += 4;

         for (int i = 0; i < 9; i++) {
            GameMenu.newItemFlags[i] = NetworkClient.packetReader.getByte(pos);
            pos++;
         }

         GameMenu.resetFlag = NetworkClient.packetReader.getByte(pos);
         pos++;
         GameMenu.introShown = NetworkClient.packetReader.getByte(pos);
         pos++;
         GameMenu.registered = NetworkClient.packetReader.getByte(pos);
         pos++;
         GameMenu.ackFlag = NetworkClient.packetReader.getByte(pos);
         pos++;
         GameCanvas.userId = NetworkClient.packetReader.getString(pos, 12);
         // The last two strings are read at pos and pos + 12 without advancing pos, since nothing
         // follows them.
         GameCanvas.phoneNumber = NetworkClient.packetReader.getString(pos + 12, 10);
         store.closeRecordStore();
      } catch (Exception e) {
      }

      saveGame();
   }
}
