/*
 * Static asset layer for a MIDP application. It loads images, text, sounds and raw bytes from the
 * JAR, from PAK archives described by pakTable, and from RMS record stores, and it caches images
 * with reference counts. Images are registered from a manifest read through readLine or created on
 * demand by getImage, then given back with removeImage or releaseUnusedImages.
 * WorldEntity.cachingEnabled decides whether lazy loading and counting happen at all. readLine
 * keeps an open stream per resource in streamCache between calls, so callers loop on it until it
 * returns null. Sound calls go to a SoundManager that must be set first, and the class also holds
 * timing, rectangle, string-splitting and screen-fill helpers.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AssetManager {
    /**
     * Null until setSoundManager is called; until then every sound method does nothing, and
     * loadManifest throws on a SOUNDS: section.
     */
    private static SoundManager soundManager = null;
    /**
     * Maps an image key to its five-slot entry. putEntry creates it on first use, so getImage,
     * getFrameColumns, printMemoryReport and the release methods need at least one registration
     * first.
     */
    private static Hashtable imageTable;
    /**
     * Appended to the key to build the path of an image that getImage loads without a manifest
     * entry, so key hero becomes /hero.png.
     */
    private static String imageSuffix = ".png";
    /**
     * Prefix tried as a second name by getText, so help.txt falls back to E_help.txt.
     */
    private static char localePrefix = 'E';
    /**
     * Created on the first readLine call; its value forms are described at readLine.
     */
    private static Hashtable streamCache;
    /**
     * Sentinel compared by identity in readLine, so it cannot be mistaken for a stream or an entry
     * array.
     */
    private static Object endOfStream = new Object();
    /**
     * Opening and closing markers of a text block in loadTextFile; the text after DATA: becomes
     * the block's key.
     */
    private static String dataMarker = "DATA:";
    private static String endMarker = "ENDDATA:";
    /**
     * Text blocks by key, filled by loadTextFile and checked first by getText.
     */
    private static Hashtable textTable;

    static {
        // Both objects are created and discarded; constructing the Timer starts its background
        // thread.
        new Timer();
        new Random();
    }

    /**
     * Prints the current call stack between two banner lines by throwing and catching a
     * RuntimeException, and does not stop the caller.
     */
    public static final void dumpTrace() {
        System.out.println("=TRACE=======");
        try {
            throw new RuntimeException();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("=============");
    }

    /**
     * Any interruption or other exception ends the sleep early and is ignored.
     */
    public static final void sleep(long delay) {
        try {
            Thread.sleep(delay);
        } catch (Exception e) {
        }
    }

    /**
     * Pads a frame out to frameTime. With frameTime 50 and elapsed 30 it sleeps 20 ms. An overrun
     * frame, such as elapsed 60, still sleeps 1 ms rather than none.
     */
    public static final void sleepRemaining(long frameTime, long elapsed) {
        long diff;

        if ((diff = (frameTime - elapsed)) > 0) {
            sleep(diff);
        } else {
            sleep(1);
        }
    }

    public static final void setSoundManager(SoundManager sm) {
        soundManager = sm;
    }

    /**
     * The three sound methods forward to the SoundManager only when one is set; otherwise they do
     * nothing.
     */
    public static final void loadSound(String key, String resource, String mimeType) {
        if (soundManager != null) {
            soundManager.loadSound(key, resource, mimeType);
        }
    }

    public static final void setSoundEnabled(boolean state) {
        if (soundManager != null) {
            soundManager.setEnabled(state);
        }
    }

    public static final void playSound(String key, int priority, int stopDelay) {
        if (soundManager != null) {
            soundManager.play(key, priority, stopDelay);
        }
    }

    /**
     * Sets the flag that switches getImage, loadManifest and the release methods between
     * reference-counted lazy loading and plain lookups.
     */
    public static final void setCachingEnabled(boolean state) {
        WorldEntity.cachingEnabled = state;
    }

    /**
     * The path is made absolute first. A failed JAR load falls back to the PAK archives. If that
     * also fails, the trace is printed and null is returned, so callers must handle null.
     */
    public static final Image loadImage(String path) {
        Image i = null;

        if (path.charAt(0) != '/') {
            path = new StringBuffer().append('/').append(path).toString();
        }

        try {
            i = Image.createImage(path);
        } catch (Exception e) {
            try {
                i = loadPakImage(path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return (i);
    }

    // Entry: [0] path, [1] and [2] frame columns and rows, [3] reference count, [4] loaded image
    private static Object[] newImageEntry() {
        return (new Object[5]);
    }

    /**
     * With preload, the image is loaded now and counted as one reference. Without it, only the
     * path and frame grid are stored, and getImage loads the image on first request.
     */
    private static void registerImage(String key, String path, int frameColumns, int frameRows, boolean preload) {
        Object[] entry;

        entry = newImageEntry();
        entry[0] = path;
        entry[1] = new Integer(frameColumns);
        entry[2] = new Integer(frameRows);

        if (preload) {
            entry[4] = loadImage(path);
            entry[3] = new Integer(1);
        } else {
            entry[3] = new Integer(0);
        }
        putEntry(key, entry);
    }

    /**
     * Rejects a null entry, a null key or a key already present, so each key can be registered
     * only once; the table is created here on first use.
     */
    private static void putEntry(String key, Object[] entry) {
        if (entry == null) {
            throw new RuntimeException(new StringBuffer().append(key).append(": Image cannot be null").toString());
        }
        if (key == null) {
            throw new RuntimeException("Key cannot be null");
        } else {
            if (imageTable == null) {
                imageTable = new Hashtable();
            }
            if (imageTable.get(key) != null) {
                throw new RuntimeException("Key already used");
            } else {
                imageTable.put(key, entry);
            }
        }
    }

    /**
     * Returns a loaded image and counts the request as a reference when caching is on. With
     * caching off, a missing key or an unloaded image is an error. With caching on, it is loaded
     * instead: a missing key gets a 1x1 entry at /key.png, which is added to the table only after
     * a successful load.
     */
    public static final Image getImage(String key) {
        Object[] entry = null;
        boolean addToTable = false;

        if (imageTable == null) {
            throw new RuntimeException("No images/mappings have been added to lookup table");
        } else if (((entry = (Object[]) imageTable.get(key)) == null) || (entry[4] == null)) {
            if (!WorldEntity.cachingEnabled) {
                throw new RuntimeException(new StringBuffer().append("Unable to find key: ").append(key).toString());
            } else {
                // i counts load attempts. Running out of memory on the first attempt releases
                // every zero-reference image and collects garbage. Each failure then sleeps
                // i*750+1000 ms, that is 1750, 2500 and 3250 ms, and the third failure throws
                // after its sleep.
                int i = 0;

                if (entry == null) {
                    addToTable = true;
                    entry = newImageEntry();
                    entry[0] = new StringBuffer().append("/").append(key).append(imageSuffix).toString();
                    entry[1] = new Integer(1);
                    entry[2] = new Integer(1);
                }

                while (true) {
                    try {
                        i++;
                        entry[4] = loadImage((String) entry[0]);

                        if (addToTable) {
                            putEntry(key, entry);
                        }

                        // A fresh load sets the count to 1 rather than adding to the stored count.
                        entry[3] = new Integer(1);
                        return ((Image) entry[4]);
                    } catch (OutOfMemoryError ex) {
                        if (i == 1) {
                            releaseUnusedImages(true);
                        }

                        printMemoryReport();
                        System.out.println(new StringBuffer().append("waiting for memory in getImage() ").append(entry[0]).toString());
                        sleep((i * 750) + 1000);

                        if (i >= 3) {
                            throw new RuntimeException(new StringBuffer().append("Unable to load file: ").append(entry[0]).toString());
                        }
                    } catch (Exception ex) {
                        throw new RuntimeException(new StringBuffer().append("Error loading file: ").append(entry[0]).toString());
                    }
                }
            }
        } else {
            // Already loaded: the count rises only when caching is on, so with caching off images
            // are shared without counting.
            Integer refCountObj = (Integer) entry[3];

            if (WorldEntity.cachingEnabled) {
                entry[3] = new Integer(refCountObj.intValue() + 1);
            }
            return (Image) entry[4];
        }
    }

    /**
     * Keys without an entry report a 1x1 grid, matching the entries getImage creates on demand.
     */
    public static final int getFrameColumns(String key) {
        Object[] entry = (Object[]) imageTable.get(key);

        if (entry == null) {
            return (1);
        } else {
            return (((Integer) entry[1]).intValue());
        }
    }

    public static final int getFrameRows(String key) {
        Object[] entry = (Object[]) imageTable.get(key);

        if (entry == null) {
            return (1);
        } else {
            return (((Integer) entry[2]).intValue());
        }
    }

    /**
     * Memory is estimated at 2 bytes per pixel, so a loaded 32x16 image is reported as 1024 bytes
     * and an unloaded one as null.
     */
    public static final void printMemoryReport() {
        Enumeration keys;
        String key;
        StringBuffer buf = new StringBuffer();
        long total = 0;

        buf.append("======\n");
        keys = imageTable.keys();

        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();

            Object[] entry = (Object[]) imageTable.get(key);
            buf.append(key).append(" : ");
            buf.append(entry[0]).append(" , ");
            buf.append(((Integer) entry[1]).intValue()).append(" x ").append(((Integer) entry[2]).intValue()).append(" , ");
            buf.append(((Integer) entry[3]).intValue()).append(" ref(s), ");

            Image img = (Image) entry[4];
            int size = (img != null ? (img.getWidth() * img.getHeight() * 2) : 0);
            total += size;

            buf.append((img != null ? new StringBuffer().append("allocated ").append(size).append(" bytes").toString() : "null"));
            buf.append("\n");
        }

        buf.append("\nTotal image memory (at 2 bytes/pixel): ").append(total).append("\n======\n");
        System.out.println(buf.toString());
    }

    /**
     * Drops the image of every entry whose count is 0 but keeps the entry, so a later getImage
     * reloads it from the stored path. With caching off nothing happens.
     */
    public static final void releaseUnusedImages(boolean gc) {
        Enumeration keys;
        String key;
        Integer refCount;
        Object[] entry;

        if (WorldEntity.cachingEnabled) {
            keys = imageTable.keys();

            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                entry = (Object[]) imageTable.get(key);
                refCount = (Integer) entry[3];

                if (refCount.intValue() == 0) {
                    entry[4] = null;
                }
            }

            if (gc) {
                System.gc();
            }
        }
    }

    /**
     * Gives back one reference, and the count may not go below zero: a call on a count of 0 prints
     * the stack and throws. With purge, dropping the last reference frees the image, so a count of
     * 1 becomes 0 and entry[4] is cleared, while a count of 2 only becomes 1. Unknown keys and
     * caching off are ignored.
     */
    public static final void removeImage(String key, boolean purge) {
        if (WorldEntity.cachingEnabled) {
            Object obj = imageTable.get(key);

            if (obj != null) {
                Object[] entry = (Object[]) obj;
                Integer refCount = (Integer) entry[3];

                if (refCount.intValue() <= 0) {
                    dumpTrace();
                    throw new RuntimeException(new StringBuffer().append("Called removeImage() too may times for: ").append(key).toString());
                } else {
                    entry[3] = new Integer(refCount.intValue() - 1);

                    if (purge && (refCount.intValue() == 1)) {
                        entry[4] = null;
                    }
                }
            }
        }
    }

    /**
     * Looks first in the RMS store with this name, then in the JAR, then in the PAK archives. Each
     * source's exceptions are swallowed, and null means none of them had data.
     */
    public static final byte[] readResource(String name) {
        byte[] b = null;

        try {
            if ((b = readRecord(name)) != null) {
                return (b);
            }
        } catch (Exception e) {
        }

        try {
            if ((b = readJarResource(name)) != null) {
                return (b);
            }
        } catch (Exception e) {
        }

        try {
            if ((b = readPakEntry(name)) != null) {
                return (b);
            }
        } catch (Exception e) {
        }
        return (null);
    }

    /**
     * Checks the loaded text blocks under the name and then under the locale-prefixed name, then
     * reads the file itself. If readResource gives null, new String(null) throws and the prefixed
     * file is read instead. Carriage returns become spaces in both cases.
     */
    public static final String getText(String fileName) {
        Object text;

        if (textTable != null) {
            if ((text = textTable.get(fileName)) != null) {
                return ((String) text);
            } else if ((text = textTable.get(new StringBuffer().append(localePrefix).append("_").append(fileName).toString())) != null) {
                return ((String) text);
            }
        }

        try {
            return (new String(readResource(fileName)).replace('\r', ' '));
        } catch (Exception e) {
            return (new String(readResource(new StringBuffer().append(localePrefix).append("_").append(fileName).toString())).replace('\r', ' '));
        }
    }

    /**
     * Reads the whole resource into memory one byte at a time. Any failure, including a missing
     * resource whose stream is null, becomes a RuntimeException naming the path.
     */
    public static final byte[] readJarResource(String res) {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        int i;

        if (res.charAt(0) != '/') {
            res = new StringBuffer().append("/").append(res).toString();
        }

        try {
            in = res.getClass().getResourceAsStream(res);
            out = new ByteArrayOutputStream();
            i = 0;

            while ((i = in.read()) != - 1) {
                out.write(i);
            }
            return (out.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(new StringBuffer().append("Unable to read from JAR: ").append(res).toString());
        } finally {
            try {
                out.close();
                in.close();
            } catch (Exception e) {
            }
        }
    }

    // streamCache holds per resource an open stream, an Object[]{stream, length, bytes read}
    // for PAK entries, or endOfStream once the stream has been fully read.
    public static final byte[] readLine(String res, char delim) {
        // Returns the next chunk of res up to but not including delim, keeping the open stream
        // between calls. When the stream runs out, the final chunk is returned and endOfStream is
        // stored. The next call then returns null and clears the marker, and a call after that
        // starts again from the beginning.
        InputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] b = null;
        Object[] entry;
        int i = 0, len = - 1, bytesRead = - 1;
        boolean useCache = false;

        if (streamCache == null) {
            streamCache = new Hashtable();
        }

        if (res.charAt(0) != '/') {
            res = new StringBuffer().append('/').append(res).toString();
        }

        Object obj = streamCache.get(res);

        // Seen once after the last line. Removing the marker lets a later call reopen the resource
        // from the start.
        if (obj == endOfStream) {
            streamCache.remove(res);
            return (null);
        }

        // An array means a PAK entry whose remaining length must be tracked. A bare stream is a
        // JAR resource, read to its natural end.
        if (obj instanceof Object[]) {
            entry = (Object[]) obj;
            in = (InputStream) entry[0];
            len = ((Integer) entry[1]).intValue();
            bytesRead = ((Integer) entry[2]).intValue();
            useCache = true;
        } else {
            in = (InputStream) obj;
        }

        // Nothing is cached yet, so the resource is opened. A missing JAR resource gives a null
        // stream, and Hashtable.put rejects null with a NullPointerException, which sends control
        // to the PAK fallback.
        if (in == null) {
            try {
                in = res.getClass().getResourceAsStream(res);
                streamCache.put(res, in);
            } catch (Exception e) {
                try {
                    String pakName = findPakName(res);
                    in = res.getClass().getResourceAsStream(pakName);
                    // Skip the PAK header, then seek to the entry and read its length
                    i = (in.read() & 0xFF) << 24;
                    i |= (in.read() & 0xFF) << 16;
                    i |= (in.read() & 0xFF) << 8;
                    i |= (in.read() & 0xFF);
                    in.skip(i);

                    // pakTable maps a PAK name to its entry offsets, counted from the end of the
                    // header just skipped; the four bytes at each offset hold the entry length.
                    Hashtable filesInPak = (Hashtable) pakTable.get(pakName);
                    Integer offset = (Integer) filesInPak.get(res);
                    in.skip(offset.intValue());

                    int b1 = (in.read() & 0xFF) << 24;
                    b1 |= (in.read() & 0xFF) << 16;
                    b1 |= (in.read() & 0xFF) << 8;
                    b1 |= (in.read() & 0xFF);
                    len = b1;
                    // The PAK stream runs on past this entry, so len and bytesRead limit reading
                    // to the entry's own bytes.
                    useCache = true;
                    bytesRead = 0;
                    entry = new Object[3];
                    entry[0] = in;
                    entry[1] = new Integer(len);
                    entry[2] = new Integer(0);
                    streamCache.put(res, entry);
                } catch (Exception ex) {
                    throw new RuntimeException(new StringBuffer().append("Unable to read '").append(res).append("' from BINs").toString());
                }
            }
        }
        i = 0;

        try {
            out = new ByteArrayOutputStream();

            // Scans byte by byte. The delimiter ends the line and is not kept. When splitting on
            // '\n', '\r' bytes are dropped, so CRLF lines come back without them.
            while ((i = in.read()) != - 1) {
                if (useCache) {
                    bytesRead++;
                    // Passing len counts as end of stream. With len 10, the eleventh byte read
                    // sets bytesRead to 11 and stops with i = -1.
                    if (bytesRead > len) {
                        i = - 1;
                        break;
                    }
                }

                if (i == (int) delim) {
                    break;
                } else if (i == (int) '\r') {
                    if (delim == '\n') {
                        continue;
                    }
                }
                out.write(i);
            }
            b = out.toByteArray();

            // End reached: the stream is closed and replaced by the marker, and the bytes
            // collected so far are still returned as the final line.
            if (i == - 1) {
                out.close();
                in.close();
                streamCache.remove(res);
                streamCache.put(res, endOfStream);
            } else {
                out.close();

                // Saves the new position of a PAK entry so the next call resumes its length check.
                if (useCache) {
                    entry = (Object[]) streamCache.get(res);
                    entry[2] = new Integer(bytesRead);
                }
            }
            return (b);
        } catch (Exception e) {
            try {
                out.close();
                in.close();
            } catch (Exception ex) {
            }
            e.printStackTrace();
            streamCache.remove(res);
            throw new RuntimeException(new StringBuffer().append("Error reading from JAR/PAK: ").append(res).toString());
        }
    }

    /**
     * Replaces the store named key with a new one that holds src as its only record. A
     * RecordStoreException becomes a RuntimeException, and the store is closed either way.
     */
    public static final void saveRecord(String key, byte[] src) {
        RecordStore rs = null;

        try {
            deleteRecord(key);
            rs = RecordStore.openRecordStore(key, true);
            rs.addRecord(src, 0, src.length);
        } catch (RecordStoreException ex) {
            throw new RuntimeException(new StringBuffer().append("RecordStoreException: ").append(ex.getMessage()).toString());
        } finally {
            closeStore(rs);
        }
    }

    /**
     * A failure while closing is turned into a RuntimeException.
     */
    private static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e2) {
                throw new RuntimeException("Unable to close RecordStore");
            }
        }
    }

    /**
     * Returns null if no store named key exists. Otherwise it walks every record and keeps the
     * last one returned, which for stores written by saveRecord is the only record, then pauses
     * 100 ms before returning.
     */
    public static final byte[] readRecord(String key) {
        RecordStore rs = null;
        RecordEnumeration re = null;
        byte[] data = null;

        try {
            if (!recordStoreExists(key)) {
                return null;
            }
            rs = RecordStore.openRecordStore(key, false);
            re = rs.enumerateRecords(null, null, false);

            while (re.hasNextElement()) {
                data = re.nextRecord();
            }
            re.destroy();
            sleep(100);
            return (data);
        } catch (RecordStoreException ex) {
            throw new RuntimeException(new StringBuffer().append("Unable to read from RMS: ").append(key).toString());
        } finally {
            closeStore(rs);
        }
    }

    /**
     * Searches the store names one by one. listRecordStores gives null when the suite has no
     * stores, and any exception is printed and reported as false.
     */
    public static final boolean recordStoreExists(String key) {
        int i;

        try {
            String[] recordstores = RecordStore.listRecordStores();

            if (recordstores == null) {
                return (false);
            }
            for (i = 0; i < recordstores.length; i++) {
                if (recordstores[i].equals(key)) {
                    return (true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (false);
    }

    /**
     * Does nothing when the store is absent; deletion errors are printed, not thrown.
     */
    public static final void deleteRecord(String key) {
        if (!recordStoreExists(key)) {
            return;
        }
        try {
            RecordStore.deleteRecordStore(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rectangles are given by corner coordinates, and edges are inclusive, so rectangles that only
     * touch still overlap. The x ranges 0..10 and 10..20 give true because 10 > 10 is false.
     */
    public static final boolean rectsOverlap(int rect1x0, int rect1y0, int rect1x1, int rect1y1, int rect2x0, int rect2y0, int rect2x1, int rect2y1) {
        if ((rect2y1 < rect1y0) || (rect2y0 > rect1y1) || (rect2x1 < rect1x0) || (rect2x0 > rect1x1)) {
            return (false);
        } else {
            return (true);
        }
    }

    /**
     * Every field is trimmed, an empty field becomes a single space, and a trailing delimiter adds
     * nothing, so "a,,b," splits into "a", " ", "b".
     */
    public static final Vector splitString(String str, char delim) {
        Vector v = new Vector();
        int offset = 0;
        int iCount = str.indexOf(delim);

        while (iCount != - 1) {
            if ((iCount - offset) < 1) {
                v.addElement(" ");
            } else {
                v.addElement(str.substring(offset, iCount).trim());
            }
            offset = iCount + 1;
            iCount = str.indexOf(delim, iCount + 1);
        }

        if (offset != str.length()) {
            v.addElement(str.substring(offset, str.length()).trim());
        }
        return (v);
    }

    /**
     * Parses key: value lines read through readLine. Lines starting with % are skipped, and
     * section headers decide how later entries are handled. Entries before any header are
     * preloaded as images.
     */
    public static final void loadManifest(String manifest) {

        int state = 0;
        String line;
        String key;
        String val;
        byte[] b;

        while ((b = readLine(manifest, '\n')) != null) {
            line = new String(b);

            if (line.startsWith("%")) {
                continue;
            } else if (line.startsWith("IMAGES:") || line.startsWith("IMAGE_MAPPING:")) {
                if (WorldEntity.cachingEnabled) {
                    state = 1;
                } else {
                    state = 0;
                }
            } else if (line.startsWith("SOUNDS:")) {
                state = 2;
                if (soundManager == null) {
                    throw new NullPointerException("SoundManager has not been set.");
                }
            } else if (line.startsWith("FONTS:")) {
                state = 3;
            } else if (line.trim().equals("")) {
            } else {
                // An entry splits at its first colon, then its value splits at commas. So hero:
                // hero.png, 4, 2 registers hero with path hero.png, 4 columns and 2 rows, and
                // missing counts stay 1. A repeated key throws in putEntry. A sound entry needs a
                // resource and a MIME type.
                key = line.substring(0, line.indexOf(":")).trim();
                val = line.substring(line.indexOf(":") + 1).trim();
                Vector v = null;
                int frameColumns = 1;
                int frameRows = 1;
                v = splitString(val, ',');

                switch (state) {
                    case 0: {
                        if (v.size() > 1) {
                            frameColumns = Integer.parseInt((String) v.elementAt(1));
                            if (v.size() > 2) {
                                frameRows = Integer.parseInt((String) v.elementAt(2));
                            }
                        }
                        registerImage(key, (String) v.elementAt(0), frameColumns, frameRows, true);
                        break;
                    }

                    case 1: {
                        if (v.size() > 1) {
                            frameColumns = Integer.parseInt((String) v.elementAt(1));
                            if (v.size() > 2) {
                                frameRows = Integer.parseInt((String) v.elementAt(2));
                            }
                        }
                        registerImage(key, (String) v.elementAt(0), frameColumns, frameRows, false);
                        break;
                    }

                    case 2: {
                        loadSound(key, (String) v.elementAt(0), (String) v.elementAt(1));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Gathers the lines between a DATA:name line and an ENDDATA: line into textTable under name,
     * joined by '\n' with no trailing newline. Lines outside a block and lines starting with % are
     * ignored. A second DATA: before ENDDATA: throws, and a repeated name replaces the earlier
     * text.
     */
    public static final void loadTextFile(String file) {
        String line;
        String key = "";
        byte[] b;
        StringBuffer txt = null;
        boolean complete = true;
        int lines = 0;

        if (textTable == null) {
            textTable = new Hashtable();
        }

        while ((b = readLine(file, '\n')) != null) {
            line = new String(b);

            if (line.startsWith("%")) {
                continue;
            } else if (line.startsWith(dataMarker) == true) {
                if (!complete) {
                    throw new RuntimeException(new StringBuffer().append("END MARKER '").append(endMarker).append("' missing before ").append(line).toString());
                }
                txt = new StringBuffer();
                key = line.substring(line.indexOf(":") + 1).trim();
                lines = 0;
                complete = false;
            } else if (line.startsWith(endMarker) == true) {
                complete = true;
                textTable.put(key, txt.toString());
                txt = null;
            } else {
                if (txt != null) {
                    lines++;
                    if (lines > 1) {
                        txt.append('\n');
                    }
                    txt.append(line);
                }
            }
        }
    }

    /**
     * Fills the whole canvas with color, centres the world on each axis where the canvas is
     * larger, and clips to the world. A 240-wide canvas and a 176-wide world shift drawing right
     * by 32. The translation and clip stay set on graphics for the caller's later drawing.
     */
    public static final void fillBackground(Graphics graphics, int canvasWidth, int canvasHeight, int worldWidth, int worldHeight, int color) {

        graphics.setColor(color);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);

        if (canvasWidth > worldWidth) {
            graphics.translate((canvasWidth - worldWidth) / 2, 0);
        }

        if (canvasHeight > worldHeight) {
            graphics.translate(0, (canvasHeight - worldHeight) / 2);
        }
        graphics.setClip(0, 0, worldWidth, worldHeight);
    }

    /**
     * Returns null when no PAK table exists. An image found in no PAK makes findPakName throw.
     */
    public static final Image loadPakImage(String imageName) {
        String pakName;

        if (pakTable == null) {
            return (null);
        }
        pakName = findPakName(imageName);
        return (createImageFromPak(imageName, pakName));
    }

    /**
     * Returns the first PAK, in table enumeration order, whose offset map holds the absolute name;
     * if none does, it throws.
     */
    private static String findPakName(String imageName) {
        String pakName;

        if (imageName.charAt(0) != '/') {
            imageName = new StringBuffer().append('/').append(imageName).toString();
        }

        for (Enumeration keys = pakTable.keys(); keys.hasMoreElements();) {
            pakName = (String) keys.nextElement();
            Hashtable image2offset = (Hashtable) pakTable.get(pakName);

            if (image2offset.get(imageName) != null) {
                return (pakName);
            }
        }
        
        throw new RuntimeException(new StringBuffer().append("Cannot find PAK file for: '").append(imageName).append("'").toString());
    }

    /**
     * Decodes the entry bytes with Image.createImage; a null result from readPakBytes makes this
     * throw.
     */
    public static final Image createImageFromPak(String imageName, String pakName) {
        byte[] pixels = readPakBytes(imageName, pakName);
        Image img;

        img = javax.microedition.lcdui.Image.createImage(pixels, 0, pixels.length);
        return (img);
    }

    public static final byte[] readPakEntry(String entryName) {
        return (readPakBytes(entryName, findPakName(entryName)));
    }

    /**
     * Reads one entry: the header length, the header skip, the offset skip, then the 4-byte
     * big-endian entry length and that many bytes. read may return fewer bytes than asked, so the
     * loop runs until the length is filled or the stream ends. Errors print a message and return
     * null, and the stream is closed either way.
     */
    public static final byte[] readPakBytes(String entryName, String pakName) {
        InputStream in = null;
        byte[] pixels = null;
        int i;

        try {
            if (pakName.charAt(0) != '/') {
                pakName = new StringBuffer().append('/').append(pakName).toString();
            }

            if (entryName.charAt(0) != '/') {
                entryName = new StringBuffer().append('/').append(entryName).toString();
            }
            in = entryName.getClass().getResourceAsStream(pakName);
            // Skip the PAK header, then seek to the entry and read its length
            i = (in.read() & 0xFF) << 24;
            i |= (in.read() & 0xFF) << 16;
            i |= (in.read() & 0xFF) << 8;
            i |= (in.read() & 0xFF);
            in.skip(i);

            Hashtable filesInPak = (Hashtable) pakTable.get(pakName);
            Integer offset = (Integer) filesInPak.get(entryName);
            in.skip(offset.intValue());

            int b = (in.read() & 0xFF) << 24;
            b |= (in.read() & 0xFF) << 16;
            b |= (in.read() & 0xFF) << 8;
            b |= (in.read() & 0xFF);
            int length = b;
            int bytesRead = 0;
            pixels = new byte[length];

            do {
                i = in.read(pixels, bytesRead, length - bytesRead);
                bytesRead += i;
            } while (i != - 1 && bytesRead < length);
            return (pixels);
        } catch (Exception ioe) {
            System.out.println(new StringBuffer().append("Error reading '").append(entryName).append("' from PAK file '").append(pakName).append("'").toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
        }
        return (null);
    }
    /**
     * Maps a PAK resource path to a Hashtable from entry path to Integer offset. While it is null,
     * loadPakImage returns null and the other PAK readers fail.
     */
    private static Hashtable pakTable = null;
}
