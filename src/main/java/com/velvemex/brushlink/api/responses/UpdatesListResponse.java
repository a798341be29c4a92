/*
 * Response listing firmware updates in an ArrayList that stays null unless set.
 */
package com.velvemex.brushlink.api.responses;

import com.velvemex.brushlink.api.entities.FirmwareUpdate;

import java.util.ArrayList;

public class UpdatesListResponse extends AbstractResponse {
    public ArrayList<FirmwareUpdate> updates;
}
