package com.velvemex.brushlink.ui.setup.pairing;

/**
 * Callbacks from the pairing setup screens to their owner.
 */
public interface PairingListener {

    void onPairingSkipped();

    void onDeviceChosen(String deviceAddress);

    void onTurnOnBluetoothClicked();

    void onSearchNowClicked();

    void onSerialNumberPaired(String serialNumber);

    void onNextClicked();
}
