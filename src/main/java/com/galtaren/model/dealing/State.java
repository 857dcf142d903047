package com.galtaren.model.dealing;

/** State of an order (RS...) or a trade (TS...), with the time it was entered. */
public class State {
    public enum Name {
        RSINIT, RSACTIVE, RSDECLINED, RSCANCELLED, RSEXECUTED, RSPARTIAL, RSEXCEPTION, RSSUSPENDED, RSEXPIRED,
        TSNEW, TSVERIFIED, TSCONFIRMED, TSCANCELLED, TSREJECTED, TSFAILED, TSNET, TSNETTED;

        /** The name without its RS/TS prefix, e.g. "VERIFIED". */
        public String getShortName() {
            // Every constant starts with a two-letter prefix (RS or TS), so dropping two
            // characters turns TSNETTED into "NETTED". New constants must keep a two-letter
            // prefix.
            return name().substring(2);
        }
    }

    private Name name;
    private long timestamp;

    public Name getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
