/*
 * Callback contract for a phrase list: play or speak the phrase at a position.
 */
package com.jalnotia.conversation.interfaceobject;

public interface OnClickPhrase {
    void playSoundPhrase(int pos);

    void startSpeaking(int pos);
}
