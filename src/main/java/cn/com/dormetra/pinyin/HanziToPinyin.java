/*
 * get scans the input one char at a time. A char that pinyin4j gives a reading for first flushes
 * the current run and then becomes a PINYIN token of its own. Other chars collect into a run,
 * which is flushed when their kind changes (below 256 or not) and once more at the end. The output
 * format is set once in the constructor and reused by every call.
 */
package cn.com.dormetra.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Chinese character becomes a PINYIN token whose target is its
 * pinyin (upper case, no tone, ü written as V; the first reading of a character with several),
 * and each run of other characters becomes one LATIN or UNKNOWN token whose target is the text
 * itself. The conversion is done by pinyin4j.
 */
public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The original text of the token. */
        public String source;
        /** The pinyin for a PINYIN token, else the source. */
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static final HanziToPinyin instance = new HanziToPinyin();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static HanziToPinyin getInstance() {
        return instance;
    }

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * @return the tokens in text order; empty for null or empty input
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        // Starting as LATIN is harmless, since addRun skips an empty run.
        int runType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Chars outside the Basic Multilingual Plane arrive as surrogate halves, both at or
            // above 256, so without a reading they end up in an UNKNOWN run.
            String pinyin = toPinyin(c);
            if (pinyin != null) {
                addRun(tokens, run, runType);
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
                continue;
            }
            // Example: "ab张c" gives LATIN "ab", then PINYIN "张" with target "ZHANG", then LATIN
            // "c".
            int type = c < 256 ? Token.LATIN : Token.UNKNOWN;
            if (type != runType) {
                addRun(tokens, run, runType);
                runType = type;
            }
            run.append(c);
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String text = run.toString();
            tokens.add(new Token(type, text, text));
            // Empties the builder so the next run starts fresh.
            run.setLength(0);
        }
    }

    private String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // A char with no reading gives null and joins a LATIN or UNKNOWN run; a character with
            // several readings keeps only readings[0].
            return (readings == null || readings.length == 0) ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // An invalid format combination is treated like a char without a reading.
            return null;
        }
    }
}
