/*
 * Flat file store in one directory, where each string key maps to a file named by the lowercase
 * hex MD5 of that key, so any string becomes a fixed 32-character filename. The constructor
 * creates the directory up front, and the write methods call createDirectory again before each
 * write. Read and delete methods return 0, null or false when the key is null or its file is
 * missing. The bulk deletes work on raw directory entries rather than keys: one clears everything,
 * and the other clears only entries older than a given age.
 */
package com.jalrazo.android.aaamaps.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class FileManager {

    public static final String TAG = "FileManager";
    public static final String ROOTDIR = "/Android/data/";
    /**
     * Directory that every key is resolved under; it is fixed at construction.
     */
    private String dirPath = null;

    /**
     * Throws IOException when the directory neither exists nor can be created, so a constructed
     * instance starts with its directory in place.
     */
    public FileManager(String dirPath) throws IOException {
        this.dirPath = dirPath;
        if(!createDirectory()) {
            throw new IOException();
        }
    }

    /**
     * The result of mkdirs is ignored and existence is checked again, so a directory created at
     * the same moment by another caller still counts as success.
     */
    private boolean createDirectory() {
        File file = new File(this.dirPath);
        if(!file.exists()) {
            file.mkdirs();
            return file.exists();
        } else {
            return file.exists();
        }
    }

    /**
     * Counts every entry in the directory, including subdirectories and files not written through
     * this class; returns 0 when the directory is gone.
     */
    public int getCount() {
        File file = new File(this.dirPath);
        if(file.exists()) {
            return file.list().length;
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 both for a null key and when nothing is stored, so an empty stored file and a
     * missing one look the same.
     */
    public long getSize(final String path) {
        if(path==null) {
            return 0;
        }
        File file = new File(this.dirPath + "/" + this.getMD5ObfuscatedFilename(path));
        if(file.exists()) {
            return file.length();
        }
        return 0;
    }

    public String getFilePath(final String path) {
        if(path==null) {
            return null;
        }
        File file = new File(this.dirPath + "/" + this.getMD5ObfuscatedFilename(path));
        if(file.exists()) {
            return file.getPath();
        }
        return null;
    }

    /**
     * Reads the stored file into one array sized by its length. An IOException is printed and
     * becomes null, the same result as a missing file.
     */
    public byte[] getData(final String path) {
        if(path==null) {
            return null;
        }
        File file = new File(this.dirPath + "/" + this.getMD5ObfuscatedFilename(path));
        if(file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buf = new byte[(int) file.length()];
                fis.read(buf, 0, (int) file.length());
                fis.close();
                return buf;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same read as getData, then Base64 DEFAULT encoding, which pads and wraps lines, so the
     * result can contain newlines.
     */
    public String getBase64Data(final String path) {
        if(path==null) {
            return null;
        }
        File file = new File(this.dirPath + "/" + this.getMD5ObfuscatedFilename(path));
        if(file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buf = new byte[(int) file.length()];
                fis.read(buf, 0, (int) file.length());
                fis.close();
                String base64 = Base64.encodeToString(buf, Base64.DEFAULT);
                return base64;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Opens the file for this key in append mode, creating it if absent. Returns true only when
     * every chunk was written and the stream closed without an exception.
     */
    public boolean appendFile(byte[] data, final String path) {
        if(path==null||data==null) {
            return false;
        }
        this.createDirectory();
        File file = new File(this.dirPath + "/" + this.getMD5ObfuscatedFilename(path));
        try {
            FileOutputStream fos = new FileOutputStream(file, true);
            // Writes in chunks of at most 1024 bytes; for example, 2500 bytes go out as 1024, 1024
            // and 452. An empty array writes nothing but still creates the file.
            for(int start=0; start < data.length; start += 1024) {
                fos.write(data, start, ((data.length - start) > 1024) ? 1024 : data.length - start);
            }
            fos.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as appendFile except that the stream truncates any existing file first, so the key ends
     * up holding exactly this data.
     */
    public boolean putFile(byte[] data, final String path) {
        if(path==null||data==null) {
            return false;
        }
        this.createDirectory();
        File file = new File(this.dirPath + "/" + this.getMD5ObfuscatedFilename(path));
        try {
            FileOutputStream fos = new FileOutputStream(file);
            for(int start=0; start < data.length; start += 1024) {
                fos.write(data, start, ((data.length - start) > 1024) ? 1024 : data.length - start);
            }
            fos.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean putBase64File(byte[] base64Data, final String path) {
        if(path==null||base64Data==null) {
            return false;
        }
        this.createDirectory();

        // Input is decoded with the NO_PADDING flag before writing; Base64.decode throws
        // IllegalArgumentException on bad input, and that exception is not caught here.
        byte[] data = Base64.decode(base64Data, Base64.NO_PADDING);
        File file = new File(this.dirPath + "/" + this.getMD5ObfuscatedFilename(path));
        try {
            FileOutputStream fos = new FileOutputStream(file);
            for(int start=0; start < data.length; start += 1024) {
                fos.write(data, start, ((data.length - start) > 1024) ? 1024 : data.length - start);
            }
            fos.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when the key is null, nothing is stored, or File.delete fails.
     */
    public boolean deleteFile(final String path) {
        if(path==null) {
            return false;
        }
        File file = new File(this.dirPath + "/" + this.getMD5ObfuscatedFilename(path));
        if(file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Unlike deleteFile, takes a literal filesystem path, such as one returned by getFilePath, and
     * neither hashes it nor limits it to this directory.
     */
    public boolean deleteFilePath(final String path) {
        if(path==null) {
            return false;
        }
        File file = new File(path);
        if(file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes each directory entry by name. Returns true only if the directory is empty
     * afterwards, so a subdirectory that cannot be deleted makes the result false.
     */
    public boolean deleteAll() {
        if(this.dirPath == null) {
            return false;
        }
        File file = new File(this.dirPath);
        if(!file.exists()) {
            return false;
        }
        String[] files = file.list();
        if(files.length>0) {
            for(String fileFileStored : files) {
                if(fileFileStored!=null) {
                    File fileToDelete = new File(this.dirPath + "/" + fileFileStored);
                    fileToDelete.delete();
                }
            }
        }
        return (file.list().length==0);
    }

    public boolean deleteAll(final int seconds) {
        // Multiplying by 1000L widens to long first, so large ages in seconds do not overflow int.
        long millis = seconds*1000L;
        if(this.dirPath == null) {
            return false;
        }
        File file = new File(this.dirPath);
        if(!file.exists()) {
            return false;
        }
        long timeNow = System.currentTimeMillis();
        String[] files = file.list();
        if(files.length>0) {
            for(String fileFileStored : files) {
                if(fileFileStored!=null) {
                    File fileToDelete = new File(this.dirPath + "/" + fileFileStored);
                    long lastModified = fileToDelete.lastModified();
                    // Deletes entries last modified more than the given age ago; for example,
                    // seconds=3600 removes files untouched for over an hour. File.lastModified
                    // returns 0 on error, which makes such an entry count as old.
                    if ((timeNow - lastModified) > millis) {
                        fileToDelete.delete();
                    }
                }
            }
        }
        // True only when nothing remains, so keeping any recent file gives false even though the
        // pruning ran.
        return (file.list().length==0);
    }

    /**
     * Hex-encodes the 16-byte MD5 of the key's bytes in the platform default charset, high nibble
     * first, giving 32 lowercase characters; for example, byte 0x3A becomes "3a". Returns null if
     * MD5 is unavailable.
     */
    private String getMD5ObfuscatedFilename(final String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(path.getBytes());
            byte[] hash = digest.digest();

            int len = hash.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for(int i=0; i < len; i++) {
                sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Random version-4 UUID string, independent of the directory and stored files.
     */
    public String getRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
