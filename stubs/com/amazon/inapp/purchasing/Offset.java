// Stand-in for the Amazon In-App Purchasing SDK: the position in a user's purchase
// history from which updates are asked for; it round-trips through toString/fromString.
package com.amazon.inapp.purchasing;

public final class Offset {

    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String mValue;

    private Offset(String value) {
        mValue = value;
    }

    public static Offset fromString(String value) {
        if (value == null) {
            throw new IllegalArgumentException("offset is null");
        }
        return BEGINNING.mValue.equals(value) ? BEGINNING : new Offset(value);
    }

    @Override
    public String toString() {
        return mValue;
    }
}
