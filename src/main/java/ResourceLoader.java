/*
 * Reads a classpath resource entirely into a byte array, returning null after printing the error
 * on any failure.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceLoader {
   public static byte[] readResource(String path) {
      try {
         // A missing resource gives a null stream, so the read below throws and the catch returns
         // null.
         InputStream stream = GameCanvas.instance.getClass().getResourceAsStream(path);
         byte[] scratch = new byte[1024];
         ByteArrayOutputStream sink = new ByteArrayOutputStream();

         int read;
         while ((read = stream.read(scratch)) != -1) {
            sink.write(scratch, 0, read);
         }

         stream.close();
         byte[] bytes = sink.toByteArray();
         sink.close();
         return bytes;
      } catch (Exception err) {
         System.out.println("fail to read " + path + " e:" + err);
         return null;
      }
   }
}
