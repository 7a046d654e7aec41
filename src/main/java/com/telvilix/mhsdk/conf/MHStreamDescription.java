/*
 * Names which stream of which participant is shown in which decoder view. level is the level
 * requested, and currentLevel starts equal to it but may be changed within the package. winPos is
 * an optional window position, -1 when not given.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.EnumMapUtil;

import java.util.Locale;

public class MHStreamDescription {
    public interface DecoderView {}

    public IMHParticipant getParticipant() {
        return participant;
    }

    final IMHParticipant participant;

    final LevelEnum level;

    @NonNull
    final DecoderView view;

    LevelEnum currentLevel;

    private final int winPos;

    public MHStreamDescription(@NonNull final IMHParticipant participant, @NonNull final LevelEnum level, @NonNull final DecoderView view, int winPos) {
        this.participant = participant;
        this.level = level;
        this.view = view;
        currentLevel = level;
        this.winPos = winPos;
    }

    public MHStreamDescription(@NonNull final IMHParticipant participant, @NonNull final LevelEnum level, @NonNull final DecoderView view) {
        this(participant, level, view, -1);
    }

    @Override
    public String toString() {
        // A negative winPos drops the position from the format, and String.format ignores the
        // extra argument. A currentLevel that differs from level is shown in parentheses, as in
        // "[7:HIGH(LOW)/SV@1f,0]".
        String format = winPos >= 0 ? "[%s:%s/%s,%d]" : "[%s:%s/%s]";
        String levelStr = level == currentLevel ? level + "" : level + "(" + currentLevel + ")";
        return String.format(Locale.getDefault(), format, participant.getMemberId(), levelStr, view, winPos);
    }

    public LevelEnum getLevel() {
        return level;
    }

    public enum LevelEnum {
        HIGH(4),
        MEDIUM(2),
        LOW(1),
        PPT(0);

        /**
         * Each constant registers its value with EnumMapUtil as it is created; valueOf(int) and
         * getValue read that mapping back, so valueOf(2) looks up MEDIUM, and an unregistered
         * value may give null.
         */
        LevelEnum(int value) {
            EnumMapUtil.register(this, value);
        }

        @Nullable
        public static LevelEnum valueOf(int value) {
            return EnumMapUtil.lookupEnum(LevelEnum.class, value);
        }

        public int getValue() {
            return (Integer) EnumMapUtil.getValue(this);
        }
    }

}
