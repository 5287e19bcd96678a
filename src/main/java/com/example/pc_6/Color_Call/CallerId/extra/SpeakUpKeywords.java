/*
 * ORMLite maps this class to the SpeakUpKeywords table. Each row holds a title and a words string
 * grouped under an indexed tag that may be null, with a database-generated id and plain getters
 * and setters.
 */
package com.example.pc_6.Color_Call.CallerId.extra;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SpeakUpKeywords")

public class SpeakUpKeywords {
    /**
     * ORMLite fills this in on insert, so a value set beforehand is not what gets stored.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int keywordsId;
    /**
     * The index speeds up queries that filter rows by tag.
     */
    @DatabaseField(canBeNull = true, index = true, columnName = "tag")
    public String tag;
    @DatabaseField(columnName = "title")
    public String title;
    @DatabaseField(columnName = "words")
    public String words;

    public int getKeywordsId() {
        return keywordsId;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getWords() {
        return words;
    }

    public void setKeywordsId(int keywordsId) {
        this.keywordsId = keywordsId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
