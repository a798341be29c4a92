package com.velvemex.brushlink.sync.model;

/**
 * One row of a firmware image: its bytes, with the index and count sent ahead of them in the
 * PROGRAM ROW command.
 */
public class SyncPacket {
  public byte[] payload;
  public int index;
  public int count;
}
