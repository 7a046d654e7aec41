/*
 * An immutable pair that holds a participant and a speaking flag, both fixed when the object is
 * built.
 */
package com.telvilix.mhapp.conference.model;

import com.telvilix.mhsdk.conf.IMHParticipant;

public class MHStreamPptOrNot {
    private boolean speaking;
    private IMHParticipant participant;

    public MHStreamPptOrNot(IMHParticipant participant, boolean speaking){
        this.speaking = speaking;
        this.participant = participant;
    }

    public boolean isSpeaking(){
        return this.speaking;
    }

    public IMHParticipant getParticipant(){
        return this.participant;
    }
}
