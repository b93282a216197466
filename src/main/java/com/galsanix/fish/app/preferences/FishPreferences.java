/*
 * Parses a per-fish description text asset into six display fields (name, Latin, location, adult
 * length, diet, artist) and exposes them through getters. The constructor loads the label strings
 * that mark each section and maps the caller's language text to a localized asset folder. It falls
 * back to the English folder when the file is missing, then feeds every line to makeDescription.
 * makeDescription tracks which section the reader is in and appends each line's text to the
 * matching field, so parsing is finished when the constructor returns and the getters only read
 * the result.
 */
package com.galsanix.fish.app.preferences;

import android.content.Context;
import android.content.res.AssetManager;

import com.galsanix.fish.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 魚の図鑑で表示する定義ファイルを読み込み
 * 
 */
public class FishPreferences{
    /* データ部分 */
    private String mName = "";
    private String mLatin = "";
    private String mLocation = "";
    private String mAdultLength = "";
    private String mDiet = "";
    private String mArtist = "";

    /* separator position */
    private static final int SEPARATOR_INDEX_NAME = 0;
    private static final int SEPARATOR_INDEX_LATIN = 1;
    private static final int SEPARATOR_INDEX_LOCATION = 2;
    private static final int SEPARATOR_INDEX_LENGTH = 3;
    private static final int SEPARATOR_INDEX_DIET = 4;
    private static final int SEPARATOR_INDEX_ARTIST = 5;
    private static final int SEPARATOR_INDEX_TOTAL  = 6;
    private static final int SEPARATOR_INDEX_NULL = -1;
    /**
     * Label strings indexed by the SEPARATOR_INDEX constants; getDisplayKindFromUTF8 scans them in
     * index order, so when a line contains several labels the lowest index wins.
     */
    private String[] SEPARATOR;

    private int FILE_TYPE_RTF = 0;
    private int FILE_TYPE_UTF8  = 1;

