/*
 * Persists one byte blob in a MIDP record store named at construction. Callers write through
 * output into the in-memory buffer, then call save, which closes both streams whatever the
 * outcome. load opens the store, reads the first record its enumeration returns, and exposes that
 * record through input, reporting success as a boolean.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RmsStore {
   public RmsStore(String s) {
      this.storeName = s;
   }

   // Writes the buffer to record 1; if that fails, the store is created and the buffer added as a new record.
   public final void save() {
      RecordStore store = null;
      try {
         byte[] data = this.buffer.toByteArray();
         // Opening with create set to false throws when the store is absent, and setRecord throws
         // when record 1 is absent; either sends control to the creating path.
         store = RecordStore.openRecordStore(this.storeName, false);
         store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception e) {
         try {
            // Non-null only when the open succeeded, so that handle is closed before reopening.
            if (store != null) {
               store.closeRecordStore();
            }
            byte[] data = this.buffer.toByteArray();
            RecordStore newStore = RecordStore.openRecordStore(this.storeName, true);
            newStore.addRecord(data, 0, data.length);
            newStore.closeRecordStore();
         } catch (Exception addError) {
         }
      } finally {
         try {
            this.output.close();
            this.buffer.close();
         } catch (Exception closeError) {
         }

      }

   }

   public final boolean load() {
      // Cleared first so a failed load leaves input null rather than a previous stream.
      this.input = null;

      try {
         RecordStore store = RecordStore.openRecordStore(this.storeName, false);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         // No filter or comparator is given, so only the first record enumerated is read.
         byte[] data = records.nextRecord();
         store.closeRecordStore();
         ByteArrayInputStream stream = new ByteArrayInputStream(data);
         this.input = new DataInputStream(stream);
         return true;
      } catch (Exception e) {
         // A missing store, or an empty one where nextRecord throws, yields false.
         return false;
      }
   }

   public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   public DataOutputStream output;
   public DataInputStream input;
   String storeName;

   {
      // Instance initializers run before the constructor body, so output wraps buffer from
      // construction onward.
      this.output = new DataOutputStream(this.buffer);
      this.input = null;
   }
}
