/*
 * Keeps a semicolon-separated list of purchased item IDs in one file on external storage,
 * encrypted with AES under a key built from the user ID passed to the constructor. Every public
 * method reads through loadRestoreFile, which decrypts the whole file, and writes through
 * saveRestoreFile, which encrypts and overwrites it. restoreAllItems replays the list into
 * PurchaseDatabase. Failures are printed and swallowed, so callers only ever see null data or an
 * unchanged file.
 */
package com.galsanix.fish.purchase;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 購入したアイテムIDを外部ストレージに暗号化して保存し、復元に使う
 * 1.そっと保存（暗号化）
 * 2.展開（復号）してチェック
 * 3.そっと消去（暗号化）
 * 4.そっと追加（暗号化）
 */

public class TapjoyPurchaseRestore {
	private final static String SEPERATOR = ";";
	private final static String EXT_MEM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final static String RESTORE_FOLDER = "marine_aqua";
	private final static String RESTORE_FILE = "usage.txt";
	private final static String RESTORE_FOLDER_PATH = EXT_MEM_PATH+"/"+RESTORE_FOLDER;
	private final static String RESTORE_FILE_PATH = RESTORE_FOLDER_PATH+"/"+RESTORE_FILE;
	private File mFile;
	private String DEFAULT_ALGORITHM = "AES";
	private String mUserId;
	private Context mContext;
	
	public TapjoyPurchaseRestore(Context c, String userId) {
		File folder = new File(TapjoyPurchaseRestore.RESTORE_FOLDER_PATH);
		if(folder.isDirectory() == false) {
			// mkdir creates only the last folder level; if it fails, the failure surfaces later as
			// a caught FileNotFoundException.
			folder.mkdir();
		}

		mFile = new File(TapjoyPurchaseRestore.RESTORE_FILE_PATH);
		mUserId = userId;
		mContext = c;
	}

	/**
	 * AES暗号化用の16byteの値を作成（使用しないインデックス部分はvを書き込む）
	 */
	private byte[] getAES128Key() {
		final int KEY_MAX = 16;
		StringBuilder bytes = new StringBuilder(KEY_MAX);
		// Longer IDs are cut to 16 characters and shorter ones are padded with "v", so "abc" gives
		// "abc" plus 13 "v". Two IDs with the same first 16 characters give the same key.
		if (mUserId.length() > KEY_MAX)
			bytes.append(mUserId.substring(0, KEY_MAX));
		else {
			bytes.append(mUserId.substring(0, mUserId.length()));
			for (int i = mUserId.length(); i < KEY_MAX; i++) {
				bytes.append("v");
			}
		}
		// getBytes uses the platform charset, so non-ASCII characters can give more than 16 bytes.
		// init then throws InvalidKeyException, and encryption and decryption both return null.
		return bytes.toString().getBytes();
	}

	/**
	 * データをユーザーIDから作成したAES128の鍵で暗号化
	 */
	private byte[] EncryptData(byte[] data) {
		byte[] encodedData = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(getAES128Key(), DEFAULT_ALGORITHM);
			
			Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encodedData = cipher.doFinal(data);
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
		return encodedData;
	}
	
	/**
	 * ユーザーIDから生成した鍵でAESのデータを復号
	 */
	private byte[] DecryptData(byte[] aesData) {
		byte[] decodedData = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(getAES128Key(), DEFAULT_ALGORITHM);
			
			Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			// Data written under another user ID's key either fails here, giving null, or decodes
			// to meaningless bytes.
			decodedData = cipher.doFinal(aesData);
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
		return decodedData;
	}
	
	/**
	 * データを暗号化してからセーブ
	 */
	public void saveRestoreFile(byte[] data) {
		try {
			byte[] encodedData = EncryptData(data);
			// A null result leaves the existing file as it was.
			if (encodedData != null) {
				FileOutputStream fOs = new FileOutputStream(mFile);
				fOs.write(encodedData);
				fOs.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 蓄積したデータをロードして復号
	 */
	public byte[] loadRestoreFile() {
		byte[] decodedData = null;
		try {
			FileInputStream fIs = new FileInputStream(mFile);
			// The buffer is sized by available() and filled by a single read, which is taken as
			// the whole file.
			byte[] newData = new byte[fIs.available()];
			fIs.read(newData);
			decodedData = DecryptData(newData);
			fIs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return decodedData;
	}
	
	/**
	 * アイテムを購入した
	 */
	public void purchasedItem(String addId) {
		// If the file is missing or cannot be decrypted, data is null and the file is rewritten
		// with addId alone.
		byte[] data = loadRestoreFile();
		
		StringBuilder builder = new StringBuilder(1024);
		
		if (data != null) {
			if (data.length > 0) {
				String result = new String(data);
				String[] arr = result.split(SEPERATOR);
				for (String id : arr) {
					// Existing IDs keep their separators and addId is added last without one, so
					// "a;b" plus "c" saves "a;b;c". IDs that are already present are not checked
					// for, so duplicates are stored.
					builder.append(id + SEPERATOR);
				}
			}
		}
		builder.append(addId);
		
		saveRestoreFile(builder.toString().getBytes());
	}
	
	/**
	 * アイテムを削除した
	 */
	public void removedItem(String removeId) {
		byte[] data = loadRestoreFile();
		
		StringBuilder builder = new StringBuilder(1024);
		
		if (data != null) {
			if (data.length > 0) {
				String result = new String(data);
				String[] arr = result.split(SEPERATOR);
				for (String id : arr) {
					// Every copy of removeId is dropped and each kept ID gets a trailing
					// separator, so removing "b" from "a;b;c" saves "a;c;". split ignores the
					// trailing empty piece on the next read.
					if (id.equals(removeId) == false)
						builder.append(id + SEPERATOR);
				}
				saveRestoreFile(builder.toString().getBytes());
			}
		}
	}
	
	public void restoreAllItems() {
		byte[] data = loadRestoreFile();
		
		if (data != null) {
			if (data.length > 0) {
				String result = new String(data);
				String[] arr = result.split(SEPERATOR);
				
				Calendar calendar = Calendar.getInstance();
				long purchasedTime = calendar.getTimeInMillis();

				PurchaseDatabase db = new PurchaseDatabase(mContext);
				for (String id : arr) {
			        Cursor c = db.queryByItemId(id);
			        // -2 means no row was found. Any row returned replaces it with column 5, so
			        // only IDs absent from the database are inserted as purchased at the current
			        // time.
			        int tmpState = -2;
			        if (c != null) {
			            if (c.getCount() > 0) {
			                c.moveToFirst();
			                tmpState = c.getInt(5);
			            }
			            c.close();
			        }
			        
			        // DBに記録がないアイテムだけ購入済みとして登録
			        if (tmpState == -2) {
				    	db.updatePurchase("TAPJOY_" + id, id, Consts.PurchaseState.PURCHASED, purchasedTime, null, 0);
				    }
				}
				// The "synceddb" entry is written once per call, and only when the file decrypted
				// to a non-empty list.
				db.updatePurchase("synceddb", "synceddb", Consts.PurchaseState.PURCHASED, 0L, null, 0);
				db.close();
			}
		}
	}
}
