package com.velvemex.brushlink.ui.setup.pairing;

/**
 * Callbacks from the pairing setup screens to their owner. The fragments shown here call only
 * onSerialNumberPaired and onNextClicked.
 */
public interface PairingListener {

    void onPairingSkipped();

    void onDeviceChosen(String deviceAddress);

    void onTurnOnBluetoothClicked();

    void onSearchNowClicked();

    void onSerialNumberPaired(String serialNumber);

    void onNextClicked();
}
