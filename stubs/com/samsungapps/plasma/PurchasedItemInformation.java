// Stand-in for the Samsung Apps in-app purchase SDK (Plasma): the PurchasedItemInformation value handed to
// PlasmaListener; the app never looks inside it, so it carries nothing.
package com.samsungapps.plasma;

public class PurchasedItemInformation {
}
