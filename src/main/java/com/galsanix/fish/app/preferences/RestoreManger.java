/*
 * Persists a small key-value store as one AES-encrypted file in a folder on external storage.
 * Records are id=value text joined by semicolons: loadAllItems decrypts and splits the file,
 * loadItemByName searches it, and addItem rebuilds the whole text and rewrites it through
 * saveRestoreFile. Every call reopens the file, so only the path and key string persist between
 * calls, and failures show up as a null result or an unchanged file.
 */
package com.galsanix.fish.app.preferences;

import android.content.Context;
import android.os.Environment;

import com.galsanix.fish.purchase.Consts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 内部データ保存/復旧用のクラス
 * 
 */
public class RestoreManger {
    public static final String RESTORE_DEFAULT_FILENAME = "restore";
    public static final String RESTORE_FIRST_START  = "first_start";
    public static final String RESTORE_FREE_POPUP   = "free_popup";

    private static final String EXT_MEM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String RESTORE_FOLDER_PATH = EXT_MEM_PATH+"/"+"marine_aqua";
    private static final String SEPERATOR = ";";
    
    private File mFile;
    private String mKey128;
    private String DEFAULT_ALGORITHM = "AES";

    /**
     * The folder is created if missing, a null filename takes the default name, and the free build
     * appends a suffix so its data lives in a separate file.
     */
    public RestoreManger(Context context, String key, String filename) {
        // make backup folder in external memory
        File backupDir = new File(RESTORE_FOLDER_PATH);
        if(!backupDir.isDirectory()) backupDir.mkdir();

        if(filename == null) {
            filename = RESTORE_DEFAULT_FILENAME;
        }
        if(Consts.IS_FREE_VERSION) {
            filename = filename + "_limited";
        }
        mFile = new File(RESTORE_FOLDER_PATH+"/"+filename);

        // set 128bit AES key
        if(key == null) mKey128 = "marine_aquarium_"; else mKey128 = key;
    }

    /**
     * Fits the key string to exactly 16 characters by truncating longer keys or padding shorter
     * ones with a fixed character, e.g. a 10-character key gets 6 padding characters. Bytes come
     * from the platform default charset, so non-ASCII characters can push the result past 16
     * bytes; cipher init then fails and the callers return null.
     */
    private byte[] getAES128Key() {
        StringBuilder resKey = new StringBuilder(16);
        if(mKey128.length() > 16) {
            resKey.append(mKey128.substring(0,16));
        } else {
            resKey.append(mKey128.substring(0,mKey128.length()));
            for(int i = mKey128.length(); i < 16; i++)
                resKey.append("v");
        }
        return resKey.toString().getBytes();
    }

    /**
     * Returns null on any cipher failure instead of throwing, and saveRestoreFile then writes
     * nothing.
     */
    private byte[] EncryptData(byte[] source) {
        byte[] endcoded = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(getAES128Key(),DEFAULT_ALGORITHM);
            Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            endcoded = cipher.doFinal(source);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return endcoded;
    }

    /**
     * Uses the same key derivation and transformation as EncryptData, so a file only decrypts with
     * the same key string; a wrong key or corrupt data ends in a caught exception and null.
     */
    private byte[] DecryptData(byte[] encoded) {
        byte[] decoded = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(getAES128Key(),DEFAULT_ALGORITHM);
            Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            decoded = cipher.doFinal(encoded);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    public void saveRestoreFile(byte[] rawData) {
        try {
            byte[] encoded = EncryptData(rawData);
            if(encoded == null) return;
            FileOutputStream fIs = new FileOutputStream(mFile);
            fIs.write(encoded);
            fIs.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] loadRestoreFile() {
        byte[] decoded = null;
        try {
            FileInputStream fIs = new FileInputStream(mFile);
            // The file is read in a single read call sized by available(); a missing file gives
            // null.
            byte[] readData = new byte[fIs.available()];
            fIs.read(readData);
            decoded = DecryptData(readData);
            fIs.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    public String loadItemByName(String name) {
        String[] items = loadAllItems();
        String value = null;
        if(items == null) return value;
        
        for(String item : items) {
            // Names match by substring, so the first record merely containing name wins; the value
            // is the text between the first and second '=', e.g. "count=5" yields "5".
            if(item.contains(name)) {
                String[] data = item.split("=");
                if(data != null && data.length > 1) {
                    value = data[1];
                    break;
                }
            }
        }
        return value;
    }
    
    public String[] loadAllItems() {
        String[] items = null;
        byte[] restored = loadRestoreFile();
        if(restored != null && restored.length > 0) {
            // String.split drops trailing empty strings, so a trailing semicolon adds no empty
            // record.
            items = new String(restored).split(SEPERATOR);
        }
        return items;
    }
    
    public void addItem(String newItemId, String newValue, boolean update) {
        String[] items = loadAllItems();
        boolean bUpdated = false;
        StringBuilder newRecord = new StringBuilder(1024);
        if(items != null) {
            // Without update, any existing record containing the id leaves the file untouched, so
            // the first stored value is kept.
            if(!update) {
                for(String itemId : items) {
                    if(itemId.contains(newItemId)) {
                        return;
                    }
                }
            } else {
                for(int i = 0; i < items.length; i++) {
                    String temp = items[i];
                    if(temp.contains(newItemId)) {
                        // With update, only the first record containing the id is replaced.
                        items[i] = new String(newItemId + "=" + newValue);
                        bUpdated = true;
                        break;
                    }
                }
            }
            for(String itemId : items) {
                newRecord.append(itemId + SEPERATOR);
            }
        }
        
        // New ids are appended last without a trailing separator, e.g. existing "a=1" plus b and 2
        // gives "a=1;b=2", while an in-place update leaves a trailing semicolon that loadAllItems
        // ignores.
        if(!bUpdated) {
            newRecord.append(new String(newItemId + "=" + newValue));
        }
        saveRestoreFile(newRecord.toString().getBytes());
    }
}
