/*
 * Audio stream that can be watched through its parent class. It creates one MHQosAudio status
 * object for itself on first request and returns that same instance afterwards. getQosStatus
 * forwards to getQosStatus_2, and the stream reports no attached participant.
 */
package com.telvilix.mhsdk.conf;

@SuppressWarnings("deprecation")
class AudioStream  extends MHWatch4AudioStream.WatchableAudioStream
        implements IMHAudioStream {

    private MHQosAudio mQosAudio;

    @Override
    public IMHQosStatusAudio getQosStatus() {
        return getQosStatus_2();
    }


    //////////////////////////////////////////////////////////////
    //                public methods                            //
    //////////////////////////////////////////////////////////////

    @Override
    public IMHParticipant getMemberAttachTo() {
        return null;
    }

    @Override
    public MHQosAudio getQosStatus_2() {
        if (mQosAudio == null) {
            mQosAudio = new MHQosAudio(this);
        }
        return mQosAudio;
    }

}
