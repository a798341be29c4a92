package com.velvemex.brushlink.sync.model;

import java.util.List;

/**
 * Holds the packets of a set of sessions; nothing here sets the list, so it may be null.
 */
public class SessionList {
  public List<SyncPacket> sessions;
}
