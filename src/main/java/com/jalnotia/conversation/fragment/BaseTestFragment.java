/*
 * Base fragment whose helpers forward sound requests to the OnClickTestPhrase listener supplied
 * through setOnClickPhrase: the two feedback clips go to playSoundAsset, other files go to
 * playSoundSd, and each helper does nothing while no listener is set.
 */
package com.jalnotia.conversation.fragment;

import android.app.Fragment;

import com.jalnotia.conversation.interfaceobject.OnClickTestPhrase;

public class BaseTestFragment extends Fragment{
    /**
     * Public and set by the host; it stays null until then.
     */
    public OnClickTestPhrase onClickPhrase;

    public void setOnClickPhrase(OnClickTestPhrase onClickPhrase) {
        this.onClickPhrase = onClickPhrase;
    }

    protected void playincorrect() {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundAsset("incorrect.mp3");
        }
    }

    protected void playCorrect() {
        if (onClickPhrase != null) {
            onClickPhrase.playSoundAsset("correct.mp3");
        }
    }

    protected void playSound(String uriFileMp3)
    {
        if(onClickPhrase != null)
        {
            onClickPhrase.playSoundSd(uriFileMp3);
        }
    }

    protected void playSound()
    {
        if(onClickPhrase != null)
        {
            onClickPhrase.playSoundSd("");
        }
    }
}