    public FishPreferences(Context context, String fishName, String language)
    {
        AssetManager am = context.getAssets();
        SEPARATOR = new String[SEPARATOR_INDEX_TOTAL];
        SEPARATOR[SEPARATOR_INDEX_NAME] = context.getString(R.string.fish_detail_scientific_name);
        SEPARATOR[SEPARATOR_INDEX_LATIN] = context.getString(R.string.fish_detail_classification);
        SEPARATOR[SEPARATOR_INDEX_LOCATION] = context.getString(R.string.fish_detail_location);
        SEPARATOR[SEPARATOR_INDEX_LENGTH] = context.getString(R.string.fish_detail_length);
        SEPARATOR[SEPARATOR_INDEX_DIET] = context.getString(R.string.fish_detail_food);
        SEPARATOR[SEPARATOR_INDEX_ARTIST] = context.getString(R.string.fish_detail_artist);

        // 言語名を設定
        String lang = null;
        // language is compared as a prefix of each locale's language name as rendered in the
        // device's current display locale, so it must be written in that display language;
        // anything unmatched uses the English folder.
        if (Locale.JAPAN.getDisplayLanguage().startsWith(language)) {
            lang = "Japanese";
        }
        else
        if (Locale.GERMAN.getDisplayLanguage().startsWith(language)) {
            lang = "German";
        }
        else
        if (Locale.KOREAN.getDisplayLanguage().startsWith(language)) {
            lang = "Korean";
        }
        else
        if (new Locale("pt").getDisplayLanguage().startsWith(language)) {
            lang = "Portuguese";
        }
        else
        if (new Locale("es").getDisplayLanguage().startsWith(language)) {
            lang = "Spanish";
        }
        else
        {
            lang = "English";
        }

        // 該当言語が無い場合は、英語を読み込む
        String filePath = lang+".lproj/"+fishName+" XDsc.txt";
        int fileType = FILE_TYPE_UTF8;

        InputStream is = null;
        try {
            // Opening and closing the asset only probes for existence; a missing file for the
            // chosen language raises IOException and switches the path to the English folder,
            // while a failure of the second open below is only logged.
            am.open(filePath).close();
        } catch (IOException e) {
            lang = "English";
            filePath = lang+".lproj/"+fishName+" XDsc.txt";
        }

        try {
            // 該当の言語あるいは英語のファイルを読み込む
            is = am.open(filePath);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;

            // currDesc starts at SEPARATOR_INDEX_NULL, so lines before the first recognised label
            // are dropped.
            int currDesc = -1;
            while (true) {
                line = br.readLine();
                // The null line at end of input is also passed in; makeDescription returns
                // unchanged for it and the loop then stops.
                currDesc = makeDescription(line, currDesc, fileType);
                if(line == null) {
                    break;
                }
            }

            br.close();
            is.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }


    /* 行に含まれる区切り文字から項目の種類を判定する */
    private int getDisplayKindFromUTF8(String src, int currDesc)
    {
        // With no label in the line the previous section is kept, so continuation lines belong to
        // the last labelled section; empty or null lines never change the section.
        int result = currDesc;
        if(src == null || (src != null && src.length() == 0)) return result;
        for(int i = 0; i < SEPARATOR.length; i++) {
            if(src.contains(SEPARATOR[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    private String getDisplayTextFromUTF8(String src, int desc)
    {
        String result = null;
        if(src == null || (src != null && src.length()==0) || desc == SEPARATOR_INDEX_NULL) return result;
        String category = SEPARATOR[desc];
        // The value begins one character past the label, skipping a single delimiter, and then one
        // more space or tab is skipped; e.g. label "L" and line "L: abc" give 0+1+1 = 2, the space
        // there is skipped, and the result is "abc". A line without the label is a continuation
        // and is taken from index 0.
        int afterCategory = src.indexOf(category)+category.length() + 1;
        int valueStart = 0;
        if(src.contains(category)) valueStart = afterCategory;
        if(valueStart < src.length() && (src.charAt(valueStart) == ' ' || src.charAt(valueStart) == '\t')) {
        	valueStart++;
        }
        // A line holding only the label and its delimiter yields null, which makeDescription
        // ignores.
        if(valueStart < src.length()) result = src.substring(valueStart, src.length());
        return result;
    }

    /**
     * Returns the text after the first run of spaces, or from index 0 when the line begins with a
     * tab, and drops the line's last character; returns null when a non-tab line has no space.
     */
    private String getDisplayTextFromRtf(String src)
    {
        int startIdx = 0;
        if(src.charAt(0) == '\t') {
        } else {
            startIdx = src.indexOf(' ');
        }
        if(startIdx == -1) return null;
        for(; src.charAt(startIdx) == ' '; startIdx++) {}

        return src.substring(startIdx, src.length() - 1);
    }

    /**
     * Handles one line and returns the section index the caller must pass back for the next line.
     * In the RTF format a label line only switches section and adds no text; in the UTF-8 format
     * the text after the label on the same line is kept.
     */
    private int makeDescription(String line, int currDesc, int fileType) {
        if(line == null || line.equals("")) return currDesc;
        String addText = null;

        if(fileType == FILE_TYPE_RTF) {
            if (line.contains(SEPARATOR[SEPARATOR_INDEX_NAME])) {
                currDesc = SEPARATOR_INDEX_NAME;
                return currDesc;
            }
            else if (line.contains(SEPARATOR[SEPARATOR_INDEX_LATIN])) {
                currDesc = SEPARATOR_INDEX_LATIN;
                return currDesc;
            }
            else if (line.contains(SEPARATOR[SEPARATOR_INDEX_LOCATION])) {
                currDesc = SEPARATOR_INDEX_LOCATION;
                return currDesc;
            }
            else if (line.contains(SEPARATOR[SEPARATOR_INDEX_LENGTH])) {
                currDesc = SEPARATOR_INDEX_LENGTH;
                return currDesc;
            }
            else if (line.contains(SEPARATOR[SEPARATOR_INDEX_DIET])) {
                currDesc = SEPARATOR_INDEX_DIET;
                return currDesc;
            }
            else if (line.contains(SEPARATOR[SEPARATOR_INDEX_ARTIST])) {
                currDesc = SEPARATOR_INDEX_ARTIST;
                return currDesc;
            }
            addText = getDisplayTextFromRtf(line);
        } else {
            currDesc = getDisplayKindFromUTF8(line, currDesc);
            addText = getDisplayTextFromUTF8(line, currDesc);
        }
        if(addText == null || currDesc == SEPARATOR_INDEX_NULL) return currDesc;

        // Text is appended with no separator, so continuation lines join directly onto the earlier
        // text of the same field.
        switch (currDesc) {
            case SEPARATOR_INDEX_NAME:
                mName += addText;
                break;

            case SEPARATOR_INDEX_LATIN:
                mLatin += addText;
                break;

            case SEPARATOR_INDEX_LOCATION:
                mLocation += addText;
                break;

            case SEPARATOR_INDEX_LENGTH:
                mAdultLength += addText;
                break;

            case SEPARATOR_INDEX_DIET:
                mDiet += addText;
                break;

            case SEPARATOR_INDEX_ARTIST:
                mArtist += addText;
                break;
        }
        return currDesc;
    }

    /**
     * Getters return the accumulated text, or the empty string for a section the file never
     * supplied.
     */
    public String getName() { return mName; }
    public String getLatin() { return mLatin; }
    public String getLocation() { return mLocation; }
    public String getAdultLength() { return mAdultLength; }
    public String getDiet() { return mDiet; }
    public String getArtist() { return mArtist; }
}
