package org.linphone;

/**
 * The parser of call info that an app sets in {@link Config#callInfoParser}. Nothing is parsed
 * through it yet, so it declares no members.
 */
public interface CallInfoParser {
}
