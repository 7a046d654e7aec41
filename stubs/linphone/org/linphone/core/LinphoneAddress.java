// Stand-in for the SIP SDK (liblinphone Java API, no media): LinphoneAddress.
package org.linphone.core;

/** A SIP address: "sip:user@host", optionally with a display name: "\"Name\" <sip:user@host>". */
public class LinphoneAddress {

    private final String displayName;
    private final String uri;

    private LinphoneAddress(String displayName, String uri) {
        this.displayName = displayName;
        this.uri = uri;
    }

    static LinphoneAddress parse(String address) {
        String text = address == null ? "" : address.trim();
        int open = text.indexOf('<');
        int close = text.lastIndexOf('>');
        if (open < 0 || close < open) {
            return new LinphoneAddress(null, text);
        }
        String name = text.substring(0, open).trim();
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        return new LinphoneAddress(name.isEmpty() ? null : name, text.substring(open + 1, close).trim());
    }

    /** The display name, or null when the address has none. */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName == null ? uri : "\"" + displayName + "\" <" + uri + ">";
    }
}
