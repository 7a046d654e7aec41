package com.telvilix.mhsdk.lab;

/**
 * The seat a conference member takes in a lab exam room; kept on the participant
 * (IMHParticipant.get/setParticipantSeat).
 */
public class ParticipantSeat {
}
