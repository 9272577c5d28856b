/*
 * Carries one row of content through the app as a mutable bean, passed between screens as a
 * Serializable intent extra, so every field must stay serializable. Beyond plain accessors it
 * derives three values: an accent-free copy of the translation for search, the shared phrase audio
 * folder, and an image-loader URI for a category's drawable.
 */
package com.jalnotia.conversation.entry;

import android.content.Context;

import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.Util;

import java.io.File;
import java.io.Serializable;
import java.text.Normalizer;

/**
 * A category, phrase or video row. Phrases keep their English text under setEnglish/getEnglish;
 * categories and videos keep theirs under setTitle/getTitle.
 */
public class GeneralEntry implements Serializable {
    private int id;
    private int type;
    private String title;
    private String english;
    /**
     * Never null: it starts empty and the setter turns null into an empty string, so getVi_ can
     * normalize it without a check.
     */
    private String translate = "";
    private String person;
    private String mp3;
    private String image;
    private String urlAudio;
    private String videoId;
    private int star;
    private int score;
    private int positionPassed;
    private boolean remind;
    private boolean passed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate == null ? "" : translate;
    }

    /**
     * The translation without diacritics, so a Vietnamese search typed without accents matches.
     */
    public String getVi_() {
        // NFD splits accented letters into a base letter plus combining marks, which the \p{M}
        // pattern removes; đ has no decomposition, so it is replaced by hand, e.g. "Đường" becomes
        // "Duong".
        return Normalizer.normalize(translate, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D');
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrlAudio() {
        return urlAudio;
    }

    public void setUrlAudio(String urlAudio) {
        this.urlAudio = urlAudio;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPositionPassed() {
        return positionPassed;
    }

    public void setPositionPassed(int positionPassed) {
        this.positionPassed = positionPassed;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public boolean isPassed() {
        return passed;
    }

    /**
     * LearnActivity sets this before saving the category bookmark.
     */
    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    /**
     * One audio folder holds every phrase's files (their names are unique by phrase id), so a
     * category downloads into the same folder its phrases play from.
     */
    public String getSdcardAudioFolder() {
        // The result doesn't depend on the entry; TestActivity puts Def.SDCARD_FOLDER in front of
        // it to find the cached file.
        return Def.SDCARD_AUDIO_FOLDER + File.separator + Def.SDCARD_AUDIO_COMMUNICATE_FOLDER;
    }

    public String getImgUrlCategory(Context context) {
        return "drawable://" + Util.getImageId(context, "ic_category_" + id);
    }
}
