// Stand-in for the Google Play services class Api: a named token that GoogleApiClient.Builder.addApi accepts.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
