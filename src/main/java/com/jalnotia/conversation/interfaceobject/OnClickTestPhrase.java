/*
 * Callback contract for playing audio by list position, relative path, or asset path.
 */
package com.jalnotia.conversation.interfaceobject;

public interface OnClickTestPhrase {
    void playSoundSd(int pos);

    void playSoundSd(String relativePath);

    void playSoundAsset(String relativePath);
}
