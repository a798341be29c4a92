package com.velvemex.brushlink.sync.model;

import java.util.List;

/**
 * A firmware image as DeviceClientV1 sends it to the bootloader, one entry per PROGRAM ROW
 * command; nothing here sets the list, so it may be null.
 */
public class SessionList {
  public List<SyncPacket> rows;
}
