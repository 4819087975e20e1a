// Stand-in for the Google Play services interface InitializationStatus: handed to
// OnInitializationCompleteListener; carries nothing here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
