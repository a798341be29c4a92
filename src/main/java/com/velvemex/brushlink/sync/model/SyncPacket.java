package com.velvemex.brushlink.sync.model;

/**
 * Holder for one packet's bytes, with its index and the count it belongs to.
 */
public class SyncPacket {
  public byte[] payload;
  public int index;
  public int count;
}
