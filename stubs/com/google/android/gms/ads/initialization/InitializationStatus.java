// Stand-in for the ads SDK (not rebuilt here): the status that initialisation reports.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
